// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq;

import java.util.Hashtable;

public class MQQueueManager {
  public MQQueueManager(String name) throws MQException { throw new MQException(2, 2058, null); }
  public MQQueueManager(String name, Hashtable props) throws MQException { this(name); }
  public MQQueue accessQueue(String q, int openOptions, String a, String b, String c) throws MQException { throw new MQException(2, 2085, this); }
  public void commit() throws MQException { }
  public void backout() throws MQException { }
  public void disconnect() throws MQException { }
}
