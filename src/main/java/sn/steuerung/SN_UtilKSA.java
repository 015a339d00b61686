/*
 * Routes XML messages of the KSA family (KSA, FSA, FATCA, CRS, plus KM headers) between
 * participants and the BZST address over message queues, and records each message in a log entry.
 * steuereMQS drives one cycle: nachrichtenabholung polls the sender queues in turn, and the
 * message is then named, archived and logged. Next, pruefeKommandoNachricht parses it and fixes
 * the sub-area and namespace prefixes, fuelleNI copies header data into the message info, and
 * extrahiereEmpfaengerQVUDL derives the recipient, after which the message or an error reply is
 * sent. pruefeKommandoNachricht must run before fuelleNI, because fuelleNI reads the document,
 * sub-area and prefixes it leaves in instance fields. The static fields technischerAbsender,
 * iniFile, artanfr and aktuellerFehlerText carry state between the static control flow and the
 * instance methods, and the db* fields collect the values written to the log entry at the end of
 * each cycle.
 */
package sn.steuerung;

import java.io.ByteArrayInputStream;
import java.util.Vector;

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
import sn.hilfsklassen.SN_KSA_UnterSachgebiet;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.nachrichtenuebertragung.SN_AuslesungsFehler;
import sn.nachrichtenuebertragung.SN_BZSTNachrichtenauslesung;
import sn.nachrichtenuebertragung.SN_Nachrichtenauslesung;
import sn.nachrichtenuebertragung.SN_VersendungsFehler;
import sn.protokollierung.SN_Protokollierung;

/**
 * Instances keep the parsed document of the message being processed; steuereMQS reaches the
 * instance through pNachrInfo.gibUFabrik() and casts it to this class to hand over the sub-area it
 * already determined.
 */
public class SN_UtilKSA extends SN_UtilKSA_TC {
	public static final String cvsId = "$Id: SN_UtilKSA.java";			
	
	/**
	 * Element names are looked up by local name with getElementsByTagNameNS("*", ...), so they
	 * match in any namespace and with any prefix.
	 */
	private static final String VERARBEITUNGSLAUF = "Verarbeitungslauf";
	private static final String TIMESTAMP = "Timestamp";
	private static final String EINGANGSDATUM = "Eingangsdatum";

	private static final String ERSTELLUNGSDATUM = "ErstellungsDatum";
	private static final String ERSTELLUNGSUHRZEIT = "ErstellungsZeit";
	private static final String NOTIFICATIONZEITSTEMPEL = "EmpfangZeitstempel";
	private static final String ELMAFEHLER = "ELMAFEHLER";
	private static final String ELMAPROTOKOLL = "ELMAProtokoll";
	private static final String VERARBEITUNGSDATUM = "VerarbeitungsDatum";
	private static final String VERARBEITUNGSZEIT = "VerarbeitungsZeit";
	private static final String DATEINAME = "Dateiname";
	private static final String FEHLERID = "FehlerID";
	private static final String FEHLERTEXT = "FehlerText";
	private static final String STATUS = "Status";
	/**
	 * Status value of an ELMAProtokoll that counts as success; any other value, including an empty
	 * one, marks the message as faulty in fuelleNI.
	 */
	private static final String STATUS_OK = "8000";
	private static final String STATUSTEXT = "StatusText";
	private static final String STATUSDETAIL = "StatusDetail";

	private static final String KISTAV = "KiStAV";
	private static final String KSA_ANFRAGENDER = "Anfragender";
	private static final String ZULASSUNGSNUMMER = "Zulassungsnummer";
	private static final String PRODUKTIONSLAUF = "PRODUKTIONSLAUF";
	private static final String TESTLAUF = "TESTLAUF";
	private static final String ANFRAGE = "Anfrage";
	private static final String ANTWORT = "Antwort";
	private static final String FS_MELDUNG = "Meldung";
	private static final String FS_MELDER = "Melder";
	private static final String FS_MELDER_DATEN = "Daten";
	/**
	 * Header element names whose mere presence in a document sets the sub-area flags in
	 * getUnterSachGebiet(Document).
	 */
	private static final String FS_HEADER = "ELMAFS";
	private static final String KM_HEADER = "ELMAKM";
	private static final String CRS_HEADER = "ELMACS";
	private static final String CRS_VERARB_PROTOKOLL = "CRS-Verarbeitungsprotokoll";
	private static final String FATCA_CRS_VPROT_EINTRAG = "Lieferungseintrag";
	private static final String FATCA_CRS_VPROT_EINTRAG_ART = "Art";
	private static final String FATCA_CRS_VPROT_EINTRAG_CODE = "Code";
	private static final String FATCA_CRS_VPROT_ART_FEHLER = "FEHLER";
	private static final String CRS_FEHLER_CODE_MELDUNG = "CRS_E_MESS";	
	private static final String FATCA_HEADER = "ELANFC";
	private static final String FATCA_HEADER_ELMA = "ELMAFC";
	private static final String FATCA_VERARB_PROTOKOLL = "FATCA-Verarbeitungsprotokoll";	
	private static final String FATCA_FEHLER_CODE_MELDUNG = "E_MESS";

	private static final String FATCA_CRS_ACCOUNT_REPORT = "AccountReport";
	private static final String FATCA_US_EMPFANGSBESTAETIGUNG = "UsEmpfangsbestaetigungAnFi";
	private static final String FATCA_US_EMPFANGSBESTAETIGUNG_TIMESTAMP = "FATCANotificationCreateTs";


	/**
	 * Addresses carry a leading network letter; substring(1) strips it wherever they are set as
	 * sender or recipient number in the message info.
	 */
	private static final String BZST = "D95";
	private static final String GDV	= "D98";

	// Aktuelle Fehlermeldung, die der Absender mitgeschickt hat
	protected static String aktuellerFehlerText = "";
	
	/**
	 * The parser is reused for every pruefeKommandoNachricht call on this instance; xmlDocument
	 * holds the last parsed document and stays null when parsing fails, which fuelleNI checks
	 * before doing anything else.
	 */
	DOMParser parser = null;
	Document xmlDocument = null;
	
	/**		Namespace-Prefixe der Nachrichtenelemente, noetig fuer die Suche
	*		mit getElementsByTagName.
	*/
	private String prefixAnfrage = "";
	/**
	 * getElementsByTagName matches qualified names, so these prefixes (including the colon) must
	 * be prepended when counting elements; pruefeKommandoNachricht resets all of them to "" on
	 * every parse.
	 */
	private String prefixAntwort = "";
	private String prefixMeldung = "";
	private String prefixAccountReport = "";
	
	
	/**
	 * Normally set by steuereMQS before pruefeKommandoNachricht runs; if it is still null,
	 * pruefeKommandoNachricht derives it from the parsed document.
	 */
	SN_KSA_UnterSachgebiet uSachGebiet = null;
	
	/**
	 * Run type sent to aktualisierePEintrag: " " unknown, "P" production run, "T" test run; it is
	 * static because fuelleNI sets it and the static steuereMQS reads it afterwards.
	 */
	private static String artanfr=" ";
	
	/**
	 * Stored by nachrichtenabholung so that fuelleNI, an instance method, can build an
	 * SN_Protokollierung with the same configuration.
	 */
	private static IniFile iniFile = null;
	
	/**
	 * Replaced by a new object at the start of each steuereMQS cycle and filled with the polled
	 * queue address by nachrichtenabholung; fehlerVersenden may overwrite a BZST value with GDV,
	 * and later checks in steuereMQS rely on that.
	 */
	private static SN_Data_VUDL technischerAbsender = null;
	
	
	/**
	 * Queue names already reported as holding a non-persistent message; because the list is static
	 * and only grows, each queue is reported only the first time.
	 */
	private static Vector<String> notPersistentQueues = new Vector<>();
	
	/*****************************************************************************************************/

	//Konstruktor
public SN_UtilKSA()
{
	// One parser per instance; the parse features are set on each use in pruefeKommandoNachricht
	// rather than here.
	parser = new DOMParser();
}

/**
 * Parses the message bytes into xmlDocument, settles the sub-area and reads the namespace prefixes
 * that fuelleNI needs for counting; returns 1 after a successful parse and -1 on any exception,
 * and steuereMQS treats a negative result as a parser error.
 */
@Override
public int pruefeKommandoNachricht(SN_Nachrichteninfo pInfo, IniFile pIniDatei) {
	
	// Den SN API Wert initialisieren.
	artanfr = " ";

	// The raw bytes are parsed as they are, with no character set conversion in this method.
	byte[] testArr = pInfo.gibNachricht().bytearray;
	// Cleared first so that a failed parse leaves null behind, and fuelleNI then returns the
	// message to its sender instead of reading a stale document.
	xmlDocument = null;
	ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(testArr);

	try {
		// Whitespace the parser classes as ignorable is not kept as text nodes, so first-child
		// lookups land on content rather than on layout whitespace.
		parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace",false);
		// Keine externen Entitaeten und DTDs laden
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The Xerces SecurityManager puts limits on entity expansion during parsing.
		parser.setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());
		parser.parse(new InputSource(xmlInputStream));
		xmlDocument = parser.getDocument();
		
		/**	Namespace-Prefixe der Nachrichtenelemente dynamisch ermitteln,
		 *	sie werden spaeter zum Zaehlen der Elemente benoetigt.
		 */
		prefixAnfrage = "";
		prefixMeldung = "";
		prefixAntwort = "";
		prefixAccountReport = "";

		// A sub-area passed in by steuereMQS takes precedence over one derived from this document.
		if (uSachGebiet == null)	{
			uSachGebiet = getUnterSachGebiet(xmlDocument);
		}

		if (uSachGebiet == null)
		{
			if (pInfo.isSachgebietFATCA()) {
				uSachGebiet = new SN_KSA_UnterSachgebiet("FTC");
			} else if (pInfo.isSachgebietCRS()) {
				uSachGebiet = new SN_KSA_UnterSachgebiet("CRS");
			} else if (pInfo.isSachgebietFSA()) {
				uSachGebiet = new SN_KSA_UnterSachgebiet("FSA");
			} else {
				// Unbekannte Produktbeschreibung wird als KSA behandelt
				String containedPb = pInfo.getContainedPb();
				if (containedPb == null || ! ("KSA".equals(containedPb.trim()) || "FSA".equals(containedPb.trim()) || "CRS".equals(containedPb.trim()) || "FTC".equals(containedPb.trim()))) {
					containedPb = "KSA";
				}
				uSachGebiet = new SN_KSA_UnterSachgebiet(containedPb);
			}
		}

		// FATCA and CRS data messages are counted by AccountReport elements, so only that prefix
		// is read; processing protocols need no prefix because they always count as one message,
		// and all other sub-areas use the Anfrage, Meldung and Antwort prefixes.
		if (uSachGebiet.isFc() || uSachGebiet.isCs() || uSachGebiet.isFcVerarbProt() || uSachGebiet.isFcNotification() 
				|| uSachGebiet.isCsVerarbProt()) {
			if (! ( uSachGebiet.isFcVerarbProt() || uSachGebiet.isCsVerarbProt() )) {
				// Example: if the first AccountReport element is written as "ns2:AccountReport",
				// the prefix becomes "ns2:"; without a prefix it stays "".
				prefixAccountReport = getTagPrefix(FATCA_CRS_ACCOUNT_REPORT);
			}


		} else {
			prefixAnfrage = getTagPrefix(ANFRAGE);
			prefixMeldung = getTagPrefix(FS_MELDUNG);
			prefixAntwort = getTagPrefix(ANTWORT);
		}
	}
	catch (Exception e) {
		// Any failure, including malformed XML or an unsupported parser feature, ends up here, and
		// the caller gets -1.
		System.out.println("Fehler beim Ermitteln der DokumentStruktur"+e);
		e.printStackTrace();
		return -1;
	}

	return 1;

}

/** Ermittelt die ProduktBeschreibung aus dem Inhalt einer xml-Nachricht
 * @param nachricht ByteArray mit dem Inhalt der zu parsenden Nachricht
 * @return Produktbeschreibung der Nachricht
 */
public static String getProduktBeschreibungAusNachricht(SN_Data_Bytearray nachricht){
	
	// Unwraps the byte array and delegates to the byte[] overload.
	return getProduktBeschreibungAusNachricht(nachricht.bytearray);
}

/** Ermittelt die ProduktBeschreibung aus dem Inhalt einer xml-Nachricht
 * @param testArr Inhalt der zu parsenden Nachricht
 * @return Produktbeschreibung der Nachricht
 */
public static String getProduktBeschreibungAusNachricht(byte[] testArr) {

	// Stays null unless the bytes parse and the derived sub-area is not flagged as an error.
	String pb = null;
	DOMParser parser = new DOMParser();
	Document xmlDocument = null;

	try {
		ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(testArr);
		parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
		// Keine externen Entitaeten und DTDs laden
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());
		parser.parse(new InputSource(xmlInputStream));
		xmlDocument = parser.getDocument();

		// The sub-area is derived only from which header elements are present in the document.
		SN_KSA_UnterSachgebiet usachgebiet = getUnterSachGebiet(xmlDocument);
		
		if (! usachgebiet.isFehler() ) {
			pb = usachgebiet.getPb();
		}
	} catch (Exception e) {
		// Malformed XML or any other exception yields null rather than an exception.
		pb = null;
	}
 	return pb;
}


/** Ermittelt die ProduktBeschreibung (KSA/FSA/FTC/CRS) aus einem Dateinamen
 * @param fileNameLang Name einer Datei
 * @return Produktbeschreibung für die Datei
 */
public static String getProduktBeschreibungAusFilenameLang(String fileNameLang){
	// Defaults to the KSA code, which is also the result for null input. The checks look for
	// getKsavk() followed by "_" and a product code, and run in the order FSA, FTC, CRS, so the
	// first match wins. Example: a name containing getKsavk() + "_" + the FTC code and no FSA
	// variant yields the FTC code.
	String produktBeschreibung = KSA_DATEI_KENNUNG;
	if (fileNameLang != null){
		if (fileNameLang.contains(SN_GDVNachrichtenverarbeiter.getKsavk()+"_"+FSA_DATEI_KENNUNG)) {
			produktBeschreibung = FSA_DATEI_KENNUNG;
		} else if (fileNameLang.contains(SN_GDVNachrichtenverarbeiter.getKsavk()+"_"+FTC_DATEI_KENNUNG)) {
			produktBeschreibung = FTC_DATEI_KENNUNG;
		} else if (fileNameLang.contains(SN_GDVNachrichtenverarbeiter.getKsavk()+"_"+CRS_DATEI_KENNUNG)) {
			produktBeschreibung = CRS_DATEI_KENNUNG;
		}
	}
	return produktBeschreibung;
}


/*****************************************************************************************************/

@Override
public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, IniFile pIniDatei, SN_Nachrichteninfo pNachrInfo, SN_Data_VUDL pTechnischerAbsender) {
	// Returns 0 when a recipient was written into pVudl, and -1 for recipient type 2 or an unknown
	// type.
	int rueckgabewert = 0;
	try {
		switch (pNachrInfo.gibEmpfaengertyp()) 	{
			case 2 : {
								rueckgabewert = -1;
								break;
							}
			// Type 4: the recipient number gets the prefix "D". Example: " 123 " becomes "D123".
			// The EMPFANGSVUDL section of the ini file can then map that address to a different
			// one.
			case 4 : {
									pVudl.vudl = "D" + pNachrInfo.gibEmpfaengerVUDL ().trim ();
                                    pVudl.vudlOrg = pNachrInfo.gibVUDLZA();
// hier folgt ein ggf. Redirect

									String neuVU = "";
									// The redirected address replaces the derived one only when
									// the ini file yields a non-empty value for it.
									neuVU=pIniDatei.getValue("EMPFANGSVUDL",pVudl.vudl);
									if (neuVU.length()!=0) pVudl.vudl = neuVU;

									rueckgabewert = 0;
									break;
							   }
			// Type 3: "V" plus the number, followed by "G" plus the GDLP part when that part is
			// not blank. Example: "456" and "7" give "V456G7", while "456" and a blank part give
			// "V456", because "G" alone has length 1 and is dropped.
			case 3 : {
									pVudl.vudl="";
									String v = "V" + pNachrInfo.gibEmpfaengerVUDL ().trim ();
									String g = "G" + pNachrInfo.gibEmpfaengerVUGDLP().trim ();
									if (g.length()==1) g = "";
									pVudl.vudl = v + g;
									pVudl.vudlOrg = pNachrInfo.gibVUDLZA()+pNachrInfo.gibVUGDLPZA();

									String neuVU = "";
									neuVU=pIniDatei.getValue("EMPFANGSVUDL",pVudl.vudl);
									if (neuVU.length()!=0) pVudl.vudl = neuVU;

									rueckgabewert = 0;
									break;
								}
			default : {
										rueckgabewert = -1;
										break;
								}

		}

	}
	catch (Exception e) {
		// An exception is only printed, and the method returns the value assigned so far, which
		// starts at 0.
		e.printStackTrace();
	}
		return rueckgabewert;
}

/*****************************************************************************************************/

@Override
public final int fuelleNI(SN_Nachrichteninfo pNachrInfo) {
	// Every normal path returns 0, including the returnToSender cases; -1 comes only from an
	// exception.
	int rueckgabewert = 0;
	String erstellungsDatum = null;
	String erstellungsUhrzeit = null;
	String verarbeitungsAblauf = null;
	String dateiName = null;
	String verarbeitungsDatum = null;
	String verarbeitungsZeit = null;
	String zulassungsNummer = null;
	String fehlerId = null;
	String fehlerText = null;
	String ordNr = null;
	String erstDatum = null;
	int ntNr = -1;
	String fehler = null;
	boolean fehlerhaft = false;

	// Without a parsed document the message goes back to its technical sender, and no message type
	// or count is set.
	if (xmlDocument == null){
		returnToSender(pNachrInfo);
		return rueckgabewert;
	}
	try	{
		// The creation date comes from a different element per sub-area: Timestamp for FATCA
		// protocols, EmpfangZeitstempel for US notifications, Eingangsdatum for CRS protocols, and
		// ErstellungsDatum otherwise.
		if (uSachGebiet.isFcVerarbProt()) {
			erstellungsDatum = gibNodeValue(TIMESTAMP);
		} else if (uSachGebiet.isFcNotification()) {
			erstellungsDatum = gibNodeValue(NOTIFICATIONZEITSTEMPEL);
		} else if (uSachGebiet.isCsVerarbProt()) {
			erstellungsDatum = gibNodeValue(EINGANGSDATUM);				
		} else {
			erstellungsDatum = gibNodeValue(ERSTELLUNGSDATUM);
		}

		if (erstellungsDatum == null) {
			erstellungsDatum = "";
		}

		if (uSachGebiet.isKm()) {
			erstellungsUhrzeit = gibNodeValue(ERSTELLUNGSUHRZEIT);
		}
		// Only KM messages read a creation time; for all others it is set to "" so the
		// concatenation below adds nothing.
		if (erstellungsUhrzeit == null) {
			erstellungsUhrzeit = "";
		}

		String trz = " ";

		// Nur KM-Nachrichten haben eine Erstellungszeit, sonst ohne Trennzeichen
		if (!uSachGebiet.isKm()) {
			// Without a time the date is only trimmed, and the separator is dropped so that no
			// trailing blank is added.
			erstellungsDatum = erstellungsDatum.trim();
			trz = "";
		} else {
			// KM values are cut rather than trimmed: a 19-character date keeps its first 10
			// characters, and the time keeps at most 12, so date, blank and time come to at most
			// 23 characters.
			if (erstellungsDatum.length() > 10) {
				erstellungsDatum = erstellungsDatum.substring(0,10);
			}
			if (erstellungsUhrzeit.length() > 12) {
				erstellungsUhrzeit = erstellungsUhrzeit.substring(0,12);
			}
		}

		// The order number and creation date start out identical; the error and protocol branches
		// below may replace either one.
		ordNr = erstellungsDatum + trz + erstellungsUhrzeit;
		erstDatum = erstellungsDatum + trz + erstellungsUhrzeit;
		// A missing Verarbeitungslauf element gives "", so artanfr stays " ". The value is
		// upper-cased before comparing, so "Testlauf" also yields "T".
		verarbeitungsAblauf = gibNodeValue(VERARBEITUNGSLAUF).toUpperCase().trim();
		// Den zu verwendenen SN-Verarbeitungsablauf anhand
		// des Wertes der Nachricht entscheiden
		artanfr=" "; // unbekannt => leer
		if (verarbeitungsAblauf.equals(PRODUKTIONSLAUF)) {
			artanfr="P"; // bekannt und Produktionslauf
		}
		if (verarbeitungsAblauf.equals(TESTLAUF)) {
			artanfr="T"; // bekannt und Testlauf
		}

		// For senders other than BZST, the approval number is taken from the sender address or the
		// message content; for BZST it is looked up in the log entry of the file being answered.
		if (!technischerAbsender.vudl.equals(BZST)) {
			if (uSachGebiet.isFc() || uSachGebiet.isCs()) {
				// FATCA and CRS take the approval number from the sender's own address. Example:
				// "V1234" becomes "1234", whether the leading letter is upper or lower case.
				zulassungsNummer = technischerAbsender.vudl;
				// Netzkennung (V/D) vor der Zulassungsnummer entfernen
				if (zulassungsNummer.toUpperCase().startsWith("V") || zulassungsNummer.toUpperCase().startsWith("D")) {
					zulassungsNummer = zulassungsNummer.substring(1);
				}
			} else if (uSachGebiet.isFs()) {
				// FSA: the first Daten element whose parent's qualified name contains "Melder"
				// supplies the Zulassungsnummer attribute, so a prefixed parent such as
				// "ns:Melder" also matches.
				NodeList nl = xmlDocument.getElementsByTagNameNS("*", FS_MELDER_DATEN );
				boolean melderVorhanden = false;
				if (nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {
						Node n1 = nl.item(i);

						if (n1.getParentNode().getNodeName().contains(FS_MELDER)) {
							n1.getAttributes();
							NamedNodeMap nnm = n1.getAttributes();
							Node nn = nnm.getNamedItem(ZULASSUNGSNUMMER);
							zulassungsNummer = nn.getFirstChild().getNodeValue();
							if (zulassungsNummer == null) {
								returnToSender(pNachrInfo);
								return rueckgabewert;
							}
							melderVorhanden = true;
							break;
						}
					}
				}
				// Kein Melder gefunden
				if (!melderVorhanden) {
					// An FSA message without any matching Melder/Daten pair goes back to the
					// sender.
					returnToSender(pNachrInfo);
					return rueckgabewert;
				}
			} else { // KSA
				// KSA: the KiStAV element's approval number comes first; if that is absent, the
				// Anfragender element's number is used; if neither yields one, the message is
				// returned.
				NodeList nl = xmlDocument.getElementsByTagNameNS("*", KISTAV );
				if (nl.getLength() > 0)	{
					NamedNodeMap nnm = nl.item(0).getAttributes();
						  Node nn = nnm.getNamedItem(ZULASSUNGSNUMMER);
					zulassungsNummer = nn.getFirstChild().getNodeValue();
				}
				// ohne KiStAV-Element die Zulassungsnummer des Anfragenden verwenden
				if (zulassungsNummer == null)
				{
					NodeList nl2 = xmlDocument.getElementsByTagNameNS("*", KSA_ANFRAGENDER );
					if (nl2.getLength() > 0)	{
						NamedNodeMap nnm = nl2.item(0).getAttributes();
							  Node nn = nnm.getNamedItem(ZULASSUNGSNUMMER);
						zulassungsNummer = nn.getFirstChild().getNodeValue();
					}
				}
				if (zulassungsNummer == null)	{
					returnToSender(pNachrInfo);
					return rueckgabewert;
				}
			} // Ende KSA
		} else { // Sender = BZST
			// BZST replies are matched to the original upload through the archive name that
			// steuereMQS stored in dbarchivname.
			String dateiname = "";
			String fileNameInklUUID = "";
			int io2 = -1;
			// Archivname hat die Form <Dateiname>_<Datum><Zeit>.xml
			int io1 = dbarchivname.indexOf(".xml");
			if (io1 != -1) {
				fileNameInklUUID = dbarchivname.substring(0, io1);
			}
			if (fileNameInklUUID.length() > 29) {
				// The time-stamp suffix is taken to start at the first "_" at or after index 29 of
				// the name without ".xml". Example: a 30-character base name followed by "_" and
				// the stamp is cut back to the base name plus ".xml". Names of 29 characters or
				// fewer give an empty file name.
				io2 = fileNameInklUUID.indexOf("_", 29);
			}
			if (io1 != -1 && io2 != -1) {
				// Zeitstempel-Anhang abschneiden
				dateiname = fileNameInklUUID.substring(0,io2) + ".xml";
			} else {
				dateiname = "";
			}
			// Absender suchen, der zum Dateinamen im PE-Eintrag steht
			SN_Protokollierung p = new SN_Protokollierung(iniFile);
			// Art der Anfrage aus dem PE-Eintrag, falls die Nachricht keine enthaelt
			if ((artanfr == null || artanfr.trim().equals("")) 
					&& (uSachGebiet.isCsVerarbProt() || uSachGebiet.isFcNotification() || uSachGebiet.isFcVerarbProt())) {
				// The run type is taken from the log entry only for protocols and notifications,
				// and only when the message itself gave none.
				artanfr = p.holeArtanfr(dateiname, uSachGebiet.getVerfahren());
			}			
			// The technical sender recorded in the log entry for that file becomes the approval
			// number, and so the recipient of the BZST reply.
			zulassungsNummer = p.holeTechnischenAbsender(dateiname, uSachGebiet.getVerfahren());
		}

		// An ELMAFEHLER element takes precedence: the ELMAProtokoll element is read only when no
		// error text is present.
		fehler = gibNodeValue(ELMAFEHLER);
		String protokoll = null;
		// Ein Protokoll nur auswerten, wenn kein Fehler gemeldet wurde
		if (fehler == null || fehler.isEmpty()) {
			protokoll = gibNodeValue(ELMAPROTOKOLL);
		}
		// In either case the processing date and time replace the creation date, each cut to 10
		// and 12 characters and joined with a blank.
		if ((fehler != null && !fehler.isEmpty()) || (protokoll != null && !protokoll.isEmpty())) {
			verarbeitungsDatum = gibNodeValue(VERARBEITUNGSDATUM);
			verarbeitungsZeit = gibNodeValue(VERARBEITUNGSZEIT);
			if (verarbeitungsDatum == null)	{
				verarbeitungsDatum = "";
			}
			if (verarbeitungsZeit == null)	{
				verarbeitungsZeit = "";
			}
			if (verarbeitungsDatum.length() > 10) {
				verarbeitungsDatum = verarbeitungsDatum.substring(0,10);
			}
			if (verarbeitungsZeit.length() > 12) {
				verarbeitungsZeit = verarbeitungsZeit.substring(0,12);
			}
			// Und neu setzen
			erstDatum = verarbeitungsDatum + " " + verarbeitungsZeit;

			dateiName = gibNodeValue(DATEINAME);
			// A protocol is faulty only when its Status is not "8000" and reports StatusText; an
			// ELMAFEHLER message is always faulty and reports FehlerID and FehlerText.
			if (protokoll != null && !protokoll.isEmpty()) {
				// checken, ob status "8000" ist, 8000 ist OK, alles andere Fehler
				fehlerId = gibNodeValue(STATUS);
				fehlerText = gibNodeValue(STATUSTEXT);
				if( !STATUS_OK.equals(fehlerId) )	{
					fehlerhaft = true;
				}
			} else {
				fehlerhaft = true;
				fehlerId = gibNodeValue(FEHLERID);
				fehlerText = gibNodeValue(FEHLERTEXT);
			}
			if ( fehlerId != null && fehlerText != null)	{
				// Example: id "E1" with a 60-character text gives 63 characters, trimmed and cut to
				// the first 50.
				ordNr = fehlerId + " " + fehlerText;
				if ( ordNr.length() > 50) {
					ordNr = ordNr.trim();
					ordNr = ordNr.substring(0, Math.min(50, ordNr.length()));
				}
			}
		} else if (uSachGebiet.isCsVerarbProt()) {
			// Fehler, wenn der Nodewert Art gleich FEHLER ist und der Code mit 'CRS_E_MESS' beginnt
			String art = gibNodeValue(FATCA_CRS_VPROT_EINTRAG,FATCA_CRS_VPROT_EINTRAG_ART);
			String code = gibNodeValue(FATCA_CRS_VPROT_EINTRAG,FATCA_CRS_VPROT_EINTRAG_CODE);

			if (art != null && art.trim().equals(FATCA_CRS_VPROT_ART_FEHLER) && code != null && code.trim().startsWith(CRS_FEHLER_CODE_MELDUNG)) {
				fehlerhaft = true;
				
				fehlerId = code;
				fehlerText = gibNodeValue(FATCA_CRS_VPROT_EINTRAG,"TextDeutsch");

				if (fehlerId != null && fehlerText != null)	{
					ordNr = fehlerId + " " + fehlerText;
					if ( ordNr.length() > 50) {
						ordNr = ordNr.trim();
						ordNr = ordNr.substring(0, Math.min(50, ordNr.length()));
					}
				}

			}			

		} else if (uSachGebiet.isFcVerarbProt()) {
			// Fehler, wenn das Attribut Art gleich FEHLER ist und der Code mit 'E_MESS' beginnt
			String art = holeXMLAttribut(gibNode(FATCA_CRS_VPROT_EINTRAG), FATCA_CRS_VPROT_EINTRAG_ART);
			String code = gibNodeValue(FATCA_CRS_VPROT_EINTRAG,FATCA_CRS_VPROT_EINTRAG_CODE);

			if (art != null && art.trim().equals(FATCA_CRS_VPROT_ART_FEHLER) && code != null && code.trim().startsWith(FATCA_FEHLER_CODE_MELDUNG)) {
				fehlerhaft = true;
				
				fehlerId = code;
				fehlerText = gibNodeValue(FATCA_CRS_VPROT_EINTRAG,"Text","textInhalt");

				if (fehlerId != null && fehlerText != null)	{
					ordNr = fehlerId + " " + fehlerText;
					if ( ordNr.length() > 50) {
						ordNr = ordNr.trim();
						ordNr = ordNr.substring(0, Math.min(50, ordNr.length()));
					}
				}
			}
		} 


		// xml-Nachrichten koennen mehrere Anfragen/Antworten enthalten:
		// daher die wirkliche Anzahl zaehlen
		int anzahl = 1;
		 // Processing protocols always count as one message.
		 if (uSachGebiet.isFcVerarbProt() || uSachGebiet.isCsVerarbProt()) {
			anzahl = 1;
		 } else {
			    // Counting tries, in order, Anfrage, then Meldung (FSA only), then Antwort, then
			    // AccountReport (FATCA and CRS only), each with its prefix, and stops at the first
			    // name found; if none is found the count is 1.
			    NodeList anfrageAntwort = xmlDocument.getElementsByTagName(prefixAnfrage + ANFRAGE); // Anfrage
	            // Bei FS sinds Meldungen
	            if (uSachGebiet.isFs() && anfrageAntwort.getLength() == 0){
	            	anfrageAntwort = xmlDocument.getElementsByTagName(prefixMeldung + FS_MELDUNG); // Meldung
	            }
	            if (anfrageAntwort.getLength() == 0) {
	                  anfrageAntwort = xmlDocument.getElementsByTagName(prefixAntwort + ANTWORT); // Antwort
	            }
	            // bei FATCA und CRS die AccountReports zaehlen
	            if ((uSachGebiet.isFc() || uSachGebiet.isCs()) && anfrageAntwort.getLength() == 0) {
					anfrageAntwort = xmlDocument.getElementsByTagName(prefixAccountReport + FATCA_CRS_ACCOUNT_REPORT);
				}
	            anzahl = (anfrageAntwort.getLength() > 0) ? anfrageAntwort.getLength(): 1;
		 }

		 // Messages from BZST get type 81 when faulty and 71 otherwise; every message to BZST gets
		 // type 70. istSenderichtungDLVU uses this type to choose the direction below.
		 if (technischerAbsender.vudl.equals(BZST)) {
			if(fehlerhaft) {
				ntNr = 81;	// fehlerhafte Nachricht als FEHLER_IN
			} else {
				ntNr = 71;
			}
		 } else {
			ntNr = 70;
		 }

		// Header-Informationen in die Nachrichteninfo uebernehmen
		 pNachrInfo.setzeNachrichtentyp(ntNr);
		 pNachrInfo.setzeOrdnungsnummer(ordNr);
		 pNachrInfo.setzeErstDatum(erstDatum);
		 pNachrInfo.setzeAnzahlAnfrageAntwort(anzahl);
// Setze Fehler/Status Text nur wenn er nicht null ist
		 if (fehlerText != null)
			 pNachrInfo.setFehlerText(fehlerText);
		 if (istSenderichtungDLVU(ntNr)) {
			// From BZST: the sender is the BZST number with type 4, and the recipient is the
			// approval number with type 3, or GDV with type 4 when no approval number was found.
			pNachrInfo.setzeSender(4, BZST.substring(1), " ");
			if (zulassungsNummer.trim().isEmpty()) {
				// Wenn Zulassungsnummer leer war, dann GDV verständigen
				pNachrInfo.setzeEmpfaenger(4, GDV.substring(1), " ");
			} else {
				pNachrInfo.setzeEmpfaenger(3, zulassungsNummer, " ");				
			}
		 } else {
			// To BZST: the approval number becomes the type 3 sender and BZST the type 4
			// recipient.
			pNachrInfo.setzeSender(3, zulassungsNummer, " ");
			pNachrInfo.setzeEmpfaenger(4, BZST.substring(1), " ");
		 }

		return rueckgabewert;
	} // try
	catch (Exception e)	{
		e.printStackTrace();
		return -1;
	}

}

/**
 * Returns the first element with this local name in any namespace, or null when none exists.
 */
private Node gibNode(String feld)
{
	NodeList nl = xmlDocument.getElementsByTagNameNS("*", feld );
	if (nl != null && nl.getLength() > 0) {
		return nl.item(0);
	}
	return null;
}

/**
 * Returns the node value of the first child of the first matching element. Example:
 * <Status>8000</Status> gives "8000". A missing element, an empty element, or a first child that
 * is itself an element (whose node value is null) all give "".
 */
private String gibNodeValue(String feld) {
	String value = "";
	NodeList nl = xmlDocument.getElementsByTagNameNS("*",feld);
	if (nl != null && nl.getLength() > 0) {
		// An element without children makes n null and yields "".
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

/** Ermittelt den Wert des ersten xml-Knotens mit dem Namen feld,
 * wenn sein Elternknoten den Namen parent hat.
 * @param parent Name des geforderten Elternknotens
 * @param feld Name des gesuchten xml-Knotens
 * @return Wert des xml-Knotens oder "" wenn nicht vorhanden oder der Elternknoten nicht passt
 */
private String gibNodeValue(String parent, String feld) {
	// Same lookup, but only the parent's local name is checked; the grandparent is not.
	return gibNodeValue(null, parent, feld);
}

/** Ermittelt den Wert des ersten xml-Knotens mit dem Namen feld nach Prüfung
 * der Namen des Eltern- und Grosselternknotens.
 * @param parent0 Name des geforderten Grosselternknotens, null wenn keine Prüfung erforderlich ist
 * @param parent Name des geforderten Elternknotens, null wenn keine Prüfung erforderlich ist
 * @param feld Name des gesuchten xml-Knotens
 * @return Wert des xml-Knotens oder "" wenn nicht vorhanden oder die Vorfahren nicht passen
 */
private String gibNodeValue(String parent0, String parent, String feld) {
	String value = "";

	NodeList nl = xmlDocument.getElementsByTagNameNS("*",feld);
	if (nl != null && nl.getLength() > 0) {

		// Es wird nur das erste gefundene Element geprueft
		Node n0 = nl.item(0);
		String pa = null;
		// Name des Elternknotens
		if (parent != null && n0.getParentNode() != null) {
			pa = n0.getParentNode().getLocalName();
		}
		// Name des Grosselternknotens
		String pa0 = null;
		if (parent0 != null && n0.getParentNode() != null && n0.getParentNode().getParentNode() != null) {
			pa0 = n0.getParentNode().getParentNode().getLocalName();
		}

		// Wert nur liefern, wenn Eltern- und Grosselternknoten passen
		Node n = nl.item(0).getFirstChild();
		// Example: with parent "Lieferungseintrag", a first Code element nested directly in a
		// Lieferungseintrag yields its text, while a first Code element under any other parent
		// yields "", even if a later Code element would fit.
		if (n != null && (parent == null 
				|| (parent != null && parent.equals(pa) && (parent0 == null || parent0.equals(pa0))))) {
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
 * True when at least one element with this local name exists in any namespace.
 */
private static boolean isNodeVorhandenInDocument(Document xmlDocument, String feld) {
	NodeList nl = xmlDocument.getElementsByTagNameNS("*", feld);
	if (nl != null && nl.getLength() > 0)	{
		return true;
	}
	return false;
}

/**
 * Returns the prefix of the first element with this local name plus ":", or "" when the element is
 * missing or has no prefix.
 */
private String getTagPrefix(String feld) {
	String tagPrefix = "";
	NodeList nL = xmlDocument.getElementsByTagNameNS("*", feld);
	if (nL.getLength() > 0) {
		if (nL.item(0).getPrefix() != null) {
			tagPrefix = new String(nL.item(0).getPrefix()) + ":";
		}
	}
	return tagPrefix;
}

/**
 * Sender and recipient are both set to the technical sender without its network letter, with type
 * 3 when the address starts with 'V' and type 4 otherwise. Example: "V1234" gives type 3 and
 * "1234". The message type and count are left unchanged.
 */
public final void returnToSender(SN_Nachrichteninfo pNachrInfo) {
	// Nachricht geht an den technischen Absender zurueck,
	// Ordnungsnummer ist auf "Blank" gesetzt
	int dlvu = 4;
	if (technischerAbsender.vudl.charAt(0) == 'V') {
		dlvu = 3;
	}
	pNachrInfo.setzeSender(dlvu, technischerAbsender.vudl.substring(1), " ");
	pNachrInfo.setzeEmpfaenger(dlvu, technischerAbsender.vudl.substring(1), " ");
	pNachrInfo.setzeOrdnungsnummer(" ");
}

/**
 * Returns null when the node has no attribute map or lacks the named attribute.
 */
private String holeXMLAttribut(Node pKnoten, String pAName) {
	String rueckgabe = null;
	NamedNodeMap nnm = pKnoten.getAttributes();
	if (nnm != null) {
		Node attributeNode = nnm.getNamedItem(pAName);
		if (attributeNode != null) {
			rueckgabe = attributeNode.getNodeValue();
		}
	}
	return rueckgabe;
}


	//boolean istSenderichtungDLVU (int pNachrichtentyp)
	//wird aufgerufen von fuelleNI()

@Override
public boolean istSenderichtungDLVU (int pNachrichtentyp)	{
	// Only type 70, a message addressed to BZST, returns false; types 71 and 81, and any other
	// type, return true.
	if( pNachrichtentyp == 70 ) {
		return false;
	} else {
		return true;
	}
		
}

/*****************************************************************************************************/


	//int steuerVerarbeitung()

@Override
public int steuerVerarbeitung (SN_Data_Array pVudl, String pGdvNetzServer, String pDlNetzServer, String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort, String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix, String pId, SN_Nachrichteninfo pNachrInfo, IniFile pIniDatei) {
	// Delegates unchanged to the static steuereMQS and returns its code.
	int rc = steuereMQS (pVudl, pGdvNetzServer, pDlNetzServer, pGdvNetzQMgrName, pDlNetzQMgrName, pGdvNetzQMgrPort, pDlNetzQMgrPort, pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix, pId, pNachrInfo, pIniDatei);
	return rc;
}


	//Methode steuereMQS

public final static int steuereMQS (SN_Data_Array pVudl, String pGdvNetzServer, String pDlNetzServer, String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort, String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix, String pId, SN_Nachrichteninfo pNachrInfo, IniFile pIniDatei) {


	// Declared outside the labelled block so that the log update after it can still use the
	// sub-area.
	SN_KSA_UnterSachgebiet uSG = null;
	
	int rueckgabewert = 0;
	//Nachrichteninformationen
	SN_Data_FehlerListe fehlerliste = new SN_Data_FehlerListe();
	SN_Data_Bytearray fehlernachricht = new SN_Data_Bytearray();
	// A fresh object per cycle, so fehlerVersenden's overwrite with GDV does not carry over to the
	// next message.
	technischerAbsender = new SN_Data_VUDL();
	SN_Data_String eindeutigerDateiname = new SN_Data_String();
	SN_Data_String protokollDatum = new SN_Data_String();
	SN_Data_String protokollZeit = new SN_Data_String();
	SN_Data_VUDL empfaenger = new SN_Data_VUDL();

	// The array holds four managers: GDV source, DL source, GDV target and DL target. A null array
	// ends the cycle with -1 before any log entry is written.
	SN_MQSManager[] mTab = erzeugeQmgr(pGdvNetzServer,pDlNetzServer,pGdvNetzQMgrName,pDlNetzQMgrName,
									   pGdvNetzQMgrPort,pDlNetzQMgrPort,pGdvNetzChannel,pDlNetzChannel,
									   pGdvNetzPrefix,pId,pIniDatei);
	if (mTab == null) {
		return -1;
	}
	SN_MQSManager qMgrGDV     = mTab[0];
	SN_MQSManager qMgrDL      = mTab[1];
	SN_MQSManager qMgrZielGDV = mTab[2];
	SN_MQSManager qMgrZielDL  = mTab[3];

	// Leaving this block, normally or with break, always continues to the log update and the
	// closing of the queue managers.
	verarbeitung: {
		try	{
			//Einlesungs und Identifizierungsphase
			rueckgabewert = nachrichtenabholung (pNachrInfo,technischerAbsender,pVudl,
												qMgrGDV,qMgrDL, pGdvNetzPrefix, pId, pIniDatei);
			// nachrichtenabholung returns 0 for a message read, 1 for a codepage conversion
			// failure and -1 for any other failure.
			boolean konvertierungsfehler = (rueckgabewert == 1);
			int rueckNachhol = rueckgabewert;
			rueckgabewert = SN_Namensgebung.gibEindeutigenDateinamen(technischerAbsender,
																 	 eindeutigerDateiname,
				 													 protokollDatum,protokollZeit);
            if (rueckgabewert == 0) {
			    // When fetching failed, the log entry is written under the name "Systemfehler"
			    // without archiving, and the cycle then returns -1, or the logging error code if
			    // logging failed.
			    if (rueckNachhol == -1) {
					eindeutigerDateiname.s = "Systemfehler";
					// Variablen fuer den PE-Eintrag initialisieren
					clearDbVariable();
					aktuellerFehlerText = "";

					dbarchivname = eindeutigerDateiname.s;
					rueckgabewert = SN_Steuerung.schreibePEintrag (pNachrInfo, eindeutigerDateiname, protokollDatum, protokollZeit, technischerAbsender, pIniDatei);

					if (rueckgabewert == 0)	{
						rueckgabewert = rueckNachhol;
					}
			    }
			    else {
			    	// The sub-area comes from a separate parse of the raw bytes and is null when
			    	// they do not parse.
			    	uSG = getUnterSachGebiet(pNachrInfo.gibNachricht().bytearray);
			    	String pb = pNachrInfo.gibNachricht().additionalInfo;
			    	
			    	if (uSG != null) {
			    		uSG.checkAndUpdatePb(pb);
			    	}
			    	// The product code comes from the message's additionalInfo if set; otherwise
			    	// it is taken from the sub-area, except for BZST messages.
			    	if (pb == null) {
			    		if (! technischerAbsender.vudl.equals(BZST) && uSG != null && ! uSG.isFehler()) {
			    			pb = uSG.getPb();
			    		}
			    	}
			    	// The archive name is built from the product prefix and the ApplicationIdData,
			    	// but it is used only when the file name is longer than 3 characters;
			    	// otherwise the generated unique name stays.
			    	String fnl = SN_GDVNachrichtenverarbeiter.getFileNameBeginn(pb) + pNachrInfo.gibNachricht().fileName;
			    	String fileNameLang = fnl + ".xml";
		    		if (pNachrInfo.gibNachricht().fileName != null && !pNachrInfo.gibNachricht().fileName.isEmpty() && pNachrInfo.gibNachricht().fileName.length() > 3) {
						// bekannten Dateinamen uebernehmen
						eindeutigerDateiname.s = fileNameLang;
			    		if (technischerAbsender.vudl.equals(BZST)) {
	    					// bei BZST den Protokollzeitpunkt anhaengen
			    			eindeutigerDateiname.s = fnl + "_" + protokollDatum.s + protokollZeit.s.replaceAll(":", "") + ".xml";

			    		}
		    		}					

					// Archiving must succeed before the log entry is written, and only then does
					// any further processing take place.
					rueckgabewert = SN_Steuerung.archivVerschluesseln (pNachrInfo, eindeutigerDateiname, pIniDatei);

					if (rueckgabewert == 0) {
						// Variablen fuer den PE-Eintrag initialisieren
						clearDbVariable();
						aktuellerFehlerText = "";
						dbarchivname = eindeutigerDateiname.s;
						rueckgabewert = SN_Steuerung.schreibePEintrag (pNachrInfo, eindeutigerDateiname, protokollDatum, protokollZeit, technischerAbsender, pIniDatei);
						if (rueckgabewert == 0) {
							// A message that failed codepage conversion is not parsed; an error of
							// type 4 is sent back instead.
							if (konvertierungsfehler) {
								//fehlerliste hinzufuegen
								System.out.print("Codepage-Konvertierung: nicht lesbare Nachricht von " + technischerAbsender.vudl);

								SN_AuslesungsFehler vFehler = new SN_AuslesungsFehler("Codepage-Konvertierung der Nachricht misslungen.",pNachrInfo);
								fehlerliste.fl = new SN_FehlerListe();
								fehlerliste.fl.setzeFehlerart(4);
								fehlerliste.fl.hinzufuegenFehler(vFehler);
								rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL,pGdvNetzPrefix, pId,sachGebiet, pIniDatei);
								if (rueckgabewert == 0) {
									dbstatus = -1;
									dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
									if (rueckgabewert == 0){
										rueckgabewert = 0;
									}
								}
							} else { // (!konvertierungsfehler)
								//Koppelung der Fabrik
								fehlerliste.fl = new SN_FehlerListe();
								// Untersachgebiet an die Fabrik weitergeben
								SN_UtilSG utilFabrik = pNachrInfo.gibUFabrik();
								((SN_UtilKSA) utilFabrik).uSachGebiet = uSG;
								rueckgabewert = utilFabrik.pruefeKommandoNachricht (pNachrInfo, pIniDatei);

								// A result of 0 from the command check marks an end message; the
								// cycle reports 999, which may later become 998.
								if (rueckgabewert == 0) {
									// Liegt eine Ende-Nachricht vor
									dbnachrichtentyp = 0;
									dbordnungsnummer =  "Ende-Nachricht";
									rueckgabewert = 999;
								}
								else if (rueckgabewert < 0 && ! technischerAbsender.vudl.equals(BZST)) {
									SN_Fehler fehler = null;
									//fehlerliste hinzufuegen
									fehler = new SN_VersendungsFehler("Nachricht mit Parserfehler !",pNachrInfo);
									fehlerliste.fl.setzeFehlerart(3);
									fehlerliste.fl.hinzufuegenFehler(fehler);

									SN_Fehlerbehandlung.behandleFehler(2, 9999, "Nachricht mit Parserfehler !",pIniDatei);
									rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL,pGdvNetzPrefix, pId,sachGebiet, pIniDatei);

									if (rueckgabewert == 0)	{
										dbstatus = -1;
										dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
										if (rueckgabewert == 0) {
											rueckgabewert = 0;
										}
									}
								}
								else {

								// das Muster der ApplicationIdData muss einem erwarteten Muster entsprechen
								if (pNachrInfo.gibNachricht().fileName == null) pNachrInfo.gibNachricht().fileName = "";
								// ApplicationIdData is accepted when its trimmed value is 4 to 12
								// characters long, or exactly 14 characters ending in the FSA, FTC
								// or CRS code. Example: 10 characters pass, 13 are rejected.
								// Messages from BZST skip this check.
								if (    ( pNachrInfo.gibNachricht().fileName.trim().isEmpty()==false && pNachrInfo.gibNachricht().fileName.trim().length()>=4 && ( (pNachrInfo.gibNachricht().fileName.trim().length()<=12) || (pNachrInfo.gibNachricht().fileName.trim().length()==14 && (pNachrInfo.gibNachricht().fileName.trim().endsWith(FSA_DATEI_KENNUNG) || pNachrInfo.gibNachricht().fileName.trim().endsWith(FTC_DATEI_KENNUNG) || pNachrInfo.gibNachricht().fileName.trim().endsWith(CRS_DATEI_KENNUNG)) ) ) )
			                             || (technischerAbsender.vudl.equals(BZST))
					                    )
										{

										// The ApplicationIdData check above must pass first, and
										// BZST messages skip it.
										rueckgabewert = utilFabrik.fuelleNI (pNachrInfo);
										if (rueckgabewert == 0) {
											dbnachrichtentyp = pNachrInfo.gibNachrichtentyp();
											dbordnungsnummer = pNachrInfo.gibOrdnungsnummer();
											// Nur setzen, wenn es bereits gesetzte Information gibt !!
											if (pNachrInfo.getFehlerText() != null
													&& ! pNachrInfo.getFehlerText().trim().equals("")) {
												aktuellerFehlerText = pNachrInfo.getFehlerText();
											}
                                            if (rueckgabewert == 0) {
												// The recipient is derived only after fuelleNI has
												// set the recipient type and number in the message
												// info.
												rueckgabewert = utilFabrik.extrahiereEmpfaengerQVUDL (empfaenger, pIniDatei, pNachrInfo, technischerAbsender);
												if (rueckgabewert != 0)	{
													SN_Fehlerbehandlung.behandleFehler(2, 9999, "Die Nachricht enth\u00e4lt einen unbekannten Empfaengertyp!",pIniDatei);
													rueckgabewert = -1;
												}
												else    {
													// The recipient address, possibly redirected through
													// the ini file, is stored in the message info before
													// delivery permission is checked.
													pNachrInfo.setzeEmpfaengerZA (empfaenger.vudl, "");
													//Zustellerlaubnispruefung durchfuehren
													rueckgabewert = SN_Steuerung.zustellerlaubnis (pNachrInfo, fehlerliste, technischerAbsender, pIniDatei);

                                                    if (rueckgabewert == 0) {
														// A non-empty error list after the permission check
														// means an error reply; the recipient is derived
														// again so that dbempfaenger reflects the message
														// info after the check.
														if (! fehlerliste.fl.keineFehler()) {
															rueckgabewert = pNachrInfo.gibUFabrik().extrahiereEmpfaengerQVUDL (empfaenger, pIniDatei, pNachrInfo, technischerAbsender);
                                                            if (rueckgabewert != 0)	{
																SN_Fehlerbehandlung.behandleFehler(2, 9999, "Die Nachricht enth\u00e4lt einen unbekannten Empfaengertyp!",pIniDatei);
																rueckgabewert = -1;
                                                            }
                                                            else    {
																dbempfaenger = empfaenger.vudl;
																if (rueckgabewert == 0) {
																	rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL,pGdvNetzPrefix, pId,sachGebiet, pIniDatei);

																	if (rueckgabewert == 0)	{
																		dbstatus = -1;
																		dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
																		if (rueckgabewert == 0) {
																			rueckgabewert = 0;
																		}
                                                                    }
																}

                                                            } // Ende erfolgreiches Extrahiere
														}
														else {
															dbempfaenger = empfaenger.vudl;
															// Pruefung Empfaengerteilnehmer
															int teilnehmerFehler = 0;
															// The recipient address, including its network
															// letter, must be a known participant.
															if (! pNachrInfo.gibTeilnehmerDaten().istTeilnehmer(empfaenger.vudl)) {
																teilnehmerFehler = 1;
																SN_Fehler fehler = null;
																//fehlerliste hinzufuegen
																fehler = new SN_VersendungsFehler("Empfaenger ist kein Teilnehmer!",pNachrInfo);
																fehlerliste.fl.setzeFehlerart(3);
																fehlerliste.fl.hinzufuegenFehler(fehler);
																SN_Fehlerbehandlung.behandleFehler(2, 9999, "Die Nachricht enth\u00e4lt einen unbekannten Empfaenger "+empfaenger.vudl+" !",pIniDatei);
																rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL,pGdvNetzPrefix, pId,sachGebiet, pIniDatei);
																if (rueckgabewert == 0)	{
																	dbstatus = -1;
																	dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
																	if (rueckgabewert == 0) {
																		rueckgabewert = 0;
																	}
																}
															} else if (teilnehmerFehler ==0) {
																// Messages to BZST also need a registered sender:
																// "V" plus the number for sender type 3, "D"
																// otherwise. Example: type 3 and "1234" check
																// "V1234".
																if (empfaenger.vudl.equals(BZST)) {
																	// bei Nachrichten an BZST auch den Absender pruefen
																	String fSender = "";
																	if (pNachrInfo.gibSendertyp() == 3) {
																		fSender = "V" + pNachrInfo.gibSenderVUDL().trim();
																	} else {
																		fSender = "D" + pNachrInfo.gibSenderVUDL().trim();
																	}
																	if (! pNachrInfo.gibTeilnehmerDaten().istTeilnehmer(fSender)) {
																		teilnehmerFehler = 1;
																		SN_Fehler fehler = null;
																		//fehlerliste hinzufuegen
																		fehler = new SN_VersendungsFehler("Absender ist kein Teilnehmer!",pNachrInfo);
																		fehlerliste.fl.setzeFehlerart(3);
																		fehlerliste.fl.hinzufuegenFehler(fehler);
																		rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL,pGdvNetzPrefix, pId,sachGebiet, pIniDatei);
																		if (rueckgabewert == 0)	{
																			dbstatus = -1;
																			dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
																			if (rueckgabewert == 0) {
																				rueckgabewert = 0;
																			}
																		}
																		// Leaves the labelled block right after the error
																		// reply, so the message itself is never delivered.
																		break verarbeitung;
																	}
																	
																	if (teilnehmerFehler !=0) {
																		break verarbeitung;
																	}																	
																} // end empfaenger == BZST
																// Delivery: 0 records status 1 with the original
																// recipient form, -1 is passed on as a system error,
																// and any other result sends a "not a participant"
																// error reply.
																rueckgabewert = nachrichtenVersendung(empfaenger,pNachrInfo.gibNachricht().bytearray,pNachrInfo,qMgrZielGDV,qMgrZielDL,pGdvNetzPrefix,pId,sachGebiet,pIniDatei,false,false,0);
																if (rueckgabewert == 0) {
																	dbstatus = 1; dbstatusbeschreibung = empfaenger.vudlOrg;
																	if (rueckgabewert == 0) {
																		rueckgabewert = 0;
																	}
																} else if (rueckgabewert != -1) {
																		//fehlerliste hinzufuegen
																		SN_VersendungsFehler vFehler = new SN_VersendungsFehler("Der angegebene Empfaenger ist kein SN-Teilnehmer!",pNachrInfo);
																		fehlerliste.fl.setzeFehlerart(3);
																		fehlerliste.fl.hinzufuegenFehler(vFehler);
																		rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL,pGdvNetzPrefix, pId,sachGebiet, pIniDatei);

																		if (rueckgabewert == 0)	{
																			dbstatus = -1;
																			dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
																			if (rueckgabewert == 0) {
																				rueckgabewert = 0;
																			}
																		}
																} // Zustellung nicht moeglich
															} // end teilnehmerFehler == 0
														}      //Ende Empfangsberechtigung durch SNTeilnehmer
                                                    } // Ende erfolgreiche Zustellerlaubnis
												} // Ende erfolgreiches Extrahiere
                                            }
										} // Ende fuelleNI
									}
									else {
										// ApplicationIdData outside the accepted lengths and
										// endings is answered with an error reply of type 3.
										SN_Fehler fehler = null;
										//fehlerliste hinzufuegen
										fehler = new SN_VersendungsFehler("Nachricht mit fehlerhafter ApplicationIdData !",pNachrInfo);
										fehlerliste.fl.setzeFehlerart(3);
										fehlerliste.fl.hinzufuegenFehler(fehler);
										SN_Fehlerbehandlung.behandleFehler(2, 9999, "Nachricht mit fehlerhafter ApplicationIdData !",pIniDatei);
										rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo,qMgrZielGDV, qMgrZielDL,pGdvNetzPrefix, pId,sachGebiet, pIniDatei);
										if (rueckgabewert == 0){
											dbstatus = -1;
											dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
											if (rueckgabewert == 0) {
												rueckgabewert = 0;
											}
										}
							       }// Dateiname ok
								} // parsebar
							} // konvertierungsfehler
                        } // Ende erfolgreicher PE-Eintrag
					} // Ende der erfolgreichen Archivverschluesselung
				}
            } // Ergebnis < 0 Systemfehler


		} //try
		catch (Exception e) {
			//Fehlerausgabe
			SN_Fehlerbehandlung.behandleFehler(2, 9999, "!!!Unerwartete Exception in der Steuerung: "+e, pIniDatei);
			e.printStackTrace();

			rueckgabewert = -1;
		}
	}
	// An end message that carries an application number other than this processor's is downgraded
	// to 998 and logged as ignored with status 0.
	if (rueckgabewert == 999 && ! ipAppNr.equals(SN_GDVNachrichtenverarbeiter.getIpAppNr())) {
			rueckgabewert = 998;	
	}
	
	int rc = rueckgabewert;
	// Bei Erfolg oder Ende-Nachricht gilt die Verarbeitung als gelungen
	boolean verarbflag = rueckgabewert == 0 || rueckgabewert == 999;
	if (rc != 0 && rc != 999) {
		if (rc == 998) {
			dbstatus = 0;
			dbstatusbeschreibung = "Ignorierte Ende-Nachricht";
		} else {
			dbstatus = -2;
			dbstatusbeschreibung = "SYSTEMFEHLER";
		}
	}
	// Length and processing time are copied for the log and then reset in the message info, ready
	// for the next message.
	dblaenge = pNachrInfo.gibNachrichtenLaenge();
	// DokumentenLaenge zurueckgesetzt
	pNachrInfo.loescheNachrichtenLaenge();

	dbdauer = pNachrInfo.gibVerarbeitungsDauer();
	// Startzeit zurueckgesetzt
	pNachrInfo.loescheStartZeit();

	// Erstellungszeitpunkt aus der Nachrichteninfo
	dberstellung = (pNachrInfo.gibErstDatum() + pNachrInfo.gibErstUhrzeit()).trim();

	// Stays 0 unless the log update fails.
	int rc1 = 0;
			// PE-Eintrag mit allen Feldern aktualisieren
			String uSachgebietAktualisieren = null;
			// The sub-area written to the log comes first from the message info flags; otherwise
			// it comes from uSG, but not when that is flagged as an error or marks a KM message;
			// otherwise it stays null.
			if (pNachrInfo.isSachgebietFSA()) {
				uSachgebietAktualisieren =  "FSA";
			} else if (pNachrInfo.isSachgebietFATCA()) {
				uSachgebietAktualisieren =  "FTC";
			} else if (pNachrInfo.isSachgebietCRS()) {
				uSachgebietAktualisieren =  "CRS";
			} else if (uSG != null && ! uSG.isFehler() && !uSG.isKm() ){
				uSachgebietAktualisieren =  uSG.getVerfahren();
				
			}
			// The sender's error text fills the status description only when no description is set
			// yet, and it is cleared so that it cannot leak into the next cycle.
			if (aktuellerFehlerText != null 
					&& ! aktuellerFehlerText.equals("") 
					&& (dbstatusbeschreibung == null || dbstatusbeschreibung.trim().equals(""))) {

				dbstatusbeschreibung = aktuellerFehlerText;
				aktuellerFehlerText = "";
			}
			// A failed log update also counts as failed processing when the queue managers are
			// closed.
			rc1 = SN_Steuerung.aktualisierePEintrag (pNachrInfo, dbarchivname,dbempfaenger,dbstatus,dbstatusbeschreibung,dblaenge,dbdauer,dbnachrichtentyp,dbordnungsnummer,dberstellung,pIniDatei, uSachgebietAktualisieren, artanfr);
			// Verarbeitung gilt als misslungen, wenn die Aktualisierung fehlschlug
			 if (rc1 != 0) {
				 verarbflag = false;
			 }
		 
		// Versuch die Queues zu schliessen auch bei Minus-Status
		rueckgabewert = schliesseQmgr(pIniDatei,qMgrGDV,qMgrDL,qMgrZielGDV,qMgrZielDL,verarbflag);

		// The processed BZST message is deleted only after success. When an error reply was sent
		// (dbstatus -1), fehlerVersenden has already replaced the BZST sender address with GDV, so
		// the comparison uses GDV.
		String empf = BZST;
		if (dbstatus == -1) {
			 empf = GDV;
			 
		 } 
		 if (rueckgabewert == 0 && verarbflag && technischerAbsender.vudl.equals(empf)) {
			 // abgearbeitete BZST-Nachricht loeschen
			 SN_BZSTNachrichtenauslesung.loescheNachricht();
		 }			 
		 
	 	// Fehlerbehandlung wurde bereits in der jeweiligen Behandlung
	 	// gemacht und wird hier nicht nochmal gemacht (DoppelEintrag in Historie)
		if (rc != 0) {
			// The processing code takes precedence, then the log update code, then the result of
			// closing the queue managers.
			return rc;
		} else if (rc1 != 0) {
			return rc1;
		} else {		 	
		 	return rueckgabewert;
		}
}//Methode steuereMQS


/*****************************************************************************************************/

	//Identifizierungsphase

public final static int nachrichtenabholung (SN_Nachrichteninfo pNachrichtenInfo, SN_Data_VUDL pTechnischerAbsender,
		SN_Data_Array pVudlArray, SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, String pGdvNetzPrefix, String pId, IniFile pIniDatei) {

	// Returns 0 when a message was read, 1 for a conversion failure (code 6), and -1 for any other
	// read error or an interrupt.
	int rueckgabewert = 0;
	int fehler = 0;
	boolean nachrichtGeholtOderFehler = false;

	String absender = "";
	int start = 0;
	// start counts the polls in the current pass; once it reaches the number of addresses, the
	// loop sleeps before the next pass.
	int ende = pVudlArray.gibArray().length;
	// NOMESSAGEMTW is the wait in milliseconds between passes. An empty value means 0, and a
	// non-numeric value throws, which steuereMQS turns into -1.
	String mtw = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "NOMESSAGEMTW");
	// Only the value "EIN" (in any case) turns on reporting of non-persistent messages.
	String persPruefung =  pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "PERSPRUEFUNG").toUpperCase();
	int millisToWait = 0;

	if (!mtw.isEmpty()) {
		millisToWait = Integer.parseInt(mtw);
	}



	// Kept for fuelleNI, which needs the configuration for its log lookups.
	iniFile = pIniDatei;

	// Polls one address per iteration until a message is read or a read fails with a code other
	// than 4.
	while (nachrichtGeholtOderFehler == false) {	//Start der Nachrichtenabholung
		// The current position is kept in pVudlArray, so polling resumes where the previous call
		// stopped.
		pTechnischerAbsender.vudl = pVudlArray.gibArrayElement(pVudlArray.gibPos());
		pVudlArray.naechstePos();
		// Queue name: prefix, address and "IN" joined by dots. Example: prefix "P" and "V1234"
		// give "P.V1234.IN".
		absender = pGdvNetzPrefix + "." + pTechnischerAbsender.vudl + ".IN";
		fehler = 0;
		// Example with three addresses: the first three polls raise start to 3, and the fourth
		// poll first sleeps millisToWait and resets start to 1.
		if (start < ende) {
			 start++;
		} else {
			 try {
				// nach einem vollen Durchlauf warten
				Thread.sleep(millisToWait);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and ends fetching with -1.
				Thread.currentThread().interrupt();
				return -1;
			}
			 start = 1;
		}

		// BZST messages come from a separate source; the product code is appended to file names
		// shorter than 13 characters so that the ApplicationIdData check in steuereMQS can accept
		// them.
		if (pTechnischerAbsender.vudl.equals(BZST)) {
			fehler = SN_BZSTNachrichtenauslesung.liesNachricht(pNachrichtenInfo.gibNachricht(), pIniDatei);
			// Produktkennung an kurze Dateinamen anhaengen
			if (fehler == 0) {
				String fn = pNachrichtenInfo.gibNachricht().fileName;
				String pb = pNachrichtenInfo.gibNachricht().additionalInfo;
				if (pb != null 
						&& (FSA_DATEI_KENNUNG.equals(pb) || FTC_DATEI_KENNUNG.equals(pb) || CRS_DATEI_KENNUNG.equals(pb))) {
					if (fn != null && fn.length() < 13 ) {
						fn = fn + pb;
					}
				}
				pNachrichtenInfo.setzeApplicationIdData(fn);
			}			
		} else {
			// Reset before each queue read; afterwards the check below treats 0 as a
			// non-persistent message.
			SN_Nachrichtenauslesung.persistent = 1;
			int characterSetGet = 0;
			try {
				// CHARACTERSETGET holds an optional character set per address; a missing or
				// non-numeric entry gives 0.
				characterSetGet = Integer.parseInt(pIniDatei.getValue("CHARACTERSETGET", pTechnischerAbsender.vudl));
			} catch (Exception e) {
				characterSetGet = 0;
			}

			fehler = SN_Nachrichtenauslesung.liesNachricht (absender,pNachrichtenInfo.gibNachricht(),
		      									pQMgrGDV.gibQueueManager(),pNachrichtenInfo.gibUFabrik().istKonvertierbar(),characterSetGet);
			// When the GDV manager cannot be reached or holds no message, the same queue is read
			// on the DL manager.
			if (fehler==1 || fehler==2 || fehler==4) {//keinZugriff, keinZugriff bei Open,keine Nachricht vorhanden
	            // sonst aus dem DL-Netz holen
				fehler=0;
				fehler = SN_Nachrichtenauslesung.liesNachricht(absender,pNachrichtenInfo.gibNachricht(),
			        	                            pQMgrDL.gibQueueManager(),pNachrichtenInfo.gibUFabrik().istKonvertierbar(),characterSetGet);
			}
			if (fehler==0) {
				pNachrichtenInfo.setzeApplicationIdData( pNachrichtenInfo.gibNachricht().fileName);
			}
			
		}
		if (fehler == 0)	{
			pNachrichtenInfo.setzeNachrichtenLaenge();
			pNachrichtenInfo.setzeStartZeit();
			if (SN_Nachrichtenauslesung.persistent == 0 
					&& ! notPersistentQueues.contains(absender)
					&& persPruefung.equals("EIN")) {
				notPersistentQueues.add(absender);
				SN_Fehlerbehandlung.behandleFehler(2, 9999,"Eine Nachricht in folgender Queue ist nicht persistent: "+absender,pIniDatei);

			}
		}
        // Code 4 means no message on this queue, so polling moves to the next address; any other
        // code ends the loop.
        if (fehler != 4)	{
			nachrichtGeholtOderFehler = true;
        }
	}  // while round-robin

	if (fehler==0) { //alles ok
			rueckgabewert = 0;
	} else if (fehler==6) { // Konvertierungsfehler
		rueckgabewert = 1;
	} else {
		// Failures other than conversion are analysed and reported here, which is why steuereMQS
		// reports none of them itself.
		analysiereEmpfangsFehler(fehler,pTechnischerAbsender.vudl,pQMgrGDV,pQMgrDL,pIniDatei);
		rueckgabewert = -1;
	}
	return rueckgabewert;
} //Methode nachrichtenabholung


  /*****************************************************************************************************/


public static int fehlerVersenden (SN_Data_VUDL pVudl, SN_Data_Bytearray pFehlernachricht, SN_Data_FehlerListe  pFehlerliste, SN_Nachrichteninfo pNachrichteninfo, SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, String pGdvNetzPrefix, String pId, String pSachGebiet, IniFile pIniDatei)	{
	// Sends the error reply built from the message info to pVudl, returning the delivery code,
	// where 0 means success.
	int rueckgabewert = 0;

    // This changes the shared technischerAbsender, so code in steuereMQS that runs afterwards sees
    // GDV instead of BZST.
    if (technischerAbsender.vudl.equals(BZST)) {
    	// Fehlerantwort auf eine BZST-Nachricht geht an den GDV
    	technischerAbsender.vudl = GDV;
    }

	rueckgabewert = nachrichtenVersendung(pVudl,pNachrichteninfo.gibNachricht().bytearray,pNachrichteninfo,pQMgrGDV,pQMgrDL,pGdvNetzPrefix,pId,pSachGebiet,pIniDatei,false,true,0);

	return rueckgabewert;
}



public static SN_KSA_UnterSachgebiet getUnterSachGebiet(byte[] testArr) {

	// Returns null when the bytes do not parse as XML.
	SN_KSA_UnterSachgebiet uSG = null;
	DOMParser parser = new DOMParser();
	Document xmlDocument = null;

	try {
		ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(testArr);
		parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
		// Keine externen Entitaeten und DTDs laden
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());
		parser.parse(new InputSource(xmlInputStream));
		xmlDocument = parser.getDocument();
		uSG = getUnterSachGebiet(xmlDocument);
 	} catch (Exception ex) {
		uSG = null;
 	}
 	
 	return uSG;
}

public static SN_KSA_UnterSachgebiet getUnterSachGebiet(Document xmlDocument) {
	// Always returns a new object. Its flags, in constructor order, tell whether the document
	// contains the FS header, a FATCA header in either spelling, a FATCA protocol, a US receipt,
	// the CRS header, a CRS protocol or the KM header, each found by local name in any namespace.
	SN_KSA_UnterSachgebiet unterSachGebiet = new SN_KSA_UnterSachgebiet(isNodeVorhandenInDocument(xmlDocument, FS_HEADER)
				,
				isNodeVorhandenInDocument(xmlDocument, FATCA_HEADER) || isNodeVorhandenInDocument(xmlDocument, FATCA_HEADER_ELMA)
				,
				isNodeVorhandenInDocument(xmlDocument, FATCA_VERARB_PROTOKOLL)
				,
				isNodeVorhandenInDocument(xmlDocument, FATCA_US_EMPFANGSBESTAETIGUNG)
				,
				isNodeVorhandenInDocument(xmlDocument, CRS_HEADER)
				,
				isNodeVorhandenInDocument(xmlDocument, CRS_VERARB_PROTOKOLL)
				,
				isNodeVorhandenInDocument(xmlDocument, KM_HEADER)
	);
	
	return unterSachGebiet;
}

/**
 * Returns the sub-area set by steuereMQS or derived in pruefeKommandoNachricht, or null before
 * either has happened.
 */
public SN_KSA_UnterSachgebiet getUSachGebiet() {
	return uSachGebiet;
}



} // Klasse SN_UtilKSA
