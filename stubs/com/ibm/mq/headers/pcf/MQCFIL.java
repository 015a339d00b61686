// Replacement of the IBM MQ classes API (file-based, see com.ibm.mq.MQQueueManager): PCF integer list parameter.
package com.ibm.mq.headers.pcf;

public class MQCFIL extends PCFParameter {
  private final int[] values;

  MQCFIL(int[] values) {
    this.values = values;
  }

  public Object getValue() {
    return values;
  }

  public int[] getValues() {
    return values;
  }
}
