// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq.headers.pcf;

import com.ibm.mq.MQMessage;
import java.io.IOException;

public abstract class PCFParameter {
  public static PCFParameter nextParameter(MQMessage in) throws IOException { throw new IOException("skeleton"); }
  public abstract int getParameter();
  public abstract Object getValue();
  public String getStringValue() { return String.valueOf(getValue()); }
}
