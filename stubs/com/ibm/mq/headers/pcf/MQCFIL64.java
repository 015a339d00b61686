// Replacement of the IBM MQ classes API (file-based, see com.ibm.mq.MQQueueManager): PCF 64-bit integer list parameter.
package com.ibm.mq.headers.pcf;

public class MQCFIL64 extends PCFParameter {
  private final long[] values;

  MQCFIL64(long[] values) {
    this.values = values;
  }

  public Object getValue() {
    return values;
  }

  public long[] getValues() {
    return values;
  }
}
