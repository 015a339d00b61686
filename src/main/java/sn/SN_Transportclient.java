/*
 * Runs a command-line transport client that reads a configuration INI and a participant INI,
 * checks every required setting, and then sends and/or receives message files through
 * SN_Transportierung. Settings are validated once before any transfer, and any failure there ends
 * the process with status 1. Each run makes up to VERSUCHE attempts, waiting WARTEZEIT minutes
 * between failed ones and stopping at the first success. With ENDLOSLAUF=JA the run repeats
 * forever after a pause, otherwise the program makes one run. Progress and errors go to the
 * console and, through the static protokollDatei, to the log file.
 */
package sn;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Delay;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.transportclient.SN_Transportierung;

public class SN_Transportclient {

	/**
	 * INI section for most settings; the VERSANDART and CHARACTERSETGET sections are instead keyed
	 * by the VU number.
	 */
	static final String GRUPPE = "TRANSPORTCLIENT";


	/**  Ablauf
	 *  -	Lese Konfigurations- und Teilnehmerinitialisierungsdatei
	 *  -	Nun wird in einer Schleife das Senden/Empfangen angestoßen
	 */
	public static void main(String[] args) {
		// versuche is the attempt limit per run, wartezeit the minutes between attempts,
		// pausezeitsekunden the seconds between runs in endless mode.
		int versuche			= 0;
		int wartezeit			= 0;
		int anzahlVersuche		= 0;
		int pausezeitsekunden	= 0;

		// doneOnce makes the outer loop run at least once; fertig marks a successful attempt;
		// fehler is set by any failed attempt and never cleared.
		boolean endlos			= false;
		boolean doneOnce		= false;
		boolean fehler			= false;
		boolean fertig			= false;

		String vuNr 				= "";
		String sendePfad			= "";
		String empfangsPfad			= "";
		String archivPfad			= "";
		String prefix				= "";
		String sachGebiet			= "";
		String uebermittlungsArt	= "";
		String pString				= "";
		String funktion				= "";
		String queueName			= "";

		File	gdvIniFile			= null;
		IniFile gdvIni				= null;
		SN_Transportierung transporter		= null;
		// The static log path is cleared before the configuration is read; the error handler below
		// logs with whatever value it holds at that moment.
		SN_Transportierung.protokollDatei	= "";
		SN_Nachrichteninfo info				= null;

		// When only one direction runs, the other count is never assigned, so the log line after a
		// successful attempt shows 0 for it.
		int gesendeteDateien	= 0;
		int empfangeneDateien	= 0;
		int characterSetGet		= 0;


		/**
		 * Ausgabe der Info-Datei
		 */
		System.out.println(getAppletInfo());
		System.out.println(getSubversionInfo());

		/**
		 * Zunächst müssen die Konfigurations- und Teilnehmerdatei überprüft werden. Die entsprechenden
		 * Pfadnamen müssen beim Start auf der Kommandozeile übergeben worden sein.
		 */
		if (args.length != 2) {
			System.out.println("FEHLER - Falsche Anzahl Parameter!");
			System.out.println("Syntax: SN_Transportclient <Name der Konfigurations-Ini> <Name der Teilnehmer-Ini>");
			System.exit(1);
		}

		try {
			// Sets the JVM-wide default locale before any configuration is read.
			Locale.setDefault(Locale.GERMANY);

			// Only existence is checked here, first for the configuration file and then for the
			// participant file; the same variable is reused for both.
			gdvIniFile = new File(args[0]);
			if (!gdvIniFile.exists()) {
				throw new SN_Exception("Die Initialisierungsdatei '" + args[0] + "' wurde nicht gefunden.");
			}

			gdvIniFile = new File(args[1]);
			if (!gdvIniFile.exists()) {
				throw new SN_Exception("Die Initialisierungsdatei '" + args[1] + "' wurde nicht gefunden.");
			}

			gdvIni = new IniFile(args[0], args[1], false);

			SN_Transportierung.protokollDatei = gdvIni.getValue( GRUPPE, "PROTOKOLLDATEI" );
			if (SN_Transportierung.protokollDatei.equals("")) {
				throw new SN_Exception("Die Protokolldatei ist nicht in der Initialisierungsdatei angegeben.");
			}

			// Each required key below that is empty raises SN_Exception, which the handler after
			// the try block reports, logs and turns into exit status 1.
			vuNr = gdvIni.getValue( GRUPPE, "VUNR" );
			if (vuNr.equals("")) {
				throw new SN_Exception("Ihre VU-Nummer ist nicht in der Initialisierungsdatei angegeben.");
			}
			sendePfad = gdvIni.getValue( GRUPPE, "SENDEN" );
			if (sendePfad.equals("")) {
				throw new SN_Exception("Das Sendeverzeichnis ist nicht in der Initialisierungsdatei angegeben.");
			}

			empfangsPfad = gdvIni.getValue( GRUPPE, "EMPFANGEN" );
			if (empfangsPfad.equals("")) {
				throw new SN_Exception("Das Empfangsverzeichnis ist nicht in der Initialisierungsdatei angegeben.");
			}

			prefix = gdvIni.getValue( GRUPPE, "PREFIX" );
			if (prefix.equals("")) {
				throw new SN_Exception("Der Kanalprefix ist nicht in der Initialisierungsdatei angegeben.");
			}

			archivPfad = gdvIni.getValue( GRUPPE, "ARCHIV" );
			if (archivPfad.equals("")) {
				throw new SN_Exception("Das Archivverzeichnis ist nicht in der Initialisierungsdatei angegeben.");
			}

			// Get Sachgebiet from IniFile
			sachGebiet = gdvIni.getValue( GRUPPE, "SG" );
			if (sachGebiet.length() == 0) {
				throw new SN_Exception("Das Sachgebiet ist nicht in der Initialisierungsdatei angegeben.");
			}

			// get Function from IniFile
			funktion = gdvIni.getValue( GRUPPE, "FUNKTION" );
			// Anything other than E or S, including an empty value, becomes "", which later means
			// both send and receive: "e" selects receive only, "x" selects both.
			funktion = funktion.toUpperCase();
			if ((!funktion.equals("E")) && (!funktion.equals("S")))
			{
				funktion = "";
			}

			//get Endlos and the Pausezeit from IniFile
			String endloslaufString		= gdvIni.getValue( GRUPPE, "ENDLOSLAUF" );
			// Endless mode needs the value JA, compared case-insensitively after trimming; the
			// pause then defaults to 60 seconds unless PAUSEZEITSEKUNDEN is set.
			if (endloslaufString != null && endloslaufString.trim().toUpperCase().equals("JA"))
			{
				endlos				= true;
				pausezeitsekunden	= 60; // Default Pause in Sekunden ist 60
				String pausezeitString	= gdvIni.getValue( GRUPPE, "PAUSEZEITSEKUNDEN" );
				if (pausezeitString != null && !pausezeitString.trim().equals(""))
				{
					try {
						pausezeitsekunden	= Integer.parseInt(pausezeitString);
					}
					catch (NumberFormatException ex) {
						throw new SN_Exception("Formatfehler in der Gruppe ["+GRUPPE+"]; der Wert 'PAUSEZEITSEKUNDEN' muss eine Zahl sein.");
					}
				}
			}

			// get Versuche and Wartezeit from IniFile
			String versucheString = gdvIni.getValue( GRUPPE, "VERSUCHE" );
			String wartezeitString = gdvIni.getValue( GRUPPE, "WARTEZEIT" );

			// check Format of Values
			try {
				// Both counts must be whole numbers of at least 1; a non-numeric value or 0 aborts
				// the start.
				versuche = Integer.parseInt(versucheString);
			}
			catch (NumberFormatException ex) {
				throw new SN_Exception("Formatfehler in der Gruppe ["+GRUPPE+"]; der Wert 'VERSUCHE' muss eine Zahl sein.");
			}
			if (versuche < 1)
			{
				throw new SN_Exception("'VERSUCHE' muss mindestens den Wert '1' haben.");
			}

			try {
				wartezeit	= Integer.parseInt(wartezeitString);
			}
			catch (NumberFormatException ex) {
				throw new SN_Exception("Formatfehler in der Gruppe ["+GRUPPE+"]; der Wert 'WARTEZEIT' muss eine Zahl sein.");
			}
			if (wartezeit < 1)
			{
				throw new SN_Exception("'WARTEZEIT' muss mindestens den Wert '1' haben.");
			}

			queueName = gdvIni.getValue( GRUPPE, "QUEUENAME" );
			// The queue name is uppercased; an empty value means no queue name is set on the
			// message info.
			queueName = queueName.toUpperCase();

			// Get uebertragungsart from IniFile
			uebermittlungsArt = gdvIni.getValue( "VERSANDART", vuNr );

			// check Uebertragungsart
			if (uebermittlungsArt.length() == 0) {
				throw new SN_Exception("Die Versandart ist nicht in der Initialisierungsdatei angegeben.");
			}
			uebermittlungsArt = uebermittlungsArt.toUpperCase();
			if ((!uebermittlungsArt.equals("S")) &&
					(!uebermittlungsArt.equals("F")) &&
					(!uebermittlungsArt.equals("G")) &&
					(!uebermittlungsArt.equals("K")) &&
					(!uebermittlungsArt.equals("V"))    )
			{
				throw new SN_Exception("Die Versandart ist nicht erlaubt.");
			}

			//get characterSetGet from IniFile
			characterSetGet = 0;
			// Any failure, including a missing or non-numeric entry, leaves 0, and the value is
			// printed only when it is nonzero.
			try
			{
				characterSetGet = Integer.parseInt(gdvIni.getValue( "CHARACTERSETGET" , vuNr ));
			}
			catch (Exception e)
			{
				characterSetGet = 0;
			}

			// erstes Bildschirmecho nach Start des Programms
			System.out.println("\nDer Nachrichtentransport wird nun mit folgenden Einstellungen gestartet:");
			System.out.println("Ihre VU/DL-Nummer     = "+vuNr);
			System.out.println("Sachgebiet            = "+sachGebiet);

			System.out.println("Versandverzeichnis    = "+sendePfad);
			System.out.println("Empfangsverzeichnis   = "+empfangsPfad);
			System.out.println("Archivverzeichnis     = "+archivPfad);
			System.out.println("Protokolldatei        = "+SN_Transportierung.protokollDatei);
			System.out.println("Versuche              = "+versuche);
			System.out.println("Wartezeit (min)       = "+wartezeit);
			if(characterSetGet != 0)
			{
				System.out.println("Characterset beim Get = "+characterSetGet);
			}
		}
		catch (SN_Exception e) {
			System.out.println("\nEs ist ein Fehler aufgetreten:");
			System.out.println(e.toString());
			System.out.println("Das Programm wird abgebrochen.");
			SN_Transportierung.schreibeProtokollEintrag("FEHLER: "+e.toString());

			if(transporter!= null)
			{
				transporter.beende();
			}

			System.exit(1);
		}
		catch (Exception ex) {
			System.out.println("Es ist ein unerwarteter Fehler aufgetreten:");
			System.out.println(ex.toString());
			System.out.println("Das Programm wird abgebrochen!");
			if(transporter!= null)
			{
				transporter.beende();
			}
			SN_Transportierung.schreibeProtokollEintrag("FEHLER: "+ex.toString());
			System.exit(1);
		}


		// Without endless mode this body runs exactly once, because doneOnce is set after the
		// first run.
		while (!doneOnce || endlos)
		{
			// Per-run state is reset so each run starts again at attempt 1.
			anzahlVersuche	= 0;
			fertig			= false;
			pString			= "";

			//
			// SCHLEIFE:  Empfang und Versand versuchen. Dabei werden alle Fehler
			// 		im Protokoll vermerkt.
			while ((!fertig) && (anzahlVersuche < versuche))
			{
				anzahlVersuche++;

				//Protokolldatei: Beginn des Versuchslaufs
				pString = ">>>> Beginn Versuch " + anzahlVersuche + "/" + versuche;
				System.out.println("\n"+pString);
				SN_Transportierung.schreibeProtokollEintrag(pString);

				// Only the listed subject areas get a -TC suffix. RIS keeps the configured
				// spelling, so "ris" gives "ris-TC", while "vvr" gives the fixed "VVR-TC"; any
				// other area is passed through unchanged.
				info = null;
				if (sachGebiet.equalsIgnoreCase("RIS"))
				{
					info = new SN_Nachrichteninfo(sachGebiet+"-TC");
				}
				else if (sachGebiet.equalsIgnoreCase("VVR"))
				{
					info = new SN_Nachrichteninfo("VVR"+"-TC");
				}
				else if (sachGebiet.equalsIgnoreCase("MDF"))
				{
					info = new SN_Nachrichteninfo("MDF"+"-TC");
				}
				else if (sachGebiet.equalsIgnoreCase("KSA"))
				{
					info = new SN_Nachrichteninfo("KSA"+"-TC");
				}
				else if (sachGebiet.equalsIgnoreCase("BAT"))
				{
					info = new SN_Nachrichteninfo("BAT"+"-TC");
				}
				else
				{
					info = new SN_Nachrichteninfo(sachGebiet );
				}


				// The message info is rebuilt for each attempt, and its factory reads the INI
				// before the transporter is built from it.
				info.setzeGdvTc();

				if (!queueName.equals(""))
				{
					info.setzeQueueName(queueName);
				}

				info.gibUFabrik().leseAusIniDatei(gdvIni);

				try {
					// A new transporter is created for each attempt with the send directory as its
					// starting path.
					transporter = new SN_Transportierung(gdvIni, sendePfad, archivPfad, info.gibUFabrik() );

					// Versenden
					if (funktion.equals("") || funktion.equals("S"))
					{
						gesendeteDateien = transporter.versendeDateienVU(vuNr, prefix, gdvIni, info );
						System.out.println("Gesendete Dateien: "+gesendeteDateien);
					}

					// Empfangen
					if (funktion.equals("") || funktion.equals("E"))
					{
						// The path is switched to the receive directory only here, so the send
						// step must run before this one.
						transporter.setzePfad(empfangsPfad);
						empfangeneDateien = transporter.empfangeDateienVU(vuNr, characterSetGet);
						System.out.println("Empfangene Dateien: "+empfangeneDateien);
					}

					//Protokolldatei Anzahl gesendet/empfangen
					SN_Transportierung.schreibeProtokollEintrag("Gesendet:"+gesendeteDateien + " Empfangen:"+empfangeneDateien);
					// fertig becomes true only after every selected step has completed without an
					// exception.
					transporter.beende();
					fertig = true;

				}
				catch (SN_Exception e) {
					System.out.println("\nEs ist ein Fehler aufgetreten: ");
					System.out.println(e.toString());
					SN_Transportierung.schreibeProtokollEintrag("FEHLER: "+e.toString());
					if(transporter!= null)
					{
						transporter.beende();
					}

					// fehler stays set for the rest of the program, even when a later attempt
					// succeeds.
					fehler		= true;
				}
				catch (Exception ex) {
					System.out.println("Es ist ein unerwarteter Fehler aufgetreten:");
					System.out.println(ex.toString());
					if(transporter!= null)
					{
						transporter.beende();
					}
					SN_Transportierung.schreibeProtokollEintrag("FEHLER: "+ex.toString());
					fehler = true;
				}

				//Protokolldatei: Ende des Versuchslaufs
				pString = "<<<< Ende Versuch " + anzahlVersuche + "/" + versuche;
				System.out.println(pString+"\n");
				SN_Transportierung.schreibeProtokollEintrag(pString);

				// When every attempt has failed outside endless mode, the program ends with exit
				// code 1, after the end marker has been logged.
				if (fehler && !fertig && !endlos && anzahlVersuche >= versuche) {
					System.exit(1);
				}

				// Vor dem nächsten Versuch warten
				if ((!fertig) && (anzahlVersuche < versuche))
				{
					System.out.println("*** Wartezeit : " +wartezeit+ " Minute(n)");
					SN_Delay myDelay = new SN_Delay();
					myDelay.delay(wartezeit*60*1000);
				}

			}
			doneOnce=true;

			// In endless mode failed runs do not stop the program; after the pause, for example 60
			// s giving 60000 ms, a new run starts at attempt 1.
			if (endlos)
			{
				System.out.println("*** Pausezeit : "+pausezeitsekunden+" Sekunde(n)");
				SN_Delay myDelay   = new SN_Delay();
				myDelay.delay(pausezeitsekunden*1000);
			}
		}

	}

	/**
	 * Reads the text resource stored beside this class line by line and returns it with a newline
	 * after each line; if the resource is missing or unreadable, the exception is caught and " "
	 * is returned.
	 */
	public static String getAppletInfo()
	{
		StringBuffer version = new StringBuffer();

		InputStream eingabe = SN_Transportclient.class.getResourceAsStream("a_SN_TransportClient.txt");

		try (BufferedReader br = new BufferedReader(new InputStreamReader(eingabe))) {
			String zeile;
			while ((zeile = br.readLine()) != null)  {
				
				version.append(zeile + "\n");
			}
		}
		catch (Exception e){
			return " ";
		}

		return version.toString();
	}

	/**
	 * Works like getAppletInfo but reads a_Subversion.txt, likewise returning " " on failure.
	 */
	public static String getSubversionInfo()
	{
		StringBuffer subversion = new StringBuffer();

		InputStream eingabe = SN_Transportclient.class.getResourceAsStream("a_Subversion.txt");

		try (BufferedReader br = new BufferedReader(new InputStreamReader(eingabe))) {
			String zeile;
			while ((zeile = br.readLine()) != null)  {
				
				subversion.append(zeile + "\n");
			}
		}
		catch (Exception e){
			return " ";
		}

		return subversion.toString();
	}
}
