// File-based replacement of the IBM MQ classes API used by this project (no queue manager can run
// here). Every queue manager is local: the directory <root>/<QMGR>/, each queue a directory
// <root>/<QMGR>/<QUEUE>/ (created with mkdir); root = system property mq.root, else environment
// MQ_ROOT, else ./mqdata. Host, port, channel and user are accepted and not used.
// A message is one file <stamp>.msg in its queue directory (stamp = sortable put time + pid, so
// FIFO). A syncpoint put is written as <stamp>.put.<pid>.<n> and renamed to .msg at commit; a get
// claims a message by an atomic rename to <stamp>.get.<pid>.<n> (deleted at commit, renamed back
// at backout). <pid>.<n> names this object's unit of work; claims of a dead process are undone
// by the next reader of the queue.
package com.ibm.mq;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MQQueueManager {
  static final long PID = ProcessHandle.current().pid();
  private static int objects;

  final String name;
  final Path dir;
  final String unit;
  final List<Path> puts = new ArrayList<>();
  final List<Path> gets = new ArrayList<>();
  private boolean connected = true;

  public MQQueueManager(String name) throws MQException {
    this.name = name == null ? "" : name.trim();
    dir = root().resolve(this.name);
    if (this.name.isEmpty() || !Files.isDirectory(dir)) throw new MQException(2, 2058, this);
    synchronized (MQQueueManager.class) {
      unit = PID + "." + (++objects);
    }
  }

  public MQQueueManager(String name, Hashtable props) throws MQException {
    this(name);
  }

  static Path root() {
    String r = System.getProperty("mq.root", System.getenv("MQ_ROOT"));
    return Paths.get(r == null || r.isEmpty() ? "mqdata" : r);
  }

  public MQQueue accessQueue(String q, int openOptions, String a, String b, String c) throws MQException {
    check();
    String n = q == null ? "" : q.trim();
    if (n.isEmpty() || !Files.isDirectory(dir.resolve(n))) throw new MQException(2, MQC.MQRC_UNKNOWN_OBJECT_NAME, this);
    return new MQQueue(this, n, dir.resolve(n), openOptions);
  }

  public synchronized void commit() throws MQException {
    check();
    end(true);
  }

  public synchronized void backout() throws MQException {
    check();
    end(false);
  }

  /** Commits open work, as a normal disconnect does. */
  public synchronized void disconnect() throws MQException {
    if (connected) end(true);
    connected = false;
  }

  private void check() throws MQException {
    if (!connected) throw new MQException(2, 2018, this);
  }

  private void end(boolean commit) throws MQException {
    try {
      for (Path p : puts) {
        if (commit) Files.move(p, MQQueue.visible(p), StandardCopyOption.ATOMIC_MOVE);
        else Files.deleteIfExists(p);
      }
      for (Path p : gets) {
        if (commit) Files.deleteIfExists(p);
        else Files.move(p, MQQueue.visible(p), StandardCopyOption.ATOMIC_MOVE);
      }
    } catch (IOException e) {
      throw new MQException(2, 2195, this);
    } finally {
      puts.clear();
      gets.clear();
    }
  }

  public String toString() {
    return "MQQueueManager " + name;
  }
}
