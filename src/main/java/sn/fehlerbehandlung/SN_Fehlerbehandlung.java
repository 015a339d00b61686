package sn.fehlerbehandlung;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

import sn.hilfsklassen.IniFile;
import sn.javamail.EmailErzeugung;
import sn.protokollschreibung.SN_Protokollschreibung;

public class SN_Fehlerbehandlung { 
/** 
 * protokolliert Fehlermeldungen in einer Logdatei und versendet abhaengig von den
 * INI-Eintraegen eine E-Mail (je Fehler hoechstens einmal pro Stunde).
 */   
	private static final String defaultFehlerdatei = ".\\Fehler.log";
	/**
	 * holeFehlerdateiname resets this to the default for every logged message, so a changed
	 * FEHLERDATEI entry takes effect with the next message.
	 */
	private static String fehlerdatei = ".\\Fehler.log";

	/**
	 * Maps "code.fehlernummer" to the time in milliseconds of the last mail for that key. It is
	 * static and shared by all callers in the process. Entries are only ever overwritten, never
	 * removed for good.
	 */
	static Hashtable meldeTab   = new Hashtable();

	//-------------------------------------------------------------------------------------

	/**
	 * Fehlerbehandlung - versendet ggf. eine E-Mail und 
	 * protokolliert den Fehler in einer Logdatei
	 * 
	 * @param code		Modulnummer
	 * @param fehlernummer 	Fehlernummer
	 * @param fehlerbeschreibung		konkrete Fehlerbeschreibung
	 * @param iniDatei
	 */
	public static void behandleFehler(int code, int fehlernummer, String fehlerbeschreibung, IniFile iniDatei)
	{
		/* Fehlerbehandlung aufrufen */
		bearbeiteMeldung(code, fehlernummer, fehlerbeschreibung, iniDatei);
	}    

	//-------------------------------------------------------------------------------------
	/**
	 * erzeugt eine Email und protokolliert in einer Logdatei
	 * @param code			Software-Modul-Nummer
	 * @param fehlernummer 	Alarm-Meldungsnummer
	 * @param iniDatei		zugehoerige IniDatei
	 */
	public static void behandleFehler(int code, int fehlernummer, IniFile iniDatei)
	{
		// "--" keeps the log line format the same when no description is given.
		bearbeiteMeldung(code, fehlernummer, "--", iniDatei);
	}    

	//-------------------------------------------------------------------------------------
	/**
	 * erzeugt entsprechende wie E-Mail / Log-Eintrag
	 * @param code
	 * @param fehlernummer
	 * @param fehlerbeschreibung
	 * @param iniDatei
	 */
	private static final void bearbeiteMeldung(int code, int fehlernummer, String fehlerbeschreibung, IniFile iniDatei)
	{
		/* Pruefung des Wertebereichs für code/fehlernummer/fehlerbeschreibung */
		if (testeWertebereich(code, fehlernummer, fehlerbeschreibung) == 0)
		{
			/* Fehlerdatei aus der INI-Datei ermitteln */
			holeFehlerdateiname(iniDatei);
			/* Schreiben des Eintrags in Fehlerdatei */
			if (schreibeLogeintrag(code, fehlernummer, fehlerbeschreibung) != 0)
			{   
				/* Fehler beim Schreiben des Logeintrags aufgetreten */
				System.out.println("FEHLER - SN_Fehlerbehandlung: Der Eintrag");
				System.out.println("       Code               : " + code);
				System.out.println("       Fehlernummer       : " + fehlernummer);
				System.out.println("       Fehlerbeschreibung : " + fehlerbeschreibung);
				System.out.println("       konnte nicht in die Datei " + fehlerdatei + " geschrieben werden!");
			}
		}

		// This check runs even when the range test failed. In that case the plain log entry was
		// skipped and fehlerdatei keeps its value from the previous message.
		if (pruefeEmail(code, fehlernummer))
		{
			/* Meldungstext aufbauen */
			String emailFehler = "System = " +holeSystemname(iniDatei, true) 
					  		+ "\nSG     = " + iniDatei.getValue("GDVNACHRICHTENVERARBEITER","SG")
					  		+ "\nModul  = " + code 
					  		+ "\nFehler = " + fehlernummer + '\n'
					  		+  fehlerbeschreibung ;

			// The mail text is logged as well, so a mailed error normally appears twice in the
			// log: once plain and once with system data.
			schreibeLogeintrag(code, fehlernummer, emailFehler);

			// Only module 7 gets this extra hint appended to the mail text.
			if (code == 7)
				emailFehler= emailFehler + "\n\n- Bitte Zentralrufanbindung kontrollieren (lassen)!";

			String toName = holeToname(iniDatei); 
	
			// EMAIL=NEIN, in any letter case, turns mailing off, and the text goes to standard
			// output instead.
			if (!toName.equalsIgnoreCase("NEIN"))
			{
				EmailErzeugung.emailSenden(toName,
									"nachrichtenverarbeitung@absender.example",
									holeSystemname(iniDatei, false),
									emailFehler,
									holeSmpt(iniDatei),
									"false");
			}
			else
				System.out.println("Übertragungsfehler: " + emailFehler);

	 	}
	}

	//-------------------------------------------------------------------------------------
	/**
	 * ermittelt ob eine e-Mail gesendet werden soll
	 * (nur wenn vor mehr als einer Stunde)
	 * @param code		Codenummer 0-99
	 * @param fehlernummer	Fehlernummer 0-9999
	 * @return true  = es kann eine Email versendet werden
	 * false = Meldung wird unterdrückt, da Email vor <1 h gemeldet wurde. 
	 */
	private static final boolean pruefeEmail(int code, int fehlernummer)
	{ 
		// fuer diese Meldungen wird nie eine E-Mail versendet
		if ((code  == 7) && fehlernummer  == 3)
			return false;
	
		if ((code  == 7) && fehlernummer  == 4)
			return false;
	
		if ((code  == 7) && fehlernummer  == -2)
			return false;
		
		if ((code  == 4) && fehlernummer  == 3)
			return false;
		
		    // The key combines module and error number, e.g. code 4 and fehlernummer 12 give
		    // "4.12".
		    StringBuffer buf = new StringBuffer();
			buf.append(code).append(".").append(fehlernummer);
			String fehlerKey = buf.toString(); 
	
			String ergStr;
			StringBuffer aktStr 			= null;
			// getTime() yields epoch milliseconds, so the time zone does not affect the hour
			// comparison.
			Calendar calendar 				= Calendar.getInstance(TimeZone.getTimeZone("ECT"));
			long aktuell 					= calendar.getTime().getTime();
			long ergebnis 					= 0;
			aktStr    = new StringBuffer();
			aktStr.append(Long.toString(aktuell));
			ergStr    = (String) (meldeTab.get (fehlerKey));
			
			if (ergStr != null)
			{
				ergebnis = Long.parseLong(ergStr); 

				// Vorhandene Differenz zwischen 2 Meldungen in ms (1h = 3600000)
				if ((aktuell - ergebnis) < 3600000)
   					return false; 
				else
				{       
					// The timestamp is only renewed when a mail goes out. A continuously repeating
					// error is therefore mailed once per hour, not once after an hour of silence.
					meldeTab.remove(fehlerKey);
					meldeTab.put (fehlerKey, aktStr.toString());
		  		}
			}
			else
			{
				meldeTab.put (fehlerKey, aktStr.toString());
			}
				
			return true;
	}

	//-------------------------------------------------------------------------------------
	/**
	 * prüft die Belegung von code, fehlernummer und fehlerbeschreibung
	 * @param code
	 * @param fehlernummer
	 * @param fehlerbeschreibung
	 * @return 0 - Eintrag korrekt
	 *        -1 - ein Eintrag fehlerhaft
	 */
	private static final short testeWertebereich(int code, int fehlernummer, String fehlerbeschreibung)
	{
		// Allowed ranges are code 0-99, fehlernummer 0-9999 and a description of at most 254
		// characters. fehlerbeschreibung must not be null. Negative numbers such as the 7/-2 case
		// in pruefeEmail fail here and are only printed.
		if (   (code >= 0) 
			&& (code <= 99) 
			&& (fehlernummer >= 0) 
			&& (fehlernummer <= 9999) 
		    && (fehlerbeschreibung.length() <= 254))
			return 0;
		else
		{
			System.out.println("Code= "+code +" Fehlernr= " +fehlernummer+" "+fehlerbeschreibung);
			return -1;
		}
	}

	//-------------------------------------------------------------------------------------

	/**
	 * liest aus der uebergebenen INI-Datei den Namen der Fehlerdatei aus
	 * @param iniDatei	zugehoeriges IniFile
	 */
	private static final void holeFehlerdateiname(IniFile iniDatei)
	{
		// Default fuer Log-Datei eintragen
		fehlerdatei = ".\\Fehler.log";
		// Pfad der Log-Datei aus der INI-Datei bestimmen
		String tmpFehlerdatei = iniDatei.getValue("FEHLERBEHANDLUNG","FEHLERDATEI");
		// ggf. Behandlung Fehler
		if (tmpFehlerdatei.length() == 0)
		{
			System.out.println("WARNUNG: SN_Fehlerbehandlung: Die GDV-Inidatei ");
 			System.out.println("kann nicht geoeffnet werden oder");
			System.out.println("in der Ini-Datei waren die Eintraege fuer die Fehlerbehandlung nicht zu finden!");
			System.out.println("Es wird in die Default-Datei protokolliert.");
		}
		else
			fehlerdatei = tmpFehlerdatei;
	}

	//-------------------------------------------------------------------------------------

	/**
	 * liest den Systemnamen und den QMgr-NetzName aus der INI-Datei
	 * 
	 * @return String	Systemname und QMgr-NetzName falls Fehler aufgetretetn ist    
	 *                  wird ??? zurückgegeben
	 */
	private static final String holeSystemname(IniFile iniDatei, boolean willCR)
	{
		String system="????????????";

		// Systemname aus der INI-Datei bestimmen
		String tmpsystem = iniDatei.getValue("GDVNACHRICHTENVERARBEITER","SYSTEM");
		String tmpqmgr = iniDatei.getValue("GDVNACHRICHTENVERARBEITER","GDVNETZQMGRNAME");
		boolean leer = (tmpsystem.length() + tmpqmgr.length()) == 0;
		// willCR selects the multi-line form used in the mail body. The one-line form with ", " is
		// passed as the third argument of emailSenden.
		if (willCR)
			tmpsystem += "\nMQS    = ";
		else
			tmpsystem += ", ";
		tmpsystem += tmpqmgr;
		if (leer)
		{
			System.out.println("WARNUNG: SN_Fehlerbehandlung: Die GDV-Inidatei ");
			System.out.println("kann nicht geoeffnet werden oder");
			System.out.println("in der Ini-Datei waren die Eintraege fuer die Fehlerbehandlung nicht zu finden!");
		}
	 	else
			 system = tmpsystem;

		return system;
	}

	//-------------------------------------------------------------------------------------

	/**
	 * Ermittelung Empfaenger aus der INI-Datei
	 */
	private static final String holeToname(IniFile iniDatei)
	{
		// This built-in recipient is used whenever the EMAIL entry is empty.
		String toName = "fehlermeldung@empfaenger.example";

		// TO-EMail bestimmen
		String tmptoName = iniDatei.getValue("FEHLERBEHANDLUNG","EMAIL");

		// ggf. Behandlung Fehler
		if (tmptoName.length() == 0)
		{
			System.out.println("WARNUNG: SN_Fehlerbehandlung: Die GDV-Inidatei ");
			System.out.println("kann nicht geoeffnet werden oder");
			System.out.println("in der Ini-Datei waren die Eintraege fuer die Fehlerbehandlung nicht zu finden!");
		}
	 	else
			 toName = tmptoName;

		return toName;
	}

	//-------------------------------------------------------------------------------------

	/**
	 * Ermittelung Smpt aus der INI-Datei
	 */
	private static final String holeSmpt(IniFile iniDatei)
	{
		// An empty value is passed on unchanged to emailSenden.
		String smpt = "";

		// SMPT bestimmen
		String tmpsmpt = iniDatei.getValue("FEHLERBEHANDLUNG","SMPT");

		// ggf. Behandlung Fehler
		if (tmpsmpt.length() == 0)
		{
			System.out.println("WARNUNG: SN_Fehlerbehandlung: Die GDV-Inidatei ");
			System.out.println("kann nicht geoeffnet werden oder");
			System.out.println("in der Ini-Datei waren die Eintraege fuer die Fehlerbehandlung nicht zu finden!");
			System.out.println("Kein SMPT-Eintrag gefunden");
		}
	 	else
			 smpt=tmpsmpt;

		return smpt;
	}

	//-------------------------------------------------------------------------------------
	/**
	 * Schreibt den uebergebenen Fehler in die hinterlegte Log-Datei
	 * @param code
	 * @param fehlernummer
	 * @param fehlerbeschreibung
	 * @return 0 - kein Fehler aufgetreten
	 *   sonst - Fehler beim Schreiben der Log-Datei
	 */
	//-------------------------------------------------------------------------------------
	private static final short schreibeLogeintrag(int code, int fehlernummer, String fehlerbeschreibung)
	{
		// A new protocol writer is created for every entry, so no state is kept between entries.
		SN_Protokollschreibung	einProtokoll = new SN_Protokollschreibung();
		short rueckgabewert = -1;
		String jahr;
		String monat;
		String tag;
		String stunde;
		String minute;
		String sekunde;

		String logeintrag;

     	// akt. Datum erfassen mit der Zeitzone ECT
    	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("ECT"));

		jahr 	= ""+ calendar.get(Calendar.YEAR);
		//Calendar.MONTH +1  Januar hat die Zahl 0
		monat 	= "" + (calendar.get(Calendar.MONTH)+1);
		tag 	= ""+ calendar.get(Calendar.DATE);
		stunde 	= ""+ calendar.get(Calendar.HOUR_OF_DAY);
		minute 	= ""+ calendar.get(Calendar.MINUTE);
		sekunde = ""+ calendar.get(Calendar.SECOND);
    
		// Zero padding gives a fixed-width stamp JJJJ/MM/TT_hh:mm'ss, e.g. minute 5 becomes "05",
		// so log lines stay aligned and sortable.
		if (monat.length() ==1)
			monat = "0" + monat;

		if (tag.length() ==1)
			tag = "0" + tag;

		if (stunde.length() ==1)
			stunde = "0" + stunde;

		if (minute.length() ==1)
			minute= "0" + minute;

		if (sekunde.length() ==1)
			sekunde = "0" + sekunde;

		logeintrag = jahr + "/"
		       	   + monat + "/"
		       	   + tag + "_"
		       	   + stunde + ":"
		       	   + minute + "'"
		       	   + sekunde + "| "
		       	   + code + " "
		       	   + fehlernummer + " "
		       	   + fehlerbeschreibung;

		// Auf alle Faelle Eintrag in die Log-Datei
		rueckgabewert = einProtokoll.schreibeEintrag(fehlerdatei, logeintrag);

		// Im Fehlerfall erneut versuchen, Eintrag in die Log-Datei zu schreiben
		if (rueckgabewert != 0)
		{
			// Only the result of the retry in the default file is returned, so 0 means the entry
			// landed somewhere, not necessarily in the configured file.
			System.out.println("WARNUNG - Es konnte nicht in die Fehlerdatei '" + fehlerdatei + "' geschrieben werden.");
			System.out.println("Es wird versucht in die Default-Datei zu schreiben.");
			// Eintrag in der Default-Log-Datei
			rueckgabewert = einProtokoll.schreibeEintrag(defaultFehlerdatei, logeintrag);
		}
		
		return rueckgabewert;
	}

}
