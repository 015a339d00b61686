// Replacement of the IBM MQ classes API (file-based, see MQQueueManager): the client settings.
// They are accepted and not used, because every queue manager is a local directory.
package com.ibm.mq;

public class MQEnvironment {
  public static String hostname;
  public static int port;
  public static String channel;
  public static String userID;
  public static String password;

  public static void disableTracing() {
  }
}
