// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq.headers.pcf;

import com.ibm.mq.MQMessage;
import java.io.IOException;

public class MQCFH {
  public MQCFH(MQMessage in) throws IOException { throw new IOException("skeleton"); }
  public int getParameterCount() { return 0; }
}
