// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq.headers.pcf;

import java.util.Enumeration;
import java.util.Vector;

public class MQCFGR extends PCFParameter {
  public int getParameter() { return 0; }
  public Object getValue() { return null; }
  public Enumeration getParameters() { return new Vector().elements(); }
}
