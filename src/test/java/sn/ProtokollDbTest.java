/*
 * Drives the protocol jobs against the PostgreSQL database at SachgebieteTest.URL and reads the
 * results back with SQL. SN_Protokollierer is run in-process with its input fed through standard
 * input by protokollierer, and zeile fetches the first row of a query as strings. Jobs that
 * resolve files relative to their working directory (TestFileInDbSchreiben, GetInidat,
 * SN_CreateIni) run in a child JVM started by kind inside the temp directory. Each test uses a
 * random archive or file name so runs can share the database; rows are deleted at the end of a
 * passing test, and only the mqinidat test deletes in finally. The last test opens an Oracle-form
 * URL through DriverManager.
 */
package sn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sn.hilfsklassen.IniFile;
import sn.protokollierung.SN_Protokollierung1;

/** The protocol jobs and the Oracle-only calls, against PostgreSQL through the Oracle stand-in. */
class ProtokollDbTest {

  /**
   * Relative path read by the protocol job and by SN_Protokollierung1 in this class.
   */
  static final String INI = "conf/db/protokoll.ini";

  @TempDir
  Path dir;

  /**
   * Opens a new connection on each call; the caller must close it, as zeile does with
   * try-with-resources.
   */
  static Connection db() throws SQLException {
    return DriverManager.getConnection(SachgebieteTest.URL, "sn", "sn");
  }

  /**
   * Binds werte to the placeholders in order (JDBC counts from 1, hence i + 1) and returns only
   * the first row's columns as strings; a query with no row gives an empty list, and an insert or
   * delete gives null. For example select count(*) on no matching rows returns ["0"].
   */
  static List<String> zeile(String sql, Object... werte) throws SQLException {
    try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
      for (int i = 0; i < werte.length; i++) {
        ps.setObject(i + 1, werte[i]);
      }
      // execute returns false when the statement produced an update count rather than a result
      // set.
      if (!ps.execute()) {
        return null;
      }
      ResultSet rs = ps.getResultSet();
      List<String> z = new ArrayList<>();
      if (rs.next()) {
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          z.add(rs.getString(i));
        }
      }
      return z;
    }
  }

  /**
   * Swaps standard input for eingabe and standard output for a buffer around one run of main with
   * the mode and INI, restores both in finally and returns what the job printed; eingabe holds one
   * value per \n-separated line, in the order the job reads them.
   */
  static String protokollierer(String modus, String eingabe) {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream puffer = new ByteArrayOutputStream();
    try {
      System.setIn(new ByteArrayInputStream(eingabe.getBytes(StandardCharsets.UTF_8)));
      System.setOut(new PrintStream(puffer, true));
      SN_Protokollierer.main(new String[] {modus, INI});
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    return puffer.toString();
  }

  /**
   * Starts a separate JVM with the running java binary and class path, working directory dir, so
   * relative paths in the job land in the temp directory. Error output is merged into the returned
   * text, which is read fully before waitFor so a full pipe cannot stall the child; the exit code
   * is not checked, the callers check output and files instead.
   */
  String kind(String klasse, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), klasse));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    return out;
  }

  @Test
  void protokolliererSchreibtUndAktualisiertEineZeile() throws Exception {
    // A random archive name keeps this row apart from others in the shared table.
    String name = "I4_" + UUID.randomUUID();
    // Mode E creates the row for this archive name.
    String out = protokollierer("E", name + "\n20240102\n12:34:56\n100\nV1234\nD0001\nORD1\n0\nEingang\n");
    assertFalse(out.contains("FEHLER"), out);
    String sql = "select Datum, Uhrzeit, Nachrichtentyp, Ordnungsnummer, Status, Statusbeschreibung,"
        + " Verfahren, IPAdresse, Laenge, Erstellung, FachlichAbsender, SenderDLPNR, Anzahl"
        + " from snprot.protokoll where Archivname = ?";
    // Columns the E run does not fill come back as defaults such as "000/0", " " and null for
    // SenderDLPNR; Arrays.asList is needed because List.of rejects null.
    assertEquals(Arrays.asList("20240102", "12:34:56", "100", "ORD1", "0", "Eingang", "SSE", "000/0",
        "0", " ", " ", null, "0"), zeile(sql, name));

    // Mode AA with the same archive name updates that row: date and time stay from the E run while
    // type, order number, status and text change.
    out = protokollierer("AA", name + "\n200\nV1234\nD0001\nORD2\nDLP1\nDLP2\nVU1\n1\nfertig\n");
    assertFalse(out.contains("FEHLER"), out);
    // The derived columns follow from the AA input, for example Erstellung "EORD2" from ORD2 and
    // FachlichAbsender "FV1234" from V1234.
    assertEquals(List.of("20240102", "12:34:56", "200", "ORD2", "1", "fertig", "SSE", "000/0",
        "123456789", "EORD2", "FV1234", "DLP1", "1"), zeile(sql, name));
    // Cleanup runs only when the assertions above passed.
    zeile("delete from snprot.protokoll where Archivname = ?", name);
  }

  @Test
  void nurEinEintragMitStatusNullWirdAktualisiertUndFalscheWerteSchreibenNichts() throws Exception {
    String name = "I4_" + UUID.randomUUID();
    String aa = name + "\n200\nV1234\nD0001\nORD2\nDLP1\nDLP2\nVU1\n1\nfertig\n";
    // AA before any E row exists is rejected with error 4.
    assertTrue(protokollierer("AA", aa).contains("Fehler Nummer: 4"));
    protokollierer("E", name + "\n20240102\n12:34:56\n100\nV1234\nD0001\nORD1\n0\nEingang\n");
    // After the E run the first AA succeeds and sets status 1; the second AA then finds no row
    // with status 0 and fails with error 4.
    assertFalse(protokollierer("AA", aa).contains("FEHLER"));
    assertTrue(protokollierer("AA", aa).contains("Fehler Nummer: 4"));

    String falsch = "I4_" + UUID.randomUUID();
    // A date value one digit short gives error 3.
    assertTrue(protokollierer("E", falsch + "\n2024012\n12:34:56\n100\nV1\nD1\nO\n0\nx\n")
        .contains("Fehler Nummer: 3"));
    // The rejected input must leave no row at all, not only print the error.
    assertEquals(List.of("0"), zeile("select count(*) from snprot.protokoll where Archivname = ?", falsch));
    // Only name needs cleaning; falsch never got a row.
    zeile("delete from snprot.protokoll where Archivname = ?", name);
  }

  @Test
  void konverterLiestDieZeilenEinesArchivnamens() throws Exception {
    ByteArrayOutputStream puffer = new ByteArrayOutputStream();
    PrintStream out = System.out;
    try {
      System.setOut(new PrintStream(puffer, true));
      // With only the ini argument the converter must print nothing.
      SN_Konverter.main(new String[] {INI});
    } finally {
      System.setOut(out);
    }
    assertEquals("", puffer.toString());

    String name = "I4_" + UUID.randomUUID();
    // Two E runs with the same archive name create two rows, told apart by date and status text.
    protokollierer("E", name + "\n20240102\n12:34:56\n100\nV1234\nD0001\nORD1\n0\nA\n");
    protokollierer("E", name + "\n20240103\n12:34:56\n100\nV1234\nD0001\nORD1\n0\nB\n");
    ResultSet rs = new SN_Protokollierung1(new IniFile(INI, false)).leseEintrag(name);
    List<String> gelesen = new ArrayList<>();
    while (rs.next()) {
      gelesen.add(rs.getString("Datum") + rs.getString("Statusbeschreibung"));
    }
    // Sorted because the order of the result set is not relied on.
    gelesen.sort(null);
    assertEquals(List.of("20240102A", "20240103B"), gelesen);
    zeile("delete from snprot.protokoll where Archivname = ?", name);
  }

  @Test
  void testFileInDbSchreibenLaedtDieDateiInBlobtest() throws Exception {
    // The random ID makes the content unique, so the inserted row is found by its bytes.
    byte[] inhalt = ("[TEST]\nID=" + UUID.randomUUID() + "\n").getBytes(StandardCharsets.UTF_8);
    // dir.resolve returns c:/temp itself where that path is absolute and a subdirectory of dir
    // otherwise; the child runs in dir, so it finds Test.ini in both cases.
    Files.createDirectories(dir.resolve("c:/temp"));
    Files.write(dir.resolve("c:/temp/Test.ini"), inhalt);
    String out = kind("sn.TestFileInDbSchreiben");
    // The job reports the number of bytes it stored, which must equal the file length.
    assertTrue(out.contains(inhalt.length + " Bytes successfully loaded."), out);
    assertEquals(List.of("Test.ini"), zeile("select dateiname from snprot.blobtest where dateiinhalt = ?", inhalt));
    zeile("delete from snprot.blobtest where dateiinhalt = ?", inhalt);
  }

  @Test
  void gespeicherteDateienKommenUeberSchemaWechselUndGetBlobZurueck() throws Exception {
    // The system name is upper case in the table while dialog.prop gives it in lower case, so the
    // test passes only if GetInidat matches the two.
    String system = "I4" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    String datei = "i4_" + UUID.randomUUID() + ".ini";
    byte[] inhalt = "[A]\nB=\u00e4\n".getBytes(StandardCharsets.UTF_8);
    // Two rows carry the same file name and content, one under the random system and one under
    // system 'T'.
    zeile("insert into snprot.mqinidat values (1, ?, ?, ?), (2, 'T', ?, ?)", system, datei, inhalt,
        datei, inhalt);
    try {
      Files.createDirectories(dir.resolve("dmz"));
      Files.writeString(dir.resolve("dialog.prop"), "treiber=oracle.jdbc.driver.OracleDriver\n"
          + "urldb=jdbc:oracle:thin:@localhost:1521:SN\nuser=sn\npasswort=sn\nschema=snprot\n"
          + "zielverzeichnisdmz=dmz\ndbsystem=" + system.toLowerCase() + "\n");
      // GetInidat reads dialog.prop from dir and must write the file into dmz, named in
      // zielverzeichnisdmz.
      String out = kind("sn.GetInidat", "dialog.prop");
      assertArrayEquals(inhalt, Files.readAllBytes(dir.resolve("dmz/" + datei)), out);

      Files.createDirectories(dir.resolve("etc/param"));
      // SN_CreateIni must write the stored file below LOCALETC, into etc/param.
      Files.writeString(dir.resolve("create.ini"), "[GDVNACHRICHTENVERARBEITER]\nSYSTEM=Test\n"
          + "[PROTOKOLLIERUNG]\nTREIBER=oracle.jdbc.driver.OracleDriver\n"
          + "URLDB=jdbc:oracle:thin:@localhost:1521:SN\nUSER=sn\nPASSWORT=sn\nSCHEMA=snprot\n"
          + "[VERZEICHNISPFAD]\nLOCALETC=etc/\n");
      out = kind("sn.SN_CreateIni", "create.ini");
      assertArrayEquals(inhalt, Files.readAllBytes(dir.resolve("etc/param/" + datei)), out);
    } finally {
      // Runs in finally, so the inserted rows are removed even when an assertion fails.
      zeile("delete from snprot.mqinidat where dateiname = ?", datei);
    }
  }

  @Test
  void passwortwechselUndFalscheAnmeldungInOracleForm() throws Exception {
    String url = "jdbc:oracle:thin:@//dbhost.example:1521/SN";
    Class.forName("oracle.jdbc.driver.OracleDriver");
    try (Connection c = DriverManager.getConnection(url, "sn", "sn")) {
      // The password is replaced by the same value, so later logins of this user keep working.
      c.createStatement().execute("ALTER USER \"SN\" IDENTIFIED BY \"sn\" REPLACE \"sn\"");
    }
    SQLException e = assertThrows(SQLException.class,
        () -> DriverManager.getConnection(url, "i4_unbekannt", "x"));
    // The failed login must surface as an SQLException with vendor code 1017.
    assertEquals(1017, e.getErrorCode());
  }
}
