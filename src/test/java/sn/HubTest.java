/*
 * Runs the hub and the transport clients end to end, each as a child JVM whose working directory
 * is the test's temp directory. A test writes GDV messages into participant A's send directory,
 * and hub() sends them with A's transport client before it starts the message processor.
 * empfange() then collects what B or A receives, queue() reads the file-based queues, and
 * protocol() reads the protocol rows of the archived messages. Setup builds a fresh queue and run
 * tree for each test, starts a GreenMail SMTP server and serves Zentralruf lookups on a local
 * socket; teardown stops both. Messages are 256-byte ISO-8859-1 records, so record n starts at
 * byte n*256.
 */
package sn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import zentralruf.ZentralrufServer;

/**
 * The hub and the transport clients as the README starts them (child JVMs in a copy of the project
 * root with conf/ linked): participant A = D12, B = V5678, the MQ replacement under ./mqdata,
 * PostgreSQL, GreenMail and the Zentralruf stand-in in the test.
 */
class HubTest {

  /**
   * A new directory for each test and the working directory of every child JVM, so the relative
   * paths conf/, run/ and mqdata/ that the tests read afterwards all resolve inside it.
   */
  @TempDir
  Path dir;
  /**
   * Receives the mails the hub sends. Its port reaches the child JVMs as the system property
   * mail.smtp.port.
   */
  GreenMail mail;
  ServerSocket za;

  @BeforeEach
  void starte() throws Exception {
    // conf is a symbolic link, not a copy, so child JVMs read the project's configuration through
    // their own working directory.
    Files.createSymbolicLink(dir.resolve("conf"), Path.of("conf").toAbsolutePath());
    // For each Sachgebiet prefix this creates the shared dead letter queue and the IN and OUT
    // queues of both participants. A queue is just a directory under mqdata/QM1, which lets tests
    // delete or move queues to provoke queue errors.
    for (String p : List.of("SN", "CFM", "ANR")) {
      for (String q : List.of("ALL.DLQ", p + ".D12.IN", p + ".D12.OUT", p + ".V5678.IN", p + ".V5678.OUT")) {
        Files.createDirectories(dir.resolve("mqdata/QM1/" + q));
      }
    }
    // The hub's run directory, plus send, receive and archive directories for each participant.
    for (String d : List.of("hub", "d12/senden", "d12/empfangen", "d12/archiv", "v5678/senden", "v5678/empfangen", "v5678/archiv")) {
      Files.createDirectories(dir.resolve("run/" + d));
    }
    // The socket is opened only to obtain a free port and is closed before GreenMail binds that
    // port.
    try (ServerSocket s = new ServerSocket(0)) {
      mail = new GreenMail(new ServerSetup(s.getLocalPort(), "127.0.0.1", "smtp"));
    }
    mail.start();
    // Port 0 picks a free port. The daemon thread answers lookups from
    // conf/zentralruf/zentralruf.txt and does not keep the test JVM alive.
    za = new ServerSocket(0);
    Thread t = new Thread(() -> ZentralrufServer.bediene(za, Path.of("conf/zentralruf/zentralruf.txt")));
    t.setDaemon(true);
    t.start();
  }

  @AfterEach
  void stoppe() throws Exception {
    mail.stop();
    za.close();
  }

  // ---- messages (256-byte records, ISO-8859-1) ----

  static String daten(String sa, String version, String az, Object... f) {
    // Key fields common to every data record, with column 70 preset to "1". The pairs in f are
    // appended, and satz writes pairs in order, so a later pair overwrites an earlier one. For
    // example, daten("4001", "004", "AZ-2", 70, "2") ends with "2" in column 70.
    List<Object> l = new ArrayList<>(List.of(1, sa, 5, version, 8, "12345", 13, "VS-4711", 30, "SN-0815", 50, az, 70, "1"));
    l.addAll(Arrays.asList(f));
    return GdvNachrichten.satz(l.toArray());
  }

  /**
   * Nachsatz of release 003 with the record count zero-padded in columns 8-17. For example, n=2
   * gives "0000000002".
   */
  static String nachsatz(int n) {
    return GdvNachrichten.satz(1, "4999", 5, "003", 8, String.format("%010d", n), 18, "1");
  }

  /** Release 2003 claim (Nachrichtentyp 001) from A to the recipient DL/DO. */
  static byte[] r2003(String empfDl, String empfDo, String az, String datum, String zeit) {
    // The Vorsatz puts empfDl at column 68 and empfDo at 72, so r2003("5678 002") addresses "0098"
    // and "5678 002". nachsatz(2) counts the 4052 and 4200 between Vorsatz and Nachsatz.
    return (GdvNachrichten.satz(1, "4001", 5, "003", 8, "0012", 12, "SV-Büro", 38, "ON-1", 68, empfDl, 72, empfDo, 128, "D",
        131, "M-AB 123", 143, "VS-4711", 168, "REF", 193, "24122023", 201, "123000", 207, "06", 209, "2003", 213, "1")
        + daten("4052", "001", az, 71, "001")
        + daten("4200", "001", az, 71, "D", 74, "80331", 79, "München", 109, "Hauptstr. 1", 139, "1", 140, datum, 148, zeit)
        + nachsatz(2)).getBytes(StandardCharsets.ISO_8859_1);
  }

  /**
   * Uses a valid date and time. Tests pass invalid ones such as "31022024" or "256000" to the full
   * overload to provoke format errors.
   */
  static byte[] r2003(String empfDo) {
    return r2003("0098", empfDo, "AZ-1", "15062024", "101500");
  }

  /** Release 2013 claim from A to insurer empfDo, asking for a receipt. */
  static byte[] r2013(String empfDo) {
    // Release 2013 carries two Vorsatz records, with "1" and then "2" in column 70, ahead of 4052
    // and 4200. nachsatz(2) still counts only the two data records.
    return (daten("4001", "004", "AZ-2", 71, "0012", 75, "SV-Büro", 101, "ON-2", 131, "0098", 135, empfDo, 195, "D",
        198, "M-AB 123")
        + daten("4001", "004", "AZ-2", 70, "2", 71, "REF", 96, "24122023", 104, "123000", 113, "2013", 147, "1")
        + daten("4052", "001", "AZ-2", 71, "001")
        + daten("4200", "002", "AZ-2", 71, "D", 74, "80331", 79, "München", 149, "1", 150, "15062024", 158, "101500")
        + nachsatz(2)).getBytes(StandardCharsets.ISO_8859_1);
  }

  /** End message for the hub with application number app on this machine. */
  static byte[] ende(String app) {
    SN_GDVNachrichtenverarbeiter.main(new String[0]); // sets the host number as the hub does
    // The Aktenzeichen "ENDE-SSE: <host number>/<app>" addresses one hub instance. ende("1")
    // matches the application number "1" that hub() passes to the processor.
    return r2003("0098", "5678", "ENDE-SSE: " + SN_GDVNachrichtenverarbeiter.getIpNummer() + "/" + app, "15062024", "101500");
  }

  // ---- programs ----

  String lauf(String klasse, String... args) throws Exception {
    // The child uses the same java binary and classpath as the test, gets the GreenMail port, and
    // takes the class name followed by args.
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "-Dmail.smtp.port=" + mail.getSmtp().getPort(), klasse));
    cmd.addAll(Arrays.asList(args));
    // stdout and stderr both go to ausgabe.txt in dir, and each run overwrites it. The retry test
    // polls this file while the client is running.
    File aus = dir.resolve("ausgabe.txt").toFile();
    Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(aus).start();
    // Waits at most 120 s. After a timeout the process is killed and the partial output is still
    // returned, so the caller's assertions fail instead of hanging.
    if (!p.waitFor(120, TimeUnit.SECONDS)) {
      p.destroyForcibly();
    }
    return Files.readString(aus.toPath(), StandardCharsets.ISO_8859_1);
  }

  /** A sends the messages through its transport client; the hub (ini conf/hub/sg.ini plus extra) runs. */
  String hub(String sg, String extra, byte[]... nachrichten) throws Exception {
    for (int i = 0; i < nachrichten.length; i++) {
      // Files are named sg plus a letter per message. For example, "sse" with three messages gives
      // ssea.snn, sseb.snn and ssec.snn.
      Files.write(dir.resolve("run/d12/senden/" + sg + (char) ('a' + i) + ".snn"), nachrichten[i]);
    }
    // The reported count must equal the number of files, so a failed send stops the test before
    // the hub runs.
    assertTrue(lauf("sn.SN_Transportclient", "conf/hub/tc_" + sg + ".ini", "conf/hub/tc_d12.ini").contains("Gesendete Dateien: " + nachrichten.length));
    // The hub ini is the shipped sg ini followed by an own processor section, the Zentralruf port
    // and then extra. extra may repeat a section name already used here, such as
    // GDVNACHRICHTENVERARBEITER.
    Files.writeString(dir.resolve("hub.ini"), Files.readString(Path.of("conf/hub/" + sg + ".ini"))
        + "\n[GDVNACHRICHTENVERARBEITER]\nNOMESSAGEMTW=10\n[VERSICHERERDATENZUGRIFF]\nPORT=" + za.getLocalPort() + "\n" + extra);
    // The third argument "1" is the application number that end messages built with ende("1")
    // address.
    String aus = lauf("sn.SN_GDVNachrichtenverarbeiter", "hub.ini", "conf/hub/teilnehmer.ini", "1");
    // The hub must report a normal end. The whole output serves as the failure message.
    assertTrue(aus.contains("Verarbeitung beendet!"), aus);
    return aus;
  }

  /** Receives with the transport client of participant d12 or v5678; returns the files received. */
  List<byte[]> empfange(String sg, String tn) throws Exception {
    // The client's output is not checked here; the result comes only from the files in empfangen.
    lauf("sn.SN_Transportclient", "conf/hub/tc_" + sg + ".ini", "conf/hub/tc_" + tn + ".ini");
    List<byte[]> l = new ArrayList<>();
    // Files are read in name order and deleted, so a later call for the same participant returns
    // only files that arrived since.
    try (Stream<Path> s = Files.list(dir.resolve("run/" + tn + "/empfangen")).sorted()) {
      for (Path p : s.collect(Collectors.toList())) {
        l.add(Files.readAllBytes(p));
        Files.delete(p);
      }
    }
    return l;
  }

  static String text(byte[] b) {
    return new String(b, StandardCharsets.ISO_8859_1);
  }

  /** Record n (0-based) of a GDV message. */
  static String satzNr(byte[] b, int n) {
    // For example, n=2 gives characters 512-767. It throws if the message is shorter.
    return text(b).substring(n * 256, n * 256 + 256);
  }

  /**
   * Each message is a file in mqdata/qm/q, returned in name order as ISO-8859-1 text.
   */
  List<String> queue(String qm, String q) throws Exception {
    try (Stream<Path> s = Files.list(dir.resolve("mqdata/" + qm + "/" + q))) {
      List<String> l = new ArrayList<>();
      for (Path p : s.sorted().collect(Collectors.toList())) {
        l.add(text(Files.readAllBytes(p)));
      }
      return l;
    }
  }

  /** Protocol rows (status, recipient, description, Verfahren) of the messages archived in this test. */
  List<String> protokoll() throws Exception {
    List<String> namen;
    // Every archived file name is looked up in snprot.protokoll through ProtokollDbTest.zeile, and
    // the columns are joined with "|", e.g. "1|V5678|5678002|SSE". Rows follow archive name order,
    // and expected lists use that order.
    try (Stream<Path> s = Files.walk(dir.resolve("run/hub/archiv"))) {
      namen = s.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).collect(Collectors.toList());
    }
    List<String> l = new ArrayList<>();
    for (String n : namen.stream().sorted().collect(Collectors.toList())) {
      l.add(String.join("|", ProtokollDbTest.zeile("select status, empfaenger, trim(statusbeschreibung), verfahren"
          + " from snprot.protokoll where archivname = ?", n)));
    }
    return l;
  }

  // ---- end to end ----

  @Test
  void korrekteNachrichtKommtByteGleichBeiBAnWirdArchiviertUndProtokolliert() throws Exception {
    byte[] m = r2003("5678 002");
    hub("sse", "", m, ende("1"));
    List<byte[]> b = empfange("sse", "v5678");
    assertEquals(1, b.size());
    assertArrayEquals(m, b.get(0));
    try (Stream<Path> s = Files.walk(dir.resolve("run/hub/archiv"))) {
      // The archived copy holds exactly the bytes A sent.
      assertArrayEquals(m, Files.readAllBytes(s.filter(Files::isRegularFile).sorted().findFirst().get()));
    }
    // The second row, status 0 with a blank recipient, belongs to the end message.
    assertEquals(List.of("1|V5678|5678002|SSE", "0| ||SSE"), protokoll());
  }

  @Test
  void fehlerhafteNachrichtKommtAlsFehlernachrichtMitDenFehlernZuA() throws Exception {
    // Both 31 February and 25:60:00 are invalid, so the claim yields two errors and never reaches
    // B.
    hub("sse", "", r2003("0098", "5678 002", "AZ-1", "31022024", "256000"), ende("1"));
    assertEquals(0, empfange("sse", "v5678").size());
    List<byte[]> a = empfange("sse", "d12");
    assertEquals(1, a.size());
    byte[] f = a.get(0);
    // Five records: Vorsatz, 4052, one 4950 per error, and the Nachsatz.
    assertEquals(5 * 256, f.length);
    // A's DL number and name, sent in columns 8 and 12, appear in columns 68-78 of the returned
    // Vorsatz, so the error message is addressed back to A.
    assertEquals("0012SV-Büro", satzNr(f, 0).substring(67, 78));
    assertEquals("003", satzNr(f, 1).substring(70, 73));
    assertTrue(satzNr(f, 2).startsWith("4950003"), satzNr(f, 2));
    // Columns 70-89 read as error number 0001, last flag 0, 001, Satzart 4200, Satznummer 0001 and
    // field 13. The next record has number 0002, last flag 1 and field 14.
    assertEquals("0001000142000001  13", satzNr(f, 2).substring(69, 89));
    assertEquals("0002100142000001  14", satzNr(f, 3).substring(69, 89));
    assertTrue(satzNr(f, 3).contains("Technisch 11: Satzart: 4200 Satznummer: 1 Feldnummer: 14  Falsches Format"));
    assertEquals("4999", satzNr(f, 4).substring(0, 4));
    assertTrue(protokoll().get(0).startsWith("-1| |Technisch-11-4200-1-----13-Falsches Format"), protokoll().get(0));
  }

  @Test
  void quittungErreichtAUnbekannterEmpfaengerLandetInAllDlqEndeNachrichtStopptDenHub() throws Exception {
    byte[] dlq = r2013("9999");
    // Two valid 2013 claims, one of them to the unknown 9999, are followed by the end message and
    // then one more claim that the hub must not read.
    hub("sse", "", r2013("5678 002"), dlq, ende("1"), r2003("5678 002"));
    assertEquals(1, empfange("sse", "v5678").size());
    List<byte[]> a = empfange("sse", "d12");
    assertEquals(2, a.size());
    for (byte[] q : a) {
      // Each receipt to A has "004" in record 2 at columns 71-73, followed by a 4850 record.
      assertEquals("004", satzNr(q, 2).substring(70, 73));
      assertEquals("4850", satzNr(q, 3).substring(0, 4));
    }
    List<String> dl = queue("QM1", "ALL.DLQ");
    assertEquals(1, dl.size());
    // The queued message may carry bytes ahead of the original, so only its end is compared.
    assertTrue(dl.get(0).endsWith(text(dlq)));
    // The claim sent after the end message is still waiting in A's IN queue.
    assertEquals(1, queue("QM1", "SN.D12.IN").size());
  }

  @Test
  void cfmUndAnrMitIhrenEinstellungen() throws Exception {
    // Rows of both runs accumulate in the archive, so the final protocol list holds the CFM rows
    // before the ANR rows.
    for (String sg : List.of("cfm", "anr")) {
      byte[] m = r2003("5678 002");
      // The second claim has an invalid date but a valid time, so only field 13 is reported.
      hub(sg, "", m, r2003("0098", "5678 002", "AZ-1", "31022024", "101500"), ende("1"));
      assertArrayEquals(m, empfange(sg, "v5678").get(0));
      List<byte[]> a = empfange(sg, "d12");
      assertEquals(1, a.size());
      assertTrue(satzNr(a.get(0), 2).contains("Feldnummer: 13"));
    }
    List<String> p = protokoll();
    assertEquals(List.of("1|V5678|5678002|CFM", "-1| |Technisch-11-4200-1-----13-Falsches Format--|CFM", "0| ||CFM",
        "1|V5678|5678002|ANR", "-1| |Technisch-11-4200-1-----13-Falsches Format--|ANR", "0| ||ANR"), p);
  }

  @Test
  void zentralrufBestimmtDenVersichererEinerSchadenmeldungOhneEmpfaenger() throws Exception {
    // With an empty recipient, the Zentralruf lookup has to find V5678.
    byte[] m = r2003("");
    hub("sse", "", m, ende("1"));
    assertArrayEquals(m, empfange("sse", "v5678").get(0));
    assertEquals("1|V5678|5678002|SSE", protokoll().get(0));
  }

  @Test
  void faelltDerZentralrufAusBleibtDieSchadenmeldungInIhrerInQueue() throws Exception {
    // Closing the socket before the hub runs makes the Zentralruf lookup fail.
    za.close();
    byte[] m = r2003("");
    // No end message is sent; the run stops after three system errors, as "Systemfehler 3/3"
    // shows.
    String aus = hub("sse", "", m);
    assertTrue(aus.contains("Fehlernr= -2 Die ZA-Schnittstelle meldet Fehler!") && aus.contains("Systemfehler 3/3"), aus);
    assertEquals(0, queue("QM1", "SN.D12.OUT").size());
    assertTrue(queue("QM1", "SN.D12.IN").get(0).endsWith(text(m)));
    // Each failed attempt is protocolled once, which gives three rows for three attempts.
    assertEquals(List.of("-2| |SYSTEMFEHLER|SSE", "-2| |SYSTEMFEHLER|SSE", "-2| |SYSTEMFEHLER|SSE"), protokoll());
  }

  @Test
  void transportclientVersuchtEsNachDerWartezeitErneut() throws Exception {
    // Allows the client a second attempt.
    Files.writeString(dir.resolve("tc.ini"), Files.readString(Path.of("conf/hub/tc_sse.ini")).replace("VERSUCHE=1", "VERSUCHE=2"));
    Files.write(dir.resolve("run/d12/senden/a.snn"), r2003("5678 002"));
    // With QM1 moved away, the first attempt fails. The thread moves the queue back once the
    // client prints "Ende Versuch 1/2", so the second attempt succeeds.
    Files.move(dir.resolve("mqdata/QM1"), dir.resolve("mqdata/QM1.weg"));
    Thread t = new Thread(() -> {
      try {
        Path aus = dir.resolve("ausgabe.txt");
        while (!Files.exists(aus) || !Files.readString(aus, StandardCharsets.ISO_8859_1).contains("Ende Versuch 1/2")) Thread.sleep(200);
        Files.move(dir.resolve("mqdata/QM1.weg"), dir.resolve("mqdata/QM1"));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    t.setDaemon(true);
    t.start();
    String aus = lauf("sn.SN_Transportclient", "tc.ini", "conf/hub/tc_d12.ini");
    assertTrue(aus.contains("Gesendete Dateien: 1"), aus);
    assertEquals(1, queue("QM1", "SN.D12.IN").size());
  }

  // ---- rules ----

  @Test
  void umleitungDirektanbindungTeilnehmerUndReleasepruefungMitFehlerdateiUndMail() throws Exception {
    // Appends a release entry for V7777 to a copy of the shipped parameter file.
    Files.writeString(dir.resolve("pv.txt"), Files.readString(Path.of("conf/hub/parametervudl.txt"))
        + "SSEV7777     001200320991231\n");
    // The extra sections point PARAMETERVUDL to the copy, redirect V4711 and D34X1 to V5678, mark
    // D34 as directly connected and map X to V7777. Four claims follow: to 4711, to DL 0034 with
    // DO X1, to 7777 and to the unknown 8888.
    hub("sse", "[GDVNACHRICHTENVERARBEITER]\nPARAMETERVUDL=pv.txt\n[EMPFANGSVUDL]\nV4711=V5678\nD34X1=V5678\n"
        + "[DIREKTANBINDUNG]\nD34=JA\n[TEILNEHMERFEHL]\nX=V7777\n",
        r2003("4711 010"), r2003("0034", "X1", "AZ-1", "15062024", "101500"), r2003("7777"), r2003("8888"), ende("1"));
    assertEquals(2, empfange("sse", "v5678").size());
    List<byte[]> a = empfange("sse", "d12");
    assertEquals(2, a.size());
    assertTrue(satzNr(a.get(0), 2).contains("Struktur 40: Satzart: 4001"), satzNr(a.get(0), 2));
    assertTrue(satzNr(a.get(1), 2).contains("Empfaenger ist kein Teilnehmer!"), satzNr(a.get(1), 2));
    String log = Files.readString(dir.resolve("run/hub/fehler_sse.log"), StandardCharsets.ISO_8859_1);
    assertTrue(log.contains("Releaseeintrag V7777     0012003") && log.contains("unbekannten Empfaenger V8888"), log);
    // Waits up to 5 s for two mails. The first mail reports the release entry.
    assertTrue(mail.waitForIncomingEmail(5000, 2));
    MimeMessage[] mails = mail.getReceivedMessages();
    assertTrue(GreenMailUtil.getBody(mails[0]).contains("Releaseeintrag V7777"));
    assertEquals("betrieb@localhost", mails[1].getAllRecipients()[0].toString());
  }

  @Test
  void queue2085FaelltAufDenDlQueuemanagerUndDannAufAllDlqZurueck() throws Exception {
    // B's OUT queue exists only under QM2, the queue manager named by DLNETZQMGRNAME.
    Files.delete(dir.resolve("mqdata/QM1/SN.V5678.OUT"));
    Files.createDirectories(dir.resolve("mqdata/QM2/SN.V5678.OUT"));
    Files.createDirectories(dir.resolve("mqdata/QM2/ALL.DLQ"));
    hub("sse", "[GDVNACHRICHTENVERARBEITER]\nDLNETZQMGRNAME=QM2\n", r2003("5678 002"), r2003("9999"), ende("1"));
    assertTrue(queue("QM2", "SN.V5678.OUT").get(0).endsWith(text(r2003("5678 002"))));
    // The claim to the unknown recipient also lands in QM2's dead letter queue, and QM1's stays
    // empty.
    assertTrue(queue("QM2", "ALL.DLQ").get(0).endsWith(text(r2003("9999"))));
    assertEquals(0, queue("QM1", "ALL.DLQ").size());
  }

  @Test
  void scheitertDieQuittungWirdZurueckgerolltUndDerHubEndetNachMaxsystemfehler() throws Exception {
    // Without A's OUT queue and ALL.DLQ, the receipt for the 2013 claim cannot be delivered. The
    // claim to B is then rolled back: B's OUT queue stays empty and the claim stays in A's IN
    // queue.
    Files.delete(dir.resolve("mqdata/QM1/SN.D12.OUT"));
    Files.delete(dir.resolve("mqdata/QM1/ALL.DLQ"));
    byte[] m = r2013("5678 002");
    assertTrue(hub("sse", "", m).contains("Systemfehler 3/3"));
    assertEquals(0, queue("QM1", "SN.V5678.OUT").size());
    assertTrue(queue("QM1", "SN.D12.IN").get(0).endsWith(text(m)));
    assertEquals(List.of("-2|V5678|SYSTEMFEHLER|SSE", "-2|V5678|SYSTEMFEHLER|SSE", "-2|V5678|SYSTEMFEHLER|SSE"), protokoll());
    // The error log records the failed queue access, and exactly one mail goes out.
    assertTrue(Files.readString(dir.resolve("run/hub/fehler_sse.log"), StandardCharsets.ISO_8859_1).contains("| 9 2085"));
    assertEquals(1, mail.getReceivedMessages().length);
  }
}
