/*
 * Sends a file's bytes as an MDF message over MQSeries queue managers and reports the outcome as
 * an integer code. steuerEinstellen reads the file, stores the bytes in the message held by the
 * info object and calls steuereFile. steuereFile opens one manager for the GDV network and one for
 * the DL network, sends through nachrichtenVersendung and then closes both. versendeDateiVU
 * instead reuses a single existing manager for both roles through steuereTC, and turns a nonzero
 * result into an SN_Exception. nachrichtenVersendung maps the send error to 0 for success, 1 for a
 * tolerated error 4 and -1 otherwise.
 */
package sn.steuerung;

import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Nachricht;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.nachrichtenuebertragung.SN_Nachrichtenversendung;

/**
 * Adapts SN_UtilSG to the subject area MDF; several of its hooks return fixed values whatever
 * their arguments.
 */
public class SN_UtilRBM_TC extends SN_UtilSG
{

 public static final String cvsId = "$Id: SN_UtilRBM_TC.java"; // Sccs Kennung
 public static final String RIS = "D70";

 /**
  * Sets the inherited key and record layout fields to zero and fixes the title and subject area to
  * Viewer and MDF.
  */
 public SN_UtilRBM_TC()
 {
  keyPos = 0;
  keyLaenge = 0;

  satzLaenge = 0;
  nTFeld = 0; // Anzahl der Sammeldatenkennzeichen
  cTitel = "Viewer";
  sachGebiet = "MDF";
 }

 /**
  * The key is the designation unchanged; deck, part number, version and kind have no effect on it.
  */
 public String gibSchluessel(String pBez, String pDeck, int pTeilDatensatzNr, String pVersionsNr, int pArt)
 {
  return pBez;
 }

 /**
  * Returns -1 if the file cannot be read, otherwise the code from steuereFile. The file is read
  * with the factory taken from the info object, not with this instance.
  */
 public int steuerEinstellen(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo, String pGdvNetzServer, String pDlNetzServer, String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort, String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix, IniFile pIniDatei, boolean pEmulator, String pId, String pSachGebiet, SN_Datei pDatei)
 {

  pIniDatei.getValue("PLAUSIPRUEFUNG", "STRUKTUR");
  pIniDatei.getValue("PLAUSIPRUEFUNG", "DATENSAETZE");
  pIniDatei.getValue("PLAUSIPRUEFUNG", "WERTE");

  try
  {
   SN_UtilSG uS = pNachrichtenInfo.gibUFabrik();
   pBytearray = uS.leseDateiInArray(pDatei, pDatei.gibLaenge());
  }
  catch(Exception e)
  {
 System.out.println("FEHLER - Die Datei '" + pDatei.gibName() + "'");
 System.out.println("lies sich nicht lesen!");
 return -1;
}

 SN_Data_Bytearray ba = pNachrichtenInfo.gibNachricht(); //Dieser Aufruf sollte immer vor einem Aufruf von steuereFile oder aehnlichem stehen. Da hier ggf. die
  ba.bytearray = pBytearray; //Nachricht mit VU-Daten im Objekt gespeichert wird

  // pSollExist is false here, so a send error 4 comes back as 1 rather than -1. steuereFile sends
  // gibNachricht().bytearray and not its byte array argument, which is why the bytes are stored in
  // the message first.
  int versendungsFehler = this.steuereFile(pVudl, pBytearray, pNachrichtenInfo, pGdvNetzServer, pDlNetzServer, pGdvNetzQMgrName, pDlNetzQMgrName, pGdvNetzQMgrPort, pDlNetzQMgrPort, pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix, pIniDatei, pEmulator, false, pId, pSachGebiet, pDatei, pDatei.gibLaenge());

  return(versendungsFehler);

 }

 /**
  * Returns the progress line it printed. pSollInSchreiben and pSollExist are both true, so a send
  * error 4 also counts as failure and raises SN_Exception. The manager is used as given and is not
  * closed here.
  */
 public String versendeDateiVU(SN_Datei pDatei, String pVuNr, SN_MQSManager pManager, String pGdvNetzPrefix, IniFile pIniDat, SN_Nachrichteninfo pInfo) throws SN_Exception
 {

  SN_Nachricht nachricht = new SN_Nachricht();
  nachricht.setzeInhalt(this.leseDateiInArray(pDatei, pDatei.gibLaenge()));

  String ausgabe = "---> Sende Datei '" + pDatei.gibPfad() + "'";
  System.out.println(ausgabe);
  // A null pId passed here is replaced by an empty string inside steuereTC.
  int rc = this.steuereTC(pVuNr, nachricht.gibInhalt(), pInfo, pManager, pGdvNetzPrefix, pIniDat, true, true, null, this.sachGebiet, pDatei, pDatei.gibLaenge());
  if(rc != 0)
  {
   throw new SN_Exception("Fehler bei der Übersendung der Datei " + pDatei.gibName());
  }
 return(ausgabe);
}

public boolean istSenderichtungDLVU(int pNachrichtentyp)
{
 System.out.println("istSenderichtungDLVU für MDF_TC anpassen!!!!");
 return true;
}

public boolean istKonvertierbar()
{
 return true;
}

public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, IniFile pIniDatei, SN_Nachrichteninfo pNachrInfo, SN_Data_VUDL technischerAbsender)
{
 return 0;
}

public int pruefeKommandoNachricht(SN_Nachrichteninfo pInfo, IniFile pIniDatei)
{
 System.out.println("Endeverarbeitung MDF_TC muss noch definiert werden");
 return 1;
}

/**
 * The same manager serves as both GDV and DL target, and no connection is opened or closed here;
 * the caller owns pQMgrZiel. Any exception is reported with code 9999 and gives -1. Otherwise the
 * code from nachrichtenVersendung is returned unchanged.
 */
private int steuereTC(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo, SN_MQSManager pQMgrZiel, String pGdvNetzPrefix, IniFile pIniDatei, boolean pSollInSchreiben, boolean pSollExist, String pId, String pSachGebiet, SN_Datei pDatei, int pDateiLaenge)
{

 int rueckgabewert;
 if(pId == null)
 {
  pId = "";
 }

 SN_Data_VUDL empf = new SN_Data_VUDL();
 empf.vudl = pVudl;

 //----------------------------------------------------------
 //Behandle die Nachricht mit dem Inhalt 'pBytearray'.
 //Da es sich beim SG MDF um ein kurzsatzorientiertes Nachrichtenformat
 //handelt,  wird auf einen Parameter 'pDateiLaenge' verzichtet.
 //----------------------------------------------------------
 try
 {
  rueckgabewert = nachrichtenVersendung(empf, pBytearray, pNachrichtenInfo, pQMgrZiel, pQMgrZiel, pGdvNetzPrefix, null /*keine lfd. Nummer bei MDF*/, pSachGebiet, pIniDatei, pSollInSchreiben, pSollExist, 1);
  if(rueckgabewert == -1)
  {
   return rueckgabewert;
  }

  if(rueckgabewert != 0)
  {
   return rueckgabewert;
  }
 }
 catch(Exception e)
 {
  SN_Fehlerbehandlung.behandleFehler(2, 9999, "!!!Unerwartete Exception in der Steuerung: " + e, pIniDatei);
  rueckgabewert = -1;
  return rueckgabewert;
 }

 rueckgabewert = 0;
 return rueckgabewert;
}

/**
 * Example: if versendeNachricht returns 4 and pSollExist is false, the result is 1. The same 4
 * with pSollExist true falls through to -1 and analysiereVersendeFehler. Any other nonzero error,
 * such as 2, also gives -1.
 */
public static int nachrichtenVersendung(SN_Data_VUDL pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichteninfo, SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, String pGdvNetzPrefix, String pId, String pSachGebiet, IniFile pIniDatei, boolean pSollInSchreiben, boolean pSollExist, int pGrpStatus)
{
 int fehler;
 int rueckgabewert;

 fehler = SN_Nachrichtenversendung.versendeNachricht(pVudl, pBytearray, pNachrichteninfo, pQMgrGDV, pQMgrDL, pGdvNetzPrefix, pIniDatei, pSollInSchreiben, pId, pSachGebiet, pGrpStatus);

 if(fehler == 0)
 {
  rueckgabewert = 0;
  return rueckgabewert;

 }
 else if(fehler == 4)
 {
  // Only this branch can yield 1. It skips the error analysis, so a tolerated error 4 is not
  // reported.
  if(pSollExist == false)
  {
   rueckgabewert = 1;
   return rueckgabewert;
  }
 }

 // The error analysis receives both managers and the receiver text, so the caller must keep the
 // connections open until this returns.
 rueckgabewert = -1;
 analysiereVersendeFehler(fehler, pVudl.vudl, pQMgrGDV, pQMgrDL, pIniDatei);
 return rueckgabewert;

}

/**
 * Connects to GDV first and then to DL. Each failed connect is reported with code 1 and gives -1.
 * After sending, the result is 0, 1 or -1, and both connections are closed on every return path
 * after the DL connect.
 */
public static final int steuereFile(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo, String pGdvNetzServer, String pDlNetzServer, String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort, String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix, IniFile pIniDatei, boolean pSollInSchreiben, boolean pSollExist, String pId, String pSachGebiet, SN_Datei pDatei, int pDateiLaenge)
{

 int rueckgabewert;
 SN_Data_VUDL empf = new SN_Data_VUDL();
 empf.vudl = pVudl;
 if(pId == null)
 {
  pId = "";
 }

 SN_MQSManager qMgrZielGDV = null;
 SN_MQSManager qMgrZielDL = null;

 try
 {

  try
  {
   qMgrZielGDV = new SN_MQSManager(pGdvNetzServer, pGdvNetzQMgrName, pGdvNetzQMgrPort, pGdvNetzChannel, pGdvNetzPrefix, pId);
  }
  catch(Exception e)
  {
   if(qMgrZielGDV != null)
   {
    SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(), false);
   }
   SN_Fehlerbehandlung.behandleFehler(2, 1, "Die Verbindung zum Queuemanager '" + pGdvNetzQMgrName + "' liess sich nicht erzeugen!", pIniDatei);
   rueckgabewert = -1;
   return rueckgabewert;
  }

  try
  {
   qMgrZielDL = new SN_MQSManager(pDlNetzServer, pDlNetzQMgrName, pDlNetzQMgrPort, pDlNetzChannel, pGdvNetzPrefix, pId);
  }
  catch(Exception e)
  {
   // The GDV connection already exists at this point, so it is closed before the failed DL connect
   // is reported.
   SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(), false);
   if(qMgrZielDL != null)
   {
    SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueueManager(), false);
   }
   SN_Fehlerbehandlung.behandleFehler(2, 1, "Die Verbindung zum Queuemanager '" + pDlNetzQMgrName + "' liess sich nicht erzeugen!", pIniDatei);
   rueckgabewert = -1;
   return rueckgabewert;
  }

  //----------------------------------------------------------
  //Behandle die Nachricht mit dem Inhalt 'pBytearray'.
  //Da es sich beim SG MDF um ein kurzsatzorientiertes Nachrichtenformat
  //handelt,  wird auf einen Parameter 'pDateiLaenge' verzichtet.
  //----------------------------------------------------------
  rueckgabewert = nachrichtenVersendung(empf, pNachrichtenInfo.gibNachricht().bytearray, pNachrichtenInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, pSachGebiet, pIniDatei, pSollInSchreiben, pSollExist, 1);
  // On -1 both connections are closed with false. A result of 1 also closes both with false
  // before returning.
  if(rueckgabewert == -1)
  {
   SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(), false);
   SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueueManager(), false);
   return rueckgabewert;
  }

  if(rueckgabewert != 0)
  {
   schliesseZielQMgr(qMgrZielGDV, qMgrZielDL);
   return rueckgabewert;
  }

  // Only the success path closes the queue together with its manager and passes true. The failure
  // paths close just the manager with false, or go through schliesseZielQMgr.
  SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueue(), qMgrZielGDV.gibQueueManager(), true);
  SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(), qMgrZielDL.gibQueueManager(), true);

  rueckgabewert = 0;
  return rueckgabewert;

 }
 catch(Exception e)
 {
  // An exception after either connect is cleaned up through schliesseZielQMgr, even if one of the
  // managers is still null. It is then reported with code 9999.
  schliesseZielQMgr(qMgrZielGDV, qMgrZielDL);
  SN_Fehlerbehandlung.behandleFehler(2, 9999, "!!!Unerwartete Exception in der Steuerung: " + e, pIniDatei);
  rueckgabewert = -1;
  return rueckgabewert;
 }
}

}
