// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq;

public class MQPutMessageOptions {
  public int options;
}
