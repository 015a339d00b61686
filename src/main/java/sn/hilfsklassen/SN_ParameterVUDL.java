/*
 * Keeps a table of dates read from a fixed-width parameter file and answers, per key, whether a
 * stored date has been reached. tabelleAktualisieren builds today's date as yyyymmdd and calls
 * dateiLesen only when that differs from the date of the last load, so through that path the file
 * is read at most once per day. dateiLesen fills the shared Hashtable, and releasePruefung and the
 * gibDatum methods look entries up in it.
 */
package sn.hilfsklassen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class SN_ParameterVUDL {

  private String fname;
  private String system;
  private String sachGebiet;
  private Hashtable parameter;
  /**
   * Date (yyyymmdd) of the last load through tabelleAktualisieren; it is empty at first, so the
   * first call always loads the file.
   */
  private String parameterDatum = "";
  private String maschinenDatum = "";
  private int anzahl = 0;

  public SN_ParameterVUDL(String datei, String sys, String sG) {
    fname = datei;
    system = sys;
    sachGebiet = sG;
    parameter = new Hashtable();
  }

  public int tabelleAktualisieren() {
    // This local count hides the field anzahl and stays 0 when the table is already current, so 0
    // means either that nothing was reloaded or that the file was empty or unreadable.
    int anzahl = 0;
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("ECT"));
    String jahr = "" + calendar.get(Calendar.YEAR);
    String monat = "" + (calendar.get(Calendar.MONTH) + 1);
    String tag = "" + calendar.get(Calendar.DATE);
    // Month and day are zero-padded so the date always has eight digits, e.g. month 3 becomes
    // "03"; without this, comparing strings in releasePruefung would not follow date order.
    if (monat.length() == 1) {
       monat = "0" + monat;
    }
    if (tag.length() == 1) {
       tag = "0" + tag;
    }
    maschinenDatum = jahr + monat + tag;

    if (maschinenDatum.equals(parameterDatum) != true) {
    	anzahl = dateiLesen();
    }
    return anzahl;
  }

  public int dateiLesen() {

    anzahl = 0;
    File testFile;
    try {
      testFile = new File(fname);
    }
    catch(Exception e) {
      System.out.println("FEHLER - Datei   '" +
                         fname +
                         "'   konnte nicht geoeffnet werden !");
      return anzahl;
    }
    // A missing file returns before the table is cleared, so the old entries and parameterDatum
    // stay, and the next tabelleAktualisieren call tries again.
    if (testFile.exists() != true) {
    	System.out.println("FEHLER - Datei   '" +
                   fname +
                   "'   konnte nicht geoeffnet werden !");
    	return anzahl;
    }
    parameter.clear();
    parameterDatum = "";
    try (FileInputStream fs = new FileInputStream(fname);
         BufferedReader  bs = new BufferedReader(new InputStreamReader(fs))) {

      String  zeile;
      while((zeile = bs.readLine()) != null) {
        // Only lines of at least 28 characters become entries: characters 0 to 19 are the key,
        // padding included, and 20 to 27 the date; later characters are ignored, and a repeated
        // key keeps the value of the last line.
        if (zeile.length() >= 28) {
          String key = zeile.substring(0,20);
          String value = zeile.substring(20,28);
          parameter.put(key,value);
        }
        // Every line is counted, including short ones that produced no entry.
        anzahl++;
      }
    }
    catch(IOException e) {

      String fehler = e.getMessage();
      System.out.println("Fehler beim Lesen der Parameterdatei   '" +
                         fname +
                         "'   " +
                         fehler);
    }
    // This is set even after a read error, so a failed read is not retried until the date changes;
    // if dateiLesen is called before tabelleAktualisieren, maschinenDatum is still empty.
    parameterDatum = maschinenDatum;
    return anzahl;
  }

  public boolean releasePruefung(String schluessel) {
    // The key is the subject area followed by schluessel and must match the 20-character key from
    // the file exactly, padding included.
    String key = sachGebiet + schluessel;
    String datum = null;
    datum = gibDatum(key);
    if (datum == null) {
      return false;
    }
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("ECT"));
    String jahr = "" + calendar.get(Calendar.YEAR);
    String monat = "" + (calendar.get(Calendar.MONTH) + 1);
    String tag = "" + calendar.get(Calendar.DATE);
    if (monat.length() == 1) {
       monat = "0" + monat;
    }
    if (tag.length() == 1) {
       tag = "0" + tag;
    }
    String vergleich = jahr + monat + tag;
    // Both strings are yyyymmdd, so string order is date order: a stored date after today gives a
    // positive result and false, while today or earlier gives true; a missing entry already
    // returned false.
    int erg = datum.compareTo(vergleich);
    if (erg > 0) {
      return false;
    } else {
      return true;
    }

  }

  public String gibDatumProduktion(String key) {
    String datum = null;
    String value = (String) parameter.get(key);
    if (value != null) {
      datum = value.substring(8,16);
    }
    return datum;
  }

  public String gibDatumTest(String key) {
    String datum = null;
    String value = (String) parameter.get(key);
    if (value != null) {
      datum = value.substring(0,8);
    }
    return datum;
  }

  /**
   * Gives the same result as gibDatumTest, the first eight characters of the entry;
   * releasePruefung uses this one.
   */
  public String gibDatum(String key) {
    String datum = null;
    String value = (String) parameter.get(key);
    if (value != null) {
      datum = value.substring(0,8);
    }
    return datum;
  }

}
