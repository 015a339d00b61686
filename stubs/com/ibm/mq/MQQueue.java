// Replacement of the IBM MQ classes API (file-based, see MQQueueManager for the storage): an open
// queue. put and get follow the MQ rules this project relies on: syncpoint, match options, groups
// in logical order, browse cursor, message under cursor, buffer length (2080), truncation (2079),
// conversion of MQSTR bodies between CCSIDs, 2033 when nothing matches.
package com.ibm.mq;

import com.ibm.mq.constants.MQConstants;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

public class MQQueue {
  // open, get and put option bits of the MQ API
  private static final int OO_INPUT = 7, OO_BROWSE = 8, OO_OUTPUT = 16, OO_INQUIRE = 32;
  private static final int SYNCPOINT = 2, BROWSE_FIRST = 16, BROWSE_NEXT = 32, ACCEPT_TRUNCATED = 64,
      UNDER_CURSOR = 256, CONVERT = 16384, LOGICAL_ORDER = 32768, ALL_MSGS_AVAILABLE = 131072;
  private static final int IN_GROUP = 8, LAST_IN_GROUP = 16;
  private static long lastStamp;

  private final MQQueueManager qm;
  private final String name;
  private final Path dir;
  private final int openOptions;
  private boolean open = true;
  private String cursor;               // browse cursor: stamp of the last browsed message
  private byte[] getGroup;             // group being read in logical order
  private int getSeq;
  private byte[] putGroup;             // group being written in logical order
  private int putSeq;

  MQQueue(MQQueueManager qm, String name, Path dir, int openOptions) {
    this.qm = qm;
    this.name = name;
    this.dir = dir;
    this.openOptions = openOptions;
  }

  public void put(MQMessage m, MQPutMessageOptions pmo) throws MQException {
    check(OO_OUTPUT, 2039);
    byte[] body = m.body();
    if (body.length > getMaximumMessageLength()) {
      MQStatistik.record(qm, name, "PF", 0, 0, 0);
      throw new MQException(2, MQC.MQRC_MSG_TOO_BIG_FOR_Q, this);
    }
    m.messageId = isNone(m.messageId) ? newId() : Arrays.copyOf(m.messageId, 24);
    if ((pmo.options & LOGICAL_ORDER) != 0 && (m.messageFlags & (IN_GROUP | LAST_IN_GROUP)) != 0) {
      if (putGroup == null) {
        putGroup = newId();
        putSeq = 0;
      }
      m.groupId = putGroup;
      m.messageSequenceNumber = ++putSeq;
      if ((m.messageFlags & LAST_IN_GROUP) != 0) putGroup = null;
    }
    m.putDateTime = new GregorianCalendar();
    MQMessage s = new MQMessage();
    s.messageId = m.messageId;
    s.correlationId = Arrays.copyOf(m.correlationId, 24);
    s.groupId = Arrays.copyOf(m.groupId, 24);
    s.messageSequenceNumber = m.messageSequenceNumber;
    s.messageFlags = m.messageFlags;
    s.format = m.format;
    // Unlike IBM MQ, which resolves persistence 2 ("as queue default") from the queue's default
    // persistence attribute, this stub stores every value except 1 as non-persistent.
    s.persistence = m.persistence == 1 ? 1 : 0;
    s.userId = m.userId == null ? "" : m.userId;
    s.applicationIdData = String.format("%-32.32s", m.applicationIdData == null ? "" : m.applicationIdData);
    s.applicationOriginData = m.applicationOriginData == null ? "" : m.applicationOriginData;
    // Where IBM MQ fills in the queue manager's CCSID for 0, this stub always stores 819.
    s.characterSet = m.characterSet == 0 ? 819 : m.characterSet;
    s.putDateTime = m.putDateTime;
    s.body(body);
    // Each queue is a directory of one file per message; the name is a stamp (put time in
    // microseconds, then the process id) followed by its state. A put file becomes a .msg file at
    // commit or right away; an uncommitted put or get file left by a dead process is dropped or
    // restored by messages().
    Path p = dir.resolve(stamp() + ".put." + qm.unit);
    try {
      s.save(p);
      if ((pmo.options & SYNCPOINT) != 0) qm.puts.add(p);
      else Files.move(p, visible(p), StandardCopyOption.ATOMIC_MOVE);
    } catch (IOException e) {
      throw new MQException(2, 2195, this);
    }
    MQStatistik.record(qm, name, "P", s.persistence, body.length, 0);
  }

  public void get(MQMessage m, MQGetMessageOptions gmo) throws MQException {
    get(m, gmo, -1);
  }

  public void get(MQMessage m, MQGetMessageOptions gmo, int maxLen) throws MQException {
    int o = gmo.options;
    boolean browse = (o & (BROWSE_FIRST | BROWSE_NEXT)) != 0;
    if (browse) check(OO_BROWSE, 2036);
    else check(OO_INPUT, 2037);
    if ((o & BROWSE_FIRST) != 0) cursor = null;
    while (true) {
      MQMessage s = find(m, gmo);
      if (s == null) {
        if (!browse) MQStatistik.record(qm, name, "GF", 0, 0, 0);
        throw new MQException(2, (o & UNDER_CURSOR) != 0 ? 2034 : MQConstants.MQRC_NO_MSG_AVAILABLE, this);
      }
      Path p = s.file;
      s = MQMessage.load(p, true);
      if (s == null) continue;                       // taken meanwhile
      int warning = 0;
      byte[] body = s.body();
      int ccsid = s.characterSet;
      if ((o & CONVERT) != 0 && m.characterSet != 0 && m.characterSet != ccsid
          && MQC.MQFMT_STRING.equals(s.format)) {
        Charset from = charset(ccsid), to = charset(m.characterSet);
        if (from == null) warning = 2111;            // source CCSID unknown, not converted
        else if (to == null) warning = 2115;         // target CCSID unknown, not converted
        else {
          body = new String(body, from).getBytes(to);
          ccsid = m.characterSet;
        }
      }
      if (maxLen >= 0 && body.length > maxLen) {
        if ((o & ACCEPT_TRUNCATED) == 0) {
          if (!browse) MQStatistik.record(qm, name, "GF", 0, 0, 0);
          throw new MQException(2, 2080, this);
        }
        body = Arrays.copyOf(body, maxLen);
        warning = 2079;
      }
      if (browse) cursor = stampOf(p);
      else if (!claim(p, (o & SYNCPOINT) != 0)) continue;
      m.messageId = s.messageId;
      m.correlationId = s.correlationId;
      m.groupId = s.groupId;
      m.messageSequenceNumber = s.messageSequenceNumber;
      m.messageFlags = s.messageFlags;
      m.format = s.format;
      m.persistence = s.persistence;
      m.userId = s.userId;
      m.applicationIdData = s.applicationIdData;
      m.applicationOriginData = s.applicationOriginData;
      m.characterSet = ccsid;
      m.putDateTime = s.putDateTime;
      m.body(body);
      boolean inGroup = (s.messageFlags & (IN_GROUP | LAST_IN_GROUP)) != 0;
      boolean last = (s.messageFlags & LAST_IN_GROUP) != 0;
      gmo.groupStatus = !inGroup ? ' ' : last ? 'L' : 'G';
      gmo.segmentStatus = ' ';
      if (!browse) {
        if ((o & LOGICAL_ORDER) != 0) {
          getGroup = inGroup && !last ? s.groupId : null;
          getSeq = s.messageSequenceNumber + 1;
        }
        long age = ChronoUnit.MICROS.between(s.putDateTime.toInstant(), Instant.now());
        MQStatistik.record(qm, name, "G", s.persistence, body.length, age);
      }
      if (warning != 0) throw new MQException(1, warning, this);
      return;
    }
  }

  /** The first visible message that the options select (descriptor only), or null. */
  private MQMessage find(MQMessage m, MQGetMessageOptions gmo) throws MQException {
    int o = gmo.options;
    List<MQMessage> all = new ArrayList<>();
    for (Path p : messages()) {
      MQMessage s = MQMessage.load(p, false);
      if (s != null) all.add(s);
    }
    boolean logical = (o & LOGICAL_ORDER) != 0 && (o & (BROWSE_FIRST | BROWSE_NEXT)) == 0;
    for (MQMessage s : all) {
      String st = stampOf(s.file);
      if ((o & UNDER_CURSOR) != 0) {
        if (st.equals(cursor)) return s;
        continue;
      }
      if ((o & BROWSE_NEXT) != 0 && cursor != null && st.compareTo(cursor) <= 0) continue;
      int mo = gmo.matchOptions;
      if ((mo & 1) != 0 && !matches(m.messageId, s.messageId)
          || (mo & 2) != 0 && !matches(m.correlationId, s.correlationId)
          || (mo & 4) != 0 && !matches(m.groupId, s.groupId)) continue;
      if (logical) {
        boolean inGroup = (s.messageFlags & (IN_GROUP | LAST_IN_GROUP)) != 0;
        if (getGroup != null) {
          if (!Arrays.equals(getGroup, s.groupId) || s.messageSequenceNumber != getSeq) continue;
        } else if (inGroup && (s.messageSequenceNumber != 1
            || (o & ALL_MSGS_AVAILABLE) != 0 && !complete(all, s.groupId))) continue;
      }
      return s;
    }
    return null;
  }

  /** True when every part 1..last of the group is visible. */
  private static boolean complete(List<MQMessage> all, byte[] group) {
    BitSet seen = new BitSet();
    int last = -1;
    for (MQMessage s : all) {
      if (!Arrays.equals(group, s.groupId)) continue;
      seen.set(s.messageSequenceNumber);
      if ((s.messageFlags & LAST_IN_GROUP) != 0) last = s.messageSequenceNumber;
    }
    return last > 0 && seen.nextClearBit(1) > last;
  }

  private static boolean matches(byte[] wanted, byte[] have) {
    return isNone(wanted) || Arrays.equals(Arrays.copyOf(wanted, 24), have);
  }

  private boolean claim(Path p, boolean syncpoint) throws MQException {
    Path c = dir.resolve(p.getFileName().toString().replace(".msg", ".get." + qm.unit));
    try {
      Files.move(p, c, StandardCopyOption.ATOMIC_MOVE);
    } catch (IOException e) {
      return false;                                  // another reader was first
    }
    try {
      if (syncpoint) qm.gets.add(c);
      else Files.delete(c);
    } catch (IOException e) {
      throw new MQException(2, 2195, this);
    }
    return true;
  }

  /** The committed messages in FIFO order; undoes the claims and puts of dead processes. */
  private List<Path> messages() throws MQException {
    List<Path> out = new ArrayList<>();
    try (Stream<Path> files = Files.list(dir)) {
      for (Path p : (Iterable<Path>) files::iterator) {
        String[] n = p.getFileName().toString().split("\\.");
        if (n.length == 2 && n[1].equals("msg")) out.add(p);
        else if (n.length == 4 && !alive(n[2])) {
          try {
            if (n[1].equals("put")) Files.deleteIfExists(p);
            else if (n[1].equals("get")) out.add(Files.move(p, visible(p), StandardCopyOption.ATOMIC_MOVE));
          } catch (IOException e) {
            // another reader restored it
          }
        }
      }
    } catch (IOException e) {
      throw new MQException(2, 2195, this);
    }
    out.sort(null);
    return out;
  }

  private static boolean alive(String pid) {
    try {
      long id = Long.parseLong(pid);
      return id == MQQueueManager.PID || ProcessHandle.of(id).map(ProcessHandle::isAlive).orElse(false);
    } catch (NumberFormatException e) {
      return true;
    }
  }

  static Path visible(Path p) {
    return p.resolveSibling(stampOf(p) + ".msg");
  }

  private static String stampOf(Path p) {
    String n = p.getFileName().toString();
    return n.substring(0, n.indexOf('.'));
  }

  private static Charset charset(int ccsid) {
    try {
      return MQMessage.charset(ccsid);
    } catch (IOException e) {
      return null;
    }
  }

  /** A unique, sortable name part: put time in microseconds and the process id. */
  private static synchronized String stamp() {
    lastStamp = Math.max(ChronoUnit.MICROS.between(Instant.EPOCH, Instant.now()), lastStamp + 1);
    return String.format("%017d-%d", lastStamp, MQQueueManager.PID);
  }

  private static boolean isNone(byte[] id) {
    if (id != null) for (byte b : id) if (b != 0) return false;
    return true;
  }

  private static byte[] newId() {
    byte[] id = new byte[24];
    ThreadLocalRandom.current().nextBytes(id);
    System.arraycopy("AMQ ".getBytes(), 0, id, 0, 4);
    return id;
  }

  private void check(int option, int reason) throws MQException {
    if (!open) throw new MQException(2, 2019, this);
    if ((openOptions & option) == 0) throw new MQException(2, reason, this);
  }

  public void close() throws MQException {
    open = false;
  }

  public int getCurrentDepth() throws MQException {
    check(OO_INQUIRE, 2038);
    return messages().size();
  }

  /** Setting mq.maxlength / MQ_MAXLENGTH, default 4 MB. */
  public int getMaximumMessageLength() throws MQException {
    // Unlike IBM MQ, which inquires the queue's own maximum message length attribute, this stub
    // reads one process-wide setting, so every queue reports the same limit.
    String v = System.getProperty("mq.maxlength", System.getenv("MQ_MAXLENGTH"));
    return v == null || v.isEmpty() ? 4194304 : Integer.parseInt(v);
  }

  public String toString() {
    return "MQQueue " + name;
  }
}
