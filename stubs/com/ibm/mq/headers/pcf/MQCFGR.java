// Replacement of the IBM MQ classes API (file-based, see com.ibm.mq.MQQueueManager): PCF group parameter and its nested
// parameters.
package com.ibm.mq.headers.pcf;

import java.util.Enumeration;
import java.util.Vector;

public class MQCFGR extends PCFParameter {
  final Vector<PCFParameter> parameters = new Vector<>();

  public Object getValue() {
    return parameters;
  }

  public Enumeration getParameters() {
    return parameters.elements();
  }
}
