/*
 * Routes one XML message per call between the queue managers of two networks. steuereMQS reads a
 * message from the next configured input queue, then archives and logs it. It parses the message
 * and derives its type, sender, recipient, order number and date. It then checks delivery
 * permission and participant status, and either forwards the message or sends an error message
 * back to the technical sender. The parse state (the DOM document and the prefix of Daten) lives
 * in instance fields set by pruefeKommandoNachricht and read by fuelleNI and the lookups, so that
 * parse must run first on the same object. The technical sender, uSg, the request type and the
 * reported non-persistent queues are static and shared by all instances, and protocol values
 * collect in inherited db fields that are written once at the end of steuereMQS, before the queue
 * managers are closed.
 */
package sn.steuerung;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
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
 * Extends SN_UtilRBM_TC, which supplies the db protocol fields, sachGebiet, ipAppNr and the
 * helpers erzeugeQmgr, nachrichtenVersendung, analysiereEmpfangsFehler, clearDbVariable and
 * schliesseQmgr used below, none of which is declared here. The annotated instance methods
 * override the message-specific steps that steuereMQS calls through the factory object returned by
 * gibUFabrik.
 */
public class SN_UtilRBM
    extends SN_UtilRBM_TC
{
    public static final String cvsId =
        "$Id: SN_UtilRBM.java";

    /*** privat finale Konstanten - RESTBESTANDSMELDUNG -  **************************************************************/

    // technische Kennungen
    private static final String RIS = "D70";
    /**
     * Both are technical identifiers: the first character is the network prefix and the rest is
     * the number. RIS.substring(1) therefore gives "70" for sender and recipient settings, and
     * fehlerVersenden replaces a technical sender "D70" by this GDV value.
     */
    private static final String GDV = "D98";

    /**
     * Used only by the ZE99 text scan. SUCHSTRING matches an unprefixed opening tag. SUCHSTRING1
     * lacks the '<', so it also matches the end of a prefixed opening tag such as "<x:KdNr>".
     */
    private static final String SUCHSTRING= "<KdNr>";
    private static final String SUCHSTRING1= "KdNr>";

    private static final String ENDE = "ENDE-MDF: ";

    // Werte fuer uSg
    private static final String USG_RBM=   "MDF";
    /**
     * These values go into the protocol entry as uSg. The constant names differ from their values
     * (USG_ZFA holds "RIS", USG_RUR holds "BAS"), so the mapping in setzeUsg and fuelleNI is best
     * read by value.
     */
    private static final String USG_ZFA=   "RIS";
    private static final String USG_RUR=   "BAS";
    private static final String USG_PKB=   "PKB";
    private static final String USG_SLT=   "SLT";

    /**
     * Local element names, searched in any namespace by gibNode. In fuelleNI, the first of the six
     * Meldung names found decides the message type, and a FehlerDaten element marks an MZ message
     * as faulty.
     */
    private final String MZ01 = "MZ01Meldung";
    private final String MZ10 = "MZ10Meldung";
    private final String MZ20 = "MZ20Meldung";
    private final String FEHLER = "FehlerDaten";
    private final String MI01 = "MI01Meldung";
    private final String IM01 = "IM01Meldung";
    private final String ZE99 = "ZE99Meldung";

    /*** lokale Variablen     *********************************************************************************************/
    private String kundenNummer = null;
    /**
     * Scratch fields of holeAnbieterZE99. daten receives the embedded payload as text and hexdaten
     * the raw hex string before decoding; both are overwritten on each call.
     */
    private String daten = null;
    private String hexdaten = null;

    /**
     * One DOM parser per instance, reused for every pruefeKommandoNachricht call. xmlDocument
     * holds the result of the latest parse and is null until a parse succeeds, which fuelleNI
     * checks before any lookup.
     */
    DOMParser parser = null;
    Document xmlDocument = null;

    /**
     * Prefix of the Daten element including its colon, or the empty string. Set by
     * pruefeKommandoNachricht and handed to gibNode, which does not use it when matching.
     */
    private String prefix = null;

    /**
     * Static, so it is shared by every instance. steuereMQS replaces it with a new object per
     * message, and nachrichtenabholung writes the VUDL of the queue that was read. fuelleNI,
     * returnToSender and fehlerVersenden read it or change it, so they depend on steuereMQS having
     * set it first.
     */
    private static SN_Data_VUDL technischerAbsender = null;
    /**
     * uSg and artanfr are static results of fuelleNI and setzeUsg that steuereMQS passes to
     * aktualisierePEintrag. fuelleNI resets them to MDF and null at its start.
     */
    private static String uSg = USG_RBM;
    private static String artanfr = null;

    /**
     * Names of input queues already reported for a non-persistent message. Being static, it lasts
     * for the life of the class, so each queue name is reported at most once.
     */
    private static Vector<String> notPersistentQueues = new Vector<String>();


    /***************************************************************************
     * Default-Konstruktor
     *
     */
    public SN_UtilRBM()
    {
        // Only the parser object is created here; its features and security manager are set again
        // before every parse in pruefeKommandoNachricht.
        parser = new DOMParser();
    }


    /***************************************************************************
     * public int pruefeKommandoNachricht (SN_Nachrichteninfo pInfo)
     *
     * In dieser Methode wird die eingelieferte Nachricht als XML-Dokument
     * geparst und der Prefix des Elements 'Daten' ermittelt.
     *
     * INPUT:   SN_Nachrichteninfo pInfo      (Informationsobjekt)
     *                                        dort: SN_Data_Bytearray  (Nachricht)
     *          IniFile       pIniDatei       (referenziert settings.ini)
     * RETURN:  int                            1: Nachricht geparst
     *                                        -1: Fehlerhafte Nachricht
     ***************************************************************************/
    @Override
    public int pruefeKommandoNachricht(SN_Nachrichteninfo pInfo,
                                       IniFile pIniDatei)
    {
        // The raw bytes are handed to the parser unchanged, which then determines the character
        // encoding from the byte stream and any XML declaration.
        byte[] testArr = pInfo.gibNachricht().bytearray;

        // Cleared first, so that a failed parse leaves null behind and fuelleNI cannot work on the
        // document of an earlier message.
        xmlDocument = null;
        ByteArrayInputStream pruefxmlInputStream = new ByteArrayInputStream(testArr);

        try {
            parser.setFeature( "http://apache.org/xml/features/dom/include-ignorable-whitespace", false );

            // externe Entitaeten und DTDs nicht laden
            parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            // The Xerces SecurityManager imposes its built-in limits, such as on entity expansion,
            // for this parse.
            parser.setProperty( "http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager() );

            // Any parse failure, including a document that is not well formed, lands in the catch
            // below: the result is -1, xmlDocument stays null and prefix keeps its previous value.
            parser.parse(new InputSource(pruefxmlInputStream));

            // erzeugtes DOM-Document
            xmlDocument = parser.getDocument();

            // Prefix des Elements 'Daten' ermitteln (leer, wenn ohne Prefix)
            NodeList nL = xmlDocument.getElementsByTagNameNS("*", "Daten");
            // Daten is searched in any namespace and only its first occurrence is used. For
            // example, <ns:Daten> yields prefix "ns:", while an unprefixed or absent Daten element
            // yields the empty string.
            if(nL.getLength() > 0 && nL.item(0).getPrefix() != null)
            {
                prefix = new String(nL.item(0).getPrefix()) + ":";
            }
            else
            {
                prefix = "";
            }

            // Success returns 1 and failure -1, never 0. steuereMQS treats 0 from this method as
            // an end message and a negative value as a parse error, so any other value leads on to
            // fuelleNI.
            return 1;
        }
        catch (Exception e)
        {
            System.out.println("Fehler beim Ermitteln der DokumentStruktur" + e);
            e.printStackTrace();

            return -1;
        }
    }


    /***************************************************************************
     * extrahiereEmpfaengerQVUDL
     *
     * In dieser Methode wird der Empfaenger-VUDL der Nachricht bestimmt.
     *
     * INPUT:   SN_Data_VUDL           pVudl
     *          IniFile                pIniDatei           (referenziert settings.ini)
     *          SN_Nachrichteninfo     pNachrichtenInfo
     *          SN_Data_VUDL           pTechnischerAbsender
     *
     * OUTPUT:  SN_Data_VUDL           pVudl
     *
     * RETURN:  int                     0: ok
     *                                 -1: unbekannter Empfaengertyp
     ***************************************************************************/
    @Override
    public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl,
                                         IniFile pIniDatei,
                                         SN_Nachrichteninfo pNachrInfo,
                                         SN_Data_VUDL pTechnischerAbsender)
    {
        // Turns the recipient type and number from the message info into a queue VUDL. Type 4 gets
        // prefix D, and type 3 gets prefix V plus an optional G group. vudlOrg keeps this derived
        // value, while vudl may then be replaced from the EMPFANGSVUDL section of the ini file.
        int rueckgabewert = 0;

        try
        {
            // Empfaengertyp 4: Prefix 'D'
            if (pNachrInfo.gibEmpfaengertyp()==4)
            {
                // Example: recipient number " 70 " is trimmed and prefixed, giving "D70".
                pVudl.vudl = "D"+pNachrInfo.gibEmpfaengerVUDL().trim();
                pVudl.vudlOrg = pVudl.vudl;

                // pruefen, ob VUDL geaendert werden muss
                String neuVU = "";
                // The derived VUDL is the ini key. A non-empty value replaces vudl while vudlOrg
                // keeps the derived one, which steuereMQS logs as status description after a
                // successful forward.
                neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);
                if(neuVU.length() != 0)
                {
                    pVudl.vudl = neuVU;
                }

                rueckgabewert = 0;
            }

            // Empfaengertyp 3: Prefix 'V', ggf. mit Gruppennummer
            else if (pNachrInfo.gibEmpfaengertyp() == 3)
            {
                pVudl.vudl = "";
                // Example: number "1234" with group "05" gives "V1234G05". With an empty or blank
                // group, g is just "G", has length 1 and is dropped, giving "V1234".
                String v = "V"+pNachrInfo.gibEmpfaengerVUDL().trim();
                String g = "G"+pNachrInfo.gibEmpfaengerVUGDLP().trim();

                // Prefix 'G' muss entfernt werden, wenn keine gueltige Gruppennummer uebermittelt wurde
                if (g.length()==1)
                    g="";

                pVudl.vudl = v+g;

                pVudl.vudlOrg = pVudl.vudl;

                // pruefen, ob VUDL geaendert werden muss
                String neuVU = "";
                neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);
                if(neuVU.length() != 0)
                {
                    pVudl.vudl = neuVU;
                }

                rueckgabewert = 0;
            }

            // alle anderen: Fehler
            else
            {
                // Any recipient type other than 3 or 4 returns -1. steuereMQS logs that as an
                // unknown recipient type and stops processing the message.
                rueckgabewert = -1;
            }
        }
        catch (Exception e)
        {
            // An exception is only printed, and the method returns the value rueckgabewert held at
            // that moment.
            e.printStackTrace();
        }
        return rueckgabewert;
    }


    /***************************************************************************
     * public final int fuelleNI(SN_Nachrichteninfo pNachrichtenInfo)
     *
     * In dieser Methode wird anhand der Meldungen MZ01, MZ10, MZ20, MI01,
     * IM01 und ZE99 der Nachrichtentyp bestimmt; Sender, Empfaenger,
     * Ordnungsnummer und Erstellungsdatum werden im Nachrichteninfo-Objekt
     * gesetzt.
     *
     * Die Elemente werden namespace-unabhaengig ueber ihren lokalen Namen
     * gesucht.
     *
     * INPUT:   SN_Nachrichteninfo       pInfo
     *
     * RETURN:  int                      0: ok
     *                                  -1: Exception
     ***************************************************************************/
    @Override
    public final int fuelleNI(SN_Nachrichteninfo pNachrInfo)
    {
        // The result is 0 also for the return-to-sender cases below; only an exception inside the
        // try gives -1.
        int rueckgabewert = 0;

        String kundenNummer = null;
        String dtErst = null;

        boolean fehlerhaft = false;
        int ntNr = 0;

        Node xnode = null;
        Node xnodetext = null;

        // Reset per message so the protocol values reflect this message only. MZ10, MZ20 and
        // setzeUsg overwrite them further down.
        uSg = USG_RBM;
        artanfr = null;

        // Without a parsed document, for example after a parse failure, sender and recipient both
        // become the technical sender and 0 is returned. steuereMQS then continues with that
        // routing.
        if (xmlDocument == null)
        {
            // Document wurde nicht korrekt initialisiert; zurueck an den Sender
            returnToSender(pNachrInfo);
            return rueckgabewert;
        }

        try
        {
            // Meldungstyp bestimmen
            if(gibNode(prefix, MZ01) != null)
            {
                // Bestandsmeldung
                ntNr = 70;
                // The first element found in the order MZ01, MZ10, MZ20, MI01, IM01, ZE99 decides
                // the type. gibNode returns the element's first child, so an element with no
                // children, such as an empty <MZ01Meldung/>, counts as absent. FehlerDaten is
                // looked for only in the three MZ branches.
                fehlerhaft = (gibNode(prefix, FEHLER) != null) ;
            }
            else if(gibNode(prefix, MZ10) != null)
            {
                // Bestandsmeldung
                ntNr = 70;
                // MZ10 is logged with uSg PKB and MZ20 with BAS, while MZ01 keeps the preset MDF.
                uSg = USG_PKB;
                fehlerhaft = (gibNode(prefix, FEHLER) != null) ;
            }
            else if(gibNode(prefix, MZ20) != null)
            {
                // Bestandsmeldung
                ntNr = 70;
                uSg = USG_RUR;
                fehlerhaft = (gibNode(prefix, FEHLER) != null) ;
            }
            else if(gibNode(prefix, MI01) != null)
            {
                ntNr = 71;
            }
            else if(gibNode(prefix, IM01) != null)
            {
                ntNr = 72;
            }
            else if(gibNode(prefix, ZE99) != null)
            {
                ntNr = 89;
            }
            else
            {
                // No known message element: the message goes back to the technical sender and 0 is
                // returned, so no type is set.
                returnToSender(pNachrInfo);
                return rueckgabewert;
            }

            // A faulty MZ message moves from 70 to 80. MI01, IM01 and ZE99 never set fehlerhaft,
            // so 81, 82 and 99 cannot arise here.
            if(fehlerhaft)
                ntNr = ntNr + 10;

            // Nachrichtentyp setzen, Vorbelegung fuer Kundennummer und Erstellungsdatum
            pNachrInfo.setzeNachrichtentyp(ntNr);
            // Defaults that remain when the elements are missing: "???" as customer number and
            // "Ohne" as date.
            kundenNummer = "???";
            dtErst = "Ohne";

            String xString = "";

            // The customer number is read only for types 70, 71, 72 and 80. For ZE99 (89) it stays
            // "???", and the recipient comes from holeAnbieterZE99 instead.
            if (ntNr == 70 || ntNr == 71 || ntNr == 72 || ntNr == 80)
            {
                // gibNode ignores the empty prefix, so the first KdNr anywhere in the document is
                // used. getTextContent of its first child gives the number text, for example
                // "7000004".
                xnode = gibNode("", "KdNr");
                if (xnode != null)
                {
                    // z.B. <kdnr>7000004</kdnr>
                    kundenNummer = xnode.getTextContent();

                    if(kundenNummer == null)        // keine Kunden-Nummer vorhanden
                    {
                        kundenNummer = "???";
                    }
                    else if("0212000038".equals(kundenNummer))  // Dummy-Kundennummer
                    {
                        // Kundennummer unterhalb des Elements 'Daten' verwenden, sofern dort eine andere steht
                        xnode = gibNodeInParent(xmlDocument, "Daten", "KdNr");
                        // gibNodeInParent walks all KdNr elements in document order. If the first
                        // one inside Daten is the same dummy element, k equals the dummy number
                        // and kundenNummer stays unchanged.
                        String k = null;
                        if(xnode != null)
                        {
                            k = xnode.getTextContent();
                        }
                        if(k != null && !"0212000038".equals(k))
                        {
                            kundenNummer = k;
                        }
                    }
                }
            }

            // Types 70 and 80 take DtErstAkt and all others take DtErst. A missing element leaves
            // "Ohne".
            if(ntNr == 70 || ntNr == 80)
            {
                // Bestandsmeldungen: Datum aus DtErstAkt
                xnode = gibNode("", "DtErstAkt");
                if (xnode != null)
                    dtErst = xnode.getTextContent();
            }
            else
            {
                xnode = gibNode("", "DtErst");
                if (xnode != null)
                    dtErst = xnode.getTextContent();
            }

            // Anfrageart bestimmt uSg
            if ((ntNr==71) || (ntNr==72))
            {
                // Only MI01 and IM01 messages (71, 72) read ArtAnfr. Its text, for example "01",
                // is mapped by setzeUsg; an unknown value leaves uSg at MDF and artanfr null.
                xnode = gibNode("", "ArtAnfr");
                if(xnode != null)
                {
                    // z.B. <artAnfr>01</artAnfr>
                    String artAnfr = xnode.getTextContent();
                    if(artAnfr != null)
                    {
                        setzeUsg(artAnfr);
                    }
                }
            }

            // Types 70 and 71 travel from customer to D70: sender type 3 with the customer number,
            // recipient type 4 "70". All others, i.e. 72, 80 and 89, travel the other way with
            // sender type 4 "70".
            if (this.istSenderichtungDLVU(ntNr))
            {
                pNachrInfo.setzeSender(4, RIS.substring(1), " ");
                if(ntNr == 89)
                {
                    // Empfaenger = Anbieter aus holeAnbieterZE99()
                    String anb = holeAnbieterZE99();
                    // An empty provider number routes the ZE99 message to recipient type 4 "98".
                    // This happens, for example, when neither StringDaten nor HexBinaryDaten
                    // contains a KdNr tag.
                    if(anb.equals(""))
                        pNachrInfo.setzeEmpfaenger(4, "98", " ");		// Anbieter nicht gefunden: Empfaenger = GDV
                    else
                        pNachrInfo.setzeEmpfaenger(3, anb, " ");
                }
                else
                    pNachrInfo.setzeEmpfaenger(3, kundenNummer, " ");

            }
            else
            {
                pNachrInfo.setzeSender(3, kundenNummer, " ");
                // When the message came from the queue of D70 itself, the recipient "70" set here
                // matches the technical sender (substring(1) is "70" and the prefix is 'D') if
                // gibEmpfaengerVUDL returns it unchanged. The check below then makes the customer
                // number the recipient.
                pNachrInfo.setzeEmpfaenger(4, RIS.substring(1), " ");
            }

            // ist der technische Absender selbst der Empfaenger, geht die Nachricht an die Kundennummer
            if ( (technischerAbsender.vudl.substring(1).equals(pNachrInfo.gibEmpfaengerVUDL())) &&
                 (technischerAbsender.vudl.charAt(0) == RIS.charAt(0) ) )
                pNachrInfo.setzeEmpfaenger(3, kundenNummer, " ");

            // Order number and creation date both receive the date text. dtErst is null only if
            // getTextContent returned null, in which case a single blank is stored.
            pNachrInfo.setzeOrdnungsnummer(dtErst == null ? " " : dtErst);
            pNachrInfo.setzeErstDatum(dtErst == null ? " " : dtErst);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            rueckgabewert = -1;
        }

        return rueckgabewert;
    }


    /***************************************************************************
     * gibNode
     *
     * wird uebergeben ein Prefix (wird nicht ausgewertet), sowie der lokale
     * Name des Elements; geliefert wird das erste Kind des ersten gefundenen
     * Elements
     *
     * INPUT:   String:  Prefix
     *          String:  Meldung
     *
     * RETURN:  Node     wenn gefunden, ansonsten null
     ***************************************************************************/
    private final Node gibNode(String prefix, String meldung)
    {
        // Matches by local name in any namespace, using the instance field xmlDocument, and
        // returns the first child of the first match in document order. The prefix parameter is
        // not consulted. pruefeKommandoNachricht must have parsed successfully before this is
        // called.
        NodeList nl = null;
        Node n = null;

        nl = xmlDocument.getElementsByTagNameNS("*", meldung);
        if(nl != null)
        {
            if(nl.getLength() > 0)
            {
                // For <KdNr>7000004</KdNr> this is the text node holding "7000004". An element
                // with no children gives null, the same as a missing element.
                n = nl.item(0).getFirstChild();
            }
        }

        return n;
    }


    /***************************************************************************
     * gibNodeInParent
     *
     * wird uebergeben der Name eines Vorfahren sowie der lokale Name des
     * Elements; geliefert wird das erste Kind des ersten Elements, das
     * unterhalb eines solchen Vorfahren liegt
     *
     * INPUT:   Document:  xml-Document
     *          String:    parentName
     *          String:    Meldung
     *
     * RETURN:  Node     wenn gefunden, ansonsten null
     ***************************************************************************/
    private static final Node gibNodeInParent(Document pruefxmlDocument, String parentName, String meldung)
    {
        // Walks every element with local name meldung in document order and climbs through its
        // ancestors, comparing their local names with parentName. The first element with a
        // matching ancestor at any depth wins. The climb ends at the document node, whose local
        // name is null and never matches.
        NodeList nl = null;
        Node n = null;

        // A null parentName gives null at once, because n is still null here.
        if(parentName == null)
        {
            return n;
        }

        nl = pruefxmlDocument.getElementsByTagNameNS("*", meldung);
        if(nl != null)
        {
            if(nl.getLength() > 0)
            {
                for(int i = 0; i < nl.getLength(); i++)
                {
                    n = nl.item(i);
                    Node p = null;
                    if(n != null && n.getParentNode()!= null)
                    {
                        p = n.getParentNode();
                    }
                    while(p != null)
                    {
                        if(parentName.equals(p.getLocalName()))
                        {
                            // Example: for meldung KdNr and parentName Daten,
                            // <Daten><X><KdNr>5</KdNr></X></Daten> is matched two levels up, and
                            // the text node "5" is returned.
                            return n.getFirstChild();
                        }
                        p = p.getParentNode(); // ParentNode des ParentNodes
                    }
                }
            }
            else
            {
                // n is still null here, so an empty list also yields null.
                return n;   // leere Liste
            }
        }

        return null;
    }


    /***************************************************************************
     * gibNodeTest
     *
     * wird uebergeben der lokale Name des Elements; geliefert wird das erste
     * Kind des ersten gefundenen Elements
     *
     * INPUT:   Document:  xml-Document
     *          String:    Meldung
     *
     * RETURN:  Node     wenn gefunden, ansonsten null
     ***************************************************************************/
    private static final Node gibNodeTest(Document pruefxmlDocument, String meldung)
    {
        // Same lookup as gibNode but on a document passed in, so it needs no instance state. It
        // returns the first child of the first element with this local name, or null.
        NodeList nl = null;
        Node n = null;

        nl = pruefxmlDocument.getElementsByTagNameNS("*", meldung);
        if(nl != null)
        {
            if(nl.getLength() > 0)
            {
                n = nl.item(0).getFirstChild();
            }
        }

        return n;
    }


    /***************************************************************************
     * setzeUsg
     *
     * setzt anhand der zweistelligen ArtAnfr uSg (MDF, SLT, BAS, RIS oder PKB)
     * und merkt sich die ArtAnfr
     *
     * INPUT:   String:  NodeValue
     ***************************************************************************/
    private void setzeUsg(String nodeValue)
    {
        // Request types 01, 02, 03 and 52 give MDF; 04 gives SLT; 21 and 22 give BAS; 31, 32 and
        // 61 give RIS; 41 and 42 give PKB. Each recognised value is also kept in artanfr. Any
        // other value, including one with surrounding blanks, changes neither field.
        if(nodeValue.equals("01") || nodeValue.equals("02") || nodeValue.equals("03") || nodeValue.equals("52"))
        {
            uSg = USG_RBM;
            artanfr = nodeValue;
        }
        else if (nodeValue.equals("04"))
        {
            uSg = USG_SLT;
            artanfr = nodeValue;
        }
        else if (nodeValue.equals("21") || nodeValue.equals("22"))
        {
            uSg= USG_RUR;
            artanfr = nodeValue;
        }
        else if (nodeValue.equals("31") || nodeValue.equals("32"))
        {
            uSg = USG_ZFA;
            artanfr = nodeValue;
        }
        else if (nodeValue.equals("41") || nodeValue.equals("42"))
        {
            uSg = USG_PKB;
            artanfr = nodeValue;
        }
        else if (nodeValue.equals("61"))
        {
            uSg = USG_ZFA;
            artanfr = nodeValue;
        }
    }


    /***************************************************************************
     * public final void returnToSender(SN_Nachrichteninfo pNachrInfo)
     *
     * In dieser Methode werden Sender und Empfaenger der Nachricht auf den
     * technischen Absender gesetzt, so dass die Nachricht an ihn
     * zurueckgeht.
     *
     * INPUT:   SN_Nachrichteninfo     pNachrInfo      (Nachrichteninfo-Objekt)
     *
     * OUTPUT:  SN_Nachrichteninfo     pNachrInfo
     ***************************************************************************/
    public final void returnToSender(SN_Nachrichteninfo pNachrInfo)
    {
        // The address type comes from the first character of the technical sender: 'V' gives type
        // 3, anything else type 4. For example, "V1234" sets sender and recipient to type 3
        // "1234", and "D70" sets them to type 4 "70". The order number becomes a blank.
        int dlvu = 4;

        if(technischerAbsender.vudl.charAt(0) == 'V')
            dlvu = 3;

        pNachrInfo.setzeSender(dlvu, technischerAbsender.vudl.substring(1), " ");
        pNachrInfo.setzeEmpfaenger(dlvu, technischerAbsender.vudl.substring(1), " ");
        pNachrInfo.setzeOrdnungsnummer(" ");
    }


    /***************************************************************************
     * holeXMLAttribut
     *
     * liefert den Wert des Attributs mit dem uebergebenen Namen am Knoten.
     *
     * INPUT:   Node              pKnoten             (Knoten)
     *          String            pAName              (Attributname)
     *
     * RETURN:  String            null wenn nicht gefunden,
     *                            sonst Wert des Attributs
     ***************************************************************************/
    private String holeXMLAttribut(Node pKnoten,
    		   					   String pAName)
    {
        // getNamedItem matches the attribute by its qualified name, so a prefixed attribute must
        // be requested with its prefix. Nodes without an attribute map give null.
        String rueckgabe = null;

        NamedNodeMap nnm = pKnoten.getAttributes();
        if(nnm != null)
        {
            Node attributeNode = nnm.getNamedItem(pAName);
            if(attributeNode != null)
            {
                rueckgabe = attributeNode.getNodeValue();
            }
        }

        return rueckgabe;
    }


    /***************************************************************************
     * public boolean istSenderichtungDLVU(int pNachrichtentyp)
     *
     * In dieser Methode wird anhand des Nachrichtentyps geprueft, ob die
     * Senderichtung DL-VU ist.
     *
     * INPUT:   int     pNachrichtentyp     (Art der gesendeten Nachricht)
     *
     * RETURN:  boolean       true: DL-VU  false: VU-DL
     ***************************************************************************/
    @Override
    public boolean istSenderichtungDLVU(int pNachrichtentyp)
    {
    	// Only types 70 and 71 count as VU to DL. Every other value, including 72, 80, 89 and
    	// unknown numbers, counts as DL to VU.
    	if(pNachrichtentyp == 70 || pNachrichtentyp == 71)
    	{
    		return false;
    	}
    	else
    	{
        	return true;
    	}
    }


    /***************************************************************************
     * steuerVerarbeitung
     *
     * Diese Methode reicht die Parameter an steuereMQS weiter.
     *
     * INPUT:   SN_Data_Array     pVudl                  (Array der bedienten Vudl's)
     *
     *          String            pGdvNetzServer         (Server des GDV-Netzes)
     *          String            pDlNetzServer          (Server des DL-Netzes zum VU)
     *
     *          String            pGdvNetzQMgrName       (Name des QMgr des GDV-Netzes)
     *          String            pDlNetzQMgrName        (Name des QMgr des DL-Netzes zum VU)
     *
     *          int               pGdvNetzQMgrPort       (Port des QMgr des GDV-Netzes)
     *          int               pDlNetzQMgrPort        (Port des QMgr des DL-Netzes zum VU)
     *
     *          String            pGdvNetzChannel        (MQS-Kanal des GDV-Netzes)
     *          String            pDlNetzChannel         (MQS-Kanal des DL-Netzes zum VU)
     *          String            pGdvNetzPrefix         (GDV-Prefix)
     *
     *          String            pId                    (Identifikation der DLL)
     *
     *          SN_Nachrichteninfo     pNachrichtenInfo  (NachrichtenInfo Objekt)
     *
     *          IniFile           pIniDatei              (referenziert Inifile)
     *
     * RETURN:  int                Ergebnis von steuereMQS
     ***************************************************************************/
    @Override
    public int steuerVerarbeitung(SN_Data_Array pVudl,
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
        // Plain delegation to the static steuereMQS, so calling it on any instance has the same
        // effect; its return code is passed on unchanged.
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


    /***************************************************************************
     * public static final int steuereMQS(SN_Data_Array    pVudl,
     *                                   String           pGdvNetzServer,
     *                                   String           pDlNetzServer,
     *                                   String           pGdvNetzQMgrName,
     *                                   String           pDlNetzQMgrName,
     *                                   int              pGdvNetzQMgrPort,
     *                                   int              pDlNetzQMgrPort,
     *                                   String           pGdvNetzChannel,
     *                                   String           pDlNetzChannel,
     *                                   String           pGdvNetzPrefix,
     *                                   String           pId,
     *                                   SN_Nachrichteninfo     pNachrichtenInfo,
     *                                   IniFile          pIniDatei)
     *
     * Steuermethode fuer GDV-Nachrichtenverarbeiter fuer RBM
     *
     * In dieser Methode wird eine Nachricht abgeholt, archiviert, protokolliert
     * und an den Empfaenger versendet.
     *
     * INPUT:   SN_Data_Array     pVudl                  (Array der bedienten Vudl's)
     *
     *          String            pGdvNetzServer         (Server des GDV-Netzes)
     *          String            pDlNetzServer          (Server des DL-Netzes zum VU)
     *
     *          String            pGdvNetzQMgrName       (Name des QMgr des GDV-Netzes)
     *          String            pDlNetzQMgrName        (Name des QMgr des DL-Netzes zum VU)
     *
     *          int               pGdvNetzQMgrPort       (Port des QMgr des GDV-Netzes)
     *          int               pDlNetzQMgrPort        (Port des QMgr des DL-Netzes zum VU)
     *
     *          String            pGdvNetzChannel        (MQS-Kanal des GDV-Netzes)
     *          String            pDlNetzChannel         (MQS-Kanal des DL-Netzes zum VU)
     *          String            pGdvNetzPrefix         (GDV-Prefix)
     *
     *          String            pId                    (Identifikation der DLL)
     *
     *          SN_Nachrichteninfo     pNachrichtenInfo  (NachrichtenInfo Objekt)
     *
     *          IniFile           pIniDatei              (referenziert Inifile)
     *
     * RETURN:  int                0                     ok
     *                             999                   Ende-Nachricht
     *                             998                   ignorierte Ende-Nachricht
     *                            -1                     Fehler
     ***************************************************************************/
    public static final int steuereMQS(SN_Data_Array    pVudl,
                                  String           pGdvNetzServer,
                                  String           pDlNetzServer,
                                  String           pGdvNetzQMgrName,
                                  String           pDlNetzQMgrName,
                                  int              pGdvNetzQMgrPort,
                                  int              pDlNetzQMgrPort,
                                  String           pGdvNetzChannel,
                                  String           pDlNetzChannel,
                                  String           pGdvNetzPrefix,
                                  String           pId,
                                  SN_Nachrichteninfo     pNachrichtenInfo,
                                  IniFile          pIniDatei)
    {
        // Handles at most one message per call. Once the queue managers exist, every path ends
        // with a protocol update and closing of the managers. Each step runs only when the
        // previous one returned 0. An error notice that was sent sets dbstatus -1, and a
        // successful forward sets 1.
        int rueckgabewert = 0;
        SN_Data_FehlerListe fehlerliste = new SN_Data_FehlerListe();
        SN_Data_Bytearray fehlernachricht = new SN_Data_Bytearray();

    	// A new technical sender object per call. nachrichtenabholung writes the VUDL of the queue
    	// that was read into it, and the instance methods reached through the factory see it
    	// through the shared static field.
    	technischerAbsender = new SN_Data_VUDL();
    	SN_Data_String eindeutigerDateiname = new SN_Data_String();
    	SN_Data_String protokollDatum = new SN_Data_String();
    	SN_Data_String protokollZeit = new SN_Data_String();
    	SN_Data_VUDL empfaenger = new SN_Data_VUDL();

        /** GDV MQS - Initialisierung *************************************************************************************/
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

        // Without queue managers the method returns -1 at once, writing no protocol entry and
        // closing nothing.
        if(mTab == null)
            return -1;

    	// Indices 0 and 1 are the source managers of the GDV and DL networks, used for reading.
    	// Indices 2 and 3 are the target managers, passed to every send.
    	SN_MQSManager qMgrGDV     = mTab[0];
    	SN_MQSManager qMgrDL      = mTab[1];
    	SN_MQSManager qMgrZielGDV = mTab[2];
    	SN_MQSManager qMgrZielDL  = mTab[3];

        /***************************************************************************/

        try
        {
            /*** Nachrichten-Abholung von den Queues ****************************/
            rueckgabewert = nachrichtenabholung(pNachrichtenInfo,
                              technischerAbsender,
                              pVudl,
                              qMgrGDV,
                              qMgrDL,
                              pGdvNetzPrefix,
                              pId,
                              pIniDatei);

            /*** Nachricht konvertierbar ? **************************************/
            boolean konvertierungsfehler = (rueckgabewert == 1) ? true : false;
            // The fetch result is kept because rueckgabewert is reused for the next call. -1 means
            // no message, 1 a message that could not be converted, and 0 a normal message.
            int rueckNachhol = rueckgabewert;

            /*** eindeutigen Dateinamen ermitteln *******************************/
            rueckgabewert = SN_Namensgebung.gibEindeutigenDateinamen(technischerAbsender,
                                                                           eindeutigerDateiname,
                                                                           protokollDatum,
                                                                           protokollZeit);


            // If no unique file name could be created, every following step is skipped, and the
            // non-zero code later produces status SYSTEMFEHLER.
            if (rueckgabewert == 0)
            {
                if (rueckNachhol == -1)
                {   // keine Nachricht abgeholt: Systemfehler !
                    // Without a message only a protocol entry named "Systemfehler" is written and
                    // nothing is archived.
                    eindeutigerDateiname.s = "Systemfehler";

                    // 1. P-Eintrag
                    clearDbVariable();
                    dbarchivname = eindeutigerDateiname.s;

                    // P-Eintrag 1: Empfang der Nachricht aus dem GDV-Netz
                    rueckgabewert = SN_Steuerung.schreibePEintrag(pNachrichtenInfo,
											 					  eindeutigerDateiname,
											 					  protokollDatum,
											 					  protokollZeit,
											                      technischerAbsender,
											 					  pIniDatei);

                    // A failed protocol entry keeps its own code; only a successful one returns
                    // the fetch error -1.
                    if (rueckgabewert == 0)
                    {
                        rueckgabewert = rueckNachhol;
                    }
                }
                else
                {
                    // kompletter Regelablauf
                    /*** archiviere Nachricht *******************************************/
                    rueckgabewert = SN_Steuerung.archivierung(pNachrichtenInfo,
                                                                   eindeutigerDateiname,
						                                           pIniDatei);

                    // Archiving comes before the first protocol entry, and a failed archive skips
                    // all further steps.
                    if (rueckgabewert == 0)
                    {
                        // notwendige Daten fuer Datenbank-Archiv mit Struktur
                        clearDbVariable();
                        dbarchivname = eindeutigerDateiname.s;

                        // P-Eintrag 1: Empfang der Nachricht aus dem GDV-Netz
                        rueckgabewert = SN_Steuerung.schreibePEintrag(pNachrichtenInfo,
                        								eindeutigerDateiname,
                        								protokollDatum,
                        								protokollZeit,
                                                        technischerAbsender,
                        								pIniDatei);

                        if (rueckgabewert == 0)
                        {
                            // vorhandene Konvertierungs-Fehler versenden
                            if (konvertierungsfehler)
                            {
                                // Unconvertible message: an error list of type 4 is sent to the
                                // technical sender, and the message is never parsed.
                                System.out.print("Codepage-Konvertierung: nicht lesbare Nachricht von " + technischerAbsender.vudl);
                                SN_AuslesungsFehler vFehler = new SN_AuslesungsFehler("Codepage-Konvertierung der Nachricht misslungen.", pNachrichtenInfo);
                                fehlerliste.fl = new SN_FehlerListe();
                                fehlerliste.fl.setzeFehlerart(4);
                                fehlerliste.fl.hinzufuegenFehler(vFehler);

                                rueckgabewert = fehlerVersenden(technischerAbsender,
                                                                fehlernachricht,
                                                                fehlerliste,
                                                                pNachrichtenInfo,
                                                                qMgrZielGDV,
                                                                qMgrZielDL,
                                                                pGdvNetzPrefix,
                                                                pId,
																sachGebiet,
																pIniDatei);

                                // Datenbank-Archiv mit Struktur
                                if (rueckgabewert == 0)
                                {
                                    dbstatus = -1;
                                    dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                }
                                if (rueckgabewert == 0) { rueckgabewert = 0; }
                            }
                            else
                            {
                                // Nachricht pruefen
                                fehlerliste.fl = new SN_FehlerListe();                             // neue leere Fehlerliste

                                SN_UtilSG utilFabrik = pNachrichtenInfo.gibUFabrik();
                                // Parsing runs through the factory object of the message info, so
                                // the parse state ends up in that object, and the fuelleNI called
                                // below on the same object reads it.
                                rueckgabewert = utilFabrik.pruefeKommandoNachricht(pNachrichtenInfo, pIniDatei);

                                // 0 from the parse step marks an end message, which is recorded
                                // with type 0 and not forwarded. The instance number check after
                                // the try decides between 999 and 998.
                                if (rueckgabewert == 0)
                                {
                                    // Ende-Nachricht wird nicht weitergeleitet
                                    dbnachrichtentyp = 0;
                                    dbordnungsnummer = "Ende-Nachricht";

                                    rueckgabewert = 999;    // Ende-Nachricht
                                }
                                else
                                {
                                    // rueckgabewert < 0: Nachricht konnte nicht geparst werden
                                    boolean parserFehler = false;

                                    // A negative result is a parse error. If the technical sender
                                    // is not D70, an error notice of type 3 goes back and
                                    // processing stops. For D70 the flag stays false and fuelleNI
                                    // still runs; with the parser of this class it finds no
                                    // document and addresses the message back to its technical
                                    // sender.
                                    if(rueckgabewert < 0)
                                    {
                                        // Parser-Fehler !!!
                                        uSg = USG_RBM;

                                        if(!(technischerAbsender.vudl.equals("D70")))
                                        {
                                            parserFehler = true;

                                            SN_Fehler fehler = null;
                                            fehler = new SN_VersendungsFehler("D70-Nachricht mit Parserfehler !", pNachrichtenInfo);
                                            // Error type 3 is the same code used below for
                                            // undeliverable messages. The error is also written to
                                            // the log file before it is sent.
                                            fehlerliste.fl.setzeFehlerart(3);
                                            fehlerliste.fl.hinzufuegenFehler(fehler);

                                            // Fehlerliste in Protokolldatei aufnehmen
                                            SN_Fehlerbehandlung.behandleFehler(2, 9999, "D70-Nachricht mit Parserfehler !", pIniDatei);

                                            rueckgabewert = fehlerVersenden(technischerAbsender,
                                                                            fehlernachricht,
                                                                            fehlerliste,
                                                                            pNachrichtenInfo,
                                                                            qMgrZielGDV,
                                                                            qMgrZielDL,
                                                                            pGdvNetzPrefix,
                                                                            pId,
                                                                       		sachGebiet,
                                                                       		pIniDatei);

                                            if (rueckgabewert == 0)
                                            {
                                                // Datenbank-Archiv mit Struktur
                                                dbstatus = -1;
                                                dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                            }
                                            if (rueckgabewert == 0) { rueckgabewert = 0; }
                                        }
                                    }

                                    if (!parserFehler)
                                    {
                                        // fuelleNI sets message type, sender, recipient, order
                                        // number and date in the info. Its 0 also covers the
                                        // return-to-sender cases, so those pass through the same
                                        // recipient checks.
                                        rueckgabewert = utilFabrik.fuelleNI(pNachrichtenInfo);

                                        if  (rueckgabewert == 0)
                                        {
                                            // fuer Datenbank-Archiv mit Struktur
                                            dbnachrichtentyp = pNachrichtenInfo.gibNachrichtentyp();
                                            dbordnungsnummer = pNachrichtenInfo.gibOrdnungsnummer();

                                            // technischen Empfaenger ermitteln
                                            if (rueckgabewert == 0)
                                            {
                                                // empfaenger aus den Nachrichteninfos belegen
                                                rueckgabewert = utilFabrik.extrahiereEmpfaengerQVUDL(empfaenger, pIniDatei, pNachrichtenInfo, technischerAbsender);

                                                // A recipient type other than 3 or 4 is logged and
                                                // ends processing with -1, which later becomes
                                                // status SYSTEMFEHLER.
                                                if (rueckgabewert != 0)
                                                {
                                                    SN_Fehlerbehandlung.behandleFehler(2, 9999, "Die Nachricht enthält einen unbekannten Empfaengertyp!", pIniDatei);
                                                    rueckgabewert = -1;
                                                }
                                                else
                                                {
                                                    // The mapped VUDL, possibly replaced from
                                                    // EMPFANGSVUDL, is stored in the info before
                                                    // zustellerlaubnis checks it.
                                                    pNachrichtenInfo.setzeEmpfaengerZA(empfaenger.vudl, "");

                                                    // Pruefung auf Zustellerlaubnis
                                                    rueckgabewert = SN_Steuerung.zustellerlaubnis(pNachrichtenInfo,
                                                                                                        fehlerliste,
                                                                                                        technischerAbsender,
                                                                                                        pIniDatei);

                                                    if  (rueckgabewert == 0)
                                                    {
                                                        // zustellerlaubnis can return 0 while recording
                                                        // violations in the error list. A non-empty list
                                                        // means delivery is not allowed: the recipient is
                                                        // derived again, logged as dbempfaenger, and the
                                                        // error list is sent.
                                                        if(!(fehlerliste.fl.keineFehler()))
                                                        {
                                                            // Zustellerlaubnis mit Fehlern: Empfaenger neu bestimmen und Fehler versenden
                                                            rueckgabewert = pNachrichtenInfo.gibUFabrik().extrahiereEmpfaengerQVUDL(empfaenger, pIniDatei, pNachrichtenInfo, technischerAbsender);
                                								// If the second derivation fails, it is logged and
                                								// processing ends with -1 instead of sending the
                                								// error list.
                                								if (rueckgabewert != 0)
                                								{
                                									SN_Fehlerbehandlung.behandleFehler(2, 9999,"Die Nachricht enthält einen unbekannten Empfaengertyp!", pIniDatei);
                                									rueckgabewert = -1;
                                								}

                                							    else
                                							    {
		                                                        // Datenbank-Archiv mit Struktur
		                                                        dbempfaenger = empfaenger.vudl;

		                                                        if (rueckgabewert == 0)
		                                                        {
		                                                            // Problem: nicht zustellbar wg. unerlaubtem Empfaenger
		                                                            rueckgabewert = fehlerVersenden(technischerAbsender,
		                                                                                            fehlernachricht,
		                                                                                            fehlerliste,
		                                                                                            pNachrichtenInfo,
		                                                                                            qMgrZielGDV,
		                                                                                            qMgrZielDL,
		                                                                                            pGdvNetzPrefix,
		                                                                                            pId,
		                                                                               		        sachGebiet,
		                                                                               		        pIniDatei);

		                                                            // Datenbank-Archiv mit Struktur
		                                                            if (rueckgabewert == 0)
		                                                            {
		                                                                dbstatus = -1;
		                                                                dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
		                                                            }
		                                                            if (rueckgabewert == 0) { rueckgabewert = 0; }
		                                                        }
                                							    }
                                                        }
                                                        else
                                                        {
                                                            // Datenbank-Archiv mit Struktur
                                                            dbempfaenger = empfaenger.vudl;

                                                            if (rueckgabewert == 0)
                                                            {
                                                                // Empfaenger und bei Empfaenger D70 auch Absender muessen Teilnehmer sein
                                                                boolean teilnehmerFehler = false;
                                                                // The recipient VUDL is checked as a participant
                                                                // first. The sender is checked as well only when
                                                                // that passes and the recipient is D70.
                                                                String fSender = "";
                                                                if(!(pNachrichtenInfo.gibTeilnehmerDaten().istTeilnehmer(empfaenger.vudl)))
                                                                {
                                                                    teilnehmerFehler = true;

                                                                    SN_Fehler fehler = null;
                                                                    fehler = new SN_VersendungsFehler("Empfaenger ist kein Teilnehmer!", pNachrichtenInfo);
                                                                    fehlerliste.fl.setzeFehlerart(3);   // 3: Nachricht konnte nicht zugestellt werden !
                                                                    fehlerliste.fl.hinzufuegenFehler(fehler);

                                                                    // Fehlerliste in Protokolldatei aufnehmen
                                                                    SN_Fehlerbehandlung.behandleFehler(2, 9999, "Die Nachricht enthält einen unbekannten Empfaenger " + empfaenger.vudl + " !", pIniDatei);

                                                                    rueckgabewert = fehlerVersenden(technischerAbsender,
                                                                                                    fehlernachricht,
                                                                                                    fehlerliste,
                                                                                                    pNachrichtenInfo,
                                                                                                    qMgrZielGDV,
                                                                                                    qMgrZielDL,
                                                                                                    pGdvNetzPrefix,
                                                                                                    pId,
                                                                                      		        sachGebiet,
                                                                                      		        pIniDatei);

                                                                    // Datenbank-Archiv mit Struktur
                                                                    if (rueckgabewert == 0)
                                                                    {
                                                                        dbstatus = -1;
                                                                        dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                                                    }
                                                                    if (rueckgabewert == 0) { rueckgabewert = 0; }
                                                                }

                                                                else if(!teilnehmerFehler)
                                                                {
                                                                    // Only recipient D70 triggers the sender check. For
                                                                    // any other recipient fSender stays empty and the
                                                                    // message goes straight on to forwarding.
                                                                    if(empfaenger.vudl.equals("D70"))
                                                                    {
                                                                        // The sender VUDL is rebuilt with its network
                                                                        // prefix: type 3 gives "V" plus the number, any
                                                                        // other type "D". For example, type 4 "70" gives
                                                                        // "D70".
                                                                        if(pNachrichtenInfo.gibSendertyp() == 3)
                                                                        {
                                                                            fSender = "V" + pNachrichtenInfo.gibSenderVUDL().trim();
                                                                        }
                                                                        else
                                                                        {
                                                                            fSender = "D" + pNachrichtenInfo.gibSenderVUDL().trim();
                                                                        }

                                                                        if(!(pNachrichtenInfo.gibTeilnehmerDaten().istTeilnehmer(fSender)))
                                                                        {
                                                                            teilnehmerFehler = true;

                                                                            SN_Fehler fehler = null;
                                                                            // This error is created without the message info,
                                                                            // unlike the other errors built here.
                                                                            fehler = new SN_VersendungsFehler("Absender ist kein Teilnehmer!", null);
                                                                            fehlerliste.fl.setzeFehlerart(3);   // 3: Nachricht konnte nicht zugestellt werden !
                                                                            fehlerliste.fl.hinzufuegenFehler(fehler);

                                                                            rueckgabewert = fehlerVersenden(technischerAbsender,
                                                                                                            fehlernachricht,
                                                                                                            fehlerliste,
                                                                                                            pNachrichtenInfo,
                                                                                                            qMgrZielGDV,
                                                                                                            qMgrZielDL,
                                                                                                            pGdvNetzPrefix,
                                                                                                            pId,
        																		       		                sachGebiet,
        																		       		                pIniDatei);

                                                                            // Datenbank-Archiv mit Struktur
                                                                            if (rueckgabewert == 0)
                                                                            {
                                                                                dbstatus = -1;
                                                                                dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                                                            }
                                                                            if (rueckgabewert == 0) { rueckgabewert = 0; }
                                                                        }
                                                                    }

                                                                    if(teilnehmerFehler)
                                                                    {
                                                                        // Fehler wurde bereits versendet
                                                                    }

                                                                    else
                                                                    {
                                                                        // The only place where the message itself is
                                                                        // forwarded: its original bytes go to the mapped
                                                                        // recipient VUDL. The result is -1 for a system
                                                                        // error, 0 for success, and anything else for an
                                                                        // unreachable recipient.
                                                                        rueckgabewert = nachrichtenVersendung(empfaenger,
                                                                                                              pNachrichtenInfo.gibNachricht().bytearray,
                                                                                                              pNachrichtenInfo,
                                                                                                              qMgrZielGDV,
                                                                                                              qMgrZielDL,
                                                                                                              pGdvNetzPrefix,
                                                                                                              pId,
                                                                                                    		  sachGebiet,
                                                                                                    		  pIniDatei,
                                                                                                    		  false,
                                                                                                    		  false,
                                                                                                    		  0);

                                                                        // -1 is kept as the return value and becomes status
                                                                        // -2 SYSTEMFEHLER after the try.
                                                                        if(rueckgabewert == -1)
                                                                        {
                                                                            // Systemfehler: Status wird unten gesetzt
                                                                        }
                                                                        else if(rueckgabewert == 0)
                                                                        {
                                                                            // Datenbank-Archiv mit Struktur
                                                                            dbstatus = 1;
                                                                            // The status description logs the recipient as
                                                                            // derived from the message, before any EMPFANGSVUDL
                                                                            // mapping.
                                                                            dbstatusbeschreibung = empfaenger.vudlOrg;

                                                                            if (rueckgabewert == 0) { rueckgabewert = 0; }
                                                                        }
                                                                        else
                                                                        {
                                                                            // Versendung fehlgeschlagen: Empfaenger nicht erreichbar

                                                                            SN_VersendungsFehler vFehler = new SN_VersendungsFehler("Der angegebene Empfaenger ist kein SN-Teilnehmer!", pNachrichtenInfo);
                                                                            // An unreachable recipient is answered with a type 3
                                                                            // error notice to the technical sender. If that send
                                                                            // succeeds, the overall result is 0.
                                                                            fehlerliste.fl.setzeFehlerart(3);   // 3: Nachricht konnte nicht zugestellt werden !
                                                                            fehlerliste.fl.hinzufuegenFehler(vFehler);

                                                                            rueckgabewert = fehlerVersenden(technischerAbsender,
                                                                                                            fehlernachricht,
                                                                                                            fehlerliste,
                                                                                                            pNachrichtenInfo,
                                                                                                            qMgrZielGDV,
                                                                                                            qMgrZielDL,
                                                                                                            pGdvNetzPrefix,
                                                                                                            pId,
                                                                                              		        sachGebiet,
                                                                                              		        pIniDatei);

                                                                            // Datenbank-Archiv mit Struktur
                                                                            if (rueckgabewert == 0)
                                                                            {
                                                                                dbstatus = -1;
                                                                                dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                                                                            }
                                                                            if (rueckgabewert == 0) { rueckgabewert = 0; }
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
        catch (Exception e)
        {
            SN_Fehlerbehandlung.behandleFehler(2,
												9999,
												"!!!Unerwartete Exception in der Steuerung: "+e, pIniDatei);
            e.printStackTrace();
            rueckgabewert = -1;
        }

        // An end message counts only if the inherited ipAppNr equals the number of the running
        // message processor. Otherwise it becomes 998, is logged as ignored, and ends with
        // verarbflag false.
        if (rueckgabewert == 999) // Ende-Nachricht
        {
            // Ende-Nachricht einer anderen Instanz wird ignoriert
            if (!ipAppNr.equals(SN_GDVNachrichtenverarbeiter.getIpAppNr()))
            {
                rueckgabewert = 998;
            }
        }

        int rc = rueckgabewert;

        // verarbflag, which is passed to schliesseQmgr, is true only for 0 and 999. It is cleared
        // again if the protocol update fails.
        boolean verarbflag = (rueckgabewert == 0 || rueckgabewert == 999) ? true : false;

        // Any code other than 0, 999 and 998 overwrites the status with -2 SYSTEMFEHLER, even when
        // an error status was set earlier.
        if (rc != 0 && rc != 999)
        {
            if (rc == 998)
            {
                dbstatus = 0;
                dbstatusbeschreibung = "Ignorierte Ende-Nachricht";
            }

            else
            {
                dbstatus = -2;
                dbstatusbeschreibung = "SYSTEMFEHLER";
            }
        }

        // Groesse der Nachricht
        dblaenge = pNachrichtenInfo.gibNachrichtenLaenge();
        // Length and start time are read and then cleared in the info, so the next message on the
        // same info object starts with fresh values.
        pNachrichtenInfo.loescheNachrichtenLaenge();

        // Verarbeitungsdauer
        dbdauer = pNachrichtenInfo.gibVerarbeitungsDauer();
        pNachrichtenInfo.loescheStartZeit();

        // Erstellungsdatum: Nachrichtendatum verwenden
        dberstellung = pNachrichtenInfo.gibErstDatum() + pNachrichtenInfo.gibErstUhrzeit();
        // Creation date and time are joined and trimmed, so a blank time leaves only the date.
        dberstellung = dberstellung.trim();

        int rc1 = 0;

        // The single protocol update for the message. It carries all db fields collected above
        // plus the static uSg and artanfr.
        rc1 = SN_Steuerung.aktualisierePEintrag(pNachrichtenInfo,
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
                                               uSg,
                                               artanfr);

        if (rc1 != 0)
        {
            verarbflag = false;
        }

        // The queue managers are closed on every path that gets this far. The returned code
        // prefers the processing result, then the protocol update, then the close result. For
        // example, rc 0 and rc1 0 return the close result, while rc 998 returns 998 whatever the
        // others are.
        rueckgabewert = schliesseQmgr(pIniDatei, qMgrGDV, qMgrDL, qMgrZielGDV, qMgrZielDL, verarbflag);

        if (rc != 0) {
            return rc;
        }
        if (rc1 != 0) {
            return rc1;
        }
        return rueckgabewert;
    }


    /***************************************************************************
     * public static int nachrichtenabholung(SN_Nachrichteninfo pNachrichtenInfo,
     *                                       SN_Data_VUDL       pTechnischerAbsender,
     *                                       SN_Data_Array      pVudlArray,
     *                                       SN_MQSManager      pQMgrGDV,
     *                                       SN_MQSManager      pQMgrDL,
     *                                       String             pGdvNetzPrefix,
     *                                       String             pId,
     *                                       IniFile            pIniDatei)
     *
     * Die VUDLs aus dem Array werden der Reihe nach abgefragt, bis eine
     * Nachricht gelesen wurde oder ein Fehler (ausser Leer-Fehler) auftritt.
     *
     * Ist kein Fehler aufgetreten, so wird die Nachrichtenlaenge festgestellt
     * und die Startzeit gesetzt.
     *
     * INPUT:   SN_Nachrichteninfo  pNachrichtenInfo    (NachrichtenInfo Objekt)
     *          SN_Data_VUDL        pTechnischerAbsender(VUDL der abgefragten Queue)
     *          SN_Data_Array       pVudlArray          (Array der abzufragenden VUDLs)
     *          SN_MQSManager       pQMgrGDV            (MQS Queuemanager GDV)
     *          SN_MQSManager       pQMgrDL             (MQS Queuemanager VU)
     *          String              pGdvNetzPrefix      (GDV-Prefix)
     *          String              pId                 (Identifikation der DLL)
     *          IniFile             pIniDatei           (referenziert settings.ini)
     *
     * OUTPUT:  SN_Data_VUDL        pTechnischerAbsender
     *
     * RETURN:  int                 0:  Nachricht geholt
     *                             -1: Systemfehler
     *                              1: Nachricht nicht konvertierbar
     ***************************************************************************/
    public static final int nachrichtenabholung(SN_Nachrichteninfo pNachrichtenInfo,
                                          SN_Data_VUDL       pTechnischerAbsender,
                                          SN_Data_Array      pVudlArray,
                                          SN_MQSManager      pQMgrGDV,
                                          SN_MQSManager      pQMgrDL,
                                          String             pGdvNetzPrefix,
                                          String             pId,
                                          IniFile            pIniDatei)
    {
        // Tries the configured VUDLs one at a time, taking the next array position on every
        // attempt. It stops when a read returns a code other than 4, then maps that code to 0, 1
        // or -1.
        int rueckgabewert = 0;
        int fehler = 0;
        boolean nachrichtGeholtOderFehler = false;
        String absender = "";

        int start = 0;
        // ende is the number of VUDLs, and start counts attempts so the loop pauses once per
        // round. With three VUDLs, attempts 1 to 3 raise start to 3. Attempt 4 sleeps NOMESSAGEMTW
        // milliseconds and resets start to 1, so attempts 7, 10 and so on sleep again before
        // reading.
        int ende = pVudlArray.gibArray().length;

        String mtw = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "NOMESSAGEMTW");
        // PERSPRUEFUNG is upper-cased, so "ein" also enables the persistence check below.
        String persPruefung = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "PERSPRUEFUNG").toUpperCase();
        int millisToWait = 0;
        // An empty NOMESSAGEMTW means no pause. A non-numeric value throws NumberFormatException,
        // which steuereMQS catches as an unexpected exception.
        if (!mtw.isEmpty())
            millisToWait = Integer.parseInt(mtw);
        int letztesSignal = 0;

        while (!nachrichtGeholtOderFehler)
        {
            // naechsten VUDL aus dem Array nehmen
            pTechnischerAbsender.vudl = pVudlArray.gibArrayElement(pVudlArray.gibPos());
            pVudlArray.naechstePos();

            // Name der Eingangsqueue
            absender = pGdvNetzPrefix + "." + pTechnischerAbsender.vudl + ".IN";

            // The input queue name built above is prefix, VUDL and ".IN"; for example, prefix P
            // and VUDL D70 give "P.D70.IN". fehler is reset for this attempt.
            fehler = 0;

            // nach einem vollstaendigen Durchlauf durch alle VUDLs warten
            if (start < ende) {
                start++;
            } else {
                try {
                    Thread.sleep(millisToWait);
                } catch (InterruptedException ie) {
                    // An interruption during the pause restores the interrupt flag and ends the
                    // fetch with -1, which steuereMQS treats as no message.
                    Thread.currentThread().interrupt();
                    return -1;
                };
                start = 1;
            }

            // Persistenz-Kennzeichen vorbelegen
            SN_Nachrichtenauslesung.persistent = 1;

            // Zeichensatz fuer das Lesen aus der Ini-Datei
            int characterSetGet = 0;
            try {
                // A missing or non-numeric CHARACTERSETGET entry for the VUDL gives 0.
                characterSetGet = Integer.parseInt(pIniDatei.getValue("CHARACTERSETGET", pTechnischerAbsender.vudl));
            } catch (Exception e) {
                characterSetGet = 0;
            }

            /** 1. Nachricht vom GDV-QMgr lesen *************************************************/
            fehler = SN_Nachrichtenauslesung.liesNachricht(absender,
                                                           pNachrichtenInfo.gibNachricht(),
                                                           pQMgrGDV.gibQueueManager(),
                                                           pNachrichtenInfo.gibUFabrik().istKonvertierbar(),
                                                           characterSetGet);

            /** 2. sonst vom DL-QMgr lesen ***********************/
            if( fehler == 1 || fehler == 2 || fehler == 4)
            {
                // Codes 1, 2 and 4 from the GDV network manager cause a second read of the same
                // queue name on the DL network manager, and only that second code counts.
                fehler = 0;

                fehler = SN_Nachrichtenauslesung.liesNachricht(absender,
                                                               pNachrichtenInfo.gibNachricht(),
                                                               pQMgrDL.gibQueueManager(),
                                                               pNachrichtenInfo.gibUFabrik().istKonvertierbar(),
                                                               characterSetGet);
            }

            if (fehler == 0)
            {
                // Length and start time are recorded only after a successful read; steuereMQS
                // reads them back for the protocol and then clears them.
                pNachrichtenInfo.setzeNachrichtenLaenge();

                // Beginn der Verarbeitungszeit
                pNachrichtenInfo.setzeStartZeit();

                // persistent is preset to 1 before each read, so only a read that sets it to 0 is
                // reported here. Each queue name is reported once, and only when PERSPRUEFUNG is
                // EIN; the message itself is still processed normally.
                if (SN_Nachrichtenauslesung.persistent == 0 &&
                    !notPersistentQueues.contains(absender) &&
                    persPruefung.equals("EIN"))
                {
                    notPersistentQueues.add(absender);
                    SN_Fehlerbehandlung.behandleFehler(2,
                                                       9999,
                                                       "Eine Nachricht in folgender Queue ist nicht persistent: " + absender,
                                                       pIniDatei);
                }
            }

            // bei fehler 4 die naechste Queue abfragen
            if (fehler != 4)
            {
                // Code 4 keeps the loop going over the VUDLs; any other code, success or error,
                // ends it.
                nachrichtGeholtOderFehler = true;
            }
        }

        /** Weiterverarbeitung auswerten ****************************************************************/

        // Nachricht geholt oder nicht konvertierbar
        if (fehler == 0)
        {
            rueckgabewert = 0;
        }
        else if (fehler == 6)
        {
            // Code 6 means a message was read but could not be converted. steuereMQS still
            // archives it and sends a conversion error notice.
            rueckgabewert = 1;
        }
        else
        // Systemfehler
        {
            // All remaining codes are analysed with both source managers and end as -1.
            analysiereEmpfangsFehler(fehler, pTechnischerAbsender.vudl, pQMgrGDV, pQMgrDL, pIniDatei);
            rueckgabewert = -1;
        }

        return rueckgabewert;
    }


    /***************************************************************************
     * public static int fehlerVersenden(SN_Data_VUDL pVudl,
     *                                   SN_Data_Bytearray pFehlernachricht,
     *                                   SN_Data_FehlerListe pFehlerliste,
     *                                   SN_Nachrichteninfo pNachrichteninfo,
     *                                   SN_MQSManager pQMgrGDV,
     *                                   SN_MQSManager pQMgrDL,
     *                                   String pGdvNetzPrefix,
     *                                   String pId,
     *                                   String pSachGebiet,
	 *                                   IniFile pIniDatei)
     *
     * Es wird die Nachricht als Fehlernachricht versendet; ist der technische
     * Absender D70, wird er auf D98 gesetzt.
     *
     * INPUT:   SN_Data_VUDL          pVudl           (Empfaenger-VUDL)
     *          SN_Data_Bytearray     pFehlernachricht
     *          SN_Data_FehlerListe   pFehlerliste    (Fehlerliste)
     *          SN_Nachrichteninfo    pNachrichtenInfo(NachrichtenInfo Objekt)
     *          SN_MQSManager         pQMgrGDV        (MQS Queuemanager GDV)
     *          SN_MQSManager         pQMgrDL         (MQS Queuemanager VU)
     *          String                pGdvNetzPrefix  (Prefix des GDV-Netzes)
     *          String                pId             (Identifikation der DLL)
     *          String                pSachGebiet     (Sachgebiet)
     *          IniFile               pIniDatei       (referenziert settings.ini)
     *
     * RETURN:  int                   Ergebnis der Versendung
     ***************************************************************************/
    public static int fehlerVersenden(SN_Data_VUDL pVudl,
            				   SN_Data_Bytearray pFehlernachricht,
                               SN_Data_FehlerListe pFehlerliste,
                               SN_Nachrichteninfo pNachrichteninfo,
                               SN_MQSManager pQMgrGDV,
                               SN_MQSManager pQMgrDL,
                               String pGdvNetzPrefix,
                               String pId,
                               String pSachGebiet,
	         				   IniFile pIniDatei)
    {
        // Sends the message bytes held in pNachrichteninfo to pVudl. The second boolean of
        // nachrichtenVersendung is true here, whereas the regular forward in steuereMQS passes
        // false.
        int rueckgabewert = 0;

        // The shared technical sender object itself is changed. steuereMQS passes that same object
        // as pVudl, so a message read from D70 sends its error to D98, and the technical sender
        // stays D98 for the rest of that call.
        if(technischerAbsender.vudl.equals("D70"))
            technischerAbsender.vudl = GDV;

    	rueckgabewert = nachrichtenVersendung(pVudl,
    						 				  pNachrichteninfo.gibNachricht().bytearray,
    										  pNachrichteninfo,
    										  pQMgrGDV,
    										  pQMgrDL,
    										  pGdvNetzPrefix,
    										  pId,
    										  pSachGebiet,
    										  pIniDatei,
    										  false,
                                              true,
    	                                      0);

    	return rueckgabewert;
    }


    /***************************************************************************
     * holeAnbieterZE99
     *
     * ermittelt die Kundennummer des Anbieters aus den Daten einer
     * ZE99-Nachricht (StringDaten oder HexBinaryDaten)
     *
     * RETURN:  String kundenNummer (leer, wenn nicht gefunden)
     ***************************************************************************/
    private String holeAnbieterZE99()
    {
    		// Finds the embedded payload of a ZE99 message, as StringDaten text or HexBinaryDaten
    		// hex, and pulls the first customer number out of it by plain text search. An empty
    		// string means none was found.
    		StringBuffer kundenNummer = new StringBuffer();
    		daten = null;

    		try
    		{
    			// name() compares the qualified name, so a prefixed element such as ns:StringDaten
    			// does not match. HexBinaryDaten is tried only if no StringDaten node exists at
    			// all.
    			String xString = "//child::node() [name()='StringDaten']";
    			Node xnode = XPathAPI.selectSingleNode(xmlDocument, xString);
    			if(xnode != null)
    			{
    					Node fchild = xnode.getFirstChild();

    					if(fchild != null)
                        {
    						daten = fchild.getNodeValue();
                        }
    			}
    			else
    			{
    					xString = "//child::node() [name()='HexBinaryDaten']";
    					xnode = XPathAPI.selectSingleNode(xmlDocument, xString);

    					if(xnode != null)
    					{
    						Node fchild = xnode.getFirstChild();

    						if(fchild != null)
                            {
                                // z.B. <HexBinaryDaten>3c3f786d6c2076657273696f6e3d223122207374616e64616c6f
                                hexdaten  = fchild.getNodeValue();
                                // Two hex digits make one byte, and an odd trailing digit is
                                // ignored. For example, "7f4b" gives anz 2 and bytes 7*16+15 = 127
                                // and 4*16+11 = 75. Character.digit returns -1 for a non-hex
                                // character, which gives a negative sum that is cast without an
                                // exception.
                                int anz = hexdaten.length() / 2;

                                byte[] s = new byte[anz];

                                for(int i = 0; i< anz; i++)
                                {
                                    int zahl = Character.digit(hexdaten.charAt(2*i), 16) * 16 + Character.digit(hexdaten.charAt(2*i + 1), 16);
                                    s[i] = (byte)zahl;
                                }

                                // The decoded bytes become text through the platform default
                                // charset.
                                daten = new String(s);
                             }
                        }
                  }

                  if(daten != null)
                  {
                      // Kundennummer bis zum naechsten '<' lesen
                      int ort = daten.indexOf(SUCHSTRING);
                      // Example: "<KdNr>123</KdNr>" gives "123". Reading stops at the next '<' or
                      // at the end of the text.
                      if(ort != -1)
                      {
                          int anz = daten.length();
                          kundenNummer = new StringBuffer();

                          for(int i = (ort + SUCHSTRING.length()); i < anz; i++)
                          {
                              String zeichen = (daten.substring(i, i+1));

                              if(zeichen.equals("<"))
                              {
                                  break;
                              }

                              kundenNummer = kundenNummer.append(daten.charAt(i));
                          }

                          // For the dummy number the search continues behind the first closing
                          // tag, where 7 is the length of "</KdNr>". The next "KdNr>" found there,
                          // prefixed or not, supplies the number. Without a closing tag or a
                          // further KdNr, the dummy number is returned.
                          if("0212000038".equals(kundenNummer.toString()))  // Dummy-Kundennummer
                          {
                              // naechstes KdNr-Element verwenden
                              String daten2 = daten.substring(ort+SUCHSTRING.length());
                              int s = daten2.indexOf("</KdNr>");

                              // weiter geht es hinter </KdNr>
                              if(s != -1)
                              {
                                  daten2 = daten2.substring(s+7);
                                  int ort2 = daten2.indexOf(SUCHSTRING1);

                                  if(ort2 != -1)
                                  {
                                      kundenNummer = new StringBuffer();
                                      int anz2 = daten2.length();

                                      for(int i = (ort2 + SUCHSTRING1.length()); i < anz2; i++)
                                      {
                                          String zeichen = (daten2.substring(i, i+1));

                                          if(zeichen.equals("<"))
                                          {
                                              break;
                                          }

                                          kundenNummer = kundenNummer.append(daten2.charAt(i));
                                      }
                                  }
                              }
                          }
                      }
                      else
                      {
                          // Without an unprefixed opening tag, the shorter search string also
                          // finds prefixed tags such as "<x:KdNr>". On this path the dummy number
                          // is not replaced.
                          ort = daten.indexOf(SUCHSTRING1);
                          int anz = 0;

                          if(ort != -1)
                          {
                              anz = daten.length();
                              kundenNummer = new StringBuffer();

                              for(int i = (ort + SUCHSTRING1.length()); i < anz; i++)
                              {
                                  String zeichen = (daten.substring(i, i+1));

                                  if(zeichen.equals("<"))
                                  {
                                      break;
                                  }

                                  kundenNummer = kundenNummer.append(daten.charAt(i));
                              }
                          }
                      }
                  }
    		}
    		catch (Exception e)
    		{
    			// On an exception only a message is printed, and whatever was collected so far is
    			// returned.
    			System.out.println("Fehler beim Ermitteln der DokumentStruktur");
    		}

    		return kundenNummer.toString();
    }


    /***************************************************************************
     * holeAnbieterZE99static
     *
     * ermittelt die Kundennummer des Anbieters aus den Daten einer
     * ZE99-Nachricht (StringDaten oder HexBinaryDaten)
     *
     * RETURN:  String kundenNummer (leer, wenn nicht gefunden)
     ***************************************************************************/
    private static String holeAnbieterZE99static(Document pruefxmlDocument, String daten, String hexdaten)
    {
            // Same extraction as holeAnbieterZE99, but on a document passed in and without
            // touching fields. daten is reset to null before use and hexdaten is overwritten, so
            // the argument values passed in do not affect the result.
            StringBuffer kundenNummer = new StringBuffer();
            daten = null;

            try
            {
                    String xString = "//child::node() [name()='StringDaten']";
                    Node xnode = XPathAPI.selectSingleNode(pruefxmlDocument, xString);
                    if(xnode != null)
                    {
                            Node fchild = xnode.getFirstChild();

                            if(fchild != null)
                            {
                                daten = fchild.getNodeValue();
                            }
                    }
                    else
                    {
                            xString = "//child::node() [name()='HexBinaryDaten']";
                            xnode = XPathAPI.selectSingleNode(pruefxmlDocument, xString);

                            if(xnode != null)
                            {
                                    Node fchild = xnode.getFirstChild();

                                    if(fchild != null)
                            {
                                // z.B. <HexBinaryDaten>3c3f786d6c2076657273696f6e3d223122207374616e64616c6f
                                hexdaten  = fchild.getNodeValue();
                                // Same decoding as in holeAnbieterZE99: two hex digits per byte,
                                // and an odd trailing digit is ignored.
                                int anz = hexdaten.length() / 2;

                                byte[] s = new byte[anz];

                                for(int i = 0; i< anz; i++)
                                {
                                    int zahl = Character.digit(hexdaten.charAt(2*i), 16) * 16 + Character.digit(hexdaten.charAt(2*i + 1), 16);
                                    s[i] = (byte)zahl;
                                }

                                daten = new String(s);
                             }
                        }
                  }

                  if(daten != null)
                  {
                      // Kundennummer bis zum naechsten '<' lesen
                      int ort = daten.indexOf(SUCHSTRING);
                      if(ort != -1)
                      {
                          int anz = daten.length();
                          kundenNummer = new StringBuffer();

                          for(int i = (ort + SUCHSTRING.length()); i < anz; i++)
                          {
                              String zeichen = (daten.substring(i, i+1));

                              if(zeichen.equals("<"))
                              {
                                  break;
                              }

                              kundenNummer = kundenNummer.append(daten.charAt(i));
                          }

                          // Same fallback as in holeAnbieterZE99: behind the first "</KdNr>" the
                          // next "KdNr>" replaces the dummy number, if one exists.
                          if("0212000038".equals(kundenNummer.toString()))  // Dummy-Kundennummer
                          {
                              // naechstes KdNr-Element verwenden
                              String daten2 = daten.substring(ort+SUCHSTRING.length());
                              int s = daten2.indexOf("</KdNr>");

                              // weiter geht es hinter </KdNr>
                              if(s != -1)
                              {
                                  daten2 = daten2.substring(s+7);
                                  int ort2 = daten2.indexOf(SUCHSTRING1);

                                  if(ort2 != -1)
                                  {
                                      kundenNummer = new StringBuffer();
                                      int anz2 = daten2.length();

                                      for(int i = (ort2 + SUCHSTRING1.length()); i < anz2; i++)
                                      {
                                          String zeichen = (daten2.substring(i, i+1));

                                          if(zeichen.equals("<"))
                                          {
                                              break;
                                          }

                                          kundenNummer = kundenNummer.append(daten2.charAt(i));
                                      }
                                  }
                              }
                          }
                      }
                      else
                      {
                          ort = daten.indexOf(SUCHSTRING1);
                          int anz = 0;

                          if(ort != -1)
                          {
                              anz = daten.length();
                              kundenNummer = new StringBuffer();

                              for(int i = (ort + SUCHSTRING1.length()); i < anz; i++)
                              {
                                  String zeichen = (daten.substring(i, i+1));

                                  if(zeichen.equals("<"))
                                  {
                                      break;
                                  }

                                  kundenNummer = kundenNummer.append(daten.charAt(i));
                              }
                          }
                      }
                  }
            }
            catch (Exception e)
            {
                    System.out.println("Fehler beim Ermitteln der DokumentStruktur");
            }

            // Returns the number found, the dummy number when no other follows it, or an empty
            // string.
            return kundenNummer.toString();
    }
}
