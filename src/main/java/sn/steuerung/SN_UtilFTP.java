/*
 * Sends a whole file for the FTP subject area over the message transport. versendeDateiVU reads
 * the file into one byte array and passes it through steuereTC to nachrichtenVersendung. That
 * method calls SN_Nachrichtenversendung.versendeNachricht and maps its error code, and any
 * non-zero result reaches the caller as an SN_Exception. The suffix setting, read by
 * leseAusIniDatei, becomes the write flag passed along. The remaining overrides return fixed
 * values, some after printing a notice.
 */
package sn.steuerung;

import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Nachricht;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.nachrichtenuebertragung.SN_Nachrichtenversendung;

public class SN_UtilFTP extends SN_UtilSG  {

	/**
	 * FTP has no key or record layout, so key position, key length, record length and nTFeld are
	 * all zero.
	 */
	public SN_UtilFTP() {
		super.keyPos = 0;
		super.keyLaenge = 0;
		super.satzLaenge = 0;
        super.nTFeld   = 0;
        super.cTitel   = "FTP-Ersatz";
        super.sachGebiet  =  "FTP";
    }


	@Override
	public String versendeDateiVU(SN_Datei pDatei, String pVuNr, SN_MQSManager pManager, String pGdvNetzPrefix, IniFile pIniDat, SN_Nachrichteninfo pInfo) throws SN_Exception
	{
		String nUserId = null;
		// The user id comes from NUSERID in the TRANSPORTCLIENT section and is passed on
		// unchanged.
		nUserId = pIniDat.getValue("TRANSPORTCLIENT", "NUSERID");

        SN_Nachricht            nachricht = new SN_Nachricht();
        nachricht.setzeInhalt(leseDateiInArray(pDatei, pDatei.gibLaenge())); // Lese gesamte Datendatei in ein Bytearray ein

        String ausgabe = "---> Sende Datei '" +  pDatei.gibPfad() +"'";
        System.out.println(ausgabe);

	    // The suffix-standard flag becomes the write flag, and pSollExist is fixed to true, so
	    // error code 4 counts as a failure on this path.
	    int rc = steuereTC(pVuNr, nachricht.gibInhalt(), pInfo, pManager, pGdvNetzPrefix,
	    		           pIniDat, super.istSuffixStandard(), true, nUserId, sachGebiet, pDatei, pDatei.gibLaenge());

		// Any non-zero code aborts with an exception naming the file. On success the announced
		// text is returned.
		if (rc != 0) {
			throw new SN_Exception("Fehler bei der Übersendung der Datei "+pDatei.gibName());
		}
		return ausgabe;

	}

    /**
     * Uses group status 1 and passes the one manager for both target roles. Non-zero codes are
     * returned unchanged, and any exception is logged and turned into -1.
     */
    private int steuereTC(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo,
			  			  SN_MQSManager pQMgrZiel, String pGdvNetzPrefix,
			  			  IniFile pIniDatei, boolean pSollInSchreiben, boolean pSollExist,
			  			  String nUserId, String pSachGebiet, SN_Datei pDatei, int pDateiLaenge) 
    {
    	int 			  pGrpStatus = 1;
    	int               rueckgabewert     	   = 0;
		SN_Data_VUDL 	  empf                 = new SN_Data_VUDL();
		empf.vudl = pVudl;
    	
        // Methode der Standardversendung
		try{
		     rueckgabewert = nachrichtenVersendung(empf, pBytearray, pNachrichtenInfo,
		    		                               pQMgrZiel, pQMgrZiel, pGdvNetzPrefix,
		    		                               nUserId, pSachGebiet, pIniDatei, pSollInSchreiben, pSollExist, pGrpStatus);

			 if (rueckgabewert == -1) {
		            return rueckgabewert;
			 }
			 else if (rueckgabewert != 0) {
			            return rueckgabewert;
			 } // end of if (rueckgabewert != 0)
       	}
		catch(Exception e)  {
            SN_Fehlerbehandlung.behandleFehler(2, 9999, "!!!Unerwartete Exception in der Steuerung: " + e, pIniDatei);
            rueckgabewert = -1;
            return rueckgabewert;
        } // end of catch
			
		rueckgabewert = 0;
       return rueckgabewert;
    }


    private int nachrichtenVersendung(SN_Data_VUDL pVudl, byte[] pBytearray, SN_Nachrichteninfo pNnachrichteninfo, SN_MQSManager pQMgrGDV, 
			                          SN_MQSManager pQMgrDL, String pGdvNetzPrefix,
			                          String nUserId, String pSachGebiet, IniFile pIniDatei,
			                          boolean pSollInSchreiben, boolean pSollExist, int pGrpStatus) {
    	
        int fehler   = 0;
        int rueckgabewert = 0;
        
		fehler = SN_Nachrichtenversendung.versendeNachricht(pVudl, pBytearray, pNnachrichteninfo, pQMgrGDV,
				pQMgrDL, pGdvNetzPrefix, pIniDatei, pSollInSchreiben, nUserId, pSachGebiet, pGrpStatus);
	
		// Code 0 stays 0. Code 4 becomes 1 only when the target need not exist. Every other code,
		// including 4 when pSollExist is true, becomes -1 after analysiereVersendeFehler has
		// examined it.
		if (fehler == 0) {
			rueckgabewert = 0;
		}else if (fehler == 4 && !pSollExist){
			rueckgabewert = 1;
		}else{
			rueckgabewert = -1;
			analysiereVersendeFehler(fehler, pVudl.vudl, pQMgrGDV, pQMgrDL, pIniDatei);
		}
		
        return rueckgabewert;        
    
     }
		
	@Override
	public int steuerEinstellen(String pVudl, byte[] pBytearray,
            SN_Nachrichteninfo pNachrichtenInfo, String pGdvNetzServer,
            String pDlNetzServer, String pGdvNetzQMgrName,
            String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
            String pGdvNetzChannel, String pDlNetzChannel,
            String pGdvNetzPrefix, IniFile pIniDatei, boolean pEmulator, String pId, String pSachGebiet, SN_Datei pDatei) {
		
		// Only prints a notice and returns 0.
		System.out.println("Für das Sachgebiet FTP hat die Funktion steuerEinstellen keine Wirkung.");
		return 0;
	}


	@Override
	public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, IniFile pIniDatei,
			SN_Nachrichteninfo pNachrInfo, SN_Data_VUDL pTechnischerAbsender) {
		// Only prints a notice and returns 0, leaving pVudl untouched.
		System.out.println("Für das Sachgebiet FTP hat die Funktion extrahiereEmpfaengerQVUDL keine Wirkung.");
		return 0;
	}


	@Override
	public int pruefeKommandoNachricht(SN_Nachrichteninfo pInfo,
			IniFile pIniDatei) {
		// No ending processing exists for FTP, so 1 is returned after the notice.
		System.out.println("Endeverarbeitung FTP ist nicht definiert!");
		return 1;
	}
	

	@Override
	public String gibSchluessel(String pBez, String pDeck, int pTeilDatensatzNr, String pVersionsNr, int pArt) {
		// An empty string, not null, is returned for any input.
		System.out.println("Für FTP ist kein Schlüssel definiert");
		return "";
	}


	@Override
	public boolean istKonvertierbar() {
		// FTP content is always reported as convertible.
		return true;
	}


	@Override
	public boolean istSenderichtungDLVU(int pNachrichtentyp) {
		System.out.println("istSenderichtungDLVU für FTP anpassen!!!!");
		// Returns true for every message type after printing a notice.
		return true;
	}


	@Override
	public void leseAusIniDatei(IniFile iniDatei) {
		// Upper-casing lets "ja" and "Ja" match as well. Any other value keeps the standard
		// suffix, which versendeDateiVU then passes as the write flag.
		String s = iniDatei.getValue("FTP", "SUFFIXDREHEN");
		s = s.toUpperCase();
		if (s.equals("JA"))
			super.setzeSuffixIstStandard(false);
		else
			super.setzeSuffixIstStandard(true);
	}

}
