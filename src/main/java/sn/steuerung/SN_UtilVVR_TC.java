package sn.steuerung;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Nachricht;

/**
 * Control class for the subject area "VVR". The constructor zeroes the key and record layout
 * fields and sets the title and subject area that the inherited logic uses.
 */
public class SN_UtilVVR_TC extends sn.steuerung.SN_UtilSG {
	public static final String cvsId = "$Id: SN_UtilVVR_TC.java";

	/* ---------------------------------------------- */
	/* Konstanten im Zusammenhang mit der Dateiart */
	/* ---------------------------------------------- */

	final static String DIHK = "D72";

	/**
	 * Standard-Konstruktor
	 */
	public SN_UtilVVR_TC() {
 	 	keyPos = 0;
 	 	keyLaenge = 0;
 	 	satzLaenge = 0;
 	 	nTFeld = 0;
 	 	cTitel = "Viewer";
 	 	sachGebiet = "VVR";
	}
	
	// --------------------------------------------------------------------------
	/**
	 * Ermittlung Versendungsschluessel: liefert die Bezeichnung unveraendert
	 */
	public String gibSchluessel(String pBez, String pDeck, int pTeilDatensatzNr,
			String pVersionsNr, int pArt) {
		// Only pBez is used and the other parameters are ignored, so a null pBez comes back as
		// null.
		String versendungsSchluessel = pBez;
		return (versendungsSchluessel);
	}

	// ---------------------------------------------------------------------------

	/**
	 * Liest die Datei in ein byte-Array ein und versendet sie ueber "steuereFile"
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
			// The whole file is read through the factory held by pNachrichtenInfo, using the
			// length reported by pDatei. Any exception ends the method with -1 before a queue
			// manager is contacted.
			sn.steuerung.SN_UtilSG uS = pNachrichtenInfo.gibUFabrik();
			pBytearray = uS.leseDateiInArray(pDatei, pDatei.gibLaenge());
		} catch (Exception exc) {
			System.out.println("FEHLER - Die Datei '" + pDatei.gibName()
					+ "'");
			System.out.println("lies sich nicht lesen!");

			// Return-Code -1 weit geben
			return (-1);
		}
		
		// steuereFile sends the bytes stored in this message, not its byte array parameter, so
		// this assignment must come before the call.
		pNachrichtenInfo.gibNachricht().bytearray = pBytearray;
		
		// pEmulator is passed on as pSollInSchreiben and pSollExist is false, so a send result of
		// 4 comes back as 1 instead of -1. The result is 0, 1 or -1.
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
		
		// Reading is not wrapped in a try block here.
		SN_Nachricht nachricht = new SN_Nachricht();
		nachricht.setzeInhalt(leseDateiInArray(pDatei, pDatei.gibLaenge()));

		String ausgabe = "---> Sende Datei '" + pDatei.gibPfad() + "'";
		System.out.println(ausgabe);
		// pSollExist is true, so a send result of 4 counts as an error. The given manager serves
		// both networks and is neither opened nor closed here.
		int rc = steuereTC(pVuNr, nachricht.gibInhalt(), pInfo, pQMgrZiel,
				pGdvNetzPrefix, pIniDat, true, true, null, sachGebiet, 
				pDatei, pDatei.gibLaenge());
		// Every nonzero code, 1 as well as -1, becomes an SN_Exception.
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

		// The message type is ignored, so every message counts as bound for the DL network.
		System.out.println("istSenderichtungDLVU für VVR_TC anpassen!!!!");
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
		// Constant 0; no parameter is read or changed.
		return(0);
	}
	
	/**
	 * Hilfsfunktion f. IVU
	 * Konvertiert nicht, liefert immer 1
	 */
	public int pruefeKommandoNachricht(sn.hilfsklassen.SN_Nachrichteninfo pInfo, sn.hilfsklassen.IniFile pIniDatei) {

		System.out.println("Endeverarbeitung VVR_TC muss noch definiert werden");
		// Constant 1 after a console note; the message is not inspected.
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

			// The same manager fills both the GDV and the DL position.
			rueckgabewert = nachrichtenVersendung( empf, pBytearray,
					pNachrichtenInfo, pQMgrZiel, pQMgrZiel, pGdvNetzPrefix, 
					null, pSachGebiet, pIniDatei, pSollInSchreiben,
					pSollExist, 1);

				// Both branches pass the code on unchanged: -1 for a failed send, 1 for a missing
				// message when pSollExist is false.
				if (rueckgabewert == -1) {
					// Return-Code -1 weit geben
					return(rueckgabewert);
				} else if (rueckgabewert != 0) {
					// Sollexist = false oder ein urpruenglicher Rueckgabewert != 0
					return (rueckgabewert);
				}
			
		} catch (Exception exc) {
			// Exceptions during sending are reported with code 9999 and mapped to -1.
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
			
		// 0 gives 0. 4 gives 1 only when pSollExist is false. Everything else, including 4 with
		// pSollExist true, gives -1 and is analysed with both managers.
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

		// A null pId becomes "" before it reaches the manager constructors and the send.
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
				// GDV is opened first, so a failure on the DL side can still release it.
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
				// GDV is open at this point and is closed without its queue before the error is
				// reported.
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

			// The payload comes from the message in pNachrichtenInfo, so callers must store the
			// bytes there first.
			rueckgabewert = nachrichtenVersendung( empf, pNachrichtenInfo.gibNachricht().bytearray,
					pNachrichtenInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId,
					pSachGebiet, pIniDatei, pSollInSchreiben,
					pSollExist, 1);

				// On -1 both managers are closed with the flag false.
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
			// After a result of 0, each queue is closed together with its manager, using the flag
			// true.
			sn.mqshilfsklassen.SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(),
					qMgrZielDL.gibQueueManager(), true);
			
		} catch (Exception exc) {
			// Any other exception in the block, including one raised while closing, is reported
			// with code 9999 and gives -1.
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

} // public class SN_UtilVVR_TC
