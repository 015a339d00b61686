/*
 * Handles the "BAT" subject area on top of SN_UtilSG. An encrypted input file is decrypted with a
 * private key named in the ini file, and the plaintext is stored in the message info. A GDV-side
 * and a DL-side MQ queue manager connection are then opened, and the message is sent either
 * through the BZST sender or through the general sender. Sender error codes are mapped to 0, 1 or
 * -1, and both connections are closed on every path that opened them. Sending to a VU file instead
 * reuses a queue manager that the caller has already connected.
 */
package sn.steuerung;

import java.io.File;

import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Kodierung;
import sn.hilfsklassen.SN_Nachricht;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.nachrichtenuebertragung.SN_BZSTNachrichtenversendung;
import sn.nachrichtenuebertragung.SN_Nachrichtenversendung;

public class SN_UtilBAT_TC extends SN_UtilSG {

  public static final String cvsId = "$Id: SN_UtilZFA_TC.java";
  /**
   * Only a recipient VUDL equal to this value can be routed to the BZST sender in
   * nachrichtenVersendung.
   */
  static final String BZST = "D95";
  static final int KSAHEADERLAENGE = 0;

  // Konstruktor
  public SN_UtilBAT_TC() {
    // Key and record layout values are zero because gibSchluessel does not use them; sachGebiet is
    // forwarded by versendeDateiVU when it sends.
    keyPos = 0;
    keyLaenge = 0;
    satzLaenge = 0;
    nTFeld = 0;
    cTitel = "Viewer";
    sachGebiet = "BAT";
  }

  // liefert die Bezeichnung unveraendert als Schluessel
  @Override
  public String gibSchluessel(String pBez, String pDeck, int pTeilDatensatzNr, String pVersionsNr, int pArt) {
    return pBez;
  }

  /**
   * Returns 6 if the ini file has no PRIVATEKEY entry, if the key file is missing, or if
   * decryption throws. Otherwise it returns the steuereFile result. pEmulator is passed as
   * pSollInSchreiben, and pSollExist is false, so sender error 4 comes back as 1.
   */
  @Override
  public int steuerEinstellen(String pVudl, byte [] pBytearray, SN_Nachrichteninfo pNachrichtenInfo, String pGdvNetzServer, String pDlNetzServer, 
      String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort, 
      String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix, IniFile pIniDatei, 
      boolean pEmulator, String pId, String pSachGebiet, SN_Datei pDatei) {

    String privateKey = pIniDatei.getValue("ARCHIVIERUNG","PRIVATEKEY");
    if (privateKey.length() == 0) {
      System.out.println("FEHLER - Der Parameter 'PRIVATEKEY' kann nicht in der Datei");
      System.out.println("'" + pIniDatei + "' gefunden werden!");
      return 6;
    } 
    File f = new File(privateKey);
    if (f.exists() == false) {
      System.out.println("FEHLER - Datei ");
      System.out.println("'" + privateKey + "' existiert nicht!");
      return 6;
    }
    try {
      // Decryption reads the file named by pDatei's path, not the incoming array, so the passed
      // bytes are replaced by the plaintext.
      pBytearray = SN_Kodierung.nachrichtEntschluesseln(pDatei.gibPfad(), privateKey, 0);  
    } catch (Exception e1) {
      e1.printStackTrace();
      return 6;
    }
    SN_Data_Bytearray ba = pNachrichtenInfo.gibNachricht();
    // Storing the plaintext in the message info matters because steuereFile sends the bytes taken
    // from pNachrichtenInfo, not its own pBytearray argument.
    ba.bytearray = pBytearray;
    int rc = steuereFile(pVudl, pBytearray, pNachrichtenInfo,pGdvNetzServer, pDlNetzServer, pGdvNetzQMgrName,
        pDlNetzQMgrName, pGdvNetzQMgrPort, pDlNetzQMgrPort, pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix, 
        pIniDatei, pEmulator, false, pId, pSachGebiet, pDatei, pDatei.gibLaenge());
    return rc;
  }

  @Override
  public String versendeDateiVU(SN_Datei pDatei, String pVuNr, SN_MQSManager pManager, String pGdvNetzPrefix, IniFile pIniDat, SN_Nachrichteninfo pInfo) throws SN_Exception {
    SN_Nachricht nachricht = new SN_Nachricht();
    nachricht.setzeInhalt(leseDateiInArray(pDatei, pDatei.gibLaenge()));
    String ausgabe = "---> Sende Datei '" + pDatei.gibPfad() + "'";
    System.out.println(ausgabe);
    int rc= steuereTC(pVuNr, nachricht.gibInhalt(), pInfo, pManager,pGdvNetzPrefix, pIniDat, true, true, null, sachGebiet,pDatei, pDatei.gibLaenge());
    if (rc != 0)
      throw new SN_Exception("Fehler bei der Übersendung der Datei "+ pDatei.gibName());
    return ausgabe;
  }

  @Override
  public boolean istSenderichtungDLVU(int pNachrichtentyp) {
    System.out.println("istSenderichtungDLVU für RIS_TC anpassen!!!!");
    return true; 
  }
  
  @Override
  public boolean istKonvertierbar() {
    return false;
  }
  
  @Override
  public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, IniFile pIniDatei, SN_Nachrichteninfo pNachrInfo, SN_Data_VUDL technischerAbsender) {
    return 0;
  }

  @Override
  public int pruefeKommandoNachricht(SN_Nachrichteninfo pInfo, IniFile pIniDatei){
    System.out.println("Endeverarbeitung RIS_TC muss noch definiert werden");
    return 1;
  }

  // vor der Steuerung muessen die Queue Manager-Verbindungen bestehen
  private int steuereTC(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo, SN_MQSManager pQMgrZiel,
      String pGdvNetzPrefix, IniFile pIniDatei, boolean pSollInSchreiben, boolean pSollExist, String pId, String pSachGebiet, SN_Datei pDatei, int pDateiLaenge) {
    
    int rueckgabewert = 0;
    if (pId == null) {
      pId = "";
    }
    SN_Data_VUDL empf = new SN_Data_VUDL();
    empf.vudl = pVudl;
    try {
      // The same manager serves as both the GDV and the DL target, the id argument is null, and
      // the group status is 1.
      rueckgabewert = nachrichtenVersendung(empf, pBytearray, pNachrichtenInfo, pQMgrZiel,pQMgrZiel,
          pGdvNetzPrefix, null, pSachGebiet, pIniDatei, pSollInSchreiben, pSollExist, 1);
      // Both branches return the value unchanged, so -1 and 1 reach the caller as they are; any
      // exception is logged with code 9999 and turned into -1.
      if (rueckgabewert == -1) {
        return rueckgabewert;
      } else if (rueckgabewert != 0) {
        return rueckgabewert;
      }
    } 
    // alle Exceptions abfangen und loggen!
    catch (Exception e) {
      SN_Fehlerbehandlung.behandleFehler(2, 9999,
          "!!!Unerwartete Exception in der Steuerung: " + e, pIniDatei);
      rueckgabewert = -1;
      return rueckgabewert;
    }
    rueckgabewert = 0;
    return rueckgabewert;
  }

  
  /**
   * Versendet die Nachricht an die VUDL
   * @return
   *    0 - alles in Ordnung
   *    1 - Versendefehler 4, aber Existenz nicht gefordert
   *    -1 - Fehler
   */
  public static int nachrichtenVersendung(SN_Data_VUDL pVudl, byte [] pBytearray, SN_Nachrichteninfo pNachrichteninfo,
      SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, String pGdvNetzPrefix,
      String pId, String pSachGebiet, IniFile pIniDatei, boolean pSollInSchreiben, boolean pSollExist, int pGrpStatus) {
    
    int rueckgabewert = 0;
    int fehler = 0;
  
    //Kontrolle des 1.Zeichens der VUDL
    if (pVudl.vudl.charAt(0) != 'V' && pVudl.vudl.charAt(0) != 'D') {
      // Error code 1 is reported for a VUDL whose first character is neither 'V' nor 'D', and no
      // send is attempted.
      analysiereVersendeFehler(1, pVudl.vudl, pQMgrGDV, pQMgrDL, pIniDatei);
      return -1;
      } 

    // The BZST sender is chosen only for VUDL "D95" when the info is not flagged as GDV TC, and it
    // receives the fixed argument 2; every other recipient goes through the general sender with
    // both queue managers.
    if (pVudl.vudl.equals(BZST)&& !pNachrichteninfo.gibGdvTc()) {
      fehler = SN_BZSTNachrichtenversendung.versendeNachricht(pBytearray,pNachrichteninfo, pIniDatei, 2);
    } else {
      fehler = SN_Nachrichtenversendung.versendeNachricht(pVudl,pBytearray,
          pNachrichteninfo, pQMgrGDV, pQMgrDL, pGdvNetzPrefix, pIniDatei, pSollInSchreiben, pId, pSachGebiet,
          pGrpStatus);
    }

    // Worked cases: 0 gives 0. Error 4 with pSollExist false gives 1 without analysis. Error 4
    // with pSollExist true, or any other code, gives -1 after analysiereVersendeFehler.
    if (fehler == 0) {
      rueckgabewert = 0;
      return rueckgabewert;
      } else if (fehler == 4 && pSollExist == false) {
        rueckgabewert = 1;
        return rueckgabewert;
      } else {
        rueckgabewert = -1;
        analysiereVersendeFehler(fehler, pVudl.vudl, pQMgrGDV, pQMgrDL, pIniDatei);
        return rueckgabewert;
        }
  }
  
  /**
   * Opens the GDV connection first and then the DL connection, sends the message and closes both.
   * Every failure is reported as -1 except result 1 from nachrichtenVersendung, which is passed
   * through.
   */
  public static final int steuereFile(String pVudl, byte [] pBytearray, SN_Nachrichteninfo pNachrichtenInfo, 
      String pGdvNetzServer, String pDlNetzServer, String pGdvNetzQMgrName, String pDlNetzQMgrName,
      int pGdvNetzQMgrPort, int pDlNetzQMgrPort, String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix,
      IniFile pIniDatei, boolean pSollInSchreiben,  boolean pSollExist, String pId, String pSachGebiet, SN_Datei pDatei, int pDateiLaenge) {

    int rueckgabewert = 0;
    SN_Data_VUDL empf = new SN_Data_VUDL();
    empf.vudl = pVudl;
    
    if (pId == null){
      pId = "";
    }
    SN_MQSManager qMgrZielGDV = null;
    SN_MQSManager qMgrZielDL = null;
    
    // alle Exceptions abfangen und loggen!
    try {
      // Verbindungsaufbau zum MQSeries
      try {
        qMgrZielGDV = new SN_MQSManager(pGdvNetzServer, pGdvNetzQMgrName, pGdvNetzQMgrPort, pGdvNetzChannel, pGdvNetzPrefix, pId);
      } catch (Exception e) {
        // Verbindung wurde nicht erzeugt, es gibt nichts zu schliessen
        SN_Fehlerbehandlung.behandleFehler(2, 1,
          "Die Verbindung zum Queuemanager '" + pGdvNetzQMgrName + "' liess sich nicht erzeugen!",
          pIniDatei);
        rueckgabewert = -1;
        return rueckgabewert;
      }

      try {
        // Verbindungsaufbau Richtung DL
        qMgrZielDL = new SN_MQSManager(pDlNetzServer, pDlNetzQMgrName, pDlNetzQMgrPort, pDlNetzChannel, pGdvNetzPrefix, pId);
      } catch (Exception e) {
        // The GDV connection already exists at this point, so it is closed before returning;
        // closing it is what keeps a failed DL connection from leaving it open.
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(),false);
        SN_Fehlerbehandlung.behandleFehler(2, 1,
          "Die Verbindung zum Queuemanager '" + pDlNetzQMgrName + "' liess sich nicht erzeugen!",
          pIniDatei);
        rueckgabewert = -1;
        return rueckgabewert;
      }
      
      // Sends the bytes held in the message info, which steuerEinstellen filled with the decrypted
      // content.
      rueckgabewert = nachrichtenVersendung(empf, pNachrichtenInfo.gibNachricht().bytearray, pNachrichtenInfo, qMgrZielGDV,qMgrZielDL,
          pGdvNetzPrefix, pId, pSachGebiet, pIniDatei, pSollInSchreiben, pSollExist, 1);
      // On -1 both queue managers are closed with the flag false; on 1 the inherited
      // schliesseZielQMgr closes them instead.
      if (rueckgabewert == -1) {
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(),false);
        SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueueManager(),false);
        return rueckgabewert;
      } else if (rueckgabewert != 0) {
        schliesseZielQMgr(qMgrZielGDV, qMgrZielDL);
        return rueckgabewert;
      }
      
      // Only the success path closes each connection together with its queue and with the flag
      // true.
      SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueue(), qMgrZielGDV.gibQueueManager(), true);
      SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(), qMgrZielDL.gibQueueManager(), true);
      rueckgabewert = 0;
      return rueckgabewert;
    } 
    catch (Exception e) {
      // Unexpected exceptions are logged with code 9999, both targets are handed to
      // schliesseZielQMgr, and -1 is returned.
      SN_Fehlerbehandlung.behandleFehler(2, 9999,
          "!!!Unerwartete Exception in der Steuerung: " + e, pIniDatei);
      schliesseZielQMgr(qMgrZielGDV, qMgrZielDL);
      rueckgabewert = -1;
      return rueckgabewert;
    }
  }

}
