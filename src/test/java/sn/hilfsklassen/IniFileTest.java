/*
 * Checks IniFile against real files written in ISO-8859-1 into a temp directory. It covers
 * sections and keys read in file order, the empty result for anything missing, two files merged
 * into one object, and when changes reach disk. Changes are written at once when the second
 * constructor argument is true, and otherwise only on saveFile. Each test re-reads the file
 * through a fresh IniFile to see what was actually written.
 */
package sn.hilfsklassen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {

  @TempDir
  Path dir;

  /**
   * Writes the content as ISO-8859-1 bytes and returns the path as a String, the form the IniFile
   * constructors take.
   */
  private String schreibe(String name, String inhalt) throws Exception {
    Path p = dir.resolve(name);
    Files.write(p, inhalt.getBytes(StandardCharsets.ISO_8859_1));
    return p.toString();
  }

  @Test
  void liestWerteInDateireihenfolgeUndGibtLeerFuerFehlendes() throws Exception {
    String datei = schreibe("a.ini", "; Kommentar\n[SQL]\nZ=select * from t where a = 1\n"
        + "A = C:\\pfad\\x\n\n[Leer]\n[Zwei]\nK=v\n");
    IniFile ini = new IniFile(datei, false);
    assertEquals("select * from t where a = 1", ini.getValue("SQL", "Z"));
    // The key is trimmed on lookup and the value is trimmed around '='. Backslashes, and the '='
    // inside the Z value, survive as written.
    assertEquals("C:\\pfad\\x", ini.getValue("SQL", " A "));
    assertArrayEquals(new String[] {"Z", "A"}, ini.getVariables("SQL"));
    assertArrayEquals(new String[] {"SQL", "Leer", "Zwei"}, ini.getSubjects());
    // assertSame shows that every miss (unknown key, unknown section, null key) returns the same
    // "" literal. A file that does not exist gives an empty IniFile instead of an exception.
    assertSame("", ini.getValue("SQL", "fehlt"));
    assertSame("", ini.getValue("fehlt", "Z"));
    assertSame("", ini.getValue("SQL", null));
    assertEquals(0, ini.getVariables("fehlt").length);
    assertSame("", new IniFile(dir.resolve("nicht.ini").toString(), false).getValue("SQL", "Z"));
  }

  @Test
  void zweiDateienWerdenZusammenGelesenUndInDieErsteGespeichert() throws Exception {
    String original = schreibe("werte.ini", "[VU-Nummern]\n1234=Erste\n[DL-Schluessel]\n01=DL\n");
    String kopie = dir.resolve("kopie.ini").toString();
    // With two paths, both files are read and saveFile writes to the first path. kopie therefore
    // receives both sections of the original.
    new IniFile(kopie, original, true).saveFile();
    IniFile gelesen = new IniFile(kopie, false);
    assertEquals("Erste", gelesen.getValue("VU-Nummern", "1234"));
    assertEquals("DL", gelesen.getValue("DL-Schluessel", "01"));

    String konfig = schreibe("konfig.ini", "[GDV]\nSG=SSE\n");
    String teilnehmer = schreibe("teilnehmer.ini", "[TEILNEHMER]\nT1=V1234\n");
    // The merged object answers lookups from either file: GDV from konfig.ini and TEILNEHMER from
    // teilnehmer.ini.
    IniFile merged = new IniFile(konfig, teilnehmer, false);
    assertEquals("SSE", merged.getValue("GDV", "SG"));
    assertEquals("V1234", merged.getValue("TEILNEHMER", "T1"));
  }

  @Test
  void aenderungenErreichenDieDateiNurMitSofortSpeichernOderSaveFile() throws Exception {
    String auto = schreibe("vu.ini", "[VU]\nNAME1=Alt\n[Weg]\nX=1\n");
    IniFile ini = new IniFile(auto, true);
    ini.setValue("VU", "NAME1", "Neu");
    // A blank key is later found with a different number of blanks, so keys are trimmed on set as
    // well as on get. The new section is appended after the existing ones, which is why
    // getSubjects ends with VU-Nummern once Weg is gone.
    ini.setValue("VU-Nummern", " ", "<unbekannt>");
    ini.deleteSubject("Weg");
    IniFile neu = new IniFile(auto, false);
    assertEquals("Neu", neu.getValue("VU", "NAME1"));
    assertEquals("<unbekannt>", neu.getValue("VU-Nummern", "   "));
    assertArrayEquals(new String[] {"VU", "VU-Nummern"}, neu.getSubjects());

    String manuell = schreibe("m.ini", "[A]\nK=1\n");
    IniFile ohne = new IniFile(manuell, false);
    ohne.setValue("A", "K", "2");
    // Without the true flag, the file still holds K=1 after setValue and changes only once
    // saveFile runs.
    assertEquals("1", new IniFile(manuell, false).getValue("A", "K"));
    ohne.saveFile();
    assertEquals("2", new IniFile(manuell, false).getValue("A", "K"));
  }
}
