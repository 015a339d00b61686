/*
 * Tests small command-line tools, either in this JVM with System.out captured or in a child JVM
 * started in the temp directory. A child JVM is used when a test checks the exit code or needs
 * that directory as the working directory. Each test prepares input files, then checks the printed
 * text, the files the tool writes (often do.bat) and the messages for wrong arguments.
 */
package sn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sn.fehlernachrichtenerzeugung.SN_FNE_Feld;
import sn.hilfsklassen.SN_Kodierung;
import sn.hilfsklassen.SN_Versionsinfo;

class KleineWerkzeugeTest {

  @TempDir
  Path dir;

  /**
   * Lets lambdas that throw checked exceptions be passed to aus.
   */
  interface Lauf { void los() throws Exception; }

  /** Runs the code in this JVM and returns what it printed. */
  static String aus(Lauf lauf) throws Exception {
    PrintStream alt = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Only System.out is captured, with autoflush on. The old stream is restored even when the
    // tool throws.
    System.setOut(new PrintStream(b, true));
    try { lauf.los(); } finally { System.setOut(alt); }
    // Decodes with the platform default charset.
    return b.toString();
  }

  /** Starts the class in a child JVM in directory wo, checks the exit code, returns its output. */
  static String starte(Path wo, int rc, String... args) throws Exception {
    // The child uses the test's java binary and classpath; the first element of args is the class
    // to run.
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path")));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).directory(wo.toFile()).redirectErrorStream(true).start();
    // All output is read before waitFor, so a child that prints much cannot block on a full pipe.
    String out = new String(p.getInputStream().readAllBytes());
    // Exit code mismatch reports the child's output.
    assertEquals(rc, p.waitFor(), out);
    return out;
  }

  private Path schreibe(String name, String inhalt) throws Exception {
    return Files.writeString(dir.resolve(name), inhalt);
  }

  private static String b64(String s) {
    // Encodes with the platform default charset.
    return Base64.getEncoder().encodeToString(s.getBytes());
  }

  @Test
  void protokollschreiberHaengtAn() throws Exception {
    String datei = dir.resolve("prot.txt").toString();
    SN_Protokollschreiber.main(new String[] {datei, "eins"});
    SN_Protokollschreiber.main(new String[] {datei, "zwei"});
    // Each call appends one CRLF-terminated line, and the second call keeps the first line.
    assertEquals("eins\r\nzwei\r\n", Files.readString(Path.of(datei)));
    assertTrue(aus(() -> SN_Protokollschreiber.main(new String[] {datei})).startsWith("FEHLER - Falsche Anzahl"));
  }

  @Test
  void zfaAnalyserSchreibtAnbieterInDoBat() throws Exception {
    Files.createDirectory(dir.resolve("in"));
    schreibe("in/a1.xml", "<N anbieter=\"X1\"/>");
    // The provider of a2.xml sits inside Base64 in HexBinaryDaten, so the tool must decode it to
    // find 4711.
    schreibe("in/a2.xml", "<N><HexBinaryDaten>" + b64("<I anbieter=\"4711\" x=\"y\"/>") + "</HexBinaryDaten></N>");
    starte(dir, 0, "sn.SN_ZfAAnalyser", "in");
    // Lines are sorted because the order in which the directory is read is not fixed.
    assertEquals(List.of("a1.xml X1", "a2.xml 4711"),
        Files.readAllLines(dir.resolve("do.bat")).stream().sorted().toList());
    // Without a path argument the tool prints a message and exits with code 1.
    assertEquals("Pfadname fehlt\n", starte(dir, 1, "sn.SN_ZfAAnalyser"));
  }

  @Test
  void base64AnalyserUntersuchtVerzeichnisUndKonvertiertDatei() throws Exception {
    Path in = Files.createDirectory(dir.resolve("in"));
    schreibe("in/a1.xml", "<N anbieter=\"X1\"/>");
    schreibe("in/a4.xml", "<N><Inhalt>" + b64("Anhang") + "</Inhalt><Anhangsart>PDF</Anhangsart></N>");
    String out = aus(() -> Base64Analyser.main(new String[] {in.toString()}));
    assertTrue(out.contains("ZfA Klartext:  " + in.resolve("a1.xml")) && out.contains("Datei ist vom Typ PDF"), out);
    String inhalt = Files.readString(in.resolve("do.bat"));
    // Both contents are accepted in either order, since the test does not fix which file is
    // handled first.
    assertTrue(inhalt.equals("X1Anhang") || inhalt.equals("AnhangX1"), inhalt);

    // The bytes include non-ASCII, zero and 0xff to check a byte-exact round trip: "C" encodes to
    // Base64 and "D" decodes.
    byte[] roh = {'f', (byte) 0xfc, 'r', ' ', (byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff};
    Base64Analyser.main(new String[] {Files.write(dir.resolve("k.bin"), roh).toString(), "C"});
    assertEquals(Base64.getEncoder().encodeToString(roh), Files.readString(dir.resolve("do.bat")));
    // Each conversion writes do.bat, so the encoded file is renamed before decoding produces a new
    // do.bat.
    Files.move(dir.resolve("do.bat"), dir.resolve("k.b64"));
    Base64Analyser.main(new String[] {dir.resolve("k.b64").toString(), "D"});
    assertArrayEquals(roh, Files.readAllBytes(dir.resolve("do.bat")));
    String fehlt = dir.resolve("fehlt.b64").toString();
    assertTrue(aus(() -> Base64Analyser.main(new String[] {fehlt, "D"}))
        .contains("Fehler beim Konvert Nachrichtendatei " + fehlt + " nicht gefunden"));
  }

  @Test
  void testPwVerUndEntschluesselt() throws Exception {
    // Takes the second printed line, splits it at "   >   ", and keeps the encrypted form, a chain
    // of signed integers such as "+12-3".
    String v = aus(() -> TestPw.main(new String[] {"V", "geheim"})).lines().toList().get(1).split("   >   ")[1];
    assertTrue(v.matches("([+-]\\d+)+"), v);
    assertTrue(aus(() -> TestPw.main(new String[] {"e", v})).contains(v + "   >   geheim"));
    assertTrue(aus(() -> TestPw.main(new String[] {"V"})).startsWith("FEHLER - Falsche Anzahl"));
  }

  @Test
  void blobTestGibtExitCode() throws Exception {
    // Argument "0" must end with exit code 0, and "x" with 1.
    starte(dir, 0, "sn.BlobTest", "0");
    starte(dir, 1, "sn.BlobTest", "x");
  }

  @Test
  void testerUndFeldZeigenIhreWerte() throws Exception {
    assertTrue(aus(() -> SN_Tester.main(new String[] {"conf/tools/tester.ini"}))
        .startsWith("Pkw\nmonatlich\nmonatlich\n25122001\n25.12.2001\n"));
    assertTrue(aus(() -> SN_FNE_Feld.main(new String[0])).contains("'12345'\nalphanumerisch, 5 Zeichen: 'abcde'"));
  }

  @Test
  void versionsinfoLiestTeilsaetze() throws Exception {
    String ini = "conf/tools/versionsinfo.ini";
    String gut = schreibe("n.txt", "2013.Version.....V001").toString();
    String out = aus(() -> SN_Versionsinfo.main(new String[] {ini, gut}));
    assertTrue(out.contains("0001.001 --> V001") && out.contains("Version von Schlüssel 0250.030 ist 2013"), out);
    String kurz = schreibe("k.txt", "2013").toString();
    assertTrue(aus(() -> SN_Versionsinfo.main(new String[] {ini, kurz})).contains("Fehler bei der Verarbeitung - Abbruch !"));
  }

  @Test
  void kodierungEntschluesseltDieBenannteDatei() throws Exception {
    // The key and the message are written in dir under these backslash names. The tool runs with
    // dir as its working directory, and the decrypted copy is expected next to the message with
    // the prefix file_.
    String pfad = "G:\\K\\KSN\\entwickler\\ksn_working_copy\\";
    String nachricht = pfad + "var\\daten\\Pruefen\\071\\";
    String name = "m5_km_bz100000001_1000000001_100000000001.xml";
    // A fresh RSA pair per run; the public key goes to pub.dat and the private key to the name
    // built from pfad.
    KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    Path pub = dir.resolve("pub.dat");
    try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(pub.toFile()))) { o.writeObject(kp.getPublic()); }
    try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(dir.resolve(pfad + "local\\entw\\etc\\privatekey.dat").toFile()))) {
      o.writeObject(kp.getPrivate());
    }
    byte[] klar = "<Nachricht>Klartext über 16 Byte</Nachricht>".getBytes("UTF-8");
    // Encryption with the public key must return 0 before the tool is started.
    assertEquals(0, SN_Kodierung.nachrichtVerschluesseln(dir.resolve(nachricht + name).toString(), klar, pub.toString(), 0));
    starte(dir, 0, "sn.hilfsklassen.SN_Kodierung");
    assertArrayEquals(klar, Files.readAllBytes(dir.resolve(nachricht + "file_" + name)));
  }
}
