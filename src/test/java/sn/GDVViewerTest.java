/*
 * Drives the Schadennetz viewer end to end under a real display: each test writes GDV messages
 * from GdvNachrichten into a temporary directory, rewrites the shipped ini files to point there,
 * starts the viewer in-process or in a child JVM, and then checks windows, shown texts, written
 * files and exit codes. The helpers in the second half work as one kit: konfig prepares the
 * directory, start runs main and returns the newest frame, klick queues user actions on the event
 * thread, and warte/warteAuf poll texte until the expected state appears. The static init flag of
 * SN_PrintTree and all open windows are reset around each test, because both outlive a single test
 * in the shared JVM.
 */
package sn;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sn.GdvNachrichten.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import applethost.AppletHost;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.nachrichtendarstellung.SN_Datenanzeigung;
import sn.nachrichtendarstellung.SN_Frame;
import sn.nachrichtendarstellung.SN_GDVNachrichtenanzeiger;
import sn.nachrichtendarstellung.SN_Panel;
import sn.nachrichtendarstellung.SN_PartnerDlg;
import sn.nachrichtendarstellung.SN_PrintArtDlg;
import sn.nachrichtendarstellung.SN_PrintStr;
import sn.nachrichtendarstellung.SN_PrintTree;

/** The viewer with the shipped conf/viewer and conf/gdv on messages of GdvNachrichten, under a display. */
@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GDVViewerTest {

  /** A small GIF, shorter than a record, as attachment. */
  static final byte[] BILD = gif();

  /**
   * JUnit gives each test a fresh directory, so ini files, output and attachment folders never
   * leak between tests.
   */
  @TempDir
  Path dir;

  /** Job: open from the command line and through Datei/Oeffnen, every display type, Schliessen, Beenden. */
  @Test
  void oeffnenAnzeigenSchliessenBeenden() throws Exception {
    Path a = schreibe(dir.resolve("a.snn"), schadenmeldung("2003"));
    Path b = schreibe(dir.resolve("b.snn"), mitBild("2013"));
    SN_Frame f = start("Baumstruktur", a);
    warteAuf(f, "Schadendaten", "Nachsatz", "M-AB 123");
    // The title is expected to end with four spaces and the opened path.
    assertTrue(f.getTitle().endsWith("    " + a));
    klick(f.getJMenuBar(), "\u00d6ffnen");
    // The chooser is found by its window, because Öffnen is only queued by klick and the modal
    // dialog appears asynchronously.
    JFileChooser wahl = komponenten(fenster(w -> !komponenten(w, JFileChooser.class).isEmpty()), JFileChooser.class).get(0);
    SwingUtilities.invokeAndWait(() -> {
      wahl.setSelectedFile(b.toFile());
      wahl.approveSelection();
    });
    warteAuf(f, "b1.gif", "M-AB 123");
    klick(f.getJMenuBar(), "Schliessen");
    // After Schliessen the tree view is expected to show nothing but the placeholder text.
    warte(() -> texte(f.getContentPane()).equals(List.of("<leer>")));
    assertEquals("Schadennetz-Viewer", f.getTitle());
    assertFalse(item(f.getJMenuBar(), "Drucken").isEnabled());

    SN_Frame dyn = warteAuf(start("Dynamisch", a), "Schadendaten", "Domplatz", "24.12.2003");
    klick(dyn.getJMenuBar(), "Schliessen");
    // Unlike the tree view, the dynamic view leaves no text at all after Schliessen.
    warte(() -> texte(dyn.getContentPane()).isEmpty());
    SN_Frame form = warteAuf(start("Form", a), zeile("Strasse", "Domplatz"));
    Container erstes = form.getContentPane();
    // The preset file lets Öffnen load again; the test answers no chooser here.
    form.gibInfo().setzeWunschFile(a.toString());
    klick(form.getJMenuBar(), "\u00d6ffnen");
    // Waits until Öffnen has replaced the content pane, then for the value in the new one.
    warteAuf(warte(() -> form.getContentPane() != erstes ? form.getContentPane() : null), "Domplatz");
    // One occurrence splits into two parts, so 2 proves the reopened form shows the street once
    // and not twice.
    assertEquals(2, texte(form).toString().split("Domplatz", -1).length);
    // konsole starts with konfig off, so the String view's ini must be written here first.
    konfig("String");
    assertTrue(konsole(a, "Anzahl Saetze").contains(zeile("Strasse", "Domplatz")));
    start("HTML", a);
    // Waits for the closing tag as well, so the file is checked only once it is written
    // completely.
    warte(() -> lies("ausgabe/SSEview.htm").contains("value=\"Domplatz\"") && lies("ausgabe/SSEview.htm").contains("</html>"));
    assertTrue(lies("ausgabe/SSEview.htm").contains("value=\"K\u00f6ln\""));
    start("XML", a);
    warte(() -> lies("ausgabe/SSEview.xml").contains("<Strasse>Domplatz</Strasse>") && lies("ausgabe/SSEview.xml").contains("</Meldung>"));

    // The child runs main below; its merged output becomes the failure message if the exit code is
    // not 0.
    Process p = kind(GDVViewerTest.class.getName(), konfig("Baumstruktur").toString(), a.toString());
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue(), new String(p.getInputStream().readAllBytes()));
  }

  /** Child JVM of oeffnenAnzeigenSchliessenBeenden: starts the viewer and chooses Datei/Beenden. */
  public static void main(String[] args) throws Exception {
    // Runs the viewer exactly as from the command line, with the ini directory and file as
    // arguments.
    sn.SN_GDVViewer.main(args);
    SN_Frame f = warteAuf(neuesterFrame(), "M-AB 123");
    klick(f.getJMenuBar(), "Beenden");
    // The parent waits 60 s, so Beenden has to end this JVM well before the sleep runs out.
    Thread.sleep(30000);
  }

  /**
   * Each header field of the form view must show its value from the message, trimmed of padding.
   */
  @Test
  void formKopfZeigtDieFelderSeinerBeschriftungen() throws Exception {
    SN_Frame f = warteAuf(start("Form", schreibe(dir.resolve("a.snn"), schadenmeldung("2000"))), zeile("Strasse", "Domplatz"));
    SN_Panel h = (SN_Panel) f.getContentPane();
    assertEquals(List.of("12345", "01", "DLP1", "M-AB 123", "VS-1", "SN-1", "AZ-\u00fc1"),
        Stream.of(h.jVU, h.jDL, h.jDLP, h.jAkz, h.jVsnr, h.jSnr, h.jAZ).map(t -> t.getText().trim()).toList());
  }

  /** Job: preview with paging, print dialog, and the display after a preview closed with X and a cancelled print. */
  @Test
  void druckvorschauUndDrucken() throws Exception {
    Path a = schreibe(dir.resolve("a.snn"), schadenmeldung("2003", "Bericht"));
    SN_Frame f = warteAuf(start("Dynamisch", a), "Domplatz");
    // The display object is captured so the checks after preview and cancelled print can compare
    // by identity.
    SN_PrintStr anzeige = f.gibInfo().gibPFabrik();
    klick(f.getJMenuBar(), "Druckvorschau");
    Window vorschau = fenster(w -> w.getClass().getSimpleName().equals("SN_DruckPreviewDialog"));
    Component seite = komponenten(vorschau, Component.class).stream()
        .filter(k -> k.getClass().getSimpleName().equals("SN_DruckCanvas")).findFirst().get();
    // bild returns null until the canvas has been painted with more than two colours, so this
    // waits for page one.
    int[] seite1 = warte(() -> bild(seite));
    klick(vorschau, "N\u00e4chste");
    warte(() -> bild(seite) != null && !Arrays.equals(seite1, bild(seite)));
    schliesse(vorschau);
    // Closing the preview with X must leave the display object of the main window in place.
    assertSame(anzeige, f.gibInfo().gibPFabrik());
    klick(f.getJMenuBar(), "Drucken");
    // The print dialog is the one showing dialog that is neither the preview nor the main frame;
    // closing it cancels printing.
    schliesse(fenster(w -> w != vorschau && w != f && w instanceof java.awt.Dialog));
    warte(() -> f.gibInfo().gibPFabrik() == anzeige);
    Container alt = f.getContentPane();
    f.gibInfo().setzeWunschFile(a.toString());
    klick(f.getJMenuBar(), "\u00d6ffnen");
    warte(() -> f.getContentPane() != alt);
    warteAuf(f, "Domplatz", "Bericht");
  }

  /** Job: the attachment is written and shown by "Anzeigen"; EXTRAKT writes the attachments and ends. */
  @Test
  void anhangAnzeigenUndExtrahieren() throws Exception {
    Path b = schreibe(dir.resolve("b.snn"), mitBild("2003"));
    SN_Frame f = warteAuf(start("Baumstruktur", b), "b1.gif");
    assertArrayEquals(BILD, Files.readAllBytes(dir.resolve("anhang/b/b1.gif")));
    zeigeAnhang(f);
    fenster(w -> w instanceof Frame && ((Frame) w).getTitle().endsWith("b1.gif"));

    Path x = Files.copy(b, dir.resolve("x.snn"));
    // EXTRAKT as third argument runs the extraction without a window; the test expects exit code
    // 0.
    Process p = kind("sn.SN_GDVViewer", konfig("Baumstruktur").toString(), x.toString(), "EXTRAKT");
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    assertArrayEquals(BILD, Files.readAllBytes(dir.resolve("anhang/x/b1.gif")));
    assertTrue(lies("anhang/x/extrakt.txt").contains("Anhang         : b1.gif"));
    // Points the ini at a values file that does not exist; EXTRAKT must then end with exit code 1.
    Files.writeString(dir.resolve("ViewApp.ini"), lies("ViewApp.ini").replace("werte.ini", "fehlt.ini"), ISO_8859_1);
    p = kind("sn.SN_GDVViewer", dir.toString(), x.toString(), "EXTRAKT");
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(1, p.exitValue());
  }

  /** Rule: an attachment that is no readable image ends in the error dialog. */
  @Test
  void anhangOhneLesbaresBildMeldetEinenFehler() throws Exception {
    // The attachment length 9 matches the nine characters of "kein Bild", so the record is
    // complete but its gif content is text.
    Path b = schreibe(dir.resolve("b.snn"), nachricht("2003", "001", le("2003", "001"), schadendaten("2003", "24122003", "1"),
        anhang("2003", 1, true, 1, 9).replaceFirst("txt", "gif"), "kein Bild"));
    zeigeAnhang(warteAuf(start("Baumstruktur", b), "b1.gif"));
    Window fehler = fenster(w -> w instanceof java.awt.Dialog && ((java.awt.Dialog) w).getTitle().equals("Fehler"));
    String meldung = String.valueOf(komponenten(fehler, JOptionPane.class).get(0).getMessage());
    assertTrue(meldung.contains("konnte nicht geladen werden"), meldung);
    schliesse(fehler);
  }

  /** Selects the attachment b1.gif in the tree and presses "Anzeigen". */
  static void zeigeAnhang(SN_Frame f) throws Exception {
    // The first JTree in the frame is taken as the message tree.
    JTree baum = komponenten(f, JTree.class).get(0);
    SwingUtilities.invokeAndWait(() -> {
      // getRowCount is read on each pass, so rows that appear through expanding are expanded as
      // well.
      for (int i = 0; i < baum.getRowCount(); i++)
        baum.expandRow(i);
      for (int i = 0; i < baum.getRowCount(); i++)
        if (baum.getPathForRow(i).getLastPathComponent().toString().equals("b1.gif"))
          baum.setSelectionRow(i);
    });
    // The button appears only after the selection, so its text is awaited before it is pressed.
    klick(warteAuf(f, "Anzeigen"), "Anzeigen");
  }

  /** Rule: the tree view shows a record again whose standard field is a choice (a Ja-Nein after its Adresskennzeichen). */
  @Test
  void baumZeigtSatzMitAuswahlAlsStandardfeldErneut() throws Exception {
    // Builds a copy of the record definitions with an extra Satzart 4200.003 whose field section
    // is the one of 4200.1.001 renamed.
    String d = Files.readString(Path.of("conf/gdv/datensaetze.ini"), ISO_8859_1);
    Files.writeString(dir.resolve("adresse.ini"), d.replace("[Satzarten]", "[Satzarten]\n4200.003=1,4,7")
        + d.substring(d.indexOf("[4200.1.001]"), d.indexOf("[4200.1.002]")).replace("001]", "003]"), ISO_8859_1);
    konfig("Baumstruktur");
    // konfig wrote the absolute path of the shipped definitions; replacing it switches the viewer
    // to the edited copy.
    Files.writeString(dir.resolve("ViewApp.ini"), lies("ViewApp.ini").replace(Path.of("conf/gdv/datensaetze.ini").toAbsolutePath().toString(),
        dir.resolve("adresse.ini").toString()), ISO_8859_1);
    // The Schadendaten record is relabelled from 4200001 to 4200003 so it uses the added
    // definition.
    Path a = schreibe(dir.resolve("a.snn"), nachricht("2003", "001", le("2003", "001"), schadendaten("2003", "24122003", "1").replace("4200001", "4200003")));
    // konfig is off here, because it would overwrite the edited ViewApp.ini.
    SN_Frame f = warteAuf(start("Baumstruktur", a, false), "Schadendaten");
    JTree baum = komponenten(f, JTree.class).get(0);
    ohneAusnahme(edt -> {
      // Schadendaten is selected, left and selected again, so the record is built a second time.
      for (String knoten : new String[] {"Schadendaten", "Beschreibung logische Einheit", "Schadendaten"}) {
        SwingUtilities.invokeAndWait(() -> {
          for (int i = 0; i < baum.getRowCount(); i++)
            if (baum.getPathForRow(i).getLastPathComponent().toString().equals(knoten))
              baum.setSelectionRow(i);
        });
        // Stops early on an event-thread exception; otherwise the street must be visible exactly
        // while Schadendaten is selected.
        warte(() -> !edt.isEmpty() || texte(f).contains("Domplatz") == knoten.equals("Schadendaten"));
        // Loss of focus is sent straight to the listeners of the field named -4, to run its
        // handling without real focus changes.
        for (JTextComponent t : komponenten(f, JTextComponent.class))
          if ("-4".equals(t.getName()))
            SwingUtilities.invokeAndWait(() -> Arrays.stream(t.getFocusListeners()).forEach(l -> l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST))));
      }
    });
  }

  /**
   * laufe gets the list of collected exceptions so its waits can end as soon as one arrives.
   */
  interface Schritte {
    void laufe(List<Throwable> edt) throws Exception;
  }

  /** Runs the steps while uncaught exceptions (those of the event thread) are collected, then asserts there were none. */
  private static void ohneAusnahme(Schritte schritte) throws Exception {
    // A copy-on-write list, because the handler adds from the event thread while the test thread
    // reads it.
    List<Throwable> edt = new java.util.concurrent.CopyOnWriteArrayList<>();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> edt.add(e));
    try {
      schritte.laufe(edt);
    } finally {
      // The default handler is removed even when a step fails, so later tests keep normal
      // exception handling.
      Thread.setDefaultUncaughtExceptionHandler(null);
    }
    // Compared with an empty list, a failure prints the collected exceptions.
    assertEquals(List.of(), edt);
  }

  /** Job: the options dialog changes the display type and keeps it after a preview; the sender dialog the ini files; a Nachricht entry runs its command. */
  @Test
  void optionenAbsenderKommando() throws Exception {
    Path a = schreibe(dir.resolve("a.snn"), schadenmeldung("2003"));
    SN_Frame f = warteAuf(start("Baumstruktur", a), "M-AB 123");
    klick(f.getJMenuBar(), "Druckvorschau");
    schliesse(fenster(w -> w.getClass().getSimpleName().equals("SN_DruckPreviewDialog")));
    klick(f.getJMenuBar(), "Optionen...");
    // Options opened after a preview must close on OK without an event-thread exception and keep
    // the tree type in the ini.
    Window nachDruck = fenster(w -> w instanceof SN_PrintArtDlg);
    ohneAusnahme(edt -> {
      klick(nachDruck, "OK");
      warte(() -> !edt.isEmpty() || !nachDruck.isShowing());
    });
    assertTrue(lies("ViewApp.ini").contains("TYP=Baumstruktur\n"));
    f.gibInfo().setzeWunschFile(a.toString());
    klick(f.getJMenuBar(), "\u00d6ffnen");
    warteAuf(f, "Schadendaten", "M-AB 123");
    klick(f.getJMenuBar(), "Optionen...");
    Window optionen = fenster(w -> w instanceof SN_PrintArtDlg);
    // setState on an AWT Checkbox fires no item event; the test relies on OK reading the state.
    komponenten(optionen, Checkbox.class).stream().filter(c -> c.getLabel().equals("Dynamisch")).findFirst().get().setState(true);
    klick(optionen, "OK");
    warte(() -> lies("ViewApp.ini").contains("TYP=Dynamisch\n"));
    f.gibInfo().setzeWunschFile(a.toString());
    klick(f.getJMenuBar(), "\u00d6ffnen");
    warteAuf(f, "Schadendaten", "Domplatz");
    // The dynamic view builds no tree, which shows the changed type took effect.
    assertTrue(komponenten(f, JTree.class).isEmpty());

    klick(f.getJMenuBar(), "Absender..");
    Window absender = fenster(w -> w instanceof SN_PartnerDlg);
    for (TextField t : komponenten(absender, TextField.class)) {
      // Fields are found by component name; the sender's first name field must show the shipped
      // value before it is changed.
      if (t.getName().equals("NAME1")) {
        assertEquals("Beispiel-Dienstleister", t.getText());
        t.setText("Neue GmbH");
      }
      if (t.getName().equals("EMAIL1"))
        t.setText("neu@example.org");
    }
    klick(absender, "OK");
    // The e-mail is stored in the user's ini named after user.name, the name in vu.ini directly
    // before the postal code line.
    warte(() -> lies(System.getProperty("user.name") + ".ini").contains("EMAIL1=neu@example.org\n"));
    assertTrue(lies("vu.ini").contains("NAME1=Neue GmbH\nPLZ=10115\n"));

    klick(f.getJMenuBar(), "Senden");
    // Senden is expected to place the opened file into the senden directory.
    warte(() -> Files.exists(dir.resolve("senden/a.snn")));
  }

  /** Job: the applet example of the README shows a message. */
  @Test
  void appletZeigtNachricht() throws Exception {
    Path a = schreibe(dir.resolve("a.snn"), schadenmeldung("2003"));
    // The ini directory is passed with a trailing slash, in the form the applet host takes.
    SN_GDVNachrichtenanzeiger applet = AppletHost.start(new String[] {konfig("Baumstruktur") + "/", a.toString()});
    warteAuf(applet, "Schadendaten", "M-AB 123");
    // The applet must also be laid out and shown, not only hold the texts.
    warte(() -> applet.getContentPane().getWidth() > 0 && applet.getContentPane().isShowing());
  }

  /** Rule: every field type is shown formatted; value sets by meaning, with SYS=JA by value and meaning. */
  @ParameterizedTest
  @ValueSource(strings = {"2000", "2003", "2013"})
  void feldformatJeTyp(String rel) throws Throwable {
    Path a = schreibe(dir.resolve("a.snn"), schadenmeldung(rel, "Anhang"));
    // For each SYS value, konfig starts from the shipped ini again, so the replace acts on
    // SYS=NEIN each time.
    for (String sys : new String[] {"NEIN", "JA"}) {
      konfig("String");
      Files.writeString(dir.resolve("ViewApp.ini"), lies("ViewApp.ini").replace("SYS=NEIN", "SYS=" + sys), ISO_8859_1);
      // Release 2000 expects two records, the others three; the output is read once this count
      // appears.
      String aus = konsole(a, zeile("Anzahl Saetze", rel.equals("2000") ? "2" : "3"));
      String ja = sys.equals("JA") ? "1 - ja" : "ja", satzart = sys.equals("JA") ? "4200 - Schadendaten" : "Schadendaten";
      for (String z : new String[] {zeile("Satzart", satzart), zeile("Versionsnummer", rel.equals("2013") ? "2" : "1"),
          zeile("Schadendatum", "24.12.2003"), zeile("Schadenuhrzeit", "10:15:00"), zeile("Ort", "K\u00f6ln"),
          zeile("Polizei", ja), zeile("Laenge", "6")})
        assertTrue(aus.contains(z + System.lineSeparator()), rel + " " + sys + ": " + z + "\n" + aus);
    }
  }

  /** Rule: attachments of several logical units are written by the display and by EXTRAKT, with the protocol. */
  @ParameterizedTest
  @ValueSource(strings = {"2000", "2003", "2013"})
  void anhaengeMehrererEinheiten(String rel) throws Exception {
    // Two logical units, each with one text attachment; the lengths 6 and 7 are those of "Erster"
    // and "Zweiter".
    byte[] n = nachricht(rel, "001", le(rel, "001"), schadendaten(rel, "24122003", "1"), anhang(rel, 1, true, 1, 6), "Erster",
        le(rel, "001"), schadendaten(rel, "24122003", "1"), anhang(rel, 2, true, 1, 7), "Zweiter");
    Path a = schreibe(dir.resolve("a.snn"), n);
    warteAuf(start("Baumstruktur", a), "b1.txt", "b2.txt");
    assertEquals("Erster", lies("anhang/a/b1.txt"));
    assertEquals("Zweiter", lies("anhang/a/b2.txt"));
    Path x = schreibe(dir.resolve("x.snn"), n);
    // The in-process run below needs the tree flag reset again, as the first display has already
    // set it.
    baumZuruecksetzen();
    SN_GDVNachrichtenanzeiger m = new SN_GDVNachrichtenanzeiger();
    // main1 with the ini directory, file and null sets up the message info without starting the
    // frame path of start.
    m.main1(dir.toString(), x.toString(), null);
    SN_Nachrichteninfo info = m.gibSNInfo();
    m.openFile();
    // Extraction is run directly on the opened message; it writes both files and the protocol with
    // CRLF line ends.
    new SN_Datenanzeigung(info.gibStruktName(), info.gibDatenName(), info.gibWerteName(), info.gibUFabrik()).extrahiereAnhang(info);
    assertEquals("Erster", lies("anhang/x/b1.txt"));
    assertEquals("Zweiter", lies("anhang/x/b2.txt"));
    assertTrue(lies("anhang/x/extrakt.txt").contains("Anhang         : b1.txt\r\nAnhang         : b2.txt\r\n"));
  }

  /** The tree view builds its panel once per JVM until it is reset; each test starts afresh. */
  @BeforeEach
  void baumZuruecksetzen() throws Exception {
    // Reflection clears the static init flag of SN_PrintTree, since the class gives no other way
    // to reset it.
    java.lang.reflect.Field init = SN_PrintTree.class.getDeclaredField("init");
    init.setAccessible(true);
    init.set(null, false);
  }

  @AfterEach
  void aufraeumen() throws Exception {
    // Disposed on the event thread; windows left over would otherwise be found by fenster or
    // neuesterFrame in the next test.
    SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
  }

  /** conf/viewer with TYP and its directories in dir; returns the ini directory. */
  Path konfig(String typ) throws Exception {
    // Relative conf paths resolve against the working directory, so tests must run from the
    // project root.
    String gdv = Path.of("conf/gdv").toAbsolutePath() + "/";
    // TYP, the definition directory, the run directory and the user directory are rewritten;
    // everything else of the shipped ini stays.
    Files.writeString(dir.resolve("ViewApp.ini"), Files.readString(Path.of("conf/viewer/ViewApp.ini"), ISO_8859_1)
        .replace("TYP=Baumstruktur", "TYP=" + typ).replace("conf/gdv/", gdv).replace("run/viewer/", dir + "/")
        .replace("USER=conf/viewer/", "USER=" + dir + "/"), ISO_8859_1);
    for (String d : new String[] {"eingabe", "ausgabe", "senden", "anhang"})
      Files.createDirectories(dir.resolve(d));
    Files.copy(Path.of("conf/viewer/vu.ini"), dir.resolve("vu.ini"), StandardCopyOption.REPLACE_EXISTING);
    // The shipped root.ini becomes the ini of the current OS user, found by user.name.
    Files.copy(Path.of("conf/viewer/root.ini"), dir.resolve(System.getProperty("user.name") + ".ini"), StandardCopyOption.REPLACE_EXISTING);
    return dir;
  }

  /** A line of the String and Form views: the name padded to 30 characters, " = ", the value. */
  static String zeile(String name, String wert) {
    // For example zeile("Ort", "Köln") gives "Ort" followed by 27 spaces, then " = Köln".
    return String.format("%-30s = %s", name, wert);
  }

  /** The console output of the String view of datei, up to the text ende. */
  String konsole(Path datei, String ende) throws Exception {
    // System.in and System.out are swapped for the run and restored in finally, even on timeout.
    InputStream ein = System.in;
    PrintStream aus = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // An empty input stream gives any console read an immediate end of input instead of blocking.
    System.setIn(new ByteArrayInputStream(new byte[0]));
    System.setOut(new PrintStream(b, true, "ISO-8859-1"));
    try {
      start("String", datei, false);
      // The whole captured output is returned once ende has appeared in it.
      return warte(() -> b.toString(ISO_8859_1).contains(ende) ? b.toString(ISO_8859_1) : null);
    } finally {
      System.setIn(ein);
      System.setOut(aus);
    }
  }

  SN_Frame start(String typ, Path datei) throws Exception {
    return start(typ, datei, true);
  }

  /** SN_GDVViewer <ini dir> <file> as main runs it; the viewer's frame. */
  SN_Frame start(String typ, Path datei, boolean konfig) throws Exception {
    // Callers pass false when ViewApp.ini has already been written or edited and must not be
    // overwritten.
    if (konfig)
      konfig(typ);
    sn.SN_GDVViewer.main(new String[] {dir.toString(), datei.toString()});
    return neuesterFrame();
  }

  static SN_Frame neuesterFrame() {
    // The last matching frame in getFrames order wins; frames without a menu bar are skipped, and
    // warte repeats until one shows.
    return warte(() -> {
      SN_Frame f = null;
      for (Frame x : Frame.getFrames())
        if (x instanceof SN_Frame && x.isShowing() && ((SN_Frame) x).getJMenuBar() != null)
          f = (SN_Frame) x;
      return f;
    });
  }

  static byte[] mitBild(String rel) {
    // The gif bytes become a string in ISO-8859-1, which maps each byte to one character and back
    // unchanged.
    return nachricht(rel, "001", le(rel, "001"), schadendaten(rel, "24122003", "1"),
        anhang(rel, 1, true, 1, BILD.length).replaceFirst("txt", "gif"), new String(BILD, ISO_8859_1));
  }

  static byte[] gif() {
    // A 120 by 60 two-colour image with a filled rectangle, encoded by ImageIO as GIF.
    BufferedImage b = new BufferedImage(120, 60, BufferedImage.TYPE_BYTE_BINARY);
    b.getGraphics().fillRect(20, 10, 80, 40);
    ByteArrayOutputStream aus = new ByteArrayOutputStream();
    try {
      ImageIO.write(b, "gif", aus);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return aus.toByteArray();
  }

  /**
   * Returns an empty string for a missing or unreadable file, so polling callers simply keep
   * waiting for it.
   */
  String lies(String name) {
    try {
      return Files.readString(dir.resolve(name), ISO_8859_1);
    } catch (Exception e) {
      return "";
    }
  }

  /** java -cp <test class path> <class> <args>, output joined. */
  static Process kind(String klasse, String... args) throws Exception {
    // The child uses the same Java installation and class path as the test JVM.
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), klasse));
    cmd.addAll(List.of(args));
    // stderr is merged into stdout, so getInputStream holds all output of the child.
    return new ProcessBuilder(cmd).redirectErrorStream(true).start();
  }

  /** Waits up to 30 s for a value that is neither null nor false. */
  static <T> T warte(Supplier<T> s) {
    // Polls every 50 ms; a Boolean supplier counts as done only on true, and the value found is
    // returned.
    for (long ende = System.currentTimeMillis() + 30000; System.currentTimeMillis() < ende;) {
      T t = s.get();
      if (t != null && !Boolean.FALSE.equals(t))
        return t;
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    throw new AssertionError("Zeitueberschreitung");
  }

  /** Waits until c shows a text containing the first of erwartet and texts equal to the others. */
  static <C extends Container> C warteAuf(C c, String... erwartet) {
    try {
      // The first text is matched as a substring of all texts joined by newlines, the others only
      // as whole trimmed texts; at least one text is required.
      warte(() -> String.join("\n", texte(c)).contains(erwartet[0]) && texte(c).stream().map(String::trim).toList()
          .containsAll(Arrays.asList(erwartet).subList(1, erwartet.length)));
    } catch (AssertionError e) {
      // The timeout is rethrown with the expected texts and those shown at that moment.
      throw new AssertionError(Arrays.toString(erwartet) + " nicht in " + texte(c));
    }
    return c;
  }

  static Window fenster(Predicate<Window> p) {
    // Only showing windows are tested, and the first match in getWindows order is returned.
    return warte(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && p.test(w)).findFirst().orElse(null));
  }

  static void schliesse(Window w) throws Exception {
    // Sends the same event as the close button of the title bar, so the window's own closing
    // handling runs.
    SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
  }

  /** Texts shown in c: text components, labels, buttons, choices, tab titles and tree nodes. */
  static List<String> texte(Component c) {
    List<String> t = new ArrayList<>();
    // JTextComponent is Swing and TextComponent is AWT, so at most one of these two applies.
    if (c instanceof JTextComponent)
      t.add(((JTextComponent) c).getText());
    if (c instanceof TextComponent)
      t.add(((TextComponent) c).getText());
    if (c instanceof JLabel)
      t.add(((JLabel) c).getText());
    if (c instanceof AbstractButton)
      t.add(((AbstractButton) c).getText());
    if (c instanceof JComboBox)
      t.add(String.valueOf(((JComboBox<?>) c).getSelectedItem()));
    if (c instanceof JTabbedPane)
      for (int i = 0; i < ((JTabbedPane) c).getTabCount(); i++)
        t.add(((JTabbedPane) c).getTitleAt(i));
    // Tree nodes are taken from the model, including collapsed ones, in depth-first order with the
    // root itself left out.
    if (c instanceof JTree)
      knoten(((JTree) c).getModel(), ((JTree) c).getModel().getRoot(), t);
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents())
        t.addAll(texte(k));
    // Blank texts are dropped at each level of the recursion.
    t.removeIf(String::isBlank);
    return t;
  }

  static void knoten(TreeModel m, Object k, List<String> t) {
    // Adds each child before its own children, so the order follows the tree from top to bottom.
    for (int i = 0; i < m.getChildCount(k); i++) {
      t.add(m.getChild(k, i).toString());
      knoten(m, m.getChild(k, i), t);
    }
  }

  /**
   * Depth-first search that includes c itself when it already has type k.
   */
  static <T> List<T> komponenten(Component c, Class<T> k) {
    List<T> l = new ArrayList<>();
    if (k.isInstance(c))
      l.add(k.cast(c));
    if (c instanceof Container)
      for (Component x : ((Container) c).getComponents())
        l.addAll(komponenten(x, k));
    return l;
  }

  static JMenuItem item(JMenuBar mb, String text) {
    // Only the direct items of each top-level menu are searched; null entries are skipped.
    for (int i = 0; i < mb.getMenuCount(); i++) {
      JMenu m = mb.getMenu(i);
      for (int j = 0; j < m.getItemCount(); j++)
        if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
          return m.getItem(j);
    }
    throw new AssertionError(text);
  }

  /** Chooses a menu item as the user does; a modal dialog it opens does not block the test. */
  static void klick(JMenuBar mb, String text) {
    // Queued with invokeLater, so the test thread returns at once even if the item opens a modal
    // dialog.
    SwingUtilities.invokeLater(item(mb, text)::doClick);
  }

  /** Presses the button labelled text in c (Swing or AWT). */
  static void klick(Container c, String text) {
    // Every button with that text is pressed, and none when no text matches.
    for (AbstractButton b : komponenten(c, AbstractButton.class))
      if (b.getText().equals(text))
        SwingUtilities.invokeLater(b::doClick);
    // AWT buttons are triggered by calling their action listeners on the event thread with the
    // text as command.
    for (Button b : komponenten(c, Button.class))
      if (b.getLabel().equals(text))
        SwingUtilities.invokeLater(() -> Arrays.stream(b.getActionListeners()).forEach(l -> l.actionPerformed(new ActionEvent(b, 0, text))));
  }

  /** The pixels of the canvas as painted now, null while it has no size. */
  static int[] bild(Component c) {
    if (c.getWidth() == 0)
      return null;
    BufferedImage b = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    try {
      // Painting into an offscreen image on the event thread captures what the canvas draws now.
      SwingUtilities.invokeAndWait(() -> c.paint(b.getGraphics()));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    int[] p = b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
    // At most two distinct colours counts as not painted yet, so callers keep polling until real
    // content appears.
    return Arrays.stream(p).distinct().count() > 2 ? p : null;
  }
}
