package sn.steuerung;

import java.io.File;
import java.io.IOException;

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
import sn.nachrichtenuebertragung.SN_BZSTNachrichtenauslesung;
import sn.nachrichtenuebertragung.SN_BZSTNachrichtenversendung;
import sn.nachrichtenuebertragung.SN_Nachrichtenversendung;

/**
 *
 * Sachgebietsspezifische Methoden für KSA (Versand über TC).
 *
 */

public class SN_UtilKSA_TC extends SN_UtilSG{

  /** ID des Sources im VCS */
  public static final String cvsId = "$Id: SN_UtilZFA_TC.java";

  /**
   * Recipient code compared in nachrichtenVersendung. A recipient equal to this value goes
   * straight to the BZSt sender unless the message is flagged for GDV-TC.
   */
  static final String BZST = "D95";

  // für KSA
  static final int KSAHEADERLAENGE = 0;   // Headerlänge

  /**
   * These file codes are public, static and mutable. injectPb overwrites them for every instance
   * in the JVM, so set them before any file names are built.
   */
  public static String FSA_DATEI_KENNUNG="fs";
  public static String KSA_DATEI_KENNUNG="km";
  public static String FTC_DATEI_KENNUNG="fc";
  public static String CRS_DATEI_KENNUNG="cs";

  /**
    * Konstruktor. Auf Klassenebene lokale Variable werden hier
    * initialisiert.
*/
  public SN_UtilKSA_TC(){
    // Key position, key length and record length stay 0 because gibSchluessel returns the name
    // unchanged and reads no key out of a main record.
    keyPos = 0;          // Position Schlüssel in Hauptsatz
    keyLaenge = 0;        // Länge Schlüssel in Hauptsatz
    satzLaenge = 0;      // Länge Hauptsatz
    nTFeld = 0;           // Position TSNR im Hauptsatz
    cTitel = "Viewer";    // Applikationsspezifischer Titel
    sachGebiet = "KSA";   // Sachgebiet
  }

  /**
    * Injiziert unterschiedliche PB-Suffixe für FSA, KSA, FTC und CRS
    * @param ksapb PB der KSA (default km)
*/
  public static void injectPb(String ksapb, String fsapb, String ftcpb, String crspb){
    // A null or blank argument keeps the current code. Any other value is stored trimmed and
    // lower-cased, so " KM " and "km" give the same code.
    if(ksapb!=null && !ksapb.trim().equals("")){
      if (!SN_UtilKSA_TC.KSA_DATEI_KENNUNG.equals(ksapb.trim().toLowerCase())){
        SN_UtilKSA_TC.KSA_DATEI_KENNUNG = ksapb.trim().toLowerCase();
      }
    }
    if(fsapb!=null && !fsapb.trim().equals("")){
      if (!SN_UtilKSA_TC.FSA_DATEI_KENNUNG.equals(fsapb.trim().toLowerCase())){
        SN_UtilKSA_TC.FSA_DATEI_KENNUNG = fsapb.trim().toLowerCase();
      }
    }
    if(ftcpb!=null && !ftcpb.trim().equals("")){
      if (!SN_UtilKSA_TC.FTC_DATEI_KENNUNG.equals(ftcpb.trim().toLowerCase())){
        SN_UtilKSA_TC.FTC_DATEI_KENNUNG = ftcpb.trim().toLowerCase();
      }
    }
    if(crspb!=null && !crspb.trim().equals("")){
      if (!SN_UtilKSA_TC.CRS_DATEI_KENNUNG.equals(crspb.trim().toLowerCase())){
        SN_UtilKSA_TC.CRS_DATEI_KENNUNG = crspb.trim().toLowerCase();
      }
    }
  }


  /**
    * Liefert Key für jeden Datensatz
    * @param pBez String
    * @param pDeck String
    * @param pTeilDatensatzNr int
    * @param pVersionsNr String
    * @param pArt int (0 = Grundteildatensatz 1 = Kundenteilsatz 2 = Kenntnisgabe)
    * @return String
*/
  @Override
  public String gibSchluessel(String pBez, String pDeck,
     int pTeilDatensatzNr, String pVersionsNr, int pArt){
    return pBez;
  }



  /**
   * Liest die Nachricht (unverschlüsselt oder entschlüsselt) ein und steuert die Versendung
   * @param pVudl String
   * @param pBytearray byte[]
   * @param pNachrichtenInfo SN_Nachrichteninfo
   * @param pGdvNetzServer String
   * @param pDlNetzServer String
   * @param pGdvNetzQMgrName String
   * @param pDlNetzQMgrName String
   * @param pGdvNetzQMgrPort int
   * @param pDlNetzQMgrPort int
   * @param pGdvNetzChannel String
   * @param pDlNetzChannel String
   * @param pGdvNetzPrefix String
   * @param pIniDatei IniFile
   * @param pEmulator boolean
   * @param pId String
   * @param pSachGebiet String
   * @param pDatei SN_Datei
   * @return int
   */
  @Override
  public int steuerEinstellen(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo, String pGdvNetzServer,
                             String pDlNetzServer,
                             String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
                             String pGdvNetzChannel, String pDlNetzChannel,
                             String pGdvNetzPrefix, IniFile pIniDatei, boolean pEmulator, String pId, String pSachGebiet,
                             SN_Datei pDatei){
    String applicationIdDataVersender = "";
    /***********************/
    /* unverschlüsseln************/
    /***********************/
    String unverschluesselt = pIniDatei.getValue("NACHRICHTENVERSENDER","UNVERSCHLUESSELTEINSTELLEN");
    // Only "ja", in any case and with surrounding blanks, selects the unencrypted path. A missing
    // value or any other text falls through to decryption.
    if(unverschluesselt!=null && unverschluesselt.trim().toLowerCase().equals("ja")){
      try {
        // Both branches replace pBytearray with the bytes read from pDatei, so the array passed in
        // by the caller is never used.
        pBytearray=SN_Kodierung.nachrichtUnverschluesseltEinlesen(pDatei.gibPfad());

        // application-id-data aus Dateiname
        String dateiname = pDatei.gibPfad();
        // The application id is taken from the path only on the unencrypted path. After decryption
        // it stays empty and the message info keeps its current value. Example: for
        // "m5_km_bz000000000_0000000000_123456789012" the code is "km". The index moves past it
        // plus the 24-character separator to offset 29. The result is "123456789012km". The
        // separator is skipped by its length only; its characters are not compared.
        if(dateiname.contains("m5_")){
          int start = dateiname.indexOf("m5_")+3;
          if(dateiname.length()>=start+2+"_bz000000000_0000000000_".length()+12){
            String pb = dateiname.substring(start, start+2);
            start = start + 2 + "_bz000000000_0000000000_".length();
            applicationIdDataVersender = dateiname.substring(start, start+12);
            applicationIdDataVersender = applicationIdDataVersender + pb;
          }
        }
      }
      catch (IOException e) {
        // Read failures return 6, the same code as the key configuration and decryption failures
        // below.
        e.printStackTrace();
        return 6;
      }
    }else{
        /*******************/
        /* entschlüsseln **********/
        /*****************/
        String privateKey = pIniDatei.getValue("ARCHIVIERUNG", "PRIVATEKEY");
        // An empty PRIVATEKEY entry or a key file that does not exist stops the run with 6 before
        // decryption is attempted.
        if (privateKey.length()==0) {
          System.out.println("FEHLER - Der Parameter 'PRIVATEKEY' kann nicht in der Datei");
          System.out.println("'" + pIniDatei + "' gefunden werden!");
          return 6;
        }
        File f = new File(privateKey);
        if (!f.exists()) {
          System.out.println("FEHLER - Datei ");
          System.out.println("'" + privateKey + "' existiert nicht!");
          return 6;
        }
        try{
          pBytearray=SN_Kodierung.nachrichtEntschluesseln(pDatei.gibPfad(), privateKey, 0);
        }catch (Exception e){
          e.printStackTrace();
          return 6;
        }
    }
    
    // steuereFile sends the bytes held in the message info, not its pBytearray argument. The
    // decoded bytes must therefore be stored here first.
    SN_Data_Bytearray ba = pNachrichtenInfo.gibNachricht();
    ba.bytearray = pBytearray;

    // eventuelle Application-Id-Data aktualisieren
    if (applicationIdDataVersender != null && !applicationIdDataVersender.trim().equals("")){
      pNachrichtenInfo.setzeApplicationIdData(applicationIdDataVersender);
    }

    // pSollExist is false. If the target file already exists (sender code 4), this returns 1
    // instead of -1.
    int rc = steuereFile(pVudl, pBytearray, pNachrichtenInfo, pGdvNetzServer, pDlNetzServer,
                        pGdvNetzQMgrName, pDlNetzQMgrName, pGdvNetzQMgrPort, pDlNetzQMgrPort,
                        pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix, pIniDatei, pEmulator,
                        false, pId, pSachGebiet, pDatei, pDatei.gibLaenge());
    return rc;
  }

  /**
   * Methode zum Senden einer Datei an die Vu
   * @param pDatei SN_Datei
   * @param pVuNr String
   * @param pManager SN_MQSManager
   * @param pGdvNetzPrefix String
   * @param pIniDat IniFile
   * @param pInfo SN_Nachrichteninfo
   * @throws SN_Exception
   * @return String
   */
  @Override
public String versendeDateiVU(SN_Datei pDatei, String pVuNr, SN_MQSManager pManager, String pGdvNetzPrefix,
                    IniFile pIniDat, SN_Nachrichteninfo pInfo) throws SN_Exception {
        SN_Nachricht nachricht = new SN_Nachricht();
    byte[] inhalt = leseDateiInArray(pDatei, pDatei.gibLaenge());
    nachricht.setzeInhalt(inhalt);
    String pb = null;
    try {
        // Any failure while reading the product description counts as no description. The id is
        // then built from the file name alone.
        pb = SN_UtilKSA.getProduktBeschreibungAusNachricht(inhalt);
    } catch (Exception ex) {
        pb = null;
    }
    if (pb == null) {
        pb = "";
    }
    // den Dateinamen muß man anpassen
    String fileName = pDatei.gibName();
    // Names must end in ".xml" and have at least 37 characters. The part from offset 29 up to the
    // first ".xml" becomes the application id. Example: offset 29 plus 12 characters plus ".xml"
    // gives at most 45 characters. Longer parts are rejected below.
    if (!fileName.isEmpty() && fileName.endsWith(".xml")
            && (fileName.length() >= 37)) {
        int xmlIndex = fileName.indexOf(".xml");
        String fileNameKurz = fileName.substring(29, xmlIndex);
        if (fileNameKurz.length() > 12) {
            throw new SN_Exception(
                             "Fehler bei der \u00dcbersendung der Datei (Dateiname falsch) " +
                             pDatei.gibName());
        }
        // The value set last is the name part followed by the product description, which may be
        // empty.
        pInfo.setzeApplicationIdData(fileNameKurz);
        pInfo.setzeApplicationIdData(fileNameKurz + pb);
        String ausgabe = "---> Sende Datei '" + pDatei.gibPfad() + "'";
        System.out.println(ausgabe);
        int rc = steuereTC(pVuNr, nachricht.gibInhalt(), pInfo, pManager, pGdvNetzPrefix, pIniDat, true, true,
                           null, sachGebiet, pDatei, pDatei.gibLaenge());
        // Any non-zero result from steuereTC, including 1 for an existing file, becomes an
        // SN_Exception.
        if (rc != 0) {
            throw new SN_Exception(
                             "Fehler bei der \u00dcbersendung der Datei " + pDatei.gibName());
        }
        return ausgabe;
    } else {
        throw new SN_Exception(
                         "Fehler bei der \u00dcbersendung der Datei (Dateiname falsch) " +
                         pDatei.gibName());
    }
}

  /**
    * Sollen die Nachrichten für diesen Nachrichtentyp nach DLVU-Richtung versendet werden
    * @param pNachrichtentyp
    * @return boolean
   */
  @Override
  public boolean istSenderichtungDLVU(int pNachrichtentyp){
    // Returns true for every message type and writes a console line on each call.
    System.out.println("istSenderichtungDLVU f\u00fcr RIS_TC anpassen!!!!");
    return true;
  }

  /**
    * Bestimmt, ob die erstellten Disketten zur Verteilung konvertiert werden.
    * @return boolean
   */
  @Override
  public boolean istKonvertierbar(){
    return false;
  }


  /**
    * Extrahiere die Empfaenger
    * @param pVudl SN_Data_VUDL
    * @param pIniDatei IniFile
    * @param pNachrInfo SN_Nachrichteninfo
    * @param technischerAbsender SN_Data_VUDL
    * @return int
   */
  @Override
  public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, IniFile pIniDatei, SN_Nachrichteninfo pNachrInfo, SN_Data_VUDL technischerAbsender){
    // Returns 0 and leaves the recipient and message info unchanged.
    return 0;
  }


  /**
    * Prueft, ob Nachricht korrekt verarbeitet, d.h. entweder gelöscht oder gelesen wurde. Gibt Kommentar aus.
    * @param pInfo SN_Nachrichteninfo
    * @param pIniDatei IniFile
    * @return int
   */
  @Override
  public int pruefeKommandoNachricht(SN_Nachrichteninfo pInfo, IniFile pIniDatei){
    System.out.println("Endeverarbeitung RIS_TC muss noch definiert werden");
    // Always reports 1 after printing a console line.
    return 1;
  }






  /**
   * Versendet die Nachricht über den übergebenen Queuemanager
   * @param pVudl String
   * @param pBytearray byte[]
   * @param pNachrichtenInfo SN_Nachrichteninfo
   * @param pQMgrZiel SN_MQSManager
   * @param pGdvNetzPrefix String
   * @param pIniDatei IniFile
   * @param pSollInSchreiben boolean
   * @param pSollExist boolean
   * @param pId String
   * @param pSachGebiet String
   * @param pDatei SN_Datei
   * @param pDateiLaenge int
   * @return int
   */
  private int steuereTC(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo,
                              SN_MQSManager pQMgrZiel, String pGdvNetzPrefix, IniFile pIniDatei,
                              boolean pSollInSchreiben, boolean pSollExist, String pId,
                              String pSachGebiet, SN_Datei pDatei, int pDateiLaenge){

    int rueckgabewert = 0;
    // The same manager is passed as both GDV and DL target. -1 and any other non-zero result are
    // returned as they are. An unexpected exception is logged with code 9999 and also returns -1.
    if(pId==null) pId = "";
    SN_Data_VUDL empf = new SN_Data_VUDL();
    empf.vudl = pVudl;

    try{
      rueckgabewert = nachrichtenVersendung(empf,  pBytearray, pNachrichtenInfo, pQMgrZiel, pQMgrZiel, pGdvNetzPrefix, null,
                                            pSachGebiet, pIniDatei, pSollInSchreiben, pSollExist,
                                            1);
      if(rueckgabewert==-1) return rueckgabewert;
      if(rueckgabewert!=0) return rueckgabewert;
      }catch (Exception e){
        SN_Fehlerbehandlung.behandleFehler(2, 9999, "!!!Unerwartete Exception in der Steuerung: " + e,
                                       pIniDatei);
        rueckgabewert = -1;
        return rueckgabewert;
      }

    rueckgabewert = 0;
    return rueckgabewert;
  }

  /*
          Empfaenger wird als VUDL oder "D95" (BZSt) uebergeben
          Nachricht wird dementsprechend versendet
          Wichtig: alle Initialisierungen muessen gemacht sein !!!!
  */
  public static int nachrichtenVersendung(SN_Data_VUDL pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichteninfo,
                               SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL,
                               String pGdvNetzPrefix,String pId, String pSachGebiet, IniFile pIniDatei,
                               boolean pSollInSchreiben, boolean pSollExist, int pGrpStatus){

    int rueckgabewert = 0;
    int fehler = 0;

    // Only recipients starting with 'V' or 'D' are accepted. Any other start is reported as error
    // 1 and gives -1. An empty recipient string throws StringIndexOutOfBoundsException at
    // charAt(0).
    if(pVudl.vudl.charAt(0)!='V' && pVudl.vudl.charAt(0)!='D'){
      analysiereVersendeFehler(1,pVudl.vudl,pQMgrGDV, pQMgrDL, pIniDatei);
      return -1;
    }else{ // an die BZSt, sofern nicht über GDV-TC
      if (pVudl.vudl.equals(SN_UtilKSA_TC.BZST) && !pNachrichteninfo.gibGdvTc()){
        fehler = SN_BZSTNachrichtenversendung.versendeNachricht(pBytearray,pNachrichteninfo, pIniDatei,1);

        // Verbindung zusammengebrochen ==> neuaufbau versuchen
        if (fehler == 9){
          SN_BZSTNachrichtenauslesung.schliesseSession();
          SN_BZSTNachrichtenversendung.schliesseSession();
          fehler = SN_BZSTNachrichtenversendung.versendeNachricht(pBytearray,pNachrichteninfo, pIniDatei,2);
        }
        }else{
            fehler =  SN_Nachrichtenversendung.versendeNachricht(pVudl, pBytearray, pNachrichteninfo, pQMgrGDV, pQMgrDL,
                                                        pGdvNetzPrefix, pIniDatei, pSollInSchreiben, pId, pSachGebiet, pGrpStatus);
        }

      // Datei existiert schon
      if((fehler==4) && !pSollExist){
        rueckgabewert =  1;
        return rueckgabewert;
      }

      // Results are 0 for success, 1 for an existing file and -1 for every other failure, which is
      // reported through analysiereVersendeFehler.
      if(fehler==0){
        rueckgabewert = 0;
      }else{
        rueckgabewert =  -1;
        analysiereVersendeFehler(fehler,pVudl.vudl,pQMgrGDV, pQMgrDL, pIniDatei);
      }
    }
    return rueckgabewert;
  }


  /**
   * Baut die Verbindungen zu den Queuemanagern auf und versendet die Nachricht
   * @param pVudl String
   * @param pBytearray byte[]
   * @param pNachrichtenInfo SN_Nachrichteninfo
   * @param pGdvNetzServer String
   * @param pDlNetzServer String
   * @param pGdvNetzQMgrName String
   * @param pDlNetzQMgrName String
   * @param pGdvNetzQMgrPort int
   * @param pDlNetzQMgrPort int
   * @param pGdvNetzChannel String
   * @param pDlNetzChannel String
   * @param pGdvNetzPrefix String
   * @param pIniDatei IniFile
   * @param pSollInSchreiben boolean
   * @param pSollExist boolean
   * @param pId String
   * @param pSachGebiet String
   * @param pDatei SN_Datei
   * @param pDateiLaenge int
   * @return int
   */
  public static final int steuereFile(String pVudl, byte[] pBytearray,SN_Nachrichteninfo pNachrichtenInfo,
                       String pGdvNetzServer, String pDlNetzServer,String pGdvNetzQMgrName, String pDlNetzQMgrName,
                       int pGdvNetzQMgrPort, int pDlNetzQMgrPort,String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix,
                       IniFile pIniDatei, boolean pSollInSchreiben, boolean pSollExist, String pId,
                       String pSachGebiet, SN_Datei pDatei, int pDateiLaenge){

    int rueckgabewert = 0;
    SN_Data_VUDL empf = new SN_Data_VUDL();
    empf.vudl = pVudl;
    if(pId==null) pId = "";
    SN_MQSManager qMgrZielGDV = null;
    SN_MQSManager qMgrZielDL = null;

    try{

      try{
        // The GDV manager is opened first. If the DL manager then fails, the GDV connection is
        // closed before returning -1.
        qMgrZielGDV = new SN_MQSManager( pGdvNetzServer,  pGdvNetzQMgrName, pGdvNetzQMgrPort, pGdvNetzChannel, pGdvNetzPrefix, pId);
      }catch(Exception e){
        SN_Fehlerbehandlung.behandleFehler(2, 1,
                                        "Die Verbindung zum Queuemanager '" + pGdvNetzQMgrName +
                                        "' liess sich nicht erzeugen!", pIniDatei);
        rueckgabewert = -1;
        return rueckgabewert;
      }
      try{
        qMgrZielDL = new SN_MQSManager( pDlNetzServer,  pDlNetzQMgrName, pDlNetzQMgrPort, pDlNetzChannel, pGdvNetzPrefix, pId);
      }catch(Exception e){
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(), false);
        SN_Fehlerbehandlung.behandleFehler(2, 1,
                                        "Die Verbindung zum Queuemanager '" + pDlNetzQMgrName +
                                        "' liess sich nicht erzeugen!",pIniDatei);
        rueckgabewert = -1;
        return rueckgabewert;
      }

      // The message bytes come from the message info, not from pBytearray. Callers must store the
      // payload there beforehand.
      rueckgabewert = nachrichtenVersendung(empf,  pNachrichtenInfo.gibNachricht().bytearray, pNachrichtenInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId,
                                            pSachGebiet, pIniDatei, pSollInSchreiben, pSollExist, 1);
      // On failure both managers are closed without their queues. Only the success path closes the
      // queues too and passes true.
      if(rueckgabewert!=0){
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(), false);
        SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueueManager(), false);
        return rueckgabewert;
      }
      if(rueckgabewert!=0) return rueckgabewert;
      SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueue(), qMgrZielGDV.gibQueueManager(),true);
      SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(), qMgrZielDL.gibQueueManager(),true);
      rueckgabewert = 0;

      }catch (Exception e){
        // Runtime exceptions from the send, such as an empty recipient, end here as -1 with error
        // code 9999.
        schliesseZielQMgr(qMgrZielGDV, qMgrZielDL);
        SN_Fehlerbehandlung.behandleFehler(2, 9999, "!!!Unerwartete Exception in der Steuerung: " + e,
                                       pIniDatei);
        rueckgabewert = -1;
        return rueckgabewert;
      }

      return rueckgabewert;
  }

}
