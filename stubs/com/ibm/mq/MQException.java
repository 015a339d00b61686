// Replacement of the IBM MQ classes API (file-based, see MQQueueManager): an MQ failure with its
// completion code (1 warning, 2 failed) and reason code; the text names both numbers.
package com.ibm.mq;

public class MQException extends Exception {
  public static Object log;
  public int completionCode;
  public int reasonCode;

  public MQException(int completionCode, int reasonCode, Object source) {
    super("MQJE001: Completion Code '" + completionCode + "', Reason '" + reasonCode + "'.");
    this.completionCode = completionCode;
    this.reasonCode = reasonCode;
  }
}
