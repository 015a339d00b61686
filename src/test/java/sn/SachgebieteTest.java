/*
 * Runs the subject areas of conf/sg as transport clients and processor would, with every queue a
 * directory under mq/QM1 in the temp directory. senden drops files into a participant's
 * tc/<name>/senden directory, tc runs one transport client pass, and runden or hauptprogramm runs
 * the processor. empfangen runs the recipient's client and reads its empfangen directory.
 * protokoll matches each archived file with its row in snprot.protokoll in the database at URL,
 * which ProtokollDbTest also uses. ini rewrites each shipped config so run/sg points into the temp
 * directory, so no test writes below the project.
 */
package sn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Array;
import sn.hilfsklassen.SN_Kodierung;
import sn.hilfsklassen.SN_TeilnehmerDaten;
import sn.steuerung.SN_Steuerung;

/**
 * The subject areas of conf/sg as the README starts them (paths run/sg moved to a temp directory):
 * participants send and receive with their transport clients, the processor routes. BAT and MDF
 * have no end message, so their processor runs one round per message through SN_Steuerung.steuere,
 * as main does.
 */
@Timeout(value = 180, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SachgebieteTest {
  /**
   * SN_PG_URL overrides the database address; otherwise the local default is used.
   */
  static final String URL = System.getenv().getOrDefault("SN_PG_URL", "jdbc:postgresql://127.0.0.1:5432/sn");
  @TempDir Path dir;

  @BeforeEach
  void queues() throws Exception {
    // Before each test the queue root moves to the new temp directory and 6 areas × 6 participants
    // × IN/OUT = 72 queue directories are created, plus four shared ones.
    System.setProperty("mq.root", dir.resolve("mq").toString());
    for (String sg : new String[] {"BAT", "RIS", "VVR", "MDF", "PAK", "FTP"})
      for (String tn : new String[] {"V1234", "D0001", "D70", "D72", "D590533311", "D98"})
        for (String s : new String[] {".IN", ".OUT"}) Files.createDirectories(dir.resolve("mq/QM1/" + sg + "." + tn + s));
    for (String q : new String[] {"ALL.DLQ", "BNA.MIRROR.GET", "BNA.MIRROR.PUT", "SN.V1234.OUT"})
      Files.createDirectories(dir.resolve("mq/QM1/" + q));
  }

  @Test
  void batRoutesByAbsenderAndEmpfaengerIdAndReturnsUnknownRecipientsAndParseErrors() throws Exception {
    // One message to a participant, one to an unknown recipient and one that cannot be parsed.
    String ok = "<N><AbsenderId>V1234</AbsenderId><EmpfaengerId>D0001</EmpfaengerId><T>\u00e4</T></N>";
    String unbekannt = "<N><AbsenderId>V1234</AbsenderId><EmpfaengerId>D5555</EmpfaengerId></N>";
    senden("V1234", "1.xml", ok, "2.xml", unbekannt, "3.xml", "<N><AbsenderId>");
    tc("bat", "V1234");
    // Three rounds for the three messages sent.
    runden("bat", 3);
    assertEquals(List.of(ok), empfangen("bat", "D0001"));
    // Both rejected messages come back to their sender unchanged.
    assertEquals(List.of(unbekannt, "<N><AbsenderId>"), empfangen("bat", "V1234"));
    // Each entry reads type, recipient, status and text; the parse error row has no recipient,
    // hence two blanks after the 0.
    assertEquals(List.of("70 D0001 1 D0001", "70 D5555 -1 Empfaenger ist kein Teilnehmer", "0  -1 Nachricht mit Parserfehler"),
        protokoll("bat"));
  }

  @Test
  void mdfSendsCustomerMessagesToRisAndReturnsThoseOfNonParticipants() throws Exception {
    // MZ01 for KdNr 1234; fremd differs only in KdNr 5555.
    String mz01 = "<MZ01Meldung><Daten><KdNr>1234</KdNr><DtErstAkt>01.01.2024</DtErstAkt></Daten></MZ01Meldung>";
    String fremd = mz01.replace("1234", "5555");
    String im01 = "<IM01Meldung><Daten><KdNr>1234</KdNr><DtErst>02.01.2024</DtErst></Daten></IM01Meldung>";
    senden("V1234", "1.xml", mz01, "2.xml", fremd);
    senden("D70", "1.xml", im01, "2.xml", "<x");
    tc("mdf", "V1234");
    tc("mdf", "D70");
    // Four rounds for the four messages of both senders.
    runden("mdf", 4);
    assertEquals(List.of(mz01, "<x"), empfangen("mdf", "D70")); // unparsable from D70: back to it, no error answer
    // im01 from D70 reaches V1234, and fremd goes back to its sender V1234.
    assertEquals(List.of(im01, fremd), empfangen("mdf", "V1234"));
    assertEquals(List.of("70 D70 1 D70", "72 V1234 1 V1234", "70 D70 -1 Absender ist kein Teilnehmer", "0 D70 1 D70"),
        protokoll("mdf"));
  }

  @Test
  void vvrSendsToDihkReturnsUnknownRouteAndStopsOnEndMessage() throws Exception {
    String in = "<VVRInMessage><CreateTime>2024-01-01T12:00:00</CreateTime><T>\u00e4</T></VVRInMessage>";
    String out = "<VVROutMessage RouteToVU=\"9999\"><CreateTime>2024-01-02T12:00:00</CreateTime></VVROutMessage>";
    // The second V1234 message is the end message naming this host's number from ipAppNr;
    // hauptprogramm relies on it to end.
    senden("V1234", "1.xml", in, "2.xml", "<VVRInMessage><CreateTime>ENDE-VVR: " + ipAppNr() + "</CreateTime></VVRInMessage>");
    senden("D72", "1.xml", out);
    tc("vvr", "V1234");
    tc("vvr", "D72");
    hauptprogramm("vvr");
    // D72 gets the message from V1234 and, since route 9999 is unknown, its own message back.
    assertEquals(List.of(in, out), empfangen("vvr", "D72"));
    assertEquals(List.of(), empfangen("vvr", "V1234"));
    // RouteToVU 9999 appears as recipient V9999 with status -1; the last row belongs to the end
    // message.
    assertEquals(List.of("70 D72 1 D72", "71 V9999 -1 Empfaenger ist kein Teilnehmer", "0  0 "), protokoll("vvr"));
  }

  @Test
  void risSendsOffersToRisReturnsForeignOfferorsAndStopsOnEndMessage() throws Exception {
    // An offer from anbieter 1234; fremd is the same offer from 5555.
    String az = "<R><Header meGd=\"AZ01\" anbieter=\"1234\" erstDat=\"20240101\"/><Daten/></R>";
    String fremd = az.replace("1234", "5555");
    senden("V1234", "1.xml", az, "2.xml", fremd, "3.xml", "<R><Header meGd=\"ENDE-RIS: " + ipAppNr() + "\"/><Daten/></R>");
    tc("ris", "V1234");
    hauptprogramm("ris");
    assertEquals(List.of(az), empfangen("ris", "D70"));
    assertEquals(List.of(fremd), empfangen("ris", "V1234"));
    assertEquals(List.of("70 D70 1 D70", "70 D70 -1 Absender ist kein Teilnehmer", "0  0 "), protokoll("ris"));
  }

  @Test
  void pakForwardsHeaderAndBodyAsOneGroupArchivesTheBodyEncryptedAndReturnsUnknownRecipients() throws Exception {
    // Runs the key script in jshell with ziel set in the remote JVM via -R; the private key it
    // writes to dir/schluessel is used below, so the exit code must be 0.
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jshell").toString(),
        "-R-Dziel=" + dir.resolve("schluessel"), "conf/archiv/schluessel.jsh").inheritIO().start();
    assertEquals(0, p.waitFor());
    // A body of 300 × 22 = 6600 characters after the 348-byte header.
    byte[] a1 = pak("0001", "590533311", "Koerper der Nachricht ".repeat(300));
    byte[] a2 = pak("0001", "777777777", "unbekannter Empfaenger");
    Files.createDirectories(dir.resolve("tc/d0001/senden"));
    Files.write(dir.resolve("tc/d0001/senden/1.pak"), a1);
    Files.write(dir.resolve("tc/d0001/senden/2.pak"), a2);
    // The end message carries its text where pak places the recipient.
    Files.write(dir.resolve("tc/d0001/senden/3.pak"), pak("0001", "ENDE-PAK: " + ipAppNr(), "x"));
    tc("pak", "D0001");
    hauptprogramm("pak");
    // The message arrives as two queue messages.
    assertEquals(2, new File(dir.resolve("mq/QM1/PAK.D590533311.OUT").toString()).list().length); // header, body
    assertArrayEquals(a1, empfangenBytes("pak", "D590533311").get(0));
    a2[226] = '6'; // returned to its sender
    assertArrayEquals(a2, empfangenBytes("pak", "D0001").get(0));
    assertEquals(List.of("70 D590533311 1 590533311", "70 D777777777 -1 Der angegebene Empfaenger ist kein SN-Teilnehmer", "0  0 "),
        protokoll("pak"));
    // The archive of the first message by the time order of archiv.
    Path archiv = archiv("pak").get(0);
    byte[] roh = Files.readAllBytes(archiv);
    // The first 348 bytes are archived unchanged while the text after them is not readable, as the
    // next assertion shows.
    assertArrayEquals(Arrays.copyOf(a1, 348), Arrays.copyOf(roh, 348));
    assertFalse(new String(roh, StandardCharsets.ISO_8859_1).contains("Koerper"));
    // Decrypting from offset 348 with the key from the script restores a1 byte for byte.
    assertArrayEquals(a1, SN_Kodierung.nachrichtEntschluesseln(archiv.toString(), dir.resolve("schluessel/privatekey.dat").toString(), 348));

    // without the recipient's queue on either queue manager the message goes to ALL.DLQ
    Files.delete(dir.resolve("mq/QM1/PAK.D590533311.OUT"));
    // A second round after the recipient's queue was deleted.
    Files.write(dir.resolve("tc/d0001/senden/4.pak"), a1);
    Files.write(dir.resolve("tc/d0001/senden/5.pak"), pak("0001", "ENDE-PAK: " + ipAppNr(), "x"));
    tc("pak", "D0001");
    hauptprogramm("pak");
    assertEquals(2, nachrichten("ALL.DLQ").size()); // header, body
  }

  @Test
  void bnaCleanerForwardsOldGetMirrorMessagesToTheirQueueAndLeavesYoungOnes() throws Exception {
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    f.setTimeZone(TimeZone.getTimeZone("ECT"));
    // The ECT-formatted current time with prefix BNAt bounds archive names from below, so the
    // query at the end sees only rows of this test.
    String seit = "BNAt" + f.format(new Date());
    senden("V1234", "0.xml", "<M><GeschaeftsstellenId>0</GeschaeftsstellenId><Message format=\"xml\"><A>0 \u00e4</A></Message>"
        + "<QueueName>SN.V1234.OUT</QueueName></M>"); // UTF-8, put with CCSID 1208
    // A copy of the client config with CHARACTERSET V1234=1208 appended, used only for message 0.
    Files.writeString(dir.resolve("tc_utf8.ini"), Files.readString(Path.of(ini("tc_bna.ini"))) + "[CHARACTERSET]\nV1234=1208\n");
    Files.createDirectories(dir.resolve("tc/v1234/archiv"));
    SN_Transportclient.main(new String[] {dir.resolve("tc_utf8.ini").toString(), ini("tc_v1234.ini")});
    senden("V1234", "1.xml", "<M><GeschaeftsstellenId>1</GeschaeftsstellenId><Message format=\"xml\"><A>1</A></Message>"
        + "<QueueName>SN.V1234.OUT</QueueName></M>", "2.xml", "<M><GeschaeftsstellenId>2</GeschaeftsstellenId>"
        + "<Message format=\"base64\">PEI+MjwvQj4=</Message></M>");
    tc("bna", "V1234");
    // Sleeps 2500 ms, longer than the BNAVERWEIL of 2000 set below, so messages 0 to 2 are old
    // enough for the cleaner and message 3, sent afterwards, is not.
    Thread.sleep(2500);
    senden("V1234", "3.xml", "<M><GeschaeftsstellenId>3</GeschaeftsstellenId><Message format=\"xml\"><A>3</A></Message>"
        + "<QueueName>SN.V1234.OUT</QueueName></M>");
    tc("bna", "V1234");
    // The replace needs the exact text BNAVERWEIL=5000 in the shipped file, otherwise the wait
    // stays at the shipped value.
    Files.writeString(dir.resolve("bna.ini"), Files.readString(Path.of(ini("bna.ini"))).replace("BNAVERWEIL=5000", "BNAVERWEIL=2000"));
    BNA_Cleaner.main(new String[] {dir.resolve("bna.ini").toString(), ini("teilnehmer.ini"), "1"});
    // Messages 0 and 1 name SN.V1234.OUT and are forwarded there, exactly two.
    assertTrue(nachrichten("SN.V1234.OUT").get(0).contains("<A>0 "));
    assertTrue(nachrichten("SN.V1234.OUT").get(1).endsWith("<A>1</A>"));
    assertEquals(2, nachrichten("SN.V1234.OUT").size());
    assertTrue(nachrichten("ALL.DLQ").get(0).contains("<GeschaeftsstellenId>2<")); // no QueueName
    // Message 3 is younger than the wait and stays in the GET mirror queue.
    assertTrue(nachrichten("BNA.MIRROR.GET").get(0).contains("<A>3</A>")); // the young one stays
    assertEquals(1, nachrichten("BNA.MIRROR.GET").size());
    List<String> zeilen = new ArrayList<>();
    try (Connection c = DriverManager.getConnection(URL, "sn", "sn");
        PreparedStatement s = c.prepareStatement("select nachrichtentyp, status, trim(fachlichempfaenger), ipadresse from snprot.protokoll"
            + " where verfahren = 'BNA' and archivname > ? order by archivname")) {
      s.setString(1, seit);
      ResultSet r = s.executeQuery();
      while (r.next()) zeilen.add(r.getInt(1) + " " + r.getInt(2) + " " + r.getString(3) + " " + r.getString(4));
    }
    // Two forwarded rows of type 9001 with status 1 for ids 0 and 1, and one failed row with
    // status -1 and no recipient for the message without a queue name.
    assertEquals(List.of("9001 1 0 " + ipAppNr(), "9001 1 1 " + ipAppNr(), "0 -1  " + ipAppNr()), zeilen);
  }

  @Test
  void ftpClientsExchangeFilesThroughOneParticipantsQueues() throws Exception {
    // The two names map to the separate directories v1234 and v1234_gegenstelle.
    senden("V1234", "a.txt", "von A");
    senden("V1234-gegenstelle", "b.txt", "von B");
    tc("ftp", "V1234");
    // Each side receives the file the other sent.
    assertEquals(List.of("von A"), empfangen("ftp", "V1234-gegenstelle"));
    assertEquals(List.of("von B"), empfangen("ftp", "V1234"));
  }

  /** Shipped conf/sg file with run/sg moved to the temp directory. */
  private String ini(String name) throws Exception {
    Path p = dir.resolve(name);
    // Read and written in ISO-8859-1; each call rewrites the copy from the shipped file, so
    // test-specific edits are made on copies under other names.
    Files.writeString(p, Files.readString(Path.of("conf/sg", name), StandardCharsets.ISO_8859_1).replace("run/sg", dir.toString()),
        StandardCharsets.ISO_8859_1);
    return p.toString();
  }

  private void senden(String tn, String... nameInhalt) throws Exception {
    // Lower case with '-' turned into '_', as in tc and empfangenBytes, so all three use one
    // directory: "V1234-gegenstelle" becomes v1234_gegenstelle.
    tn = tn.toLowerCase().replace('-', '_');
    Files.createDirectories(dir.resolve("tc/" + tn + "/senden"));
    // Arguments come as name, content pairs; the content is written as UTF-8.
    for (int i = 0; i < nameInhalt.length; i += 2)
      Files.writeString(dir.resolve("tc/" + tn + "/senden/" + nameInhalt[i]), nameInhalt[i + 1]);
  }

  /** One transport client run (send, then receive) of the participant. */
  private void tc(String sg, String tn) throws Exception {
    tn = tn.toLowerCase().replace('-', '_');
    for (String d : new String[] {"senden", "empfangen", "archiv"}) Files.createDirectories(dir.resolve("tc/" + tn + "/" + d));
    // The participant config is chosen by the normalized name, for example tc_v1234.ini.
    SN_Transportclient.main(new String[] {ini("tc_" + sg + ".ini"), ini("tc_" + tn + ".ini")});
  }

  private List<byte[]> empfangenBytes(String sg, String tn) throws Exception {
    // Runs the client first so pending messages are fetched; every file in empfangen is returned
    // in name order, including ones received earlier.
    tc(sg, tn);
    List<byte[]> out = new ArrayList<>();
    try (Stream<Path> s = Files.list(dir.resolve("tc/" + tn.toLowerCase().replace('-', '_') + "/empfangen"))) {
      for (Path p : s.sorted().collect(Collectors.toList())) out.add(Files.readAllBytes(p));
    }
    return out;
  }

  private List<String> empfangen(String sg, String tn) throws Exception {
    return empfangenBytes(sg, tn).stream().map(b -> new String(b, StandardCharsets.UTF_8)).collect(Collectors.toList());
  }

  /** The files of a queue of the MQ replacement (descriptor and body) as text. */
  private List<String> nachrichten(String queue) throws Exception {
    List<String> out = new ArrayList<>();
    try (Stream<Path> s = Files.list(dir.resolve("mq/QM1/" + queue))) {
      for (Path p : s.sorted().collect(Collectors.toList())) out.add(new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1));
    }
    return out;
  }

  private void runden(String sg, int n) throws Exception {
    // Area config combined with the participant list, as the processor reads them.
    IniFile ini = new IniFile(ini(sg + ".ini"), ini("teilnehmer.ini"), false);
    SN_TeilnehmerDaten tD = new SN_TeilnehmerDaten(ini);
    SN_Data_Array vudl = new SN_Data_Array();
    vudl.setzeArray(tD.holeVUDL());
    String p = sg.toUpperCase();
    // Each round passes the same host, queue manager, port and channel twice and must return 0.
    for (int i = 0; i < n; i++)
      assertEquals(0, SN_Steuerung.steuere(vudl, "localhost", "localhost", "QM1", "QM1", 1414, 1414, "SN.SVRCONN", "SN.SVRCONN",
          p, "", p, ini, null, tD));
  }

  private void hauptprogramm(String sg) throws Exception {
    // The same three arguments as the README start, ending in "1".
    SN_GDVNachrichtenverarbeiter.main(new String[] {ini(sg + ".ini"), ini("teilnehmer.ini"), "1"});
  }

  /** The server number and application number an end message must name, as main works them out. */
  private static String ipAppNr() throws Exception {
    // The last part of the local address after the final dot; a value longer than three
    // characters, as for an address without dots, becomes 999. An address ending in .7 gives "7
    // /1".
    String ip = InetAddress.getLocalHost().getHostAddress();
    ip = ip.substring(ip.lastIndexOf('.') + 1);
    return (ip.length() > 3 ? "999" : String.format("%-3s", ip)) + "/1";
  }

  private static byte[] pak(String dlp, String vu, String rest) {
    // A 348-byte blank header with dlp at offset 47, vu at 77 and a fixed 14-character value at
    // 115; rest follows from byte 348.
    byte[] h = " ".repeat(348).getBytes(StandardCharsets.ISO_8859_1);
    System.arraycopy(dlp.getBytes(StandardCharsets.ISO_8859_1), 0, h, 47, dlp.length());
    System.arraycopy(vu.getBytes(StandardCharsets.ISO_8859_1), 0, h, 77, vu.length());
    System.arraycopy("20240101120000".getBytes(StandardCharsets.ISO_8859_1), 0, h, 115, 14);
    byte[] b = rest.getBytes(StandardCharsets.ISO_8859_1);
    byte[] m = Arrays.copyOf(h, 348 + b.length);
    System.arraycopy(b, 0, m, 348, b.length);
    return m;
  }

  private List<Path> archiv(String sg) throws Exception {
    try (Stream<Path> s = Files.walk(dir.resolve("archiv/" + sg))) {
      // Walks all subdirectories and sorts the archive files by the name part that zeit returns.
      return s.filter(Files::isRegularFile).sorted((a, b) -> zeit(a).compareTo(zeit(b))).collect(Collectors.toList());
    }
  }

  private static String zeit(Path p) {
    String n = p.getFileName().toString();
    // Every archive file name must contain a 't'; the text from the first one on is the sort key.
    return n.substring(n.indexOf('t'));
  }

  /**
   * Protocol rows of the messages archived by the subject area, in order: type, recipient, status and
   * the status text up to its last "--" (the error text after the generic prefix for rejected ones).
   */
  private List<String> protokoll(String sg) throws Exception {
    List<String> out = new ArrayList<>();
    try (Connection c = DriverManager.getConnection(URL, "sn", "sn");
        PreparedStatement s = c.prepareStatement(
            "select nachrichtentyp, empfaenger, status, statusbeschreibung from snprot.protokoll where archivname = ?")) {
      for (Path a : archiv(sg)) {
        s.setString(1, a.getFileName().toString());
        ResultSet r = s.executeQuery();
        // Each archived file must have its protocol row.
        assertTrue(r.next(), a.toString());
        // Strips the generic prefix up to its run of three or more dashes and trailing blanks and
        // dashes; a null text becomes "".
        String text = r.getString(4) == null ? "" : r.getString(4).replaceAll("^NACHRICHTENVERSENDUNG-1-.*?---+", "").replaceAll("[ -]+$", "");
        // The recipient is trimmed and null becomes "", which gives the double blank in rows
        // without a recipient.
        out.add(r.getInt(1) + " " + (r.getString(2) == null ? "" : r.getString(2).trim()) + " " + r.getInt(3) + " " + text);
      }
    }
    return out;
  }
}
