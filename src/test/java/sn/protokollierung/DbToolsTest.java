/*
 * Exercises the database tools against the JDBC database at SN_PG_URL. It drives the
 * SN_DBAuswerter dialog through Swing, starts its batch modes and SN_Abrechnung, SN_CreateIni,
 * GetInidat and GetNewWerte as child JVMs, and calls SN_DBAuswertung directly. Each test seeds
 * snprot.protokoll under its own Verfahren code, or mqinidat and mqteilnehmer with i12 and I12
 * names, and aufraeumen deletes exactly those rows afterwards. Configuration comes from the
 * conf/dbtools files, copied into the temp directory with their paths redirected there.
 */
package sn.protokollierung;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sn.SN_DBAuswerter;
import sn.hilfsklassen.IniFile;

/** Database tools against PostgreSQL (through the Oracle stand-in of the shipped configuration). */
class DbToolsTest {

  /**
   * Expected display forms of V1234 and D70 in results and exports, where the tools append a name
   * to the number. V1234's name is the VU-Nummern entry 1234 of conf/dbtools/werte.ini.
   */
  static final String V = "V1234 Muster Versicherung AG";
  static final String D = "D70 Muster Dienstleister GmbH";

  @TempDir
  Path tmp;

  /**
   * SN_PG_URL overrides the default local database sn.
   */
  static final String URL = System.getenv().getOrDefault("SN_PG_URL", "jdbc:postgresql://127.0.0.1:5432/sn");

  /**
   * Always logs in as sn with password sn. The password test changes that password and its finally
   * block sets it back, since otherwise every later call to db would fail to log in.
   */
  static Connection db() throws Exception {
    return DriverManager.getConnection(URL, "sn", "sn");
  }

  @AfterEach
  void aufraeumen() throws Exception {
    try (Connection c = db()) {
      // Removes only the rows these tests create: their Verfahren codes, file names starting with
      // i12, and system I12. The three DELETEs travel in one string separated by semicolons, which
      // needs a driver that accepts several statements in one call.
      c.createStatement().executeUpdate("DELETE FROM snprot.protokoll WHERE verfahren IN ('DBD', 'DBB', 'DBX', 'DBA',"
          + " 'DBR'); DELETE FROM mqinidat WHERE dateiname LIKE 'i12%'; DELETE FROM mqteilnehmer WHERE system = 'I12'");
    }
  }

  /** rows as the processor writes them: the DLPNR and billing columns stay NULL */
  static void zeilen(String verfahren, Object... z) throws Exception {
    try (Connection c = db()) {
      // Deletes the Verfahren's rows before inserting, so a rerun after an aborted test starts
      // from the same set. Each row takes six values in the order archivname, datum,
      // nachrichtentyp, absender, empfaenger, status. For example, "d1", "19910115", 100, "V1234",
      // "D70", 1 is a message from V1234 to D70 on 15 January 1991. Parameter 7 is always the
      // Verfahren.
      c.createStatement().executeUpdate("DELETE FROM snprot.protokoll WHERE verfahren = '" + verfahren + "'");
      PreparedStatement ps = c.prepareStatement("INSERT INTO snprot.protokoll (archivname, datum, uhrzeit,"
          + " nachrichtentyp, absender, empfaenger, ordnungsnummer, status, statusbeschreibung, verfahren, laenge,"
          + " ipadresse, erstellung, dauer, fachlichabsender, fachlichempfaenger, artanfr, release, anzahl)"
          + " VALUES (?, ?, '12:00:00', ?, ?, ?, 'o', ?, ' ', ?, 0, '000/1', ' ', 0, ' ', ' ', ' ', ' ', 0)");
      // z must hold a multiple of six values; a shorter last group makes z[i + k] throw
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < z.length; i += 6) {
        for (int k = 0; k < 6; k++) {
          ps.setObject(k + 1, z[i + k]);
        }
        ps.setString(7, verfahren);
        ps.executeUpdate();
      }
    }
  }

  /** the shipped ini and SELEKTIONEN with paths into the temp directory, Verfahren DBD added, PROD apart */
  String ini() throws Exception {
    Path sel = tmp.resolve("selektionen.ini");
    // Adds DBD as entry 0 of [VERFAHREN], and points PROD at prodtabelle, so %1% yields a
    // different table for the test flag and the prod flag. Both replacements match only if the
    // file uses \n line ends and holds these exact texts; otherwise the copy stays unchanged
    // without an error.
    Files.writeString(sel, Files.readString(Path.of("conf/dbtools/selektionen.ini"))
        .replace("[VERFAHREN]\n", "[VERFAHREN]\n0=DBD\n").replace("PROD=snprot.protokoll", "PROD=prodtabelle"));
    Path ini = tmp.resolve("dbtools.ini");
    // The copied dbtools.ini points at the temp selektionen.ini, and every "run/" becomes the temp
    // directory. That is where the tests later look for auswertung.txt, etc/param and the day
    // folder.
    Files.writeString(ini, Files.readString(Path.of("conf/dbtools/dbtools.ini"))
        .replace("conf/dbtools/selektionen.ini", sel.toString()).replace("run/", tmp + "/"));
    return ini.toString();
  }

  /**
   * Loads a .prop file from conf/dbtools and applies kv as key, value, key, value and so on, so kv
   * must have an even length. It stores the result under the same name in tmp and returns that
   * path.
   */
  String props(String name, String... kv) throws Exception {
    Properties p = new Properties();
    p.load(new FileInputStream("conf/dbtools/" + name));
    for (int i = 0; i < kv.length; i += 2) {
      p.setProperty(kv[i], kv[i + 1]);
    }
    String datei = tmp.resolve(name).toString();
    p.store(new FileOutputStream(datei), null);
    return datei;
  }

  /**
   * Runs the given main class in a fresh JVM with the test's class path, with stderr merged into
   * stdout. All output is read before waitFor, so the child cannot block on a full pipe. The call
   * fails unless the child ends within 60 s with exit code 0, and shows the output in the failure
   * message.
   */
  static String starte(String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path")));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String aus = new String(p.getInputStream().readAllBytes());
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue(), aus);
    return aus;
  }

  /**
   * Runs c on the event thread and returns its result, with the list serving as a holder the
   * lambda can fill. A checked exception is wrapped in a RuntimeException, so it surfaces from
   * invokeAndWait as an InvocationTargetException.
   */
  static <T> T edt(Callable<T> c) throws Exception {
    List<T> r = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        r.add(c.call());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return r.get(0);
  }

  /** clicks on the EDT; returns once the click is handled or a modal window has opened */
  static void druecke(AbstractButton b) throws Exception {
    // invokeAndWait on doClick would block the test for as long as any modal dialog the click
    // opens stays open. invokeLater followed by an empty edt call waits only until the queue has
    // passed the click.
    SwingUtilities.invokeLater(b::doClick);
    edt(() -> 0);
  }

  /**
   * Polls up to 200 times at 100 ms, about 20 s, for a showing Dialog with exactly this title. The
   * login dialog, the message boxes and the main dialog are all found this way.
   */
  static Window fenster(String titel) throws Exception {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof Dialog && titel.equals(((Dialog) w).getTitle())) {
          return w;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("kein Fenster " + titel);
  }

  /**
   * Walks all nested components depth first and collects those of typ in visiting order. Indexes
   * used later, such as get(1) and get(2) for the two new-password fields, depend on that order.
   */
  static <T> List<T> teile(Container c, Class<T> typ, List<T> liste) {
    for (Component k : c.getComponents()) {
      if (typ.isInstance(k)) {
        liste.add(typ.cast(k));
      }
      if (k instanceof Container) {
        teile((Container) k, typ, liste);
      }
    }
    return liste;
  }

  /**
   * Returns the first JButton with exactly this text. When there is none, get() throws
   * NoSuchElementException and the test fails.
   */
  static AbstractButton knopf(Window w, String text) {
    return teile(w, JButton.class, new ArrayList<>()).stream().filter(b -> text.equals(b.getText())).findFirst().get();
  }

  /**
   * Reads the table on the event thread and returns a header line of column names, then one line
   * per row with cells joined by "|". A null cell appears as "null".
   */
  static List<String> tabelle(SN_SQLDlg dlg) throws Exception {
    return edt(() -> {
      List<String> z = new ArrayList<>();
      StringBuilder kopf = new StringBuilder();
      for (int s = 0; s < dlg.tabelle.getColumnCount(); s++) {
        kopf.append(s > 0 ? "|" : "").append(dlg.tabelle.getColumnName(s));
      }
      z.add(kopf.toString());
      for (int r = 0; r < dlg.tabelle.getRowCount(); r++) {
        StringBuilder sb = new StringBuilder();
        for (int s = 0; s < dlg.tabelle.getColumnCount(); s++) {
          sb.append(s > 0 ? "|" : "").append(dlg.tabelle.getValueAt(r, s));
        }
        z.add(sb.toString());
      }
      return z;
    });
  }

  @Test
  void dialogAnmeldungPasswortAbfragenKreuztabelleExportLoeschen() throws Exception {
    // d1 and d2 go from V1234 to D70 in January 1991. d3 goes from V1234 to V5678 in February with
    // status -1, and d4 from D70 to V1234 in March. Every later expectation in this test is worked
    // from these four rows.
    zeilen("DBD", "d1", "19910115", 100, "V1234", "D70", 1, "d2", "19910120", 100, "V1234", "D70", 1,
        "d3", "19910210", 200, "V1234", "V5678", -1, "d4", "19910305", 100, "D70", "V1234", 1);
    String ini = ini();
    Locale locale = Locale.getDefault();
    // The application starts on its own thread, which leaves the test thread free to fill in its
    // dialogs. Later, t.join waits up to 20 s for starteAppli to return.
    Thread t = new Thread(() -> new SN_DBAuswerter(new String[] {ini}).starteAppli());
    try {
      t.start();
      Window login = fenster("Datenbank-Anmeldung");
      edt(() -> {
        // An unknown user with a wrong password must bring up the DB-Connection message while the
        // login dialog stays open for a second try.
        teile(login, JTextField.class, new ArrayList<>()).get(0).setText("keiner_i12");
        teile(login, JPasswordField.class, new ArrayList<>()).get(0).setText("falsch");
        return 0;
      });
      druecke(edt(() -> knopf(login, "OK")));
      Window falsch = fenster("DB-Connection");
      assertTrue(edt(() -> teile(falsch, JOptionPane.class, new ArrayList<>()).get(0).getMessage()).toString()
          .startsWith("Falsche Benutzer/Passwort-Kombination"));
      edt(() -> {
        falsch.dispose();
        teile(login, JTextField.class, new ArrayList<>()).get(0).setText("sn");
        teile(login, JPasswordField.class, new ArrayList<>()).get(0).setText("sn");
        return 0;
      });
      // The password is changed from the login dialog with the correct sn/sn. From then on the
      // database accepts neu12sn, which the final check and the finally block use.
      druecke(edt(() -> knopf(login, "Passwort ändern")));
      Window pw = fenster("Passwort ändern");
      edt(() -> {
        List<JPasswordField> f = teile(pw, JPasswordField.class, new ArrayList<>());
        f.get(1).setText("neu12sn");
        f.get(2).setText("neu12sn");
        return 0;
      });
      druecke(edt(() -> knopf(pw, "OK")));
      Window meldung = fenster("DB-Connection");
      assertEquals("Neues Passwort wurde gesetzt !",
          edt(() -> teile(meldung, JOptionPane.class, new ArrayList<>()).get(0).getMessage()));
      edt(() -> {
        meldung.dispose();
        return 0;
      });
      t.join(20000);
      SN_SQLDlg dlg = (SN_SQLDlg) fenster("Auswertung der Protokollierung");

      // The default query counts messages per sender and receiver pair. D70 to V1234 has one row
      // (d4), V1234 to D70 has two (d1, d2), and V1234 to V5678 has one (d3).
      druecke(dlg.bAuswerten);
      assertEquals(List.of("absender|empfaenger|anzahl", D + "|" + V + "|1", V + "|" + D + "|2", V + "|V5678|1"),
          tabelle(dlg));

      edt(() -> {
        // Query 1 lists single messages from 02/1991 to 03/1991, so d1 and d2 (January) drop out.
        // Type 100 shows as "100 Antrag" while 200 stays bare, because a type with no text keeps
        // only its code.
        dlg.cbAbfrage.setSelectedIndex(1);
        dlg.tfVonMM.setText("02");
        dlg.tfVonJJ.setText("1991");
        dlg.tfBisMM.setText("03");
        dlg.tfBisJJ.setText("1991");
        return 0;
      });
      druecke(dlg.bAuswerten);
      assertEquals(List.of("datum|uhrzeit|nachrichtentyp|absender|empfaenger|status|archivname",
          "19910210|12:00:00|200|" + V + "|V5678|-1|d3", "19910305|12:00:00|100 Antrag|" + D + "|" + V + "|1|d4"),
          tabelle(dlg));

      edt(() -> {
        // Search for Absender V1234 and Empfaenger D70. AND gives d1 and d2. After rbOder, OR also
        // takes d3, which has absender V1234. d4 matches neither condition.
        dlg.tfAbsender.setText("V1234");
        dlg.tfEmpfaenger.setText("D70");
        return 0;
      });
      druecke(dlg.bSuchen);
      assertEquals("d1 d2", String.join(" ", tabelle(dlg).stream().skip(1).map(z -> z.split("\\|")[0]).toList()));
      druecke(dlg.rbOder);
      druecke(dlg.bSuchen);
      assertEquals("d1 d2 d3", String.join(" ", tabelle(dlg).stream().skip(1).map(z -> z.split("\\|")[0]).toList()));

      Path export = tmp.resolve("export.txt");
      edt(() -> {
        // Query 3 is a cross table by month from 01/1991 to 03/1991, the to-month still set from
        // before, with one column per month. For example, V1234 to D70 has d1 and d2 in January,
        // which gives 2|0|0.
        dlg.cbAbfrage.setSelectedIndex(3);
        dlg.tfVonMM.setText("01");
        dlg.tfDatei.setText(export.toString());
        return 0;
      });
      druecke(dlg.bAuswerten);
      assertEquals(List.of("absender|empfaenger|01|02|03", D + "|" + V + "|0|0|1", V + "|" + D + "|2|0|0",
          V + "|V5678|0|1|0"), tabelle(dlg));
      // Export writes the displayed table to tfDatei as tab-separated lines with CRLF ends, the
      // header included.
      druecke(dlg.bExport);
      assertEquals("absender\tempfaenger\t01\t02\t03\r\n" + D + "\t" + V + "\t0\t0\t1\r\n" + V + "\t" + D
          + "\t2\t0\t0\r\n" + V + "\tV5678\t0\t1\t0\r\n", Files.readString(export));

      edt(() -> {
        // Rows dated earlier than 19910201 (d1, d2) are deleted. d3 (19910210) and d4 stay.
        dlg.tfLoeschDatum.setText("19910201");
        return 0;
      });
      druecke(dlg.bLoeschen);
      // Connecting with neu12sn also proves that the new password took effect.
      try (Connection c = DriverManager.getConnection(URL, "sn", "neu12sn")) {
        ResultSet rs = c.createStatement().executeQuery(
            "SELECT string_agg(archivname, ' ' ORDER BY archivname) FROM snprot.protokoll WHERE verfahren = 'DBD'");
        rs.next();
        assertEquals("d3 d4", rs.getString(1));
      }
    } finally {
      // Restores the default locale saved before the run. It also disposes every window, so a
      // later fenster call cannot find a leftover dialog with the same title.
      Locale.setDefault(locale);
      SwingUtilities.invokeAndWait(() -> {
        for (Window w : Window.getWindows()) {
          w.dispose();
        }
      });
      // back to the password of the configuration, also where logins check it
      try (Connection c = DriverManager.getConnection(URL, "sn", "neu12sn")) {
        c.createStatement().execute("ALTER ROLE sn PASSWORD 'sn'");
      } catch (SQLException e) {
        // the change did not happen
      }
    }
  }

  @Test
  void batchSchreibtErgebnisUndAbrechnungRechnetGesternFuerDasVerfahrenAb() throws Exception {
    DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd");
    // b1 and x1 are dated yesterday in Europe/Paris time, and b2 three days back. Only b1 matches
    // both Verfahren DBB and yesterday's date.
    LocalDate gestern = LocalDate.now(ZoneId.of("Europe/Paris")).minusDays(1);
    zeilen("DBB", "b1", f.format(gestern), 100, "V1234", "D70", 1, "b2", f.format(gestern.minusDays(2)), 100,
        "V1234", "D70", 1);
    zeilen("DBX", "x1", f.format(gestern), 100, "V5678", "D70", 1);
    String ini = ini();
    // The PARTNER batch for DBB writes the pair counts to auswertung.txt under tmp. Both DBB rows
    // count regardless of date, while x1 of Verfahren DBX does not.
    starte("sn.SN_DBAuswerter", "PARTNER", "TEST", "DBB", ini);
    assertEquals("absender\tempfaenger\tanzahl\r\n" + V + "\t" + D + "\t2\r\n",
        Files.readString(tmp.resolve("auswertung.txt")));
    // ABRECHNUNG sets abrechnungvunr only on the DBB row from yesterday, so b1 gets V1234. b2 (too
    // old) and x1 (other Verfahren) stay NULL, which COALESCE shows as '-'.
    starte("sn.SN_DBAuswerter", "ABRECHNUNG", "TEST", "DBB", ini);
    try (Connection c = db()) {
      ResultSet rs = c.createStatement().executeQuery("SELECT string_agg(archivname || '=' || COALESCE(abrechnungvunr,"
          + " '-'), ' ' ORDER BY archivname) FROM snprot.protokoll WHERE verfahren IN ('DBB', 'DBX')");
      rs.next();
      assertEquals("b1=V1234 b2=- x1=-", rs.getString(1));
    }
  }

  @Test
  void abrechnungSchreibtJeDateiKopfUndZeilenInsTagesverzeichnis() throws Exception {
    zeilen("DBA", "a1", "19920105", 100, "V1234", "D70", 1, "a2", "19920107", 100, "V1234", "D70", 1,
        "a3", "19920210", 100, "D70", "V1234", 1);
    // SN_Abrechnung writes into a new folder under tmp. It is found as the first directory there,
    // so a second directory in tmp could make findFirst pick the wrong one. Its output must
    // contain "fehlerfrei".
    String aus = starte("sn.SN_Abrechnung", props("MQBatchProperties.prop", "ausgabepfad", tmp + "/",
        "vonJahr", "1992", "bisJahr", "1992"));
    assertTrue(aus.contains("fehlerfrei"), aus);
    Path tag = Files.list(tmp).filter(Files::isDirectory).findFirst().get();
    // Counts per sender and month in YYYYMM form, separated by ';' with \n ends: V1234 sent a1 and
    // a2 in 199201, and D70 sent a3 in 199202. empfaenger.csv mirrors this by receiver.
    assertEquals("Absender;Monat;Anzahl\nD70;199202;1\nV1234;199201;2\n",
        Files.readString(tag.resolve("absender.csv")));
    assertEquals("Empfaenger;Monat;Anzahl\nD70;199201;2\nV1234;199202;1\n",
        Files.readString(tag.resolve("empfaenger.csv")));
  }

  @Test
  void createIniUndGetInidatSchreibenMqinidatUndGetNewWerteErgaenztNurNeue() throws Exception {
    // a is ini text with CRLF ends and an ISO-8859-1 ä. b holds bytes such as NUL, 0xFF and a lone
    // CR, so the asserts show the files are copied byte for byte without charset or line-end
    // conversion.
    byte[] a = "[A]\r\nX=\u00e4\r\n".getBytes(StandardCharsets.ISO_8859_1);
    byte[] b = {0, (byte) 0xe4, (byte) 0xff, '\n', 13};
    try (Connection c = db()) {
      c.createStatement().executeUpdate("DELETE FROM mqinidat WHERE dateiname LIKE 'i12%'");
      c.createStatement().executeUpdate("DELETE FROM mqteilnehmer WHERE system = 'I12'");
      // Columns by position: a fixed first value 912, then the kind (T, P or the system I12), the
      // file name and the content. The T rows reach etc/param through SN_CreateIni, the P row is
      // not written there, and the I12 row reaches dmz through GetInidat with dbsystem i12.
      PreparedStatement ps = c.prepareStatement("INSERT INTO mqinidat VALUES (912, ?, ?, ?)");
      Object[] z = {"T", "i12a.ini", a, "T", "i12b.bin", b, "P", "i12p.ini", a, "I12", "i12c.ini", b};
      for (int i = 0; i < z.length; i += 3) {
        ps.setString(1, (String) z[i]);
        ps.setString(2, (String) z[i + 1]);
        ps.setBytes(3, (byte[]) z[i + 2]);
        ps.executeUpdate();
      }
      // 1234 and 70 already exist in werte.ini, while 5678 (SSE) and 71 (CFM) are new. 9999
      // belongs to XYZ, which is outside werteverfahren SSE,CFM and is ignored.
      c.createStatement().executeUpdate("INSERT INTO mqteilnehmer VALUES ('I12', 1, 'SSE', 'V', '1234', 'k', 'Alt'),"
          + " ('I12', 2, 'SSE', 'V', '5678', 'k', 'Neue Versicherung'), ('I12', 3, 'SSE', 'D', '70', 'k', 'Alt'),"
          + " ('I12', 4, 'CFM', 'D', '71', 'k', 'Neuer DL'), ('I12', 5, 'XYZ', 'V', '9999', 'k', 'Fremd')");
    }
    Path param = Files.createDirectories(tmp.resolve("etc/param"));
    Files.writeString(param.resolve("alt.ini"), "alt");
    starte("sn.SN_CreateIni", ini());
    assertArrayEquals(a, Files.readAllBytes(param.resolve("i12a.ini")));
    assertArrayEquals(b, Files.readAllBytes(param.resolve("i12b.bin")));
    assertFalse(Files.exists(param.resolve("i12p.ini")));
    // The check passes as long as alt.ini exists in any directory directly under etc, param
    // included.
    assertTrue(Files.list(tmp.resolve("etc")).anyMatch(p -> Files.exists(p.resolve("alt.ini"))));

    Path dmz = Files.createDirectories(tmp.resolve("dmz"));
    // After GetInidat runs, dmz holds only i12c.ini, so veraltet.ini is removed as part of the
    // run.
    Files.writeString(dmz.resolve("veraltet.ini"), "x");
    Path werte = tmp.resolve("werte.ini");
    Files.copy(Path.of("conf/dbtools/werte.ini"), werte);
    String props = props("MQDialogProperties.prop", "dbsystem", "i12", "zielverzeichnisdmz", dmz.toString(),
        "werteini", werte.toString(), "zieldateiwerte", tmp + "/neu.ini", "werteverfahren", "SSE,CFM");
    starte("sn.GetInidat", props);
    assertEquals(List.of(dmz.resolve("i12c.ini")), Files.list(dmz).toList());
    assertArrayEquals(b, Files.readAllBytes(dmz.resolve("i12c.ini")));

    // Only numbers missing from werte.ini go to neu.ini. Each appears under DL-Schluessel,
    // Dienstleisternummer (padded to four digits, 71 becomes 0071) or VU-Nummern, and is also
    // added to werte.ini. Existing entries such as 1234 keep their names.
    starte("sn.GetNewWerte", props);
    assertEquals("[DL-Schluessel]\n71 = Neuer DL\n\n[Dienstleisternummer]\n0071 = Neuer DL\n\n[VU-Nummern]\n"
        + "5678 = Neue Versicherung\n", Files.readString(tmp.resolve("neu.ini")));
    IniFile neu = new IniFile(werte.toString(), false);
    assertEquals("Muster Versicherung AG|Neue Versicherung||Neuer DL", neu.getValue("VU-Nummern", "1234") + "|"
        + neu.getValue("VU-Nummern", "5678") + "|" + neu.getValue("VU-Nummern", "9999") + "|"
        + neu.getValue("DL-Schluessel", "71"));
    // The previous werte.ini is kept as werte_old__ followed by twelve digits and .ini, and it
    // still lacks 5678.
    Path kopie = Files.list(tmp).filter(p -> p.getFileName().toString().matches("werte_old__\\d{12}\\.ini"))
        .findFirst().get();
    assertEquals("", new IniFile(kopie.toString(), false).getValue("VU-Nummern", "5678"));
  }

  @Test
  void regelnPlatzhalterTestProdMonatsbereichKreuztabelle() throws Exception {
    zeilen("DBR", "r1", "19931105", 100, "V1234", "D70", 1, "r2", "19931120", 100, "V1234", "D70", 1,
        "r3", "19940105", 200, "V1234", "D70", 1, "r4", "19940210", 100, "D70", "V1234", 1,
        "r5", "19930905", 100, "V1234", "D70", 1);
    String ini = ini();
    IniFile sql = new IniFile(tmp.resolve("selektionen.ini").toString(), false);
    // Built with batch-style arguments; m's private auswertung field is then set to a by
    // reflection, so the calls below run on a without starting the tool.
    SN_DBAuswerter m = new SN_DBAuswerter(new String[] {"X", "TEST", "DBR", ini});
    SN_DBAuswertung a = new SN_DBAuswertung(new IniFile(ini, false), sql, m);
    Field f = SN_DBAuswerter.class.getDeclaredField("auswertung");
    f.setAccessible(true);
    f.set(m, a);

    // %1% becomes snprot.protokoll for the true flag and prodtabelle for false. SG becomes the
    // Verfahren DBR, even inside a literal. The buffer holds a header line and tab-separated rows
    // with CRLF ends.
    a.starteAuswertung(new StringBuffer("SELECT '%1%' AS sys, 'SG-%1%-SG' AS verf"), true, "DBR");
    assertEquals("sys\tverf\r\nsnprot.protokoll\tDBR-snprot.protokoll-DBR\r\n", a.gibStringBuffer().toString());
    a.starteAuswertung(new StringBuffer("SELECT '%1%' AS sys"), false, "DBR");
    assertEquals("sys\r\nprodtabelle\r\n", a.gibStringBuffer().toString());

    String zeitraum = "SELECT Archivname FROM %1% WHERE Verfahren = 'SG' VONBIS ORDER BY 1";
    // VONBIS becomes a month range. 11/1993 to 02/1994 takes r1 to r4 and leaves out r5 (September
    // 1993). With a blank from-month r5 is included as well.
    a.starteAuswertung(new StringBuffer(zeitraum), "11", "1993", "02", "1994", true, "DBR");
    assertEquals("archivname\r\nr1\r\nr2\r\nr3\r\nr4\r\n", a.gibStringBuffer().toString());
    a.starteAuswertung(new StringBuffer(zeitraum), "  ", "1993", "02", "1994", true, "DBR");
    assertEquals("archivname\r\nr1\r\nr2\r\nr3\r\nr4\r\nr5\r\n", a.gibStringBuffer().toString());

    // KREUZ keeps 2 key columns and adds one column per month (11, 12, 01, 02) across the year
    // change. For example, V1234 to D70 has r1 and r2 in November, giving 2, and r3 in January,
    // giving 1. KREUZNT keeps 3 key columns, so r3 (type 200) gets its own row.
    a.starteAuswertung(new StringBuffer(sql.getValue("SQL", "KREUZ")), 2, "11", "1993", "02", "1994", true, "DBR");
    assertEquals("absender\tempfaenger\t11\t12\t01\t02\r\n" + D + "\t" + V + "\t0\t0\t0\t1\r\n"
        + V + "\t" + D + "\t2\t0\t1\t0\r\n", a.gibStringBuffer().toString());
    a.starteAuswertung(new StringBuffer(sql.getValue("SQL", "KREUZNT")), 3, "11", "1993", "02", "1994", true, "DBR");
    assertEquals("nachrichtentyp\tabsender\tempfaenger\t11\t12\t01\t02\r\n100 Antrag\t" + D + "\t" + V
        + "\t0\t0\t0\t1\r\n100 Antrag\t" + V + "\t" + D + "\t2\t0\t0\t0\r\n200\t" + V + "\t" + D
        + "\t0\t0\t1\t0\r\n", a.gibStringBuffer().toString());

    // a column at the place of an earlier query's Absender keeps its value
    a.starteAuswertung(new StringBuffer("SELECT '05' AS m, Absender AS b FROM %1% WHERE Archivname = 'r1'"
        + " AND Verfahren = 'SG'"), true, "DBR");
    assertEquals("m\tb\r\n05\tV1234\r\n", a.gibStringBuffer().toString());
  }
}
