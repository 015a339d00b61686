// Part of the file-based replacement of the IBM MQ classes API (see MQQueueManager): the queue
// statistics of a queue manager. Every put and get is counted in <root>/<QMGR>/.statistik (one
// line each, appended); the command
//   com.ibm.mq.MQStatistik <QMGR>
// does what a queue manager does at the end of its statistics interval: it writes one PCF
// statistics message per counted queue to SYSTEM.ADMIN.STATISTICS.QUEUE and resets the counts.
// The layout is the one the headers.pcf classes read (big-endian, 725 GETS_FAILED last).
package com.ibm.mq;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class MQStatistik {
  static final String QUEUE = "SYSTEM.ADMIN.STATISTICS.QUEUE";

  /** Counts one operation: kind P put, PF failed put, G get, GF failed get. */
  static void record(MQQueueManager qm, String queue, String kind, int persistence, long bytes, long ageMicros) {
    if (queue.equals(QUEUE)) return;
    String line = queue + "\t" + kind + "\t" + persistence + "\t" + bytes + "\t" + ageMicros + "\t"
        + System.currentTimeMillis() + "\n";
    try {
      Files.write(qm.dir.resolve(".statistik"), line.getBytes(StandardCharsets.UTF_8),
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException e) {
      System.out.println("MQStatistik: " + e);
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.out.println("Aufruf: com.ibm.mq.MQStatistik <Queuemanager>");
      System.exit(1);
    }
    MQQueueManager qm = new MQQueueManager(args[0]);
    MQQueue out = qm.accessQueue(QUEUE, MQC.MQOO_OUTPUT, null, null, null);
    Path log = qm.dir.resolve(".statistik");
    Path work = qm.dir.resolve(".statistik." + MQQueueManager.PID);
    // per queue: puts np/p, put bytes np/p, puts failed, gets np/p, get bytes np/p, gets failed,
    // queue time sums np/p (microseconds)
    Map<String, long[]> counts = new TreeMap<>();
    long start = System.currentTimeMillis();
    if (Files.exists(log)) {
      Files.move(log, work, StandardCopyOption.ATOMIC_MOVE);
      for (String line : Files.readAllLines(work, StandardCharsets.UTF_8)) {
        String[] f = line.split("\t");
        long[] c = counts.computeIfAbsent(f[0], k -> new long[12]);
        int per = Integer.parseInt(f[2]);
        long bytes = Long.parseLong(f[3]);
        if (f[1].equals("P")) {
          c[per]++;
          c[2 + per] += bytes;
        } else if (f[1].equals("PF")) c[4]++;
        else if (f[1].equals("G")) {
          c[5 + per]++;
          c[7 + per] += bytes;
          c[10 + per] += Long.parseLong(f[4]);
        } else c[9]++;
        start = Math.min(start, Long.parseLong(f[5]));
      }
    }
    Date from = new Date(start);
    Date to = new Date();
    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat time = new SimpleDateFormat("HH.mm.ss");
    for (Map.Entry<String, long[]> e : counts.entrySet()) {
      long[] c = e.getValue();
      MQMessage m = new MQMessage();
      m.format = "MQADMIN ";
      // MQCFH: statistics (21), command MQCMD_STATISTICS_Q (165), last message, 6 parameters
      for (int v : new int[] {21, 36, 3, 165, 1, 1, 0, 0, 6}) m.writeInt(v);
      string(m, 2015, qm.name);
      string(m, 2711, day.format(from));
      string(m, 2712, time.format(from));
      string(m, 2707, day.format(to));
      string(m, 2708, time.format(to));
      for (int v : new int[] {20, 16, 8012, 10}) m.writeInt(v); // MQCFGR with 10 parameters
      string(m, 2016, e.getKey());
      list(m, 25, 703, c[5] == 0 ? 0 : c[10] / c[5], c[6] == 0 ? 0 : c[11] / c[6]);
      list(m, 5, 735, c[0], c[1]);
      list(m, 5, 734, 0, 0);
      list(m, 25, 748, c[2], c[3]);
      list(m, 5, 722, c[5], c[6]);
      list(m, 25, 747, c[7], c[8]);
      integer(m, 754, c[4]);
      integer(m, 755, 0);
      integer(m, 725, c[9]);
      out.put(m, new MQPutMessageOptions());
    }
    out.close();
    qm.disconnect();
    Files.deleteIfExists(work);
    System.out.println(counts.size() + " Statistiknachricht(en) nach " + QUEUE + " geschrieben");
  }

  private static void string(MQMessage m, int id, String s) throws IOException {
    byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
    int pad = (4 - b.length % 4) % 4;
    for (int v : new int[] {4, 20 + b.length + pad, id, 819, b.length}) m.writeInt(v);
    m.write(b);
    m.write(new byte[pad]);
  }

  private static void integer(MQMessage m, int id, long v) throws IOException {
    for (int i : new int[] {3, 16, id, (int) v}) m.writeInt(i);
  }

  /** An integer list (type 5, MQCFIL) or 64-bit integer list (type 25, MQCFIL64) of two values. */
  private static void list(MQMessage m, int type, int id, long np, long p) throws IOException {
    for (int i : new int[] {type, type == 5 ? 24 : 32, id, 2}) m.writeInt(i);
    if (type == 5) {
      m.writeInt((int) np);
      m.writeInt((int) p);
    } else {
      m.writeLong(np);
      m.writeLong(p);
    }
  }
}
