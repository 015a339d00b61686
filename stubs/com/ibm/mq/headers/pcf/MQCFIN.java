// Replacement of the IBM MQ classes API (file-based, see com.ibm.mq.MQQueueManager): PCF integer parameter.
package com.ibm.mq.headers.pcf;

public class MQCFIN extends PCFParameter {
  private final int value;

  MQCFIN(int value) {
    this.value = value;
  }

  public Object getValue() {
    return Integer.valueOf(value);
  }
}
