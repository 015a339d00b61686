/*
 * Starts and runs the message processor: it takes a three-character server number from the local
 * IP address, prints version resources, and checks three arguments and both INI files. It then
 * reads the mandatory GDVNACHRICHTENVERARBEITER settings and returns with a message at the first
 * missing or non-numeric one. Participant data supplies the VUDL queue list. SSE, CFM and ANR also
 * load a VUDL parameter table, while KSA fills static file-name parts. A loop calls
 * SN_Steuerung.steuere, bracketed by start and stop logging, until it returns 999 or the system
 * errors reach MAXSYSTEMFEHLER; static getters expose the values main sets.
 */
package sn;

import com.ibm.mq.MQMessage;

import gdv.nachrichten.SatzartElemente;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Array;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_ParameterVUDL;
import sn.hilfsklassen.SN_TeilnehmerDaten;
import sn.nachrichtenuebertragung.SN_BZSTNachrichtenauslesung;
import sn.nachrichtenuebertragung.SN_BZSTNachrichtenversendung;
import sn.steuerung.SN_Steuerung;
import sn.steuerung.SN_UtilKSA;
import sn.steuerung.SN_UtilKSA_TC;

/**
 * Hauptprogramm von GDVNachrichtenverarbeiter
 */
public class SN_GDVNachrichtenverarbeiter {

    static String ipNummer = "000"; // letzter Teil der IP-Adresse des Servers (genau 3 Zeichen)
    /**
     * Taken unchanged from the third argument and not checked for being numeric.
     */
    static String appNr = "0"; // Applikation-Nr. aus dem dritten Aufrufparameter
    static Runtime runt = null;
    
    // Zusaetzliche Parameter, die nur in der KSA benoetigt werden und fuer die Dateinamen
    static String ksavk = "";
    /**
     * Like ksavk and accountid, this is filled only for subject area KSA, lower-cased, and becomes
     * part of the prefix built by getFileNameBeginn.
     */
    static String bzstnr = "";
    static String accountid = "";
    /**
     * Set from SYSTEM for every subject area; once main gets past the check it is exactly
     * "Produktion", "Entwicklung" or "Test".
     */
    static String system = "";
    /**
     * Set to "KSA" only in the KSA branch, so for every other subject area getSachgebiet returns
     * "".
     */
    static String sg = "";

    /**
     * Hauptprogramm-Einsprung
     * @param args
     *            Namen der beiden INI-Dateien (Config und Teilnehmer),
     *            Applikation-Nr.
     * */
    public static void main(String[] args) {
        // lokale Variablen zur Behandlung aller Eingabeparameter
        String iniDateiName1 = ""; // Konfigurationsdatei-Name
        String iniDateiName2 = ""; // Teilnehmerdaten-Datei-Name

        String gdvNetzServer = "";
        String dlNetzServer = "";
        String gdvNetzQMgrName = "";
        String dlNetzQMgrName = "";
        // The -1 ports and limit are never used as such: each missing or non-numeric value returns
        // before the loop.
        int gdvNetzQMgrPort = -1;
        int dlNetzQMgrPort = -1;
        String gdvNetzChannel = "";
        String dlNetzChannel = "";
        String gdvNetzPrefix = "";
        String id = "";
        int maxSystemfehler = -1;
        String sachGebiet = "";
        SN_Data_Array vudlArray = new SN_Data_Array();
        // Stays null unless the subject area is SSE, CFM or ANR, and is passed to steuere as null
        // in that case.
        SN_ParameterVUDL pvudl = null;
        String parameterVUDL = "";

        // Runtime-Objekt ermitteln
        runt = Runtime.getRuntime();

        // IP-Adresse ermitteln
        try {
            final InetAddress ia = InetAddress.getLocalHost();
            final String ipAdresse = ia.getHostAddress();
            // For an address without a dot, such as IPv6, lastIndexOf gives -1, substring(0) keeps
            // the whole address, and the length check below turns it into "999".
            int letzterPunkt = ipAdresse.lastIndexOf(".");
            ipNummer = ipAdresse.substring(letzterPunkt + 1);
            // The order of these checks matters: a one-character part becomes three characters and
            // therefore skips the two-character check that follows.
            if (ipNummer.length() == 1) {
                ipNummer = ipNummer + "  ";
            }
            if (ipNummer.length() == 2) {
                ipNummer = ipNummer + " ";
            }
            if (ipNummer.length() > 3) {
                ipNummer = "999";
            } // 3 Stellen fuer Server-Nummer

        } catch (Exception e) {
            // If the local host cannot be resolved, the program ends before printing anything
            // else.
            System.out.println("Fehler beim Ermitteln der IP-Adresse !");
            return;
        }

        // Programminfo output
        System.out.println(getAppletInfo());
        // Version information is printed before the argument check, so a wrong call still shows
        // it.
        System.out.println(getSubversionInfo()); 

        // Anzahl der Parameter ueberpruefen
        if (args.length != 3) {
            System.out.println("FEHLER - Falsche Anzahl Parameter!");
            System.out.println("Syntax: SN_GDVNachrichtenverarbeiter <Name der Konfigurations-Ini> <Name der Teilnehmer-Ini> <Nr. der Applikation>");
            return;
        }

        // Dateinamen der INI-Dateien merken
        iniDateiName1 = args[0];
        iniDateiName2 = args[1];

        // Nr. der Applikation setzen
        appNr = args[2];

        // pruefen, ob beide INI-Dateien existieren
        File testFile;
        try {
            testFile = new File(iniDateiName1);
        } catch (Exception e) {
            System.out.println("FEHLER - Datei '" + iniDateiName1 + "' konnte nicht geoeffnet werden!");
            return;
        }
        // Both files are only checked for existence here; their content is read afterwards by
        // IniFile.
        if (!testFile.exists()) {
            System.out.println("FEHLER - Datei '" + iniDateiName1 + "' konnte nicht geoeffnet werden!");
            return;
        }

        try {
            testFile = new File(iniDateiName2);
        } catch (Exception e) {
            System.out.println("FEHLER - Datei '" + iniDateiName2 + "' konnte nicht geoeffnet werden!");
            return;
        }
        if (!testFile.exists()) {
            System.out.println("FEHLER - Datei '" + iniDateiName2 + "' konnte nicht geoeffnet werden!");
            return;
        }

        // INI-Datei anlegen und Parameter auslesen/setzen
        final IniFile iniDatei = new IniFile(iniDateiName1, iniDateiName2, false);

        // Every mandatory key is read from section GDVNACHRICHTENVERARBEITER; an empty result
        // counts as missing, and the message always names the configuration file.
        gdvNetzServer = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "GDVNETZSERVER");

        if (gdvNetzServer.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'GDVNETZSERVER' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }

        dlNetzServer = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "DLNETZSERVER");

        if (dlNetzServer.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'DLNETZSERVER' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }

        gdvNetzQMgrName = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "GDVNETZQMGRNAME");

        if (gdvNetzQMgrName.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'GDVNETZQMGRNAME' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }

        dlNetzQMgrName = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "DLNETZQMGRNAME");

        if (dlNetzQMgrName.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'DLNETZQMGRNAME' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }

        final String tmpGDVNetzQMgrPort = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "GDVNETZQMGRPORT");
        if (tmpGDVNetzQMgrPort.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'GDVNETZQMGRPORT' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }

        // Umwandeln in Portnummer 
        try {
            // Integer.parseInt does not trim, so a value such as "1415 " with a trailing space is
            // rejected as not a number.
            gdvNetzQMgrPort = Integer.parseInt(tmpGDVNetzQMgrPort);
        } catch (Exception e) {
            System.out.println("FEHLER - Der Parameter 'GDVNETZQMGRPORT' muss eine Zahl sein!");
            return;
        }

        final String tmpDLNetzQMgrPort = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "DLNETZQMGRPORT");
        if (tmpDLNetzQMgrPort.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'DLNETZQMGRPORT' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }

        // Umwandeln in Portnummer
        try {
            dlNetzQMgrPort = Integer.parseInt(tmpDLNetzQMgrPort);
        } catch (Exception e) {
            System.out.println("FEHLER - Der Parameter 'DLNETZQMGRPORT' muss eine Zahl sein!");
            return;
        }

        gdvNetzChannel = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "GDVNETZCHANNEL");

        if (gdvNetzChannel.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'GDVNETZCHANNEL' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }

        dlNetzChannel = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "DLNETZCHANNEL");

        if (dlNetzChannel.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'DLNETZCHANNEL' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }

        gdvNetzPrefix = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "GDVNETZPREFIX");

        if (gdvNetzPrefix.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'GDVNETZPREFIX' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }

        final String tmpMaxSystemfehler = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "MAXSYSTEMFEHLER");
        if (tmpMaxSystemfehler.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'MAXSYSTEMFEHLER' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }

        // Umwandeln in Zahl
        try {
            // A value of zero or less means the main loop never runs, so only the start and stop
            // are logged.
            maxSystemfehler = Integer.parseInt(tmpMaxSystemfehler);
        } catch (Exception e) {
            System.out.println("FEHLER - Der Parameter 'MAXSYSTEMFEHLER' muss eine Zahl sein!");
            return;
        }

        // ID is optional: unlike the other keys, a null result becomes "" and no error is raised.
        id = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "ID");
        if (id == null) {
            id = "";
        }

        // Teilnehmerdaten-Datei auslesen...
        final SN_TeilnehmerDaten tD = new SN_TeilnehmerDaten(iniDatei);

        // VUDL holen; ohne Eingangsqueues wird die Verarbeitung beendet
        vudlArray.setzeArray(tD.holeVUDL());
        // Without any queue identifiers the program ends normally before any logging or
        // processing.
        if (vudlArray.gibArray().length == 0) {
            System.out.println("In der GDV-Initialisierungsdatei "+iniDateiName2+" sind keine Eingangsqueues zur Verarbeitung definiert!");
            System.out.println("\nVerarbeitung beendet!");
            return;
        }

        // pruefen, ob alle VUDL mit 'V' oder 'D' beginnen
        int hilfsZaehler = 0;
        for (hilfsZaehler = 0; hilfsZaehler < vudlArray.gibArray().length; hilfsZaehler++) {
            final char c = vudlArray.gibArrayElement(hilfsZaehler).charAt(0);
            // The comparison is case-sensitive, so an identifier starting with lower-case 'v' also
            // ends the program.
            if (c != 'V' && c != 'D') {
                System.out.println("Fehler: Der VUDL - Identifikator '" + vudlArray.gibArrayElement(hilfsZaehler)
                        + "' beginnt weder mit 'V' noch mit 'D'!");
                return;

            }
        }
        
        // Parameter SACHGEBIET auslesen
        sachGebiet = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "SG");

        if (sachGebiet.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'SG' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }
        
        // Parameter SYSTEM auslesen
        system = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "SYSTEM");

        if (system.length() == 0) {
            System.out.println("FEHLER - Der Parameter 'SYSTEM' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden!");
            return;
        }
        
        // Plausibility-Check 
        if ((!system.equals("Produktion"))&&(!system.equals("Entwicklung"))&&(!system.equals("Test"))) { 
            // The match is exact and case-sensitive, so "test" or "Produktion " is rejected.
            System.out.println("FEHLER - Eintrag im Parameter 'SYSTEM' in der Datei");
            System.out.println("'" + iniDateiName1 + "' ungueltig !");
            return;
        }
        
        //============== nur fuer SSE, CFM und ANR hier einlesen
            
        parameterVUDL = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "PARAMETERVUDL");
        
        // The subject area is compared in upper case, so "sse" also qualifies; PARAMETERVUDL is
        // read for every area but required only for these three.
        if ((sachGebiet.toUpperCase().equals("SSE"))||(sachGebiet.toUpperCase().equals("CFM"))||(sachGebiet.toUpperCase().equals("ANR"))) { 
             
        if (parameterVUDL.length() == 0) {
            System.out.println("FEHLER - Der Parameter ' PARAMETERVUDL ' kann nicht in der Datei");
            System.out.println("'" + iniDateiName1 + "' gefunden werden !");
            return;
        }
        
           //  Tabelle mit Konfig-Daten der VUDL aufbauen
            pvudl  = new SN_ParameterVUDL(parameterVUDL, system, sachGebiet.toUpperCase()); 
            // The table is built from the PARAMETERVUDL file for this system and subject area; a
            // count of zero ends the program.
            int anzahl = pvudl.tabelleAktualisieren();
            if (anzahl == 0)   {
                System.out.println("FEHLER - Keine Parameter VUDL in der Datei ");
                System.out.println("'" + parameterVUDL + "' vorhanden oder Datei existiert nicht !");
                return;     
            }

      
        }   // ENDE Lesen PARAMETERVUDL  
       
         
       //============== nur fuer KSA hier einlesen
        String ksaInfoSignatureAlgorythm = null;
        // The KSA values are read only for this subject area, matched case-insensitively like the
        // others.
        if (sachGebiet.toUpperCase().equals("KSA")) { 
          // **************
            ksavk= iniDatei.getValue("DATEINAME", "KSAVK").toLowerCase();     // muss immer kleingeschrieben werden
            // Werte fuer alle moeglichen Produktbezeichnungen beruecksichtigen:
            String ksapb = iniDatei.getValue("DATEINAME", "KSAPB");
            String fsapb = iniDatei.getValue("DATEINAME", "FSAPB");
            String ftcpb = iniDatei.getValue("DATEINAME", "FTCPB");
            String crspb = iniDatei.getValue("DATEINAME", "CRSPB");
            // All four product designations are handed over before the main loop starts, whether
            // or not they are empty.
            SN_UtilKSA_TC.injectPb(ksapb, fsapb, ftcpb, crspb);
            // Lower-cased because these values become parts of file names built by
            // getFileNameBeginn.
            bzstnr= iniDatei.getValue("DATEINAME", "BZSTNR").toLowerCase();   // muss immer kleingeschrieben werden
            accountid=   iniDatei.getValue("DATEINAME", "ACCOUNTID").toLowerCase();   // muss immer kleingeschrieben werden
            // Fixed to upper case regardless of how SG was written, e.g. "ksa" still gives "KSA".
            sg = "KSA";
            
            String infoSignatureAlgorythmus = iniDatei.getValue("KEYSTORE", "SIGNATUREALGORYTHM");
            // This text is used only in the start information printed below.
            ksaInfoSignatureAlgorythm =  "\nSachgebiet KSA            : KEYSTORE.SIGNATUREALGORYTHM=" + infoSignatureAlgorythmus + "\n";
            // **************
        }
       
        
        
        // Nun 'Startinformation' ausgeben
        System.out.println("Start der Verarbeitung mit folgenden Werten:");
        // The start information is printed only after every check has passed.
        System.out.println("GDV-Netz Server           : " + gdvNetzServer);
        System.out.println("DL-Netz Server            : " + dlNetzServer);
        System.out.println("GDV-Netz QMGR             : " + gdvNetzQMgrName);
        System.out.println("DL-Netz QMGR              : " + dlNetzQMgrName);
        System.out.println("GDV-Netz QMGR Port        : " + gdvNetzQMgrPort);
        System.out.println("DL-Netz QMGR Port         : " + dlNetzQMgrPort);
        System.out.println("GDV-Netz Channel          : " + gdvNetzChannel);
        System.out.println("DL-Netz Channel           : " + dlNetzChannel);
        System.out.println("GDV-Netz Prefix           : " + gdvNetzPrefix);
        System.out.println("Sachgebiet                : " + sachGebiet);
        System.out.println("Benutzerkennung           : '" + id + "'"); 
        System.out.println("max. Systemfehler         : " + maxSystemfehler);
        System.out.println("GDV-Initialisierungsdatei : " + iniDateiName1);
        System.out.println("GDV-Initialisierungsdatei : " + iniDateiName2);
        if (ksaInfoSignatureAlgorythm != null) {
            System.out.println(ksaInfoSignatureAlgorythm);
        }
        System.out.println("Die VUDL der zu bearbeitenden Queues:");
        hilfsZaehler = 0;
        // The list is numbered from 1 for display only; the array itself is indexed from 0.
        for (hilfsZaehler = 0; hilfsZaehler < vudlArray.gibArray().length; hilfsZaehler++) {
            System.out.println((hilfsZaehler + 1) + ") " + vudlArray.gibArrayElement(hilfsZaehler));
        }
        

       
       

        System.out.println("\nVerarbeitung laeuft...\n");
        
        
        // sagen, dass GDVNachrichtenverarbeiter loslaeuft
        SN_Steuerung.protokolliereStartStop(iniDatei,gdvNetzQMgrName,true);
        
        // Only results other than 0, 998 and 999 raise this counter; the loop ends when it reaches
        // maxSystemfehler.
        int anzahlSystemfehler = 0;
        long anzahlDurchlaeufe = 0;
        int fehler = 0;
        
        final SatzartElemente elem = new SatzartElemente();

        /***************************************************************
         * Hauptschleife: laeuft, bis MAXSYSTEMFEHLER erreicht ist oder
         * die Steuerung den Stop-Code 999 meldet.
         **************************************************************
         */
        while (anzahlSystemfehler < maxSystemfehler) {
            // Counts every pass, including those that end in an error.
            anzahlDurchlaeufe++;

            // Steuerung aufrufen...
            fehler = SN_Steuerung.steuere(vudlArray, gdvNetzServer, dlNetzServer, gdvNetzQMgrName,
                    dlNetzQMgrName, gdvNetzQMgrPort, dlNetzQMgrPort, gdvNetzChannel, dlNetzChannel,
                    gdvNetzPrefix, id, sachGebiet, iniDatei, pvudl, tD);

            // Test auf 'Stop'-Fehlercode (Stop wurde gesehen)
            if (fehler == 999) break;
            
            // Fehlerfall
            if (fehler != 0) {
            	
            	// Code 998 is neither success nor system error: it is reported, but the counter
            	// stays unchanged.
            	if (fehler == 998) {
            		System.out.println("Ignorierte Ende-Nachricht");
            	}
            	else {
                // With maxSystemfehler 3, the third error prints "3/3" and the status line, and
                // then the loop condition 3 < 3 ends the loop.
                anzahlSystemfehler++;
                System.out.println("!!!!WARNUNG: Systemfehler " + anzahlSystemfehler + "/"+ maxSystemfehler + " ist aufgetreten!");
            	}
            }
            // Printed after every pass except the one returning 999, because the break skips it.
            System.out.println("; #" + anzahlDurchlaeufe + "; Systemfehler: " + anzahlSystemfehler
                    + "/" + maxSystemfehler);

        }
        // GDV-Verarbeiter sagen, dass er nicht mehr laeuft...
        
        SN_Steuerung.protokolliereStartStop(iniDatei,gdvNetzQMgrName,false);

        // Both ways out of the loop, code 999 and the error limit, reach this point after the stop
        // has been logged.
        System.out.println("\nVerarbeitung beendet!");
        if (sachGebiet.toUpperCase().equals("KSA")) {
            // The BZST sessions for reading and sending are closed only for KSA, after the stop
            // has been logged.
            SN_BZSTNachrichtenauslesung.schliesseSession();        // BZST-Session beenden und Connection schliessen
            SN_BZSTNachrichtenversendung.schliesseSession();       // BZST-Session beenden und Connection schliessen
        }
        
    }

    // -------------------------------------------------------------------------
    /** Liest die Programm-Version aus a_SN_GDVNachrichtenverarbeiter.txt aus
	 *
	 */
    public static String getAppletInfo() {
    	StringBuffer version = new StringBuffer();
        // If the resource is missing, getResourceAsStream returns null, the InputStreamReader
        // constructor throws NullPointerException, and the catch returns a single space.
        InputStream eingabe = SN_GDVNachrichtenverarbeiter.class.getResourceAsStream("a_SN_GDVNachrichtenverarbeiter.txt");
        try (BufferedReader br = new BufferedReader( new InputStreamReader(eingabe)))
        {
        	String zeile;
        	while (( zeile = br.readLine() ) != null)
                version.append(zeile +"\n");
        }
        catch (Exception e) { 
        	return " "; 
        }
        return version.toString();

    }

	/**
	 * Reads the text resource a_Subversion.txt line by line in the same way as getAppletInfo; a
	 * missing or unreadable resource yields a single space.
	 */
	public static String getSubversionInfo(){ 
		StringBuffer subversion = new StringBuffer();
		InputStream eingabe = SN_GDVNachrichtenverarbeiter.class.getResourceAsStream("a_Subversion.txt");
		try (BufferedReader br = new BufferedReader( new InputStreamReader(eingabe)))
		{
			String zeile;
			while (( zeile = br.readLine() ) != null)
				subversion.append(zeile +"\n");
		}
		catch (Exception e) {
			return " ";
		}			
		return subversion.toString(); 
	}    

    /**
     * Combines server number and application number, e.g. "7  " and "2" give "7  /2".
     */
    public static String getIpAppNr() {
        return ipNummer + "/" + appNr;
    }

    public static String getIpNummer() {
        return ipNummer;
    }

    // -------------------------------------------------------------------------
    /** Prueft Speicherverbrauch und loest ggf. Garbage Collector aus.
     *  
     */
    private static void pruefeMemory(long grenzwert) {
        // Free headroom is the maximum heap minus the memory in use: max 512 MB, total 256 MB and
        // free 56 MB give 512 - 200 = 312 MB, and the collector is requested only if that is below
        // grenzwert.
        Runtime rt = Runtime.getRuntime();
        long xmx = rt.maxMemory();
        long xmt = rt.totalMemory();
        long xfr = rt.freeMemory();
        long memory = xmx - (xmt - xfr);
        if (memory < grenzwert) 
        {
            System.out.println("Memory kritisch, garbage collector gestartet "+ memory);
            rt.gc();
        }
    }

    public static String getAppNr() {
        return appNr;
    }

    // ======================= KSA =======================
    public static String getKsavk() {
        return ksavk;
    }

    public static String getFileNameBeginn(String produktbezeichnung) {
        // A null or blank product designation falls back to SN_UtilKSA_TC.KSA_DATEI_KENNUNG; a
        // non-blank one is used untrimmed, so " X" keeps its space.
        String pb = SN_UtilKSA_TC.KSA_DATEI_KENNUNG;
        if (produktbezeichnung != null  &&  !produktbezeichnung.trim().equals("")) {
            pb = produktbezeichnung;
        }
    	// With ksavk "abc", pb "X", bzstnr "123" and accountid "acc" this gives "abc_X_123_acc_".
    	return ksavk+"_"+pb+"_"+bzstnr+"_"+accountid+"_";
    }

    public static String getBzstnr() {
        return bzstnr;
    }

    public static String getAccountid() {
        return accountid;
    }

    public static String getSystem() {
        return system;
    }
    
    /**
     * Returns the KSA marker set in main, not the SG parameter itself.
     */
    public static String getSachgebiet() {   
        return sg;
    }
    
    /**
     * Liest den Applikationsspezifischen Dateinamen (Produktbezeichnung) aus dem Dateinamen
     * aus und traegt diesen in den dataArray-Struct ein (in dessen String 'additionalInfo')
     * 
     * @param fileNameLang
     * @param nachricht
     */
    public static void fuelleApplicationIdDataPB(String fileNameLang, SN_Data_Bytearray nachricht) {
        // Without the check, only the value from the file name is stored, and the boolean result
        // is discarded.
        fuelleUndPruefeApplicationIdDataPB(fileNameLang, nachricht, false);
    }

    /**
     * Liest den Applikationsspezifischen Dateinamen (Produktbezeichnung) aus dem Dateinamen
     * und aus dem Inhalt der Nachricht aus und traegt diesen Inhalt in den dataArray-Struct ein (in dessen String 'additionalInfo').
     * Ergebnis: true, falls keine Unstimmigkeit vorliegt.
     * 
     * @param fileNameLang
     * @param nachricht
     * 
     * @return true: alles O.K.
     */
    public static boolean fuelleUndPruefeApplicationIdDataPB(String fileNameLang, SN_Data_Bytearray nachricht) {
        return fuelleUndPruefeApplicationIdDataPB(fileNameLang, nachricht, true);
    }

    /**
     * Takes the product designation from the long file name; with withCheck it also reads it from
     * the message, stores the message value and reports whether the two agree.
     */
    public static boolean fuelleUndPruefeApplicationIdDataPB(String fileNameLang, SN_Data_Bytearray nachricht, boolean withCheck) {
        boolean warning = false;
        String produktBeschreibung = SN_UtilKSA.getProduktBeschreibungAusFilenameLang(fileNameLang);  
        if (withCheck) {
            final String checkedPB = SN_UtilKSA.getProduktBeschreibungAusNachricht(nachricht);
            // A mismatch is either a non-null file-name value that differs from the message value,
            // or no file-name value while the message has one; e.g. file "A" and message null is a
            // mismatch.
            if ((produktBeschreibung != null && !produktBeschreibung.equals(checkedPB)) ||
                         produktBeschreibung == null  &&  checkedPB != null) {
                warning = true; // ProduktBeschreibung widerspricht sich zwischen Dateiname und Inhalt (falls beides vorhanden)
            }
            // When checking, the value from the message wins even if it disagrees with the file
            // name or is null.
            produktBeschreibung = checkedPB;
        }
        nachricht.additionalInfo = produktBeschreibung;
        
        // Without withCheck, warning stays false, so the result is always true.
        return !warning;
    }

    /**
     * Allgemeine Behandlung von nicht gesetzten applicationIdData: Vorliegende Daten werden trim()-t
     * 
     * @param nachricht
     * @param snBytearray
     */
    public static void fuelleApplicationIdData(MQMessage nachricht, SN_Data_Bytearray snBytearray) {
        // A message without applicationIdData gets empty strings for both fields rather than null.
        if (nachricht.applicationIdData == null) {
            snBytearray.fileName = ""; 
            snBytearray.additionalInfo = ""; 
        } else {
            snBytearray.fileName = nachricht.applicationIdData.trim();
            // Unlike the null branch, additionalInfo here is whatever SN_UtilKSA derives from
            // snBytearray, not a fixed empty string.
            final String pb = SN_UtilKSA.getProduktBeschreibungAusNachricht(snBytearray);
            snBytearray.additionalInfo = pb; 
        }        
    }
    
    // ====================================================
    
}
