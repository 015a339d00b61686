// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq.headers.pcf;

public class MQCFIL extends PCFParameter {
  public int getParameter() { return 0; }
  public Object getValue() { return getValues(); }
  public int[] getValues() { return new int[0]; }
}
