/*
 * Checks one message file for plausibility against the structure, record and value definition
 * files named in the PLAUSIPRUEFUNG section of an INI file. Both entry points run pruefen. main
 * prints to the console and ignores the result, while mainWithRc captures both streams in memory
 * and stores the captured text in the returned SN_Plausipruefer_RC. pruefen reads the whole
 * message into a byte array, places it in an SN_Nachrichteninfo for the configured subject area,
 * runs SN_Plausipruefung on it, reports the error list and can write a protocol file.
 */
package sn;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Plausipruefung;

/***********************************************************************
 * Klasse SN_Plausipruefer
 * ================
 * 
 * Prueft eine Nachrichtendatei anhand der in der Ini-Datei
 * angegebenen Struktur-, Datensatz- und Wertedefinitionen
 * und schreibt optional eine Protokolldatei.
 *************************************************************************
 */

public class SN_Plausipruefer {

  public static final String cvsId = "$Id: SN_Plausipruefer.java,v 2.0 2017/12/20 14:03:52 Mustermann Exp $";

  public static void main(String args[]) {
    pruefen(args, System.out, System.err);
  }
  
  
  /**
   * A null protokollDatei selects the two-element array, so pruefen sees two arguments and writes
   * no protocol file. Any non-null value, even "", selects three. Because the array always has two
   * or three elements, the usage branch of pruefen is never reached from here.
   */
  public static SN_Plausipruefer_RC mainWithRc(String iniDatei, String nachrichtenDatei, String protokollDatei) {
    String[] args = null;
    
    String[] twoArgs = {"", ""};
    String[] threeArgs = {"", "", ""};
    
    if (protokollDatei != null) { // Es gibt Protokoll-Datei-Parameter
      args = threeArgs;
      args[2] = protokollDatei;
    }
    else {
      args = twoArgs;
    }
    
    args[0] = iniDatei;
    args[1] = nachrichtenDatei;

    ByteArrayOutputStream outBytArrayOS = new ByteArrayOutputStream();
    ByteArrayOutputStream errBytArrayOS = new ByteArrayOutputStream();
    
    PrintStream out = new PrintStream(outBytArrayOS);                
    PrintStream err = new PrintStream(errBytArrayOS);
    
    SN_Plausipruefer_RC rc = pruefen(args, out, err);
    
    // The captured text replaces the outString and errString that pruefen put into the result. For
    // the early returns, the caller therefore gets the full console text instead of the short
    // message set there.
    rc.setOutString(outBytArrayOS.toString());
    rc.setErrString(errBytArrayOS.toString());
    
    return rc;
  }
    
  /**
   * fehlerfrei becomes true only when the check ran and found zero errors, and abbruch becomes
   * true only when an SN_Exception is caught. The wrong-argument and missing-SG returns leave both
   * false and carry their reason in the exception and message fields. Exceptions other than
   * SN_Exception are not caught and reach the caller.
   */
  private static SN_Plausipruefer_RC pruefen(String[] args, PrintStream out, PrintStream err) {

    // Pruefergebnis: fehlerfrei oder nicht
    boolean fehlerfrei = false;

    // Abbruch wegen irgendwelcher Fehler 
    boolean abbruch = false;

    // Optional gefangene Exception
    Exception thrownException = null;
    
    // O. gef. Fehlerliste
    SN_FehlerListe fehler = null;
    
    // Version
    out.println(getAppletInfo());
    out.println(getSubversionInfo());

    String usageInfo;
    
    if (args.length < 2 || args.length > 3) { 
      usageInfo = "usage: SN_Plausipruefer <Ini-Datei> <Nachrichten-Datei> [<Protokoll-Datei>]";
      
      out.println(usageInfo);
      
      Exception abbruchE = new Exception("Abbruch wegen falscher Anzahl Parameter");
      
      return new SN_Plausipruefer_RC(fehlerfrei, 
                                     abbruch, 
                                     abbruchE, 
                                     null, // Keine Fehlerliste 
                                     usageInfo, 
                                     abbruchE.getMessage());
    }

    try {

      // Eingabedatei lesen
      File nachrichtenDatei = new File(args[1]);

      // File.length() is 0 both for a file that does not exist and for an empty one, so both are
      // reported as not found.
      if (nachrichtenDatei.length() == 0)
	throw new SN_Exception("Nachrichtendatei " + args[1] + " nicht gefunden");
    
      byte nachricht[] = new byte[(int)(nachrichtenDatei.length())];
      
      try {
	try (FileInputStream fis = new FileInputStream(nachrichtenDatei)) {
	  fis.read(nachricht);
	}
      }
      catch (FileNotFoundException e) {
	throw new SN_Exception("Nachrichtentendatei " + args[1] + " nicht gefunden");
      }
      catch (IOException e) {
	throw new SN_Exception("Fehler beim Auslesen von " + args[1]);
      }
      
      // Gdv-Ini-Datei lesen
      File gdvIniFile = new File(args[0]); 
      
      if (!gdvIniFile.exists()) {
	throw new SN_Exception("GDV-Initialisierungsdatei " + args[0] + " nicht gefunden");
      }
      
      // Laden des Gdv-Initialisierungsfiles
      IniFile gdvIni = new IniFile(args[0], false);  
      
      // The section must contain at least one entry. The returned array is used only for this
      // presence check.
      String dateiTypen[] = gdvIni.getVariables("PLAUSIPRUEFUNG");
      if (dateiTypen.length == 0) throw new SN_Exception("Kein Feld fuer Plausipruefung in " + args[0] + " definiert");
    
      // Namen der Definitionsdateien aus der Ini-Datei lesen

      String strukturDatei = gdvIni.getValue("PLAUSIPRUEFUNG", "STRUKTUR");
      String datensatzDatei = gdvIni.getValue("PLAUSIPRUEFUNG", "DATENSAETZE");
      String werteDatei = gdvIni.getValue("PLAUSIPRUEFUNG", "WERTE");
      
      // Sachgebiet ermitteln. Bei fehlendem SG Pruefung abbrechen.
      String sachGebiet;
      // SG is checked before the three definition file names, and its absence is returned as a
      // result rather than thrown. That leaves abbruch false and writes nothing to err.
      sachGebiet = gdvIni.getValue("PLAUSIPRUEFUNG", "SG");
      
      if (sachGebiet.length() == 0) {
        
        String fehlerInfo1 = "FEHLER - Der Parameter 'SG' kann nicht in der Datei";
        String fehlerInfo2 = "'" + args[0] + "' gefunden werden!";

	out.println(fehlerInfo1);
	out.println(fehlerInfo2);

        Exception abbruchE = new Exception("Abbruch:" + fehlerInfo1 + " " + fehlerInfo2);
        
	return new SN_Plausipruefer_RC(fehlerfrei, 
                                       abbruch, 
                                       abbruchE,
                                       null,  
                                       fehlerInfo1 + "\n" + fehlerInfo2,
                                       abbruchE.getMessage());           
      }
      
      if (strukturDatei.equals("")) throw new SN_Exception("Keine Strukturdefinitions-Datei in " + args[0] + " definiert");
      if (datensatzDatei.equals("")) throw new SN_Exception("Keine Datensatzdefinitions-Datei in " + args[0] + " definiert");
      if (werteDatei.equals("")) throw new SN_Exception("Keine Wertedefinitions-Datei in " + args[0] + " definiert");

      // Nachrichteninfo zum Sachgebiet anlegen
      SN_Nachrichteninfo info = new SN_Nachrichteninfo(sachGebiet);
      
      // Nachricht in die Nachrichteninfo packen
      SN_Data_Bytearray ba = info.gibNachricht();
      // The message bytes go into the info object's byte holder, which is how pp.pruefe(info)
      // receives them.
      ba.bytearray = nachricht;
      
      // Plausipruefung erzeugen
      SN_Plausipruefung pp = new SN_Plausipruefung(strukturDatei, datensatzDatei, werteDatei, info.gibUFabrik());
      
      // Plausipr. ausfuehren
      fehler = pp.pruefe(info);
      
      int anzahlFehler = fehler.gibGroesse();
      
      String nachrichtenTyp = fehler.gibNachrichtenTyp();
      
      out.println("");
      
      // A null type means the message type was not recognised. The error count is still reported.
      if (nachrichtenTyp != null)
        out.println("Nachrichtentyp: " + nachrichtenTyp);
      else
        out.println("Nachrichtentyp: nicht erkannt");
      
      out.println("");
      
      out.println("Anzahl der Fehler: " + anzahlFehler);
      
      out.println("");
      
      if (anzahlFehler > 0)
	fehler.ausgeben(out);
      else {
	out.println("Nachricht OK !");
	fehlerfrei = true;
      }
      
      // The protocol file is written whenever a third argument is present, whether or not errors
      // were found.
      if (args.length == 3) {
	fehler.schreibeProtokollDatei(args[2]);
      }
    }
    catch (SN_Exception e) {
      abbruch = true;
      thrownException = e;
      
      err.println("Ausnahmefehler aufgetreten:");
      err.println(e);
      err.println("Programmabbruch.");
    }
    
    // Both text fields are null here and only mainWithRc fills them. fehler stays null if an
    // SN_Exception occurred before the check ran.
    return new SN_Plausipruefer_RC(fehlerfrei, abbruch, thrownException, fehler, null, null);    
  } // Ende meth. pruefen()



  // AppletInfo auslesen
  public static String getAppletInfo() {

    StringBuffer version = new StringBuffer();
    String zeile;

    // Looked up relative to package sn. A missing resource makes the InputStreamReader constructor
    // throw NullPointerException, which yields the fallback " ".
    InputStream eingabe = SN_Plausipruefer.class.getResourceAsStream("a_SN_Plausipruefer.txt");

    try (BufferedReader br = new BufferedReader(new InputStreamReader(eingabe))) {
      while ((zeile = br.readLine()) != null) {
        version.append(zeile + "\n");
      }
    }
    catch (Exception e) {
      return (" ");
    }

    return (version.toString());
  }


  // Subversion-Revision auslesen
  public static String getSubversionInfo() {

    StringBuffer subversion = new StringBuffer();
    String zeile;

    InputStream eingabe = SN_Plausipruefer.class.getResourceAsStream("a_Subversion.txt");

    try (BufferedReader br = new BufferedReader(new InputStreamReader(eingabe))) {
      while ((zeile = br.readLine()) != null) {
        subversion.append(zeile + "\n");
      }
    }
    catch (Exception e) {
      return (" ");
    }

    return (subversion.toString());
  }



} // end of class
