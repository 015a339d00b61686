package sn.hilfsklassen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**<b>Klasse IniFile</b>: liest und schreibt Ini-Dateien im Windows-Format.
 * <p>Zeilen <code>[Sektion]</code> und <code>Schluessel=Wert</code> (Trennung am ersten '='),
 * Kommentarzeilen beginnen mit ';'. Sektionen und Schluessel bleiben in Dateireihenfolge.
 * Eine fehlende Datei, Sektion oder ein fehlender Schluessel ergibt "".
 * Mit <code>sofortSpeichern</code> wird jede Aenderung sofort in die (erste) Datei geschrieben.
 */
public class IniFile {

  private static final String ZEICHENSATZ = "ISO-8859-1";

  private final String dateiname;
  private final boolean sofortSpeichern;
  private final Map<String, Map<String, String>> sektionen = new LinkedHashMap<>();

  /**
   * Konstruktor: eine Ini-Datei lesen
   * @param datei Dateiname
   * @param sofortSpeichern true: jede Aenderung sofort speichern
   */
  public IniFile(String datei, boolean sofortSpeichern) {
    this.dateiname = datei;
    this.sofortSpeichern = sofortSpeichern;
    lies(datei);
  }

  /**
   * Konstruktor: zwei Ini-Dateien als eine lesen; gespeichert wird in die erste
   * @param datei1 erste Datei (Ziel von saveFile)
   * @param datei2 zweite Datei, ergaenzt und ueberschreibt die erste
   * @param sofortSpeichern true: jede Aenderung sofort speichern
   */
  public IniFile(String datei1, String datei2, boolean sofortSpeichern) {
    this(datei1, sofortSpeichern);
    lies(datei2);
  }

  private void lies(String datei) {
    if (datei == null || !new File(datei).isFile()) {
      return;
    }
    try (BufferedReader br = new BufferedReader(
        new InputStreamReader(new FileInputStream(datei), ZEICHENSATZ))) {
      Map<String, String> sektion = null;
      String zeile;
      while ((zeile = br.readLine()) != null) {
        String z = zeile.trim();
        if (z.length() == 0 || z.startsWith(";")) {
          continue;
        }
        if (z.startsWith("[") && z.endsWith("]")) {
          sektion = holeSektion(z.substring(1, z.length() - 1).trim());
        } else if (sektion != null) {
          int pos = z.indexOf('=');
          if (pos >= 0) {
            sektion.put(z.substring(0, pos).trim(), z.substring(pos + 1).trim());
          }
        }
      }
    } catch (IOException e) {
      System.err.println("Ini-Datei " + datei + " nicht lesbar: " + e.getMessage());
    }
  }

  private Map<String, String> holeSektion(String name) {
    return sektionen.computeIfAbsent(name, k -> new LinkedHashMap<>());
  }

  /**
   * Wert eines Schluessels, "" wenn Sektion oder Schluessel fehlen
   */
  public String getValue(String section, String key) {
    Map<String, String> sektion = sektionen.get(section);
    if (sektion == null || key == null) {
      return "";
    }
    String wert = sektion.get(key.trim());
    return wert == null ? "" : wert;
  }

  /**
   * Schluessel einer Sektion in Dateireihenfolge (leer, wenn die Sektion fehlt)
   */
  public String[] getVariables(String section) {
    Map<String, String> sektion = sektionen.get(section);
    return sektion == null ? new String[0] : sektion.keySet().toArray(new String[0]);
  }

  /**
   * Namen aller Sektionen in Dateireihenfolge
   */
  public String[] getSubjects() {
    return sektionen.keySet().toArray(new String[0]);
  }

  /**
   * Wert setzen; Sektion und Schluessel werden bei Bedarf angelegt
   */
  public void setValue(String section, String key, String value) {
    holeSektion(section).put(key.trim(), value == null ? "" : value);
    if (sofortSpeichern) {
      saveFile();
    }
  }

  /**
   * Sektion mit allen Schluesseln entfernen
   */
  public void deleteSubject(String section) {
    sektionen.remove(section);
    if (sofortSpeichern) {
      saveFile();
    }
  }

  /**
   * Gesamten Inhalt in die (erste) Datei schreiben
   */
  public void saveFile() {
    try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(
        new FileOutputStream(dateiname), ZEICHENSATZ))) {
      for (Map.Entry<String, Map<String, String>> sektion : sektionen.entrySet()) {
        pw.println("[" + sektion.getKey() + "]");
        for (Map.Entry<String, String> eintrag : sektion.getValue().entrySet()) {
          pw.println(eintrag.getKey() + "=" + eintrag.getValue());
        }
        pw.println();
      }
    } catch (IOException e) {
      System.err.println("Ini-Datei " + dateiname + " nicht schreibbar: " + e.getMessage());
    }
  }

  /**
   * Dateiname (fuer Fehlertexte)
   */
  public String toString() {
    return dateiname;
  }
}
