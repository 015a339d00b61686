// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq;

public class MQGetMessageOptions {
  public int options;
  public int matchOptions = 3;
  public int waitInterval;
  public char groupStatus = ' ';
  public char segmentStatus = ' ';
}
