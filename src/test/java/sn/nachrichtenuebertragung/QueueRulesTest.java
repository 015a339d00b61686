/*
 * Runs the sender SN_Nachrichtenversendung and the reader SN_Nachrichtenauslesung against queue
 * managers whose queues are directories under the temp root named by the mq.root system property.
 * The tests pin down syncpoint visibility of gets, fallback routing to the DL queue manager and to
 * ALL.DLQ, CCSID conversion, the length limit and grouped parts. send creates and closes its own
 * managers on each call. read gets through a manager the test holds, and the test then decides
 * between commit and backout.
 */
package sn.nachrichtenuebertragung;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.mq.MQQueueManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;

/** The queue rules the sender and the reader rest on, through SN_Nachrichtenversendung/-auslesung. */
class QueueRulesTest {
  @TempDir Path tmp;
  /**
   * Built with a null path, so it is an in-memory ini. Only the group test sets VERSANDART and
   * QUEUEGROESSE, and because JUnit makes a new instance for each test, those settings do not
   * reach other tests.
   */
  private final IniFile ini = new IniFile(null, false);

  @BeforeEach
  void queues() throws Exception {
    // The property is set before any manager is created. Each test gets a fresh root where QM1
    // holds SN.V1.OUT, DL holds SN.V2.OUT, both hold ALL.DLQ, and GDV has no queue.
    System.setProperty("mq.root", tmp.toString());
    for (String q : new String[] {"QM1/SN.V1.OUT", "QM1/ALL.DLQ", "GDV", "DL/SN.V2.OUT", "DL/ALL.DLQ"})
      Files.createDirectories(tmp.resolve(q));
  }

  @AfterEach
  void reset() {
    // Only one test sets mq.maxlength, and clearing it here keeps the 100-byte limit out of later
    // tests.
    System.clearProperty("mq.maxlength");
  }

  @Test
  void syncpointGetIsHiddenUntilCommitAndBackOnBackout() throws Exception {
    assertEquals(0, send("QM1", "QM1", "V1", "A".getBytes()));
    assertEquals(0, send("QM1", "QM1", "V1", "B".getBytes()));
    MQQueueManager r1 = new MQQueueManager("QM1");
    MQQueueManager r2 = new MQQueueManager("QM1");
    // Two managers on QM1 each get one message under syncpoint, so r2 sees B rather than the held
    // A. With both messages held, the queue reads as empty (rc 4). Backout on r1 returns A, and
    // commit on r2 removes B. r2's next get therefore finds A, and after that commit nothing is
    // left.
    assertEquals("A", read(r1, "SN.V1.OUT", 0));
    assertEquals("B", read(r2, "SN.V1.OUT", 0));
    assertEquals("rc 4", read(r2, "SN.V1.OUT", 0));
    r1.backout();
    r2.commit();
    assertEquals("A", read(r2, "SN.V1.OUT", 0));
    r2.commit();
    assertEquals("rc 4", read(r1, "SN.V1.OUT", 0));
  }

  @Test
  void unknownQueueFallsBackToDlQueueManagerThenToAllDlq() throws Exception {
    // GDV has no SN.V2.OUT, so the message goes on to DL, which has that queue. Neither manager
    // has SN.V3.OUT, so the V3 message lands in DL's ALL.DLQ. send returns 0 in both cases.
    assertEquals(0, send("GDV", "DL", "V2", "an V2".getBytes()));
    assertEquals(0, send("GDV", "DL", "V3", "an V3".getBytes()));
    MQQueueManager dl = new MQQueueManager("DL");
    assertEquals("an V2", read(dl, "SN.V2.OUT", 0));
    assertEquals("an V3", read(dl, "ALL.DLQ", 0));
  }

  @Test
  void getWithCcsidConvertsAndLeavesTooLongBodyOnQueue() throws Exception {
    assertEquals(0, send("QM1", "QM1", "V1", "Grüße".getBytes(StandardCharsets.ISO_8859_1)));
    MQQueueManager r = new MQQueueManager("QM1");
    // Getting with CCSID 1208 converts the ISO-8859-1 body, and read decodes the result as UTF-8,
    // so the umlauts come back intact.
    assertEquals("Grüße", read(r, "SN.V1.OUT", 1208));
    r.commit();
    assertEquals(0, send("QM1", "QM1", "V1", new byte[300]));
    System.setProperty("mq.maxlength", "100");
    // With the limit at 100, sending 101 bytes returns 6. A converting get cannot take the
    // 300-byte message already queued (rc 2080), but the message stays on the queue and a plain
    // get returns all 300 bytes.
    assertEquals(6, send("QM1", "QM1", "V1", new byte[101]));
    assertEquals("rc 2080", read(r, "SN.V1.OUT", 1208));  // buffer 2 x 100 bytes
    assertEquals(300, read(r, "SN.V1.OUT", 0).length());
  }

  @Test
  void groupPartsComeBackJoinedOnceAllAreCommitted() throws Exception {
    // With VERSANDART F and QUEUEGROESSE 4 for V1, the 10-byte body goes out as a group of parts.
    // No part is visible until the sender's manager commits. After the commit, one get returns the
    // whole body joined, and the queue is empty again.
    ini.setValue("VERSANDART", "V1", "F");
    ini.setValue("QUEUEGROESSE", "V1", "4");
    SN_MQSManager m = new SN_MQSManager("localhost", "QM1", 1414, "CH", "SN", "");
    SN_Data_VUDL v = new SN_Data_VUDL();
    v.vudl = "V1";
    SN_Nachrichtenversendung.versendeNachricht(v, "0123456789".getBytes(), new SN_Nachrichteninfo("VVR-TC"),
        m, m, "SN", ini, false, "", "VVR-TC", 1);
    MQQueueManager r = new MQQueueManager("QM1");
    assertEquals("rc 4", read(r, "SN.V1.OUT", 0));
    m.gibQueueManager().commit();
    assertEquals("0123456789", read(r, "SN.V1.OUT", 0));
    assertEquals("rc 4", read(r, "SN.V1.OUT", 0));
  }

  /** Sends through SN_Nachrichtenversendung (GDV, then DL queue manager) and commits. */
  private int send(String gdv, String dl, String vudl, byte[] body) throws Exception {
    SN_MQSManager g = new SN_MQSManager("localhost", gdv, 1414, "CH", "SN", "");
    SN_MQSManager d = new SN_MQSManager("localhost", dl, 1414, "CH", "SN", "");
    SN_Data_VUDL v = new SN_Data_VUDL();
    v.vudl = vudl;
    int rc = SN_Nachrichtenversendung.versendeNachricht(v, body, new SN_Nachrichteninfo("VVR-TC"), g, d, "SN", ini,
        false, "", "VVR-TC", 1);
    SN_MQSManager.schliesseQMgr(g.gibQueueManager(), true);
    SN_MQSManager.schliesseQMgr(d.gibQueueManager(), true);
    return rc;
  }

  /**
   * Returns the body as text, or "rc " plus the reader's non-zero code, so the tests compare a
   * single string. For ccsid 1208 the body is decoded as UTF-8, for any other value as ISO-8859-1,
   * byte for byte.
   */
  private static String read(MQQueueManager qm, String queue, int ccsid) {
    SN_Data_Bytearray b = new SN_Data_Bytearray();
    int rc = SN_Nachrichtenauslesung.liesNachricht(queue, b, qm, false, ccsid);
    return rc != 0 ? "rc " + rc : new String(b.bytearray, ccsid == 1208 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
  }
}
