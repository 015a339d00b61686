// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq;

public class MQQueue {
  public void get(MQMessage m, MQGetMessageOptions o) throws MQException { throw new MQException(2, 2033, this); }
  public void get(MQMessage m, MQGetMessageOptions o, int maxLen) throws MQException { throw new MQException(2, 2033, this); }
  public void put(MQMessage m, MQPutMessageOptions o) throws MQException { throw new MQException(2, 2085, this); }
  public void close() throws MQException { }
  public int getCurrentDepth() throws MQException { return 0; }
  public int getMaximumMessageLength() throws MQException { return 4194304; }
}
