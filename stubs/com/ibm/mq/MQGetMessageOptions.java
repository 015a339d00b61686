// Replacement of the IBM MQ classes API (file-based, see MQQueueManager): get options, match
// options (1 message id, 2 correlation id, 4 group id) and the group status of the last get.
package com.ibm.mq;

public class MQGetMessageOptions {
  public int options;
  public int matchOptions = 3;
  public int waitInterval;
  public char groupStatus = ' ';
  public char segmentStatus = ' ';
}
