// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq;

public class MQEnvironment {
  public static String hostname;
  public static int port;
  public static String channel;
  public static String userID;
  public static String password;
  public static void disableTracing() { }
}
