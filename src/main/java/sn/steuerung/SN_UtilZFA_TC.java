package sn.steuerung;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Nachricht;

/**
 * Control class for the subject area "RIS". The constructor zeroes the key and record layout
 * fields and sets the title and subject area that the inherited logic uses.
 */
public class SN_UtilZFA_TC extends sn.steuerung.SN_UtilSG {
	public static final String cvsId = "$Id: SN_UtilZFA_TC.java";

	/* ---------------------------------------------- */
	/* Konstanten im Zusammenhang mit der Dateiart */
	/* ---------------------------------------------- */

	final static String RIS = "D70";

	/**
	 * Standard-Konstruktor
	 */
	public SN_UtilZFA_TC() {
 	 	keyPos = 0;
 	 	keyLaenge = 0;
 	 	satzLaenge = 0;
 	 	nTFeld = 0;
 	 	cTitel = "Viewer";
 	 	sachGebiet = "RIS";
	}
	
	// --------------------------------------------------------------------------
	/**
	 * Ermittlung Versendungsschluessel: liefert die Bezeichnung unveraendert
	 */
	public String gibSchluessel(String pBez, String pDeck, int pTeilDatensatzNr,
			String pVersionsNr, int pArt) {
		// The key is pBez unchanged and the other arguments play no part, so null in gives null
		// out.
		String versendungsSchluessel = pBez;
		return (versendungsSchluessel);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Liest die Datei in ein byte-Array ein und versendet sie über "steuereFile"
	 */
	public int steuerEinstellen(String pVudl, byte pBytearray[],
			sn.hilfsklassen.SN_Nachrichteninfo pNachrichtenInfo,
			String pGdvNetzServerName, String pDlNetzServerName,
			String pGdvNetzQMgrName, String pDlNetzQMgrName,
			int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
			String pGdvNetzChannel, String pDlNetzChannel,
			String pGdvNetzPrefix, sn.hilfsklassen.IniFile pIniDatei,
			boolean pEmulator, String pId, String pSachGebiet, sn.hilfsklassen.SN_Datei pDatei) {

		String iniStruktur = pIniDatei
				.getValue("PLAUSIPRUEFUNG", "STRUKTUR");
		String iniDatensatzpruefung = pIniDatei.getValue(
				"PLAUSIPRUEFUNG", "DATENSAETZE");
		String iniWertpruefung = pIniDatei.getValue("PLAUSIPRUEFUNG",
				"WERTE");
		
		// Lese komplette Datei in byte-Array ein
		try {
			// The file is read completely with the reader from the factory in pNachrichtenInfo. On
			// any exception, -1 is returned and no connection is attempted.
			sn.steuerung.SN_UtilSG uS = pNachrichtenInfo.gibUFabrik();
			pBytearray = uS.leseDateiInArray(pDatei, pDatei.gibLaenge());
		} catch (Exception exc) {
			System.out.println("FEHLER - Die Datei '" + pDatei.gibName()
					+ "'");
			System.out.println("lies sich nicht lesen!");

			// Return-Code -1 weit geben
			return (-1);
		}
		
		// This must come first, because steuereFile takes its payload from this message rather
		// than from the array it is given.
		pNachrichtenInfo.gibNachricht().bytearray = pBytearray;
		
		// pSollExist is false, so when no message is found (send code 4) the result is 1 rather
		// than -1. pEmulator becomes pSollInSchreiben.
		int versendungsFehler = steuereFile(pVudl, pBytearray, pNachrichtenInfo,
				pGdvNetzServerName, pDlNetzServerName, pGdvNetzQMgrName,
				pDlNetzQMgrName, pGdvNetzQMgrPort, pDlNetzQMgrPort,
				pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix,
				pIniDatei, pEmulator, false, pId, pSachGebiet, pDatei,
				pDatei.gibLaenge());

		return (versendungsFehler);
	}
	
	// ---------------------------------------------------------------------------

	/**
	 * Hilfsfunktion für die VU-Onlinebelieferung
	 * 
	 * @param pDatei die zu der VU passende ASCII-Datei
	 * @param pVuNr die VU-Nummer der Ziel-VU
	 * @param pQMgrZiel der Queue-Manager
	 * @param pIniDat die Ini-Datei
	 * @return die Ausgabemeldung mit dem Pfad der Datei
	 * @throws SN_Exception
	 */
	public String versendeDateiVU(sn.hilfsklassen.SN_Datei pDatei,
			String pVuNr, sn.mqshilfsklassen.SN_MQSManager pQMgrZiel,
			String pGdvNetzPrefix, IniFile pIniDat, sn.hilfsklassen.SN_Nachrichteninfo pInfo)
			throws sn.hilfsklassen.SN_Exception {
		// Any exception from reading is not caught in this method.
		SN_Nachricht nachricht = new SN_Nachricht();
		nachricht.setzeInhalt(leseDateiInArray(pDatei, pDatei.gibLaenge()));

		String ausgabe = "---> Sende Datei '" + pDatei.gibPfad() + "'";
		System.out.println(ausgabe);
		// pSollExist is true, so send code 4 is an error here. pQMgrZiel is used for both networks
		// and remains owned by the caller.
		int rc = steuereTC(pVuNr, nachricht.gibInhalt(), pInfo, pQMgrZiel,
				pGdvNetzPrefix, pIniDat, true, true, null, sachGebiet, 
				pDatei, pDatei.gibLaenge());
		// Any result other than 0 raises an SN_Exception.
		if (rc != 0) {
			throw new sn.hilfsklassen.SN_Exception("Fehler bei der Übersendung der Datei "
					+ pDatei.gibName());
		}
		return ausgabe;
	}
	
	/**
	 * 
	 * Hilfsfunktion für die IVU-Onlinebelieferung, überprüft,
	 * ob die Datei zum DL-Netz gesendet werden muss.
	 * 
	 * @param pNachrichtentyp Nachrichtentyp der Datei
	 * @return immer true
	 */
	public boolean istSenderichtungDLVU(int pNachrichtentyp) {
		
		// The type is never evaluated and the answer is always true.
		System.out.println("istSenderichtungDLVU für RIS_TC anpassen!!!!");
		return (true);
	}

	// ---------------------------------------------------------------------------
	
	/**
	 * Funktion liefert ein True, falls die Datei konvertierbar ist, und ein False falls
	 * nicht.
	 */
	public boolean istKonvertierbar() {
		return(true);
	}
	
	/** 
	 * Hilfsfunktion für IVU
	 * Konvertiert nicht, liefert immer 0
	 */
	public int extrahiereEmpfaengerQVUDL(sn.hilfsklassen.SN_Data_VUDL pVudl,
			sn.hilfsklassen.IniFile pIniDatei,
			sn.hilfsklassen.SN_Nachrichteninfo pNachrInfo, 
			sn.hilfsklassen.SN_Data_VUDL technischerAbsender) {
		// Always 0; nothing is read or modified.
		return(0);
	}
	
	/**
	 * Hilfsfunktion f. IVU
	 * Konvertiert nicht, liefert immer 1
	 */
	public int pruefeKommandoNachricht(sn.hilfsklassen.SN_Nachrichteninfo pInfo, sn.hilfsklassen.IniFile pIniDatei) {
		
		// Always 1 after a console note; pInfo is not examined.
		System.out.println("Endeverarbeitung RIS_TC muss noch definiert werden");
		return (1);
	}
	
	
	/**
	 * Privat, Aufruf nur über versendeDateiVU
	 */
	private int steuereTC(String pVudl, byte[] pBytearray,
			sn.hilfsklassen.SN_Nachrichteninfo pNachrichtenInfo,
			sn.mqshilfsklassen.SN_MQSManager pQMgrZiel, String pGdvNetzPrefix,
			sn.hilfsklassen.IniFile pIniDatei, boolean pSollInSchreiben,
			boolean pSollExist, String pId, String pSachGebiet, sn.hilfsklassen.SN_Datei pDatei,
			int pDateiLaenge) {

		int rueckgabewert = 0;
		
		if (pId == null) {
			pId = "";
		}

		sn.hilfsklassen.SN_Data_VUDL empf = new sn.hilfsklassen.SN_Data_VUDL();
		empf.vudl = pVudl;

		try {

			// One manager stands for both the GDV and the DL network; it is not closed here.
			rueckgabewert = nachrichtenVersendung( empf, pBytearray,
					pNachrichtenInfo, pQMgrZiel, pQMgrZiel, pGdvNetzPrefix, 
					null, pSachGebiet, pIniDatei, pSollInSchreiben,
					pSollExist, 1);

				// Results 1 and -1 are returned as they are.
				if (rueckgabewert == -1) {
					// Return-Code -1 weit geben
					return(rueckgabewert);
				} else if (rueckgabewert != 0) {
					// Sollexist = false oder ein urpruenglicher Rueckgabewert != 0
					return (rueckgabewert);
				}
			
		} catch (Exception exc) {
			// Exceptions during sending are reported with code 9999 and yield -1.
			sn.fehlerbehandlung.SN_Fehlerbehandlung.behandleFehler(2,
					9999, "!!!Unerwartete Exception in der Steuerung: "
							+ exc, pIniDatei);

			// Return-Code -1 weit geben
			rueckgabewert = -1;
			return(rueckgabewert);
		}
		rueckgabewert = 0;
		return(rueckgabewert);

	} // private int steuereTC(...)

	//---------------------------------------------------------------------------
	
	/** Öffentliche statische Methode
	 * Versendet die Nachricht
	 * Wird aufgerufen von "steuereTC" und "steuereFile"
	 */
	public static int nachrichtenVersendung( sn.hilfsklassen.SN_Data_VUDL pVudl,
			byte[] pBytearray, sn.hilfsklassen.SN_Nachrichteninfo pNachrichteninfo,
			sn.mqshilfsklassen.SN_MQSManager pQMgrGDV,
			sn.mqshilfsklassen.SN_MQSManager pQMgrDL,
			String pGdvNetzPrefix, String pId, String pSachGebiet, 
			IniFile pIniDatei, boolean pSollInSchreiben, boolean pSollExist, int pGrpStatus){
		
		int rueckgabewert = 0;

		// Nachricht versenden	
		int fehler = sn.nachrichtenuebertragung.SN_Nachrichtenversendung.versendeNachricht(pVudl, pBytearray, pNachrichteninfo,
					pQMgrGDV, pQMgrDL, pGdvNetzPrefix, pIniDatei, pSollInSchreiben, pId, pSachGebiet,
					pGrpStatus);
			
		// Code 0 maps to 0. Code 4 maps to 1 only if pSollExist is false. Any other code, for
		// example 4 with pSollExist true, maps to -1 after analysiereVersendeFehler.
		if(fehler == 0) {
			rueckgabewert = 0;
			return(rueckgabewert);
		} else if((fehler == 4 && !pSollExist)) {
			// Sollexist = false und keine Nachricht vorhanden
			rueckgabewert = 1;
			return(rueckgabewert);
		} else {
			rueckgabewert = -1;
			analysiereVersendeFehler(fehler, pVudl.vudl, pQMgrGDV, pQMgrDL, pIniDatei);
			return(rueckgabewert);
		}
	}
	
	// --------------------------------------------------------------------------
	
	/**
	 * Hilfsfunktion fuer die Steuerung, wenn das Ziel ein File ist
	 */
	public final static int steuereFile(String pVudl, byte[] pBytearray,
			sn.hilfsklassen.SN_Nachrichteninfo pNachrichtenInfo, String pGdvNetzServerName,
			String pDlNetzServerName, String pGdvNetzQMgrName,
			String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
			String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix, 
			sn.hilfsklassen.IniFile pIniDatei, boolean pSollInSchreiben, boolean pSollExist, String pId,
			String pSachGebiet, sn.hilfsklassen.SN_Datei pDatei, int pDateiLaenge) {

		int rueckgabewert = 0;
		
		// Erzeuge eine Verbindung zum Queuemanager, fuehre das Kommando
		// aus, und schließe die Verbindung wieder

		sn.hilfsklassen.SN_Data_VUDL empf = new sn.hilfsklassen.SN_Data_VUDL();
		empf.vudl = pVudl;

		// pId is made non-null before it is used for both managers and the send.
		if (pId == null) {
			pId = "";
		}

		// Queuemanagerdeklaration
		sn.mqshilfsklassen.SN_MQSManager qMgrZielGDV = null;
		sn.mqshilfsklassen.SN_MQSManager qMgrZielDL = null;

		// Fehlerbehandlung der MQ Exception
		try {
			// Verbindung zum Queuemanager aufbauen
			try {
				// GDV must be opened before DL so that a DL failure can close it.
				qMgrZielGDV = new sn.mqshilfsklassen.SN_MQSManager(pGdvNetzServerName,
						pGdvNetzQMgrName, pGdvNetzQMgrPort, pGdvNetzChannel, pGdvNetzPrefix, pId);
				
			} catch (Exception exc) {
				if (qMgrZielGDV != null) {
					sn.mqshilfsklassen.SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(),
							false);
				}
				sn.fehlerbehandlung.SN_Fehlerbehandlung.behandleFehler(2, 1,
						"Die Verbindung zum Queuemanager '" + pGdvNetzQMgrName
								+ "' liess sich nicht erzeugen!", pIniDatei);
				rueckgabewert = -1;
				return(rueckgabewert);
			}

			// Verbindung zum Queuemanager aufbauen
			try {
				qMgrZielDL = new sn.mqshilfsklassen.SN_MQSManager(pDlNetzServerName,
						pDlNetzQMgrName, pDlNetzQMgrPort, pDlNetzChannel, pGdvNetzPrefix, pId);
			} catch (Exception exc) {
				// At this point GDV is open, so it is closed with false.
				sn.mqshilfsklassen.SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(),
						false);
				if (qMgrZielDL != null) {
					sn.mqshilfsklassen.SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueueManager(),
							false);
				}
				sn.fehlerbehandlung.SN_Fehlerbehandlung.behandleFehler(2, 1,
						"Die Verbindung zum Queuemanager '" + pDlNetzQMgrName
								+ "' liess sich nicht erzeugen!", pIniDatei);
				rueckgabewert = -1;
				return(rueckgabewert);
			}

			// The bytes are taken from pNachrichtenInfo's message, so they must already be stored
			// there.
			rueckgabewert = nachrichtenVersendung( empf, pNachrichtenInfo.gibNachricht().bytearray,
					pNachrichtenInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId,
					pSachGebiet, pIniDatei, pSollInSchreiben,
					pSollExist, 1);

				// A -1 result closes both managers with false before returning.
				if (rueckgabewert == -1) {
					sn.mqshilfsklassen.SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(),
							false);
					sn.mqshilfsklassen.SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueueManager(),
							false);
					// Rueckgabewert -1 zurueckgeben
					return (rueckgabewert);
				} else if (rueckgabewert != 0) {
					// Sollexist = false oder ein urpruenglicher Rueckgabewert != 0
					schliesseZielQMgr(qMgrZielGDV, qMgrZielDL);
					return (rueckgabewert);
				}

			// Queues und Queuemanager schliessen
			sn.mqshilfsklassen.SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueue(),
					qMgrZielGDV.gibQueueManager(), true);
			// Only a 0 result closes the queues along with the managers, using true.
			sn.mqshilfsklassen.SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(),
					qMgrZielDL.gibQueueManager(), true);
			
		} catch (Exception exc) {
			// Remaining exceptions, also those from closing, are reported with code 9999 and give
			// -1.
			schliesseZielQMgr(qMgrZielGDV, qMgrZielDL);
			sn.fehlerbehandlung.SN_Fehlerbehandlung.behandleFehler(2,
					9999, "!!!Unerwartete Exception in der Steuerung: "
							+ exc, pIniDatei);

			// Return-Code -1 weit geben
			rueckgabewert = -1;
			return(rueckgabewert);
		}

		rueckgabewert = 0;
		return(rueckgabewert);
	}

} // public class SN_UtilZFA_TC
