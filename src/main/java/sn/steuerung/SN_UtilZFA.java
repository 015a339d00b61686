/*
 * Takes one message at a time from a rotating list of input queues, classifies it as a RIS or GEP
 * XML message or an end message, fills the message info with type, sender, receiver and numbers,
 * archives and logs it, and then forwards it or sends an error notice back. steuereMQS drives the
 * pass in this order: nachrichtenabholung reads the bytes and sets technischerAbsender, then the
 * message's factory runs pruefeKommandoNachricht, fuelleNI and extrahiereEmpfaengerQVUDL. When the
 * factory is this class, pruefeKommandoNachricht stores xmlDocument, rootElement, prefix, xpath
 * and ipAppNr, and fuelleNI and the hole* helpers read them, so those helpers must run after it on
 * the same instance. uSg, artanfr, technischerAbsender and notPersistentQueues are static and
 * shared by every instance. Once the queue managers exist, each pass records its outcome with
 * aktualisierePEintrag and closes them.
 */
package sn.steuerung;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Vector;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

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



public class SN_UtilZFA extends SN_UtilZFA_TC {

	public static final String cvsId = "$Id: SN_UtilZFA.java";

	/**
	 * Technical sender codes compared with technischerAbsender.vudl. The first character selects
	 * the participant kind ('V' gives type 3, anything else type 4 in returnToSender), and
	 * substring(1) is the number passed to setzeSender and setzeEmpfaenger.
	 */
	private static final String RIS = "D70";

	private static final String GEP = "D80";

	private static final String GDV = "D98";

	/**
	 * A GEP company number equal to this value means the real receiver must be read from the
	 * payload; the payload readers also return it whenever they find nothing.
	 */
	public static final String GDV_ZFP = "0212000038";

	private static final String DATENBLOCK = "datenBlock";

	private static final String DATENSATZ = "Datensatz";

	/**
	 * Upper-cased root names without their namespace that start with PZ or ZP make uSg GEP; PZ
	 * gives message type 50 and any other such root gives 51.
	 */
	private static final String PZ = "PZ";

	private static final String ZP = "ZP";

	private static final String ERSTELLZEITPUNKT = "erstellZeitpunkt";

	private static final String VU = "versicherungsUnternehmensNummer";

	private static final String USG_RIS = "RIS";

	private static final String USG_GEP = "GEP";

	/**
	 * Raw-text search keys. The value is read from just after the key up to the next double quote.
	 */
	private static final String SUCHSTRING = "anbieter=\"";

	private static final String SUCHSTRING_ALT = "anbieter_Alt=\"";

	private static final String SUCHSTRING_NEU = "anbieter_Neu=\"";

	/**
	 * Only its presence is tested, to choose between SUCHSTRING_NEU and SUCHSTRING_ALT.
	 */
	private static final String SUCHSTRING_FEHLER = "fehler=";

	private static final String SUCHSTRINGGEP = "versicherungsUnternehmensNummer=\"";

	/**
	 * Ten characters long, matching grund.substring(0, 10) in pruefeKommandoNachricht.
	 */
	private static final String ENDE = "ENDE-RIS: ";

	/**
	 * Filled by holeAnbieterZE99; fuelleNI uses its own local variable of the same name.
	 */
	private StringBuffer anbieter;

	private String daten = null;

	private String hexdaten = null;

	/**
	 * Created once per instance and reused for every message that pruefeKommandoNachricht parses.
	 */
	DOMParser parser = null;

	/**
	 * Set to null before each parse, so it stays null after a failed parse; fuelleNI checks this.
	 */
	Document xmlDocument = null;

	/**
	 * Upper-cased root element name with any single namespace prefix removed, for example
	 * "NS:PZAB" becomes "PZAB".
	 */
	private String rootElement = "";

	/**
	 * Namespace prefix of the first Daten element plus ':', or "". The XPath name() tests compare
	 * qualified names, so every lookup of Header, Anleger or VDat needs it.
	 */
	private String prefix = null;

	XPathFactory xPathFactory = null;

	/**
	 * Created per parse in pruefeKommandoNachricht; holeXMLAttributGEP depends on that having run.
	 */
	XPath xpath = null;

	/**
	 * Reset to RIS at the start of each check and handed to aktualisierePEintrag, so a GEP result
	 * never carries over to the next message.
	 */
	private static String uSg = "RIS";

	/**
	 * Two letters taken from the GEP root name by holeArtanfrageGEP, or " "; written to the
	 * protocol entry.
	 */
	private static String artanfr = " ";

	/**
	 * Replaced at the start of each steuereMQS call and filled by nachrichtenabholung with the
	 * code of the queue that was read. fuelleNI, returnToSender and fehlerVersenden read it, so
	 * they need a prior steuereMQS call.
	 */
	private static SN_Data_VUDL technischerAbsender = null;

	/**
	 * Queue names already reported as holding non-persistent messages, so later messages from the
	 * same queue are not reported again.
	 */
	private static Vector<String> notPersistentQueues = new Vector<String>();

	public SN_UtilZFA() {

		parser = new DOMParser();
	}

	/**
	 * Returns 0 only for a RIS message whose Header meGd starts with ENDE. It returns 1 for GEP
	 * messages, other RIS messages and documents without a Header, and -1 when parsing or XPath
	 * throws. Example: meGd "ENDE-RIS: 12345" gives ende "ENDE-RIS: ", ipAppNr "12345" and the
	 * result 0.
	 */
	@Override
	public int pruefeKommandoNachricht(SN_Nachrichteninfo pInfo, IniFile pIniDatei) {

		uSg = USG_RIS;
		artanfr = " ";
		rootElement = "";

		byte[] testArr = pInfo.gibNachricht().bytearray;

		// Cleared first so that a parse failure leaves null behind for fuelleNI to detect.
		xmlDocument = null;

		ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(testArr);

		try {

			// Turns off external general and parameter entities and external DTD loading. The
			// Xerces SecurityManager limits entity expansion for every parse with this parser.
			parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);

			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());

			parser.parse(new InputSource(xmlInputStream));

			xmlDocument = parser.getDocument();

			xPathFactory = XPathFactory.newInstance();
			xpath = xPathFactory.newXPath();


			rootElement = xmlDocument.getDocumentElement().getNodeName().toUpperCase();

			// With exactly one colon the local part is kept; with none, or with more than one,
			// splitResult[0] is kept.
			String[] splitResult = rootElement.split(":");

			if (splitResult.length == 2) {
				rootElement = splitResult[1];
			} else {
				rootElement = splitResult[0];
			}

			if (rootElement.startsWith(PZ) || rootElement.startsWith(ZP)) {

				uSg = USG_GEP;
			}

			// GEP messages are never end messages and leave ipAppNr untouched.
			if (!uSg.equals(USG_RIS)) {

				return 1;
			}

			// Searches every namespace; the first Daten element decides the prefix that is later
			// used for Header.
			NodeList nL = xmlDocument.getElementsByTagNameNS("*", "Daten");

			if (nL.getLength() > 0) {

				if (nL.item(0).getPrefix() != null) {

					prefix = new String(nL.item(0).getPrefix()) + ":";

				} else {
					prefix = "";
				}
			} else {
				prefix = "";
			}

			String xString = "//child::node()" + "[name()='" + prefix + "Header']";

			// XPathAPI.selectSingleNode returns the first match in document order, or null.
			Node xnode = XPathAPI.selectSingleNode(xmlDocument, xString);

			if (xnode != null) {

				// Ende-Nachricht: meGd beginnt mit "ENDE-RIS: ", gefolgt von der Applikationsnummer
				String grund = holeXMLAttribut(xnode, "meGd");

				// At least 15 characters are needed so that substring(10, 15) fits. A shorter or
				// missing meGd falls through to return 1 and keeps the previous ipAppNr.
				if (grund != null && grund.length() > 14) {

					String ende = grund.substring(0, 10);
					// Taken before the prefix test and cleared again in the else branch, so
					// ipAppNr is only kept for real end messages.
					ipAppNr = grund.substring(10, 15).trim();

					if (ende.equals(ENDE)) {

						return 0;

					} else {

						ipAppNr = "";
						return 1;
					}
				}

			} else {

				return 1;
			}

			return 1;

		} catch (Exception e) {
			// A negative result makes steuereMQS send a parser-error notice, unless the sender is
			// RIS or GEP.
			System.out.println("Fehler beim Ermitteln der DokumentStruktur" + e);
			e.printStackTrace();
			return (-1);
		}
	}

	/**
	 * Builds the receiver queue code from the message info. For type 3 it is "V" plus the number,
	 * followed by "G" plus VUGDLP when that is present: "1234" and "56" give "V1234G56", and an
	 * empty VUGDLP gives "V1234". For type 4 it is "D" plus the number. Any other type returns -1.
	 */
	@Override
	public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, IniFile pIniDatei, SN_Nachrichteninfo pNachrInfo,
			SN_Data_VUDL pTechnischerAbsender) {

		try {

			// 3 = VU, 4 = Dienstleister; andere Empfaengertypen werden nicht unterstuetzt
			switch (pNachrInfo.gibEmpfaengertyp()) {

			case 3:

				pVudl.vudl = "";
				String v = "V" + pNachrInfo.gibEmpfaengerVUDL().trim();

				String g = "G" + pNachrInfo.gibEmpfaengerVUGDLP().trim();

				// Only "G" is left when the trimmed VUGDLP was empty, so no G part is appended.
				if (g.length() == 1) {

					g = "";
				}

				pVudl.vudl = v + g;

				pVudl.vudlOrg = pVudl.vudl;

				String neuVUx = "";

				// A non-empty EMPFANGSVUDL entry remaps the code, while vudlOrg keeps the unmapped
				// value that steuereMQS logs after delivery.
				neuVUx = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);

				if (neuVUx.length() != 0) {
					pVudl.vudl = neuVUx;
				}

				return 0;

			case 4:

				pVudl.vudl = "D" + pNachrInfo.gibEmpfaengerVUDL().trim();

				pVudl.vudlOrg = pVudl.vudl;

				String neuVU_ = "";

				neuVU_ = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);

				if (neuVU_.length() != 0) {

					pVudl.vudl = neuVU_;
				}

				return 0;

			default:

				return -1;
			}

		} catch (Exception e) {

			e.printStackTrace();

			return 0;
		}
	}

	/**
	 * Fills type, creation date, sender, receiver, order number and policy number from the
	 * document parsed by pruefeKommandoNachricht. RIS values come from Header, Anleger or
	 * AnlegerDaten, and VDat attributes; GEP values come from the first matching attribute
	 * anywhere. Returns 0, or -1 if an exception is thrown.
	 */
	@Override
	public final int fuelleNI(SN_Nachrichteninfo pNachrInfo) {

		String nt = null;
		String ordNr = null;
		String vsNr = null;
		String anbieter = null;
		String fehler = null;

		int ntNr = 0;
		int rueckgabewert = 0;
		String erstDatum = null;

		// The parse failed, so the message is addressed back to its technical sender, and 0 lets
		// steuereMQS go on.
		if (xmlDocument == null) {


			this.returnToSender(pNachrInfo);

			return rueckgabewert;

		}

		if (uSg.equals(USG_RIS)) {

			Node xnode;

			try {

				String xString = "//child::node()[name()='" + prefix + "Header']";

				xnode = XPathAPI.selectSingleNode(xmlDocument, xString);

				if (xnode != null) {

					nt = holeXMLAttribut(xnode, "meGd");
					// Stays -1 when meGd matches none of the prefixes below, and becomes 9 if
					// fehler is also set.
					ntNr = -1;

					fehler = holeXMLAttribut(xnode, "fehler");
					// Any non-empty fehler attribute marks the message as faulty.
					boolean fehlerhaft = fehler != null && fehler.length() > 0;

					String anbTag = "anbieter";

					if (nt != null) {

						if (nt.startsWith("AZ")) {
							ntNr = 70;
						}

						if (nt.startsWith("ZA")) {
							ntNr = 71;
						}

						// The AA type and provider attribute depend on the sender and the fault.
						// From RIS, a clean message gives 73 with anbieter_Neu and a faulty one
						// gives 72 with anbieter_Alt; AA02 swaps the tag. From any other sender
						// the type is 75 with anbieter_Alt, and AA02 or a fault selects
						// anbieter_Neu. Example: a faulty AA02 from another sender gives 85 with
						// anbieter_Neu.
						if (nt.startsWith("AA")) {

							if (technischerAbsender.vudl.equals(RIS)) {

								if (!fehlerhaft) {

									ntNr = 73;
									anbTag = "anbieter_Neu";

									if (nt.startsWith("AA02")) {
										anbTag = "anbieter_Alt";
									}


								} else {

									ntNr = 72;
									anbTag = "anbieter_Alt";

									if (nt.startsWith("AA02")) {

										anbTag = "anbieter_Neu";
									}
								}

							} else {

								ntNr = 75;
								anbTag = "anbieter_Alt";

								if (nt.startsWith("AA02")) {

									anbTag = "anbieter_Neu";
								}

								if (fehlerhaft) {

									anbTag = "anbieter_Neu";
								}
							}
						}

						if (nt.startsWith("ZE")) {

							ntNr = 89;
						}
					}

					// anbTag stays "anbieter" for AZ, ZA, ZE and unknown types.
					anbieter = holeXMLAttribut(xnode, anbTag);

					if (anbieter == null) {
						anbieter = "???";
					}

					// fehlerhafte Nachrichten liegen 10 Nummern hoeher
					if (fehlerhaft) {

						// For example, a faulty AZ becomes 80 and a faulty ZE becomes 99.
						ntNr = ntNr + 10;

					}

					erstDatum = holeXMLAttribut(xnode, "erstDat");

					pNachrInfo.setzeNachrichtentyp(ntNr);

					// A missing attribute is stored as " "; the order and policy numbers below
					// follow the same rule.
					pNachrInfo.setzeErstDatum(erstDatum != null ? erstDatum : " ");

					// Types 70, 81, 72, 83, 75 and 85 go from the provider to RIS. Every other
					// type, including -1 and 9, goes from RIS to the provider.
					if (istSenderichtungDLVU(ntNr)) {

						pNachrInfo.setzeSender(4, RIS.substring(1), " ");

						// Only a clean ZE (89) takes its provider from the payload; a faulty ZE
						// (99) uses the Header attribute. An empty payload result sends the
						// message to type 4 "98".
						if (ntNr == 89) {

							String anb = holeAnbieterZE99();

							if (anb.equals("")) {

								pNachrInfo.setzeEmpfaenger(4, "98", " ");

							} else {

								pNachrInfo
										.setzeEmpfaenger(3,
												anb, " ");
							}
						} else {

							pNachrInfo.setzeEmpfaenger(3, anbieter, " ");
						}

					} else {

						pNachrInfo.setzeSender(3, anbieter, " ");
						pNachrInfo.setzeEmpfaenger(4, RIS.substring(1), " ");
					}

					// If the technical sender's code starts with 'D' and its number equals the
					// receiver number just set, the receiver is replaced by the provider as type
					// 3.
					if (technischerAbsender.vudl.substring(1).equals(pNachrInfo.gibEmpfaengerVUDL())
							&& technischerAbsender.vudl.charAt(0) == RIS.charAt(0)) {

						pNachrInfo.setzeEmpfaenger(3, anbieter, " ");
					}

					xString = new String("//child::node()" + "[name()='" + prefix + "Anleger']");

					xnode = XPathAPI.selectSingleNode(xmlDocument, xString);

					// AnlegerDaten is tried only when no Anleger element exists.
					if (xnode == null) {

						xString = new String("//child::node()" + "[name()='" + prefix + "AnlegerDaten']");

						xnode = XPathAPI.selectSingleNode(xmlDocument, xString);
					}

					if (xnode != null) {
						ordNr = holeXMLAttribut(xnode, "zuNr");
					}

					pNachrInfo.setzeOrdnungsnummer(ordNr != null ? ordNr : " ");

					xString = new String("//child::node()" + "[name()='" + prefix + "VDat']");

					xnode = XPathAPI.selectSingleNode(xmlDocument, xString);

					if (xnode != null) {
						vsNr = holeXMLAttribut(xnode, "vtNr");
					}

					pNachrInfo.setzeVersicherungsscheinnummer(vsNr != null ? vsNr : " ");

				} else {

					this.returnToSender(pNachrInfo);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

		} else {

			try {

				// The else case covers ZP roots, since uSg is GEP only for PZ or ZP.
				if (rootElement.startsWith(PZ)) {

					ntNr = 50;

				} else {

					ntNr = 51;
				}

				// The first attribute of this name anywhere in the document. If none exists,
				// getTextContent is called on null and the catch below returns -1.
				String versicherungsUnternehmensNummer = holeXMLAttributGEP(VU);

				// Nummer der Zentralstelle: eigentliches VU steht im Datenblock bzw. Datensatz
				if (versicherungsUnternehmensNummer.equals(GDV_ZFP)) {

					String datenBlock = null;

					// Type 51 reads the number from the Base64 datenBlock attribute, and type 50
					// from the text of the first Datensatz. When datenBlock is absent, the number
					// stays GDV_ZFP.
					if (ntNr == 51) {

						datenBlock = holeXMLAttributGEP(DATENBLOCK);

						if (datenBlock != null) {

							versicherungsUnternehmensNummer = holeEmpfaengerAusBase64Block(datenBlock);

						}

					} else {

						versicherungsUnternehmensNummer = holeVunAusDatensatz();

					}

				}

				// Used both as creation date and as order number, with " " when it is missing.
				String erstellZeitpunkt = holeXMLAttributGEP(ERSTELLZEITPUNKT);

				holeArtanfrageGEP(rootElement);

				// A 51 goes from GEP to the company, and a 50 from the company to GEP. A 50
				// without a number goes back to its sender.
				if (ntNr == 51) {
					pNachrInfo.setzeSender(4, GEP.substring(1), " ");

					if (versicherungsUnternehmensNummer == null) {

						pNachrInfo.setzeEmpfaenger(4, "98", " ");

					} else {

						pNachrInfo
								.setzeEmpfaenger(3,
										versicherungsUnternehmensNummer, " ");
					}

				} else {

					if (versicherungsUnternehmensNummer == null) {

						this.returnToSender(pNachrInfo);

						return rueckgabewert;

					} else {

						pNachrInfo
								.setzeSender(3,
										versicherungsUnternehmensNummer, " ");
					}

					pNachrInfo.setzeEmpfaenger(4, GEP.substring(1), " ");
				}

				pNachrInfo.setzeNachrichtentyp(ntNr);

				pNachrInfo.setzeErstDatum(erstellZeitpunkt != null ? erstellZeitpunkt : " ");

				pNachrInfo.setzeOrdnungsnummer(erstellZeitpunkt != null ? erstellZeitpunkt : " ");

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		return rueckgabewert;
	}

	/**
	 * Addresses the message back to the technical sender as both sender and receiver, with a blank
	 * order number. Example: "V1234" gives type 3 with "1234", and "D70" gives type 4 with "70".
	 */
	public final void returnToSender(SN_Nachrichteninfo pNachrInfo) {

		int dlvu = 4;

		if (technischerAbsender.vudl.charAt(0) == 'V') {

			dlvu = 3;
		}


		pNachrInfo.setzeSender(dlvu, technischerAbsender.vudl.substring(1), " ");
		pNachrInfo.setzeEmpfaenger(dlvu, technischerAbsender.vudl.substring(1), " ");

		pNachrInfo.setzeOrdnungsnummer(" ");
	}

	/**
	 * Returns null when the node has no attribute map (non-element nodes) or lacks the attribute.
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

	/**
	 * Returns false for the six provider-to-RIS types and true for every other value.
	 */
	@Override
	public boolean istSenderichtungDLVU(int pNachrichtentyp) {

		if (pNachrichtentyp != 70 && pNachrichtentyp != 81 && pNachrichtentyp != 72 && pNachrichtentyp != 83
				&& pNachrichtentyp != 75 && pNachrichtentyp != 85) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Delegates unchanged to the static steuereMQS.
	 */
	@Override
	public int steuerVerarbeitung(SN_Data_Array pVudl, String pGdvNetzServer, String pDlNetzServer,
			String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
			String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix, String pId,
			SN_Nachrichteninfo pNachrInfo, IniFile pIniDatei) {

		int rc;

		rc = steuereMQS(pVudl, pGdvNetzServer, pDlNetzServer, pGdvNetzQMgrName, pDlNetzQMgrName, pGdvNetzQMgrPort,
				pDlNetzQMgrPort, pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix, pId, pNachrInfo, pIniDatei);

		return rc;
	}

	/**
	 * Runs one pass: it reads a message, archives and logs it, classifies it, checks delivery
	 * permission and participants, and forwards it or sends an error notice. The result is the
	 * pass code when that is non-zero (999 for this application's end message, 998 for another
	 * application's, -1 or another error), otherwise the protocol update's code when that is
	 * non-zero, otherwise the result of schliesseQmgr.
	 */
	public static final int steuereMQS(SN_Data_Array pVudl, String pGdvNetzServer, String pDlNetzServer,
			String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
			String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix, String pId,
			SN_Nachrichteninfo pNachrInfo, IniFile pIniDatei) {

		int rueckgabewert = 0;

		SN_Data_FehlerListe fehlerliste = new SN_Data_FehlerListe();

		SN_Data_Bytearray fehlernachricht = new SN_Data_Bytearray();

		technischerAbsender = new SN_Data_VUDL();
		SN_Data_String eindeutigerDateiname = new SN_Data_String();
		SN_Data_String protokollDatum = new SN_Data_String();
		SN_Data_String protokollZeit = new SN_Data_String();
		SN_Data_VUDL empfaenger = new SN_Data_VUDL();

		// Index 0 and 1 are the managers read from, and 2 and 3 the send targets. Without them the
		// method returns -1 before any protocol entry is written.
		SN_MQSManager[] mTab = erzeugeQmgr(pGdvNetzServer, pDlNetzServer, pGdvNetzQMgrName, pDlNetzQMgrName,
				pGdvNetzQMgrPort, pDlNetzQMgrPort, pGdvNetzChannel, pDlNetzChannel, pGdvNetzPrefix, pId, pIniDatei);

		if (mTab == null)
			return -1;

		SN_MQSManager qMgrGDV = mTab[0];
		SN_MQSManager qMgrDL = mTab[1];
		SN_MQSManager qMgrZielGDV = mTab[2];
		SN_MQSManager qMgrZielDL = mTab[3];

		// break l1 leaves the nested chain early and goes straight to the end-message check and
		// protocol update.
		l1: {
		try {


			// Returns 0 for a message read, 1 for a codepage conversion failure, or -1 for a read
			// error.
			rueckgabewert = nachrichtenabholung(pNachrInfo, technischerAbsender, pVudl, qMgrGDV, qMgrDL, pGdvNetzPrefix,
					pId, pIniDatei);

			boolean konvertierungsfehler = false;

			if (rueckgabewert == 1) {

				konvertierungsfehler = true;
			}

			// Saved because rueckgabewert is reused for the file name step.
			int rueckNachhol = rueckgabewert;

			// Also fills protokollDatum and protokollZeit. A non-zero result skips all further
			// steps and ends as SYSTEMFEHLER.
			rueckgabewert = SN_Namensgebung.gibEindeutigenDateinamen(technischerAbsender, eindeutigerDateiname,
					protokollDatum, protokollZeit);

			if (rueckgabewert == 0) {

				// Nothing was read, so a protocol entry named "Systemfehler" is written without
				// archiving, and the pass ends with -1.
				if (rueckNachhol == -1) {

					eindeutigerDateiname.s = "Systemfehler";

					clearDbVariable();
					dbarchivname = eindeutigerDateiname.s;

					rueckgabewert = SN_Steuerung.schreibePEintrag(pNachrInfo, eindeutigerDateiname, protokollDatum,
							protokollZeit, technischerAbsender, pIniDatei);

					if (rueckgabewert == 0) {

						rueckgabewert = rueckNachhol;
					}

				} else {

					// The message is archived under the unique name before its protocol entry is
					// written.
					rueckgabewert = SN_Steuerung.archivierung(pNachrInfo, eindeutigerDateiname, pIniDatei);

					if (rueckgabewert == 0) {


						clearDbVariable();
						dbarchivname = eindeutigerDateiname.s;

						rueckgabewert = SN_Steuerung.schreibePEintrag(pNachrInfo, eindeutigerDateiname, protokollDatum,
								protokollZeit, technischerAbsender, pIniDatei);

						if (rueckgabewert == 0) {

							// An unreadable message is not parsed; an error list of kind 4 is sent
							// back to the technical sender.
							if (konvertierungsfehler) {

								System.out.print("Codepage-Konvertierung: " +
										"nicht lesbare Nachricht von " + technischerAbsender.vudl);

								SN_AuslesungsFehler vFehler = new SN_AuslesungsFehler(
										"Codepage-Konvertierung der Nachricht misslungen.", pNachrInfo);


								fehlerliste.fl = new SN_FehlerListe();
								fehlerliste.fl.setzeFehlerart(4);

								fehlerliste.fl.hinzufuegenFehler(vFehler);

								rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht, fehlerliste,
										pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId,
										sachGebiet, pIniDatei);

								// Status -1 is only recorded if the notice was sent. A failed send
								// leaves a non-zero code, which ends as SYSTEMFEHLER.
								if (rueckgabewert == 0) {

									dbstatus = -1;
									dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();

									if (rueckgabewert == 0) {

										rueckgabewert = 0;
									}
								}

							} else {

								fehlerliste.fl = new SN_FehlerListe();


								SN_UtilSG utilFabrik = pNachrInfo.gibUFabrik();

								// The message's own factory, which may be this class, parses the
								// message and sets the state that fuelleNI reads.
								rueckgabewert = utilFabrik.pruefeKommandoNachricht(pNachrInfo, pIniDatei);

								if (rueckgabewert == 0) {

									dbnachrichtentyp = 0;
									dbordnungsnummer = "Ende-Nachricht";
									// Marked as end message here; after the block it is compared
									// with this process's application number.
									rueckgabewert = 999;


								} else {

									// A parse failure from a regular participant is reported back.
									// From RIS or GEP, and for result 1, processing goes on to
									// fuelleNI.
									if (rueckgabewert < 0 && !technischerAbsender.vudl.equals(RIS)
											&& !technischerAbsender.vudl.equals(GEP)) {


										SN_Fehler fehler = null;

										fehler = new SN_VersendungsFehler("Nachricht mit Parserfehler !", pNachrInfo);

										fehlerliste.fl.setzeFehlerart(3);

										fehlerliste.fl.hinzufuegenFehler(fehler);

										SN_Fehlerbehandlung.behandleFehler(2,
												9999, "Nachricht mit Parserfehler !",
												pIniDatei);

										rueckgabewert = fehlerVersenden(technischerAbsender, fehlernachricht,
												fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId,
												sachGebiet, pIniDatei);

										if (rueckgabewert == 0) {

											dbstatus = -1;
											dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();

											if (rueckgabewert == 0) {

												rueckgabewert = 0;
											}
										}
									} else {

										if (uSg == USG_GEP) {

											// GEP archive files move to the GEP directory; a
											// failed move is only logged and processing continues.
											rueckgabewert = verschiebeArchivDatei(pNachrInfo, dbarchivname);

											if (rueckgabewert < 0) {

												SN_Fehlerbehandlung.behandleFehler(
														2,
														9999,
														"GEP: Fehler beim Verschieben der Archivdatei !", pIniDatei);
											}
										}

										rueckgabewert = utilFabrik.fuelleNI(pNachrInfo);

										if (rueckgabewert == 0) {




											dbnachrichtentyp = pNachrInfo.gibNachrichtentyp();
											dbordnungsnummer = pNachrInfo.gibOrdnungsnummer();

											if (rueckgabewert == 0) {

												rueckgabewert = utilFabrik.extrahiereEmpfaengerQVUDL(empfaenger,
														pIniDatei, pNachrInfo, technischerAbsender);

												// Any type other than 3 or 4 makes
												// extrahiereEmpfaengerQVUDL return -1, which ends
												// the pass as SYSTEMFEHLER.
												if (rueckgabewert != 0) {

													SN_Fehlerbehandlung.behandleFehler(2,
															9999,
															"Die Nachricht enthält einen unbekannten Empfaengertyp!",
															pIniDatei);

													rueckgabewert = -1;

												} else {

													pNachrInfo
															.setzeEmpfaengerZA(empfaenger.vudl, "");

													// Collects permission errors in fehlerliste; with a
													// zero result, any collected error is sent back
													// instead of delivering the message.
													rueckgabewert = SN_Steuerung.zustellerlaubnis(pNachrInfo,
															fehlerliste, technischerAbsender, pIniDatei);

													if (rueckgabewert == 0) {

														if (!fehlerliste.fl.keineFehler()) {

															rueckgabewert = pNachrInfo
																	.gibUFabrik()
																	.extrahiereEmpfaengerQVUDL(empfaenger,
																			pIniDatei, pNachrInfo,
																			technischerAbsender);

															if (rueckgabewert != 0) {

																SN_Fehlerbehandlung.behandleFehler(
																		2,
																		9999,
																		"Die Nachricht enthält einen unbekannten Empfaengertyp!",
																		pIniDatei);

																rueckgabewert = -1;

															} else {

																dbempfaenger = empfaenger.vudl;

																if (rueckgabewert == 0) {

																	rueckgabewert = fehlerVersenden(
																			technischerAbsender, fehlernachricht,
																			fehlerliste, pNachrInfo, qMgrZielGDV,
																			qMgrZielDL, pGdvNetzPrefix, pId,
																			sachGebiet,
																			pIniDatei);

																	if (rueckgabewert == 0) {

																		dbstatus = -1;
																		dbstatusbeschreibung = fehlerliste.fl
																				.erzeugeDBString();

																		if (rueckgabewert == 0) {

																			rueckgabewert = 0;
																		}
																	}
																}
															}

														} else {

															dbempfaenger = empfaenger.vudl;

															if (rueckgabewert == 0) {




																// The receiver must be a participant; otherwise an
																// error of kind 3 goes back to the technical sender.
																int teilnehmerFehler = 0;

																if (!pNachrInfo
																		.gibTeilnehmerDaten().istTeilnehmer(
																				empfaenger.vudl)) {

																	teilnehmerFehler = 1;
																	SN_Fehler fehler = null;
																	fehler = new SN_VersendungsFehler(
																			"Empfaenger ist kein Teilnehmer!",
																			pNachrInfo);

																	fehlerliste.fl
																			.setzeFehlerart(3);

																	fehlerliste.fl
																			.hinzufuegenFehler(fehler);
																	SN_Fehlerbehandlung
																			.behandleFehler(
																					2,
																					9999,
																					"Die Nachricht enthält einen unbekannten Empfaenger "
																							+ empfaenger.vudl
																							+ " !",
																					pIniDatei);

																	rueckgabewert = fehlerVersenden(
																			technischerAbsender, fehlernachricht,
																			fehlerliste, pNachrInfo, qMgrZielGDV,
																			qMgrZielDL, pGdvNetzPrefix, pId,
																			sachGebiet,
																			pIniDatei);

																	if (rueckgabewert == 0) {

																		dbstatus = -1;
																		dbstatusbeschreibung = fehlerliste.fl
																				.erzeugeDBString();

																		if (rueckgabewert == 0) {

																			rueckgabewert = 0;
																		}
																	}

																} else {

																	if (teilnehmerFehler == 0) {

                                                                        // Nachrichten an RIS nur von Teilnehmern
                                                                        if (empfaenger.vudl.equals("D70")) {

                                                                            // The sender code is rebuilt as "V" plus the number
                                                                            // for type 3 and "D" plus the number otherwise, so
                                                                            // that sender type 3 "1234" is checked as "V1234".
                                                                            String fSender = "";

                                                                            if (pNachrInfo
                                                                                    .gibSendertyp() == 3) {

                                                                                fSender = "V"
                                                                                        + pNachrInfo
                                                                                                .gibSenderVUDL()
                                                                                                .trim();

                                                                            } else {

                                                                                fSender = "D"
                                                                                        + pNachrInfo
                                                                                                .gibSenderVUDL()
                                                                                                .trim();
                                                                            }

                                                                            if (!pNachrInfo
                                                                                    .gibTeilnehmerDaten()
                                                                                    .istTeilnehmer(fSender)) {

                                                                                teilnehmerFehler = 1;

                                                                                SN_Fehler fehler = null;

                                                                                fehler = new SN_VersendungsFehler(
                                                                                        "Absender ist kein Teilnehmer!",
                                                                                        pNachrInfo);


                                                                                fehlerliste.fl
                                                                                        .setzeFehlerart(3);

                                                                                fehlerliste.fl
                                                                                        .hinzufuegenFehler(fehler);


                                                                                rueckgabewert = fehlerVersenden(
                                                                                        technischerAbsender,
                                                                                        fehlernachricht,
                                                                                        fehlerliste, pNachrInfo,
                                                                                        qMgrZielGDV, qMgrZielDL,
                                                                                        pGdvNetzPrefix, pId,
                                                                                        sachGebiet,
                                                                                        pIniDatei);

                                                                                if (rueckgabewert == 0) {

                                                                                    dbstatus = -1;
                                                                                    dbstatusbeschreibung = fehlerliste.fl
                                                                                            .erzeugeDBString();

                                                                                    if (rueckgabewert == 0) {

                                                                                        rueckgabewert = 0;
                                                                                    }
                                                                                }

                                                                                break l1;

                                                                            }
                                                                        }

																	}

																	// 0 means delivered and is logged with status 1 and
																	// the unmapped receiver code. -1 is left as it is
																	// and ends as SYSTEMFEHLER. Any other value sends a
																	// notice that the receiver is no participant.
																	rueckgabewert = nachrichtenVersendung(empfaenger,
																			pNachrInfo.gibNachricht().bytearray,
																			pNachrInfo, qMgrZielGDV, qMgrZielDL,
																			pGdvNetzPrefix, pId,
																			sachGebiet,
																			pIniDatei, false, false, 0);

																	if (rueckgabewert != -1) {

																		if (rueckgabewert == 0) {

																			dbstatus = 1;
																			dbstatusbeschreibung = empfaenger.vudlOrg;

																			if (rueckgabewert == 0) {

																				rueckgabewert = 0;
																			}

																		} else {

																			SN_VersendungsFehler vFehler = new SN_VersendungsFehler(
																					"Der angegebene Empfaenger "
																							+ "ist kein SN-Teilnehmer!",
																					pNachrInfo);


																			fehlerliste.fl
																					.setzeFehlerart(3);

																			fehlerliste.fl
																					.hinzufuegenFehler(vFehler);

																			rueckgabewert = fehlerVersenden(
																					technischerAbsender, fehlernachricht,
																					fehlerliste, pNachrInfo,
																					qMgrZielGDV, qMgrZielDL,
																					pGdvNetzPrefix, pId,
																					sachGebiet,
																					pIniDatei);


																			if (rueckgabewert == 0) {

																				dbstatus = -1;
																				dbstatusbeschreibung = fehlerliste.fl
																						.erzeugeDBString();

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

            // Any exception in the pass is logged and turned into -1.
            SN_Fehlerbehandlung.behandleFehler(2, 9999,
                    "!!!Unerwartete Exception in der Steuerung: " + e, pIniDatei);

			e.printStackTrace();


			rueckgabewert = -1;
		}
		}

		// Ende-Nachricht fuer eine andere Applikationsnummer wird ignoriert
		if (rueckgabewert == 999 && !ipAppNr.equals(SN_GDVNachrichtenverarbeiter.getIpAppNr())) {

			rueckgabewert = 998;
		}

		// A message whose error notice was sent ends with 0 and keeps dbstatus -1. Only results
		// other than 0 and 999 overwrite the status here.
		int rc = rueckgabewert;
		// Passed to schliesseQmgr; it also becomes false when the protocol update fails.
		boolean verarbflag = rueckgabewert == 0
				|| rueckgabewert == 999;

		if (rc != 0 && rc != 999) {

			if (rc == 998) {

				dbstatus = 0;
				dbstatusbeschreibung = "Ignorierte Ende-Nachricht";

			} else {

				dbstatus = -2;
				dbstatusbeschreibung = "SYSTEMFEHLER";
			}
		}

		// Length and duration are read, then cleared in the message info so that the next message
		// starts fresh.
		dblaenge = pNachrInfo.gibNachrichtenLaenge();

		pNachrInfo.loescheNachrichtenLaenge();

		dbdauer = pNachrInfo.gibVerarbeitungsDauer();

		pNachrInfo.loescheStartZeit();

		dberstellung = (pNachrInfo.gibErstDatum() + pNachrInfo.gibErstUhrzeit()).trim();


		int rc1 = 0;

		rc1 = SN_Steuerung.aktualisierePEintrag(pNachrInfo, dbarchivname, dbempfaenger, dbstatus, dbstatusbeschreibung,
				dblaenge, dbdauer, dbnachrichtentyp, dbordnungsnummer, dberstellung, pIniDatei, uSg, artanfr);

		if (rc1 != 0) {

			verarbflag = false;
		}


		rueckgabewert = schliesseQmgr(pIniDatei, qMgrGDV, qMgrDL, qMgrZielGDV, qMgrZielDL, verarbflag);

		// The pass code wins over the protocol result, which wins over the close result, so a 999
		// is returned even if closing fails.
		if (rc != 0) {

			return rc;
		}

		if (rc1 != 0) {

			return rc1;
		}

		return rueckgabewert;
	}

	/**
	 * Polls the sender queues in turn until one read ends with a code other than 4. The position
	 * in pVudlArray persists between calls, so each call continues with the next queue. Example
	 * with three queues: three reads happen without waiting, then the fourth iteration sleeps
	 * millisToWait before reading again. Returns 0 for a message, 1 for code 6 and -1 otherwise.
	 */
	public static final int nachrichtenabholung(SN_Nachrichteninfo pNachrichtenInfo,
			SN_Data_VUDL pTechnischerAbsender, SN_Data_Array pVudlArray, SN_MQSManager pQMgrGDV,
			SN_MQSManager pQMgrDL, String pGdvNetzPrefix, String pId, IniFile pIniDatei) {

		int rueckgabewert = 0;



		int fehler = 0;

		boolean nachrichtGeholtOderFehler = false;

		String absender = "";

		int start = 0;
		int ende = pVudlArray.gibArray().length;

		
		// An empty value means sleep(0). A non-numeric value throws NumberFormatException, which
		// the catch in steuereMQS turns into -1.
		String mtw = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "NOMESSAGEMTW");

		// Only "EIN" enables reporting of non-persistent messages.
		String persPruefung = pIniDatei.getValue("GDVNACHRICHTENVERARBEITER", "PERSPRUEFUNG").toUpperCase();

		int millisToWait = 0;

		if (!mtw.isEmpty()) {

			millisToWait = Integer.parseInt(mtw);
		}

		int letztesSignal = 0;

		// Absender-Queues reihum abfragen, nach einem vollen Durchlauf warten
		while (!nachrichtGeholtOderFehler) {

			pTechnischerAbsender.vudl = pVudlArray.gibArrayElement(pVudlArray.gibPos());

			pVudlArray.naechstePos();

			// Queue name, for example prefix "P" and code "V1234" give "P.V1234.IN".
			absender = pGdvNetzPrefix + "." + pTechnischerAbsender.vudl + ".IN";

			fehler = 0;

			if (start < ende) {

				start = start + 1;

			} else {

				try {

					Thread.sleep(millisToWait);

				} catch (InterruptedException ex) {
					// Restores the interrupt flag so callers can see it, and gives up with -1.
					Thread.currentThread().interrupt();
					return -1;
				}

				start = 1;
			}


			// Set to 1 before each read so that a 0 seen afterwards can only come from this read.
			SN_Nachrichtenauslesung.persistent = 1;

			int characterSetGet = 0;

			try {

				// Per-sender value from CHARACTERSETGET; a missing or non-numeric entry gives 0.
				characterSetGet = Integer.parseInt(pIniDatei.getValue("CHARACTERSETGET", pTechnischerAbsender.vudl));

			} catch (Exception e) {

				characterSetGet = 0;
			}

			fehler = SN_Nachrichtenauslesung.liesNachricht(absender, pNachrichtenInfo.gibNachricht(),
					pQMgrGDV.gibQueueManager(), pNachrichtenInfo.gibUFabrik().istKonvertierbar(), characterSetGet);

			// Codes 1, 2 and 4 from the first manager cause the same queue to be read again on the
			// second manager.
			if (fehler == 1 || fehler == 2
					|| fehler == 4) {

				fehler = 0;


				fehler = SN_Nachrichtenauslesung.liesNachricht(absender, pNachrichtenInfo.gibNachricht(),
						pQMgrDL.gibQueueManager(), pNachrichtenInfo.gibUFabrik().istKonvertierbar(), characterSetGet);

			}

			if (fehler == 0) {

				pNachrichtenInfo.setzeNachrichtenLaenge();
				pNachrichtenInfo.setzeStartZeit();

				if (SN_Nachrichtenauslesung.persistent == 0 && !notPersistentQueues.contains(absender)
						&& persPruefung.equals("EIN")) {

					notPersistentQueues.add(absender);

					SN_Fehlerbehandlung.behandleFehler(2,
							9999,
							"Eine Nachricht in folgender Queue ist nicht persistent: " + absender,
							pIniDatei);
				}
			}

			// Only code 4 keeps polling; every other code, including errors, ends the loop.
			if (fehler != 4) {

				nachrichtGeholtOderFehler = true;
			}

		}

		if (fehler == 0) {

			rueckgabewert = 0;

		} else if (fehler == 6) {

			rueckgabewert = 1;

		} else {


			// Every code except 0 and 6 is analysed here and reported as -1.
			analysiereEmpfangsFehler(fehler, pTechnischerAbsender.vudl, pQMgrGDV, pQMgrDL, pIniDatei);

			rueckgabewert = -1;
		}

		return rueckgabewert;
	}

	/**
	 * Sends the message bytes, with the second flag set, to pVudl. steuereMQS passes the shared
	 * technischerAbsender as pVudl, so when the sender is RIS or GEP the notice goes to GDV, and
	 * the changed code remains for the rest of the pass.
	 */
	public static int fehlerVersenden(SN_Data_VUDL pVudl, SN_Data_Bytearray pFehlernachricht,
			SN_Data_FehlerListe pFehlerliste, SN_Nachrichteninfo pNachrichteninfo, SN_MQSManager pQMgrGDV,
			SN_MQSManager pQMgrDL, String pGdvNetzPrefix, String pId, String pSachGebiet, IniFile pIniDatei) {

		int rueckgabewert = 0;

		if (technischerAbsender.vudl.equals(RIS) || technischerAbsender.vudl.equals(GEP)) {

			technischerAbsender.vudl = GDV;

		}

		rueckgabewert = nachrichtenVersendung(pVudl, pNachrichteninfo.gibNachricht().bytearray, pNachrichteninfo,
				pQMgrGDV, pQMgrDL, pGdvNetzPrefix, pId, pSachGebiet, pIniDatei, false, true, 0);

		return rueckgabewert;
	}

	/**
	 * Reads the first StringDaten text, or else decodes the first HexBinaryDaten text from hex
	 * pairs. It then takes the value after anbieter=". If that is missing, it takes anbieter_Neu="
	 * when fehler= occurs and anbieter_Alt=" otherwise. Returns "" if nothing is found. Element
	 * names are matched without prefix.
	 */
	private String holeAnbieterZE99() {

		anbieter = new StringBuffer();

		daten = null;

		try {

			String xString = "//child::node() [name()='StringDaten']";

			Node xnode = XPathAPI.selectSingleNode(xmlDocument, xString);

			if (xnode != null) {


				Node fchild = xnode.getFirstChild();

				if (fchild != null) {

					daten = fchild.getNodeValue();
				}

			} else {

				xString = "//child::node() [name()='HexBinaryDaten']";

				xnode = XPathAPI.selectSingleNode(xmlDocument, xString);

				if (xnode != null) {

					Node fchild = xnode.getFirstChild();

					if (fchild != null) {


						hexdaten = fchild.getNodeValue();

						// Hex-Zeichenkette in Bytes umwandeln
						int anz = hexdaten.length() / 2;

						byte[] s = new byte[anz];

						for (int i = 0; i < anz; i++) {

							int zahl = Character.digit(hexdaten.charAt(2 * i), 16) * 16
									+ Character.digit(hexdaten.charAt(2 * i + 1), 16);

							s[i] = (byte) zahl;
						}

						daten = new String(s);

					}
				}
			}

			if (daten != null) {

				int ort = daten.indexOf(SUCHSTRING);

				if (ort != -1) {

					int anz = 0;
					anz = daten.length();

					anbieter = new StringBuffer();

					for (int i = ort + SUCHSTRING.length(); i < anz; i++) {

						String zeichen = daten.substring(i, i + 1);

						if (zeichen.equals("\"")) {
							break;
						}

						anbieter = anbieter.append(daten.charAt(i));
					}

				} else {




					ort = daten.indexOf(SUCHSTRING_FEHLER);

					if (ort != -1) {

						ort = daten.indexOf(SUCHSTRING_NEU);

					} else {

						ort = daten.indexOf(SUCHSTRING_ALT);
					}

					if (ort != -1) {

						int anz = 0;
						anz = daten.length();

						anbieter = new StringBuffer();

						// Both remaining search keys are 14 characters long, so SUCHSTRING_NEU's
						// length skips either one.
						for (int i = ort + SUCHSTRING_NEU.length(); i < anz; i++) {

							String zeichen = daten.substring(i, i + 1);

							if (zeichen.equals("\"")) {
								break;
							}

							anbieter = anbieter.append(daten.charAt(i));
						}
					}
				}
			}

		} catch (Exception e) {
			// On error, whatever was collected so far is returned.
			System.out.println("Fehler beim Ermitteln der DokumentStruktur");
		}

		return anbieter.toString();
	}

	/**
	 * Evaluates "//@" plus the name, so it takes the first attribute of that name anywhere in the
	 * document. Returns null only if the expression fails to compile or evaluate.
	 */
	private String holeXMLAttributGEP(String pAName) {

		String rueckgabe = null;

		try {

			XPathExpression expr = xpath.compile("//@" + pAName);

			Object result = expr.evaluate(xmlDocument, XPathConstants.NODESET);

			NodeList nodeList = (NodeList) result;

			Node node = nodeList.item(0);

			rueckgabe = node.getTextContent();

		} catch (XPathExpressionException e) {

			e.printStackTrace();
		}

		return rueckgabe;
	}

	/**
	 * Takes characters 3 and 4 of the root name: "PZAB12" gives "AB", "PZA" gives "A", and "PZ"
	 * leaves " ".
	 */
	private void holeArtanfrageGEP(String rElement) {

		artanfr = " ";

		int laenge = rElement.length();

		if (laenge > 2) {

			artanfr = rElement.substring(2);
		}

		laenge = artanfr.length();

		if (laenge > 2) {

			artanfr = artanfr.substring(0, 2);
		}
	}

	/**
	 * Moves the archive file from the complete directory to the GEP directory. Returns 0 on
	 * success, -2 if the copied source cannot be deleted, and -1 on any exception.
	 */
	private static final int verschiebeArchivDatei(SN_Nachrichteninfo pInfo, String dbarchivname) {

		String trenner = System.getProperty("file.separator");

		try {

			File quellDatei = new File(pInfo.gibKomplettVerzeichnis().getAbsolutePath() + trenner + dbarchivname);

			File zielDatei = new File(pInfo.gibKomplettVerzeichnisGEP().getAbsolutePath() + trenner + dbarchivname);


			// falls Umbenennen scheitert: kopieren und Quelle loeschen
			if (!quellDatei.renameTo(zielDatei)) {

				try (FileChannel in = (new FileInputStream(quellDatei)).getChannel();
						FileChannel out = (new FileOutputStream(zielDatei)).getChannel()) {

				// At most 67,076,096 bytes per transferTo call; the loop advances by the bytes
				// actually moved, because transferTo may move fewer.
				int maxCount = (64 * 1024 * 1024) - (32 * 1024);

				long size = in.size();

				long position = 0;

				while (position < size) {

					position += in.transferTo(position, maxCount, out);
				}

				in.close();
				out.close();
				}

				if (!quellDatei.delete()) {

					return -2;
				}
			}

		} catch (Exception e) {

			return -1;
		}

		return 0;
	}

	/**
	 * Decodes the Base64 block with the MIME decoder, which ignores line breaks, using the
	 * platform charset. It returns the first versicherungsUnternehmensNummer value; if that equals
	 * GDV_ZFP, it returns the next one. Example: values GDV_ZFP then "1234" give "1234". Invalid
	 * Base64 or no match gives GDV_ZFP.
	 */
	public String holeEmpfaengerAusBase64Block(String encodeString) {

		StringBuffer vuSb = null;

		String decodedString = "";

		try {

			decodedString = new String(java.util.Base64.getMimeDecoder().decode(encodeString));

		} catch (IllegalArgumentException e) {

			return GDV_ZFP;

		}

		if (decodedString != null) {

			int ort = decodedString.indexOf(SUCHSTRINGGEP);

			if (ort != -1) {

				int anz = 0;

				anz = decodedString.length();

				vuSb = new StringBuffer();

				for (int i = ort + SUCHSTRINGGEP.length(); i < anz; i++) {

					String zeichen = decodedString.substring(i, i + 1);

					if (zeichen.equals("\"")) {
						break;
					}
					vuSb = vuSb.append(decodedString.charAt(i));
				}

				// erste Nummer ist die der Zentralstelle, dann die naechste nehmen
				if (vuSb.toString().equals(GDV_ZFP)) {

					// Searching from ort + 1 skips the occurrence just read.
					ort = decodedString.indexOf(SUCHSTRINGGEP, ort + 1);

					if (ort != -1) {

						anz = decodedString.length();

						vuSb = new StringBuffer();

						for (int i = ort + SUCHSTRINGGEP.length(); i < anz; i++) {

							String zeichen = decodedString.substring(i, i + 1);

							if (zeichen.equals("\"")) {
								break;
							}
							vuSb = vuSb.append(decodedString.charAt(i));
						}

						return vuSb.toString();

					} else {

						return GDV_ZFP;
					}
				}

				return vuSb.toString();

			} else {

				return GDV_ZFP;
			}
		}

		return GDV_ZFP;
	}

	/**
	 * Returns the anbNeu attribute of the UebertragAnbAlt element, or "???" when the element or
	 * attribute is missing or the lookup throws.
	 */
	public String holeEmpfaengerAusAnbNeu() {

		String anbieter = "???";

		try {

			String xString = "//child::node()" + "[name()='" + prefix + "UebertragAnbAlt']";

			Node xnode = XPathAPI.selectSingleNode(xmlDocument, xString);

			if (xnode != null) {

				anbieter = holeXMLAttribut(xnode, "anbNeu");

				if (anbieter == null) {

					anbieter = "???";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return anbieter;
	}

	/**
	 * Uses the first child of the first Datensatz element in any namespace. If that child is an
	 * element, it has no node value, and the result is GDV_ZFP.
	 */
	private final String holeVunAusDatensatz() {

		String nodeValue = null;
		Node n = null;

		NodeList nl = xmlDocument.getElementsByTagNameNS("*", DATENSATZ);

		if (nl != null && nl.getLength() > 0) {

			n = nl.item(0).getFirstChild();

			if (n != null) {

				nodeValue = n.getNodeValue();

				if (nodeValue != null) {

					return gibVersicherungsUnternehmensNummer(nodeValue);
				}
			}
		}

		return GDV_ZFP;
	}

	/**
	 * Uses the same rule as holeEmpfaengerAusBase64Block on plain text: the first value after
	 * SUCHSTRINGGEP, or the next one if the first equals GDV_ZFP, and GDV_ZFP when nothing is
	 * found.
	 */
	private final String gibVersicherungsUnternehmensNummer(String inhalt) {

		StringBuffer vuSb = null;

		int ort = inhalt.indexOf(SUCHSTRINGGEP);

		if (ort != -1) {

			int anz = 0;

			anz = inhalt.length();

			vuSb = new StringBuffer();

			for (int i = ort + SUCHSTRINGGEP.length(); i < anz; i++) {

				String zeichen = inhalt.substring(i, i + 1);

				if (zeichen.equals("\"")) {
					break;
				}

				vuSb = vuSb.append(inhalt.charAt(i));
			}

			if (vuSb.toString().equals(GDV_ZFP)) {

				ort = inhalt.indexOf(SUCHSTRINGGEP, ort + 1);

				if (ort != -1) {

					anz = inhalt.length();

					vuSb = new StringBuffer();

					for (int i = ort + SUCHSTRINGGEP.length(); i < anz; i++) {

						String zeichen = inhalt.substring(i, i + 1);

						if (zeichen.equals("\"")) {
							break;
						}

						vuSb = vuSb.append(inhalt.charAt(i));
					}

					return vuSb.toString();

				} else {

					return GDV_ZFP;
				}
			}

			return vuSb.toString();

		} else {

			return GDV_ZFP;
		}
	}
}
