/*
 * Routes one message per call through a fixed sequence and supplies the XML-specific steps of that
 * sequence. steuereMQS opens four queue managers, and nachrichtenabholung polls the senders'
 * inbound queues in turn. The message is then archived and logged, parsed, classified and either
 * delivered to its receiver or answered with an error report. Finally the log entry is updated and
 * the managers are closed. Through the message's SN_UtilSG object it calls
 * pruefeKommandoNachricht, which fills xmlDocument and must run before fuelleNI; the static
 * technischerAbsender set while fetching is shared with returnToSender and fehlerVersenden.
 */
package sn.steuerung;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sn.SN_GDVNachrichtenverarbeiter;
import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Array;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_FehlerListe;
import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.nachrichtenuebertragung.SN_AuslesungsFehler;
import sn.nachrichtenuebertragung.SN_Nachrichtenauslesung;
import sn.nachrichtenuebertragung.SN_VersendungsFehler;

/**
 * Utility-Klasse mit datentypabhängigen Methoden für XML-Nachrichten.
 */
public class SN_UtilBAT extends SN_UtilBAT_TC {

    /**
     * CVS-Kennung dieser Klasse.
     */
    public static final String cvsId = "$Id: SN_UtilBAT.java";
    /**
     * AbsenderId Konstante für das Element AbsenderId.
     */
    private static final String ABSENDERID = "AbsenderId";
    /**
     * Empfaenger Konstante für das Element EmpfaengerId.
     */
    private static final String EMPFAENGERID = "EmpfaengerId";
    /**
     * GDV Konstante für Vorwahl GDV
     */
    private static final String GDV = "D98";
    /**
     * UNBEKANNT Konstante für Art der Nachricht, empfänger - Feld unbekannt
     */
    private static final String UNBEKANNT = "Unbekannt";
    /**
     * Der DOMParser für die XML Dokumente.
     */
    DOMParser parser = null;
    /**
     * Das zu behandelnde XML Dokument.
     */
    Document xmlDocument = null;
    /**
     * Das Quartantaene-Prefix z.B. SN.TEST.
     */
    private String prefix = null;
    /**
     *
     * Factory zur Erzeugung eines XPathObjektes
     */
    XPathFactory xPathFactory = null;
    /**
     * Objekt zur sonstigen Verarbeitung bei xpath Abfragen
     */
    XPath xpath = null;
    /**
     * Passed unchanged as the last argument of aktualisierePEintrag at the end of steuereMQS; the
     * shown code only ever holds a single space here.
     */
    private static String artanfr = " ";
    private static IniFile iniFile = null;
    /** Technischer Absender der aktuellenNachricht aus der Eingangsverarbeitungs-Queue */
    private static SN_Data_VUDL technischerAbsender = null;
    private static String fachlicherAbsenderAnfrage = null;
    /**
     * Names of inbound queues for which a non-persistent message was already reported, so each
     * queue is reported at most once for as long as the class stays loaded; it is static and
     * shared by all instances and threads.
     */
    private static Vector<String> notPersistentQueues = new Vector<String>();

    /**
     * Erzeugt den DOMParser.
     *
     */
    public SN_UtilBAT() {

        // One parser per instance, reused for every call of pruefeKommandoNachricht, so its
        // features are set again before each parse.
        parser = new DOMParser();
    }

    /* (non-Javadoc)
     * @see sn.steuerung.SN_UtilBAT_TC#pruefeKommandoNachricht(sn.hilfsklassen.SN_Nachrichteninfo, sn.hilfsklassen.IniFile)
     */
    @Override
    public int pruefeKommandoNachricht(SN_Nachrichteninfo pInfo, IniFile pIniDatei) {
        // The raw message bytes are parsed directly. xmlDocument is cleared first so that a failed
        // parse leaves it null, and fuelleNI detects that case.
        byte[] testArr = pInfo.gibNachricht().bytearray;
        xmlDocument = null;

        ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(testArr);




        try {
            // Whitespace that the parser classifies as ignorable is not kept as text nodes, so
            // element children are not padded with formatting nodes.
            parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
            // Externe Entitaeten und DTDs nicht laden
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // External parameter entities and external DTDs are not loaded, so parsing does not
            // fetch outside resources named in the message.
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The Xerces security manager puts limits on entity expansion during the parse.
            parser.setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());
            // Any parse or setup error is thrown here and handled by the catch block, which
            // returns -1 with xmlDocument still null.
            parser.parse(new InputSource(xmlInputStream));
            xmlDocument = parser.getDocument();

            xPathFactory = XPathFactory.newInstance();
            xpath = xPathFactory.newXPath();

            // Success is reported as 1. In steuereMQS, 0 means end message, a negative value means
            // parser error and a positive value continues with fuelleNI.
            return 1;

        } catch (Exception e) {
            System.out.println("Fehler beim Ermitteln der DokumentStruktur" + e);
            e.printStackTrace();
            // The error is printed rather than rethrown; the caller treats -1 as "Nachricht mit
            // Parserfehler" and sends an error report back.
            return -1;
        }
    }

    /* (non-Javadoc)
     * @see sn.steuerung.SN_UtilBAT_TC#extrahiereEmpfaengerQVUDL(sn.hilfsklassen.SN_Data_VUDL, sn.hilfsklassen.IniFile, sn.hilfsklassen.SN_Nachrichteninfo, sn.hilfsklassen.SN_Data_VUDL)
     */
    @Override
    public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, IniFile pIniDatei,
            SN_Nachrichteninfo pNachrInfo, SN_Data_VUDL pTechnischerAbsender) {
        // Stays 0 for receiver types 3 and 4 and becomes -1 for every other type. An exception is
        // only printed, so the value set before it is kept.
        int rueckgabewert = 0;
        try {
            switch (pNachrInfo.gibEmpfaengertyp()) {
                case 4:
                    // Type 4 ids get the prefix D, for example VUDL " 12 " becomes "D12". vudlOrg
                    // keeps this unmapped id, which steuereMQS later logs as the status text after
                    // a successful delivery.
                    pVudl.vudl = "D" + pNachrInfo.gibEmpfaengerVUDL().trim();
                    pVudl.vudlOrg = pVudl.vudl;
                    String neuVU = "";
                    // A non-empty entry under EMPFANGSVUDL keyed by the built id replaces the
                    // routing target; an empty value keeps the built id.
                    neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);
                    if (neuVU.length() != 0) {
                        pVudl.vudl = neuVU;
                    }
                    break;
                case 3:
                    pVudl.vudl = "";
                    // Type 3 ids are built from "V" plus the VUDL and "G" plus the GDLP part. If
                    // the GDLP part trims to empty, g is just "G" (length 1) and is dropped: VUDL
                    // "123" with GDLP "" gives "V123", and with GDLP "45" it gives "V123G45".
                    String v = "V" + pNachrInfo.gibEmpfaengerVUDL().trim();
                    String g = "G" + pNachrInfo.gibEmpfaengerVUGDLP().trim();
                    if(g.length()== 1){
                        g = "";
                    }
                    pVudl.vudl = v + g;
                    pVudl.vudlOrg = pVudl.vudl;
                    neuVU = "";
                    // The same EMPFANGSVUDL mapping as for type 4, applied to the combined V/G id.
                    neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);
                    if (neuVU.length() != 0) {
                        pVudl.vudl = neuVU;
                    }
                    break;
                // Type 2 and every type other than 3 and 4 yield -1, which steuereMQS reports as
                // an unknown receiver type.
                case 2:
                    rueckgabewert = -1;
                    break;
                default:
                    rueckgabewert = -1;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }




        return rueckgabewert;
    }

    /* (non-Javadoc)
     * @see sn.steuerung.SN_UtilBAT_TC#fuelleNI(sn.hilfsklassen.SN_Nachrichteninfo)
     */
    @Override
    public final int fuelleNI(SN_Nachrichteninfo pNachrInfo) {
        // Stays 0 on success; only a missing or unclassifiable sender/receiver pair or an
        // exception produces -1.
        int rueckgabewert = 0;
        String ordNr = null;
        String absenderId = null;
        String empfaengerId = null;
        int ntNr = -1;

        String erstDatum = null;
        // With no parsed document the message is addressed back to the technical sender and 0 is
        // returned, so the caller continues as on success.
        if(xmlDocument == null){
            returnToSender(pNachrInfo);
            return rueckgabewert;
        }

        try {
            // Defaults are stored in the message info before the ids are read, so type 0 and
            // "Unbekannt" remain visible if classification fails.
            ordNr = UNBEKANNT;
            erstDatum = UNBEKANNT;
            ntNr = 0;
            pNachrInfo.setzeNachrichtentyp(ntNr);
            pNachrInfo.setzeOrdnungsnummer(ordNr);
            pNachrInfo.setzeErstDatum(erstDatum);
            // gibNodeValue returns "" rather than null when an element is absent, so isEmpty below
            // is always defined.
            absenderId = gibNodeValue(ABSENDERID);
            empfaengerId = gibNodeValue(EMPFAENGERID);
            // Classification is by first letter only: V→D gives 70, D→V gives 71, V→V gives 72 and
            // D→D gives 73. The prefixes exclude each other, so at most one of the four tests
            // matches, and other letters leave ntNr at 0.
            if (!absenderId.isEmpty() && !empfaengerId.isEmpty()) {
                if (absenderId.startsWith("V") && empfaengerId.startsWith("D")) {
                    ntNr = 70;
                }
                if (absenderId.startsWith("D") && empfaengerId.startsWith("V")) {
                    ntNr = 71;
                }
                if (absenderId.startsWith("V") && empfaengerId.startsWith("V")) {
                    ntNr = 72;
                }
                if (absenderId.startsWith("D") && empfaengerId.startsWith("D")) {
                    ntNr = 73;
                }
            }
            // 0 here means an id is missing or starts with neither V nor D. The message is then
            // redirected to its technical sender and -1 makes the caller send an error report.
            if (ntNr == 0) {
                //Absender und Empfaenger fehlen im XML-Datensatz
                this.returnToSender(pNachrInfo);
                return -1;
            }
            pNachrInfo.setzeNachrichtentyp(ntNr);

            // A V id becomes type 3 and a D id becomes type 4, with the letter stripped: "V1234"
            // is stored as type 3 with VUDL "1234". extrahiereEmpfaengerQVUDL adds the letter back
            // from the type.
            if (ntNr == 70) {
                pNachrInfo.setzeSender(3, absenderId.substring(1), " ");
                pNachrInfo.setzeEmpfaenger(4, empfaengerId.substring(1), " ");
            }
            if (ntNr == 71) {
                pNachrInfo.setzeSender(4, absenderId.substring(1), " ");
                pNachrInfo.setzeEmpfaenger(3, empfaengerId.substring(1), " ");
            }
            if (ntNr == 72) {
                pNachrInfo.setzeSender(3, absenderId.substring(1), " ");
                pNachrInfo.setzeEmpfaenger(3, empfaengerId.substring(1), " ");
            }
            if (ntNr == 73) {
                pNachrInfo.setzeSender(4, absenderId.substring(1), " ");
                pNachrInfo.setzeEmpfaenger(4, empfaengerId.substring(1), " ");
            }


        } catch (Exception e) {
            // Any runtime error during extraction, for example from the message info setters, ends
            // with -1 so the caller reports the message as lacking sender/receiver.
            e.printStackTrace();
            return -1;
        }


        return rueckgabewert;
    }

    /**
     * Holt einen Wert eines Elements aus dem Dokument.
     *
     * @param feld – Der Elementname.
     * @return Der Nodevalue als String.
     */
    private String gibNodeValue(String feld) {
        String value = "";
        // The wildcard namespace matches the element in any namespace, and only the first match in
        // document order is used.
        NodeList nl = xmlDocument.getElementsByTagNameNS("*", feld);
        if (nl != null && nl.getLength() > 0) {
            // The value is the first child's node value, untrimmed: <AbsenderId>V123</AbsenderId>
            // gives "V123". An element child has a null value, and an empty element has no child;
            // both end up as "".
            Node n = nl.item(0).getFirstChild();
            if (n != null) {
                value = n.getNodeValue();
            }
        }
        if (value == null) {
            return "";
        } else {
            return value;
        }

    }

    /**
     * Uses the static technischerAbsender, so it needs steuereMQS/nachrichtenabholung to have set
     * it. An id starting with V gives type 3, anything else type 4. Sender and receiver are both
     * set to the id without its first letter, so "V0815" becomes type 3, "0815" on both sides.
     */
    public final void returnToSender(SN_Nachrichteninfo pNachrInfo) {
        int dlvu = 4;
        if (technischerAbsender.vudl.charAt(0) == 'V') {
            dlvu = 3;
        }
        pNachrInfo.setzeSender(dlvu, technischerAbsender.vudl.substring(1), " ");
        pNachrInfo.setzeEmpfaenger(dlvu, technischerAbsender.vudl.substring(1), " ");

        // The order number is blanked because the message could not be classified.
        pNachrInfo.setzeOrdnungsnummer(" ");
    }

    /**
     * Returns the named attribute's value, or null when the node has no attribute map (non-element
     * nodes) or lacks that attribute.
     */
    private String holeXMLAttribut(Node pKnoten, String pAName) {

        String rueckgabe = null;

        NamedNodeMap nnm = pKnoten.getAttributes();
        if (nnm != null) {
            Node n = nnm.getNamedItem(pAName);
            if (n != null) {
                rueckgabe = n.getNodeValue();
            }
        }


        return rueckgabe;
    }

    /* (non-Javadoc)
     * @see sn.steuerung.SN_UtilBAT_TC#istSenderichtungDLVU(int)
     */
    @Override
    public boolean istSenderichtungDLVU(int pNachrichtentyp) {
        // Only type 70 (V sender to D receiver) counts as not being DL→VU; 71, 72, 73 and the
        // unclassified 0 all return true.
        if (pNachrichtentyp == 70) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see sn.steuerung.SN_UtilBAT_TC#steuerVerarbeitung(sn.hilfsklassen.SN_Data_Array, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, sn.hilfsklassen.SN_Nachrichteninfo, sn.hilfsklassen.IniFile)
     */
    @Override
    public int steuerVerarbeitung(SN_Data_Array pVudl, String pGdvNetzServer,
            String pDlNetzServer, String pGdvNetzQMgrName,
            String pDlNetzQMgrName, int pGdvNetzQMgrPort,
            int pDlNetzQMgrPort, String pGdvNetzChannel,
            String pDlNetzChannel, String pGdvNetzPrefix,
            String pId, SN_Nachrichteninfo pNachrInfo,
            IniFile pIniDatei) {
        // Delegates to the static steuereMQS with the same arguments, so all per-message state
        // lives in static fields, not in this instance.
        int rc = steuereMQS(pVudl, pGdvNetzServer, pDlNetzServer,
                pGdvNetzQMgrName, pDlNetzQMgrName, pGdvNetzQMgrPort,
                pDlNetzQMgrPort, pGdvNetzChannel, pDlNetzChannel,
                pGdvNetzPrefix, pId, pNachrInfo, pIniDatei);
        return rc;
    }

    /**
     * Diese Methode steuert den Nachrichtenfluss innerhalb der GDVNachrichtenverarbeitung.
     * Im einzelnen wird - eine Nachricht von einem bestimmten Vermittler ( z.B. GDV-Fernnetz ) abgeholt - Überprüft ob die Nachricht eine Kommandonachricht
     * ist usw. - Dann wird die Nachricht an ihren Empfaenger ( z.B. Teilnehmer, DL-Fernnetz )
     * weitergeleitet
     *
     * @param pVudl - Technischer Absender d.h. der Klient für den in der While-Schleife der
     * Steuerung der jeweilige Nachrichtetransport betrieben wird, im Falle einer Vermittleranfrage
     * hat im GDV-Netz ist pVudl der Vermittler, im Fernnetz der Teilnehmer.
     * @param pGdvNetzServer - Der GDV-Netz-IP Server.
     * @param pDlNetzServer - Der Fernnetz-IP Server.
     * @param pGdvNetzQMgrName - Der Name des Queue-Managers im GDV-Netz z.B. 'VM0029'.
     * @param pDlNetzQMgrName - Der Name des Queue-Managers im Fernnetz z.B. VM0029.
     * @param pGdvNetzQMgrPort - Der IP-Port im GDV-Netz z.B. 1414.
     * @param pDlNetzQMgrPort - Der IP-Port im Fernnetz z.B. 1414.
     * @param pGdvNetzChannel - Der MQ-Channel im GDV-Netz z.B. 'SVRCONN-SN'.
     * @param pDlNetzChannel - Der MQ-Channel im Fernnetz z.B. 'SVRCONN-SN'.
     * @param pGdvNetzPrefix - Das MQ-Prefix im GDV-Netz welches der Instanz und
     * zusätzlich dem Teilnehmer/Vermittler zugeordnet ist z.B. 'SN.TEST.Pool:17'.
     * @param pId - Die Instanz der Steuerung (z.B. BSN17) gekoppelt mit der vom MQ-Server zugewiesenen Threadnummer.
     * @param pNachrInfo - Die mitgelieferte Nachrichteninfo.
     * @param pIniDatei - Der Inhalt der ConfigDatei.
     * @return Status; 999 bei Ende-Nachricht, 998 bei ignorierter Ende-Nachricht
     */
    public static final int steuereMQS(SN_Data_Array pVudl,
            String pGdvNetzServer, String pDlNetzServer, String pGdvNetzQMgrName,
            String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
            String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix,
            String pId, SN_Nachrichteninfo pNachrInfo, IniFile pIniDatei) {
        // Holds the step results in turn; the final status is derived from its value after the try
        // block.
        int rueckgabewert = 0;
        SN_Data_FehlerListe fehlerliste = new SN_Data_FehlerListe();
        SN_Data_Bytearray fehlernachricht = new SN_Data_Bytearray();
        // A fresh object per message, stored in the static field so that returnToSender and
        // fehlerVersenden see the sender of the message now being processed.
        technischerAbsender = new SN_Data_VUDL();
        SN_Data_String eindeutigerDateiname = new SN_Data_String();
        SN_Data_String protokollDatum = new SN_Data_String();
        SN_Data_String protokollZeit = new SN_Data_String();
        SN_Data_VUDL empfaenger = new SN_Data_VUDL();
        // The array holds, in this order, the fetch managers for the GDV and DL networks and the
        // target managers for both. If it is null, the method returns at once without updating a
        // log entry or closing managers.
        SN_MQSManager[] mTab = erzeugeQmgr(pGdvNetzServer, pDlNetzServer,
                pGdvNetzQMgrName, pDlNetzQMgrName, pGdvNetzQMgrPort,
                pDlNetzQMgrPort, pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix,
                pId, pIniDatei);
        // Nothing has been fetched at this point, so returning early loses no message data.
        if (mTab == null) {
            return -1;
        }
        SN_MQSManager qMgrGDV = mTab[0];
        SN_MQSManager qMgrDL = mTab[1];
        SN_MQSManager qMgrZielGDV = mTab[2];
        SN_MQSManager qMgrZielDL = mTab[3];
        // Fetching returns 0 for a readable message, 1 for a codepage conversion failure and -1
        // for any other failure; a non-numeric NOMESSAGEMTW value throws and ends up in the catch
        // below.
        try {
            // 1. Nachrichten Abholung, -auslesen
            rueckgabewert = nachrichtenabholung(pNachrInfo, technischerAbsender, pVudl, qMgrGDV,
                    qMgrDL, pGdvNetzPrefix, pId, pIniDatei);

            // Test ob bei Hole ein Konvertierungsfehler aufgetreten ist
            boolean konvertierungsfehler = rueckgabewert == 1;
            // The fetch result is kept because rueckgabewert is overwritten by the file name step;
            // -1 selects the system error branch.
            int rueckNachhol = rueckgabewert;

            // 2. Eindeutigen Dateinamen erzeugen
            rueckgabewert = SN_Namensgebung.gibEindeutigenDateinamen(technischerAbsender,
                    eindeutigerDateiname, protokollDatum, protokollZeit);
            // If no unique file name is produced, every later step is skipped and the non-zero
            // code becomes a SYSTEMFEHLER status at the end.
            if (rueckgabewert == 0) {
                if (rueckNachhol == -1) { //Systemfehler

                    // After a fetch failure nothing is archived; the log entry is written with the
                    // archive name "Systemfehler". The fetch code -1 is restored afterwards so the
                    // final status is SYSTEMFEHLER.
                    eindeutigerDateiname.s = "Systemfehler";

                    // The db* values are reset before the archive name is set; reversing the two
                    // lines would erase the name.
                    clearDbVariable();

                    dbarchivname = eindeutigerDateiname.s;
                    rueckgabewert = SN_Steuerung.schreibePEintrag(pNachrInfo,
                            eindeutigerDateiname, protokollDatum, protokollZeit,
                            technischerAbsender, pIniDatei);
                    if (rueckgabewert == 0) {
                        rueckgabewert = rueckNachhol;
                    }

                } else {
                    // 3. Nachricht in Archiv schreiben
                    rueckgabewert = SN_Steuerung.archivierung(pNachrInfo, eindeutigerDateiname,
                            pIniDatei);
                    // The log entry is written only after archiving succeeded, so a logged message
                    // always has an archive file name.
                    if (rueckgabewert == 0) {
                        //5. Protokolliere PersonenDaten
                        clearDbVariable();
                        dbarchivname = eindeutigerDateiname.s;
                        rueckgabewert = SN_Steuerung.schreibePEintrag(pNachrInfo, eindeutigerDateiname, protokollDatum, protokollZeit,
                                technischerAbsender, pIniDatei);
                        if (rueckgabewert == 0) {
                            /*-------------------------------------
                             Konvertierungsmisserfolg ---> Fehler
                             -------------------------------------*/
                            if (konvertierungsfehler) {
                                // A message that failed codepage conversion is not parsed; an
                                // error report of kind 4 goes back to the technical sender.
                                System.out.print("Codepage-Konvertierung: nicht lesbare Nachricht von " + technischerAbsender.vudl);
                            // Fehlerbericht fuellen

                                SN_AuslesungsFehler vFehler = new SN_AuslesungsFehler(
                                        "Codepage-Konvertierung der Nachricht misslungen.", pNachrInfo);
                                fehlerliste.fl = new SN_FehlerListe();
                                fehlerliste.fl.setzeFehlerart(4);
                                fehlerliste.fl.hinzufuegenFehler(vFehler);
                                // The error report goes to technischerAbsender itself. dbstatus -1
                                // and the error text are recorded only when sending it succeeded,
                                // and rueckgabewert 0 then counts the message as handled.
                                rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId,
                                        sachGebiet, pIniDatei);
                                if (rueckgabewert == 0) {
                                    dbstatus = -1;
                                    dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                    if (rueckgabewert == 0) {
                                        /*-------------------------------
                                         Konvertierungsmisserfolg <--- Ende
                                         -------------------------------*/
                                        rueckgabewert = 0;
                                    }
                                }
                            } else {   // Konvertierungserfolg
                                // 6. Prüfe Kommandonachricht
                                fehlerliste.fl = new SN_FehlerListe();
                                // The following calls must keep their order on this object:
                                // parsing first, so that fuelleNI has a document, then fuelleNI,
                                // then extrahiereEmpfaengerQVUDL, which reads the types fuelleNI
                                // stored.
                                SN_UtilSG utilFabrik = pNachrInfo.gibUFabrik();

                                rueckgabewert = utilFabrik.pruefeKommandoNachricht(pNachrInfo, pIniDatei);
                                // 0 marks an end message; 999 is checked after the try block
                                // against the application number.
                                if (rueckgabewert == 0) {

                                    dbnachrichtentyp = 0;
                                    dbordnungsnummer = "Ende-Nachricht";

                                    rueckgabewert = 999;

                                } else if (rueckgabewert < 0) {
                                    // A negative result means the message could not be parsed; an
                                    // error of kind 3 is logged and reported to the sender.
                                    SN_Fehler fehler = null;
                                    // Die Nachricht enthat einen Parserfehler
                                    fehler = new SN_VersendungsFehler("Nachricht mit Parserfehler !", pNachrInfo);

                                    fehlerliste.fl.setzeFehlerart(3);
                                    fehlerliste.fl.hinzufuegenFehler(fehler);

                                    // behandleFehler is called in addition to the report, so the
                                    // problem also reaches the central error handling.
                                    SN_Fehlerbehandlung.behandleFehler(2, 9999, "Nachricht mit Parserfehler !", pIniDatei);

                                    // A successful report sets rueckgabewert to 0, so the message
                                    // counts as handled and the log entry gets status -1 rather
                                    // than SYSTEMFEHLER.
                                    rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix,
                                            pId, sachGebiet, pIniDatei);
                                    if (rueckgabewert == 0) {
                                        dbstatus = -1;
                                        dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                        if (rueckgabewert == 0) {
                                            rueckgabewert = 0;
                                        }
                                    }
                                } else {


                                    // 7. Nachricht, Absender, Empfaenger uns Ordnungsnummer setzen
                                    if ((rueckgabewert = utilFabrik.fuelleNI(pNachrInfo)) < 0) {
                                        // Die Nachricht enthält die Werte für Absender und Empfänger nicht.

                                        SN_Fehler fehler = null;
                                        // fuelleNI failed to classify sender and receiver, so the
                                        // error is reported back to the technical sender.
                                        fehler = new SN_VersendungsFehler(
                                                "Nachricht ohne absenderId/empfaengerId !",
                                                pNachrInfo);

                                        fehlerliste.fl.setzeFehlerart(3);
                                        fehlerliste.fl.hinzufuegenFehler(fehler);

                                        SN_Fehlerbehandlung.behandleFehler(2,
                                                9999,
                                                "Nachricht ohne absenderId/empfaengerId !", pIniDatei);
                                        // Der Empfänger konnte nicht bestimmt werden. Der Fehler wird an den Absender verschickt
                                        rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix,
                                                pId, sachGebiet, pIniDatei);
                                        // As in the other error branches, dbstatus -1 is set only
                                        // when the error report could be sent.
                                        if (rueckgabewert == 0) {
                                            dbstatus = -1;
                                            dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                            if (rueckgabewert == 0) {
                                                rueckgabewert = 0;
                                            }
                                        }
                                    } else if (rueckgabewert == 0) {
                                        // 8. Eindeutige Nachrichtenzuordnung der Nachricht
                                        //   Einhaltung der Geschäftsregeln
                                        dbnachrichtentyp = pNachrInfo.gibNachrichtentyp();
                                        // Type and order number are taken over for the log entry
                                        // only after fuelleNI succeeded; earlier exits keep the
                                        // values from clearDbVariable.
                                        dbordnungsnummer = pNachrInfo.gibOrdnungsnummer();
                                        if (rueckgabewert == 0) {
                                            // Fills empfaenger with the routing id, for example
                                            // type 3, VUDL "123", no GDLP gives "V123" or its
                                            // EMPFANGSVUDL mapping.
                                            rueckgabewert = utilFabrik.extrahiereEmpfaengerQVUDL(empfaenger, pIniDatei, pNachrInfo, technischerAbsender);
                                            if (rueckgabewert != 0) {    // Die Nachricht enthält einen unbekannten Empfaengertyp.
                                                SN_Fehlerbehandlung.behandleFehler(
                                                        2, 9999,
                                                        "Die Nachricht enthält einen unbekannten Empfaengertyp!",
                                                        pIniDatei);
                                                rueckgabewert = -1;
                                            } else {
                                                // The resolved routing id is stored in the message
                                                // info before the permission check, which receives
                                                // that info.
                                                pNachrInfo.setzeEmpfaengerZA(empfaenger.vudl, "");
                                                // 9. Zugriffsberechtigung des Absenders beim Empfaenger
                                                rueckgabewert = SN_Steuerung.zustellerlaubnis(pNachrInfo, fehlerliste, technischerAbsender, pIniDatei);
                                                // zustellerlaubnis can return 0 and still add errors
                                                // to fehlerliste, which is why the list is checked
                                                // before delivery.
                                                if (rueckgabewert == 0) {
                                                    // 10. Zustellbarkeit der Nachricht -> Fehlerbericht
                                                    if (!fehlerliste.fl.keineFehler()) {


                                                        // The receiver is derived again before the refusal
                                                        // is reported, and its id is logged as dbempfaenger
                                                        // even though the message is not delivered.
                                                        rueckgabewert = pNachrInfo.gibUFabrik().extrahiereEmpfaengerQVUDL(empfaenger, pIniDatei, pNachrInfo, technischerAbsender);
                                                        if (rueckgabewert != 0) {    // Die Nachricht enthält einen unbekannten Empfaengertyp.
                                                            SN_Fehlerbehandlung.behandleFehler(
                                                                    2, 9999,
                                                                    "Die Nachricht enthält einen unbekannten Empfaengertyp!",
                                                                    pIniDatei);
                                                            rueckgabewert = -1;
                                                        } else {
                                                            dbempfaenger = empfaenger.vudl;
                                                            if (rueckgabewert == 0) {
                                                                rueckgabewert = fehlerVersenden(
                                                                        technischerAbsender, fehlernachricht,
                                                                        fehlerliste, pNachrInfo,
                                                                        qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix,
                                                                        pId, sachGebiet, pIniDatei);
                                                                if (rueckgabewert == 0) {
                                                                    dbstatus = -1;
                                                                    dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                                                    if (rueckgabewert == 0) {
                                                                        rueckgabewert = 0;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // The receiver is logged before the participant
                                                        // checks, so it is recorded even when those checks
                                                        // fail.
                                                        dbempfaenger = empfaenger.vudl;
                                                        // 11. Nachrichtenversendungselekt
                                                        if (rueckgabewert == 0) {
                                                            // Test ist Empfaenger ein registrierter Teilnehmer oder Sonderfall Arbeitsgemeinschaft
                                                            boolean teilnehmerFehler = false;
                                                            // Delivery requires the routing id to be a
                                                            // registered participant. Otherwise a kind-3 error
                                                            // is reported to the technical sender and nothing is
                                                            // delivered.
                                                            if (!(pNachrInfo.gibTeilnehmerDaten().
                                                                    istTeilnehmer(empfaenger.vudl))) {
                                                                teilnehmerFehler = true;
                                                                SN_Fehler fehler = null;
                                                                fehler = new SN_VersendungsFehler(
                                                                        "Empfaenger ist kein Teilnehmer!",
                                                                        pNachrInfo);

                                                                fehlerliste.fl.setzeFehlerart(3);
                                                                fehlerliste.fl.hinzufuegenFehler(fehler);

                                                                SN_Fehlerbehandlung.behandleFehler(2,
                                                                        9999,
                                                                        "Die Nachricht enthält einen unbekannten Empfaenger " + empfaenger.vudl + " !",
                                                                        pIniDatei);
                                                                // Der Empfänger konnte nicht bestimmt werden. Der Fehler wird an den Absender verschickt
                                                                rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, sachGebiet, pIniDatei);
                                                                if (rueckgabewert == 0) {
                                                                    dbstatus = -1;
                                                                    dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                                                    if (rueckgabewert == 0) {
                                                                        rueckgabewert = 0;
                                                                    }
                                                                }
                                                            // Sonderfall Arbeitsgemeinschaft
                                                            } else if (!teilnehmerFehler) {

                                                                // For receiver D95 the sender must also be a
                                                                // participant. Its id is rebuilt from the sender
                                                                // type: type 3 with VUDL "0815" gives "V0815", any
                                                                // other type gives "D0815".
                                                                if (empfaenger.vudl.equals("D95")) {
                                                                    String fSender = "";

                                                                    if (pNachrInfo.gibSendertyp() == 3) {
                                                                        fSender = "V" + pNachrInfo.gibSenderVUDL().trim();
                                                                    } else {
                                                                        fSender = "D" + pNachrInfo.gibSenderVUDL().trim();
                                                                    }
                                                                    if (!((pNachrInfo.gibTeilnehmerDaten().istTeilnehmer(fSender)))) {

                                                                        teilnehmerFehler = true;
                                                                        SN_Fehler fehler = null;
                                                                        fehler = new SN_VersendungsFehler(
                                                                                "Absender ist kein Teilnehmer!",
                                                                                pNachrInfo);
                                                                        fehlerliste.fl.setzeFehlerart(3);

                                                                        fehlerliste.fl.hinzufuegenFehler(fehler);
                                                                        rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, sachGebiet, pIniDatei);
                                                                        if (rueckgabewert == 0) {

                                                                            dbstatus = -1;
                                                                            dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                                                            if (rueckgabewert == 0) {
                                                                                rueckgabewert = 0;
                                                                            }
                                                                        }
                                                                    // Absender ist kein Teilnehmer
                                                                    }
                                                                }
                                                                // Delivery happens only when neither participant
                                                                // check failed.
                                                                if (!teilnehmerFehler) {
                                                                    // The original message bytes are sent to the
                                                                    // resolved receiver; unlike fehlerVersenden, the
                                                                    // second flag is false.
                                                                    rueckgabewert = nachrichtenVersendung(
                                                                            empfaenger, pNachrInfo.gibNachricht().bytearray,
                                                                            pNachrInfo, qMgrZielGDV, qMgrZielDL,
                                                                            pGdvNetzPrefix, pId, sachGebiet,
                                                                            pIniDatei, false, false, 0);
                                                                    // -1 from delivery is left as is and ends as
                                                                    // SYSTEMFEHLER. Any other non-zero result is treated
                                                                    // as "receiver is not a participant" and reported to
                                                                    // the sender.
                                                                    if (rueckgabewert != -1) { // keine MQSerror Fehler
                                                                        if (rueckgabewert == 0) {
                                                                            // Status 1 with the unmapped receiver id (vudlOrg)
                                                                            // records a successful delivery.
                                                                            dbstatus = 1;
                                                                            dbstatusbeschreibung = empfaenger.vudlOrg;
                                                                            if (rueckgabewert == 0) {
                                                                                rueckgabewert = 0;
                                                                            }
                                                                        } else {
                                                                            // Fehler Empfaenger ist kein Teilnehmer
                                                                            SN_VersendungsFehler vFehler;
                                                                            // This report covers a failure the earlier
                                                                            // istTeilnehmer check did not catch; it uses the
                                                                            // same kind 3 as the other delivery errors.
                                                                            vFehler = new SN_VersendungsFehler(
                                                                                    "Der angegebene Empfaenger ist kein SN-Teilnehmer!",
                                                                                    pNachrInfo);
                                                                            fehlerliste.fl.setzeFehlerart(3);
                                                                            fehlerliste.fl.hinzufuegenFehler(vFehler);
                                                                            rueckgabewert = fehlerVersenden(
                                                                                    technischerAbsender, fehlernachricht,
                                                                                    fehlerliste, pNachrInfo,
                                                                                    qMgrZielGDV, qMgrZielDL,
                                                                                    pGdvNetzPrefix, pId,
                                                                                    sachGebiet, pIniDatei);

                                                                            if (rueckgabewert == 0) {
                                                                                dbstatus = -1;
                                                                                dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                                                                if (rueckgabewert == 0) {
                                                                                    rueckgabewert = 0;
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
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the steps above ends with -1, so the final status is
            // SYSTEMFEHLER.
            SN_Fehlerbehandlung.behandleFehler(2, 9999, "!!!Unerwartete Exception in der Steuerung: " + e, pIniDatei);
            e.printStackTrace();
            rueckgabewert = -1;
        }

        // An end message counts only if it carries this instance's application number. Otherwise
        // 999 is turned into 998 and the message is logged as ignored.
        if (rueckgabewert == 999) { // wenn Statuscode 999 (Ende Nachricht)
            if(!ipAppNr.equals(SN_GDVNachrichtenverarbeiter.getIpAppNr())){ // und ipAppNr Ende Nachric. anders sind
                rueckgabewert = 998; // dann status 998 (Ignorierte Ende-Nachricht)
            }
        }

        boolean verarbflag = false;
        // The processing result is saved because rueckgabewert is reused below for the result of
        // closing the managers.
        int rc = rueckgabewert; // über die rc wird der Rest des Statuscode gesetzt
        // 0 and 999 mark successful processing. 998 logs status 0. Every other code overrides the
        // status with -2 SYSTEMFEHLER, while error branches whose report was sent already reached
        // 0 here.
        if ((rc == 0) || (rc == 999)) {
            verarbflag = true;
        } else if ((rc == 998)) {
            dbstatus = 0;
            dbstatusbeschreibung = "Ignorierte Ende-Nachricht";

        } else {
            // Systemfehler
            dbstatus = -2;
            dbstatusbeschreibung = "SYSTEMFEHLER";
        }

        // füllt Rest f. StatistikRecord vor
        dblaenge = pNachrInfo.gibNachrichtenLaenge();
        // Length and duration are read before the message info is reset, so the next message
        // starts with cleared length and start time.
        pNachrInfo.loescheNachrichtenLaenge();
        dbdauer = pNachrInfo.gibVerarbeitungsDauer();
        pNachrInfo.loescheStartZeit();
        // The creation timestamp is date and time concatenated and trimmed; for an unclassified
        // message it starts with "Unbekannt".
        dberstellung = (pNachrInfo.gibErstDatum() + pNachrInfo.gibErstUhrzeit()).trim();


        // Updates the log entry written earlier with all collected db* values; its result is kept
        // apart from rc.
        int rc1 = 0;
        //wenn persRecord schon geschrieben
        rc1 = SN_Steuerung.aktualisierePEintrag(pNachrInfo, dbarchivname, dbempfaenger, dbstatus, dbstatusbeschreibung, dblaenge, dbdauer, dbnachrichtentyp, dbordnungsnummer, dberstellung, pIniDatei, null, artanfr);


        // A failed log update stops the managers from being closed as a successful run.
        if (rc1 != 0) {
            verarbflag = false;
        }
        // verarbflag tells schliesseQmgr whether both processing and the log update succeeded.
        rueckgabewert = schliesseQmgr(pIniDatei, qMgrGDV, qMgrDL, qMgrZielGDV, qMgrZielDL, verarbflag);
        // gebe den hoeheren Fehlerrc zurueck
        if (rc != 0) {
            // Priority of the return value: the processing code first, then the log update code,
            // then the close result; 999 and 998 are returned this way too.
            return rc;
        }
        if (rc1 != 0) {
            return rc1;
        }

        return rueckgabewert;
    }

    /**
     * Diese Methode wird zur Versendung von Fehlernachrichten verwendet. Ist der technische
     * Absender D95, wird er auf D98 gesetzt. Die Nachricht wird dann an pVudl versendet.
     *
     *
     * @param pVudl - Der Empfaenger der Fehlernachricht.
     * @param pFehlernachricht
     * @param pFehlerliste - Die Fehlerliste mit Fehlernachrichten die versendet werden sollen.
     * @param pNachrichteninfo - Die Nachrichteninformationen.
     * @param pQMgrGDV - Der Queue-Manager für das GDV-Netz.
     * @param pQMgrDL - Der Queue-Manager für das Fernnetz.
     * @param pGdvNetzPrefix - Das GdvNetzPrefix.
     * @param pId - Die Threadinformation.
     * @param pSachGebiet - Das SachGebiet.
     * @param pIniDatei – Inhalt der ConfigDatei
     *
     * @return Wie nachrichtenVersendung
     *
     */
    public static int fehlerVersenden(SN_Data_VUDL pVudl, SN_Data_Bytearray pFehlernachricht,
            SN_Data_FehlerListe pFehlerliste, SN_Nachrichteninfo pNachrichteninfo,
            SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, String pGdvNetzPrefix,
            String pId, String pSachGebiet, IniFile pIniDatei) {

        // Returns the delivery result unchanged; callers treat 0 as "report sent".
        int rueckgabewert = 0;
        // D95 wird als GDV behandelt
        if(technischerAbsender.vudl.equals("D95")){
            // This changes the shared static sender. Callers in steuereMQS pass
            // technischerAbsender as pVudl, so an error for D95 is sent to D98, and the rewritten
            // id stays for the rest of this message.
            technischerAbsender.vudl = SN_UtilBAT.GDV;
        }
        // The message info's bytes are sent to pVudl; the second flag is true here, unlike the
        // flag used for regular delivery.
        rueckgabewert = nachrichtenVersendung(pVudl,
                pNachrichteninfo.gibNachricht().bytearray,
                pNachrichteninfo, pQMgrGDV,
                pQMgrDL, pGdvNetzPrefix, pId,
                pSachGebiet, pIniDatei,
                false, true, 0);



        return rueckgabewert;
    }

    /**
     * Nachrichtenabholung-, transport, und Analyse
     *
     * @param pNachrichtenInfo
     * @param pTechnischerAbsender
     * @param pVudlArray
     * @param pQMgrGDV
     * @param pQMgrDL
     * @param pGdvNetzPrefix
     * @param pId
     * @param pIniDatei
     * @return 0 bei Erfolg, 1 bei Konvertierungsfehler, sonst -1
     */
    public static final int nachrichtenabholung(SN_Nachrichteninfo pNachrichtenInfo, SN_Data_VUDL pTechnischerAbsender, SN_Data_Array pVudlArray, SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, String pGdvNetzPrefix, String pId, IniFile pIniDatei) {
        // Hat sich ein Fehler aufgetan?
        int rueckgabewert = 0;
        // Result of the last read; 4 makes the loop move on to the next sender.
        int fehler = 0;
        boolean nachrichtGeholtOderFehler = false;
        String absender = "";

        // start counts senders tried in the current round and ende is the number of senders. With
        // 3 senders, tries 1 to 3 raise start to 3; the 4th try sleeps, resets start to 1 and
        // reads again.
        int start = 0;
        int ende = pVudlArray.gibArray().length;
        // An empty NOMESSAGEMTW means no pause between rounds; a non-numeric value throws
        // NumberFormatException out of this method.
        String mtw = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "NOMESSAGEMTW");
        // The persistence warning is enabled only when PERSPRUEFUNG is "EIN" in any letter case.
        String persPruefung = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "PERSPRUEFUNG").toUpperCase();
        int millisToWait = 0;
        if (!mtw.isEmpty()) {
            millisToWait = Integer.parseInt(mtw);
        }
        int letztesSignal = 0;

        // The loop ends on the first read result other than 4, whether that is a message or an
        // error.
        while (!nachrichtGeholtOderFehler) {
            // Bestimme aktuellen Absender
            pTechnischerAbsender.vudl = pVudlArray.gibArrayElement(pVudlArray.gibPos());
            // The position advances before the read, so the next call starts with the following
            // sender even if this one delivered a message.
            pVudlArray.naechstePos();


            // Queue name is prefix, sender id and ".IN", for example "SN.TEST.Pool:17.V0815.IN".
            absender =  pGdvNetzPrefix + "." + pTechnischerAbsender.vudl + ".IN";
            fehler = 0;

            // The pause comes once per full round of senders, never between single reads.
            if (start < ende) {
                start++;
            } else {
                try {
                    Thread.sleep(millisToWait);
                } catch (InterruptedException ie) {
                    // The interrupt flag is restored before returning -1, so callers can still see
                    // the interrupt.
                    Thread.currentThread().interrupt();
                    return -1;
                }
                start = 1;
            }


            // Set to 1 before each read so that the check below sees 0 only if it was set during
            // this read.
            SN_Nachrichtenauslesung.persistent = 1; // persistent

            // Liest CharacterSetget aus Ini-Datei
            int characterSetGet = 0;
            try {
                // CHARACTERSETGET is looked up per sender id; a missing or non-numeric entry
                // yields 0.
                characterSetGet = Integer.parseInt(pIniDatei.getValue("CHARACTERSETGET", pTechnischerAbsender.vudl));
            } catch (Exception e) {

                characterSetGet = 0;
            }
            // The GDV-network queue manager is tried first. Codes 1, 2 and 4 retry the same queue
            // name on the DL-network manager, and that second result decides.
            fehler = SN_Nachrichtenauslesung.liesNachricht(absender,
                    pNachrichtenInfo.gibNachricht(), pQMgrGDV.gibQueueManager(),
                    pNachrichtenInfo.gibUFabrik().istKonvertierbar(), characterSetGet);
            if (fehler == 1 || fehler == 2 || fehler == 4) {
                fehler = 0;
                //Versuche die Nachricht aus den Fernnetz zu holen
                fehler = SN_Nachrichtenauslesung.liesNachricht(absender,
                        pNachrichtenInfo.gibNachricht(), pQMgrDL.gibQueueManager(),
                        pNachrichtenInfo.gibUFabrik().istKonvertierbar(), characterSetGet);
            }
            // Length and start time are recorded here; steuereMQS reads and then clears them when
            // it updates the log entry.
            if (fehler == 0) {
                pNachrichtenInfo.setzeNachrichtenLaenge();
                pNachrichtenInfo.setzeStartZeit();

                // Persistenzprüfung
                if ((SN_Nachrichtenauslesung.persistent == 0)
                        && !notPersistentQueues.contains(absender) && (persPruefung.equals("EIN"))) {

                    // The queue is remembered before the warning is raised, so later messages from
                    // it do not repeat the warning.
                    notPersistentQueues.add(absender);
                    SN_Fehlerbehandlung.behandleFehler(2, 9999,
                            "Eine Nachricht in folgender Queue ist nicht persistent: " + absender, pIniDatei);
                }
            }

            // Every code except 4 stops polling; a 4 from both managers moves on to the next
            // sender.
            if (fehler != 4) {
                nachrichtGeholtOderFehler = true;

            }
        }

        // 0 means a message was read, 6 marks a conversion failure returned as 1, and every other
        // code is analysed and returned as -1.
        if (fehler == 0) {
            rueckgabewert = 0;
            return rueckgabewert;
        }
        if (fehler == 6) { // Konvertierungsfehler
            rueckgabewert = 1;
            return rueckgabewert;
        }
        // Only codes other than 0, 4 and 6 reach this point; the analysis gets the failing sender
        // and both fetch managers.
        analysiereEmpfangsFehler(fehler, pTechnischerAbsender.vudl, pQMgrGDV,
                pQMgrDL, pIniDatei);

        rueckgabewert = -1;
        return rueckgabewert;
    }
}
