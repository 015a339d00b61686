package sn.steuerung;

import java.awt.Point;

import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Array;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Nachricht;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;

public abstract class SN_UtilSG {
    private static final String cvsId = "$Id: SN_UtilSG.java,v 1.4 1999/10/21 14:00:55 entwickler Exp $";

    /**
     * Static, so every instance and subclass shares one value. holeWert returns "" for any array
     * shorter than this.
     */
    protected static int satzLaenge = 0; // Laenge des Satzes
    public static final boolean debug = false;
    public static final int modulcode = 2;
    /** Rueckgabewert ohne Fehler (SN_Vorsatzlesung.hole*, liesNachricht, versendeNachricht) */
    public static final int NO_ERROR = 0;

    /**
     * Static like satzLaenge, so the last value set applies to all instances.
     */
    protected static String sachGebiet;  // Sachgebiet der jeweiligen Teilklasse

    // Variablen für Datenbank
    protected static String dbarchivname = "";
    protected static String dbempfaenger = "";
    protected static int dbstatus = 0;
    protected static String dbstatusbeschreibung = "";
    protected static int dblaenge = 0;
    protected static long dbdauer = 0L;
    protected static int dbnachrichtentyp = 0;
    protected static String dbordnungsnummer = "";
    protected static String ipAppNr = "";
    protected static String dberstellung = "";

    protected int keyPos = 0;           // Position des Schlüssels
    protected int keyLaenge = 0;        // Länge des Schlüssels
    /**
     * Starts as true and can only be changed through setzeSuffixIstStandard.
     */
    private boolean suffixIstStandard = true;

    public String cTitel;

    protected int nTFeld; // Nummer des Feldes des Nachrichtentyps

    /**
     * Building any instance resets the static satzLaenge and sachGebiet for every instance. A
     * subclass must set them after this constructor runs, and the last one set is what holeWert
     * checks against.
     */
    public SN_UtilSG() {
        keyPos = 0;
        keyLaenge = 0;
        satzLaenge = 0;
        sachGebiet = "";
        cTitel = "";
        nTFeld = 0;
    }

    /**
     * pIni is not used; the result is the same as the no-argument constructor.
     */
    public SN_UtilSG(IniFile pIni) {
        this();
    }

    /**
     * Closes both target queue managers with backout after a failed send; one not yet created
     * is skipped.
     */
    protected static void schliesseZielQMgr(SN_MQSManager pZielGDV, SN_MQSManager pZielDL) {
        if (pZielGDV != null) SN_MQSManager.schliesseQMgr(pZielGDV.gibQueueManager(), false);
        if (pZielDL != null) SN_MQSManager.schliesseQMgr(pZielDL.gibQueueManager(), false);
    }

    public abstract boolean istSenderichtungDLVU(int pRichtung);

    public abstract boolean istKonvertierbar();

    public abstract String gibSchluessel(String pSatzart, String pVersion, int pPosition, String pNachricht, int pLaenge);

    public abstract int pruefeKommandoNachricht(SN_Nachrichteninfo nachrInfo, IniFile iniDatei);

    public abstract int extrahiereEmpfaengerQVUDL(
            SN_Data_VUDL vudl, IniFile iniDatei,
            SN_Nachrichteninfo nachrInfo,
            SN_Data_VUDL absBearbAktuelleInstanz);

    public abstract int steuerEinstellen(String pVudl, byte[] pNachricht,
            SN_Nachrichteninfo pInfo, String pGdvNetzServer,
            String pDlNetzServer, String pGdvNetzQMgrName,
            String pDlNetzQMgrName, int pGdvNetzQMgrPort,
            int pDlNetzQMgrPort, String pGdvNetzChannel,
            String pDlNetzChannel, String pGdvNetzPrefix,
            IniFile pIni, boolean pEmulator, String pId,
            String pSachgebiet, SN_Datei pArchivDatei);

    public abstract String versendeDateiVU(
            SN_Datei pDatei, String pVudl,
            SN_MQSManager pQMgr, String pDefaultSysErtPref, IniFile pIniDatei,
            SN_Nachrichteninfo pNachrInfo) throws SN_Exception;

    public void fuelleHashtable(byte[] pNachricht, String pSart, String pVers) {
    }

    public int headerNoetig(SN_Nachrichteninfo pInfo, String pFeldname,
            StringBuffer pInhalt, String pSart,
            int pNr, int pTeilsatznr, boolean pRefFelder,
            boolean pHeaderNoetig) {
        // Unless overridden, returns 2 whatever the arguments are.
        return 2;
    }

    // liefert zurück, ob die Satzart verarbeitet werden soll
    public boolean satzartNoetig(SN_Nachrichteninfo pInfo, String pTmp) {
        // Unless overridden, every record type is processed.
        return true;
    }

    // gibt die Position des Schluessels zurueck
    public int gibKeyPos() {
        return keyPos;
    }

    // gibt die Laenge des Schluessels zurueck
    public int gibKeyLen() {
        return keyLaenge;
    }

    // gibt die Satzlaenge zurueck
    public int gibSatzLaenge() {
        return satzLaenge;
    }

    /**
     * Static access to the same shared length that gibSatzLaenge returns.
     */
    public static int gibSLaenge() {
        return satzLaenge;
    }

    // gibt die Nummer des Nachrichtentypfeldes zurück
    public int gibNachrichtentypFeld() {
        return nTFeld;
    }

    // gibt die Position und Anzahl der zur Erkennung
    // des Satzes verwendeten Stellen zurück
    public Point gibSartKoord() {
        // The base class returns (0, 0), a zero-length field at offset 0. Unless overridden, the
        // extractors built on these coordinates yield "" whenever the array passes the length
        // check in holeWert.
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Anzahl der zur Erkennung
    // der Version verwendeten Stellen zurück
    public Point gibVersNKoord() {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Anzahl der zum Feststellen
    // des Nachrichtentyps verwendeten Stellen zurück
    public Point gibNTKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Anzahl der Zeichen für das
    // Release in einer Nachricht zurück
    public Point gibReleaseKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Werte, die die Position und Laenge
    // der VUN in der jeweiligen Nachricht beschreiben, zurueck
    // true=Absender, false=Empfaenger
    public Point gibVUNKoord(boolean pWillAbsender) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Werte, die die Position, Laenge der
    // DL-Nummer des Absenders im Satz beschreiben, zurueck
    public Point gibAbsenderDLKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Werte, die die Position, Laenge der
    // DO-Nummer des Absenders im Satz beschreiben, zurueck
    public Point gibAbsenderDOKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Werte, die die Position, Laenge der
    // DL-Nummer des Empfaengers im Satz beschreiben, zurueck
    public Point gibEmpfaengerDLKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Werte, die die Position, Laenge der
    // DO-Nummer des Empfaengers im Satz beschreiben, zurueck
    public Point gibEmpfaengerDOKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Werte, die die Position, Laenge des Deckungstextes
    // in der Nachricht beschreiben
    public Point gibDeckKoord() {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Laenge des GSN im Satz zurueck
    // bei pWillAbsender = true: Absenderfelder
    // bei pWillAbsender = false: Empfaengerfelder
    public Point gibGSNKoord(boolean pWillAbsender) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Laenge der DLN im Satz zurueck
    // bei pWillAbsender = true: Absenderfelder
    // bei pWillAbsender = false: Empfaengerfelder
    public Point gibDLNKoord(boolean pWillAbsender) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Laenge der DLPN im Satz zurueck
    // bei pWillAbsender = true: Absenderfelder
    // bei pWillAbsender = false: Empfaengerfelder
    public Point gibDLPNKoord(boolean pWillAbsender) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    public Point gibLKZKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Koordinaten fuer die Akz des Absenders zurueck
    public Point gibAKZKoord(SN_Nachrichteninfo info) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Laenge der ON in der Nachricht zurueck
    public Point gibONKoord(SN_Nachrichteninfo info) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Laenge der VSNR in der Nachricht zurueck
    public Point gibVSNRKoord(SN_Nachrichteninfo info) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Laenge der VURef in der Nachricht zurueck
    public Point gibVURefKoord(SN_Nachrichteninfo info) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Laenge des Feldes der Inhalte Freie Verfuegung
    // in der Nachricht zurueck
    public Point gibInhaltFreieVerfuegungKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt die Position und Laenge der Quittung erwuenscht Angabe
    // in der Nachricht zurueck
    public Point gibQuittungErwuenschtKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt das Vam Verfahren aus der Nachricht zurueck
    public String gibVamVerfahren(byte[] pNachricht, int pOffset,
            SN_Nachrichteninfo pInfo) {
        // The value comes from the field Inhalte Freie Verfuegung, so overriding that coordinate
        // also changes this result.
        Point koord = gibInhaltFreieVerfuegungKoord(pInfo);
        return holeWert(pNachricht, pOffset, koord);
    }

    // fuellt das Nachrichteninfo-Objekt mit Daten
    public int fuelleNI(SN_Nachrichteninfo pNachrInfo) {
        // Unless overridden, the info object is left unchanged and 0 is returned.
        return 0;
    }

    // gibt die Versionsnummer aus der Nachricht zurueck
    public String gibVersionsNummer(byte[] pNachricht, int pOffset) {
        Point koord = gibVersNKoord();
        return holeWert(pNachricht, pOffset, koord);
    }

    // gibt die Deckung des Satzes zurueck
    public String gibDeckung(byte[] pNachricht, int pOffset, String sart) {
        Point koord = gibDeckKoord();
        return holeWert(pNachricht, pOffset, koord);
    }

    // gibt die Koord der Anz. der Saetze zurueck
    public Point gibAnzSatzKoord() {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // Bestimmt den Bezeichner des Satzes
    public String gibSatzartBezeichner(byte[] pNachricht, int pOffset) {
        Point koord = gibSartKoord();
        return holeWert(pNachricht, pOffset, koord);
    }

    // Bestimmt den Nachrichtentyp
    public String gibNachrichtenTyp(SN_Nachrichteninfo pInfo, int pOffset) {
        Point koord = gibNTKoord(pInfo);
        // Reads from the message held by pInfo, not from a passed array, so pInfo must carry a
        // message. pOffset counts from the start of its bytes.
        return holeWert(pInfo.gibNachricht().bytearray, pOffset, koord);
    }

    public String gibRelease(SN_Nachrichteninfo pInfo, byte[] pNachricht, int pOffset) {
        Point koord = gibReleaseKoord(pInfo);
        return holeWert(pNachricht, pOffset, koord);
    }

    // liest VU-Nummer aus Nachricht aus
    public String gibVUNummer(byte[] pNachricht, int pOffset) {
        Point koord = gibVUNummerKoord();
        return holeWert(pNachricht, pOffset, koord);
    }

    public Point gibVUNummerKoord() {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // liest Versnummer aus Nachricht aus
    public String gibVersnummer(byte[] pNachricht, int pOffset) {
        Point koord = gibVersnummerKoord();
        return holeWert(pNachricht, pOffset, koord);
    }

    // gibt Position und Laenge der Versnummer zurueck
    public Point gibVersnummerKoord() {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // liest Schadennummer aus Nachricht aus
    public String gibSchadennummer(byte[] pNachricht, int pOffset) {
        Point koord = gibSchadennummerKoord();
        return holeWert(pNachricht, pOffset, koord);
    }

    // gibt Position und Laenge der Schadennummer zurueck
    public Point gibSchadennummerKoord() {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // liest Aktenzeichen aus Nachricht aus
    public String gibAktenzeichen(byte[] pNachricht, int pOffset) {
        Point koord = gibAktenzeichenKoord();
        return holeWert(pNachricht, pOffset, koord);
    }

    // gibt Position und Laenge des Aktenzeichens zurueck
    public Point gibAktenzeichenKoord() {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt Position und Laenge des Erstellungsdatums zurueck
    public Point gibErstDatumKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    // gibt Position und Laenge der Erstellungsuhrzeit zurueck
    public Point gibErstUhrzeitKoord(SN_Nachrichteninfo pInfo) {
        int offset = 0;
        int laenge = 0;
        return new Point(offset, laenge);
    }

    public int steuerVerarbeitung(SN_Data_Array pVudl, String pGdvNetzServer, String pDlNetzServer,
            String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort,
            int pDlNetzQMgrPort, String pGdvNetzChannel,
            String pDlNetzChannel, String pGdvNetzPrefix, String pId,
            SN_Nachrichteninfo pNachrInfo, IniFile pIniDatei) {
        return 0;
    }

    public int versendeNachricht(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo,
            SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, String pGdvNetzPrefix,
            IniFile pIniDatei, boolean pEmulator, String pId, String pSachGebiet, int pGrpStatus) {
        return 0;
    }

    public void nachrichtenUebermittlung(
            SN_Datei pDatei,
            String pVuNr,
            SN_MQSManager pQMgr) throws SN_Exception {
    }

    public String gibSachgebiet() {
        return sachGebiet;
    }

    public void leseAusIniDatei(IniFile iniDatei) {
    }

    /**
     * ipAppNr and dberstellung are not reset here.
     */
    public static void clearDbVariable() {
        dbarchivname = "";
        dbempfaenger = "";
        dbstatus = 0;
        dbstatusbeschreibung = "";
        dblaenge = 0;
        dbdauer = 0L;
        dbnachrichtentyp = 0;
        dbordnungsnummer = "";
    }

    // liest eine bestimmte Anzahl Bytes ab einer Position aus einer Datei in ein Array
    public byte[] leseDateiInArray(SN_Datei pDatei, int pVon, int pDateilaenge) throws SN_Exception {
        SN_Nachricht nachr = pDatei.auslesen(pVon, pDateilaenge);
        return nachr.gibInhalt();
    }

    public byte[] leseDateiInArray(SN_Datei pDatei, int pDateilaenge)
            throws SN_Exception {
        // Always reads from the start of the file.
        byte[] bArray = leseDateiInArray(pDatei, 0, pDateilaenge);
        return bArray;
    }

    // gibt die Feldnummer zurück
    public int gibFeldNummer(int pFeld, String pRelease) {
        return 0;
    }

    public int setzeFlags(int pGrpStatus) {
        return 0;
    }

    public static String getDbarchivname() {
        return dbarchivname;
    }

    public boolean istSuffixStandard() {
        return suffixIstStandard;
    }

    protected void setzeSuffixIstStandard(boolean pNeuerWert) {
        suffixIstStandard = pNeuerWert;
    }

    /**
     * Creates the four queue manager connections in a fixed order. If any one fails, the error is
     * reported and null is returned.
     */
    static SN_MQSManager[] erzeugeQmgr(String pGdvNetzServer, String pDlNetzServer,
            String pGdvNetzQMgrName, String pDlNetzQMgrName,
            int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
            String pGdvNetzChannel, String pDlNetzChannel,
            String pGdvNetzPrefix, String pId, IniFile pIniDatei) {
        // Slot order is 0 GDV-IN, 1 DL-IN, 2 GDV-OUT, 3 DL-OUT. The IN and OUT manager of one
        // network are built from the same parameters.
        SN_MQSManager[] mqmListe = new SN_MQSManager[4];
        int qMgrNr = 0;
        // A null id is passed on to every manager as an empty string.
        if (pId == null) {
            pId = "";
        }
        String qMgrName = null;
        try {
            // qMgrNr and qMgrName are set before each constructor runs, so in the catch they name
            // the manager that failed.
            qMgrNr = 0;
            qMgrName = new String("GDV-IN " + pGdvNetzQMgrName);
            mqmListe[qMgrNr] = new SN_MQSManager(pGdvNetzServer, pGdvNetzQMgrName, pGdvNetzQMgrPort,
                    pGdvNetzChannel, pGdvNetzPrefix, pId);

            qMgrNr = 1;
            qMgrName = new String("DL-IN " + pDlNetzQMgrName);
            mqmListe[qMgrNr] = new SN_MQSManager(pDlNetzServer, pDlNetzQMgrName, pDlNetzQMgrPort,
                    pDlNetzChannel, pGdvNetzPrefix, pId);

            qMgrNr = 2;
            qMgrName = new String("GDV-OUT " + pGdvNetzQMgrName);
            mqmListe[qMgrNr] = new SN_MQSManager(pGdvNetzServer, pGdvNetzQMgrName, pGdvNetzQMgrPort,
                    pGdvNetzChannel, pGdvNetzPrefix, pId);

            qMgrNr = 3;
            qMgrName = new String("DL-OUT " + pDlNetzQMgrName);
            mqmListe[qMgrNr] = new SN_MQSManager(pDlNetzServer, pDlNetzQMgrName, pDlNetzQMgrPort,
                    pDlNetzChannel, pGdvNetzPrefix, pId);
        } catch (Exception e) {
            // bereits erzeugte Queuemanager wieder schliessen
            switch (qMgrNr) {
                // The cases fall through, closing the managers with a lower index than the failing
                // one. If slot 0 fails, nothing was created and nothing is closed.
                case 3:
                    SN_MQSManager.schliesseQMgr(mqmListe[2].gibQueueManager(), false);
                case 2:
                    SN_MQSManager.schliesseQMgr(mqmListe[1].gibQueue(),
                            mqmListe[1].gibQueueManager(), false);
                case 1:
                    SN_MQSManager.schliesseQMgr(mqmListe[0].gibQueue(),
                            mqmListe[0].gibQueueManager(), false);
            }
            SN_Fehlerbehandlung.behandleFehler(modulcode, 1,
                    "Die Verbindung zum Queuemanager '" + qMgrName + "' liess sich nicht erzeugen!", pIniDatei);
            // After any failure the caller gets null, never a partly filled array.
            mqmListe = null;
        }
        return mqmListe;
    }

    /**
     * Closes the managers in the order GDV-OUT, DL-OUT, GDV-IN, DL-IN. Each close has its own try,
     * so one failure does not skip the rest. Returns 0, or -1 if any close failed.
     */
    static int schliesseQmgr(IniFile pIniDatei,
            SN_MQSManager pQMgrGDV,
            SN_MQSManager pQMgrDL,
            SN_MQSManager pQMgrZielGDV,
            SN_MQSManager pQMgrZielDL,
            boolean pVerarbflag) {
        int rueckgabewert = 0;
        try {
            SN_MQSManager.schliesseQMgr(pQMgrZielGDV.gibQueue(), pQMgrZielGDV.gibQueueManager(), pVerarbflag);
        } catch (Exception e) {
            SN_Fehlerbehandlung.behandleFehler(modulcode, 1,
                    "Der Queuemanager GDV-OUT '" +
                    pQMgrZielGDV.gibQueueManager() + "' liess sich nicht schliessen !", pIniDatei);
            e.printStackTrace();
            rueckgabewert = -1;
            // Once one close fails, every later close gets pVerarbflag false, whatever the caller
            // passed.
            pVerarbflag = false;
        }
        try {
            SN_MQSManager.schliesseQMgr(pQMgrZielDL.gibQueue(), pQMgrZielDL.gibQueueManager(), pVerarbflag);
        } catch (Exception e) {
            SN_Fehlerbehandlung.behandleFehler(modulcode, 1,
                    "Der Queuemanager DL-OUT '" +
                    pQMgrZielDL.gibQueueManager() + "' liess sich nicht schliessen !", pIniDatei);
            e.printStackTrace();
            rueckgabewert = -1;
            pVerarbflag = false;
        }
        try {
            SN_MQSManager.schliesseQMgr(pQMgrGDV.gibQueue(), pQMgrGDV.gibQueueManager(), pVerarbflag);
        } catch (Exception e) {
            SN_Fehlerbehandlung.behandleFehler(modulcode, 1,
                    "Der Queuemanager GDV-IN '" +
                    pQMgrGDV.gibQueueManager() + "' liess sich nicht schliessen !", pIniDatei);
            e.printStackTrace();
            rueckgabewert = -1;
            pVerarbflag = false;
        }
        try {
            SN_MQSManager.schliesseQMgr(pQMgrDL.gibQueue(), pQMgrDL.gibQueueManager(), pVerarbflag);
        } catch (Exception e) {
            SN_Fehlerbehandlung.behandleFehler(modulcode, 1,
                    "Der Queuemanager DL-IN '" +
                    pQMgrDL.gibQueueManager() + "' liess sich nicht schliessen !", pIniDatei);
            e.printStackTrace();
            rueckgabewert = -1;
            pVerarbflag = false;
        }
        return rueckgabewert;
    }

    /**
     * Reports receive errors under module code 3. Codes 1, 2, 3 and 5 get a specific message, and
     * any other code gets only the generic one.
     */
    static void analysiereEmpfangsFehler(int pFehler, String pTechnischerAbsender,
            SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, IniFile pIniDatei) {
        if (pFehler == 1) {
            SN_Fehlerbehandlung.behandleFehler(3, pFehler, "Die Verbindung zum Queuemanager liess sich nicht erzeugen!", pIniDatei);
        } else if (pFehler == 2) {
            SN_Fehlerbehandlung.behandleFehler(3, pFehler, "Die Verbindung zur Queue (VUDL='" + pTechnischerAbsender + "') liess sich nicht erzeugen!", pIniDatei);
        } else if (pFehler == 3) {
            SN_Fehlerbehandlung.behandleFehler(3, pFehler, "Die Nachricht liess sich nicht aus der Queue (VUDL='" +
                    pTechnischerAbsender + "') lesen!", pIniDatei);
        } else if (pFehler == 5) {
            SN_Fehlerbehandlung.behandleFehler(3, pFehler, "Die Nachricht liess sich nicht in das Bytearray stellen!", pIniDatei);
        } else {
            // Reached only for codes without a specific message.
            SN_Fehlerbehandlung.behandleFehler(3, 9999, "!!!Unerwarteter Fehler in der Nachrichtenabholung (" + pFehler + ")", pIniDatei);
        }
    }

    /**
     * Reports send errors under module code 9. Any code without its own case, including 0 and
     * negative values, gets the generic system error message.
     */
    static void analysiereVersendeFehler(int pFehler, String pVudl,
            SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, IniFile pIniDatei) {
        switch (pFehler) {
            case 1:
                SN_Fehlerbehandlung.behandleFehler(9, pFehler, "Die uebergebene <VUDL> '" + pVudl +
                    "' ist ungueltig!", pIniDatei);
                break;
            case 2:
                SN_Fehlerbehandlung.behandleFehler(9, pFehler, "Die Verbindung zum ersten QMGR liess sich nicht erzeugen!", pIniDatei);
                break;
            case 3:
                SN_Fehlerbehandlung.behandleFehler(9, pFehler, "Die Verbindung zum zweiten QMGR liess sich nicht erzeugen!", pIniDatei);
                break;
            case 4:
                SN_Fehlerbehandlung.behandleFehler(9, pFehler, "Die Verbindung zur Queue mit VUDL'" +
                        pVudl + "' liess sich nicht erzeugen!", pIniDatei);
                break;
            case 5:
                SN_Fehlerbehandlung.behandleFehler(9, pFehler, "Die Nachricht liess sich nicht in die Queue mit VUDL'" +
                        pVudl + "' einstellen!", pIniDatei);
                break;
            // Code 6 produces no report at all.
            case 6:
                break;
            case 7:
                SN_Fehlerbehandlung.behandleFehler(9, pFehler, "Es konnte keine Verbindung zu BZST aufgebaut werden!", pIniDatei);
                break;
            case 8:
                SN_Fehlerbehandlung.behandleFehler(9, pFehler, "Fehler beim Schreiben in das Upload-Verzeichnis von BZST!", pIniDatei);
                break;
            default:
                SN_Fehlerbehandlung.behandleFehler(9, pFehler, "Die FNErzeugung meldet einen unerwarteten Systemfehler!", pIniDatei);
                break;
        }
    }

    /**
     * Reads one field described by a Point, where x is the offset within the record and y is the
     * field length.
     */
    final static String holeWert(byte[] bytearray, int pOffset, Point koord) {
        // The field position is relative to the record start. With pOffset 100 and koord (12, 3),
        // bytes 112 to 114 are read. x is the offset and y is the length.
        int offset = pOffset + (int) koord.getX();
        int laenge = (int) koord.getY();
        return holeWert(bytearray, offset, laenge);
    }

    final static String holeWert(byte[] bytearray, int offset, int laenge) {
        String rueckgabewert = "";
        String tmp = "";
        // A null array is not caught and throws a NullPointerException here. An empty array always
        // yields "".
        if (bytearray.length == 0) {
            return rueckgabewert;
        }
        // The string built here is thrown away. This call only checks that the array holds at
        // least satzLaenge bytes, and returns "" if it does not, so no field is read from a record
        // shorter than the shared record length.
        try {
            // schlaegt fehl, wenn das Array kuerzer als die Satzlaenge ist
            tmp = new String(bytearray, 0, satzLaenge);
        } catch (Exception e) {
            return rueckgabewert;
        }
        // An offset or length outside the array, including a negative one, makes the constructor
        // throw and yields "" instead of an exception. The bytes are decoded as ISO-8859-1.
        try {
            tmp = new String(bytearray, offset, laenge, java.nio.charset.StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return rueckgabewert;
        }

        return tmp;
    }
}
