/*
 * Tests the monitoring programs — queue watcher, error handler, EVB ping and statistics reader —
 * with copies of the shipped conf/monitor files. MQ classes keep their queues as directories under
 * the mq.root property, an SMTP GreenMail server receives mails, and PostgreSQL receives
 * statistics rows. starte sets mq.root and the SMTP port as system properties for in-process
 * calls, and kind() passes the same values to child JVMs. Each test gets its own queue manager
 * name, which is substituted into the configs and used to select and delete statistics rows.
 * Results are read from the error log file, the received mails, exit codes and the
 * snprot.mqstatistik table.
 */
package sn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ibm.mq.MQC;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQStatistik;
import com.ibm.mq.Nachrichtenalter;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;

/** The monitoring programs with the shipped conf/monitor files, MQ replacement, PostgreSQL, GreenMail. */
class MonitorTest {
  @TempDir Path tmp;
  GreenMail mail;
  Path fehler;
  /**
   * nanoTime keeps the name different per test, so queues and statistics rows of separate tests
   * never share a manager.
   */
  String qm = "QT" + System.nanoTime();

  @BeforeEach
  void starte() throws Exception {
    mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    mail.start();
    // The in-process calls (SN_Queuewaechter.main, SN_Fehlerbehandlung) read these JVM-wide
    // properties directly.
    System.setProperty("mail.smtp.port", "" + mail.getSmtp().getPort());
    System.setProperty("mq.root", tmp.resolve("mq").toString());
    fehler = tmp.resolve("fehler.log");
  }

  @AfterEach
  void stoppe() {
    mail.stop();
  }

  /** Copy of a shipped file with the error file in tmp, the test's queue manager and replacements. */
  String konf(String name, String... ersetze) throws Exception {
    // The error log path and QM1 are replaced wherever they occur in the shipped file.
    String s = Files.readString(Path.of("conf/monitor", name)).replace("run/monitor_fehler.log", fehler.toString())
        .replace("QM1", qm);
    // Search/replacement pairs are applied after the fixed replacements, so a pair cannot match
    // the original QM1 text any more.
    for (int i = 0; i < ersetze.length; i += 2) s = s.replace(ersetze[i], ersetze[i + 1]);
    Path p = tmp.resolve(name);
    Files.writeString(p, s);
    return p.toString();
  }

  MQQueueManager queues(String... namen) throws Exception {
    // A queue exists once its directory exists under mq.root/<manager>, so these directories are
    // created before the manager is opened.
    for (String q : namen) Files.createDirectories(tmp.resolve("mq").resolve(qm).resolve(q));
    return new MQQueueManager(qm);
  }

  static void put(MQQueueManager m, String q, int n) throws Exception {
    MQQueue queue = m.accessQueue(q, MQC.MQOO_OUTPUT, null, null, null);
    for (int i = 0; i < n; i++) {
      MQMessage msg = new MQMessage();
      msg.writeString("Nachricht " + i);
      queue.put(msg, new MQPutMessageOptions());
    }
  }

  static void get(MQQueueManager m, String q, int n) throws Exception {
    MQQueue queue = m.accessQueue(q, MQC.MQOO_INPUT_AS_Q_DEF, null, null, null);
    for (int i = 0; i < n; i++) queue.get(new MQMessage(), new MQGetMessageOptions());
  }

  String fehlerdatei() throws Exception {
    // A missing file counts as an empty log, so "nothing reported" compares equal to "".
    return Files.exists(fehler) ? Files.readString(fehler) : "";
  }

  /** Runs a program in its own JVM (as run.sh does) and returns exit code and output. */
  Object[] kind(String klasse, String... args) throws Exception {
    // Returns the exit code as an Integer at index 0 and the combined stdout and stderr at index
    // 1.
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "-Dmq.root=" + System.getProperty("mq.root"),
        "-Dmail.smtp.port=" + System.getProperty("mail.smtp.port"), klasse));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    return new Object[] {p.waitFor(), out};
  }

  @Test
  void queuewaechterMeldetZuVieleUndZuAlteNachrichtenUndSchweigtBeiRuhigenQueues() throws Exception {
    MQQueueManager m = queues("SN.V1234.IN", "SN.V1234.OUT", "SN.D0001.IN", "SN.D0001.OUT");
    // QUEUEWAECHTER1 becomes QUEUEWAECHTER81 in the config and 81 is passed as an argument; that
    // number reappears in the logged lines "| 1 81".
    String[] args = {konf("queuewaechter.ini", "QUEUEWAECHTER1", "QUEUEWAECHTER81"), konf("teilnehmer.ini"), "81"};
    SN_Queuewaechter.main(args);
    // A first run against empty queues must log nothing and send no mail.
    assertEquals("", fehlerdatei());
    assertEquals(0, mail.getReceivedMessages().length);

    put(m, "SN.V1234.IN", 4); // MAXMESSAGE=3
    put(m, "SN.D0001.OUT", 1);
    Nachrichtenalter.zurueck(tmp.resolve("mq").resolve(qm).resolve("SN.D0001.OUT"), 120); // MAXALTER=1
    SN_Queuewaechter.main(args);
    String log = fehlerdatei();
    assertTrue(log.contains("| 1 81 Zu viele Nachrichten in Queue SN.V1234.IN"), log);
    // (?s) lets .* cross line breaks, so the pattern matches anywhere in the multi-line log.
    assertTrue(log.matches("(?s).*\\| 1 81 Nachrichten mit Einstellzeit .* zu alt in Queue SN.D0001.OUT.*"), log);
    MimeMessage[] mails = mail.getReceivedMessages();
    assertEquals(1, mails.length); // code 1 and number 81 are mailed once an hour
    assertTrue(GreenMailUtil.getBody(mails[0]).contains("Zu viele Nachrichten in Queue SN.V1234.IN"));
  }

  @Test
  void nurAnzahlUeberMaxmessageUndAlterUeberMaxalterZaehlen() throws Exception {
    MQQueueManager m = queues("SN.V1234.IN", "SN.V1234.OUT", "SN.D0001.IN", "SN.D0001.OUT");
    Path out = tmp.resolve("mq").resolve(qm).resolve("SN.V1234.OUT");
    put(m, "SN.V1234.OUT", 1);
    Nachrichtenalter.zurueck(out, 1);
    put(m, "SN.V1234.OUT", 1);
    // The third message makes the count equal MAXMESSAGE, which is not counted as too many. Only
    // the message aged 2 minutes is older than MAXALTER=1, and exactly one age line is expected.
    Nachrichtenalter.zurueck(out, 1); // ages 2 and 1 minutes (MAXALTER=1), then a new one: 3 = MAXMESSAGE
    put(m, "SN.V1234.OUT", 1);
    SN_Queuewaechter.main(new String[] {konf("queuewaechter.ini", "QUEUEWAECHTER1", "QUEUEWAECHTER82"),
        konf("teilnehmer.ini"), "82"});
    String log = fehlerdatei();
    // split with limit -1 keeps trailing empty pieces, so pieces minus one equals the number of
    // occurrences, even when a match ends the text.
    assertEquals(1, log.split("\\| 1 82 Nachrichten mit", -1).length - 1, log);
    assertFalse(log.contains("Zu viele"), log);
  }

  @Test
  void fehlerbehandlerSchreibtDenFehlerUndMailtIhn() throws Exception {
    // The arguments are the config, code 98, number 4711 and the error text; the handler must exit
    // with 0.
    assertEquals(0, kind("sn.SN_Fehlerbehandler", konf("fehlerbehandler.ini"), "98", "4711", "Platte voll")[0]);
    String log = fehlerdatei();
    assertEquals(2, log.split("\\| 98 4711 ", -1).length - 1, log); // plain and with the system data
    MimeMessage[] mails = mail.getReceivedMessages();
    assertEquals(1, mails.length);
    // The recipient comes from the shipped fehlerbehandler.ini.
    assertEquals("betrieb@localhost", mails[0].getAllRecipients()[0].toString());
    assertTrue(GreenMailUtil.getBody(mails[0]).contains("Fehler = 4711"));
  }

  @Test
  void mailJeCodeUndNummerErstNachEinerStundeWiederUndNieFuerAusgenommene() throws Exception {
    IniFile ini = new IniFile(konf("fehlerbehandler.ini"), false);
    SN_Fehlerbehandlung.behandleFehler(97, 1, "erster", ini);
    SN_Fehlerbehandlung.behandleFehler(97, 1, "gleich danach", ini);
    SN_Fehlerbehandlung.behandleFehler(97, 2, "andere Nummer", ini);
    SN_Fehlerbehandlung.behandleFehler(4, 3, "ausgenommen", ini);
    // meldeTab is a private static map, keyed "code.nummer", that holds the time of the last mail
    // in milliseconds as a string. Setting "97.1" to 3600001 ms ago, one hour plus one
    // millisecond, makes the next 97/1 mailable again.
    Field gemeldet = SN_Fehlerbehandlung.class.getDeclaredField("meldeTab");
    gemeldet.setAccessible(true);
    ((Map<Object, Object>) gemeldet.get(null)).put("97.1", "" + (System.currentTimeMillis() - 3600001));
    SN_Fehlerbehandlung.behandleFehler(97, 1, "eine Stunde spaeter", ini);
    List<String> texte = new ArrayList<>();
    // The pattern removes everything up to the last newline, leaving only the last body line,
    // which is the text that was passed in.
    for (MimeMessage mm : mail.getReceivedMessages()) texte.add(GreenMailUtil.getBody(mm).replaceAll("(?s).*\n", ""));
    // The immediate repeat of 97/1 is suppressed. 97/2 has its own key and is mailed, and code 4
    // never produces a mail under this config.
    assertEquals(List.of("erster", "andere Nummer", "eine Stunde spaeter"), texte);
  }

  @Test
  void evbPingMitAntwortNullOhneAntwort15UnbekannteQueue92() throws Exception {
    queues("EVB.PING", "EVB.PONG");
    List<String> cmd = List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
        System.getProperty("java.class.path"), "-Dmq.root=" + tmp.resolve("mq"), "evb.EvbResponder", qm, "EVB.PING",
        "EVB.PONG");
    Process antwort = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    try {
      // Reading the responder's first output line blocks until the responder has started.
      new BufferedReader(new InputStreamReader(antwort.getInputStream())).readLine(); // waiting
      Object[] r = kind("sn.EVBPing", qm, "EVB.PING", "EVB.PONG", "T", "5311");
      assertEquals(0, r[0], (String) r[1]);
      r = kind("sn.EVBPing", qm, "EVB.PING", "EVB.PONG", "T", "53110"); // id longer than 24, sent shortened
      assertEquals(0, r[0], (String) r[1]);
    } finally {
      // The responder is stopped and awaited before the later runs, so the next ping gets no
      // answer.
      antwort.destroy();
      antwort.waitFor();
    }
    // Without a responder the ping must exit with 15; with the queue EVB.FALSCH, which has no
    // directory, it must exit with 92.
    assertEquals(15, kind("sn.EVBPing", qm, "EVB.PING", "EVB.PONG", "T", "5311")[0]);
    assertEquals(92, kind("sn.EVBPing", qm, "EVB.FALSCH", "EVB.PONG", "T", "5311")[0]);
  }

  static List<List<String>> zeilen(String qmgr) throws Exception {
    try (Connection c = DriverManager.getConnection(SachgebieteTest.URL, "sn", "sn");
        PreparedStatement ps = c.prepareStatement("select to_char(start_date, 'YYYY-MM-DD HH24:MI:SS'),"
            + " to_char(end_date, 'YYYY-MM-DD HH24:MI:SS'), qname, avgq_time_np, avgq_time_p, puts_np, puts_p,"
            + " puts_failed, put1s_np, put1s_p, put1s_failed, putbytes_np, putbytes_p, gets_np, gets_p,"
            + " gets_failed, getbytes_np, getbytes_p from snprot.mqstatistik where qmgrname = ? order by qname")) {
      ps.setString(1, qmgr);
      List<List<String>> z = new ArrayList<>();
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        List<String> w = new ArrayList<>();
        // List index i holds column i+1. So qname is index 2, puts_np and puts_p are 5 and 6, and
        // gets_np and gets_p are 13 and 14.
        for (int i = 1; i <= 18; i++) w.add(rs.getString(i));
        z.add(w);
      }
      // The manager's rows are deleted after reading, so each call consumes what it returned.
      PreparedStatement weg = c.prepareStatement("delete from snprot.mqstatistik where qmgrname = ?");
      weg.setString(1, qmgr);
      weg.execute();
      return z;
    }
  }

  @Test
  void statistikdatenausleserSchreibtJeQueueEineZeileMitPutsUndGets() throws Exception {
    MQQueueManager m = queues("SN.V1234.IN", "SN.D0001.IN", "SYSTEM.ADMIN.STATISTICS.QUEUE");
    put(m, "SN.V1234.IN", 3);
    get(m, "SN.V1234.IN", 1);
    put(m, "SN.D0001.IN", 2);
    get(m, "SN.D0001.IN", 2);
    // MQStatistik.main runs for this manager before the reader is started.
    MQStatistik.main(new String[] {qm});
    Object[] r = kind("sn.SN_Statistikdatenausleser", konf("statistik.properties"));
    assertEquals(0, r[0], (String) r[1]);
    List<List<String>> z = zeilen(qm);
    // Only the two SN queues produce rows; the statistics queue itself yields none.
    assertEquals(2, z.size());
    assertEquals(List.of("SN.D0001.IN", "2", "0", "2", "0"), List.of(z.get(0).get(2), z.get(0).get(5),
        z.get(0).get(6), z.get(0).get(13), z.get(0).get(14)));
    assertEquals(List.of("SN.V1234.IN", "3", "0", "1", "0"), List.of(z.get(1).get(2), z.get(1).get(5),
        z.get(1).get(6), z.get(1).get(13), z.get(1).get(14)));
  }

  static void string(MQMessage m, int id, String s) throws Exception {
    // Pads the string to a multiple of four bytes. For example, a length of 10 gives (4 - 2) % 4 =
    // 2, so the second int is 20 + 10 + 2 = 32; a length of 12 gives a pad of 0.
    int pad = (4 - s.length() % 4) % 4;
    for (int v : new int[] {4, 20 + s.length() + pad, id, 819, s.length()}) m.writeInt(v);
    // The padding is NUL characters taken from a three-character string, since pad never exceeds
    // 3.
    m.writeString(s + "\0\0\0".substring(0, pad));
  }

  static void liste(MQMessage m, int id, long np, long p, boolean lang) throws Exception {
    // The second int is the entry's byte length: four ints (16 bytes) plus two 8-byte longs gives
    // 32, and plus two 4-byte ints gives 24.
    for (int v : new int[] {lang ? 25 : 5, lang ? 32 : 24, id, 2}) m.writeInt(v);
    for (long v : new long[] {np, p}) {
      if (lang) m.writeLong(v);
      else m.writeInt((int) v);
    }
  }

  /**
   * Every value is basis plus a distinct offset, so each expected column can be traced back to the
   * entry that wrote it; putbytesNp alone is passed as is.
   */
  static void gruppe(MQMessage m, String q, int basis, long putbytesNp) throws Exception {
    for (int v : new int[] {20, 16, 8012, 10}) m.writeInt(v);
    liste(m, 748, putbytesNp, basis + 62, true);
    string(m, 2016, q);
    liste(m, 735, basis + 21, basis + 22, false);
    liste(m, 703, basis + 11, basis + 12, true);
    // Two entries of four ints (16 bytes), each carrying a single value: basis+23 and basis+33.
    for (int v : new int[] {3, 16, 754, basis + 23, 3, 16, 755, basis + 33}) m.writeInt(v);
    liste(m, 747, basis + 51, basis + 52, true);
    liste(m, 722, basis + 41, basis + 42, false);
    liste(m, 734, basis + 31, basis + 32, false);
    for (int v : new int[] {3, 16, 725, basis + 43}) m.writeInt(v);
  }

  @Test
  void pcfParameterLandenInIhrenSpaltenSystemqueuesNicht() throws Exception {
    MQQueueManager m = queues("SYSTEM.ADMIN.STATISTICS.QUEUE");
    MQMessage msg = new MQMessage();
    for (int v : new int[] {21, 36, 3, 165, 1, 1, 0, 0, 8}) msg.writeInt(v);
    string(msg, 2711, "2024-05-06");
    string(msg, 2712, "10.11.12");
    string(msg, 2015, qm);
    // The SYSTEM.X group, with basis 500, must produce no row, since the expected rows list only
    // the SN queues.
    gruppe(msg, "SYSTEM.X", 500, 561);
    string(msg, 2707, "2024-05-07");
    string(msg, 2708, "09.08.07");
    gruppe(msg, "SN.V1234.IN", 0, 61);
    // 3000000000 is above the int maximum of 2147483647, so this count only survives because liste
    // writes it as a long.
    gruppe(msg, "SN.D0001.OUT", 100, 3000000000L);
    m.accessQueue("SYSTEM.ADMIN.STATISTICS.QUEUE", MQC.MQOO_OUTPUT, null, null, null).put(msg, new MQPutMessageOptions());
    Object[] r = kind("sn.SN_Statistikdatenausleser", konf("statistik.properties"));
    assertEquals(0, r[0], (String) r[1]);
    // The date and time strings combine into these timestamps, for example "2024-05-06" with
    // "10.11.12" giving 2024-05-06 10:11:12.
    List<String> zeit = List.of("2024-05-06 10:11:12", "2024-05-07 09:08:07");
    List<List<String>> erwartet = new ArrayList<>();
    for (String q : new String[] {"SN.D0001.OUT", "SN.V1234.IN"}) {
      int b = q.equals("SN.V1234.IN") ? 0 : 100;
      List<String> w = new ArrayList<>(zeit);
      w.add(q);
      // The offsets follow the column order of zeilen(). For example, puts_np for SN.V1234.IN
      // (basis 0) is 21, and for SN.D0001.OUT (basis 100) it is 121.
      for (int v : new int[] {11, 12, 21, 22, 23, 31, 32, 33, 61, 62, 41, 42, 43, 51, 52}) w.add("" + (b + v));
      erwartet.add(w);
    }
    // Index 11 is putbytes_np: two timestamps and qname fill 0–2, offsets 11 through 33 fill 3–10,
    // and 61 would land at 11.
    erwartet.get(0).set(11, "3000000000"); // 64-bit byte count of SN.D0001.OUT
    assertEquals(erwartet, zeilen(qm));
  }
}
