// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq.headers.pcf;

public class MQCFIL64 extends PCFParameter {
  public int getParameter() { return 0; }
  public Object getValue() { return getValues(); }
  public long[] getValues() { return new long[0]; }
}
