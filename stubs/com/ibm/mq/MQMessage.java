// Replacement of the IBM MQ classes API (file-based, see MQQueueManager): a message, i.e. the
// descriptor fields and a body buffer with one read/write position. It also stores itself as a
// queue file (save/load). Strings use the CCSID in characterSet (0 = ISO-8859-1).
package com.ibm.mq;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MQMessage {
  public String format = MQC.MQFMT_NONE;
  public String userId = "";
  public int persistence = 2; // as queue default (non-persistent)
  public int messageFlags;
  public String applicationIdData = "";
  public String applicationOriginData = "";
  public int characterSet;
  public byte[] messageId = new byte[24];
  public byte[] correlationId = new byte[24];
  public byte[] groupId = new byte[24];
  public int messageSequenceNumber = 1;
  public GregorianCalendar putDateTime;

  Path file; // the queue file it was loaded from
  private byte[] buf = new byte[0];
  private int len;
  private int pos;

  public void write(byte[] b) throws IOException {
    if (pos + b.length > buf.length) buf = Arrays.copyOf(buf, Math.max(pos + b.length, 2 * buf.length));
    System.arraycopy(b, 0, buf, pos, b.length);
    pos += b.length;
    len = Math.max(len, pos);
  }

  public void writeString(String s) throws IOException {
    write(s.getBytes(charset(characterSet)));
  }

  public int getMessageLength() throws IOException {
    return len;
  }

  public int getDataLength() throws IOException {
    return len - pos;
  }

  public void readFully(byte[] b) throws IOException {
    readFully(b, 0, b.length);
  }

  public void readFully(byte[] b, int off, int n) throws IOException {
    if (n > len - pos) throw new EOFException();
    System.arraycopy(buf, pos, b, off, n);
    pos += n;
  }

  /** Reads n characters (not bytes) in the message's CCSID. */
  public String readStringOfCharLength(int n) throws IOException {
    Charset cs = charset(characterSet);
    String s = new String(buf, pos, len - pos, cs);
    if (s.length() < n) throw new EOFException();
    s = s.substring(0, n);
    pos += s.getBytes(cs).length;
    return s;
  }

  /** Reads n bytes as a string in the message's CCSID. */
  public String readStringOfByteLength(int n) throws IOException {
    byte[] b = new byte[n];
    readFully(b);
    return new String(b, charset(characterSet));
  }

  public void clearMessage() throws IOException {
    len = 0;
    pos = 0;
  }

  // big-endian numbers for the PCF statistics messages
  public int readInt() throws IOException {
    byte[] b = new byte[4];
    readFully(b);
    return (b[0] << 24) | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
  }

  public long readLong() throws IOException {
    return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
  }

  public void writeInt(int v) throws IOException {
    write(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
  }

  public void writeLong(long v) throws IOException {
    writeInt((int) (v >> 32));
    writeInt((int) v);
  }

  /** The Java charset of a CCSID, or an UnsupportedEncodingException. */
  static Charset charset(int ccsid) throws UnsupportedEncodingException {
    if (ccsid == 0 || ccsid == 819) return StandardCharsets.ISO_8859_1;
    if (ccsid == 1208) return StandardCharsets.UTF_8;
    if (ccsid == 1200) return StandardCharsets.UTF_16BE;
    try {
      return Charset.forName("Cp" + ccsid);
    } catch (Exception e) {
      throw new UnsupportedEncodingException("CCSID " + ccsid);
    }
  }

  byte[] body() {
    return Arrays.copyOf(buf, len);
  }

  void body(byte[] b) {
    buf = b;
    len = b.length;
    pos = 0;
  }

  /** Writes descriptor and body to a queue file. */
  void save(Path p) throws IOException {
    try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(p))) {
      out.write(messageId);
      out.write(correlationId);
      out.write(groupId);
      out.writeInt(messageSequenceNumber);
      out.writeInt(messageFlags);
      out.writeUTF(format);
      out.writeInt(persistence);
      out.writeUTF(userId);
      out.writeUTF(applicationIdData);
      out.writeUTF(applicationOriginData);
      out.writeInt(characterSet);
      out.writeLong(putDateTime.getTimeInMillis());
      out.writeInt(len);
      out.write(buf, 0, len);
    }
  }

  /** Reads a queue file (the body only when asked); null when another process took it. */
  static MQMessage load(Path p, boolean withBody) {
    try (DataInputStream in = new DataInputStream(Files.newInputStream(p))) {
      MQMessage m = new MQMessage();
      m.file = p;
      in.readFully(m.messageId);
      in.readFully(m.correlationId);
      in.readFully(m.groupId);
      m.messageSequenceNumber = in.readInt();
      m.messageFlags = in.readInt();
      m.format = in.readUTF();
      m.persistence = in.readInt();
      m.userId = in.readUTF();
      m.applicationIdData = in.readUTF();
      m.applicationOriginData = in.readUTF();
      m.characterSet = in.readInt();
      m.putDateTime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
      m.putDateTime.setTimeInMillis(in.readLong());
      int n = in.readInt();
      byte[] b = new byte[withBody ? n : 0];
      in.readFully(b);
      m.body(b);
      return m;
    } catch (IOException e) {
      return null;
    }
  }
}
