package sn.plausipruefung;

import java.util.Vector;

import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.nachrichtendarstellung.SN_SatzInfo;
import sn.nachrichtengenerierung.SN_PartnerInfo;

/**
 * nimmt einen Datensatz auf.
 */
public class SN_Datensatz
{
	public static final String cvsId = "$Id: SN_Datensatz.java,v 1.5 1999/08/24 12:54:46 autor1 Exp $";

	private String bezeichner;
	private int satzNummer;
	private String adressKennzeichen;
	private String partnerReferenz;
	private SN_Satzart satzart;
	private int startAdresse;
	private byte[] nachricht;
	private SN_Nachrichteninfo info;
	private String version;
	private int anhangNr = -1;
	private boolean brauchtOrdner = false;
	private int anzElem;

	/**
	* Konstruktor der Klasse.
	*
	* @param bez Bezeichner der Satzart.
	* @param sart Satzart, die angelegt werden soll.
	* @param nach Nachricht aus der die Daten stammen.
	* @param sadr Startadresse der Daten in der Nachricht.
	*/
	public SN_Datensatz(String bez, SN_Satzart sart, byte[] nach, int sadr) throws SN_Exception
	{
		bezeichner = bez;
		try
		{
			// If the record number cannot be read from the message, construction does not fail;
			// the record keeps number 0.
			satzNummer = sart.gibSatzNummer(nach, sadr);
		}
		catch (SN_Exception ex)
		{
			satzNummer = 0;
		}
		// Only the first partial record reads the address mark and partner reference. For all
		// other partial records both stay null, and gleicht then treats them as matching any
		// address mark.
		if(sart.gibTeilDatensatzNummer() == 1)
		{
			adressKennzeichen = sart.gibAdressKennzeichen(nach, sadr);
			partnerReferenz = sart.gibPartnerReferenz(nach, sadr);
		}
		else
		{
			adressKennzeichen = null;
			partnerReferenz = null;
		}
		satzart = sart;
		startAdresse = sadr;
		// The message array is stored, not copied, so later changes to it show up in gibWert and
		// the print and display calls.
		nachricht = nach;
	}

	/**
	* Konstruktor der Klasse.
	*
	* @param bez Bezeichner der Satzart.
	* @param sart Satzart, die angelegt werden soll.
	* @param nach Nachricht aus der die Daten stammen.
	* @param sadr Startadresse der Daten in der Nachricht.
	*/
	public SN_Datensatz(String bez, SN_Satzart sart, byte[] nach, int sadr, int aNr, boolean mN, int aE) throws SN_Exception
	{
		this(bez, sart, nach, sadr);
		anhangNr = aNr;
		brauchtOrdner = mN;
		anzElem = aE;
	}

	/**
	* Konstruktor der Klasse mit Versionsnummer und Satznummer.
	*
	* @param bez Bezeichner der Satzart.
	* @param sart Satzart, die angelegt werden soll.
	* @param nach Nachricht aus der die Daten stammen.
	* @param sadr Startadresse der Daten in der Nachricht.
	*/
	public SN_Datensatz(String bez, String vers, int snr, SN_Satzart sart, byte[] nach, int sadr, int aNr, boolean mN, int aE) throws SN_Exception
	{
		this(bez, sart, nach, sadr);
		// Overrides the record number read from the message. Only the constructors taking vers set
		// the version; otherwise it stays null.
		satzNummer = snr;
		version = vers;
		anhangNr = aNr;
		brauchtOrdner = mN;
		anzElem = aE;
	}

	/**
	* Konstruktor der Klasse.
	*
	* @param bez Bezeichner der Satzart.
	* @param sart Satzart, die angelegt werden soll.
	* @param nInfo Nachrichteninfo, aus deren Nachricht die Daten stammen.
	* @param sadr Startadresse der Daten in der Nachricht.
	*/
	public SN_Datensatz(String bez, SN_Satzart sart, SN_Nachrichteninfo nInfo, int sadr) throws SN_Exception
	{
		// info is set only by the constructors taking a SN_Nachrichteninfo. Records built from a
		// plain byte array pass null as info to satzart.pruefe.
		info = nInfo;
		nachricht = nInfo.gibSource();
		bezeichner = bez;
		try
		{
			satzNummer = sart.gibSatzNummer(nachricht, sadr);
		}
		catch (SN_Exception ex)
		{
			satzNummer = 0;
		}
		if(sart.gibTeilDatensatzNummer() == 1)
		{
			adressKennzeichen = sart.gibAdressKennzeichen(nachricht, sadr);
			partnerReferenz = sart.gibPartnerReferenz(nachricht, sadr);
		}
		else
		{
			adressKennzeichen = null;
			partnerReferenz = null;
		}
		satzart = sart;
		startAdresse = sadr;
	}

	/**
	* Konstruktor der Klasse.
	*
	* @param bez Bezeichner der Satzart.
	* @param sart Satzart, die angelegt werden soll.
	* @param nInfo Nachrichteninfo, aus deren Nachricht die Daten stammen.
	* @param sadr Startadresse der Daten in der Nachricht.
	*/
	public SN_Datensatz(String bez, SN_Satzart sart, SN_Nachrichteninfo nInfo, int sadr, int aNr, boolean mN, int aE) throws SN_Exception
	{
		this(bez, sart, nInfo, sadr);
		anhangNr = aNr;
		brauchtOrdner = mN;
		anzElem = aE;
	}

	/**
	* Konstruktor der Klasse mit Versionsnummer und Satznummer.
	*
	* @param bez Bezeichner der Satzart.
	* @param sart Satzart, die angelegt werden soll.
	* @param nInfo Nachrichteninfo, aus deren Nachricht die Daten stammen.
	* @param sadr Startadresse der Daten in der Nachricht.
	*/
	public SN_Datensatz(String bez, String vers, int snr, SN_Satzart sart, SN_Nachrichteninfo nInfo, int sadr, int aNr, boolean mN, int aE) throws SN_Exception
	{
		this(bez, sart, nInfo, sadr);
		satzNummer = snr;
		version = vers;
		anhangNr = aNr;
		brauchtOrdner = mN;
		anzElem = aE;
	}

	/**
	* Liefert den Bezeichner der Satzart zurück.
	*
	* @return Bezeichner.
	*/
	public String gibBezeichner()
	{
		return bezeichner;
	}

	/**
	* Liefert die Satzart des Datensatzes zurück.
	*
	* @return Satzart des Datensatzes.
	*/
	public SN_Satzart gibSatzart()
	{
		return satzart;
	}

	/**
	* Liefert Wert des Feldes feldNr.
	*
	* @return Wert des Feldes feldNr.
	*/
	public String gibWert(int feldNr)
	{
		SN_DatenFeld feld = satzart.gibDatenFeld(feldNr);
		return feld.gibWert(nachricht, startAdresse);
	}

	/**
	* Vergleicht Bezeichner, SatzNummer und AdressKennzeichen.
	*
	* @param sA String der zu vergleichenden Satzart
	* @param sN int der zu vergleichenden SatzNummer
	* @param aK String des zu vergleichenden AdressKennzeichen
	* @return boolean true, wenn Satzart und SatzNummer gleich sind und die AdressKennzeichen
	*         gleich sind oder eines davon <b>null</b> ist, sonst false.
	*/
	public boolean gleicht(String sA, int sN, String aK)
	{
		// sA must not be null. A null address mark on either side counts as a match, so partial
		// records without a mark match any mark.
		if(sA.equals(bezeichner) && sN == satzNummer)
		{
			if(aK == null || adressKennzeichen == null)
				return true;
			if(aK.equals(adressKennzeichen))
				return true;
		}
		return false;
	}

	public int gibSatzNummer()
	{
		return satzNummer;
	}

	/**
	* Liefert die StartAdresse des Datensatzes zurück.
	*
	* @return Startadresse des Datensatzes.
	*/
	public int gibStartAdresse()
	{
		return startAdresse;
	}

	/**
	* Liefert das Adresskennzeichen zurück.
	*
	* @return Adresskennzeichen oder <b>null</b>, wenn keines existiert.
	*/
	public String gibAdressKennzeichen()
	{
		return adressKennzeichen;
	}

	/**
	* Setzt das Adresskennzeichen.
	*/
	public void setzeAdressKennzeichen(String ak)
	{
		adressKennzeichen = ak;
	}

	/**
	* Liefert die Partnerreferenz zurück.
	*
	* @return Partnerreferenz oder <b>null</b>, wenn keine existiert.
	*/
	public String gibPartnerReferenz()
	{
		return partnerReferenz;
	}

	/**
	* Setzt die Partnerreferenz.
	*/
	public void setzePartnerReferenz(String pr)
	{
		partnerReferenz = pr;
	}

/**
 * Fuellt die Fehlerdaten des Fehlers.
 */
	public void fuelleFehlerDaten(SN_Fehler fehler)
	{
			fehler.setzeAdressKennzeichen(adressKennzeichen);
			fehler.setzePartnerReferenz(partnerReferenz);
			fehler.setzeSatzart(bezeichner);
			fehler.setzeSatzNummer(satzNummer);

	}

/**
 * Prueft den Datensatz.
 *
 */
	public boolean pruefe(SN_FehlerListe fehlerListe)
	{
		// Only errors added during this check get this record's data filled in; entries already in
		// the list keep theirs. This relies on satzart.pruefe only appending to the list.
		int laengeFehlerListeVorher = fehlerListe.gibGroesse();
		boolean ergebnis = satzart.pruefe(info, startAdresse, fehlerListe);
		int laengeFehlerListeNachher = fehlerListe.gibGroesse();
		for(int i = laengeFehlerListeVorher; i < laengeFehlerListeNachher; i++)
			this.fuelleFehlerDaten(fehlerListe.gibFehler(i));

		return ergebnis;
	}

	public byte[] gibNachricht()
	{
		return nachricht;
	}

	/**
	 * With zeige the meaning is appended after " - " to the code; without it the buffer is
	 * replaced by the meaning, or kept if there is none. Without a value set named ctWerte the
	 * buffer is returned unchanged. The cast requires the factory to return an enumeration for
	 * this name.
	 */
	public static StringBuffer wertErsetzen(String ctWerte, StringBuffer tmp1, boolean zeige)
	{
			SN_WerteMengeAufzaehlung wMA = (SN_WerteMengeAufzaehlung)SN_WertemengenFabrik.gibWerteMenge(ctWerte);
			if(wMA != null)
			{
				if(zeige)
				{
					tmp1.append(" - " + wMA.gibBedeutung(tmp1.toString()));
				}
				else
				{
					String s = ((SN_WerteMengeAufzaehlung)SN_WertemengenFabrik.gibWerteMenge(ctWerte)).gibBedeutung(tmp1.toString());
					if(s != null)
						tmp1 = new StringBuffer(s);
				}
			}
			return tmp1;
	}

/**
 * Zeigt den Datensatz an.
 */
	public boolean zeige(SN_Nachrichteninfo nachrichten_Info, SN_NachrichtenTyp nT, SN_FehlerListe fehlerListe, boolean anfuegen)
	{
		boolean istSichtbar = nachrichten_Info.gibSys();
		StringBuffer saText = wertErsetzen("Satzart", new StringBuffer(bezeichner), istSichtbar);
		boolean zuZeigen = true;
		boolean istAnhang = bezeichner.equals(SN_SatzartenFabrik.anhangsbeschreibung);

		// reg is 1 when no folder is needed, 2 for a folder with elements and 0 for one without.
		// Identifier 4052 always overrides this with 3, and 4999 with 4 unless the release is
		// "2000".
		int reg = 0;

		if (!brauchtOrdner)
		{
			reg = 1;
		}
		else if (anzElem > 0)
		{
			reg = 2;
		}
		else
		{
			reg = 0;
		}

 		if (bezeichner.equals("4052"))
			reg = 3;

		if (bezeichner.equals("4999") && !nachrichten_Info.gibRelease().equals("2000"))
			reg = 4;

		// A record with the same identifier as the previous one and a higher number continues it
		// as a new partial record, unless it is an attachment. Otherwise it starts a new record
		// type and becomes the comparison base for the records that follow.
		if(bezeichner.equals(nachrichten_Info.gibVglSA().toString()) && satzNummer > nachrichten_Info.gibVglNr() && !istAnhang)
		{
			if(zuZeigen)
			{
//Neuer Teilsatz von vorhergehendem Satz
				nachrichten_Info.gibPFabrik().neuerTeilsatz(this, reg);
			}
		}
		else
		{
			nachrichten_Info.setzeVglSA(bezeichner);
			nachrichten_Info.setzeVglNr(satzNummer);
			StringBuffer saTyp = new StringBuffer(" ");
			if(zuZeigen)
			{
				if(adressKennzeichen != null)
				{
					saTyp = gibAdressKennzText(adressKennzeichen, istSichtbar);
					// An address mark with empty text is shown as "<neu>".
					if (saTyp.toString().equals(""))
						saTyp = new StringBuffer ("<neu>");
				}
				else if(istAnhang && anhangNr > 0)
					saTyp = nachrichten_Info.gibAnhangName(anhangNr);

				//Spezielle Freitext-Behandlung
				if (bezeichner.equals("4710") && "".equals(adressKennzeichen))
					saTyp = new StringBuffer("Freitext");

				nachrichten_Info.gibPFabrik().neueSatzart(saText.toString(), saTyp.toString(), this, nachrichten_Info, reg, anfuegen, true);
			}
		}
		// Always returns true.
		boolean ergebnis = true;
		return ergebnis;


	}

	public StringBuffer gibAdressKennzText(String adressKennzeichen, boolean istSichtbar)
	{
		if(adressKennzeichen != null)
		{
//Umwandeln des Partnerkennzeichens in einen Text
			StringBuffer sb = wertErsetzen("Partnerrolle", new StringBuffer(adressKennzeichen), istSichtbar);
			return sb;
		}
		else
			return null;
	}

/**
 * Zeigt eine Datenzeile.
 */
	public boolean zeige1(SN_Nachrichteninfo nI, byte[] nachricht)
	{
		return satzart.zeige(nI, nachricht, startAdresse, null);
	}

/**
 * Druckt den Datensatz.
 * Gibt -1 zurueck, wenn es sich um den Nachsatz handelt, sonst das Ergebnis des Druckens der Satzart.
 */

	public int drucke(SN_Nachrichteninfo nI, boolean sollDrucken)
	{
//Diese Methode ist notwendig, um die Satzart anzuzeigen
		boolean zeige = nI.gibSys();
		StringBuffer saText = wertErsetzen("Satzart", new StringBuffer(bezeichner), zeige);

		// The record type header is emitted even for the trailer, but the trailer itself is not
		// printed.
		nI.gibPFabrik().neueSatzart(saText.toString(), " ", this, nI, 1, true, false);

// Nachsatz nicht selbst drucken
		if(bezeichner.equals(SN_SatzartenFabrik.nachsatz))
		{
			return -1;
		}
		return satzart.drucke(nI, nachricht, startAdresse, sollDrucken, null);
	}

/**
 * Holt den Datensatz.
 */
	public boolean hole(SN_SatzInfo satzInfo)
	{
		return satzart.hole(satzInfo);
	}

	public boolean setzeStandardwerte(SN_SatzInfo satzInfo)
	{
		return satzart.setzeStandardwerte(satzInfo);
	}

	public boolean fuelleOrgNutz(SN_Nachrichteninfo nachrInfo)
	{
		return satzart.fuelleOrgNutz(nachrInfo, startAdresse, null);
	}

	public boolean fuelleVorsatz(SN_Nachrichteninfo nachrInfo)
	{
		return satzart.fuelleVorsatz(nachrInfo, startAdresse, null);
	}

	public boolean fuelleNachsatz(SN_Nachrichteninfo nachrInfo)
	{
		return satzart.fuelleNachsatz(nachrInfo, startAdresse, null);
	}

	public boolean fuelleSatzAnz(SN_SatzInfo satzInfo, int anz)
	{
		return satzart.fuelleSatzAnz(satzInfo, startAdresse, null, anz);
	}

	public boolean fuelleSatzAnz(SN_Nachrichteninfo info, int anz)
	{
		return satzart.fuelleSatzAnz(info, startAdresse, null, anz);
	}

	public boolean fuellePartner(SN_Nachrichteninfo nachrInfo)
	{
		return satzart.fuellePartner(nachrInfo, startAdresse, null);
	}

	public boolean fuelleAdresse(SN_Nachrichteninfo info, SN_PartnerInfo partner)
	{
		return satzart.fuelleAdresse(info, partner, startAdresse, null);
	}

	/**
	 * Unlike the constructors, this leaves both fields unchanged for partial records other than
	 * the first.
	 */
	public void setzeAdressKennz(SN_Satzart sart, byte[] nach, int sadr)
	{
		if(sart.gibTeilDatensatzNummer() == 1)
		{
			adressKennzeichen = sart.gibAdressKennzeichen(nach, sadr);
			partnerReferenz = sart.gibPartnerReferenz(nach, sadr);
		}
	}

	public void setzePartnerRef(SN_Satzart sart, byte[] nach, int spr)
	{
		if(sart.gibTeilDatensatzNummer() == 1)
		{
			partnerReferenz = sart.gibPartnerReferenz(nach, spr);
		}
	}

	public boolean speicherAnhang(SN_SatzInfo satzInfo, int laenge, int relPos, int anzAnhang, Vector datensaetze)
	{
		// This record is the last of its kind when the next element has a different identifier. If
		// no element follows, elementAt throws and the exception is swallowed, so nothing is
		// stored and false is returned.
		int ort = datensaetze.indexOf(this);
		boolean letzter = false;
		try
		{
			SN_Satzart sA = ((SN_Datensatz)datensaetze.elementAt(ort+1)).gibSatzart();
			letzter = !sA.gibBezeichner().equals(gibSatzart().gibBezeichner());

	//Speichere den Anhang
			satzart.speicherAnhang(satzInfo, startAdresse, null, laenge, relPos, anzAnhang, letzter);
		}
		catch (Exception exc)
		{
		}
		return letzter;
	}

	public boolean gibBrauchtOrdner()
	{
		return brauchtOrdner;
	}

}
