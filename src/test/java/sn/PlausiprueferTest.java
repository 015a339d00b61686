/*
 * Runs the plausibility check end to end on messages built with the GdvNachrichten helpers for
 * releases 2000, 2003 and 2013, written into the JUnit temp directory. The checks go through three
 * entry points: the command-line job SN_Plausipruefer, the example caller PlausiBeispiel and the
 * library call SN_GDV_Tools.runPlausiPruefung, all reading the ini at INI. The helper fehler turns
 * the library's error list into a blank-separated string of error numbers, so "" means a correct
 * message and each variant in regeln must yield exactly one number. Error messages and receipts
 * produced by the generators are fed back through the same check. All conf paths are relative, so
 * the tests must run from the project root.
 */
package sn;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sn.GdvNachrichten.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import beispiel.PlausiBeispiel;
import sn.external_interface.SN_GDV_Tools;
import sn.external_interface.SN_PlausipruefungI_FehlerListe;
import sn.fehlernachrichtenerzeugung.SN_FNErzeugung;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.nachrichtengenerierung.SN_Quittung;
import sn.plausipruefung.SN_Plausipruefung;

/** The plausibility check with the shipped conf/tools/plausi.ini and conf/gdv definitions. */
class PlausiprueferTest {

  /**
   * Relative path, resolved against the working directory; every check in this class except the
   * one in erzeugteNachrichtenBestehen reads its configuration through it.
   */
  static final String INI = "conf/tools/plausi.ini";

  /**
   * JUnit gives each test method a fresh directory, so the fixed file names ok.snn, prot.txt and
   * n.snn never collide between tests.
   */
  @TempDir
  Path dir;

  /** Job: SN_Plausipruefer <ini> <message> <protocol> on a correct and a faulty message. */
  @ParameterizedTest
  @ValueSource(strings = {"2000", "2003", "2013"})
  void prueftNachrichtUndSchreibtProtokoll(String rel) throws Throwable {
    // A message the check must accept, with two attachment texts, one holding a non-ASCII
    // character.
    Path ok = schreibe(dir.resolve("ok.snn"), schadenmeldung(rel, "Hallo W\u00e4lt", "zweiter Anhang"));
    Path prot = dir.resolve("prot.txt");
    // ausgabe captures what main prints; the third argument names the protocol file, which must
    // stay empty for a correct message.
    String aus = ausgabe(() -> SN_Plausipruefer.main(new String[] {INI, ok.toString(), prot.toString()}));
    assertTrue(aus.contains("Nachricht OK !") && Files.size(prot) == 0, aus);
    // Combines the two single faults that regeln proves separately: an empty value in the first
    // schadendaten argument gives error 10, the value "7" gives error 12, so two errors are
    // expected.
    Path falsch = schreibe(dir.resolve("falsch.snn"), nachricht(rel, "001", le(rel, "001"), schadendaten(rel, "", "7")));
    // Reuses prot.txt; since the first run left it empty, every line read afterwards comes from
    // this run.
    aus = ausgabe(() -> SN_Plausipruefer.main(new String[] {INI, falsch.toString(), prot.toString()}));
    assertTrue(aus.contains("Anzahl der Fehler: 2"), aus);
    // Only the first 19 characters of each line are compared: "Technisch,12,4200,1" is 9 + 3 + 5 +
    // 2 = 19 characters, so whatever text follows on the line is ignored, while the order 12
    // before 10 is checked.
    assertEquals(List.of("Technisch,12,4200,1", "Technisch,10,4200,1"),
        Files.readAllLines(prot).stream().map(z -> z.substring(0, 19)).toList());
  }

  /** A fault in the structure file is reported under the name of that file. */
  @Test
  void strukturfehlerNenntDieStrukturdatei() throws Throwable {
    // A copy of the structure file inside the temp directory, so the shipped file stays untouched.
    Path struktur = dir.resolve("struktur.ini");
    // Renaming the section [Release] to [Releases] breaks the copy; reading and writing in
    // ISO-8859-1 keeps every other byte as shipped.
    Files.writeString(struktur, Files.readString(Path.of("conf/gdv/struktur.ini"), ISO_8859_1)
        .replace("[Release]", "[Releases]"), ISO_8859_1);
    // Points a copy of the ini at the broken structure file by text replacement, which only works
    // while the shipped ini names it exactly as conf/gdv/struktur.ini.
    Path ini = schreibe(dir.resolve("plausi.ini"), Files.readString(Path.of(INI), ISO_8859_1)
        .replace("conf/gdv/struktur.ini", struktur.toString()).getBytes(ISO_8859_1));
    Path ok = schreibe(dir.resolve("ok.snn"), schadenmeldung("2003", "Anhang"));
    // System.err is swapped for a buffer and restored in finally, so an exception from main cannot
    // leave later tests writing into this buffer.
    PrintStream err = System.err;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setErr(new PrintStream(b, true, "ISO-8859-1"));
    try {
      // Only two arguments, so no protocol file is given.
      SN_Plausipruefer.main(new String[] {ini.toString(), ok.toString()});
    } finally {
      System.setErr(err);
    }
    // The expected text starts with the full path of the temp copy and a colon, so the test fails
    // if the error names the shipped file instead of the one actually read.
    assertTrue(b.toString("ISO-8859-1").contains(struktur + ":Release Gruppe nicht definiert"), b.toString());
  }

  /** Job: the SN_GDV_Tools caller from the README. */
  @Test
  void bibliotheksaufruf() throws Throwable {
    Path ok = schreibe(dir.resolve("ok.snn"), schadenmeldung("2003", "Anhang"));
    // trim drops the line end, so the whole output must be this single line.
    assertEquals("Schadenmeldung.2003: Nachricht OK",
        ausgabe(() -> PlausiBeispiel.main(new String[] {INI, ok.toString()})).trim());
    // With a date present and the value "7", the message has exactly one fault, the value-set
    // error 12 on record type 4200.
    Path falsch = schreibe(dir.resolve("f.snn"), nachricht("2003", "001", le("2003", "001"), schadendaten("2003", "24122003", "7")));
    // The expected text spans two lines joined by a single \n: the error count, then the error
    // with its number, kind, record type and field.
    assertTrue(ausgabe(() -> PlausiBeispiel.main(new String[] {INI, falsch.toString()}))
        .contains("1 Fehler\n12 Technisch, Satzart 4200, Feld 12: Nicht in Wertemenge"));
  }

  /** The rules; each message differs from the first (correct) one in one point. */
  @ParameterizedTest
  @ValueSource(strings = {"2000", "2003", "2013"})
  void regeln(String rel) throws Exception {
    // The baseline parts: sd has a date and the value "1", and the first assertion shows the
    // message built from le, sd and a1 with attachment text "x" passes without errors, so each
    // later error comes from the one change made.
    String le = le(rel, "001"), sd = schadendaten(rel, "24122003", "1"), a1 = anhang(rel, 1, true, 1, 1);
    assertEquals("", fehler(nachricht(rel, "001", le, sd, a1, "x")));
    // A second sd after the attachment breaks the order of record types, reported as 20.
    assertEquals("20", fehler(nachricht(rel, "001", le, sd, a1, "x", sd)), "Satzartfolge");
    // Two attachments labelled record numbers 1 and 3 leave a gap in the numbering, also reported
    // as 20.
    assertEquals("20", fehler(nachricht(rel, "001", le, sd, anhang(rel, 1, false, 1, 1), anhang(rel, 3, true, 2, 1), "xy")),
        "Satznummern 1, 3");
    // An empty date is a missing mandatory field, error 10.
    assertEquals("10", fehler(nachricht(rel, "001", le, schadendaten(rel, "", "1"))), "Mussfeld");
    assertEquals("12", fehler(nachricht(rel, "001", le, schadendaten(rel, "24122003", "7"))), "Wertemenge");
    // A date value that is not a real calendar day gives error 11.
    assertEquals("11", fehler(nachricht(rel, "001", le, schadendaten(rel, "30022003", "1"))), "Datum");
    // The time field in sd is made invalid, error 11; this relies on sd containing the text
    // 101500, otherwise replace changes nothing and the assertion fails with "".
    assertEquals("11", fehler(nachricht(rel, "001", le, sd.replace("101500", "126000"))), "Uhrzeit");
    byte[] m = nachricht(rel, "001", le, sd);
    // Changes one byte 240 bytes before the end after the message is built; the assertion label
    // names the record count in the trailer, checked as error 29.
    m[m.length - 240]++;
    assertEquals("29", fehler(m), "Satzanzahl im Nachsatz");
  }

  /** Error messages of SN_FNErzeugung and receipts of SN_Quittung (release 2013 only) pass the check. */
  @ParameterizedTest
  @ValueSource(strings = {"2000", "2003", "2013"})
  void erzeugteNachrichtenBestehen(String rel) throws Exception {
    SN_Nachrichteninfo info = new SN_Nachrichteninfo("SSE");
    // The faulty message with errors 10 and 12, so the generated error message has content to
    // report.
    info.gibNachricht().bytearray = nachricht(rel, "001", le(rel, "001"), schadendaten(rel, "", "7"));
    // fuelleNI is called after bytearray is set and before the check and the generators, which all
    // use this info.
    info.gibUFabrik().fuelleNI(info);
    // Built directly from the three definition files rather than through INI; the resulting list
    // is the input for the error message.
    SN_FehlerListe liste = new SN_Plausipruefung("conf/gdv/struktur.ini", "conf/gdv/datensaetze.ini",
        "conf/gdv/werte.ini", info.gibUFabrik()).pruefe(info);
    SN_Data_VUDL an = new SN_Data_VUDL();
    an.vudl = "V1234";
    SN_Data_Bytearray fn = new SN_Data_Bytearray();
    // The generators must return 0, and each message they produce must then pass the check with no
    // error.
    assertEquals(0, SN_FNErzeugung.erzeugeFehlernachricht(fn, info, liste, an));
    assertEquals("", fehler(fn.bytearray));
    SN_Data_Bytearray qu = new SN_Data_Bytearray();
    if (rel.equals("2013")) {
      assertEquals(0, SN_Quittung.erzeugeQuittung(qu, info, an));
      assertEquals("", fehler(qu.bytearray));
    }
  }

  /** The error numbers the library call reports, separated by blanks. */
  private String fehler(byte[] nachricht) throws Exception {
    // Every call overwrites n.snn in the test's temp directory, so successive fehler calls in one
    // test reuse that file.
    Path datei = schreibe(dir.resolve("n.snn"), nachricht);
    SN_PlausipruefungI_FehlerListe liste = SN_GDV_Tools.runPlausiPruefung(INI, datei.toString(), null).getFehlerliste();
    StringBuilder b = new StringBuilder();
    // For example errors 12 and 10 give "12 10"; an empty list gives "".
    for (int i = 0; i < liste.gibGroesse(); i++)
      b.append(i == 0 ? "" : " ").append(liste.gibFehler(i).gibFehlerNummer());
    return b.toString();
  }
}
