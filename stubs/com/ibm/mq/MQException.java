// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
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
