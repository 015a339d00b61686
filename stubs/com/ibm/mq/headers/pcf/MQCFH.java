// Replacement of the IBM MQ classes API (file-based, see com.ibm.mq.MQQueueManager): PCF header
// (9 big-endian ints: type, length 36, version, command, sequence, control, compCode, reason,
// parameter count), read from a statistics message written by com.ibm.mq.MQStatistik.
package com.ibm.mq.headers.pcf;

import com.ibm.mq.MQMessage;
import java.io.IOException;

public class MQCFH {
  private final int parameterCount;

  public MQCFH(MQMessage in) throws IOException {
    for (int i = 0; i < 8; i++) in.readInt();
    parameterCount = in.readInt();
  }

  public int getParameterCount() {
    return parameterCount;
  }
}
