/*
 * Sends one file as a message to the queue of a VUDL, driven by four or five command-line
 * arguments and the NACHRICHTENVERSENDER section of an INI file. Each setting is read and checked
 * in a fixed order, and the first one that is missing or malformed stops the run with a console
 * message. Once the file length is known to be nonzero, all values are handed to the factory of an
 * SN_Nachrichteninfo built for the subject area (SG). The integer that comes back decides between
 * a success line and a numbered error legend. The two static readers load banner text from
 * classpath resources next to the class.
 */
package sn;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Nachrichteninfo;

/**********************************************************************
 * SN_Nachrichtenversender
 *
 * Stellt eine Datei als Nachricht in die Queue einer VUDL ein.
 *
 * benoetigt 4 oder 5 Parameter:
 * Parameter 1: Dateiname der zu versendenden Datei
 * Parameter 2: VUDL der Empfaengerqueue
 * Parameter 3: Name der INI-Datei
 * Parameter 4: VU / DL emulieren ? 'J/N'
 * Parameter 5 (optional): Benutzerkennung
 **********************************************************************
 */

public class SN_Nachrichtenversender {

  /**
   * Every failure path prints to standard output and returns normally, and System.exit is never
   * called, so no exit status tells a failed send from a successful one.
   */
  public static void main(String args[]) {


    // Sammelvariablen
    String vudl = "";
    String gdvNetzServer = "";
    String dlNetzServer = "";
    String dateiname = "";
    String gdvNetzQMgrName = "";
    String dlNetzQMgrName = "";
    // The -1 ports and empty strings are placeholders. Every path that would leave one unset
    // returns before the send call, so each value is overwritten from the arguments or the INI
    // file before it is used.
    int gdvNetzQMgrPort = -1;
    int dlNetzQMgrPort = -1;
    String gdvNetzChannel = "";
    String dlNetzChannel = "";
    String gdvNetzPrefix = "";
    int dateilaenge = -1;
    boolean emulator = false;
    String id = "";
    String sachGebiet = "";
    String iniDateiName = "";

    // Version
    System.out.println(getAppletInfo());
    System.out.println(getSubversionInfo());

    /////////////////////
    // Parameter lesen //
    /////////////////////

    // Anzahl der Parameter testen
    if ((args.length != 4) && (args.length != 5)) {
      // Only four or five arguments are accepted. With three or six, this usage text is shown
      // before anything is read from disk.
      System.out.println("FEHLER - Falsche Anzahl Parameter!");
      System.out.println("Syntax: SN_Nachrichtenversender <Name der zu versendenden Datei>");
      System.out.println("                                <VUDL der Empfaengerqueue>");
      System.out.println("                                <Name der Konfiguration.ini>");
      System.out.println("                                <VU / DL emulieren (J/N)>");
      System.out.println("                                [<Benutzerkennung>]");
      return;
    }

    // Parameter der Kommandozeile uebergeben

    dateiname = args[0];
    vudl = args[1];
    iniDateiName = args[2];

    /////////////////////////////////
    // Emulatormodus ermitteln     //
    /////////////////////////////////
    if ((args[3].compareTo("J") != 0) && (args[3].compareTo("N") != 0)) {
      // compareTo compares exact characters, so the switch is case-sensitive. Only "J" or "N"
      // passes; "j", "n" or "Ja" land here and stop the run.
      System.out.println("FEHLER - Bei 'VU/DL emulieren bitte 'J' oder 'N' eingeben.");
      return;
    }
    if (args[3].compareTo("J") == 0) {
      emulator = true;
      // Emulation only sets this boolean here. The flag is then passed to steuerEinstellen, and
      // the notice says the message goes to the IN queue.
      System.out.println("EMULATIONSMODUS AKTIV!! - Nachricht wird in die IN-QUEUE gestellt!");
    }

    // Eine evtl. mitgegebene Id auslesen
    id = "";
    // Without a fifth argument the id stays the empty string. It is still passed on and appears as
    // '' in the summary.
    if (args.length == 5)
      id = args[4];

    ////////////////////////////
    // Uebergebene ini-Datei  //
    ////////////////////////////

    IniFile iniDatei = new IniFile(iniDateiName, false);

    /////////////
    // Adresse //
    /////////////

    gdvNetzServer = iniDatei.getValue("NACHRICHTENVERSENDER", "GDVNETZSERVER");
    // An empty value counts as a missing key. Every later INI check follows this pattern, and the
    // first failure ends the run, so a missing key further down is reported only once the earlier
    // ones are present.
    if (gdvNetzServer.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'GDVNETZSERVER' kann nicht in der Datei");
      System.out.println("'" + iniDateiName + "' gefunden werden!");
      return;
    }
    dlNetzServer = iniDatei.getValue("NACHRICHTENVERSENDER", "DLNETZSERVER");
    if (dlNetzServer.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'DLNETZSERVER' kann nicht in der Datei");
      System.out.println("'" + iniDateiName + "' gefunden werden!");
      return;
    }

    ////////////
    // QMGR   //
    ////////////

    gdvNetzQMgrName = iniDatei.getValue("NACHRICHTENVERSENDER", "GDVNETZQMGRNAME");
    if (gdvNetzQMgrName.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'GDVNETZQMGRNAME' kann nicht in der Datei");
      System.out.println("'" + iniDateiName + "' gefunden werden!");
      return;
    }

    dlNetzQMgrName = iniDatei.getValue("NACHRICHTENVERSENDER", "DLNETZQMGRNAME");
    if (dlNetzQMgrName.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'DLNETZQMGRNAME' kann nicht in der Datei");
      System.out.println("'" + iniDateiName + "' gefunden werden!");
      return;
    }

    //////////
    // PORT //
    //////////

    String tmpGDVNetzQMgrPort = iniDatei.getValue("NACHRICHTENVERSENDER", "GDVNETZQMGRPORT");
    if (tmpGDVNetzQMgrPort.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'GDVNETZQMGRPORT' kann nicht in der Datei");
      System.out.println("'" + iniDateiName + "' gefunden werden!");
      return;
    }
    else {
      try {
        // Integer.parseInt rejects anything that is not a plain decimal int, such as "14a4" or a
        // value above 2147483647, and the catch turns this into the 'muss eine Zahl sein' message.
        // A negative value such as "-5" parses and is accepted.
        gdvNetzQMgrPort = Integer.parseInt(tmpGDVNetzQMgrPort);
      }
      catch (Exception e) {
        System.out.println("FEHLER - Der Parameter 'GDVNETZQMGRPORT' muss eine Zahl sein!");
        return;
      }
    }
    String tmpDLNetzQMgrPort = iniDatei.getValue("NACHRICHTENVERSENDER", "DLNETZQMGRPORT");
    if (tmpDLNetzQMgrPort.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'DLNETZQMGRPORT' kann nicht in der Datei");
      System.out.println("'" + iniDateiName + "' gefunden werden!");
      return;
    }
    else {
      try {
        dlNetzQMgrPort = Integer.parseInt(tmpDLNetzQMgrPort);
      }
      catch (Exception e) {
        System.out.println("FEHLER - Der Parameter 'DLNETZQMGRPORT' muss eine Zahl sein!");
        return;
      }
    }

    //////////////
    // CHANNEL ///
    //////////////

    gdvNetzChannel = iniDatei.getValue("NACHRICHTENVERSENDER", "GDVNETZCHANNEL");
    if (gdvNetzChannel.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'GDVNETZCHANNEL' kann nicht in der Datei");
      System.out.println("'" + iniDateiName + "' gefunden werden!");
      return;
    }

    dlNetzChannel = iniDatei.getValue("NACHRICHTENVERSENDER", "DLNETZCHANNEL");
    if (dlNetzChannel.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'DLNETZCHANNEL' kann nicht in der Datei");
      System.out.println("'" + iniDateiName + "' gefunden werden!");
      return;
    }

    //////////////
    // PREFIX ///
    //////////////

    gdvNetzPrefix = iniDatei.getValue("NACHRICHTENVERSENDER", "GDVNETZPREFIX");
    if (gdvNetzPrefix.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'GDVNETZPREFIX' kann nicht in der Datei");
      System.out.println("'" + iniDateiName + "' gefunden werden!");
      return;
    }

    //////////////////
    // Sachgebiet   //
    //////////////////
    sachGebiet = iniDatei.getValue("NACHRICHTENVERSENDER", "SG");

    // SG is used twice later: once to build the SN_Nachrichteninfo whose factory performs the
    // send, and once as a direct argument of that send call.
    if (sachGebiet.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'SG' kann nicht in der Datei");
      System.out.println("'" + iniDateiName + "' gefunden werden!");
      return;
    }

    /////////////////////////
    // Dateigroesse testen //
    /////////////////////////

    // Dateigroesse feststellen
    SN_Datei meineDatei = new SN_Datei(new File(dateiname));

    // Only a length of exactly 0 stops the run here. The check comes before steuerEinstellen, so
    // no connection is attempted for such a file, and the message covers both a missing and an
    // empty file.
    dateilaenge = meineDatei.gibLaenge();

    if (dateilaenge == 0) {
      System.out.println("FEHLER - Die Datei '"+ dateiname + "'");
      System.out.println("wurde nicht gefunden oder hat die Laenge 0.");
      return;
    }

    ////////////////////////////////
    // Nachrichtenversendung      //
    ////////////////////////////////

    // Rueckgabe-Fehlervariable vorbelegen
    int versendungsFehler=0;

    // Bytearray wird hier nicht belegt und bleibt 'null'
    byte bytearray[] = null;

    /////////////////////////////////
    // Version anzeigen            //
    /////////////////////////////////

    System.out.println(getAppletInfo());
    System.out.println(getSubversionInfo());

    // The summary echoes each value as it is passed to steuerEinstellen, including the emulation
    // flag and the quoted user id.
    System.out.println("Start der Versendung mit folgenden Werten:");
    System.out.println("Dateiname                 : " + dateiname);
    System.out.println("VUDL                      : " + vudl);
    System.out.println("GDV-Netz Server           : " + gdvNetzServer);
    System.out.println("DL-Netz Server            : " + dlNetzServer);
    System.out.println("GDV-Netz QMGR             : " + gdvNetzQMgrName);
    System.out.println("DL-Netz QMGR              : " + dlNetzQMgrName);
    System.out.println("GDV-Netz QMGR Port        : " + gdvNetzQMgrPort);
    System.out.println("DL-Netz QMGR Port         : " + dlNetzQMgrPort);
    System.out.println("GDV-Netz Channel          : " + gdvNetzChannel);
    System.out.println("DL-Netz Channel           : " + dlNetzChannel);
    System.out.println("GDV-Netz Prefix           : " + gdvNetzPrefix);
    System.out.println("Emulation                 : " + emulator);
    System.out.println("Sachgebiet                : " + sachGebiet);
    System.out.println("Benutzerkennung           : '" + id + "'");
    System.out.println("\n");

    // Nachrichteninfo zum Sachgebiet anlegen
    SN_Nachrichteninfo nachrichtenInfo = new SN_Nachrichteninfo(sachGebiet);

    // ini-Datei an die Nachrichteninfo uebergeben
    nachrichtenInfo.setzeParamFile(iniDatei);

    // The factory comes from the subject-area info object after the INI file has been attached to
    // it, and the same INI object is also passed directly. The file goes in as the SN_Datei
    // wrapper. A result of 0 means success and any other value is treated as an error code.
    versendungsFehler = nachrichtenInfo.gibUFabrik().steuerEinstellen(vudl, 
							bytearray, 
							nachrichtenInfo, 
							gdvNetzServer, 
							dlNetzServer, 
							gdvNetzQMgrName, 
							dlNetzQMgrName, 
							gdvNetzQMgrPort, 
							dlNetzQMgrPort, 
							gdvNetzChannel, 
							dlNetzChannel, 
							gdvNetzPrefix, 
							iniDatei,
							emulator,
							id,
							sachGebiet,
							meineDatei);


    // For any nonzero code the full legend for codes 1 to 6 is printed, and the reader matches the
    // number against it. A code outside that range still gets the same legend.
    if (versendungsFehler !=0 ) {
      System.out.println("FEHLER - Die Nachrichtenversendung meldet Fehler Nummer: " + versendungsFehler);
      System.out.println("'1' - die uebergebene <VUDL> '" +  vudl + "' ist ungueltig!");
      System.out.println("'2' - die Verbindung zum GDV-Netz-Queuemanager liess sich nicht erzeugen!");
      System.out.println("'3' - die Verbindung zum DL-Netz-Queuemanager liess sich nicht erzeugen!");
      System.out.println("'4' - die Verbindung zur Queue liess sich nicht erzeugen!");
      System.out.println("'5' - die Nachricht liess sich nicht in die Queue einstellen");
      System.out.println("'6' - Fehler bei der Entschluesselung einer PAK-Nachricht!");
    }  else {
      System.out.println("Datei versendet.");
    }
  }


  // AppletInfo auslesen
  public static String getAppletInfo() {

    StringBuffer version = new StringBuffer();
    String zeile;

    // getResourceAsStream resolves the name relative to package sn and returns null if the
    // resource is absent. The InputStreamReader constructor then throws NullPointerException,
    // which the catch turns into a single space, just as it does for read errors.
    InputStream eingabe = SN_Nachrichtenversender.class.getResourceAsStream("a_SN_Nachrichtenversender.txt");

    try (BufferedReader br = new BufferedReader(new InputStreamReader(eingabe))) {
      while ((zeile = br.readLine()) != null) {
        // Each line gets its own "\n", so a two-line resource yields "a\nb\n" whatever its
        // original line endings were. The text is decoded with the platform default charset.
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

    // Reads a_Subversion.txt the same way as getAppletInfo, and a missing or unreadable resource
    // likewise gives " ".
    StringBuffer subversion = new StringBuffer();
    String zeile;

    InputStream eingabe = SN_Nachrichtenversender.class.getResourceAsStream("a_Subversion.txt");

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


}
