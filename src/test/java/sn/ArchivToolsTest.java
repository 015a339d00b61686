/*
 * Runs the archive programs against a temp copy of the archive. Their ini files are derived from
 * the shipped conf/archiv templates, and the key pairs are generated once per class. Round-trip
 * tests compare every file byte by byte across encryption, decryption and re-keying. Failure tests
 * run the program in a child JVM and check the exit code, the message and that the archive is
 * unchanged. Deleter tests also insert rows into the snprot protocol tables through JDBC and
 * remove them in finally blocks.
 */
package sn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The archive tools run from the shipped conf/archiv ini files, pointed at a temp directory. */
class ArchivToolsTest {

  @TempDir
  static Path schluessel;

  /**
   * Per test: each test gets a fresh archive and fresh ini copies.
   */
  @TempDir
  Path dir;

  /** Both key pairs come from the README step (conf/archiv/schluessel.jsh). */
  @BeforeAll
  static void schluesselErzeugen() throws Exception {
    // Both jshell runs are started before either is awaited, so they run side by side. Each must
    // exit with 0 and leave a privatekey.dat in its target directory.
    Process[] p = new Process[2];
    String[] ziel = {"schluessel", "neu"};
    for (int i = 0; i < 2; i++) {
      p[i] = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jshell").toString(),
          "-R-Dziel=" + schluessel.resolve(ziel[i]), "conf/archiv/schluessel.jsh").inheritIO().start();
    }
    for (int i = 0; i < 2; i++) {
      assertEquals(0, p[i].waitFor());
      assertTrue(Files.isRegularFile(schluessel.resolve(ziel[i]).resolve("privatekey.dat")));
    }
  }

  /** Shipped ini with its run/archiv paths moved: data to the temp dir, keys to the generated ones. */
  private String ini(String name, String sg) throws Exception {
    // Order matters: the longer path run/archiv/daten is replaced first. Otherwise the run/archiv
    // replacement would also send the data path into the key directory.
    String text = Files.readString(Path.of("conf/archiv", name))
        .replace("run/archiv/daten", dir.resolve("daten").toString())
        .replace("run/archiv", schluessel.toString()).replace("SG=PAK", "SG=" + sg);
    // The SG prefix keeps the inis of different Verfahren apart, for example PAKarchiv.ini and
    // ksaarchiv.ini.
    Path p = dir.resolve(sg + name);
    Files.writeString(p, text);
    return p.toString();
  }

  /** Several day folders with several files (over the 348-byte PAK header, one a block multiple). */
  private Map<String, byte[]> archivAnlegen() throws Exception {
    // A fixed seed gives the same content on every call, so a second archivAnlegen recreates
    // identical files.
    Random r = new Random(7);
    for (String tag : new String[] {"20240101", "20240102", "20240103"}) {
      for (int n : new int[] {349, 1024, 5000}) {
        Path f = dir.resolve("daten").resolve(tag).resolve("000").resolve("0").resolve("n" + n + ".snn");
        Files.createDirectories(f.getParent());
        byte[] b = new byte[n];
        r.nextBytes(b);
        Files.write(f, b);
      }
    }
    return archiv();
  }

  private Map<String, byte[]> archiv() throws Exception {
    Map<String, byte[]> m = new TreeMap<>();
    try (Stream<Path> s = Files.walk(dir.resolve("daten"))) {
      // Keys are paths relative to the temp directory, for example daten/20240101/000/0/n349.snn.
      for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
        m.put(dir.relativize(p).toString(), Files.readAllBytes(p));
      }
    }
    return m;
  }

  private static void assertGleich(Map<String, byte[]> a, Map<String, byte[]> b) {
    assertEquals(a.keySet(), b.keySet());
    // Checks the same file set first, then each file's bytes, with the path as the failure
    // message.
    a.forEach((k, v) -> assertArrayEquals(v, b.get(k), k));
  }

  private static String ausgabe(Runnable r) {
    PrintStream alt = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Restored in finally so that a throwing program does not leave System.out redirected.
    System.setOut(new PrintStream(b, true));
    try {
      r.run();
    } finally {
      System.setOut(alt);
    }
    return b.toString();
  }

  /**
   * Starts a child JVM with the test's classpath and stderr merged into stdout, for programs that
   * end with System.exit.
   */
  private static Process kind(String klasse, String... args) throws Exception {
    String[] cmd = new String[args.length + 4];
    cmd[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = klasse;
    System.arraycopy(args, 0, cmd, 4, args.length);
    return new ProcessBuilder(cmd).redirectErrorStream(true).start();
  }

  @Test
  void archiviererLegtDieDateiUnterDemNamenInsHeutigeVerzeichnis() throws Exception {
    Path datei = dir.resolve("eingang.snn");
    Files.write(datei, "Nachricht".getBytes());
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
    f.setTimeZone(TimeZone.getTimeZone("ECT"));
    String heute = f.format(new Date());

    String ini = ini("archiv.ini", "PAK");
    String out = ausgabe(() -> SN_Archivierer.main(new String[] {datei.toString(), "V1234t1.snn", ini}));

    assertTrue(out.contains("Datei gespeichert."), out);
    // Expected target: daten/<today>/<trimmed IP number>/<app number>/<given name>.
    Path ziel = dir.resolve("daten").resolve(heute).resolve(SN_GDVNachrichtenverarbeiter.getIpNummer().trim())
        .resolve(SN_GDVNachrichtenverarbeiter.getAppNr()).resolve("V1234t1.snn");
    assertArrayEquals("Nachricht".getBytes(), Files.readAllBytes(ziel));
  }

  @Test
  void verschluesselnEntschluesselnUndUmschluesselnGebenJedesByteZurueck() throws Exception {
    // The whole round trip runs once for each accepted Verfahren.
    for (String sg : new String[] {"PAK", "ksa"}) {
      Map<String, byte[]> original = archivAnlegen();
      String ini = ini("archiv.ini", sg);

      SN_Verschluesseler.main(new String[] {ini});
      Map<String, byte[]> verschluesselt = archiv();
      // Encryption must change every file, including the 349-byte one that has a single byte after
      // the header.
      verschluesselt.forEach((k, v) -> assertFalse(Arrays.equals(original.get(k), v), k));
      SN_Entschluesseler.main(new String[] {ini});
      assertGleich(original, archiv());

      SN_Verschluesseler.main(new String[] {ini});
      // Re-keying runs on an encrypted archive. The decryption ini is then pointed at the new
      // private key, and decryption must report "fehlerfrei" and restore the originals.
      SN_Kodierer.main(new String[] {ini("kodierer.ini", sg)});
      String neu = ini.replace(".ini", "neu.ini");
      Files.writeString(Path.of(neu), Files.readString(Path.of(ini)).replace("schluessel/privatekey", "neu/privatekey"));
      assertTrue(ausgabe(() -> SN_Entschluesseler.main(new String[] {neu})).contains("fehlerfrei"));
      assertGleich(original, archiv());
    }
  }

  @Test
  void eineNachrichtNurAusDemHeaderKommtNachVerUndEntschluesselnUnveraendertZurueck() throws Exception {
    // The file holds exactly the 348-byte header and no body.
    Path datei = dir.resolve("daten").resolve("20240101").resolve("000").resolve("0").resolve("n348.snn");
    Files.createDirectories(datei.getParent());
    byte[] header = new byte[348];
    new Random(7).nextBytes(header);
    Files.write(datei, header);
    String ini = ini("archiv.ini", "PAK");

    SN_Verschluesseler.main(new String[] {ini});
    // Decrypted in its own JVM so that an exit by the program shows up as an exit code. The code
    // must be 0, and the bytes must match the header.
    Process p = kind("sn.SN_Entschluesseler", ini);
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), out);
    assertArrayEquals(header, Files.readAllBytes(datei));
  }

  @Test
  void fehlenderSchluesselEndetMitFehlermeldungUndLaesstDasArchivUnberuehrt() throws Exception {
    Map<String, byte[]> original = archivAnlegen();
    String ini = ini("archiv.ini", "PAK");
    String ohne = ini.replace(".ini", "ohne.ini");
    // Replacing key.dat breaks every key path ending in key.dat, the public and the private one
    // alike.
    Files.writeString(Path.of(ohne), Files.readString(Path.of(ini)).replace("key.dat", "fehlt.dat"));
    String kodierer = ini("kodierer.ini", "PAK");
    Files.writeString(Path.of(kodierer), Files.readString(Path.of(kodierer)).replace("neu/publickey", "neu/fehlt"));

    // Encryption without a key must fail and leave the plain files. After a real encryption,
    // decryption without a key and re-keying without the new public key must both fail and leave
    // the encrypted bytes.
    endetFehlerhaft("sn.SN_Verschluesseler", ohne);
    assertGleich(original, archiv());
    SN_Verschluesseler.main(new String[] {ini});
    Map<String, byte[]> verschluesselt = archiv();
    endetFehlerhaft("sn.SN_Entschluesseler", ohne);
    endetFehlerhaft("sn.SN_Kodierer", kodierer);
    assertGleich(verschluesselt, archiv());
  }

  /** The program fails in its own JVM with exit code 1 and says so. */
  private static void endetFehlerhaft(String klasse, String ini) throws Exception {
    Process p = kind(klasse, ini);
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(1, p.waitFor(), out);
    assertTrue(out.contains("Programm fehlerhaft beendet!"), out);
  }

  @Test
  void nurPakUndKsaWerdenAngenommen() throws Exception {
    Map<String, byte[]> original = archivAnlegen();
    for (String klasse : new String[] {"sn.SN_Verschluesseler", "sn.SN_Entschluesseler", "sn.SN_Kodierer"}) {
      Process p = kind(klasse, ini("archiv.ini", "KFZ"));
      String out = new String(p.getInputStream().readAllBytes());
      assertEquals(1, p.waitFor(), out);
      // Each of the three programs must reject SG=KFZ with exit code 1 and touch no file.
      assertTrue(out.contains("FEHLER - Der Parameter 'SG' ist falsch: KFZ"), out);
    }
    assertGleich(original, archiv());
  }

  private static String datum(int alter) {
    // Gives the date alter days before today in the yyyyMMdd form used by the day folders and the
    // datum column.
    return LocalDate.now().minusDays(alter).format(DateTimeFormatter.BASIC_ISO_DATE);
  }

  private static String aendern(String datei, String alt, String neu) throws Exception {
    Files.writeString(Path.of(datei), Files.readString(Path.of(datei)).replace(alt, neu));
    return datei;
  }

  private Set<String> ordner(int... alter) throws Exception {
    for (int a : alter) {
      Path f = dir.resolve("daten").resolve(datum(a)).resolve("000").resolve("0").resolve("a.snn");
      Files.createDirectories(f.getParent());
      Files.write(f, new byte[] {1});
    }
    // Called with no arguments, it only lists the day folders now present.
    return new TreeSet<>(Arrays.asList(dir.resolve("daten").toFile().list()));
  }

  /**
   * Inserts one row per age, with archivname "a" plus the age. It then returns all archivnames of
   * this Verfahren, so a call without ages only reads.
   */
  private static Set<String> zeilen(Connection c, String tabelle, String sg, int... alter) throws Exception {
    for (int a : alter) {
      try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + tabelle + " (archivname, datum, verfahren) VALUES (?, ?, ?)")) {
        ps.setString(1, "a" + a);
        ps.setString(2, datum(a));
        ps.setString(3, sg);
        ps.executeUpdate();
      }
    }
    Set<String> rest = new TreeSet<>();
    try (PreparedStatement ps = c.prepareStatement("SELECT archivname FROM " + tabelle + " WHERE verfahren = ?")) {
      ps.setString(1, sg);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        rest.add(rs.getString(1));
      }
    }
    return rest;
  }

  private static void weg(Connection c, String sg) throws Exception {
    // Clears only snprot.protokoll; the extra table is dropped instead.
    try (PreparedStatement ps = c.prepareStatement("DELETE FROM snprot.protokoll WHERE verfahren = ?")) {
      ps.setString(1, sg);
      ps.executeUpdate();
    }
  }

  private static Connection db() throws Exception {
    return DriverManager.getConnection(SachgebieteTest.URL, "sn", "sn");
  }

  /** A 4-character Verfahren of this run, so only this test's rows are touched. */
  private static String verfahren() {
    return "A" + (100 + new Random().nextInt(900));
  }

  @Test
  void archivDeleterALoeschtNurDieTagesordnerUeberDemAlter() throws Exception {
    // Mode A with the shipped ini must remove the folders aged 400 and 31 days and keep those aged
    // 30 days and younger.
    ordner(400, 31, 30, 29, 0);
    SN_ArchivDeleter.main(new String[] {ini("archiv.ini", "PAK"), "A"});
    assertEquals(Set.of(datum(30), datum(29), datum(0)), ordner());
  }

  @Test
  void archivDeleterDLoeschtNurAlteZeilenDesGewaehltenSystems() throws Exception {
    String sg = verfahren();
    // The copied selections ini points TEST at the extra table protokoll_i11, while PROD stays on
    // snprot.protokoll.
    String sql = aendern(Files.copy(Path.of("conf/archiv/selektionen.ini"), dir.resolve("sel.ini")).toString(),
        "TEST=snprot.protokoll", "TEST=snprot.protokoll_i11");
    String ini = aendern(ini("archiv.ini", sg), "conf/archiv/selektionen.ini", sql);
    ordner(31);
    try (Connection c = db()) {
      // The extra table has the same columns as the protocol table and is dropped again in
      // finally.
      c.createStatement().execute("CREATE TABLE IF NOT EXISTS snprot.protokoll_i11 (LIKE snprot.protokoll)");
      try {
        zeilen(c, "snprot.protokoll", sg, 31, 30, 0);
        zeilen(c, "snprot.protokoll_i11", sg, 31, 30, 0);

        // Mode D with PROD must delete only the 31-day row from snprot.protokoll and leave
        // protokoll_i11 and all folders alone.
        SN_ArchivDeleter.main(new String[] {ini, "D", "PROD"});
        assertEquals(Set.of("a30", "a0"), zeilen(c, "snprot.protokoll", sg));
        assertEquals(Set.of("a31", "a30", "a0"), zeilen(c, "snprot.protokoll_i11", sg));
        assertEquals(Set.of(datum(31)), ordner());

        // An unknown system name prints an error but still exits with 0 and deletes nothing.
        Process p = kind("sn.SN_ArchivDeleter", ini, "D", "QS");
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertTrue(out.contains("FEHLER - Falscher sysName!"), out);
        assertEquals(Set.of("a31", "a30", "a0"), zeilen(c, "snprot.protokoll_i11", sg));

        // TEST now reaches protokoll_i11 and removes its 31-day row.
        SN_ArchivDeleter.main(new String[] {ini, "D", "TEST"});
        assertEquals(Set.of("a30", "a0"), zeilen(c, "snprot.protokoll_i11", sg));
      } finally {
        c.createStatement().execute("DROP TABLE snprot.protokoll_i11");
        weg(c, sg);
      }
    }
  }

  @Test
  void archivDeleterBLoeschtOrdnerUndZeilenJeMitEigenemAlter() throws Exception {
    String sg = verfahren();
    // ALTERDB is lowered to 29 so that folders and rows are judged against different ages.
    String ini = aendern(ini("archiv.ini", sg), "ALTERDB=30", "ALTERDB=29");
    ordner(31, 30);
    try (Connection c = db()) {
      try {
        zeilen(c, "snprot.protokoll", sg, 30, 29);
        // Mode B must remove the 31-day folder by folder age and the 30-day row by ALTERDB=29. The
        // 30-day folder and the 29-day row stay.
        SN_ArchivDeleter.main(new String[] {ini, "B", "PROD"});
        assertEquals(Set.of(datum(30)), ordner());
        assertEquals(Set.of("a29"), zeilen(c, "snprot.protokoll", sg));
      } finally {
        weg(c, sg);
      }
    }
  }
}
