package sn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sn.GdvNachrichten.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** SN_XMLKonverter with conf/tools/xmlkonverter.properties and conf/xsd, and the two XML validators. */
class XmlKonverterTest {

  @TempDir
  Path dir;

  /**
   * Job: SN_XMLKonverter <file> 0 <release> <properties>, GDV to XML and back to the same bytes, for a
   * Schadenmeldung with two attachments and an error message with two 4950, both with umlauts.
   */
  @ParameterizedTest
  @ValueSource(strings = {"2000", "2003", "2013"})
  void rundreise(String rel) throws Throwable {
    byte[][] nachrichten = {schadenmeldung(rel, "Hallo W\u00e4lt", "zweiter Anhang"),
        nachricht(rel, "003", le(rel, "003"), fehlerbeschreibung(rel, 1, "0"), fehlerbeschreibung(rel, 2, "1"))};
    for (byte[] gdv : nachrichten) {
      Path snn = schreibe(dir.resolve("ein.d/n.snn"), gdv), xml = dir.resolve("ein.d/n.xml");
      konvertiere(snn, rel);
      assertTrue(Files.readString(xml).contains("<Aktenzeichen>AZ-\u00fc1</Aktenzeichen>"));
      Files.delete(snn);
      konvertiere(xml, rel);
      assertArrayEquals(gdv, Files.readAllBytes(snn), rel);
    }
  }

  /** Job: SN_XMLValidator and XsdValidation pass the converter's XML and report a spoilt copy by line and column. */
  @Test
  void validierung() throws Throwable {
    Path xml = dir.resolve("n.xml"), falsch = dir.resolve("falsch.xml"), prot = dir.resolve("prot.txt");
    konvertiere(schreibe(dir.resolve("n.snn"), schadenmeldung("2013", "Anhang")), "2013");
    Files.writeString(falsch, Files.readString(xml).replace("<PLZ>50667</PLZ>", "<PLZ>506670</PLZ>"));
    String xsd = "conf/xsd/gdv2013.xsd";
    for (Path x : new Path[] {xml, falsch}) {
      String a = ausgabe(() -> XsdValidation.main(new String[] {xsd, x.toString()}));
      ausgabe(() -> SN_XMLValidator.main(new String[] {xsd, x.toString(), prot.toString()}));
      String b = Files.readString(prot);
      if (x == xml) {
        assertFalse(a.contains("Fehler") || b.contains("Fehler"), a + b);
      } else {
        assertTrue(a.contains("Fehler in Zeile 1, Spalte") && a.contains("'506670'"), a);
        assertTrue(b.contains("Fehler in Zeile 1, Spalte") && b.contains("'506670'"), b);
      }
    }
  }

  private static void konvertiere(Path datei, String rel) throws Throwable {
    ausgabe(() -> SN_XMLKonverter.main(new String[] {datei.toString(), "0", rel, "conf/tools/xmlkonverter.properties"}));
  }
}
