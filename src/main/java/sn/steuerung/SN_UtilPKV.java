/*
 * Routes PKV messages of subject area 'PAK' between two message-queue networks, and from files
 * into those networks. On the queue path, steuereMQS opens four queue managers.
 * uebermittleNachricht then polls the sender input queues through headerAbholung, archives and
 * logs the message, and detects end messages with pruefeKommandoNachricht. It resolves the
 * receiver with fuelleNI and extrahiereEmpfaengerQVUDL, sends a header part, re-reads the full
 * message and sends it in parts, and finally updates the log entry. On the file path,
 * steuerEinstellen decrypts a file, and steuereFile or steuereTC send a 348-byte header part
 * followed by the rest in parts of at most maxGroesse bytes. The static qMgr field carries the
 * connection opened by headerAbholung to the later full read, so headerAbholung must run first,
 * while the inherited db* fields collect the values for one log entry per pass.
 */
package sn.steuerung;

import com.ibm.mq.MQGetMessageOptions;

import java.awt.Point;
import java.io.File;
import java.util.Vector;

import sn.SN_GDVNachrichtenverarbeiter;
import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Array;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_FehlerListe;
import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Kodierung;
import sn.hilfsklassen.SN_Nachricht;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.hilfsklassen.SN_TeilnehmerDaten;
import sn.hilfsklassen.SN_Versionsinfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.nachrichtenuebertragung.SN_AuslesungsFehler;
import sn.nachrichtenuebertragung.SN_Nachrichtenauslesung;
import sn.nachrichtenuebertragung.SN_NachrichtenauslesungBN;
import sn.nachrichtenuebertragung.SN_NachrichtenversendungBN;
import sn.satzlesung.SN_Vorsatzlesung;

/**
 * Sachgebietsspezifische Steuerung fuer PKV-Nachrichten (Sachgebiet 'PAK').
 */
public class SN_UtilPKV extends SN_UtilSG
{
  public static final String cvsId = "$Id: SN_UtilPKV.java";

  /**
   * Manager on which headerAbholung last opened a sender input queue. nachrichtenUebermittlungMQS
   * and nachrichtenUebermittlungMQSEnde read the complete message from its queue, not from their
   * manager parameters, so they rely on headerAbholung having run first in the same pass. Being
   * static, it is shared by every instance of this class.
   */
  static SN_MQSManager qMgr = null;


  /**
   * Technical sender address compared in extrahiereEmpfaengerQVUDL. A message from exactly this
   * sender keeps its receiver and sender types and gets message type 71. Every other sender has
   * its receiver retyped to 4 and its sender to 3, and gets type 70.
   */
  private static final String MSG       = "D590533311";

  private static final String GDV = "D98";

  private static SN_Data_VUDL     technischerAbsender = new SN_Data_VUDL();

  /**
   * Participant data, built lazily by zustellerlaubnis from the ini file of its first call and
   * reused afterwards, so ini files passed to later calls do not change it.
   */
  private static SN_TeilnehmerDaten teilnehmerDaten = null;
  private static String[] teilnehmer = null;
  private static String[] empfaenger = null;

  /**
   * Length of the PKV header in bytes. The constructor makes it the record length,
   * steuerEinstellen hands it to the decryption, and steuereFile and steuereTC copy exactly this
   * many leading bytes as the separate first part. A buffer shorter than this makes those copies
   * throw.
   */
  static final int PAKHEADERLAENGE = 348;

  /** Maximale Groesse eines Nachrichtenteils. */

  static final int maxGroesse = 4194128;

  /**
   * Names of queues already reported as holding a non-persistent message. The check in both MQS
   * read methods skips names found here, so each queue is reported at most once while this class
   * stays loaded.
   */
  private static Vector<String> notPersistentQueues = new Vector<String>();


  protected SN_Versionsinfo versInfo;




  /**
   * Setzt die Satzstruktur fuer PKV-Nachrichten.
   */
  public SN_UtilPKV() {

    // Anfangswerte der Segmentstruktur
    keyPos       = 0;
    // Key position and length are zero because gibSchluessel returns the designation itself and
    // does not cut a key out of the record.
    keyLaenge    = 0;

    // The record consists of the 348-byte header only; leseDateiInArray reads exactly satzLaenge
    // bytes, and the send methods start the remaining parts at the record length.
    satzLaenge   = PAKHEADERLAENGE;

    nTFeld      = 0;


    // Zusatzmaterial
    cTitel = "Viewer";
    // sachGebiet is forwarded as the subject area by the static steuereMQS and by versendeDateiVU,
    // so it is shared state set by this constructor.
    sachGebiet = "PAK";

  }


  /**
   * Gibt die Bezeichnung unveraendert als Schluessel zurueck.
   */
  @Override
  public String gibSchluessel(String pBez, String pDeck,
                                     int pTeilDatensatzNr, String pVersionsNr,
                                     int pArt)
  {
    return pBez;
  }



  /**
   * Prueft, ob Satz von DL nach VU
   * Nachrichten koennen in beide Richtungen transportiert werden
   */
  @Override
  public boolean istSenderichtungDLVU(final int pNachrichtentyp) {
    // Returns true for every message type, so every PKV message is handled as travelling from DL
    // to VU regardless of its content.
    return true;
  }



  /**
   * PKV-VM sind nicht konvertierbar.
   */
  @Override
  public boolean istKonvertierbar() {
    return false;
  }



  /**
   * NR VU-Allgemeiner Teil Nummer
   */
  @Override
  public Point gibVUNKoord(final boolean pWillAbsender) {
    // LN, NR Feld VUNNr
    int offset = 77;
    int laenge = 15;
    // Header bytes 77 through 91: the Point carries the offset in x and the length in y, and the
    // result is the same whether the sender or the receiver field is requested.
    return new Point(offset, laenge);

  }



  /**
   * NR DL-Allgemeiner Teil Nummer
   */
  @Override
  public Point gibDLPNKoord(final boolean pWillAbsender) {
    // LN, NR Feld DLPNr
    int offset = 47;
    int laenge = 15;
    // Header bytes 47 through 61, again as offset in x and length in y, identical for sender and
    // receiver requests.
    return new Point(offset, laenge);

  }



  /**
   * Uebergibt die Koordinaten des Feldes mit der Ordnungsnummer
   */
  @Override
  public Point gibONKoord(final SN_Nachrichteninfo pInfo) {
    // LN, NR Feld Ordnungsnummer
    int offset = 115;
    int laenge = 14;
    // Header bytes 115 through 128, offset in x and length in y.
    return new Point(offset, laenge);

  }



  /**
   * Uebergibt die Koordinaten des Feldes mit dem Laenderkennzeichen
   */
  @Override
  public Point gibLKZKoord(final SN_Nachrichteninfo pInfo) {
    // LN, NR Feld Laenderkennzeichen
    int offset = 104;
    int laenge = 8;
    // Header bytes 104 through 111, offset in x and length in y.
    return new Point(offset, laenge);

  }



  /**
   * Uebergibt die Koordinaten des Feldes mit dem Erstellungsdatum
   */
  @Override
  public Point gibErstDatumKoord(final SN_Nachrichteninfo pInfo) {
    // LN, NR Feld Erstellungsdatum
    int offset = 115;
    int laenge = 14;
    // Same offset and length as gibONKoord, so the creation date is read from the same 14 header
    // bytes as the ordinal number.
    return new Point(offset, laenge);

  }


  /**
   * Prueft, ob es sich um die Versandpruefnachricht 'ENDE-PAK' handelt.
   */
  @Override
  public int pruefeKommandoNachricht(final SN_Nachrichteninfo pInfo, final IniFile pIniDatei) {


    // Die Versandpruefnachricht zeichnet sich durch 'ENDE-PAK:' aus
    String empfaengerVUDL = pInfo.gibEmpfaengerVUDL();

    // A length above 14 guarantees that substring(10, 15) below has its five characters. A null or
    // shorter receiver returns 1 (no end message) and leaves ipAppNr at whatever value it held
    // before.
    if (empfaengerVUDL != null && empfaengerVUDL.length() > 14) {
      // Example: receiver 'ENDE-PAK: 12345XYZ' gives ende 'ENDE-PAK: ' and ipAppNr '12345'.
      // uebermittleNachricht later compares ipAppNr with the application number of the running
      // processor to decide between 999 and 998.
      String ende = empfaengerVUDL.substring(0, 10);
      ipAppNr = empfaengerVUDL.substring(10, 15);

      // The comparison includes the trailing blank after the colon. On a mismatch the number taken
      // above is cleared, so an ordinary message cannot leave an application number behind for the
      // end-message check.
      if (!ende.equals("ENDE-PAK: ")) {
        ipAppNr = "";
        return 1;
      }
    }
    else {
      return 1;
    }
    // 0 marks an end message, 1 an ordinary message; uebermittleNachricht only tests for 0.
    return 0;

  }





  /**
   * Die komplette Bestimmung der Adresse der Empfaengers ist hier erforderlich, da im PKV ein Homogener und Heterogener
   * Empfaengerteil enthalten ist.
   * Der Empfaenger wird in einer String-Formatierung zusammengestellt und anzugebene 'pVudl' uebergeben.
   * Wird kein gueltiger Empfaenger gefunden, so wird: '-1' zurueckgegeben, ansonsten '0';
   * @param pVudl hier wird der Empfaenger hineingeschrieben
   * @param pIniDatei es wird die SN_DL_VUDL.dat Datei durchsucht
   * @param pNachrInfo es wird auf Senderteil und Empfaengerteil zugewiesen
   */
  @Override
  public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, IniFile pIniDatei, SN_Nachrichteninfo pNachrInfo, SN_Data_VUDL pTechnischerAbsender) {

    // Stays 0 on every path that does not return -1, including the exception path below.
    int rueckgabewert = 0;

    // Nachrichtentyp setzen

    if (!pTechnischerAbsender.vudl.equals(MSG)) {
      // Empfaenger und Sender mit neuen Typen uebernehmen
      pNachrInfo.setzeEmpfaenger(4, pNachrInfo.gibEmpfaengerVUDL(), pNachrInfo.gibEmpfaengerVUGDLP());
      // The texts are kept and only the types change. fuelleNI stores the receiver as type 3, so
      // for these senders the retyping makes the type-4 branch below the one that is taken.
      pNachrInfo.setzeSender(3, pNachrInfo.gibSenderVUDL(), pNachrInfo.gibSenderVUGDLP());
      // The message type set here is copied into the log entry as dbnachrichtentyp right after
      // this method returns.
      pNachrInfo.setzeNachrichtentyp(70);
    }
    else
      pNachrInfo.setzeNachrichtentyp(71);


    try
    {
      // Type 2 is rejected with -1. The caller logs it with code 9999 as an unknown receiver type,
      // turns it into a system error and sends nothing back.
      if (pNachrInfo.gibEmpfaengertyp() == 2)
        return -1;

      else if (pNachrInfo.gibEmpfaengertyp() == 3){

        pVudl.vudl = "";

        // Example: receiver ' 123 ' and group ' 45 ' give 'V123G45'; an empty group gives 'G'
        // alone, which is dropped, leaving 'V123'.
        String v = "V" + pNachrInfo.gibEmpfaengerVUDL().trim();

        String g = "G" + pNachrInfo.gibEmpfaengerVUGDLP().trim();

        // Wurde kein Gruppentext angegeben
        if (g.length() == 1)
          g = "";

        pVudl.vudl = v + g;
        // vudlOrg keeps the untranslated addresses. For a delivered message it becomes the status
        // description of the log entry.
        pVudl.vudlOrg = pNachrInfo.gibVUDLZA() + pNachrInfo.gibVUGDLPZA();

        // Es ist erforderlich den VU-NR/VSNR - Abgleich ueber
        // SN_DL_VUDL.dat sicherzustellen
        String neuVU = "";

        // Looks up the built address in section EMPFANGSVUDL. Only a non-empty result replaces it,
        // so an address without a mapping is sent exactly as built.
        neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);

        if (neuVU.length() != 0)
          pVudl.vudl = neuVU;
      }

      // ein Homogener Empfaenger wird als solcher dem GDV-System zur Verfuegung gestellt
      else if (pNachrInfo.gibEmpfaengertyp() == 4) {

        // Type 4 uses the 'D' prefix and the trimmed receiver without a group part, followed by
        // the same EMPFANGSVUDL mapping as type 3.
        pVudl.vudl = "D" + pNachrInfo.gibEmpfaengerVUDL().trim();
        pVudl.vudlOrg = pNachrInfo.gibVUDLZA();

        // Es ist erforderlich den VU-NR/VSNR - Abgleich ueber
        // SN_DL_VUDL.dat sicherzustellen
        String neuVU = "";

        neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);

        if (neuVU.length() != 0)
          pVudl.vudl = neuVU;

      }
      else {
        // unbekannter Empfaengertyp, die Fehlerbehandlung erfolgt beim Aufrufer
        return -1;

      }




    }
    catch (Exception e) {

      // Exceptions are only printed; the method still returns 0, and pVudl keeps whatever was
      // assigned before the exception.
      e.printStackTrace();


    }
    return rueckgabewert;
  }



  /**
   * Fuellt die Nachrichteninfo mit Absender, Empfaenger, Ordnungsnummer, Laenderkennzeichen
   * und Erstellungsdatum aus dem Header.
   */
  @Override
  public final int fuelleNI(final SN_Nachrichteninfo pNachrInfo) {

    int rueckgabewert = 0;

    String nt = null;
    String ordNr = null;
    String vsNr = null;
    String anbieter = null;
    String fehler = null;

    int ntNr = 0;

    try
    {
      SN_Data_String hilfsString = new SN_Data_String();

      SN_Data_String vunummer   = new SN_Data_String();
      SN_Data_String spartenId  = new SN_Data_String();
      SN_Data_String dlpnummer  = new SN_Data_String();


      // Empfaengerinformationen auslesen
      SN_Vorsatzlesung.holeVUNummer(this, pNachrInfo.gibNachricht().bytearray, vunummer);
      // Senderinformationen auslesen
      SN_Vorsatzlesung.holeDLPNummer(this, pNachrInfo.gibNachricht().bytearray, dlpnummer);
      // Setzen des Absenders fuer Antwortbearbeitung bei diffusen Fehlern im DL-Netz

      pNachrInfo.setzeSender(4, dlpnummer.s, " ");

      // The VU number read from the header becomes the receiver with type 3, and the DLP number
      // becomes the sender with type 4, both with a blank group part. extrahiereEmpfaengerQVUDL
      // later retypes both unless the technical sender is MSG.
      pNachrInfo.setzeEmpfaenger(3, vunummer.s, " ");


      // Ordnungsnummer auslesen
      hilfsString.s = "";

      // A non-zero result from the reader stores '-', so the ordinal number written to the log is
      // never left empty.
      if (SN_Vorsatzlesung.holeON(this, pNachrInfo.gibNachricht().bytearray, hilfsString, pNachrInfo) != 0)
        hilfsString.s = "-";
      pNachrInfo.setzeOrdnungsnummer(hilfsString.s);

      // Laenderkennzeichen auslesen
      hilfsString.s = "";
      // Same rule for the country code: '-' on a read failure.
      if (SN_Vorsatzlesung.holeLKZ(this, pNachrInfo.gibNachricht().bytearray, hilfsString, pNachrInfo) != 0)
        hilfsString.s = "-";
      pNachrInfo.setzeLaenderkennzeichen(hilfsString.s);


      // Erstellungsdatum auslesen
      hilfsString.s = "";
      // The creation date is stored only when reading succeeds; otherwise the info keeps its
      // previous date, which uebermittleNachricht later joins with the time for dberstellung.
      if (SN_Vorsatzlesung.holeErstDatum(this, pNachrInfo.gibNachricht().bytearray, hilfsString, pNachrInfo) == 0)
        pNachrInfo.setzeErstDatum(hilfsString.s);

    }
    catch (Exception e) {
       e.printStackTrace();
       // Any exception gives -1, which makes uebermittleNachricht skip the end-message check and
       // the forwarding and end as a system error.
       return -1;
     }
    return rueckgabewert;
  }




  /**
   * Initialisierung und eigentlicher Starter.
   */
  @Override
  public int steuerVerarbeitung(  SN_Data_Array pVudl,
                                  String pGdvNetzServer,
                                  String pDlNetzServer,
                                  String pGdvNetzQMgrName,
                                  String pDlNetzQMgrName,
                                  int pGdvNetzQMgrPort,
                                  int pDlNetzQMgrPort,
                                  String pGdvNetzChannel,
                                  String pDlNetzChannel,
                                  String pGdvNetzPrefix,
                                  String pId,
                                  SN_Nachrichteninfo pNachrInfo,
                                  IniFile pIniDatei)
  {

    // Delegates to the static queue path. The result is 999 for a processed end message of this
    // application, the transfer code if that is non-zero, and otherwise the close result.
    int rc = steuereMQS(pVudl,
                        pGdvNetzServer,
                        pDlNetzServer,
                        pGdvNetzQMgrName,
                        pDlNetzQMgrName,
                        pGdvNetzQMgrPort,
                        pDlNetzQMgrPort,
                        pGdvNetzChannel,
                        pDlNetzChannel,
                        pGdvNetzPrefix,
                        pId,
                        pNachrInfo,
                        pIniDatei);
    return rc;

  }



  /**
   * Initialisierung und eigentlicher Starter.
   */
  @Override
  public int steuerEinstellen(  String pVudl,
                                byte[] pBytearray,
                                SN_Nachrichteninfo pNachrichtenInfo,
                                String pGdvNetzServer,
                                String pDlNetzServer,
                                String pGdvNetzQMgrName,
                                String pDlNetzQMgrName,
                                int pGdvNetzQMgrPort,
                                int pDlNetzQMgrPort,
                                String pGdvNetzChannel,
                                String pDlNetzChannel,
                                String pGdvNetzPrefix,
                                IniFile pIniDatei,
                                boolean pEmulator,
                                String pId,
                                String pSachGebiet,
                                SN_Datei pDatei)
  {

    // Pfad des privaten Schluessels einlesen
    String privateKey = pIniDatei.getValue("ARCHIVIERUNG", "PRIVATEKEY");

    // A missing PRIVATEKEY entry in section ARCHIVIERUNG returns 6 before anything is decrypted or
    // sent.
    if (privateKey.length() == 0)
    {
      System.out.println("FEHLER - Der Parameter \'PRIVATEKEY\' kann nicht in der Datei");
      System.out.println("'" + pIniDatei + "' gefunden werden!");
      return 6;
    }

    // Pruefe Schluesseldatei
    File f = new File(privateKey);

    // 6 is also returned when the configured key file does not exist.
    if (!f.exists())
    {
      System.out.println("FEHLER - Datei ");
      System.out.println("'" + privateKey + "' existiert nicht!");
      return 6;
    }

    // Datei entschluesseln
    try
    {
      // Decrypts the file named by pDatei with the key and the header length; the incoming
      // pBytearray argument is replaced by the result.
      pBytearray = SN_Kodierung.nachrichtEntschluesseln(pDatei.gibPfad(), privateKey, PAKHEADERLAENGE);
    } catch (Exception e1)
    {
      e1.printStackTrace();
      // A decryption exception likewise returns 6 without contacting any queue manager.
      return 6;
    }

    SN_Data_Bytearray ba = pNachrichtenInfo.gibNachricht();
    // The decrypted bytes are stored in the message info because steuereFile copies the header and
    // the remaining parts from there, not from its byte array argument.
    ba.bytearray = pBytearray;


    // pEmulator is passed as pSollInSchreiben and pSollExist is false, so a missing target queue
    // yields 1 rather than -1 with error analysis.
    int rc = steuereFile( pVudl,
                          pBytearray,
                          pNachrichtenInfo,
                          pGdvNetzServer,
                          pDlNetzServer,
                          pGdvNetzQMgrName,
                          pDlNetzQMgrName,
                          pGdvNetzQMgrPort,
                          pDlNetzQMgrPort,
                          pGdvNetzChannel,
                          pDlNetzChannel,
                          pGdvNetzPrefix,
                          pIniDatei,
                          pEmulator,
                          false,
                          pId,
                          pSachGebiet,
                          pDatei,
                          pDatei.gibLaenge());
    return rc;

  }



  /**
   * Liest die Datei aus und versendet sie an das angegebene VU.
   */
  @Override
  public String versendeDateiVU(SN_Datei pdatei,
                                String pVuNr,
                                SN_MQSManager pManager,
                                String pGdvNetzPrefix,
                                IniFile pIniDat,
                                SN_Nachrichteninfo pInfo) throws SN_Exception
  {
    // Reads the whole file, header included, into memory.
    SN_Nachricht nachricht = pdatei.auslesen();
    byte[] inhalt = nachricht.gibInhalt();

    SN_Data_Bytearray ba = pInfo.gibNachricht();
    // steuereTC takes both the header and the remaining parts from the message info, so the
    // content must be stored there before the call.
    ba.bytearray = inhalt;

    String ausgabe = "---> Sende Datei '" + pdatei.gibPfad() + "'";
    System.out.println(ausgabe);

    // pSollExist is true here, so a missing target queue counts as an error. pId null is turned
    // into an empty string inside steuereTC, and any non-zero result raises SN_Exception below.
    int rc = steuereTC(pVuNr,
                       nachricht.gibInhalt(),
                       pInfo,
                       pManager,
                       pGdvNetzPrefix,
                       pIniDat,
                       true,
                       true,
                       null,
                       sachGebiet,
                       pdatei,
                       pdatei.gibLaenge());

    if (rc != 0)
      throw new SN_Exception("Fehler bei der \u00dcbersendung der Datei " + pdatei.gibName());

    // The returned text is the same line that was printed above.
    return ausgabe;
  }



  /**
   * Versendet eine Nachricht ueber die angegebenen Queuemanager.
   */
  public int versendeNachricht(String pVudl,
                               byte[] pBytearray,
                               SN_Nachrichteninfo pNachrichtenInfo,
                               SN_MQSManager pQMgrGDV,
                               SN_MQSManager pQMgrDL,
                               String pGdvNetzPrefix,
                               IniFile pIniDatei,
                               boolean pSollInSchreiben,
                               boolean pSollExist,
                               String pId,
                               String pSachGebiet,
                               int pGrpStatus)
  {
    // Returns the raw code of the BN sender, without the 0/1/-1 mapping and the error analysis
    // that nachrichtenVersendung adds.
    int rc = SN_NachrichtenversendungBN.versendeNachricht(pVudl,
                                                          pBytearray,
                                                          pNachrichtenInfo,
                                                          pQMgrGDV,
                                                          pQMgrDL,
                                                          pGdvNetzPrefix,
                                                          pIniDatei,
                                                          pSollInSchreiben,
                                                          pId,
                                                          pSachGebiet,
                                                          pGrpStatus);
    return rc;
  }



  /**
   * Versendet den Inhalt der Datei hinter dem Header ueber den angegebenen Queuemanager.
   */
  @Override
  public void nachrichtenUebermittlung(SN_Datei pDatei, String pVuNr, SN_MQSManager pManager) throws SN_Exception
  {
    int dateiLaenge = pDatei.gibLaenge();

    // Without message info, nachrichtenUebermittlungFile reads each part from the file, starting
    // right after the header. Example: a 10,348-byte file with record length 348 sends 10,000
    // bytes from offset 348 as a single last part with status 3. The same manager serves as GDV
    // and DL target.
    int rueckgabewert = nachrichtenUebermittlungFile(pVuNr,
                                                     null,
                                                     null,
                                                     null,
                                                     null,
                                                     pManager,
                                                     pManager,
                                                     null,
                                                     null,
                                                     null,
                                                     null,
                                                     false,
                                                     false,
                                                     pDatei,
                                                     gibSatzLaenge(),
                                                     dateiLaenge - gibSatzLaenge());
    // Only -1 raises an exception; a result of 1 (target queue missing while pSollExist is false)
    // passes without a report.
    if (rueckgabewert == -1)
      throw new SN_Exception("Fehler beim Versand der Nachricht");
  }



  /**
   * Liest nur den Header der Datei ein.
   */
  @Override
  public byte[] leseDateiInArray(SN_Datei pDatei, int pDateilaenge) throws SN_Exception
  {
    // Reads bytes 0 to satzLaenge - 1 whatever pDateilaenge says, so callers receive only the
    // header.
    byte[] bytearray = leseDateiInArray(pDatei, 0, satzLaenge);
    return bytearray;
  }



  /**
   * Erzeugt die Queuemanager, uebermittelt eine Nachricht und schliesst
   * die Queuemanager anschliessend wieder.
   */
  public static final int steuereMQS( SN_Data_Array pVudl,
                                      String pGdvNetzServer,
                                      String pDlNetzServer,
                                      String pGdvNetzQMgrName,
                                      String pDlNetzQMgrName,
                                      int pGdvNetzQMgrPort,
                                      int pDlNetzQMgrPort,
                                      String pGdvNetzChannel,
                                      String pDlNetzChannel,
                                      String pGdvNetzPrefix,
                                      String pId,
                                      SN_Nachrichteninfo pNachrInfo,
                                      IniFile pIniDatei)
  {

    int rueckgabewert = 0;


    // erzeugeQmgr returns null when the managers cannot be built. Otherwise positions 0 and 1 are
    // the source managers and positions 2 and 3 the target managers, as assigned below.
    SN_MQSManager[] mTab = erzeugeQmgr(pGdvNetzServer,
                                       pDlNetzServer,
                                       pGdvNetzQMgrName,
                                       pDlNetzQMgrName,
                                       pGdvNetzQMgrPort,
                                       pDlNetzQMgrPort,
                                       pGdvNetzChannel,
                                       pDlNetzChannel,
                                       pGdvNetzPrefix,
                                       pId,
                                       pIniDatei);
    // Without managers nothing is open, so -1 is returned without any close call.
    if (mTab == null)
      return -1;

    SN_MQSManager qMgrGDV = mTab[0];
    SN_MQSManager qMgrDL = mTab[1];
    SN_MQSManager qMgrZielGDV = mTab[2];
    SN_MQSManager qMgrZielDL = mTab[3];

  	// Uses the shared sachGebiet set by the constructor as the subject area for all sends in this
  	// pass.
  	rueckgabewert = uebermittleNachricht(pNachrInfo,
  	                                     pVudl,
  		                                   qMgrGDV,
  		                                   qMgrDL,
  		                                   qMgrZielGDV,
  		                                   qMgrZielDL,
  		                                   pGdvNetzPrefix,
  		                                   pId,
  		                                   pIniDatei,
  		                                   sachGebiet);

	  // The transfer result is saved because the close call below overwrites rueckgabewert.
	  int rc = rueckgabewert;

	  // Verarbeitung erfolgreich (auch Ende-Nachricht)?
	  boolean verarbflag = rueckgabewert == 0 || rueckgabewert == 999;
	  // 999 (end message processed) counts as successful processing, so the managers are closed
	  // with the success flag in that case too.
	  rueckgabewert = schliesseQmgr(pIniDatei, qMgrGDV, qMgrDL, qMgrZielGDV, qMgrZielDL, verarbflag);

    // A transfer error or 999 takes precedence over the close result; only after a clean transfer
    // does the close result decide.
    if (rc != 0)
      return rc;
    else
     return rueckgabewert;

  }



  /**
   * Holt eine Nachricht ab, archiviert und protokolliert sie und leitet sie an den Empfaenger weiter.
   * Abschliessend wird der Protokolleintrag mit Status, Laenge und Verarbeitungsdauer aktualisiert.
   */
  private static final int uebermittleNachricht(SN_Nachrichteninfo pNachrInfo,
  		                                          SN_Data_Array pVudl,
                                                SN_MQSManager pQMgrGDV,
                                                SN_MQSManager pQMgrDL,
  		                                          SN_MQSManager pQMgrZielGDV,
  		                                          SN_MQSManager pQMgrZielDL,
                                                String pGdvNetzPrefix,
  		                                          String pId,
                                                IniFile pIniDatei,
                                                String pSachGebiet)
  {
    int rueckgabewert = 0;

    SN_Data_FehlerListe fehlerliste = new SN_Data_FehlerListe();
    SN_Data_Bytearray fehlernachricht = new SN_Data_Bytearray();
    // Local technical sender, filled by headerAbholung with the address whose input queue
    // delivered the message. It is the reply address for conversion errors and for
    // return-to-sender.
    SN_Data_VUDL technischerAbsender = new SN_Data_VUDL();
    SN_Data_String eindeutigerDateiname = new SN_Data_String();
    SN_Data_String protokollDatum   = new SN_Data_String();
    SN_Data_String protokollZeit    = new SN_Data_String();
    SN_Data_VUDL empfaenger = new SN_Data_VUDL();


    try {
          // ** 1. Header Abholung - Anfang **

          rueckgabewert = headerAbholung( pNachrInfo,
                                          technischerAbsender,
                                          pVudl,
                                          pQMgrGDV,
                                          pQMgrDL,
                                          pGdvNetzPrefix,
                                          pId,
                                          pIniDatei);

          // kein Abbruchfehler aber Konvertierungsfehler
          boolean konvertierungsfehler = rueckgabewert == 1;

          // Keeps the polling result (0 ok, 1 conversion error, -1 failure) because rueckgabewert
          // is reused for the file-name step next.
          int rueckNachhol = rueckgabewert;


          // ** 2. Header Abholung - Ende **

          rueckgabewert = SN_Namensgebung.gibEindeutigenDateinamen(technischerAbsender,
                                                                   eindeutigerDateiname,
                                                                   protokollDatum,
                                                                   protokollZeit);
          // Archiving, logging and sending happen only when a unique archive name was obtained.
          // Otherwise the non-zero code goes straight to the log update after the try block and is
          // recorded as SYSTEMFEHLER.
          if (rueckgabewert == 0) {

            // ** 3. Archivierung - Anfang **

            if (rueckNachhol == -1)   {
              // Systemfehler wird ohne Archivierung protokolliert

              eindeutigerDateiname.s = "Systemfehler";
              // clearDbVariable runs before dbarchivname is set, so the archive name assigned next
              // survives into the log update.
              clearDbVariable();
              // A failed poll is logged under the name 'Systemfehler' and nothing is archived.
              dbarchivname = eindeutigerDateiname.s;


              rueckgabewert = SN_Steuerung.schreibePEintrag(pNachrInfo, eindeutigerDateiname,
                                                            protokollDatum,
                                                            protokollZeit,
                                                            technischerAbsender,
                                                            pIniDatei);
              // After a successful log entry the -1 from polling is restored, so the pass still
              // ends as a system error.
              if (rueckgabewert == 0)
                rueckgabewert = rueckNachhol;
            }

            else  {

              // Archiving happens before the message is parsed, so conversion errors and end
              // messages are archived as well.
              rueckgabewert = SN_Steuerung.archivierung(pNachrInfo, eindeutigerDateiname, pIniDatei);
              if (rueckgabewert == 0) {

                // ** 4. Schreibe P-Eintrag - Anfang **

                clearDbVariable();
                dbarchivname = eindeutigerDateiname.s;

                rueckgabewert = SN_Steuerung.schreibePEintrag(pNachrInfo,
                                                              eindeutigerDateiname,
                                                              protokollDatum,
                                                              protokollZeit,
                                                              technischerAbsender,
                                                              pIniDatei);
                if (rueckgabewert == 0) {

                  // Conversion error: the message is not parsed. An error list of kind 4 is turned
                  // into an error message and sent back to the technical sender.
                  if (konvertierungsfehler) {
                    System.out.print("Codepage-Konvertierung: " + "nicht lesbare Nachricht von " + technischerAbsender.vudl);
                    SN_AuslesungsFehler vFehler = new SN_AuslesungsFehler("Codepage-Konvertierung der Nachricht misslungen.", pNachrInfo);
                    fehlerliste.fl = new SN_FehlerListe();
                    fehlerliste.fl.setzeFehlerart(4);
                    fehlerliste.fl.hinzufuegenFehler(vFehler);
                    rueckgabewert = SN_Steuerung.fnErzeugung(fehlernachricht, pNachrInfo, fehlerliste, pIniDatei, technischerAbsender);

                    if (rueckgabewert == 0) {
                      // fehlerVersendung closes the source managers and their queues before
                      // sending, so nothing more is read in this pass.
                      rueckgabewert = fehlerVersendung(technischerAbsender.vudl,
                                                       fehlernachricht.bytearray,
                                                       null,
                                                       pQMgrGDV,
                                                       pQMgrDL,
                                                       pGdvNetzPrefix,
                                                       pId,
                                                       pSachGebiet,
                                                       pIniDatei,
                                                       false,
                                                       true,
                                                       0);

                      if (rueckgabewert == 0) {
                        // The log entry shows status -1 with the error list text even though the
                        // error reply was sent successfully.
                        dbstatus = -1;
                        dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                        if (rueckgabewert == 0)
                          rueckgabewert = 0;
                      }
                    }

                  }
                  else {
                    fehlerliste.fl = new SN_FehlerListe();
                    // The factory stored in the message info does the parsing, so the subject area
                    // of the message decides which fuelleNI and receiver rules apply.
                    SN_UtilSG utilFabrik = pNachrInfo.gibUFabrik();

                    rueckgabewert = utilFabrik.fuelleNI(pNachrInfo);
                    if (rueckgabewert == 0) {

                      // pruefen der Nachricht, ob es sich um eine Versandpruefnachricht handelt
                      if(utilFabrik.pruefeKommandoNachricht( pNachrInfo, pIniDatei ) == 0)
                      {
                        // End messages are logged with type 0 and the ordinal text
                        // 'Ende-Nachricht' instead of the header values.
                        dbnachrichtentyp = 0;
                        dbordnungsnummer = "Ende-Nachricht";

                        // Reads and archives the complete end message from the queue opened by
                        // headerAbholung; the message is not forwarded to any receiver.
                        rueckgabewert = nachrichtenUebermittlungMQSEnde(technischerAbsender,
                                                                        empfaenger.vudl,
                                                                        pNachrInfo.gibNachricht().bytearray,
                                                                        pNachrInfo,
                                                                        pQMgrGDV,
                                                                        pQMgrDL,
                                                                        pQMgrZielGDV,
                                                                        pQMgrZielDL,
                                                                        pGdvNetzPrefix,
                                                                        pId, pSachGebiet, pIniDatei,
                                                                      false,
                                                                      eindeutigerDateiname);

                        // Any result other than -1 becomes 999. The check after the try block may
                        // turn it into 998, and steuereMQS treats 999 as successful processing.
                        if (rueckgabewert != -1)
                          rueckgabewert = 999;

                      }
                      else // kein Endenachrichtenversand, weiter mit normaler Nachrichtenverarbeitung
                      {
                        // Type and ordinal number are taken now, so they reach the log even if
                        // receiver resolution fails below.
                        dbnachrichtentyp = pNachrInfo.gibNachrichtentyp();
                        dbordnungsnummer = pNachrInfo.gibOrdnungsnummer();

                        // ** 4. Schreibe P-Eintrag - Ende **

                        if (rueckgabewert == 0){

                          // ** 5. Nachrichtenempfaengeranalyse, Teilnehmerhoerprobe - Anfang **

                          // im Falle des PKV muss erst auf Nachrichtenempfaenger zugewiesen werden
                          pNachrInfo.setzeEmpfaengerZA(pNachrInfo.gibEmpfaengerVUDL(),
                                                                pNachrInfo.gibEmpfaengerVUGDLP());
                          // The receiver is cleared before extraction, so a rejected receiver type
                          // leaves no address from an earlier message.
                          empfaenger.vudl = "";

                          rueckgabewert = utilFabrik.extrahiereEmpfaengerQVUDL(empfaenger, pIniDatei, pNachrInfo, technischerAbsender);

                          // Non-zero means type 2 or an unknown type. It is logged with code 9999
                          // and becomes -1, and no error message is sent back to the sender.
                          if (rueckgabewert != 0) {
                             // unbekannter Empfaengertyp, es wird kein Fehlerprotokoll erzeugt
                             SN_Fehlerbehandlung.behandleFehler(2,
                                                                9999,
                                                                "Die Nachricht enth\u00e4lt einen unbekannten Empfaengertyp!",
                                                                pIniDatei);
                             rueckgabewert = -1;
                          }
                          else {
                            // dbempfaenger records the resolved address from before any
                            // return-to-sender switch.
                            dbempfaenger = empfaenger.vudl;

                            // Read again because extrahiereEmpfaengerQVUDL has just set it to 70
                            // or 71.
                            dbnachrichtentyp = pNachrInfo.gibNachrichtentyp();

                            // ** 5. Nachrichtenempfaengeranalyse, Teilnehmerhoerprobe - Ende **

                            if (rueckgabewert == 0) {
                              // ** 6. Nachrichtenversendung - Anfang **

                              // Pruefen, ob der logische Empfaenger (der technische Empfaenger im Header) ein
                              // Teilnehmer des jeweiligen Projekts ist
                              int rcZustell = zustellerlaubnis(empfaenger, pIniDatei);

                              // If the receiver is not a participant, tauscheAbsEmpf is applied
                              // with the technical sender, and the message is addressed to the
                              // technical sender instead. rcZustell stays non-zero, so a
                              // successful delivery is still logged with a delivery error.
                              if (rcZustell != 0) {
                                // der Empfaenger der Nachricht ist nicht bekannt,
                                // die Nachricht geht an den Absender zurueck
                                pNachrInfo.tauscheAbsEmpf(technischerAbsender, pIniDatei);

                                empfaenger.vudl = technischerAbsender.vudl;

                                // --- Hack ---
                                if (pNachrInfo.gibNachricht().bytearray.length > 226)
                                  pNachrInfo.gibNachricht().bytearray[226] = '6';
                                // --- Hack ---
                              }

                              // ** 7. Nachrichtenempfang - Anfang **
                              rueckgabewert = nachrichtenVersendung(empfaenger.vudl,
                                                                    pNachrInfo.gibNachricht().bytearray,
                                                                    pNachrInfo,
                                                                    pQMgrZielGDV,
                                                                    pQMgrZielDL,
                                                                    pGdvNetzPrefix,
                                                                    pId,
                                                                    pSachGebiet,
                                                                    pIniDatei,
                                                                    false,
                                                                    true,
                                                                    1);

                              // ** 6. Nachrichtenversendung - Ende **

                              if (rueckgabewert != -1) {
                                // First, the buffer fetched by polling goes to the target managers
                                // as group part 1. A result of 1 (target queue missing) stops here
                                // with only a console message, and the non-zero code later logs
                                // SYSTEMFEHLER and makes steuereMQS close without the success
                                // flag.
                                if (rueckgabewert == 1) {
                                  System.out.println("Problem beim Senden - was tun?");
                                }
                                else
                                {
                                  // Re-reads the complete message from the queue held in qMgr into
                                  // the same info buffer and sends it in parts with status 2 and 3
                                  // to the same receiver.
                                  rueckgabewert = nachrichtenUebermittlungMQS(technischerAbsender,
                                                                empfaenger.vudl,
                                                                pNachrInfo.gibNachricht().bytearray,
                                                                pNachrInfo,
                                                                pQMgrGDV,
                                                                pQMgrDL,
                                                                pQMgrZielGDV,
                                                                pQMgrZielDL,
                                                                pGdvNetzPrefix,
                                                                pId, pSachGebiet, pIniDatei,
                                                                false,
                                                                eindeutigerDateiname);


                                  // ** 7. Nachrichtenempfang -Ende **

                                  if (rueckgabewert != -1) {
                                    if(rueckgabewert == 0) {
                                        // Status 1 marks delivery to the intended receiver, with
                                        // the original untranslated address as description. A
                                        // message returned to its sender is logged with -1 and the
                                        // delivery-error text.
                                        if (rcZustell == 0){
                                          dbstatus = 1;
                                          dbstatusbeschreibung = empfaenger.vudlOrg;
                                        }
                                        else {
                                          dbstatus = -1;
                                          dbstatusbeschreibung = "NACHRICHTENVERSENDUNG-1-" +
                                                                 "Zustellungsfehler 001-------" +
                                                                 "Der angegebene Empfaenger ist kein SN-Teilnehmer -- ";
                                        }
                                    }
                                  }
                                }
                              }
                            }
                          }

                        }
                      }

                    }
                  }

                }

              }

            }

          }

          // ** 3. Archivierung - Ende **
        }
    catch (Exception e)
    {
      // Any exception in the steps above becomes -1 with a 9999 error entry; the log update below
      // still runs.
      SN_Fehlerbehandlung.behandleFehler(2, 9999, "!!!Unerwartete Exception in der Steuerung: " + e, pIniDatei);
      rueckgabewert = -1;
    }


    // Ende-Nachricht fuer eine andere Anwendung wird ignoriert
    if (rueckgabewert == 999 && !ipAppNr.equals(SN_GDVNachrichtenverarbeiter.getIpAppNr()))
      rueckgabewert = 998;

    // schreibe Datenbankeintraege
    int rc = rueckgabewert;
    // An end message carrying another application's number has become 998 and is logged as ignored
    // with status 0. Every other non-zero result except 999 overwrites the status with -2
    // 'SYSTEMFEHLER', including statuses set earlier in this pass.
    if (rc != 0 && rc != 999) {
      if (rc == 998) {
        dbstatus = 0;
        dbstatusbeschreibung = "Ignorierte Ende-Nachricht";
      }
      else {
        dbstatus = -2;
        dbstatusbeschreibung = "SYSTEMFEHLER";
      }
    }
    // Length and start time stored on the info are read and then cleared, so the next polled
    // message starts its own measurement.
    dblaenge = pNachrInfo.gibNachrichtenLaenge();
    pNachrInfo.loescheNachrichtenLaenge();

    dbdauer = pNachrInfo.gibVerarbeitungsDauer();

    // wieder loeschen
    pNachrInfo.loescheStartZeit();

    // The creation date and time from the info are joined and trimmed into one value for the log.
    dberstellung = (pNachrInfo.gibErstDatum() + pNachrInfo.gibErstUhrzeit()).trim();
    // Updates the log entry written earlier with every db* value collected during this pass.
    rueckgabewert = SN_Steuerung.aktualisierePEintrag(pNachrInfo,
                                                      dbarchivname,
                                                      dbempfaenger,
                                                      dbstatus,
                                                      dbstatusbeschreibung,
                                                      dblaenge,
                                                      dbdauer,
                                                      dbnachrichtentyp,
                                                      dbordnungsnummer,
                                                      dberstellung,
                                                      pIniDatei,
                                                      null,
                                                      null
                                                      );



    // The processing result takes precedence; the update result only counts after a clean run.
    if (rc != 0)
      return rc;
    else
      return rueckgabewert;
  }



  /**
   * Baut die Verbindungen zu den Ziel-Queuemanagern auf und versendet zunaechst den Header
   * und danach den restlichen Inhalt der Nachricht.
   */
  public static final int steuereFile(String pVudl,
                                      byte[] pBbytearray,
                                      SN_Nachrichteninfo pNachrichtenInfo,
                                      String pGdvNetzServer,
                                      String pDlNetzServer,
                                      String pGdvNetzQMgrName,
                                      String pDlNetzQMgrName,
                                      int pGdvNetzQMgrPort,
                                      int pDlNetzQMgrPort,
                                      String pGdvNetzChannel,
                                      String pDlNetzChannel,
                                      String pGdvNetzPrefix,
                                      IniFile pIniDatei,
                                      boolean pSollInSchreiben,
                                      boolean pSollExist,
                                      String pId,
                                      String pSachGebiet,
                                      SN_Datei pDatei,
                                      int pDateiLaenge)
  {

    int rueckgabewert = 0;

    // A null id is treated as empty for the manager constructors.
    if (pId == null)
      pId = "";

    SN_MQSManager qMgrZielGDV = null;
    SN_MQSManager qMgrZielDL = null;

    try {
      try {
        // The two target managers are created here and belong to this method, which closes them on
        // every exit path.
        qMgrZielGDV = new SN_MQSManager(pGdvNetzServer,
                                        pGdvNetzQMgrName,
                                        pGdvNetzQMgrPort,
                                        pGdvNetzChannel,
                                        pGdvNetzPrefix,
                                        pId);
      }
      catch (Exception e) {
        SN_Fehlerbehandlung.behandleFehler(2, 1,
                                           "Die Verbindung zum Queuemanager '" + pGdvNetzQMgrName + "' liess sich nicht erzeugen!",
                                           pIniDatei);
        rueckgabewert = -1;
        // Nothing is open yet, so -1 is returned without any close call.
        return rueckgabewert;
      }

      try {
        qMgrZielDL = new SN_MQSManager(pDlNetzServer,
                                       pDlNetzQMgrName,
                                       pDlNetzQMgrPort,
                                       pDlNetzChannel,
                                       pGdvNetzPrefix,
                                       pId);
      }
      catch (Exception e) {
        // The GDV manager built above is closed before returning, so a failed DL connection leaves
        // no connection open.
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(), false);
        SN_Fehlerbehandlung.behandleFehler(2, 1,
                                           "Die Verbindung zum Queuemanager '" + pDlNetzQMgrName + "' liess sich nicht erzeugen!",
                                           pIniDatei);
        rueckgabewert = -1;
        return rueckgabewert;
      }

      // Header separat versenden
      byte[] header = new byte[PAKHEADERLAENGE];
      // The first 348 bytes of the info buffer are sent alone as group part 1. A shorter buffer
      // throws here and ends in the catch below with -1.
      System.arraycopy(pNachrichtenInfo.gibNachricht().bytearray, 0, header, 0, PAKHEADERLAENGE);
      rueckgabewert = nachrichtenVersendung(pVudl,
                                            header,
                                            pNachrichtenInfo,
                                            qMgrZielGDV,
                                            qMgrZielDL,
                                            pGdvNetzPrefix,
                                            pId,
                                            pSachGebiet,
                                            pIniDatei,
                                            pSollInSchreiben,
                                            pSollExist,
                                            1);

      // Only -1 aborts. A result of 1 (missing target queue while pSollExist is false) continues
      // with the remaining parts.
      if (rueckgabewert == -1) {
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueue(), qMgrZielGDV.gibQueueManager(), false);
        SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(), qMgrZielDL.gibQueueManager(), false);
        return rueckgabewert;
      }

      // The remaining parts start at the record length and cover the rest of the info buffer.
      // Example with record length 348: a buffer of 10,000,348 bytes sends 10,000,000 bytes as
      // parts of 4,194,128, 4,194,128 and 1,611,744 bytes, the last one with status 3.
      rueckgabewert = nachrichtenUebermittlungFile(pVudl,
                                                   pNachrichtenInfo.gibNachricht().bytearray,
                                                   pNachrichtenInfo,
                                                   null,
                                                   null,
                                                   qMgrZielGDV,
                                                   qMgrZielDL,
                                                   pGdvNetzPrefix,
                                                   pId,
                                                   pSachGebiet,
                                                   pIniDatei,
                                                   pSollInSchreiben,
                                                   pSollExist,
                                                   pDatei,
                                                   pNachrichtenInfo.gibUFabrik().gibSatzLaenge(),
                                                   pNachrichtenInfo.gibNachricht().bytearray.length - pNachrichtenInfo.gibUFabrik().gibSatzLaenge());

      if (rueckgabewert == -1) {
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueue(), qMgrZielGDV.gibQueueManager(), false);
        SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(), qMgrZielDL.gibQueueManager(), false);
        return rueckgabewert;
      }
      else if (rueckgabewert != 0) {
        // Any other non-zero result also closes both managers without the success flag and is
        // passed back.
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueue(), qMgrZielGDV.gibQueueManager(), false);
        SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(), qMgrZielDL.gibQueueManager(), false);
        return rueckgabewert;
      }

      // Only after every part has gone out are both managers closed with the success flag true.
      SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueue(), qMgrZielGDV.gibQueueManager(), true);
      SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(), qMgrZielDL.gibQueueManager(), true);

      rueckgabewert = 0;
      return rueckgabewert;
    }
    catch (Exception e) {
      // When the DL manager exists, the GDV manager exists too because it was built first, so both
      // are closed without the success flag.
      if (qMgrZielDL != null) {
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueue(), qMgrZielGDV.gibQueueManager(), false);
        SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(), qMgrZielDL.gibQueueManager(), false);
      }
      SN_Fehlerbehandlung.behandleFehler(2, 9999, "!!!Unerwartete Exception in der Steuerung: " + e, pIniDatei);
      rueckgabewert = -1;
      return rueckgabewert;
    }
  }



  /**
   * Liest die vollstaendige Nachricht aus der Queue, archiviert sie verschluesselt
   * und versendet sie in Teilen an den Empfaenger.
   *
   * @return 1 Fehler nicht Schwerwiegend, 0 alles Ok, -1 SystemFehler
   */
  public static int nachrichtenUebermittlungMQS(SN_Data_VUDL pTechnischerAbsender,
                                                String pVudl,
                                                byte[] pBytearray,
                                                SN_Nachrichteninfo pNachrichtenInfo,
                                                SN_MQSManager pQMgrGDV,
                                                SN_MQSManager pQMgrDL,
                                                SN_MQSManager pQMgrZielGDV,
                                                SN_MQSManager pQMgrZielDL,
                                                String pGdvNetzPrefix,
                                                String pId,
                                                String pSachGebiet,
                                                IniFile pIniDatei,
                                                boolean pMussTeilnehmerSein,
                                                SN_Data_String pEindeutigerDateiname
                                                )
  {

     int rueckgabewert = 0;

     // PERSPRUEFUNG is upper-cased, so 'ein' and 'EIN' both enable the report of non-persistent
     // queues.
     String persPruefung   = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "PERSPRUEFUNG").toUpperCase();

     // statisch
     MQGetMessageOptions gmo = new MQGetMessageOptions();
     // The read options come from setztGMO, which yields one fixed value for every call.
     gmo.options = setztGMO(qMgr, false);



     byte[] teilnachricht = null;

     // fuer Nachricht lesen notwendig
     SN_Nachrichtenauslesung.persistent = 1;
     // persistent is set to 1 just before the read, and a 0 afterwards is taken as a
     // non-persistent message. The read uses the static qMgr, that is the manager and queue left
     // open by headerAbholung, not pQMgrGDV or pQMgrDL.
     rueckgabewert = SN_NachrichtenauslesungBN.liesNachricht(pTechnischerAbsender.vudl, pNachrichtenInfo.gibNachricht(), qMgr.gibQueueManager(), qMgr.gibQueue(), gmo);

     // Uebernahme der Nachrichtenlaenge
     pNachrichtenInfo.setzeNachrichtenLaenge();
     // Starte Verarbeitungsdauer Messung
     pNachrichtenInfo.setzeStartZeit();

      //zur Analyse
     if(SN_Nachrichtenauslesung.persistent == 0 && !notPersistentQueues.contains(qMgr.gibQueueName()) && persPruefung.equals("EIN"))
     {
        // The queue name is recorded before reporting, so later non-persistent messages in the
        // same queue are not reported again.
        notPersistentQueues.add(qMgr.gibQueueName());

        SN_Fehlerbehandlung.behandleFehler(2, 9999,
                                           "Eine Nachricht in folgender Queue ist nicht persistent: " + qMgr.gibQueueName(),
                                           pIniDatei);
     }


     // Result 4 is treated as success with nothing archived or sent. Any result other than 0 or 4
     // is returned unchanged.
     if (rueckgabewert == 4) {
       rueckgabewert = 0;
     }
     else if (rueckgabewert == 0) {

       // ** 3. Archivierung - Anfang **

       // Verschluessele die Komplettnachricht fuer das Archiv, falls Verschluesselung gewuenscht
       SN_Steuerung.archivVerschluesseln(pNachrichtenInfo, pEindeutigerDateiname, pIniDatei);

       // splitte und sende Nachricht, wenn notwendig
       int anz         = 0;
       // The full buffer is split into parts of at most maxGroesse bytes; parts before the last
       // carry status 2 and the last one status 3. Example: 10,000,000 bytes give 4,194,128
       // (status 2), 4,194,128 (status 2) and 1,611,744 (status 3). An empty buffer sends nothing
       // and returns the read result 0.
       int rest        = pNachrichtenInfo.gibNachricht().bytearray.length;
       int offset      = 0;
       int status      = 2;

       while (rest > 0) {
         try {
           if (maxGroesse > rest) {
             anz    = rest;
             rest   = 0;
             status = 3;
           }
           else {
             anz  = maxGroesse;
             rest = rest - maxGroesse;
           }

           teilnachricht = new byte[anz];
           // offset advances by the part just copied, so consecutive parts are adjacent without
           // overlap.
           System.arraycopy(pNachrichtenInfo.gibNachricht().bytearray, offset, teilnachricht, 0, anz);
           offset += anz;

         }
         catch (Exception e) {
           System.out.println("FEHLER - Die Datei lies sich nicht lesen: "+ e.toString());
           e.printStackTrace();

           // A copy failure returns -1 at once; parts already sent stay sent.
           return -1;
         }
         // Parts go to the target managers with pSollExist false, so a missing target queue yields
         // 1 instead of an error analysis.
         rueckgabewert = nachrichtenVersendung(pVudl,
                                               teilnachricht,
                                               pNachrichtenInfo,
                                               pQMgrZielGDV,
                                               pQMgrZielDL,
                                               pGdvNetzPrefix,
                                               pId,
                                               pSachGebiet,
                                               pIniDatei,
                                               false,
                                               false,
                                               status);
         // Only -1 ends the loop early. After a 1 the remaining parts are still tried, and the
         // result of the last send is returned.
         if (rueckgabewert == -1)
           break;
       }
     }

     return rueckgabewert;

  }



  /**
   * Liest die Ende-Nachricht aus der Queue und archiviert sie verschluesselt.
   * Die Nachricht wird nicht weitergeleitet.
   *
   * @return 0 alles Ok, -1 SystemFehler
   */
  public static int nachrichtenUebermittlungMQSEnde(SN_Data_VUDL pTechnischerAbsender,
                                                    String pVudl,
                                                    byte[] pBytearray,
                                                    SN_Nachrichteninfo pNachrichtenInfo,
                                                    SN_MQSManager pQMgrGDV,
                                                    SN_MQSManager pQMgrDL,
                                                    SN_MQSManager pQMgrZielGDV,
                                                    SN_MQSManager pQMgrZielDL,
                                                    String pGdvNetzPrefix,
                                                    String pId,
                                                    String pSachGebiet,
                                                    IniFile pIniDatei,
                                                    boolean pMussTeilnehmerSein,
                                                    SN_Data_String pEindeutigerDateiname
                                                    )
  {
     int rueckgabewert = 0;


     // Same persistence switch as in nachrichtenUebermittlungMQS: the value is upper-cased and
     // compared with 'EIN'.
     String persPruefung   = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "PERSPRUEFUNG").toUpperCase();

     // statisch
     MQGetMessageOptions gmo = new MQGetMessageOptions();
     gmo.options = setztGMO(qMgr, false);


     byte[] teilnachricht = null;

     // fuer Nachricht lesen notwendig
     SN_Nachrichtenauslesung.persistent = 1;
     // Reads from the static qMgr left open by headerAbholung, exactly like
     // nachrichtenUebermittlungMQS, and records length and start time afterwards.
     rueckgabewert = SN_NachrichtenauslesungBN.liesNachricht(pTechnischerAbsender.vudl, pNachrichtenInfo.gibNachricht(), qMgr.gibQueueManager(), qMgr.gibQueue(), gmo);

     // Uebernahme der Nachrichtenlaenge
     pNachrichtenInfo.setzeNachrichtenLaenge();
     // Starte Verarbeitungsdauer Messung
     pNachrichtenInfo.setzeStartZeit();

      //zur Analyse
     if(SN_Nachrichtenauslesung.persistent == 0 && !notPersistentQueues.contains(qMgr.gibQueueName()) && persPruefung.equals("EIN"))
     {
        notPersistentQueues.add(qMgr.gibQueueName());

        SN_Fehlerbehandlung.behandleFehler(2, 9999,
                                           "Eine Nachricht in folgender Queue ist nicht persistent: " + qMgr.gibQueueName(),
                                           pIniDatei);
     }


     // Result 4 counts as success with nothing archived; only result 0 leads to the archive
     // encryption of the complete message.
     if (rueckgabewert == 4) {
       rueckgabewert = 0;
     }
     else if (rueckgabewert == 0) {

       // ** 3. Archivierung - Anfang **

       // Verschluessele die Komplettnachricht fuer das Archiv, falls Verschluesselung gewuenscht
       SN_Steuerung.archivVerschluesseln(pNachrichtenInfo, pEindeutigerDateiname, pIniDatei);

       // splitte Nachricht, wenn notwendig
       int anz         = 0;
       int rest        = pNachrichtenInfo.gibNachricht().bytearray.length;
       int offset      = 0;
       int status      = 2;

       while (rest > 0) {
         try {
           if (maxGroesse > rest) {
             anz    = rest;
             rest   = 0;
             status = 3;
           }
           else {
             anz  = maxGroesse;
             rest = rest - maxGroesse;
           }

           teilnachricht = new byte[anz];
           System.arraycopy(pNachrichtenInfo.gibNachricht().bytearray, offset, teilnachricht, 0, anz);
           offset += anz;

         }
         catch (Exception e) {
           System.out.println("FEHLER - Die Datei lies sich nicht lesen: "+ e.toString());
           e.printStackTrace();

           return -1;
         }
       }
     }

     return rueckgabewert;

  }



  /**
   * Liest die Nachricht direkt aus der Datei aus und uebergibt diese zum Versand.
   */
  private int steuereTC(final String pVudl,
                        final byte[] pBytearray,
                        final SN_Nachrichteninfo pNachrichtenInfo,
                        final SN_MQSManager pQMgrZiel,
                        final String pGdvNetzPrefix,
                        final IniFile pIniDatei,
                        final boolean pSollInSchreiben,
                        final boolean pSollExist,
                        String pId,
                        final String pSachGebiet,
                        final SN_Datei pDatei,
                        final int pDateiLaenge)
  {

    int rueckgabewert = 0;
    // Queue zuruecksetzen
    pQMgrZiel.setzeQueue(null);

    if (pId == null)
      pId = "";


    try {
      // headerlaenge 348 Bytes reinkopieren
      byte[] header = new byte[PAKHEADERLAENGE];
      // The first 348 bytes of the info buffer are sent alone as group part 1. pQMgrZiel serves as
      // both GDV and DL manager for this and every later part.
      System.arraycopy(pNachrichtenInfo.gibNachricht().bytearray, 0, header, 0, PAKHEADERLAENGE);
      rueckgabewert = nachrichtenVersendung(pVudl,
                                            header,
                                            pNachrichtenInfo,
                                            pQMgrZiel,
                                            pQMgrZiel,
                                            pGdvNetzPrefix,
                                            null,
                                            pSachGebiet,
                                            pIniDatei,
                                            pSollInSchreiben,
                                            pSollExist,
                                            1);

      if (rueckgabewert == -1) {
        return rueckgabewert;
      }

      // The remaining parts come from the info buffer starting at the record length. Their total
      // is the file length minus the record length, so the buffer must hold the whole file, as
      // versendeDateiVU ensures.
      rueckgabewert = nachrichtenUebermittlungFile(pVudl,
                                                   pNachrichtenInfo.gibNachricht().bytearray,
                                                   pNachrichtenInfo,
                                                   null,
                                                   null,
                                                   pQMgrZiel,
                                                   pQMgrZiel,
                                                   null,
                                                   null,
                                                   pSachGebiet,
                                                   pIniDatei,
                                                   pSollInSchreiben,
                                                   pSollExist,
                                                   pDatei,
                                                       pNachrichtenInfo.gibUFabrik().gibSatzLaenge(),
                                                       pDateiLaenge - pNachrichtenInfo.gibUFabrik().gibSatzLaenge());

      // -1 and every other non-zero code are passed back unchanged. On -1,
      // nachrichtenUebermittlungFile has already closed pQMgrZiel.
      if (rueckgabewert == -1) {
        return rueckgabewert;
      }
      else if (rueckgabewert != 0)
        return rueckgabewert;

    }
    catch (Exception e) {
      // Unexpected exceptions, for example a buffer shorter than the header, are logged with 9999
      // and give -1.
      SN_Fehlerbehandlung.behandleFehler(2, 9999, "!!!Unerwartete Exception in der Steuerung: " + e, pIniDatei);
      rueckgabewert = -1;
      return rueckgabewert;
    }
    rueckgabewert = 0;

    return rueckgabewert;
  }



  /**
   * Durchlaeuft die Eingangsqueues der Absender, bis eine Nachricht geholt wurde
   * oder ein Fehler auftritt. Ist keine Nachricht vorhanden, wird nach einem Durchlauf
   * die konfigurierte Zeit gewartet.
   * @return 0 Nachricht geholt, 1 Konvertierungsfehler, -1 Fehler
   *
   */
  private static final int headerAbholung(SN_Nachrichteninfo pNachrichtenInfo, SN_Data_VUDL pTechnischerAbsender, SN_Data_Array pVudlArray,
                                          SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, String pGdvNetzPrefix, String pId, IniFile pIniDatei)
  {

    int fehler = 0;
    boolean nachrichtGeholtOderFehler = false;
    String absender = "";

    // start bei der ersten Instanz
    int start = 0;
    // ende is the number of configured sender addresses; one full round visits each address once
    // before a pause.
    int ende = pVudlArray.gibArray().length;

	  // NOMESSAGEMTW is the pause in milliseconds after a round without messages, and an empty
	  // value means no pause. A non-numeric value throws NumberFormatException, which the caller's
	  // catch turns into -1.
	  String mtw = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "NOMESSAGEMTW");
    int millisToWait = 0;
    if (!mtw.isEmpty())
      millisToWait = Integer.parseInt(mtw);

    // The same open options are passed to erzeugeQueue for every sender queue.
    int openOptionen = 8193;

    while(!nachrichtGeholtOderFehler) {


      // The array keeps its own position, so polling resumes where the previous call stopped
      // rather than at the first address.
      pTechnischerAbsender.vudl = pVudlArray.gibArrayElement(pVudlArray.gibPos());
      pVudlArray.naechstePos();

      // Input queue name built from prefix, address and '.IN'; for example, prefix 'P' and address
      // 'D1' give 'P.D1.IN'.
      absender = pGdvNetzPrefix + "." + pTechnischerAbsender.vudl +".IN";

      // Example with three addresses: the first three visits raise start to 3. The fourth finds
      // start equal to ende, sleeps and resets start to 1, so that visit counts as the first of
      // the next round.
      if (start < ende)
        start++;
      else {
        // An interrupt during the pause ends polling with -1 and keeps the interrupt flag set for
        // the caller.
        try {Thread.sleep(millisToWait);} catch (InterruptedException e) {Thread.currentThread().interrupt(); return -1;}
        start = 1;
      }

      // qMgr is set to the manager that opens the queue, so the later full read uses the same
      // connection and queue.
      qMgr = pQMgrGDV;
      try {
        qMgr.erzeugeQueue(absender, openOptionen);
      }
      catch (Exception e){
        // If the GDV manager cannot open the queue, the DL manager tries. Failure on both returns
        // -1 without error analysis.
        qMgr = pQMgrDL;
        try{
          qMgr.erzeugeQueue(absender, openOptionen);
        }
        catch (Exception ex){
          return -1;
        }
      }

      fehler = 0;

      MQGetMessageOptions gmo = new MQGetMessageOptions();
      // setztGMO is called with the header flag, though the returned options are the same as for
      // the full read.
      gmo.options = setztGMO(qMgr, true);

      // Fetches the first part into the info's message buffer, then records its length and the
      // start time for the log.
      fehler = SN_NachrichtenauslesungBN.holeTeilnachricht(qMgr.gibQueue(), qMgr.gibQueueManager(), gmo, pNachrichtenInfo.gibNachricht());
      pNachrichtenInfo.setzeNachrichtenLaenge();
      pNachrichtenInfo.setzeStartZeit();
      // 4 means the queue was empty: it is closed and the next address is tried. Any other code
      // ends the loop and leaves the queue open for the full read.
      if (fehler != 4)
        nachrichtGeholtOderFehler = true;
      else
        SN_MQSManager.schliesseQueue(qMgr.gibQueue());
    }


    // Nun noch abschliessende Behandlung
    if (fehler == 0)
      return 0;
    else if (fehler == 6)
      return 1;
    else {
      // 6 maps to 1, a conversion error, which uebermittleNachricht answers with an error message.
      // Any other code is analysed with the address and both managers and gives -1.
      analysiereEmpfangsFehler(fehler, pTechnischerAbsender.vudl, pQMgrGDV, pQMgrDL, pIniDatei);

      return -1;
    }

  }



  /**
   * Versendet den Nachrichteninhalt ab Position 'pAb' in Teilen an den Empfaenger.
   * Ist keine Nachrichteninfo angegeben, werden die Teile aus der Datei gelesen.
   * Schlaegt der Versand fehl, werden die Ziel-Queuemanager geschlossen.
   */
  public static int nachrichtenUebermittlungFile (
                                                   String pVudl,
                                                   byte[] pBytearray,
                                                   final SN_Nachrichteninfo pNachrichtenInfo,
                                                   SN_MQSManager pQMgrGDV,
                                                   SN_MQSManager pQMgrDL,
                                                   final SN_MQSManager pQMgrZielGDV,
                                                   final SN_MQSManager pQMgrZielDL,
                                                   final String pGdvNetzPrefix,
                                                   final String pId,
                                                   final String pSachGebiet,
                                                   final IniFile pIniDatei,
                                                   final boolean pSollInSchreiben,
                                                   final boolean pSollExist,
                                                   final SN_Datei pDatei,
                                                   int pAb,
                                                   final int pGroesse
                                                 )
  {

     int rueckgabewert = 0;
     int anz = 0;

     byte[] teilnachricht = null;

     // A size of zero or less skips the loop and returns 0 without sending anything.
     int rest = pGroesse;
     // Status starts at 2 because callers send the header separately as part 1; the last part
     // switches to 3.
     int status   = 2;

     while (rest > 0) {
       try {
         // Groesse
         if (maxGroesse > rest) {
           // Example: pGroesse 5,000,000 gives one part of 4,194,128 bytes with status 2, then
           // 805,872 bytes with status 3.
           anz    = rest;
           rest   = 0;
           status = 3;
         }
         else {
           anz  = maxGroesse;
           rest = rest - maxGroesse;
         }

         // Without message info, each part is read from the file at pAb; otherwise it is copied
         // out of the info buffer at pAb. In both cases pAb then advances by the part size.
         if (pNachrichtenInfo == null) {
           SN_Nachricht meineNachricht = pDatei.auslesen(pAb, anz);
           pAb += anz;
           // pBytearray is replaced by the part just read, so the caller's array is left
           // unchanged.
           pBytearray = meineNachricht.gibInhalt();
         }
         else {
           teilnachricht = new byte[anz];
           System.arraycopy(pNachrichtenInfo.gibNachricht().bytearray, pAb, teilnachricht, 0, anz);
           pAb += anz;
         }

       }
       catch (Exception e) {
         System.out.println("FEHLER - Die Datei lies sich nicht lesen: "+ e.toString());
         e.printStackTrace();
         // A read or copy failure returns -1 at once, without closing the target managers.
         return -1;
       }
       // nun senden
       if (pNachrichtenInfo == null) {
         rueckgabewert = nachrichtenVersendung(pVudl,
                                               pBytearray,
                                               pNachrichtenInfo,
                                               pQMgrZielGDV,
                                               pQMgrZielDL,
                                               pGdvNetzPrefix,
                                               pId,
                                               pSachGebiet,
                                               pIniDatei,
                                               pSollInSchreiben,
                                               pSollExist,
                                               status);
       }
       else {
         rueckgabewert = nachrichtenVersendung(pVudl,
                                               teilnachricht,
                                               pNachrichtenInfo,
                                               pQMgrZielGDV,
                                               pQMgrZielDL,
                                               pGdvNetzPrefix,
                                               pId,
                                               pSachGebiet,
                                               pIniDatei,
                                               pSollInSchreiben,
                                               pSollExist,
                                               status);
       }
       // On -1, both target managers are closed without the success flag before returning, so
       // callers must not use them afterwards. A 1 keeps the loop going.
       if (rueckgabewert == -1) {
         SN_MQSManager.schliesseQMgr(pQMgrZielGDV.gibQueue(), pQMgrZielGDV.gibQueueManager(), false);
         SN_MQSManager.schliesseQMgr(pQMgrZielDL.gibQueue(), pQMgrZielDL.gibQueueManager(), false);
         return rueckgabewert;
       }
     }
     return rueckgabewert;
}



    /**
     * Versendet eine Nachricht bzw. Teilnachricht an den angegebenen Empfaenger.
     * Bei einem schweren Fehler wird die Fehleranalyse durchgefuehrt.
     *
       * @return 0 alles ok, -1 Fehler, verbunden mit der Fehlerbehandlung ueber
       * das Fehlerprotokoll, 1 Empfaengerqueue nicht vorhanden, keine adaequate Fehlermeldung
       * kann erzeugt werden
     */
    public static int nachrichtenVersendung(final String pVudl,
                                            final byte[] pBytearray,
                                            final SN_Nachrichteninfo pNachrichteninfo,
                                            final SN_MQSManager pQMgrGDV,
                                            final SN_MQSManager pQMgrDL,
                                            final String pGdvNetzPrefix,
                                            final String pId,
                                            final String pSachGebiet,
                                            final IniFile pIniDatei,
                                            final boolean pSollInSchreiben,
                                            final boolean pSollExist,
                                            final int pGrpStatus)

    {

      int rueckgabewert = 0;

      // Maps the BN sender code: 0 stays 0, and 4 with pSollExist false becomes 1. Everything
      // else, including 4 with pSollExist true, becomes -1 and is passed to
      // analysiereVersendeFehler with the receiver address and both managers.
      int fehler = SN_NachrichtenversendungBN.versendeNachricht( pVudl,
                                                                 pBytearray,
                                                                 pNachrichteninfo,
                                                                 pQMgrGDV,
                                                                 pQMgrDL,
                                                                 pGdvNetzPrefix,
                                                                 pIniDatei,
                                                                 pSollInSchreiben,
                                                                 pId,
                                                                 pSachGebiet,
                                                                 pGrpStatus);

      // Keine, Programm ist sauber durchgelaufen
      if (fehler == 0)
        rueckgabewert = 0;
      // EmpfaengerQueue konnte nicht gefunden werden
      // Keine aussagekraeftige Fehlernachricht moeglich
      else if ((fehler == 4 && pSollExist == false))
        rueckgabewert = 1;
      // Fehler
      else
        rueckgabewert = -1;


      // Hier jetzt die 'analyseVersendeFehler'
      if (rueckgabewert == -1)
        analysiereVersendeFehler(fehler, pVudl, pQMgrGDV, pQMgrDL, pIniDatei);

      return rueckgabewert;
    }


    /**
     * Sendet vorgefertigt eine Fehlermeldung an den technischen
     * Absender zurueck.
     * Vorher werden die Queuemanager und Queues geschlossen.
     *
     * @return 0 alles Ok, sonst der Nachrichtenversendefehler
     */
    public static int fehlerVersendung(String pVudl,
                                       byte[] pBytearray,
                                       SN_Nachrichteninfo pNachrichteninfo,
                                       SN_MQSManager pQMgrGDV,
                                       SN_MQSManager pQMgrDL,
                                       String pGdvNetzPrefix,
                                       String pId,
                                       String pSachGebiet,
                                       IniFile pIniDatei,
                                       boolean pSollInSchreiben,
                                       boolean pSollExist,
                                       int pGrpStatus)

    {

      // Queuemanager und Queues schliessen
      pQMgrGDV.schliesseQMgr(true);
      // Both managers are closed with true before their queues are closed. The queue references
      // are cleared afterwards, so the managers hold no input queue when the error message is
      // sent.
      pQMgrDL.schliesseQMgr(true);

      SN_MQSManager.schliesseQueue(pQMgrGDV.gibQueue(), pQMgrGDV.gibQueueManager(), false);
      SN_MQSManager.schliesseQueue(pQMgrDL.gibQueue(), pQMgrDL.gibQueueManager(), false);


      pQMgrGDV.setzeQueue(null);
      pQMgrDL.setzeQueue(null);

      // Returns the raw BN code; unlike nachrichtenVersendung, no mapping and no error analysis
      // take place.
      int fehler = SN_NachrichtenversendungBN.versendeNachricht( pVudl, pBytearray, pNachrichteninfo, pQMgrGDV, pQMgrDL, pGdvNetzPrefix, pIniDatei, pSollInSchreiben,
                                                               pId, pSachGebiet, pGrpStatus);

      return fehler;
    }
    /**
     * Liefert die Optionen fuer das Lesen aus der Queue.
     */

   public static int setztGMO(SN_MQSManager pQMgr, boolean pHeader) {

     // The base 106499 (hex 1A003) has bit 0x20000 clear, so the OR below adds 131072 and the
     // method returns 237571.
     int opt = 106499;

     opt |= 0x20000;
     return opt;
   }

   /**
    * Setzt die Gruppenflags abhaengig vom Nachrichtenteil.
    * @param pGrpStatus Nachrichtenteil
    * @return die Flags
    */
   @Override
   public int setzeFlags(int pGrpStatus)
   {
      int flags = 0;
      // Status 1 (header) and 2 (middle part) get flag 8, status 3 (last part) gets 16, and any
      // other value 0.
      switch (pGrpStatus) {
        case 1: {
          flags = 8;
          break;
        }
        case 2: {
          flags = 8;
          break;
        }
        case 3: {
          flags = 16;
          break;
        }
        default:
          break;
      }
      return flags;
    }


  /**
   * Returns 0 when the resolved receiver address is found in the participant data and 1 otherwise.
   * The data is built on the first call from that call's ini file and kept for every later call.
   */
  private static int zustellerlaubnis(SN_Data_VUDL pEmpfaenger, IniFile pIniDatei) {

    if (teilnehmerDaten == null)
      teilnehmerDaten = new SN_TeilnehmerDaten(pIniDatei);


    if (teilnehmerDaten.istTeilnehmer(pEmpfaenger.vudl))
      return 0;
    else
      return 1;
  }
}
