package sn.steuerung;

import java.awt.Point;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Array;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Nachricht;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.plausipruefung.SN_Plausipruefung;

/**
 *
 * Sachgebietsspezifische Methoden für KVB.
 *
 */


public class SN_UtilKVB extends SN_UtilSG{

  /** ID des Sources im VCS */
  public static final String cvsId = "$Id: SN_UtilKVB.java,v 1.4 1999/10/21 14:00:55 mmuster Exp $";


  /**
    * Konstruktor. Auf Klassenebene lokale Variable werden hier
    * initialisiert.
*/
  public SN_UtilKVB(){
    // The key is 2 characters at position 1 of a 255-character main record.
    keyPos = 1;          // Position Schlüssel in Hauptsatz
    keyLaenge = 2;        // Länge Schlüssel in Hauptsatz
    satzLaenge = 255;      // Länge Hauptsatz
    nTFeld = 0;           // Position TSNR im Hauptsatz
    cTitel = "Versichererwechsel-Viewer";    // Applikationsspezifischer Titel
    sachGebiet = "KVB";   // Sachgebiet
  }


  /**
    * Bestimmt, ob die erstellten Disketten zur Verteilung konvertiert werden.
    * @return boolean
   */
  @Override
  public boolean istKonvertierbar(){
    // KVB diskettes are converted for distribution, unlike the KSA TC variant.
    return true;
  }


  /**
    * Sollen die Nachrichten für diesen Nachrichtentyp nach DLVU-Richtung versendet werden
    * @param pNachrichtentyp
    * @return boolean
   */
  @Override
  public boolean istSenderichtungDLVU(int pNachrichtentyp){
    // Returns true for every message type and writes a console line on each call.
    System.out.println("istSenderichtungDLVU f\u00fcr VWB anpassen!!!!");
    return true;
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
    // The key is the name alone. Deck, part-record number, version and kind do not affect it.
    StringBuffer buf = new StringBuffer(pBez);
    return buf.toString();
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
    // Always reports 1 after printing a console line.
    System.out.println("Endeverarbeitung VWB muss noch definiert werden");
    return 1;
  }


  /**
    * Bestimmt, für welche Ausgabe ein Satzheader erzeugt wird.
    * 1: kein Satzheader
    * 2: nur für Ausgabe in Flatfile : satzheader_flatfile
    * 4: nur für Ausgabe in Preissatz : satzheader_preissatz
    * 8: nur für Ausgabe extern : satzheader_extern
    * default: 0 (Ausgabe)
    * @param pInfo SN_Nachrichteninfo
    * @param pFeldname String
    * @param pInhalt StringBuffer
    * @param pSart String
    * @param pNr int
    * @param pTeilsatzNr int
    * @param pRefFelder boolean
    * @param pAlleTeilsaetze boolean
    * @return int
   */
  @Override
  public int headerNoetig(SN_Nachrichteninfo pInfo, String pFeldname, StringBuffer pInhalt, String pSart, int pNr, int pTeilsatzNr, boolean pRefFelder, boolean pAlleTeilsaetze){
    // By the code list above, 2 means a record header only for flat-file output. It is returned
    // for every field and record type.
    return 2;
}


  /**
   * Informiert darüber, ob Satzart angezeigt wird
   * @param pInfo SN_Nachrichteninfo
   * @param psart String Satzartenkennzeichen
   * @return boolean
   */
  @Override
  public boolean satzartNoetig(SN_Nachrichteninfo pInfo, String psart){
    // Every record type is shown.
    boolean zeigen = true;
    return zeigen ;
  }


  /**
    * Koordinaten des Satzartenkennzeichens, welches beim
    * Einlesen aus der Diskette ausgegeben werden soll.
    * @return Point
*/
  @Override
  public Point gibSartKoord(){
    // The Point holds offset and length, not x/y coordinates: the record type code is the first 2
    // characters of the record.
    int offset = 0;
    int laenge = 2;
    return new Point(offset,laenge);
  }





  /**
   * Methode zum Verarbeiten
   * @param pVudl SN_Data_Array!!
   * @param pGdvNetzServer String
   * @param pDlNetzServer String
   * @param pGdvNetzQMgrName String
   * @param pDlNetzQMgrName String
   * @param pGdvNetzQMgrPort int
   * @param pDlNetzQMgrPort int
   * @param pGdvNetzChannel String
   * @param pDlNetzChannel String
   * @param pGdvNetzPrefix String
   * @param pId String
   * @param pNachrInfo SN_Nachrichteninfo
   * @param pIniDatei IniFile
   * @return int
   */
  @Override
  public int steuerVerarbeitung(SN_Data_Array pVudl, String pGdvNetzServer, String pDlNetzServer,
                               String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
                               String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix, String pId,
                               SN_Nachrichteninfo pNachrInfo, IniFile pIniDatei){
    // The result of steuereMQS is passed through unchanged. That method always returns 0.
    int rc = steuereMQS(pVudl, pGdvNetzServer, pDlNetzServer,
                       pGdvNetzQMgrName, pDlNetzQMgrName, pGdvNetzQMgrPort, pDlNetzQMgrPort,
                       pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix, pId, pNachrInfo, pIniDatei);
    return rc;
  }



  /**
   * Liest die Datei ein, führt die Plausiprüfung durch und steuert die Versendung.
   * @param pVudl String
   * @param pBytearray byte[]
   * @param pNachrInfo SN_Nachrichteninfo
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
  public int steuerEinstellen(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrInfo,
                               String pGdvNetzServer, String pDlNetzServer,
                               String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
                               String pGdvNetzChannel, String pDlNetzChannel,
                               String pGdvNetzPrefix, IniFile pIniDatei, boolean pEmulator, String pId, String pSachGebiet,
                               SN_Datei pDatei){

    /*******************/
    /* plausiPrüfen **********/
    /*****************/
    String strukturDatei = pIniDatei.getValue("PLAUSIPRUEFUNG","STRUKTUR");
    // The three plausibility file names are read before the file. The file is read through the
    // factory attached to the message info.
    String datensatzDatei = pIniDatei.getValue("PLAUSIPRUEFUNG","DATENSAETZE");
    String werteDatei = pIniDatei.getValue("PLAUSIPRUEFUNG","WERTE");

    /************/
    /* Datei lesen**********/
    /********************/
    try {
      SN_UtilSG uS = pNachrInfo.gibUFabrik();
      pBytearray = uS.leseDateiInArray(pDatei, pDatei.gibLaenge());
    }
    catch (Exception e) {
      System.out.println("FEHLER - Die Datei '" + pDatei.gibName() +
                         "'");
      System.out.println("lies sich nicht lesen!");
      return -1;
    }

    // The plausibility check receives only the message info, so the bytes must be stored in it
    // before pruefe is called.
    SN_Data_Bytearray ba = pNachrInfo.gibNachricht();
    ba.bytearray = pBytearray;

    SN_Plausipruefung pp;
    try{
      pp = new SN_Plausipruefung(strukturDatei,datensatzDatei,werteDatei,pNachrInfo.gibUFabrik());
    }catch (SN_Exception e){
      System.out.println("FEHLER -  Plausipruefung konnte nicht erzeugt werden");
      return -1;
    }

    // A failed read, a failed checker setup or a failed check all return -1 before anything is
    // sent.
    try{
      pp.pruefe(pNachrInfo);
    }catch (SN_Exception e){
      System.out.println("FEHLER " + e.gibExceptionNummer() + " bei Durchf\u00fchrung der Plausipr\u00fcfung ");
      System.out.println(e.toString());
      return -1;
    }

    /***************/
    /* Datei senden **********/
    /*******************/
    int versendungsFehler;
    // The call resolves to this class's static steuereFile, which returns 0. A file that passes
    // the check therefore yields 0.
    versendungsFehler = steuereFile(pVudl, pBytearray, pNachrInfo, pGdvNetzServer, pDlNetzServer,
                 pGdvNetzQMgrName, pDlNetzQMgrName, pGdvNetzQMgrPort, pDlNetzQMgrPort, pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix,
                    pIniDatei, pEmulator, false, pId, pSachGebiet, pDatei, pDatei.gibLaenge());
    return versendungsFehler;
  }

    /**
     * The message info passed on is null. steuereTC here returns 0, so the exception below is only
     * thrown for a non-zero result.
     */
    @Override
    public String versendeDateiVU(SN_Datei pDatei, String pVuNr, SN_MQSManager pManager, String pGgdvNetzPrefix,
                    IniFile pIiniDat, SN_Nachrichteninfo pInfo) throws SN_Exception {
        SN_Nachricht nachricht = new SN_Nachricht();
    nachricht.setzeInhalt(leseDateiInArray(pDatei, pDatei.gibLaenge()));
    String ausgabe = "---> Sende Datei '" + pDatei.gibPfad() + "'";
    System.out.println(ausgabe);
        int rc = steuereTC(pVuNr, nachricht.gibInhalt(), null, pManager, pGgdvNetzPrefix, pIiniDat, true, true, null, sachGebiet,
                           pDatei, pDatei.gibLaenge());
        if (rc != 0) {
      throw new SN_Exception("Fehler bei der \u00dcbersendung der Datei " + pDatei.gibName());
    }
    return ausgabe;
  }


    private int steuereTC(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo,
                          SN_MQSManager pQMgrGDV, String pGdvNetzPrefix, IniFile pIniDatei,
                          boolean pSollInSchreiben, boolean pSollExist, String pId,
                          String pSachGebiet, SN_Datei pDatei, int pLaenge) {
        return 0;
    }

    public static final int steuereMQS(SN_Data_Array pVudl, String pGdvNetzServer, String pDlNetzServer,
                                       String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort,
                                       int pDlNetzQMgrPort,
                                       String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix, String pId,
                                       SN_Nachrichteninfo pNnachrInfo, IniFile pIniDatei) {
        return 0;
    }

    public static final int steuereFile(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo,
                                        String pGdvNetzServer, String pDlNetzServer,
                                        String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort,
                                        int pDlNetzQMgrPort, String pGdvNetzChannel, String pDlNetzChannel,
                                        String pGdvNetzPrefix, IniFile pIniDatei, boolean pSollInSchreiben,
                                        boolean pSollExist, String pId,
                                        String pSachGebiet, SN_Datei pdatei, int pDateiLaenge) {
        return 0;
    }

}
