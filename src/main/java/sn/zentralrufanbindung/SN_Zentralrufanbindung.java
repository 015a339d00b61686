package sn.zentralrufanbindung;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.PwVerschluesselung;
import sn.hilfsklassen.SN_Data_String;
import sn.versichererdatenzugriff.SN_Versichererdatenzugriff;

/** Ermittlung der Versicherernummer mithilfe des Kennzeichens des
 *  Fahrzeugs ueber den Zentralruf
 **/

public class SN_Zentralrufanbindung {

	public static final int modulcode = 7;

	/**
	 * The DTD fixes the element order; XMLREQ2 to XMLREQ9 must stay concatenated in exactly this
	 * sequence.
	 */
	private static final String XMLREQ1 = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?><!DOCTYPE Request [<!ELEMENT Request (Requestor, Password, RequestType, DateOfLoss, LicenceNumber, AdmissionOfficeRequestDesired, Country)><!ELEMENT LicenceNumber (#PCDATA)><!ELEMENT DateOfLoss (#PCDATA)><!ELEMENT RequestType (#PCDATA)><!ELEMENT Password (#PCDATA)><!ELEMENT Requestor (#PCDATA)><!ELEMENT AdmissionOfficeRequestDesired (#PCDATA)><!ELEMENT Country (#PCDATA)>]>";
	private static final String XMLREQ2 = "<Request><Requestor>";
	private static final String XMLREQ3 = "</Requestor><Password>";
	private static final String XMLREQ4 = "</Password><RequestType>";
	private static final String XMLREQ5 = "</RequestType><DateOfLoss>";
	private static final String XMLREQ6 = "</DateOfLoss><LicenceNumber>";
	private static final String XMLREQ7 = "</LicenceNumber><AdmissionOfficeRequestDesired>";
	private static final String XMLREQ8 = "</AdmissionOfficeRequestDesired><Country>";
	private static final String XMLREQ9 = "</Country></Request>";

	/**	Die Versicherungsnummer wird ermittelt
	 *
	 *	Rueckgaben:
	 *	 1 	OK
	 *	 0	Versicherungsnummer nicht ermittelt (auch bei Emulation oder Auslandskennzeichen)
	 *  -1  Die Daten, die dem Modul uebergeben wurden sind inkonsistent
	 *  -2 	Statusmeldung!
	 *	-3	Konfiguration in der Ini-Datei fehlerhaft
	 **/
public static int ermittleVUNummer(String kennzeichen, String laenderkennzeichen, String schadenDatum,
		int versicherungstyp, SN_Data_String vunr, SN_Data_String gstnr, IniFile iniDatei)
{
	// The date must be eight characters that parse as int; the request later splits them 2/2/4
	// with dots, e.g. ddmmyyyy to dd.mm.yyyy.
	try
	{
		/** Datum Ueberpruefen **/
		if(schadenDatum.length() != 8)
			return(-1);

		// Nur auf Zahlformat pruefen, das Vergleichsergebnis wird nicht ausgewertet
		String.valueOf(Integer.parseInt(schadenDatum)).compareTo(schadenDatum);

	}
	catch(Exception e)
	{
		return(-1);
	}

	if(kennzeichen.length() == 0)
		return(-1);

	// Benutzer auslesen
	String user = iniDatei.getValue("VERSICHERERDATENZUGRIFF","USER");
	if(user.length() == 0)
		return(-3);

	// Password auslesen und entschluesseln
	String pw = iniDatei.getValue("VERSICHERERDATENZUGRIFF","PASSWORD");
	PwVerschluesselung pwv = new PwVerschluesselung();
	String password = pwv.entschluesseln(pw);
	// An empty decryption result is treated like a missing password, -3.
	if(password.length() == 0)
		return(-3);

	// Modulemulation auslesen
	String emulation = iniDatei.getValue("ZENTRALRUFANBINDUNG","EMULATION");
	if(emulation.length() == 0)
		return(-3);

	// Emulationsmodus pruefen
	emulation = emulation.toUpperCase();
	// Only JA or NEIN, in any case, are accepted; anything else is -3.
	if(emulation.compareTo("JA") != 0 && emulation.compareTo("NEIN") != 0)
		return(-3);

	// In emulation no request is sent and the result is 0, as if nothing was found.
	if(emulation.compareTo("JA") == 0)
	{
		System.out.println("WARNUNG!!! Der Zentralrufdummy wurde aktiviert!");
		return(0);
	}

	// Fuer im Ausland zugelassene Fahrzeuge wird keine Anfrage gestellt
	if(laenderkennzeichen.toUpperCase().compareTo("D") == 0 || laenderkennzeichen.toUpperCase().compareTo("") == 0)
	{
		/** Kennzeichen normieren **/

		// Kopie anlegen, falls nicht normiert werden konnte
		String normiertesKennzeichen = new String(kennzeichen);
		// Any StringIndexOutOfBoundsException below leaves normiertesKennzeichen as the untrimmed
		// input, e.g. a plate without digits.
		kennzeichen = kennzeichen.trim().toUpperCase();
		String stadt = "";
		String buchstaben = "";
		String zahl = "";

		try
		{
			int i = 0;
			char c;

			// Lese die Stadt
			// Bei vielen Kennzeichen endet die Stadt wahlweise vor dem Trennzeichen oder der Zahl
			while((Character.isLetter(c = kennzeichen.charAt(i))) != false)
			{
				stadt = stadt+c;
				i++;
			}
			// Wenn der erste fur die Stadt gefundene Charakter keine Stadt ist, keine Normierung vornehmen
			if(i == 0)
				return(0);

			// Nehme das Trennzeichen auf
			while(Character.isLetterOrDigit(c = kennzeichen.charAt(i)) != true) i++;

			// Sammle die Buchstaben
			while((Character.isLetter(c = kennzeichen.charAt(i))) != false)
			{
				buchstaben = buchstaben+c;
				i++;
			}

			// ignoriere weitere Trennzeichen
			if(Character.isDigit(c) != true)
			{
				while(Character.isDigit(c = kennzeichen.charAt(++i)) != true);
			}

			// Sammle die Zahlzeichen ein
			do
			{
				c = kennzeichen.charAt(i);
				if(Character.isDigit(c))
				{
					zahl = zahl+c;
					i++;
				}
				else
				{
					break;
				}
			}
			while( i < kennzeichen.length());

			// Normiere
			normiertesKennzeichen = stadt;

			/** Setze Leerzeichen ein **/
			// Fülle auf 4 Zeichen auf
			for(i = stadt.length(); i < 4; i++)
				normiertesKennzeichen = normiertesKennzeichen+" ";

			// Füge die Buchstaben ein
			normiertesKennzeichen = normiertesKennzeichen+buchstaben;

			// Fülle auf 6 Zeichen auf
			for(i = buchstaben.length(); i < 2; i++)
				normiertesKennzeichen = normiertesKennzeichen+" ";

			/** Füge Zahlen ein **/
			// Fülle auf 10 Zeichen auf
			for(i = zahl.length(); i < 4; i++)
				normiertesKennzeichen = normiertesKennzeichen+" ";

			// Füge Zahlen ein
			normiertesKennzeichen = normiertesKennzeichen+zahl;

		}
		catch(StringIndexOutOfBoundsException e)
		{
		}

		/** Datum aufbereiten **/
		String sendeDatum = schadenDatum.substring(0,2)+"."+schadenDatum.substring(2,4)+"."+schadenDatum.substring(4,8);

		/** Knoten: Hole Versichererdaten **/
		String aord = "0";

		/** Knoten: Land allgemein = D **/
		String country = "D";

		// Only user, password and plate are escaped; the other values are inserted as they are.
		String xmlAnfrage = XMLREQ1+XMLREQ2+maskiereXml(user)+XMLREQ3+maskiereXml(password)+XMLREQ4+versicherungstyp+XMLREQ5+sendeDatum+XMLREQ6+
							maskiereXml(normiertesKennzeichen)+XMLREQ7+aord+XMLREQ8+country+XMLREQ9;

		// A fresh parser per call; stelleAnfrage leaves the response in it and holeWertAusXML
		// reads it from there.
		DOMParser parser = new DOMParser();

		//nun wird die nachricht gesendet.
		int resultat = SN_Versichererdatenzugriff.stelleAnfrage(xmlAnfrage, parser, iniDatei);

		if(resultat == SN_Versichererdatenzugriff.ok)
		{
			try
			{
				/** Knoten: Verarbeitungscode **/
				String knotenInhalt = holeWertAusXML(parser,"ResponseCode");

				// positiv Beauskunftung, Versicherungsnummer gefunden
				if(knotenInhalt.equals("01"))
				{
					/** Knoten: Versicherernummer **/
					vunr.s = holeWertAusXML(parser,"InsuranceCompanyId");

					/** Knoten: Geschaeftsstellennummer **/
					gstnr.s = holeWertAusXML(parser,"ProcessingOfficeIdInDB");

					return(1);
				}
				else if(knotenInhalt.equals("02"))
				{
					// Fehler
					return(-2);
				}
				else if(knotenInhalt.equals("03"))
				{
					//Versicherungsnummer konnte nicht ermittelt werden
					return(0);
				}

				//unbekannter Respnse
				return(-2);

			}
			catch(Exception e)
			{
				// A missing or non-text node gives 0; vunr.s may already be set if only the office
				// number failed.
				return(0);
			}
		}
		else
		{
			// Configuration errors map to -3 without error handling; socket and timeout errors are
			// reported and give -2.
			if(resultat == SN_Versichererdatenzugriff.fehlerIni)
			{
				return(-3);
			}

			SN_Fehlerbehandlung.behandleFehler(SN_Zentralrufanbindung.modulcode,resultat,"Zentralrufanbindung meldet einen unerwarteten Fehler!",iniDatei);
			return(-2);
		}
	}
	else
	{
		return(0);
	}
}

    // Maskiert XML-Sonderzeichen fuer den Einbau in die Anfrage
    private static String maskiereXml(String text)
    {
    	// & must be replaced first, otherwise "&lt;" would become "&amp;lt;".
    	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Returns the text of the first node anywhere in the document with this name; throws if it is
     * missing, empty or not text. xmlElement goes into the XPath unescaped.
     */
    private static String holeWertAusXML(DOMParser parser, String xmlElement)
    	throws Exception
    {
    	Node kind;
    	String knotenInhalt = "";

    	Document xmlDocument = null;

    	xmlDocument = parser.getDocument();

    	String xString = "//child::node()[name()='"+xmlElement+"']";

    	Node xnode = XPathAPI.selectSingleNode(xmlDocument,xString);

		if(xnode != null)
		{
			kind = xnode.getFirstChild();

			if(kind != null)
			{
				if(kind.getNodeType() == Node.TEXT_NODE)
				{
					// Only the first child is read, so the value must be one text node.
					knotenInhalt = kind.getNodeValue();
				}
				else
				{
					throw(new Exception("Fehler - Child ist kein Textknoten"));
				}
			}
			else
			{
				throw(new Exception("Fehler - kein Child vorhanden"));
			}
		}
		else
		{
			throw(new Exception("Fehler - kein Knoten vorhanden"));
		}

		return(knotenInhalt);
    }
}
