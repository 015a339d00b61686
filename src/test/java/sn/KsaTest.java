package sn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQC;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sftp.SftpServer;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_KSA_UnterSachgebiet;
import sn.hilfsklassen.SN_Kodierung;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.steuerung.SN_UtilKSA;
import sn.steuerung.SN_UtilKSA_TC;

/** SG KSA from the shipped conf/ksa: hub, KSA transport clients and the BZSt on the SFTP stand-in. */
class KsaTest {
  /**
   * Middle of every KSA file name between the prefix and the id, e.g. "m5_km" + MITTE + id +
   * ".xml".
   */
  static final String MITTE = "_bz000004711_0000000815_";

  @TempDir
  static Path schluessel;

  @TempDir
  Path dir;

  SshServer sftp;
  /** Application id of this test's files, also the hub's AppNr (protocol rows carry it). */
  final String id = "t" + UUID.randomUUID().toString().substring(0, 7);

  /** The README steps: the signing keystore (keytool) and the archive key pair (schluessel.jsh). */
  @BeforeAll
  static void schluesselErzeugen() throws Exception {
    // keytool creates a PKCS12 keystore with an RSA key under alias ksa. jshell then runs the
    // archive key script, and -R passes the target directory to the JVM that runs it.
    String bin = Path.of(System.getProperty("java.home"), "bin").toString();
    assertEquals(0, new ProcessBuilder(bin + "/keytool", "-genkeypair", "-alias", "ksa", "-keyalg", "RSA",
        "-keysize", "2048", "-validity", "3650", "-dname", "CN=KSA", "-storetype", "PKCS12", "-keystore",
        schluessel.resolve("signatur.p12").toString(), "-storepass", "geheim").inheritIO().start().waitFor());
    assertEquals(0, new ProcessBuilder(bin + "/jshell", "-R-Dziel=" + schluessel.resolve("schluessel"),
        "conf/archiv/schluessel.jsh").inheritIO().start().waitFor());
  }

  @BeforeEach
  void starten() throws Exception {
    // Applies to this JVM, where the hub and the direct MQQueueManager calls run. Child clients
    // receive the same root as -Dmq.root.
    System.setProperty("mq.root", dir.resolve("mq").toString());
    // KSA.D98.OUT receives files whose recipient is unknown.
    for (String q : new String[] {"ALL.DLQ", "KSA.V1234.IN", "KSA.V1234.OUT", "KSA.V5678.IN", "KSA.V5678.OUT", "KSA.D98.OUT"})
      Files.createDirectories(dir.resolve("mq/QM1/" + q));
    for (String d : new String[] {"senden", "empfangen", "archiv"}) {
      Files.createDirectories(dir.resolve("v1234").resolve(d));
      Files.createDirectories(dir.resolve("v5678").resolve(d));
    }
    sftp = SftpServer.start(0, dir.resolve("sftp"), "bzst", "bzst", null);
    Files.createDirectories(dir.resolve("sftp/inbox"));
    Files.createDirectories(dir.resolve("sftp/outbox"));
  }

  @AfterEach
  void beenden() throws Exception {
    sftp.stop();
    // The protocol table outlives the test, so rows whose IPAdresse ends in "/" + id are removed.
    try (Connection c = db();
        PreparedStatement ps = c.prepareStatement("delete from snprot.protokoll where IPAdresse like ?")) {
      ps.setString(1, "%/" + id);
      ps.executeUpdate();
    }
  }

  /** Shipped ini with run/ksa moved to the temp dir, the SFTP port of the test server, and a hub
   *  that ends at its first system error: the last participant V0000 has no queue. */
  private String ini(String name) throws Exception {
    // The specific run/ksa paths are replaced before plain run/ksa; otherwise the keystore path
    // would point into dir. replaceFirst captures the first [TEILNEHMER] section up to the next
    // "[" and re-emits it followed by T9=V0000.
    String text = Files.readString(Path.of("conf/ksa", name))
        .replace("run/ksa/signatur.p12", schluessel.resolve("signatur.p12").toString())
        .replace("run/ksa/schluessel", schluessel.resolve("schluessel").toString())
        .replace("run/ksa", dir.toString()).replace("SFTPPORT=2222", "SFTPPORT=" + sftp.getPort())
        .replace("MAXSYSTEMFEHLER=3", "MAXSYSTEMFEHLER=1").replaceFirst("(\\[TEILNEHMER][^\\[]*)", "$1T9=V0000\n");
    // Written to dir under the same name, overwriting any earlier copy.
    Path p = dir.resolve(name);
    Files.writeString(p, text);
    return p.toString();
  }

  private void hub(String teilnehmer) throws Exception {
    // The inis are rewritten on every call, and the hub runs in this JVM with id as its
    // application number.
    SN_GDVNachrichtenverarbeiter.main(new String[] {ini("ksa.ini"), ini(teilnehmer), id});
  }

  /** The KSA transport client of a participant, in its own JVM (it ends with System.exit on errors). */
  private void tc(String vu) throws Exception {
    // The child does not inherit this JVM's system properties, so mq.root is passed explicitly.
    // Exit code 0 is required.
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dmq.root=" + dir.resolve("mq"), "-cp", System.getProperty("java.class.path"), "sn.SN_Transportclient",
        ini("tc_ksa.ini"), ini("tc_" + vu.toLowerCase() + ".ini")).inheritIO().start();
    assertEquals(0, p.waitFor());
  }

  private static Map<String, byte[]> dateien(Path d) throws Exception {
    // Keyed and sorted by bare file name across all subdirectories; an equal name in two
    // directories keeps the later file read.
    Map<String, byte[]> m = new TreeMap<>();
    try (Stream<Path> s = Files.walk(d)) {
      // The cast turns the stream's iterator into an Iterable so the for-each loop can use it.
      for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) m.put(p.getFileName().toString(), Files.readAllBytes(p));
    }
    return m;
  }

  /** Archive file names of this test; each one is encrypted and decrypts to the given message. */
  private List<String> archiv(byte[]... nachrichten) throws Exception {
    List<String> namen = new ArrayList<>();
    List<String> inhalte = new ArrayList<>();
    try (Stream<Path> s = Files.walk(dir.resolve("archiv"))) {
      for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile).sorted()::iterator) {
        namen.add(p.getFileName().toString());
        // An archived file must not show "<ELMA" in clear text, since only encrypted content is
        // expected.
        assertTrue(!new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1).contains("<ELMA"));
        // Decrypted with the private key produced by the schluessel script.
        inhalte.add(new String(SN_Kodierung.nachrichtEntschluesseln(p.toString(),
            schluessel.resolve("schluessel/privatekey.dat").toString(), 0), StandardCharsets.UTF_8));
      }
    }
    List<String> erwartet = new ArrayList<>();
    for (byte[] n : nachrichten) erwartet.add(new String(n, StandardCharsets.UTF_8));
    // Compared as sets, so the order and duplicates of archive contents do not matter.
    assertEquals(new TreeSet<>(erwartet), new TreeSet<>(inhalte));
    return namen;
  }

  private static Connection db() throws Exception {
    // Same database as SachgebieteTest.
    return DriverManager.getConnection(SachgebieteTest.URL, "sn", "sn");
  }

  /** Protocol rows of this test: type, sender, recipient, status (and the description when not 1). */
  private List<String> zeilen() throws Exception {
    List<String> z = new ArrayList<>();
    try (Connection c = db(); PreparedStatement ps = c.prepareStatement("select Nachrichtentyp, Absender,"
        + " Empfaenger, Status, Statusbeschreibung from snprot.protokoll where Archivname like ?"
        + " and IPAdresse like ? order by Nachrichtentyp")) {
      // Only archive names starting with m5 and this test's id count, ordered by Nachrichtentyp.
      // For example, "70 V1234 D95 1" is a row with status 1, which adds no description.
      ps.setString(1, "m5%");
      ps.setString(2, "%/" + id);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        z.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4)
            + (rs.getInt(4) == 1 ? "" : " " + rs.getString(5).trim()));
    }
    return z;
  }

  static byte[] xml(String wurzel, String inhalt) {
    // Content is UTF-8, so umlauts in the tests check that bytes pass unchanged.
    return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + wurzel + "><ErstellungsDatum>2024-01-01</ErstellungsDatum>"
        + "<ErstellungsZeit>12:00:00</ErstellungsZeit><Verarbeitungslauf>TESTLAUF</Verarbeitungslauf>" + inhalt
        + "</" + wurzel + ">\n").getBytes(StandardCharsets.UTF_8);
  }

  @Test
  void teilnehmerAnBzstSigniertPerSftpUndDieAntwortZumTeilnehmer() throws Exception {
    byte[] anfrage = xml("ELMAKM", "<KiStAV Zulassungsnummer=\"1234\">x</KiStAV><Anfrage>ä</Anfrage>");
    String name = "m5_km" + MITTE + id + ".xml";
    Files.write(dir.resolve("v1234/senden").resolve(name), anfrage);
    // The client puts the request into the queue, and the hub then delivers it to the SFTP inbox.
    tc("V1234");
    hub("teilnehmer.ini");
    Map<String, byte[]> inbox = dateien(dir.resolve("sftp/inbox"));
    // The inbox holds the request and its signature file with suffix .sig.
    assertEquals(List.of(name, name + ".sig"), new ArrayList<>(inbox.keySet()));
    assertArrayEquals(anfrage, inbox.get(name));
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(schluessel.resolve("signatur.p12").toFile())) {
      ks.load(in, "geheim".toCharArray());
    }
    Signature pss = Signature.getInstance("RSASSA-PSS");
    // RSASSA-PSS with SHA-256, MGF1 with SHA-256, a 32-byte salt and trailer field 1.
    pss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
    pss.initVerify(ks.getCertificate("ksa"));
    pss.update(anfrage);
    assertTrue(pss.verify(inbox.get(name + ".sig")));

    byte[] antwort = xml("ELMAKM", "<Antwort>ö</Antwort>");
    // The answer carries the request's name plus "_1". The hub run collects it and leaves the
    // outbox empty.
    Files.write(dir.resolve("sftp/outbox/m5_km" + MITTE + id + "_1.xml"), antwort);
    hub("teilnehmer.ini");
    assertEquals(List.of(), List.of(dir.resolve("sftp/outbox").toFile().list()));
    tc("V1234");
    Map<String, byte[]> empfangen = dateien(dir.resolve("v1234/empfangen"));
    String datei = empfangen.keySet().iterator().next();
    // The received file keeps the name stem and gains a UUID.
    assertTrue(datei.matches("m5_km" + MITTE + id + "_[-0-9a-f]{36}\\.xml"), datei);
    assertArrayEquals(antwort, empfangen.get(datei));
    assertEquals(List.of("70 V1234 D95 1", "71 D95 V1234 1"), zeilen());
    List<String> archiv = archiv(anfrage, antwort);
    assertEquals(name, archiv.get(0));
    // The archived answer has a 14-digit suffix in place of "_1".
    assertTrue(archiv.get(1).matches("m5_km" + MITTE + id + "_\\d{14}\\.xml"), archiv.get(1));
  }

  /** An error answer whose text, padded with blanks, is longer than 50 characters only before trimming. */
  @Test
  void fehlerantwortMitAufgefuelltemFehlertextErreichtDenTeilnehmer() throws Exception {
    String name = "m5_km" + MITTE + id + ".xml";
    Files.write(dir.resolve("v1234/senden").resolve(name), xml("ELMAKM", "<KiStAV Zulassungsnummer=\"1234\">x</KiStAV>"));
    tc("V1234");
    hub("teilnehmer.ini");
    // FehlerText is padded with 40 blanks.
    byte[] antwort = xml("ELMAKM", "<ELMAFEHLER>1</ELMAFEHLER><FehlerID>E1</FehlerID><FehlerText>Datei abgelehnt"
        + " ".repeat(40) + "</FehlerText>");
    Files.write(dir.resolve("sftp/outbox/m5_km" + MITTE + id + "_1.xml"), antwort);
    hub("teilnehmer.ini");
    tc("V1234");
    assertArrayEquals(antwort, dateien(dir.resolve("v1234/empfangen")).values().iterator().next());
    assertEquals(List.of("70 V1234 D95 1", "81 D95 V1234 1"), zeilen());
  }

  @Test
  void zwischenZweiTeilnehmernUeberIhreQueuesMitDenDateinamenDesTransportclients() throws Exception {
    byte[] meldung = xml("ELMAFS", "<Melder><Daten Zulassungsnummer=\"1234\">x</Daten></Melder><Meldung>a</Meldung>");
    // Four zeros extend the id part of the name.
    String name = "m5_fs" + MITTE + id + "0000.xml";
    Files.write(dir.resolve("v1234/senden").resolve(name), meldung);
    tc("V1234");
    hub("teilnehmer_mq.ini");
    tc("V5678");
    Map<String, byte[]> empfangen = dateien(dir.resolve("v5678/empfangen"));
    String datei = empfangen.keySet().iterator().next();
    assertTrue(datei.matches("m5_fs" + MITTE + id + "0000_[-0-9a-f]{36}\\.xml"), datei);
    assertArrayEquals(meldung, empfangen.get(datei));
    // The sent file is moved to the sender's archive.
    assertEquals(List.of(name), List.of(dir.resolve("v1234/archiv").toFile().list()));
    assertEquals(List.of("70 V1234 V5678 1"), zeilen());
    assertEquals(List.of(name), archiv(meldung));
  }

  @Test
  void teilnehmerEmpfaengtNachrichtMitDreizehnZeichenApplicationIdData() throws Exception {
    byte[] antwort = xml("ELMAKM", "<Antwort>x</Antwort>");
    MQQueueManager qm = new MQQueueManager("QM1");
    MQQueue q = qm.accessQueue("KSA.V5678.OUT", MQC.MQOO_OUTPUT, null, null, null);
    MQMessage m = new MQMessage();
    // id is 8 characters ("t" plus 7), so this gives 13. The received name carries id plus four
    // zeros, 12 characters.
    m.applicationIdData = id + "00000";
    m.write(antwort);
    q.put(m, new MQPutMessageOptions());
    q.close();
    qm.disconnect();
    tc("V5678");
    Map<String, byte[]> empfangen = dateien(dir.resolve("v5678/empfangen"));
    String datei = empfangen.keySet().iterator().next();
    assertTrue(datei.matches("m5_km" + MITTE + id + "0000_[-0-9a-f]{36}\\.xml"), datei);
    assertArrayEquals(antwort, empfangen.get(datei));
    assertEquals(List.of(), List.of(dir.resolve("mq/QM1/KSA.V5678.OUT").toFile().list()));
  }

  @Test
  void bzstDateiOhneBekanntenEmpfaengerGehtAlsFehlerantwortAnDenGdv() throws Exception {
    byte[] antwort = xml("ELMAKM", "<Antwort>x</Antwort>");
    Files.write(dir.resolve("sftp/outbox/m5_km" + MITTE + id + ".xml"), antwort);
    hub("teilnehmer.ini");
    assertEquals(List.of(), List.of(dir.resolve("sftp/outbox").toFile().list()));
    MQQueueManager qm = new MQQueueManager("QM1");
    MQQueue q = qm.accessQueue("KSA.D98.OUT", 8193, null, null, null);
    MQMessage m = new MQMessage();
    q.get(m, new MQGetMessageOptions());
    // The buffer is sized to the whole message body.
    byte[] b = new byte[m.getMessageLength()];
    m.readFully(b);
    q.close();
    qm.disconnect();
    assertArrayEquals(antwort, b);
    List<String> z = zeilen();
    assertEquals(1, z.size());
    assertTrue(z.get(0).startsWith("71 D95 D98 -1 NACHRICHTENVERSENDUNG") && z.get(0).contains("Empfaenger ist kein Teilnehmer"), z.get(0));
  }

  @Test
  void unterSachgebietAusInhaltUndDateiname() {
    // Each root element is paired with the expected product description, procedure and kind.
    String[][] faelle = {{"ELMAKM", "km KSA"}, {"ELMAFS", "fs FSA"}, {"ELMAFC", "fc FTC"}, {"ELANFC", "fc FTC"},
        {"FATCA-Verarbeitungsprotokoll", "fc FTC Protokoll"}, {"UsEmpfangsbestaetigungAnFi", "fc FTC Bestaetigung"},
        {"ELMACS", "cs CRS"}, {"CRS-Verarbeitungsprotokoll", "cs CRS Protokoll"}};
    for (String[] f : faelle) {
      SN_KSA_UnterSachgebiet u = SN_UtilKSA.getUnterSachGebiet(xml(f[0], ""));
      String art = u.isFcVerarbProt() || u.isCsVerarbProt() ? " Protokoll" : u.isFcNotification() ? " Bestaetigung" : "";
      assertEquals(f[1], u.getPb() + " " + u.getVerfahren() + art, f[0]);
    }
    // Names with the prefix m5 set here yield their product part. The name starting with x5 yields
    // km.
    SN_GDVNachrichtenverarbeiter.ksavk = "m5";
    for (String pb : new String[] {"fs", "fc", "cs", "km"})
      assertEquals(pb, SN_UtilKSA.getProduktBeschreibungAusFilenameLang("m5_" + pb + MITTE + "abcd.xml"));
    assertEquals("km", SN_UtilKSA.getProduktBeschreibungAusFilenameLang("x5_fs" + MITTE + "abcd.xml"));
  }

  @Test
  void transportclientSendetNurDateinamenMitKsaVorspannUndHoechstens12ZeichenId() throws Exception {
    // Three names must be rejected with SN_Exception: one too short, one with the 13-character id
    // abcdefghijklm, and one ending in .txt.
    for (String name : new String[] {"kurz.xml", "m5_km" + MITTE + "abcdefghijklm.xml", "m5_km" + MITTE + "abcdefgh.txt"}) {
      Path f = Files.write(dir.resolve(name), xml("ELMAKM", ""));
      assertThrows(SN_Exception.class, () -> new SN_UtilKSA_TC().versendeDateiVU(new SN_Datei(f.toFile()), "V1234",
          null, "KSA", null, new SN_Nachrichteninfo("KSA-TC")), name);
    }
  }
}
