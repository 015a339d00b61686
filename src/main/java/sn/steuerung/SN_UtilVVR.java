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
 * BESONDERHEITEN:
 * - "VVROutMessage" (Nachrichtentyp 71): Versenderichtung DL -> VU 
 * - "VVRInMessage" (Nachrichtentyp 70): Versenderichtung VU -> DL
 */
public class SN_UtilVVR extends SN_UtilVVR_TC {

 // -- Konstanten ----------------------------------------------------------

  static	public final String 	cvsId 	= "$Id: SN_UtilVVR.java";
 
  /**
   * substring(1) drops the type letter, so "72" is passed as the DL key.
   */
  private static final String 	DIHK	    = "D72";

  // including blank!
  private static final String 	ENDE	    = "ENDE-VVR: ";
  
  // -- Membervariablen -----------------------------------------------------
  private String           createTime      = null;
  /**
   * parser, xmlDocument, prefix and createTime are filled by pruefeKommandoNachricht and read
   * later by fuelleNI. One instance therefore handles one message at a time, and the two calls
   * must run in that order.
   */
  DOMParser                parser          = null;
  Document                 xmlDocument     = null;
  private String           prefix          = null;
  
  // Technischer Absender der Nachricht
  private static SN_Data_VUDL technischerAbsender = null;
  
  // Warteschlangen, fuer die bereits eine Warnung wegen fehlender Persistenz ausgegeben wurde
  private static Vector<String> notPersistentQueues = new Vector<String>();
  
// -- Konstruktor ---------------------------------------------------------
  public SN_UtilVVR() {
    super();
    // One parser is kept and reused for every message this instance handles.
    parser = new DOMParser(); 
  }

  // --Methoden ---------------------------------------------------------------
  /**
   *
   * Prueft, ob es sich um eine Kommandonachricht (Ende-Nachricht) oder um
   * eine normale Nachricht handelt .
   * <p>
   * Bei einer Kommandonachricht beginnt der Inhalt des Elements CreateTime
   * mit "ENDE-VVR: ", ansonsten wird davon ausgegangen, dass es sich um
   * eine normale Nachricht handelt.
   *
   * @param pInfo Info-Objekt mit allen Nachrichtendaten.
   * @param pIniDatei Handle auf das IniDatei-Objekt.
   * @return
   * 0 : Kommandonachricht (Ende-Nachricht) erkannt <br>
   * 1 : keine Kommandonachricht, es ist eine normale Nachricht <br>
   * -1: Fehler bei der Verarbeitung <br>
   */
  @Override
  public int pruefeKommandoNachricht (SN_Nachrichteninfo pInfo, IniFile pIniDatei) {
	// Nachricht
	byte[] testArr = pInfo.gibNachricht().bytearray;
	// Reset so that fuelleNI returns 1 (unknown structure) when this parse fails, instead of
	// working on the previous message's document.
	xmlDocument  = null;
	createTime   = null;
	
	ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(testArr);
	try {
	  // The features are set again before every parse because the parser instance is reused for
	  // all messages. External entities and DTDs are not loaded, so only the message bytes are
	  // read. No encoding is passed, so the parser detects it from the bytes.
	  parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace",false); 
	  // Keine externen Entities und DTDs nachladen
	  parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	  parser.setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());
	  parser.parse(new InputSource(xmlInputStream));
	  xmlDocument = parser.getDocument();
	  
	  // Namespace-Prefix fuer xpath-Ausdruecke ermitteln (bspw. 'ns2', ...)
	  NodeList nL = xmlDocument.getElementsByTagNameNS("*", "CreateTime"); 
	  // The prefix of the first CreateTime element is used for every later XPath expression. For
	  // example, "ns2:CreateTime" gives "ns2:". The expressions compare name(), which is the
	  // qualified name, so the namespace URI is ignored. The other elements searched later are
	  // only found if they carry the same prefix.
	  if ((nL.getLength() > 0) && (nL.item(0).getPrefix() != null)) {
		prefix = new String(nL.item(0).getPrefix()) + ":";
	  }
	  else {
	    prefix = "";	
	  }
	  String xString = "//child::node()[name()='" + prefix +"CreateTime']";

	  Node xnode = XPathAPI.selectSingleNode (xmlDocument, xString);
	  // Gewuenschten Knoten holen
	  if (xnode != null) {
	    // An empty CreateTime element counts as a normal message, with "Ohne" as its creation
	    // time.
	    Node fcnode = xnode.getFirstChild();
	    if (fcnode ==  null) {
	      createTime = "Ohne";
	      return (1);
	    }
	    createTime = fcnode.getNodeValue();
	    // "ENDE-VVR: " is 10 characters, so at least 15 are needed to hold the prefix plus the
	    // five-character app number. A shorter value, even one that starts with the prefix, is
	    // handled as a normal message.
	    if ((createTime != null) && (createTime.length() >= ENDE.length() + 5)) {
	      String ende = createTime.substring(0, ENDE.length());
	      // ipAppNr is taken before the prefix check. It is cleared again below when the prefix
	      // does not match, so it only keeps a value for a real end message.
	      ipAppNr = createTime.substring(ENDE.length(), ENDE.length() + 5).trim();
	      if (! ende.equals(ENDE)) {
    	    ipAppNr = "";
	        return (1);
	      }
	  	return (0);
	  }
	  }
	} catch (Exception e) {
	  // Fehler bei der Verarbeitung
	  return (-1);
	}
	// Also reached when no CreateTime element exists, so that case is treated as a normal message
	// too.
	return (1);
  }
  

  /**
   * Ermittelt den Empfaengerschluessel der Nachricht zwischen Vu und DL an Hand der von der Zwischenschicht erkannten
   * Nachrichteninformationen.
   * <br>
   * @param pVudl wird durchgereicht
   * @param pIniDatei wird durchgereicht
   * @param pNachrInfo wird durchgereicht
   * @param pTechnischerAbsender wird durchgereicht
   * @return 
   * 0 : alles richtig, d.h. die VUDL kann bestimmt werden <br>
   * -1: wenn der Empfaengertyp nicht erkannt wurde/unbekannt war <br>
   */
  @Override
  public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, 
		  							   IniFile pIniDatei, 
		  							   SN_Nachrichteninfo pNachrInfo, 
		  							   SN_Data_VUDL pTechnischerAbsender) {

    int rueckgabewert = 0;
    
    try {
      // Receiver type 3 builds a "V" key and type 4 builds a "D" key. Any other type gives -1.
      if (pNachrInfo.gibEmpfaengertyp() != 3) {
      
    	// Empfaengertyp 4: der DL ist der qualifizierte Empfaenger
        if (pNachrInfo.gibEmpfaengertyp() == 4) {
        	
	      pVudl.vudl    = "D" + pNachrInfo.gibEmpfaengerVUDL().trim();
	      pVudl.vudlOrg = pVudl.vudl;

	      // Umsetzung ggf. durch Eintrag in ini-Datei
	      
		  String neuVU = "";
		  // A non-empty entry in section EMPFANGSVUDL, under the composed key, replaces that key.
		  neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);
          
          if (neuVU.length() != 0) {
             pVudl.vudl = neuVU;
          }
           
	      rueckgabewert = 0;
          return rueckgabewert;
	    }
        rueckgabewert = -1;
      
        // Empfaengertyp 3: ein VU ist der qualifizierte Empfaenger
      } else {

    	pVudl.vudl = "";
    	String v = "V" + pNachrInfo.gibEmpfaengerVUDL().trim();
    	String g = "G" + pNachrInfo.gibEmpfaengerVUGDLP().trim();
    	// Wenn keine VUGDLP angegeben, steht in g nur 'G', was nicht stimmt und
    	// auf ein leeres VUGDLP geaendert wird.
    	if (g.length() == 1) g = ""; 
        // For example, "V" + "1234" + "G" + "01" gives "V1234G01". With an empty VUGDLP it gives
        // just "V1234".
        pVudl.vudl = v + g;
        pVudl.vudlOrg   = pVudl.vudl;

        // Umsetzung ggf. durch Eintrag in ini-Datei
        
	    String neuVU = "";
		neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);
        
        if (neuVU.length() != 0) {
           pVudl.vudl = neuVU;
        }
         
        rueckgabewert = 0;	      
        return rueckgabewert;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Reached for an unknown receiver type (-1) or after an exception. In the exception case, the
    // value set so far is returned.
    return (rueckgabewert);
  }
  
  
  /**
    * Fuellt das Nachrichteninfo-Objekt mit Informationen zur Nachricht.
    * WICHTIG: Nachrichteninfo sind am Anfang noch nicht gefuellt
    * @param pNachrInfo 	nicht gefuelltes Nachrichteninfo-Objekt<br>
    * @return
    *
    *
      +++++++++++++++++++++
      ++++ ret 0 = alles ok
      +++++++++++++++++++++

      +++++++++++++++++++++
      ++++ ret -1 = Fehler
      +++++++++++++++++++++

      +++++++++++++++++++++
      ++++ ret 1 = Nachricht ist unbekannt (weil die XML-Struktur nicht bekannt ist)
      +++++++++++++++++++++

    */
  @Override
  public final int fuelleNI(SN_Nachrichteninfo pNachrInfo) {
    int    rueckgabewert = 0;
    String nt = null;
    int    ntNr = -1;
    String routeToVU = null; 
    
    // Zeiger auf Nachricht, wenn VU-DL-Nachricht
    Node inNode  = null;
    // Zeiger auf Nachricht, wenn DL-VU-Nachricht
    Node outNode = null;

    String xString = null;
    
    if (xmlDocument == null) {
      return 1;
    }
    
    try {
    	
      // Zunächst Richtung VU- > DL betrachten
      xString = "//child::node()[name()='"+prefix+"VVRInMessage']";
      inNode = XPathAPI.selectSingleNode(xmlDocument, xString);
      if (inNode != null) {
    	ntNr = 70; 
      }
      else {
   	    // Nun DL- > VU betrachten
        xString = "//child::node()[name()='"+prefix+"VVROutMessage']";
	    outNode = XPathAPI.selectSingleNode(xmlDocument, xString);
	    if (outNode != null) {
	      // The attribute is looked up by its qualified name, so it must carry the same prefix as
	      // the elements.
	      routeToVU = holeXMLAttribut(outNode, prefix+"RouteToVU");
	      ntNr = 71;
	    }
      }	
      
      // An out message without RouteToVU cannot be routed and is reported as an unknown structure.
      if ( (inNode == null && outNode == null) || 
    	   ( outNode != null && routeToVU == null) ) {
        return 1;
      }
      
      // Nachrichtentyp setzen
      pNachrInfo.setzeNachrichtentyp(ntNr);
     
      // Absender und Empfaenger setzen (3: VU, 4: DL)
      if ( istSenderichtungDLVU(ntNr) ) {
        pNachrInfo.setzeSender(4, DIHK.substring(1), " ");
        pNachrInfo.setzeEmpfaenger(3, routeToVU, " ");
      }
      else {
        // technischerAbsender is the static key set by steuereMQS before this runs. substring(1)
        // drops its type letter.
        pNachrInfo.setzeSender(3, technischerAbsender.vudl.substring(1), " ");
        pNachrInfo.setzeEmpfaenger(4, DIHK.substring(1), " ");
      }
      
      
      // The value is cut to 30 characters and used as both the ordering number and the creation
      // date. " " is used when it is null.
      if (createTime != null && createTime.length() > 30) {
    	createTime = createTime.substring(0, 30);
      }

      // Ordnungsnummer setzen
      pNachrInfo.setzeOrdnungsnummer( createTime == null ? " " : createTime );
      
      // Erstellungsdatum setzen
      pNachrInfo.setzeErstDatum( createTime == null ? " " : createTime );

      return rueckgabewert;

    }    
    catch (Exception e) {
      e.printStackTrace();
      rueckgabewert = -1;
      return rueckgabewert;
    }
  }
    

  /**
   * Setzt Absender und Empfaenger der Nachricht auf den technischen Absender,
   * damit die Nachricht an diesen zurueckgeht.
   * 
   * @param pNachrInfo Nachrichteninfo der Nachricht, die zurueck zum Absender geht.
   */
  public final void returnToSender(SN_Nachrichteninfo pNachrInfo) {
  	  // The type follows the first letter of the key: 'V' gives 3, anything else gives 4. The key
  	  // must not be empty. Sender and receiver get the same key.
  	  int dlvu = 4;
	  if (technischerAbsender.vudl.charAt(0) == 'V') {
		dlvu = 3;
	  }
      pNachrInfo.setzeSender(dlvu, technischerAbsender.vudl.substring(1), " ");
      pNachrInfo.setzeEmpfaenger(dlvu, technischerAbsender.vudl.substring(1), " ");
  	  pNachrInfo.setzeOrdnungsnummer(" ");
  }


  /**
   * Holt aus dem spezifizierten Element den Wert eines speziellen Attributs.
   * @param pKnoten Zeiger auf XML-Knoten, bei dem der Wert geholt werden soll.
   * @param pAName Name des angeforderten Attributs.
   * @return Sein Wert als String, wenn ermittelbar.
   *         Null, wenn nicht gefunden oder nicht ermittelbar.
   */
private String holeXMLAttribut(Node pKnoten, String pAName) {
	  String rueckgabe = null;  
	  // getAttributes() returns null for nodes that are not elements.
	  NamedNodeMap nnm = pKnoten.getAttributes();
	  if (nnm != null) {
	    Node attributeNode = nnm.getNamedItem(pAName);
	    if (attributeNode != null) {
		  rueckgabe = attributeNode.getNodeValue();
	    }
	  }
	  return rueckgabe;
}
  

/**
   * Ermittelt die Richtung des Nachrichtenflusses.
   *
   * @param pNachrichtentyp Der Nachrichtentyp im decodierten Format
   * @return TRUE: Sende-Richtung: DL->VU. <br>
   *         FALSE: Sende-Richtung: VU->DL. <br>
   */
  @Override
  public boolean istSenderichtungDLVU(int pNachrichtentyp) {
    // Only type 70 means VU->DL. Every other number, including unknown ones, is reported as
    // DL->VU.
    if (pNachrichtentyp == 70) {
    	return false;
    }

    return true;
  }
  

  /**
   * Steuert die Verarbeitung von Nachrichten fuer EINE Uebertragungsstrecke
   * @return 
		*    0 Nachricht korrekt verarbeitet
		*  999 Ende-Nachricht erkannt
		*  998 Ende-Nachricht ignoriert
		*  sonst Fehler bei Verarbeitung der Nachricht
   */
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
		  						IniFile pIniDatei) {

	int rc = steuereMQS (pVudl,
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
  
	/* steuereMQS:
	 * 
	 * Konkrete Arbeitsschritte (Ablauf):
	 *  - Nachricht aus der Postbox holen 
	 *	- Protokolleintrag erstellen, Nachricht archivieren
	 *	- Verzweigung:
	 *		(1.)	--> Codepage-Konvertierung misslungen bzw. unbekannte XML-Struktur:
	 *			    Fehlernachricht an den Absender
	 *		(2.)	--> Kommandonachricht (Ende-Nachricht)
	 *		(3.)	--> Regulaere Nachricht: Empfaenger ermitteln, Zustellerlaubnis pruefen,
	 *			    Nachricht versenden bzw. Fehlernachricht an den Absender
	 *	- Protokolleintrag aktualisieren, Queue Manager schliessen
	 * 
       +++++++++++++++++++++
       ++++ ret 0 = alles ok
       +++++++++++++++++++++

       +++++++++++++++++++++
       ++++ ret 999 = Ende-Nachricht, 998 = ignorierte Ende-Nachricht
       +++++++++++++++++++++

       +++++++++++++++++++++
       ++++ ret sonst = Fehler
       +++++++++++++++++++++
	 */
   public static final int steuereMQS (SN_Data_Array pVudl, 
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
			 							 IniFile pIniDatei) {
	  // Rueckgabewert
	  int    rueckgabewert = 0;
	  
	  // Fehlerliste
	  SN_Data_FehlerListe 	fehlerliste = new SN_Data_FehlerListe(); 
	  // Fehlernachricht
	  SN_Data_Bytearray 	fehlernachricht = new SN_Data_Bytearray();
	  // Absenderschluessel (technischer Absender)
	  technischerAbsender  = new SN_Data_VUDL();
	  // Eindeutiger Dateiname
	  SN_Data_String 		eindeutigerDateiname = new SN_Data_String();
	  
	  // Datum/Zeit der Protokolleintragerstellung
	  SN_Data_String 		protokollDatum = new SN_Data_String();
	  SN_Data_String 		protokollZeit = new SN_Data_String();
	  
	  // Empfaenger des Nachrichtentransportes (qualifizierter Empfaenger) 
	  SN_Data_VUDL  empfaenger = new SN_Data_VUDL();
	  
	  // Technische Warteschlangen/QueueManager aufbauen
	  SN_MQSManager[] mTab = erzeugeQmgr(pGdvNetzServer, pDlNetzServer, pGdvNetzQMgrName, pDlNetzQMgrName, pGdvNetzQMgrPort, 
										 pDlNetzQMgrPort, pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix, pId, pIniDatei);
	  // If the queue managers cannot be built, the method returns before anything is read. In that
	  // case no protocol entry is updated and no queue manager is closed.
	  if (mTab == null) {
			return (-1);
	  }
	  
	  // Indices 0 and 1 are used for reading and indices 2 and 3 for sending. Error messages and
	  // deliveries go out through the target managers.
	  SN_MQSManager qMgrGDV    = mTab[0];
	  SN_MQSManager qMgrDL     = mTab[1];

	  SN_MQSManager qMgrZielGDV = mTab[2];
	  SN_MQSManager qMgrZielDL  = mTab[3];

	  try {
		  
		  // 1. Nachricht abholen
		  rueckgabewert = nachrichtenabholung(pNachrInfo, 
												technischerAbsender, 
												pVudl,
												qMgrGDV, qMgrDL, 
												pGdvNetzPrefix, pId, 
												pIniDatei);
		  
		  // Indikator konvertierungsfehler mitfuehren
		  boolean konvertierungsfehler = rueckgabewert == 1;
		  // The fetch result is kept here because rueckgabewert is overwritten by the name lookup.
		  // If the name lookup fails, nothing below runs and the run ends as SYSTEMFEHLER.
		  int rueckNachhol = rueckgabewert;
		  
		  // 2. Namen des Protokolleintrages ermitteln.
		  rueckgabewert = SN_Namensgebung.gibEindeutigenDateinamen(technischerAbsender,
					  												   eindeutigerDateiname,
					  												   protokollDatum, 
					  												   protokollZeit);
		  
		  // Namensermittlung war erfolgreich
		  if (rueckgabewert == 0) {
	
			  // => Fehler bei der Nachrichtenabholung:
			  if (rueckNachhol == -1) {
				  
				  // rc: SYSTEMFEHLER wird auf -2 gesetzt fuer aktualisierePEintrag()
				  
				  eindeutigerDateiname.s = "Systemfehler";
				  clearDbVariable();
				  dbarchivname = eindeutigerDateiname.s;    
				  // When the fetch failed, nothing is archived and only an entry named
				  // "Systemfehler" is written.
				  rueckgabewert = SN_Steuerung.schreibePEintrag(pNachrInfo, 
															   eindeutigerDateiname,
															   protokollDatum,
															   protokollZeit, 
															   technischerAbsender, 
															   pIniDatei);
			
				  // A successful write restores -1, so the run still ends as an error. A failed
				  // write keeps its own code.
				  if (rueckgabewert == 0) {
					rueckgabewert = rueckNachhol;  
				  }
			  }
			  
			  else {
				// => Nachricht vollstaendig entnommen
			
			    // 	Archivierung
				
				rueckgabewert = SN_Steuerung.archivierung(pNachrInfo, 
														 eindeutigerDateiname,
														 pIniDatei);
			
				// Archiving comes before the protocol entry. If it fails, both the entry and all
				// further processing are skipped.
				if (rueckgabewert == 0) {
	
				  //Protokolleintrag wird vollstaendig ausgefuellt
				  clearDbVariable();
				  dbarchivname = eindeutigerDateiname.s;   

				  rueckgabewert = SN_Steuerung.schreibePEintrag(pNachrInfo, 
															   eindeutigerDateiname,
															   protokollDatum,
															   protokollZeit, 
															   technischerAbsender, 
															   pIniDatei);
				
				  if (rueckgabewert == 0) {
				
					// Test auf Konvertierungsfehler
					if (konvertierungsfehler) {
						// An unreadable message is not parsed at all. The error goes straight back
						// to the technical sender as a read error (type 4).
						System.out.print("Codepage-Konvertierung: nicht lesbare Nachricht von " + technischerAbsender.vudl);
						SN_Fehler fehler = new SN_AuslesungsFehler("Codepage-Konvertierung der Nachricht misslungen.", pNachrInfo); 
						fehlerliste.fl = new SN_FehlerListe();
						fehlerliste.fl.setzeFehlerart(4);
						fehlerliste.fl.hinzufuegenFehler(fehler);
					
						// Fehler an den Absender senden!
						rueckgabewert = fehlerVersenden (technischerAbsender, 
														 fehlernachricht, 
														 fehlerliste, 
														 pNachrInfo, 
														 qMgrZielGDV, 
														 qMgrZielDL, 
														 pGdvNetzPrefix, 
														 pId,
														 sachGebiet,
														 pIniDatei);
					
						// The error status is recorded only after the error message went out. A
						// sending failure keeps its code and ends as SYSTEMFEHLER.
						if (rueckgabewert == 0) {
							// Fehlerseiteneintrag:
							dbstatus = -1;
							dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
							if (rueckgabewert == 0) {
								rueckgabewert = 0;
							}
						}
				
					} else {
				
						// Konvertierung hat geklappt
					
						// Fehlerliste "aktualisieren"
						fehlerliste.fl = new SN_FehlerListe();

						// 3. Weiterverarbeitung wird gesteuert
						SN_UtilSG utilFabrik = pNachrInfo.gibUFabrik();
					
						// 3.1 pruefeKommandoNachricht()
					
						rueckgabewert = utilFabrik.pruefeKommandoNachricht(pNachrInfo, pIniDatei);
			
						// An end message is neither routed nor answered. It is only logged, and
						// its app number is checked after processing.
						if (rueckgabewert == 0) {
						
							// Kommandonachricht: Protokolleintrag wird im Folgeschritt aktualisiert
							dbnachrichtentyp = 0;
							dbordnungsnummer = "Ende-Nachricht"; 
							rueckgabewert = 999;
						}
						else if (rueckgabewert == -1)
						{
							System.out.print("Fehler beim Ermitteln der XML-Dokumentstruktur");
							SN_Fehler fehler = new SN_AuslesungsFehler("Fehler beim Ermitteln der XML-Dokumentstruktur.", pNachrInfo); 
							fehlerliste.fl = new SN_FehlerListe();
							fehlerliste.fl.setzeFehlerart(4);
							fehlerliste.fl.hinzufuegenFehler(fehler);
	
							// Fehler an den Absender senden!
							rueckgabewert = fehlerVersenden (technischerAbsender, 
															 fehlernachricht, 
															 fehlerliste, 
															 pNachrInfo, 
															 qMgrZielGDV, 
															 qMgrZielDL, 
															 pGdvNetzPrefix, 
															 pId,
															 sachGebiet,
															 pIniDatei);
						
							if (rueckgabewert == 0) {
								// Fehlerseiteneintrag:
								dbstatus = -1;
								dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
								if (rueckgabewert == 0) {
									rueckgabewert = 0;
								}
							} 
						}
						else {			
						
							// 3.2 Es handelt sich scheinbar um eine bekannte Nachricht
							rueckgabewert = utilFabrik.fuelleNI(pNachrInfo);
						
							// Only 1 (unknown structure) sends an error back. -1 from fuelleNI
							// sends nothing and ends as SYSTEMFEHLER.
							if (rueckgabewert != 0) {	
								// Unbekannte XML-Struktur
								if (rueckgabewert == 1) {
									System.out.print("Fehlerhafte XML-Nachricht");
									SN_Fehler fehler = new SN_AuslesungsFehler("Fehlerhafte XML-Nachricht.", pNachrInfo); 
									fehlerliste.fl = new SN_FehlerListe();
									fehlerliste.fl.setzeFehlerart(4);
									fehlerliste.fl.hinzufuegenFehler(fehler);
								
									// Fehler an den Absender senden!
									rueckgabewert = fehlerVersenden (technischerAbsender, 
																	 fehlernachricht, 
																	 fehlerliste, 
																	 pNachrInfo, 
																	 qMgrZielGDV, 
																	 qMgrZielDL, 
																	 pGdvNetzPrefix, 
																	 pId,
																	 sachGebiet,
																	 pIniDatei);
								
									if (rueckgabewert == 0) {
										// Fehlerseiteneintrag:
										dbstatus = -1;
										dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
										if (rueckgabewert == 0) {
											rueckgabewert = 0;
										}
									} 
								
								}
							} else {					
								// 3.3 Nachricht ist scheinbar korrekt 	
								// 3.4 Info-Sachen
								dbnachrichtentyp = pNachrInfo.gibNachrichtentyp();
								// Type and ordering number are recorded before the receiver
								// lookup, so they are logged even if that lookup fails.
								dbordnungsnummer = pNachrInfo.gibOrdnungsnummer();
									
								// 3.5 Empfaenger erkennen
								if (rueckgabewert == 0) {
									// Qualifizierter Empfaenger=VU oder Systemkomponente
									rueckgabewert = utilFabrik.extrahiereEmpfaengerQVUDL(empfaenger, pIniDatei, pNachrInfo, technischerAbsender);
									// An unknown receiver type aborts the run without sending an
									// error to the sender.
									if (rueckgabewert != 0) {
							
										SN_Fehlerbehandlung.behandleFehler(2,
												9999,
												"Die Nachricht enth\u00e4lt einen unbekannten Empfaengertyp!", pIniDatei);
	
										// und Abbruch der Steuerung!
										rueckgabewert = -1;																		
									} 						
									else {
										// qualifizierten Empfaenger merken fuer das routing
										pNachrInfo.setzeEmpfaengerZA(empfaenger.vudl,"");									
				
										// 4. Zustellerlaubnis
										rueckgabewert = SN_Steuerung.zustellerlaubnis(pNachrInfo, fehlerliste, technischerAbsender, pIniDatei);
										// A denied delivery still returns 0. The denial shows up
										// as entries in fehlerliste.
										if (rueckgabewert == 0) { 
	
											// Weiteres: Fehler oder das routing
											if (!fehlerliste.fl.keineFehler()) {
										
												// fehlerBehandeln ...
												rueckgabewert = pNachrInfo.gibUFabrik().extrahiereEmpfaengerQVUDL(empfaenger, 
																												   pIniDatei, 
																												   pNachrInfo, 
																												   technischerAbsender);
												if (rueckgabewert != 0) {
										
													SN_Fehlerbehandlung.behandleFehler(2,
				                                                                       9999, 
				                                                                       "Die Nachricht enth\u00e4lt einen unbekannten Empfaengertyp!", pIniDatei);
	
											        // und Abbruch der Steuerung!
													rueckgabewert = -1;
												} else {
													// The receiver is logged even when delivery was
													// denied.
													dbempfaenger = empfaenger.vudl;
			   			
													// Fehler an den Absender senden!
													if (rueckgabewert == 0) {											
														rueckgabewert = fehlerVersenden (technischerAbsender, 
														 								 fehlernachricht, 
														 								 fehlerliste, 
														 								 pNachrInfo, 
														 								 qMgrZielGDV, 
														 								 qMgrZielDL, 
														 								 pGdvNetzPrefix, 
														 								 pId,
														 								 sachGebiet,
														 								 pIniDatei);
	
														if (rueckgabewert == 0) {
															// Fehlerseiteneintrag:
															dbstatus = -1;
															dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
															if (rueckgabewert == 0) {
																rueckgabewert = 0;
															}	
														}
													}			
												}						
											}									
											else {
												// Das routing der Nachricht
		
												dbempfaenger = empfaenger.vudl;									
												if (rueckgabewert == 0) {
	
													// Wenn kein Teilnehmer -> denn gibt es ein Problem!
													int teilnehmerFehler = 0;
													// A receiver missing from the participant data gets
													// a sending error (type 3) back to the sender
													// instead of a delivery.
													if ( ! pNachrInfo.gibTeilnehmerDaten().istTeilnehmer(empfaenger.vudl)) {
														teilnehmerFehler = 1;
														SN_Fehler fehler = null;
														fehler = new SN_VersendungsFehler("Empfaenger ist kein Teilnehmer!", pNachrInfo);
												
														// Fehler an den Absender senden!
														fehlerliste.fl.setzeFehlerart(3);
								                        fehlerliste.fl.hinzufuegenFehler(fehler);
											
								                        rueckgabewert = fehlerVersenden (technischerAbsender, 
																				                fehlernachricht, 
																				                fehlerliste, 
																				                pNachrInfo, 
																				                qMgrZielGDV, 
																				                qMgrZielDL, 
																				                pGdvNetzPrefix, 
																				                pId,
																				                sachGebiet,
																				                pIniDatei);
								                        if (rueckgabewert == 0) {
												            // Fehlerseiteneintrag:
												            dbstatus = -1;
												            dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
									                	    if (rueckgabewert == 0) { 
								                                rueckgabewert = 0;
								                            }
								                        }
													} else {
														// Empfaenger ist ein Teilnehmer
														if (teilnehmerFehler == 0) {
			    											rueckgabewert = nachrichtenVersendung(empfaenger,
												    							                  pNachrInfo.gibNachricht().bytearray, 
												    							                  pNachrInfo,
																                			  qMgrZielGDV, qMgrZielDL,
																                			  pGdvNetzPrefix, pId,
																                			  sachGebiet,
																                	          pIniDatei,false,false,0);

														    // -1 from the sending step ends as SYSTEMFEHLER
														    // without notifying the sender. Any other non-zero
														    // result is reported to the sender as "not an SN
														    // participant".
														    if (rueckgabewert != -1) {

																if (rueckgabewert == 0) {
		
																    // Status 1 is recorded with the receiver key taken
																    // from the message.
																    dbstatus = 1;
																    dbstatusbeschreibung = empfaenger.vudlOrg;
							                				
									                				if (rueckgabewert == 0) { 
								                                		rueckgabewert = 0;
								                            		}
																} else { 											
												                    SN_VersendungsFehler v2Fehler = new SN_VersendungsFehler("Der angegebene Empfaenger ist kein SN-Teilnehmer!", pNachrInfo);
										            		
												                    fehlerliste.fl.setzeFehlerart(3);
												                    fehlerliste.fl.hinzufuegenFehler(v2Fehler); 
	
												                    rueckgabewert = fehlerVersenden (technischerAbsender, 
																				                    fehlernachricht, 
																				                    fehlerliste, 
																				                    pNachrInfo, 
																				                    qMgrZielGDV, 
																				                    qMgrZielDL, 
																				                    pGdvNetzPrefix, 
																				                    pId,
																				                    sachGebiet,
																				                    pIniDatei);
												                    if (rueckgabewert == 0) {
												                        // Fehlerseiteneintrag:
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
		  
		  // Schlimme Exception
	  } catch (Exception e) {
		  // Any exception sets -1, but the protocol entry is still updated and the queue managers
		  // are still closed below.
		  SN_Fehlerbehandlung.behandleFehler(2,
				  							9999,
				  							"!!!Unerwartete Exception in der Steuerung: "+e, pIniDatei);
		  e.printStackTrace();
		  rueckgabewert = -1;
	  }
	 
	  // An end message only counts if the five characters after "ENDE-VVR: " match this
	  // processor's app number. For example, CreateTime "ENDE-VVR: 00012" gives "00012". Any other
	  // number turns 999 into 998, and the message is logged as ignored.
	  if ((rueckgabewert == 999) &&
	      (!ipAppNr.equals(SN_GDVNachrichtenverarbeiter.getIpAppNr()))) {
		  rueckgabewert = 998;
	  }

	  // Only a processed message or a matching end message count as success for closing. 998 and
	  // all errors give false.
	  boolean verarbflag = (rueckgabewert == 0 || rueckgabewert == 999);
	  int rc = rueckgabewert;

	  // This overrides any earlier status. An ignored end message gets status 0, and any other
	  // failure gets -2 "SYSTEMFEHLER".
	  if (rc != 0 &&
		  rc != 999) {
			  if (rc == 998) {
			      dbstatus = 0;
			      dbstatusbeschreibung = "Ignorierte Ende-Nachricht";
			  } else {
			      dbstatus = -2;
			      dbstatusbeschreibung = "SYSTEMFEHLER";
			  }
	  }
	  
	  // Length and start time are read and then cleared, so the next message starts from zero.
	  dblaenge = pNachrInfo.gibNachrichtenLaenge();
	  pNachrInfo.loescheNachrichtenLaenge();

	  dbdauer = pNachrInfo.gibVerarbeitungsDauer();
	  pNachrInfo.loescheStartZeit();
			  
	  dberstellung = (pNachrInfo.gibErstDatum() + pNachrInfo.gibErstUhrzeit()).trim();
 	 
	  // ---------------------- PEintrag aktualisieren ---------------------------
	  
	  int rc1 = 0;
	  
	  rc1 = SN_Steuerung.aktualisierePEintrag(pNachrInfo, 
			  								dbarchivname,						 		    										   
			  								dbempfaenger, 						       
			  								dbstatus,
								            dbstatusbeschreibung,
								            dblaenge,
								            dbdauer, 
								            dbnachrichtentyp,
								            dbordnungsnummer,
								            dberstellung,
								            pIniDatei, null, null);
	  
	  // A failed protocol update also counts as a processing failure when the queue managers are
	  // closed.
	  if (rc1 != 0) verarbflag = false;
	  
	  // Commit und Closen der Queue Manager
	  rueckgabewert = schliesseQmgr(pIniDatei, qMgrGDV, qMgrDL, qMgrZielGDV, qMgrZielDL, verarbflag);

	  /* Fehler der Verarbeitung haben Vorrang vor Fehlern beim Aktualisieren
	   * des Protokolleintrags, diese vor Fehlern beim Schliessen der Queue Manager.
	   */
	  if (rc != 0) return rc; else if (rc1 != 0) return rc1; else return rueckgabewert;
  }
  
  
/** nachrichtenabholung
   *
   * Liest reihum aus den Eingangs-Queues der VUDLs die naechste Nachricht,
   * zuerst ueber den GDV-Queue-Manager, ggf. danach ueber den DL-Queue-Manager.
   * Nach einem vollstaendigen Durchlauf ohne Nachricht wird gewartet.
   *
     +++++++++++++++++++++
     ++++ ret 0 = alles ok; Nachricht ist gefuellt
     +++++++++++++++++++++

     +++++++++++++++++++++
     ++++ ret 1 = Codepage-Konvertierung misslungen
     +++++++++++++++++++++

     +++++++++++++++++++++
     ++++ ret -1 = Fehler
     +++++++++++++++++++++
   */
  public final static int nachrichtenabholung(SN_Nachrichteninfo pNachrichtenInfo, 
			  						   		  SN_Data_VUDL pTechnischerAbsender,
			  						   		  SN_Data_Array pVudlArray, 
			  						   		  SN_MQSManager pQMgrGDV, 
			  						   		  SN_MQSManager pQMgrDL, 
			  						   		  String pGdvNetzPrefix, 
			  						   		  String pId,
			  						   		  IniFile pIniDatei)  {
  		
	  	int rueckgabewert = 0;					
	 	int fehler = 0;
	 	boolean nachrichtGeholtOderFehler = false;
		String absender = "";
		String mtw;
		
		int start = 0;
		// The number of keys, used to detect one full pass without a message.
		int ende = pVudlArray.gibArray().length;
		
		// Wait time in milliseconds after a full pass. Empty means 0. A non-numeric value throws,
		// and the caller reports that as -1.
		mtw = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "NOMESSAGEMTW");
        
		// PERSPRUEFUNG is compared to "EIN" ignoring case.
		String persPruefung = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "PERSPRUEFUNG").toUpperCase();
		
		int millisToWait = 0;
	    if (!mtw.isEmpty()) {
	      millisToWait = Integer.parseInt(mtw);
	    }
	    
		// The loop runs until a message is read or a read fails with anything other than 4 (empty
		// queue).
		while (!nachrichtGeholtOderFehler) {
			
			// The position lives in pVudlArray, so each call continues with the key after the last
			// one read.
			pTechnischerAbsender.vudl = pVudlArray.gibArrayElement(pVudlArray.gibPos()); 
			pVudlArray.naechstePos();

			// 1.1 Absender (mit Prefix)
			absender = pGdvNetzPrefix+"."+pTechnischerAbsender.vudl+".IN";
			fehler = 0;
		    
			// Nach einem vollstaendigen Durchlauf aller Postfaecher warten
			if (start < ende) {
				start++;
			} else {
				// Wartezeit
			      try {
				        Thread.sleep( millisToWait );
				      }
				      catch ( InterruptedException ex ) {
				        Thread.currentThread().interrupt();
				        return -1;
				      }
					start = 1;
			}
			
			// 1.3 Nachricht holen (Auslesung)
										
			SN_Nachrichtenauslesung.persistent = 1;

			int characterSetGet = 0;
			try {
				// The character set can be set per key. A missing or non-numeric value gives 0.
				characterSetGet = Integer.parseInt(pIniDatei.getValue("CHARACTERSETGET",
						                                              pTechnischerAbsender.vudl));
			} catch(Exception e) {
				characterSetGet = 0;
			}
			
			// The GDV queue manager is tried first. Codes 1, 2 and 4 retry the same queue through
			// the DL queue manager.
			fehler = SN_Nachrichtenauslesung.liesNachricht(absender,
				                						   pNachrichtenInfo.gibNachricht(),	
				                						   pQMgrGDV.gibQueueManager(),
				                						   pNachrichtenInfo.gibUFabrik().istKonvertierbar(),
				                						   characterSetGet);
			
			// Bei diesen Fehlern ueber den DL-Queue-Manager erneut lesen
			if ((fehler == 1) ||
			    (fehler == 2) ||
			    (fehler == 4)) {
				
				fehler = 0;
				// This result replaces the first one. If the queue is empty here too, the loop
				// moves on to the next key.
				fehler = SN_Nachrichtenauslesung.liesNachricht(absender,
					                						   pNachrichtenInfo.gibNachricht(),	
					                						   pQMgrDL.gibQueueManager(), 
					                						   pNachrichtenInfo.gibUFabrik().istKonvertierbar(),
					                						   characterSetGet);
			}
				
			// Wenn kein Fehlerfall, dann Nachrichteninfo-Objekt sofort aktualisieren
				
			if (fehler == 0) {
					
				// 1.4 Nachrichteninfo-Objekt sofort aktualisieren
					
				pNachrichtenInfo.setzeNachrichtenLaenge();
	            pNachrichtenInfo.setzeStartZeit();
					        
			    // persistent was set to 1 just before reading, so a 0 here was set by this read.
			    if (SN_Nachrichtenauslesung.persistent == 0) {
			    	// Warnung nur bei der ersten gelesenen Nachricht in der nicht-persistenten Queue
			    	if (!notPersistentQueues.contains(absender) && (persPruefung.equals("EIN"))) {
			    		// The warning appears once per queue for the life of the process, and only
			    		// while the check is set to EIN.
			    		notPersistentQueues.add(absender);
			    		SN_Fehlerbehandlung.behandleFehler(2,
			    			       						   9999, 
										                       "Eine Nachricht in folgender Queue ist nicht persistent: " + absender,
												                pIniDatei);
			    	}		    	
			    }	
			}	
				    	   
			// Bei 4 ist keine Nachricht im Postfach: naechstes Postfach lesen
			if (fehler != 4) nachrichtGeholtOderFehler = true; 

		}
				//=============   Nachbearbeitung nach Verlassen der WHILE()-Schleife! ==============
				
			if (fehler == 0) {
				rueckgabewert = 0;
				
			} else {
			
				// 6: Codepage-Konvertierung misslungen
				if (fehler == 6) {
					
					// 6 is a failed code page conversion. It is passed on as 1 so the caller can
					// answer the sender.
					rueckgabewert = 1;
					
				} else {
										
					// 1.7 Fehlerermittlung 
					analysiereEmpfangsFehler(fehler, pTechnischerAbsender.vudl, pQMgrGDV, pQMgrDL, pIniDatei);

					// All other read errors are analysed and logged, then passed on as -1.
					rueckgabewert = -1;
				}
			}   				
				   
		return rueckgabewert;
	}

/** fehlerVersenden
   *
   * Tauscht Absender und Empfaenger und versendet die Nachricht als
   * Fehlernachricht an den urspruenglichen Absender.
   *
   * +++++++++++++++++++++
   * ++++ ret 0 = alles ok
   * +++++++++++++++++++++
   * +++++++++++++++++++++
   * ++++ ret != 0 = Fehler
   * +++++++++++++++++++++
   */
 public static int fehlerVersenden (SN_Data_VUDL pVudl, 
		 							  SN_Data_Bytearray pFehlernachricht, 
		 							  SN_Data_FehlerListe pFehlerliste, 
		 							  SN_Nachrichteninfo pNachrichteninfo,																
		 							  SN_MQSManager pQMgrGDV, 
		 							  SN_MQSManager pQMgrDL, 
			  						  String pGdvNetzPrefix,
			  						  String pId,
			  						  String pSachGebiet,
			  						  IniFile pIniDatei) { 
	 
	 // tauscheAbsEmpf changes pNachrichteninfo in place, so it must run before sending. Afterwards
	 // the caller's info object holds the swapped sender and receiver.
	 int rueckgabewert = 0;
	    
	 // Fehlernachricht an den Absender
	 pNachrichteninfo.tauscheAbsEmpf(pVudl, pIniDatei);
	 
	 // Nachricht versenden
	 rueckgabewert = nachrichtenVersendung(pVudl,
			 							   pNachrichteninfo.gibNachricht().bytearray, 
			 							   pNachrichteninfo, 
			 							   pQMgrGDV, 
			 							   pQMgrDL, 
			 							   pGdvNetzPrefix, 
			 							   pId,
			 							   pSachGebiet,
		  						  		   pIniDatei,false,true,0);
	 return rueckgabewert;
   }
}
