// Replacement of the IBM MQ classes API (file-based, see MQQueueManager): put options
// (SYNCPOINT 2 and LOGICAL_ORDER 32768 take effect, see MQQueue.put).
package com.ibm.mq;

public class MQPutMessageOptions {
  public int options;
}
