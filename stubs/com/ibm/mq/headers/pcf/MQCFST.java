// Replacement of the IBM MQ classes API (file-based, see com.ibm.mq.MQQueueManager): PCF string parameter
// (CCSID, string length, string, padding to a multiple of 4).
package com.ibm.mq.headers.pcf;

import com.ibm.mq.MQMessage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MQCFST extends PCFParameter {
  private final String value;

  MQCFST(MQMessage in, int length) throws IOException {
    in.readInt();
    byte[] b = new byte[in.readInt()];
    in.readFully(b);
    in.readFully(new byte[length - 20 - b.length]);
    value = new String(b, StandardCharsets.ISO_8859_1);
  }

  public Object getValue() {
    return value;
  }

  public String getStringValue() {
    return value;
  }
}
