// SKELETON (compile surface only): replaced by the file-based IBM MQ replacement of issue 3.
package com.ibm.mq;

import java.io.IOException;
import java.util.GregorianCalendar;

public class MQMessage {
  public String format = "        ";
  public String userId = "";
  public int persistence;
  public int messageFlags;
  public String applicationIdData = "";
  public String applicationOriginData = "";
  public int characterSet;
  public byte[] messageId = new byte[24];
  public byte[] correlationId = new byte[24];
  public byte[] groupId = new byte[24];
  public int messageSequenceNumber = 1;
  public GregorianCalendar putDateTime;
  public void write(byte[] b) throws IOException { throw new IOException("skeleton"); }
  public void writeString(String s) throws IOException { throw new IOException("skeleton"); }
  public int getMessageLength() throws IOException { return 0; }
  public int getDataLength() throws IOException { return 0; }
  public void readFully(byte[] b) throws IOException { throw new IOException("skeleton"); }
  public void readFully(byte[] b, int off, int len) throws IOException { throw new IOException("skeleton"); }
  public String readStringOfCharLength(int n) throws IOException { throw new IOException("skeleton"); }
  public void clearMessage() throws IOException { }
}
