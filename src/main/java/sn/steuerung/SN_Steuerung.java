package sn.steuerung;

import gdv.XmlGdvKonverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import sn.archivierung.SN_Archivierung;
import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.fehlernachrichtenerzeugung.SN_FNErzeugung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Array;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_FehlerListe;
import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.hilfsklassen.SN_ParameterVUDL;
import sn.hilfsklassen.SN_TeilnehmerDaten;
import sn.nachrichtengenerierung.SN_Quittung;
import sn.nachrichtenuebertragung.SN_VersendungsFehler;
import sn.plausipruefung.SN_Plausipruefung;
import sn.protokollierung.SN_Protokollierung;
import sn.zentralrufanbindung.SN_ZentralrufFehler;
import sn.zentralrufanbindung.SN_Zentralrufanbindung;

/******************************************************************************
 * Klasse		: SN_Steuerung
 * Klassentyp	: utility 
 * Aufgabe		: stellt statische Methoden zur Verfuegung, die zur 
 *					Nachrichtenverarbeitung benoetigt werden. Enthält
 *					statische Konstanten.
 * Hierarchie	: Object 
 *
 ******************************************************************************/
public class SN_Steuerung
{
/*
* K o n s t a n t e n
******************************************************************************/
	/*Debugging*/
	public static boolean debug = false;
    /* Ausfuehrendes Modul */
    public static final int modulcode = 2;
    /** Anzahl Zeichen der Nachricht ums Paket herum */
    private final static int PAKHEADERLAENGE = 348;
    /** Anzahl Zeichen des KSA-Headers */
    private final static int KSAHEADERLAENGE = 0;
/* 
* C o n s t r u c t o r			K E I N E  V O R H A N D E N
*-----------------------------------------------------------------------------*/

/* 
* F u n k t i o n e n
******************************************************************************/
	
    /**************************************************************************
    *						steuere
    *   Bezeichnung	: steuere							[statisch]
    *	Beschreibung: 
    *		Erzeugt die Nachrichteninformation zum Sachgebiet und uebergibt
    *		die Verarbeitung an die Fabrik des Sachgebiets.
    *	Eingabe		: 
    *		vudl, Server-, Queuemanager-, Port- und Channel-Angaben
    *			fuer GDV-Netz und DL-Netz
    *		String id (null wird als Leerstring behandelt)
    *		String sachGebiet
    *		iniDatei, pvudl, tD
    *	Rueckgabe: 
    *		Rueckgabewert von steuerVerarbeitung
    **************************************************************************/
    public static final int steuere (
					SN_Data_Array vudl,
					String gdvNetzServer,
					String dlNetzServer,
					String gdvNetzQMgrName,
					String dlNetzQMgrName,
					int gdvNetzQMgrPort,
					int dlNetzQMgrPort,
					String gdvNetzChannel,
					String dlNetzChannel,
					String gdvNetzPrefix, 	
					String id,
					String sachGebiet,
					IniFile iniDatei,	/*Var zum Zugriff auf die Ini-Datei*/
					SN_ParameterVUDL pvudl,
					SN_TeilnehmerDaten tD)
{
	//Rueckgabewert
	int rueckgabewert = 0;
	// A null id is passed on as an empty string.
	if(id == null)										
  	{															
		id = "";									
  	}														

	SN_Nachrichteninfo nachrichtenInfo;
		// Ini file, VUDL parameters and participant data are attached before the factory call, so
		// steuerVerarbeitung receives them through nachrichtenInfo.
		nachrichtenInfo = new SN_Nachrichteninfo(sachGebiet);
		//Der Datei-handle auf die Ini-Datei muss übergeben werden.
		nachrichtenInfo.setzeParamFile(iniDatei);
		nachrichtenInfo.setzeParamVUDL(pvudl);
		nachrichtenInfo.setzeTeilnehmerDaten(tD);

/* Weiterverarbeitung der Nachricht durch die Fabrik des Sachgebiets*/
		rueckgabewert = nachrichtenInfo.gibUFabrik().steuerVerarbeitung(vudl,  
						gdvNetzServer,
					  dlNetzServer,
					  gdvNetzQMgrName,
					  dlNetzQMgrName,
					  gdvNetzQMgrPort,
					  dlNetzQMgrPort,
					  gdvNetzChannel,
					  dlNetzChannel,
					  gdvNetzPrefix,
					  id, 
					  nachrichtenInfo,
					  iniDatei);
	return rueckgabewert;
}
	

/**************************************************************************
*							archivierung
*	Bezeichnung	: archivierung						[statisch]
*	Beschreibung: 
*		Kapselt den Zugriff auf die Archivierung
*	Eingabe		:
*		nachrichtenInfo enthält die zu archivierende Nachricht
*		eindDatei enthält den eindeutigen Dateinamen
*		iniDatei Zugriff auf die Ini-Datei
*	Rueckgabe	: 
*		0   Archivierung ist fehlerfrei ausgeführt worden
*		-1  Bei allen Archivierungsfehlern
**************************************************************************/
public static final int archivierung(
						SN_Nachrichteninfo nachrichtenInfo,
						SN_Data_String eindDatei,
						IniFile iniDatei)
{
	
	
	int rueckgabewert = 0;
	int archivFehler;
	String fehler;
	
	// Instanz der Archivierungs-Klasse
	SN_Archivierung archivierung;
	try {
		// The constructor reports failures only through the exception message: "0001" for
		// unreadable ini values, "0002" for a day directory that cannot be created, anything else
		// as 9999.
		archivierung = new SN_Archivierung(iniDatei);
	}
	catch(Exception e)
	{
		rueckgabewert = -1;
		fehler = e.getMessage();
		if( fehler.compareTo("0001") == 0  )
		{
			//Fehler in der Archivierung, vermutlich Parameter aus
			//der Ini fehlerhaft
			SN_Fehlerbehandlung.behandleFehler(
			  		4,1,
			  		"Die Archivierungswerte konnten nicht aus " +
			  		"der Ini-Datei gelesen werden!",iniDatei);
			return rueckgabewert;
		}
		else if( fehler.compareTo("0002") == 0  )
		{
			//Tagesverzeichnis konnte nicht erstellt werden
			SN_Fehlerbehandlung.behandleFehler(
			  4,2,
			  "Die Archivierung konnte das Tagesverzeichnis nicht erstellen!",iniDatei
			  );
			return rueckgabewert;
		}
		else
		{
			// unerwarteter Fehler in der Archivierung
			SN_Fehlerbehandlung.behandleFehler(
			  4,9999,
			  "Die Archivierung (Konst) meldet einen unerwarteten Fehler!",iniDatei);
			return rueckgabewert;
		}
	}
	//Archivverzeichnis dem InfoCenter bekanntgeben
	nachrichtenInfo.setzeKomplettVerzeichnis(
		archivierung.gibKomplettVerzeichnis(),
		archivierung.gibKomplettVerzeichnisGEP());
	

	// das komplette Nachrichtenformat wird lokal archiviert
	archivFehler = archivierung.archiviere(
							eindDatei.s,
							nachrichtenInfo.gibNachricht().bytearray);
	// Code 3 means the file already exists and 4 means it is not writable. Any other non-zero code
	// is reported as 9999. Every failure returns -1.
	if( archivFehler != 0 )
	{
		rueckgabewert = -1;
		if( archivFehler == 3 )
		{
			//Datei existiert schon
			SN_Fehlerbehandlung.behandleFehler(
					  4,archivFehler,
					  "Die Datei '"+eindDatei.s+"' existiert schon!",iniDatei);
			return rueckgabewert;
		}
		else if( archivFehler == 4 )
		{
			//Datei laesst sich nicht schreiben
			SN_Fehlerbehandlung.behandleFehler(
					  4,archivFehler,
					  "Die Datei '"+eindDatei.s+"' laesst sich nicht schreiben!",iniDatei);
			return rueckgabewert;
		}
		{
			// unerwarteter Fehler in der Archivierung
		SN_Fehlerbehandlung.behandleFehler( 
				4,9999,
				"Die Archivierung meldet einen unerwarteten Fehler!",iniDatei);
		return rueckgabewert;
		}
	}
	return rueckgabewert;
}
	    /**************************************************************************
	*							Archivverschluesselung
	*	Bezeichnung	: archivVerschluesseln						[statisch]
	*	Beschreibung: 
	*		Kapselt den Zugriff auf die Archivierung und Verschlüsselung.
	*		Bei den Sachgebieten PAK und KSA wird die Nachricht mit dem
	*		public Key aus der Ini-Datei verschlüsselt angefügt, sonst
	*		unverschlüsselt.
	*	Eingabe		:
	*		nachrichtenInfo enthält die zu archivierende Nachricht
	*		eindDatei enthält den eindeutigen Dateinamen
	*		iniDatei Zugriff auf die Ini-Datei
	*	Rueckgabe	: 
	*		0   Archivierung ist fehlerfrei ausgeführt worden
	*		-1  Bei allen Archivierungsfehlern
	**************************************************************************/
	public static final int archivVerschluesseln(
							SN_Nachrichteninfo nachrichtenInfo,
							SN_Data_String eindDatei,
							IniFile iniDatei)
	{
		int rueckgabewert = 0;
		String publicKey= "";
		int headerLaenge = 0;
		int archivFehler;
		String fehler;
		String sg = iniDatei.getValue(
				"GDVNACHRICHTENVERARBEITER", 
				"SG");
		// Instanz der Archivierungs-Klasse
		SN_Archivierung archivierung;
		try {
			archivierung = new SN_Archivierung(iniDatei);
		}
		catch(Exception e)
		{
			rueckgabewert = -1;
			fehler = e.getMessage();
			if( fehler.compareTo("0001") == 0  )
			{
				//Fehler in der Archivierung, vermutlich Parameter aus
				//der Ini fehlerhaft
				SN_Fehlerbehandlung.behandleFehler(
				  		4,1,
				  		"Die Archivierungswerte konnten nicht aus " +
				  		"der Ini-Datei gelesen werden!",iniDatei);
				return rueckgabewert;
			}
			else if( fehler.compareTo("0002") == 0  )
			{
				//Tagesverzeichnis konnte nicht erstellt werden
				SN_Fehlerbehandlung.behandleFehler(
				  4,2,
				  "Die Archivierung konnte das Tagesverzeichnis nicht erstellen!",iniDatei
				  );
				return rueckgabewert;
			}
			else
			{
				// unerwarteter Fehler in der Archivierung
				SN_Fehlerbehandlung.behandleFehler(
				  4,9999,
				  "Die Archivierung (Konst) meldet einen unerwarteten Fehler!",iniDatei);
				return rueckgabewert;
			}
		}
		// The SG value is compared case-insensitively. Every subject area other than PAK and KSA
		// is appended unencrypted.
		if (!sg.toUpperCase().equals("PAK") && !sg.toUpperCase().equals("KSA"))
		{
			//wenn nicht PAK und auch nicht KSA einfach ohne Schlüssel abspeichern
			archivFehler = archivierung.archivAnfuegen(
					eindDatei.s,
					nachrichtenInfo.gibNachricht().bytearray);
			if( archivFehler != 0 )
			{
				rueckgabewert = -1;
				// For appending, code 3 means the file does not exist yet. In archivierung the
				// same code 3 means the file already exists.
				if( archivFehler == 3 )
				{
					//Datei existiert nicht
					SN_Fehlerbehandlung.behandleFehler(
							  4,archivFehler,
							  "Die Datei '"+eindDatei.s+"' existiert nicht!",iniDatei);
					return rueckgabewert;
				}
				else if( archivFehler == 4 )
				{
					//Datei laesst sich nicht schreiben
					SN_Fehlerbehandlung.behandleFehler(
							  4,archivFehler,
							  "Die Datei '"+eindDatei.s+"' laesst sich nicht schreiben!",iniDatei);
					return rueckgabewert;
				}
				else
				{
					// unerwarteter Fehler in der Archivierung
					SN_Fehlerbehandlung.behandleFehler( 
					4,9999,
					"Die Archivierung meldet einen unerwarteten Fehler!",iniDatei);
					return rueckgabewert;
				}
			}
		}
		else
		{
			publicKey = iniDatei.getValue("ARCHIVIERUNG", "PUBLICKEY");
			// A missing public key is reported with the same module and number (4, 1) as
			// unreadable archive values from the ini file.
			if (publicKey.isEmpty())
			{
				//public Key fehlt in der Ini-Datei
				SN_Fehlerbehandlung.behandleFehler(
				  		4,1,
				  		"Der public Key konnte nicht aus " +
				  		"der Ini-Datei gelesen werden!",iniDatei);
				return -1;
			}
			if (sg.toUpperCase().equals("PAK"))
			{
				// PAK passes 348 characters as header length and KSA passes 0. Both values are
				// used only by archivVerschluesseltAnfuegen.
				headerLaenge = PAKHEADERLAENGE;
			}
			if (sg.toUpperCase().equals("KSA"))
			{
				headerLaenge = KSAHEADERLAENGE;
			}
		
			//das komplette Nachrichtenformat wird verschlüsselt lokal archiviert
			archivFehler = archivierung.archivVerschluesseltAnfuegen(
									eindDatei.s,
									nachrichtenInfo.gibNachricht().bytearray,
									publicKey,
									headerLaenge);
			if( archivFehler != 0 )
			{
				rueckgabewert = -1;
				if( archivFehler == 3 )
				{
					//Datei existiert nicht
					SN_Fehlerbehandlung.behandleFehler(
							  4,archivFehler,
							  "Die Datei '"+eindDatei.s+"' existiert nicht!",iniDatei);
					return rueckgabewert;
				}
				else if( archivFehler == 4 )
				{
					//Datei laesst sich nicht schreiben
					SN_Fehlerbehandlung.behandleFehler(
							  4,archivFehler,
							  "Die Datei '"+eindDatei.s+"' laesst sich nicht schreiben!",iniDatei);
					return rueckgabewert;
				}
				else
				{
					// unerwarteter Fehler in der Archivierung
				SN_Fehlerbehandlung.behandleFehler( 
						4,9999,
						"Die Archivierung meldet einen unerwarteten Fehler!",iniDatei);
				return rueckgabewert;
				}
			
			}
		}
		return rueckgabewert;
	}
/**************************************************************************
*						schreibe PEintrag
*	Bezeichnung	: schreibePEintrag						[statisch]
*	Beschreibung: 
*		erzeugt einen Eintrag in der Protokolltabelle.
*	Eingabe		:
*		Instanz der Nachrichten-Klasse;
*		eindDatei der eindeutige Dateiname	
*		protTag Protokoll-Datum,
*		protZeit Protokoll-Zeit,
*		techSender technischer Absender	
*		iniDatei Zugriff auf die Ini-Datei
*	Rueckgabe	: 
*		0   Eintrag ist fehlerfrei geschrieben worden
*		-1  Fehler
**************************************************************************/
public static final int schreibePEintrag(
						SN_Nachrichteninfo nachrichtenInfo,
						SN_Data_String eindDatei,
						SN_Data_String protTag,
						SN_Data_String protZeit,
						SN_Data_VUDL techSender,
						IniFile iniDatei)
{
	int rueckgabewert = 0;
	int fehler = 0;
	SN_Protokollierung protokollierung;
	String fehlerText;
	try {
		protokollierung = new SN_Protokollierung(iniDatei);
	}
	catch(Exception e)
	{
		rueckgabewert = -1;
		fehlerText = e.getMessage();
		if( fehlerText.compareTo("0001") == 0  )
		{
			//Fehler in der Protokollierung, vermutlich Parameter aus
			//der Ini fehlerhaft
			SN_Fehlerbehandlung.behandleFehler(
			  		5,1,
			  		" (1) Die Protokollierungswerte konnten nicht aus " +
			  		"der Ini-Datei gelesen werden!",iniDatei);
			return rueckgabewert;
		}
		else if( fehlerText.compareTo("0002") == 0  )
		{
			//kein Zugriff auf DB oder Tabelle
			SN_Fehlerbehandlung.behandleFehler(
			  5,2,
			  "(1) Die Protokollierung konnte nicht auf die DB oder Tabelle zugreifen!",iniDatei
			  );
			return rueckgabewert;
		}
		else
		{
			// unerwarteter Fehler in der Protokollierung
			SN_Fehlerbehandlung.behandleFehler(
			  5,9999,
			  "(1) Die Protokollierung (Konst) meldet einen unerwarteten Fehler!",iniDatei);
			return rueckgabewert;
		}
	}
	
	// Protokollierung schreibt einen Eintrag

	/*-------- Default-Werte ---------*/
	int nachrichtentyp=-1;//Der Nachrichtentyp ist nicht genau feststellbar
	// Placeholder values for the first entry, written before the message content is known.
	// nachrichtentyp -1 marks an undetermined type.
	String empfaenger="-";
	String ordnungsnummer="-UNLESBAR-";
	int status=0;
	String statusbeschreibung = "-";


	fehler = protokollierung.schreibeEintrag(
			eindDatei.s,
			protTag.s,
			protZeit.s,
			nachrichtentyp,
			techSender.vudl,
			empfaenger,
			ordnungsnummer,
			status,
			statusbeschreibung);

	// Printed without a line end. aktualisierePEintrag continues the same console line with " >
	// recipient", and aktualisierePEintragBNA ends it.
	System.out.print(protTag.s+", "+
						protZeit.s+" : "
						+techSender.vudl
			);
	if( fehler == 0 )
	{
		rueckgabewert = 0;
		return rueckgabewert;
	}
	else if( fehler == 3 )
	{
		SN_Fehlerbehandlung.behandleFehler(
			5,fehler,
			"(1) Ein uebergebener Parameter verletzt den Wertebereich!",iniDatei);
		rueckgabewert = -1;
		return rueckgabewert;
	}
	else if( fehler == 4 )
	{
		SN_Fehlerbehandlung.behandleFehler(
					5,fehler,
					"(1) Die Eintragung in die Datenbanktabelle " +
					"schlug fehl!",iniDatei);
		rueckgabewert = -1;
		return rueckgabewert;
	}
	else
	{
		SN_Fehlerbehandlung.behandleFehler(
				  5,9999,
				  "(1) Die Protokollierung meldet einen unerwarteten Fehler!",iniDatei);
		rueckgabewert = -1;
		return rueckgabewert;
	}
}


/**************************************************************************
*						aktualisiere PEintrag
*	Bezeichnung	: aktualisiere PEintrag						[statisch]
*	Beschreibung: 
*		Aktualisiert einen schon vorhandenen Eintrag in der 
*		Protokolltabelle. Fachlicher Absender und Empfänger werden
*		aus der Nachrichteninformation ermittelt.
*	Eingabe		:
*		nachrichtenInfo die Nachricht;
*		String archivname,	
*		String empfaenger,	
*		int status,
*		String statusbeschreibung,	
*		int laenge Größe der Nachricht, 	
*		long dauer,
*		int nachrichtentyp,
*		String ordnungsnummer,	
*		String erstellung,
*		iniDatei, umSachgebiet, artanfr
*	Rueckgabe	: 
*		0   Eintrag ist fehlerfrei aktualisiert worden
*		-1  Fehler
**************************************************************************/
public static final int aktualisierePEintrag(
							SN_Nachrichteninfo nachrichtenInfo,
							String archivname,
							String empfaenger,
							int status,
							String statusbeschreibung ,
							int laenge,
							long dauer ,
							int nachrichtentyp,
							String ordnungsnummer,	
							String erstellung,
							IniFile iniDatei,
							String umSachgebiet,
							String artanfr)
{
	int rueckgabewert = 0;
	int fehler;
	System.out.print(" > "+empfaenger);
	String fachlichEmpfaenger ="";
	String fachlichAbsender  = "";
	//Die fachlichen Absender und Empfänger eindeutig verschlüsseln,
	//damit sie bearbeitet werden können.
	//Empfänger ist eine VU
	if(nachrichtenInfo.gibEmpfaengertyp()== 3)
	{
		// Business key for a VU recipient: "V" plus trimmed VUDL plus trimmed branch. For example,
		// VUDL "1234 " and branch "001" give "V1234001".
		fachlichEmpfaenger = "V"+nachrichtenInfo.gibEmpfaengerVUDL().trim()
		+nachrichtenInfo.gibEmpfaengerVUGDLP().trim();
	}
	//Empfängertyp 4
	if(nachrichtenInfo.gibEmpfaengertyp()== 4)
	{
		// Type 4 gets "D" plus the trimmed VUDL only. Any type other than 3 or 4 leaves the key
		// empty.
		fachlichEmpfaenger = "D"+nachrichtenInfo.gibEmpfaengerVUDL().trim();
	}
	//Absender ist eine VU
	if(nachrichtenInfo.gibSendertyp()== 3)
	{
		fachlichAbsender = "V"+nachrichtenInfo.gibSenderVUDL().trim()
		+nachrichtenInfo.gibSenderVUGDLP().trim();
	}
	if(nachrichtenInfo.gibSendertyp()== 4)
	{
		fachlichAbsender = "D"+nachrichtenInfo.gibSenderVUDL().trim();
		

	}
	
	String gatEmpfaenger = "";
	String gatAbsender = "";
	String gatAbrechnungVuNummer = "";
	
	// The GAT fields are filled only when both sender and recipient are of type 4 (prefix "D").
	// Otherwise empty strings are written.
	if(fachlichEmpfaenger.startsWith("D") && 
		fachlichAbsender.startsWith("D"))
	{
		gatEmpfaenger = nachrichtenInfo.gibEmpfaengerVUGDLP();
		gatAbsender = nachrichtenInfo.gibSenderVUGDLP();
		gatAbrechnungVuNummer = nachrichtenInfo.gibVUNummer() ;
	}
	
	SN_Protokollierung protokollierung;
	String fehlerText;
	try {
		 protokollierung = new SN_Protokollierung(iniDatei);
	}
	catch(Exception e)
	{
		rueckgabewert = -1;
		fehlerText = e.getMessage();
		if( fehlerText.compareTo("0001") == 0  )
		{
			//Fehler in der Protokollierung, vermutlich Parameter aus
			//der Ini fehlerhaft
			SN_Fehlerbehandlung.behandleFehler(
			  		5,1,
			  		" (2) Die Protokollierungswerte konnten nicht aus " +
			  		"der Ini-Datei gelesen werden!",iniDatei);
			return rueckgabewert;
		}
		else if( fehlerText.compareTo("0002") == 0  )
		{
			//kein Zugriff auf DB oder Tabelle
			SN_Fehlerbehandlung.behandleFehler(
			  5,2,
			  "(2) Die Protokollierung konnte nicht auf die DB oder Tabelle zugreifen!",iniDatei
			  );
			return rueckgabewert;
		}
		else
		{
			// unerwarteter Fehler in der Protokollierung
			SN_Fehlerbehandlung.behandleFehler(
			  5,9999,
			  "(2) Die Protokollierung (Konst) meldet einen unerwarteten Fehler!",iniDatei);
			return rueckgabewert;
		}
	}
	// Protokollierung aktualisiert den Eintrag
	
	fehler = protokollierung.aktualisiereEintrag(
							 archivname,
							 empfaenger,
							 status,
							 statusbeschreibung ,
							 laenge,
							 dauer ,
							 nachrichtentyp,
							 ordnungsnummer,	
							 erstellung,
							 fachlichAbsender,
							 fachlichEmpfaenger,
							 umSachgebiet,
							 artanfr,
							 nachrichtenInfo.gibRelease(),
							 nachrichtenInfo.gibAnzahlAnfrageAntwort(),
							 gatAbsender,
							 gatEmpfaenger,
							 gatAbrechnungVuNummer);
	if( fehler == 0 )
	{
		rueckgabewert = 0;
		return rueckgabewert;
	}
	else if( fehler == 3 )
	{
		SN_Fehlerbehandlung.behandleFehler(
			5,fehler,
			"(2) Ein uebergebener Parameter verletzt den Wertebereich!",iniDatei);
		rueckgabewert = -1;
		return rueckgabewert;
	}
	else if( fehler == 4 )
	{
		SN_Fehlerbehandlung.behandleFehler(
					5,fehler,
					"(2) Die Aktualisierung in der "+
					"Datenbanktabelle schlug fehl!",iniDatei);
		rueckgabewert = -1;
		return rueckgabewert;
	}
	else
	{
		SN_Fehlerbehandlung.behandleFehler(
				  5,9999,
				  "(2) Die Protokollierung meldet einen unerwarteten Fehler!",iniDatei);
		rueckgabewert = -1;
		return rueckgabewert;
	}
}


/**************************************************************************
 *					aktualisiere PEintragBNA
 *	Bezeichnung	: 	aktualisiere PEintragBNA					[statisch]
 *	Beschreibung: 
 *		Aktualisiert einen schon vorhandenen Eintrag in der 
 *		Protokolltabelle mit vorgegebenem fachlichen Absender
 *		und Empfänger.
 *
 *	Eingabe		:
 *		nachrichtenInfo die Nachricht;
 *		String archivname,	
 *		String empfaenger,	
 *		int status,
 *		String statusbeschreibung,	
 *		int laenge Größe der Nachricht, 	
 *		int nachrichtentyp,
 *		iniDatei,
 *		String fAbsender,
 *		String fEmpfaenger,
 *		String ordnungsNummer
 *	Rueckgabe	: 
 *		0   Eintrag ist fehlerfrei aktualisiert worden
 *		-1  Fehler
 **************************************************************************/
public static final int aktualisierePEintragBNA(
							SN_Nachrichteninfo nachrichtenInfo,
							String archivname,
							String empfaenger,
							int status,
							String statusbeschreibung ,
							int laenge,
							int nachrichtentyp,
							IniFile iniDatei,
							String fAbsender,
							String fEmpfaenger,
		                    String ordnungsNummer)
{

	int rueckgabewert = 0;
	int fehler;
	System.out.print(" > "+empfaenger+System.getProperty("line.separator"));
	

	SN_Protokollierung protokollierung;
	try {
		 // Unlike the other methods, constructor failures and non-zero update codes are not passed
		 // to behandleFehler. They only return -1.
		 protokollierung = new SN_Protokollierung(iniDatei);
	}
	catch(Exception e)
	{
		rueckgabewert = -1;
		return rueckgabewert;
	}
	// Protokollierung aktualisiert den Eintrag
	
	fehler = protokollierung.aktualisiereEintrag(
								 archivname,
								 empfaenger,
								 status,
								 statusbeschreibung ,
								 laenge,
								 0L ,
								 nachrichtentyp,
								 ordnungsNummer,	
								 "",
								 fAbsender,
								 fEmpfaenger,
								 null,
								 null,
								 null,
								 nachrichtenInfo.gibAnzahlAnfrageAntwort(),
								 null,
								 null,
								 null);
	if( fehler == 0 )
	{
		rueckgabewert = 0;
		return rueckgabewert;
	}
	else 
	{
		rueckgabewert = -1;
		return rueckgabewert;
	}
}


/**************************************************************************
 *						 konvertiereInGDV
 *   Bezeichnung	: konvertiereInGDV							[statisch]
 *	Beschreibung:  
 *	  konvertiert eine XML-Nachricht in das GDV-Format.
 *	  Ist die Nachricht kein XML, bleibt sie unverändert.
 *	Syntax		: 
 *		das übergebene Nachrichtenobjekt muss belegt sein.
 *
 *  Eingabe		: nachrichtenInfo
 *  Rückgabe	: 
 *		0   Konvertierung ist fehlerfrei ausgeführt worden
 *		-1  nicht erfolgreich
 **************************************************************************/
public static final int konvertiereInGDV(SN_Nachrichteninfo nachrichtenInfo)
{
	//Rückgabewerte
	int rc = 0; 
	
	///Prüfen, ob es sich um eine XML Nachricht handelt
	byte[] testArr = nachrichtenInfo.gibNachricht().bytearray;
	// Only the first 100 bytes, or fewer for a shorter message, are decoded with the platform
	// default charset to look for the XML declaration.
	String test    = new String(testArr,0,(testArr.length>100?100:testArr.length));
	// Without "<?xml" near the start, the message is taken as already GDV and returned unchanged
	// with 0.
	if (test.toLowerCase().indexOf("<?xml")==-1)
	{
		return rc;
	}
	test = new String(testArr);
	String release = "2000";  /* per default ist das Release das 2000-Release */
	int beginn=-1; int ende=-1;
	String suchString = "<ReleaseNummer>";
	beginn = test.indexOf(suchString);
	if(beginn != -1)
	{
		suchString = "</ReleaseNummer>";
		ende     = test.indexOf(suchString);
		if(ende != -1)
		{
			// Skips the 15 characters of the opening tag "<ReleaseNummer>", so
			// "<ReleaseNummer>2013</ReleaseNummer>" yields "2013". The closing tag is searched
			// from the start of the whole text, not from the opening tag.
			release = new String(test.substring(beginn+15,ende));
		}
	}
		
 
	/*Das Objekt, das konvertiert*/
	XmlGdvKonverter konverter =
		new XmlGdvKonverter( 	nachrichtenInfo.gibParamFile(), 
								release );
  
	/*----------Aufrufen der XML2GDV-Konvertierung---------*/
	try 
	{
		// The XML original is kept in the XML slot before the message is replaced, so it stays
		// available after conversion. This also happens when the conversion then fails.
		nachrichtenInfo.gibNachrichtXML().bytearray = nachrichtenInfo.gibNachricht().bytearray;
		ByteArrayInputStream xmlInputStream 
			= new ByteArrayInputStream(nachrichtenInfo.gibNachrichtXML().bytearray);
		ByteArrayOutputStream gdvOutputStream = new ByteArrayOutputStream();
 
		konverter.convertToGdv(xmlInputStream,gdvOutputStream);
 
		// The message is replaced only if convertToGdv returned without an exception. On an
		// exception it stays XML and the method returns -1.
		nachrichtenInfo.gibNachricht().bytearray = gdvOutputStream.toByteArray();
		gdvOutputStream.flush();
		gdvOutputStream.close();
	} 
	catch(Exception e) { rc = -1;  }
 
	return rc;
}

/**************************************************************************
 *						 konvertiereInXML
 *   Bezeichnung	: konvertiereInXML					[statisch]
 *	 Beschreibung:  
 *	  konvertiert eine Nachricht in das XML-Format.
 *	  Bei Quittungen nach R2013 wird Release 2003 als 2013 konvertiert.
 *	Syntax		: 
 *		das übergebene Nachrichtenobjekt muss belegt sein.
 *
 *  Eingabe		: nachrichtenInfo, encoding, quittIsR2013
 *  Rückgabe	: 
 *		0   Konvertierung ist fehlerfrei ausgeführt worden
 *		-1  nicht erfolgreich
 **************************************************************************/
public static final int konvertiereInXML(
			SN_Nachrichteninfo nachrichtenInfo, 
			String encoding,
			boolean quittIsR2013)
{
	//Rückgabewerte
	int rc = 0;
			
	/*-----Equipment für die GDV2XML-Konvertierung----*/
	
	/* per default ist das Release das 2000-Release */
	String release = nachrichtenInfo.gibRelease();	                           
	// An empty release defaults to "2000".
	if(release.equals("")) release = "2000";
	
	if(quittIsR2013)
	{
		// Only release 2003 is mapped to 2013. All other releases stay unchanged even with
		// quittIsR2013.
		if(release.equals("2003"))
		{
			release = "2013";
		}
	}
		
	/*Das Objekt, das konvertiert*/
	XmlGdvKonverter konverter =
		new XmlGdvKonverter(	nachrichtenInfo.gibParamFile(), 
								release	);
	
	
	/*----------Aufrufen der GDV2XML-Konvertierung---------*/
  
	try 
	{
		//der ByteInputStream wird aus dem nachrichtenInfo.gibNachricht().bytearray gebildet. 
		ByteArrayInputStream gdvInputStream =
				new ByteArrayInputStream(nachrichtenInfo.gibNachricht().bytearray);
		
		//Der outputStream, welcher die XML erhalten wird
		ByteArrayOutputStream xmlOutputStream = new ByteArrayOutputStream();
		
		konverter.convertToXml(
			gdvInputStream,
			xmlOutputStream, 
			encoding);
		// Only the XML slot receives the result. The GDV message itself is left unchanged.
		nachrichtenInfo.gibNachrichtXML().bytearray = xmlOutputStream.toByteArray();
		xmlOutputStream.flush();
		xmlOutputStream.close();
	} 
	catch(Exception e)
	{ 
		// On an exception the XML slot keeps its previous content and -1 is returned.
		e.printStackTrace();
		rc = -1; 
	}
           
	return rc;
}

	
	
	/**************************************************************************
	*							plausipruefung
	*	Bezeichnung	: plausipruefung				[statisch]
	*	Beschreibung: 
	*		Kapselt die komplette Funktionalität der Plausiprüfung.
	*
	*	Syntax		: 	Die Parameter müssen gefüllt sein.
	*		
	*	Ausgabe		:
	*		fehlerliste Liste der gefundenen Fehler
	*		
	*	Rückgabewert: 
	*		-1 bei verschiedenen Fehlern, 0 bei Erfolg.
	*****************************************************************************/
	public static final int plausipruefung(
					SN_Nachrichteninfo nachrichtenInfo, 
									/*Komplette Nachrichteninformation*/ 
					SN_Data_FehlerListe fehlerliste, 
					IniFile iniDatei)	/*Var zum Zugriff auf die Ini-Datei*/
	{
		//Noch keinen Fehler gefunden, Ausführung ist OK
		int rueckgabewert = 0;
		//Parameter
		String strukturDatei;
		String datensatzDatei;
		String werteDatei;
		// Klasse, die das macht
		SN_Plausipruefung pp;
		
		//Lesen der Argumente für Strukturdatei, Wertedatei, Datensatzdatei
		strukturDatei = iniDatei.getValue(
				"PLAUSIPRUEFUNG",
				"STRUKTUR");
		datensatzDatei = iniDatei.getValue(
				"PLAUSIPRUEFUNG",
				"DATENSAETZE");
		werteDatei = iniDatei.getValue(
				"PLAUSIPRUEFUNG",
				"WERTE");
		// Each of the three ini entries must be non-empty. The data set file and the value file
		// both report error number 3.
		if (strukturDatei.length() == 0) {
				SN_Fehlerbehandlung.behandleFehler(
		    			SN_Plausipruefung.modulcode,2,
		      			"Der Eintrag fuer die Strukturdatei in der " +
						"GDV-Initialisierungsdatei wurde nicht gefunden!",
						iniDatei);	
						rueckgabewert = -1; 	
					return rueckgabewert;
		} 
		if (datensatzDatei.length() == 0) {
			SN_Fehlerbehandlung.behandleFehler(
		    			SN_Plausipruefung.modulcode,3,
		      			"Der Eintrag fuer die Datensatzdatei in der " +
						"GDV-Initialisierungsdatei wurde nicht gefunden!",
						iniDatei);
						rueckgabewert = -1; 
				return rueckgabewert;	    
		} 
		if (werteDatei.length() == 0) {
			SN_Fehlerbehandlung.behandleFehler(
		    			SN_Plausipruefung.modulcode,3,
		      			"Der Eintrag fuer die Wertedatei in der " +
						"GDV-Initialisierungsdatei wurde nicht gefunden!",
						iniDatei);
						rueckgabewert = -1; 
				return rueckgabewert;	    
		} 
		
		// Instanz der Plausiprüfungs-Klasse
		try {
		pp = new SN_Plausipruefung(
			strukturDatei,
			datensatzDatei,
			werteDatei,
							nachrichtenInfo.gibUFabrik());
		}
		catch(SN_Exception e)
		{
			SN_Fehlerbehandlung.behandleFehler(
	    			SN_Plausipruefung.modulcode,
	    			e.gibExceptionNummer(),	
		  			e.toString(),
		  			iniDatei);
			rueckgabewert = -1;
			return rueckgabewert;
		}
	
		
		// Plausiprüfungsmodul macht die gesamte Arbeit der Plausiprüfung
		try {
					// The error list object in fehlerliste is replaced by the result of the check,
					// not extended.
					fehlerliste.fl = pp.pruefe(nachrichtenInfo); /*--Prüfe--*/
		}
		catch(SN_Exception e)
		{
			SN_Fehlerbehandlung.behandleFehler(
	    			SN_Plausipruefung.modulcode,
	    			e.gibExceptionNummer(),	
		  			e.toString(),
		  			iniDatei);
			rueckgabewert = -1;
			return rueckgabewert;
		}
		return rueckgabewert;
		
	}
	
	
	/**************************************************************************
	*							fnErzeugung
	*	Bezeichnung	: fnErzeugung						[statisch]
	*	Beschreibung: 
	*		Kapselt die komplette Funktionalität der Fehlernachrichtenerzeugung. 
	*		
	*	Eingabe		:
	*		nachrichtenInfo, fehlerliste, iniDatei, techEmpf
	*	Ausgabe		:
	*		fehlernachricht enthält die erzeugte Fehlernachricht
	*	Rückgabe	: 
	*		0   Fehlernachricht ist fehlerfrei erzeugt worden
	*		-1  Fehler
	**************************************************************************/
	public static final int fnErzeugung(
					SN_Data_Bytearray fehlernachricht,		/* gefüllte Nachricht*/	
					/*Alles, was drumherum zur Nachricht noch so gehört*/ 
					SN_Nachrichteninfo nachrichtenInfo, 
					SN_Data_FehlerListe fehlerliste,
					IniFile iniDatei,							/*Var zum Zugriff auf die Ini-Datei*/		
					SN_Data_VUDL techEmpf)
	{
//		Noch keinen Fehler gefunden, Ausführung ist OK
		int rueckgabewert = 0;
		int fehler = 0;
		
		// Clears any XML copy left from an earlier conversion before the error message is built.
		nachrichtenInfo.gibNachrichtXML().bytearray = null;
		fehler = SN_FNErzeugung.erzeugeFehlernachricht(
								fehlernachricht,
								nachrichtenInfo,
								fehlerliste.fl,
								techEmpf);
		if( fehler != 0 )
		{
			rueckgabewert = -1;
			// Code 1 means the error list is too long. Every other non-zero code is reported as
			// 9999.
			if( fehler == 1 )
			{
				//Fehlerliste zu lange
				SN_Fehlerbehandlung.behandleFehler(
					SN_FNErzeugung.modulcode,
					fehler,
					"Die uebergebene Fehlerliste ist zu lange!",
					iniDatei);
				return rueckgabewert;
			}
			else
			{
				// unerwarteter Fehler in der FNErzeugung
				SN_Fehlerbehandlung.behandleFehler( 
					SN_FNErzeugung.modulcode,9999,
					"Die FNErzeugung meldet einen unerwarteten Systemfehler!",
					iniDatei);
				return rueckgabewert;
			}
		}
		return rueckgabewert;
	}
	
	
	/**************************************************************************
	*							quittErzeugung
	*	Bezeichnung	: quittErzeugung						[statisch]
	*	Beschreibung: 
	*		Kapselt die komplette Funktionalität der Quittungserzeugung. 
	*		
	*	Eingabe		:
	*		nachrichtenInfo, iniDatei, techEmpf
	*	Ausgabe		:
	*		quittungnachricht enthält die erzeugte Quittung
	*	Rückgabe	: 
	*		0   Quittung ist fehlerfrei erzeugt worden
	*		-1  Fehler
	**************************************************************************/
	public static final int quittErzeugung(
					SN_Data_Bytearray quittungnachricht,	/*die gefüllte Quittung*/
					SN_Nachrichteninfo nachrichtenInfo,
					IniFile iniDatei,
					SN_Data_VUDL techEmpf)
	{
//		Noch keinen Fehler gefunden, Ausführung ist OK
		int rueckgabewert = 0;
		int fehler = 0;
		fehler = SN_Quittung.erzeugeQuittung(quittungnachricht, nachrichtenInfo, techEmpf);
		
		if( fehler != 0 )
		{
				rueckgabewert = -1;
				//unerwarteter Fehler
				SN_Fehlerbehandlung.behandleFehler( 
						SN_FNErzeugung.modulcode,
						9999,
						"Die Quittung meldet einen unerwarteten Systemfehler!",
						iniDatei);
				return rueckgabewert;
		}
		return rueckgabewert;
	}
	
	
	/**************************************************************************
	*							zentralrufanbindung
	*	Bezeichnung	: zentralrufanbindung					[statisch]
	*	Beschreibung: 
	*		Kapselt die komplette Funktionalität der Zentralrufanbindung.
	*		Ermittelt per Zugriff auf das ZA anhand des Kennzeichens
	*		den Empfänger der Nachricht.
	*	Syntax		: Parameter sind gefüllt.
	*		nachrichtenInfo enthält die Nachricht mit dem Kennzeichen.
	*		fehlerliste Fehlerliste, die um Fehler erweitert werden kann.
	*		iniDatei Zugriff auf die Ini-Datei
	*	Ausgabe		:
	*		nachrichtenInfo enthält den ermittelten Empfänger
	*		Die Fehlerliste kann erweitert werden.
	*	Rückgabe	: 
	*		0   Zentralrufanbindung ist fehlerfrei ausgeführt worden
	*		-1  Fehler der Zentralrufanbindung
	**************************************************************************/
	public static final int zentralrufanbindung(
					SN_Nachrichteninfo nachrichtenInfo,
					SN_Data_FehlerListe fehlerliste,
					IniFile iniDatei	)
	{
		int rueckgabewert = 0;
		String zwEmpfVU;
		String zwEmpfGst;
		SN_Data_String vunr =new  SN_Data_String();
		SN_Data_String gstnr =new  SN_Data_String();
		SN_Data_String vunrF =new  SN_Data_String();
		SN_Data_String gstnrF =new  SN_Data_String();
		
		//Abfrage fuer Halter (1) und Fahrer (2)
		int ergebnis  = SN_Zentralrufanbindung.ermittleVUNummer(
				nachrichtenInfo.gibKennzeichen(),
				nachrichtenInfo.gibLaenderkennzeichen(),
				nachrichtenInfo.gibSchadendatum(),
				1,
				vunr,
				gstnr,
				iniDatei);
		
		int ergebnisF = SN_Zentralrufanbindung.ermittleVUNummer(
				nachrichtenInfo.gibKennzeichen(),
				nachrichtenInfo.gibLaenderkennzeichen(),
				nachrichtenInfo.gibSchadendatum(),
				2,
				vunrF,
				gstnrF,
				iniDatei);
		if(SN_Steuerung.debug) System.out.println("\nH "+nachrichtenInfo.gibKennzeichen()+" "+vunr.s+gstnr.s);
		if(SN_Steuerung.debug) System.out.println("\nF "+nachrichtenInfo.gibKennzeichen()+" "+vunrF.s+gstnrF.s);
		// Holder query (1) and driver query (2) count as a hit only with a result of exactly 1.
		if(ergebnis == 1)
		{
			if(//Wenn auch fuer den Fahrer ein Ergebnis vorliegt
					ergebnisF == 1 &&
					!nachrichtenInfo.gibAst())
			{
				// With hits for both, the driver's VU and branch replace the holder's unless
				// gibAst() is true.
				vunr.s = vunrF.s;
				gstnr.s = gstnrF.s;
			}
		}
		else
		{
			//Abfrage fuer den Halter war ohne Ergebnis
			if(ergebnisF == 1)
			{
				if(nachrichtenInfo.gibAst())
				{
					// With gibAst() true, a driver-only hit is not used and the case counts as no
					// recipient found.
					ergebnis=0;
				}
				else
				{
					vunr.s=vunrF.s;
					gstnr.s=gstnrF.s;
					ergebnis=1;
				}
			}
			else
			{//beide Abfragen ohne Ergebnis
				// The holder result stays: 0 for no hit, a negative code for an error.
			}

		}
		if(SN_Steuerung.debug)System.out.println("\nErg "+String.valueOf(ergebnis)+" "+vunr.s+gstnr.s);

		// Codes -1, -2 and -3 are reported with their own texts under module 7. Any other negative
		// code is reported as 9999. All return -1.
		if(ergebnis == -1)
		{
			SN_Fehlerbehandlung.behandleFehler(
				7,
				ergebnis,
				"Die Zentralrufanbindung wurde mit einem unzulaessigen Parameter " +
				"aufgerufen!",
				iniDatei);
			rueckgabewert = -1;
			return rueckgabewert;
		}
		else if(ergebnis == -2)
		{
			SN_Fehlerbehandlung.behandleFehler(
				7,
				ergebnis,
				"Die ZA-Schnittstelle meldet Fehler!",
				iniDatei);
			rueckgabewert = -1;
			return rueckgabewert;
		}
		else if(ergebnis == -3)
		{
			SN_Fehlerbehandlung.behandleFehler(
				7,
				ergebnis,
				"Die Konfigurationseinstellungen fuer die ZA-Anbindung " +
				"sind fehlerhaft!",
				iniDatei);
			rueckgabewert = -1;
			return rueckgabewert;
		}
		else if(ergebnis < 0)
		{
			SN_Fehlerbehandlung.behandleFehler(
				7,
				9999,
				"Die Zentralrufanbindung meldet einen unerwarteten " +
				"Fehler",
				iniDatei);
			rueckgabewert = -1;
			return rueckgabewert;
		}
		else if(ergebnis == 0)
		{
			//Es wurde kein Empfänger gefunden
			if(nachrichtenInfo.gibGstNoetig() == 0)
			{
				SN_ZentralrufFehler zFehler = new SN_ZentralrufFehler(
					"Zentralrufabfrage f\u00fcr Kennzeichen '" +
					nachrichtenInfo.gibKennzeichen() + "' ohne Ergebnis (001)!", 
					null);
				fehlerliste.fl.setzeFehlerart(2);
				fehlerliste.fl.hinzufuegenFehler(zFehler);	
			}
			else 
			{
				if(debug)System.out.println("Fall 1");
				//Für einen F30 wird das anders behandelt
				if(!nachrichtenInfo.gibVUGDLPZA().equals("F30"))
				{
					nachrichtenInfo.setzeFhlQueue("F10");
				}
			}
		}
		else
		{
			//ergebnis > 0
			nachrichtenInfo.setzeEmpfaengerZA(vunr.s,gstnr.s);
			/*bisheriger Empfänger VUNr und Geschäftsstelle*/
			zwEmpfVU = nachrichtenInfo.gibEmpfaengerVUDL();
			zwEmpfGst= nachrichtenInfo.gibEmpfaengerVUGDLP();
			/*Empfangs-VU zum bisherigen Empfänger*/
			String empfNachricht = nachrichtenInfo.ermittleEmpfangsVU(
					zwEmpfVU,
					zwEmpfGst,
					iniDatei);
				/*Empfangs-VU, das durch die ZA herausgefunden wurde*/
			String empfZA = nachrichtenInfo.ermittleEmpfangsVU(
					vunr.s,
					gstnr.s,
					iniDatei);
			
			// If a branch is required and the receiving VU from the ZA differs from that of the
			// previous recipient, the previous VU number is kept with branch F20. The ZA recipient
			// is overwritten with the same values.
			if(	(nachrichtenInfo.gibGstNoetig() != 0) &&
				( !(empfNachricht.equals(empfZA))  ) )
			{
				//Empfangs-VU weichen ab: bisheriges VU mit Geschäftsstelle F20
				if(debug)System.out.println("Fall 2");
				vunr.s =  zwEmpfVU;
				gstnr.s = "F20";
				nachrichtenInfo.setzeEmpfaengerZA(vunr.s,gstnr.s);
			}
			// The recipient is always set as recipient type 3 here, whatever it was before.
			nachrichtenInfo.setzeEmpfaenger(3,vunr.s,gstnr.s); 
	
		}
		return rueckgabewert;
	}
	
	
	/**************************************************************************
	* 					zustellerlaubnis
	*	Bezeichnung	: zustellerlaubnis						[statisch]
	*	Beschreibung: 
	*		Prüft den Empfängertyp. Beim Empfängertyp 2 wird ein
	*		Versendungsfehler in die Fehlerliste eingetragen.
	*		
	*	Eingabe		:
	*		nachrichtenInfo, fehlerliste, technischerAbsender, iniDatei
	*	Ausgabe		:
	*		Die Fehlerliste kann erweitert werden.
	*	Rückgabe	: 
	*		0   immer
	**************************************************************************/
	public static final int zustellerlaubnis(
					/*Komplette Nachrichteninfo*/
					SN_Nachrichteninfo nachrichtenInfo,
					SN_Data_FehlerListe fehlerliste,	
					SN_Data_VUDL technischerAbsender,
					IniFile iniDatei	)
	{
		int rueckgabewert = 0;
		
		int empfaengertyp = nachrichtenInfo.gibEmpfaengertyp();
		int sendertyp = 2;
		// An empty vudl makes charAt(0) throw StringIndexOutOfBoundsException.
		if(technischerAbsender.vudl.charAt(0) == 'V')	{sendertyp = 3;}
		if(technischerAbsender.vudl.charAt(0) == 'D')	{sendertyp = 4;}
		// Only recipient type 2 adds a dispatch error with error type 3. The method returns 0 in
		// every case.
		if(empfaengertyp != 2)
		{
			rueckgabewert = 0;
			return rueckgabewert;
		}
		else 
		{
			SN_VersendungsFehler vFehler;       
            vFehler = new SN_VersendungsFehler(	
            	     		"Unbekannter Empfaengertyp!",
		        			nachrichtenInfo);
           
            //Fehler wird in die Fehlerliste eingetragen
            fehlerliste.fl.setzeFehlerart(3);
			fehlerliste.fl.hinzufuegenFehler(vFehler);
        }
        return rueckgabewert;	
	}
	
		
	/**************************************************************************
	*							protokolliereStartStop
	*	Bezeichnung	: protokolliereStartStop						[statisch]
	*	Beschreibung: 
	*		Schreibt einen Protokolleintrag "Systemstart" bzw.
	*		"Systemstop".
	*		Parameter:
	*			iniDatei	Zugriff auf die Ini-Datei
	*			mqsName	Name des MQ-Servers
	*			start	true bei Start, false bei Stop
	*	Rückgabe	: 
	*		0   Eintrag ist fehlerfrei geschrieben worden
	*		sonst Fehler der Namensgebung oder Protokollierung
	**************************************************************************/
	public static final int protokolliereStartStop(
					IniFile iniDatei,
					String mqsName,
					boolean start)
	{
		int rueckgabewert=0;
		
		//namensgebung
		SN_Data_VUDL technischerAbsender = new SN_Data_VUDL();
		SN_Data_String eindeutigerDateiname = new SN_Data_String();
		SN_Data_String protokollDatum = new SN_Data_String();
		SN_Data_String protokollZeit = new SN_Data_String();
		
		// A non-zero result from the naming step is returned unchanged, and no entry is written.
		rueckgabewert = SN_Namensgebung.gibEindeutigenDateinamen(
					technischerAbsender,
					eindeutigerDateiname,
					protokollDatum,
				 	protokollZeit);
 	 	
		if( rueckgabewert == 0 )
		{
		//Protokollierung schreibt einen Eintrag
		//Damit er zu erkennen ist..	
			if (start)
				eindeutigerDateiname.s = "Systemstart";
			else
				eindeutigerDateiname.s = "Systemstop";
		
			SN_Protokollierung protokollierung;
			try {
			 protokollierung = new SN_Protokollierung(iniDatei);
			}
			catch(Exception e)
			{
				rueckgabewert = -1;
				SN_Fehlerbehandlung.behandleFehler(
				  5,9999,
				  "(1) Die Protokollierung (Konst) meldet einen unerwarteten Fehler!",iniDatei);
				return rueckgabewert;
			}
			// Fixed values: message type 0, sender "D98", recipient " ", mqsName in the order
			// number field, status 2. The return code of schreibeEintrag is passed back as it is,
			// not mapped to -1.
			rueckgabewert = protokollierung.schreibeEintrag(
				eindeutigerDateiname.s,
				protokollDatum.s,
				protokollZeit.s,
				0,
				"D98",
				" ",
				mqsName,
				2,
				" "
				);
		
		}
	return rueckgabewert;
	}	


	
	
}//SN_Steuerung.java
