package sn.plausipruefung;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.nachrichtendarstellung.SN_FeldtypText;

/**
 * Abstrakte Basisklasse für alle Feldarten.
 */
public abstract class SN_Feldart
{
	public static final String cvsId = "$Id: SN_Feldart.java,v 1.2 1999/07/21 22:06:59 autor1 Exp $";

	/**
	 * Konstante für den Feldinhalt undefiniert.
	 */
	public static final int UNDEFINIERT = 0;

	/**
	 * Konstante für den Feldinhalt ungültig.
	 */
	public static final int UNGUELTIG = 1;

	/**
	 * Konstante für den Feldinhalt gültig.
	 */
	public static final int GUELTIG = 2;

	/**
	 * Konstante für den Feldinhalt Initialwert.
	 */
	public static final int INITIALWERT = 3;

	/**
	 * Konstante für den Feldinhalt nicht im Wertebereich.
	 */
	public static final int NICHT_IM_WERTEBEREICH = 4;

	/**
	 * Konstante für den Feldinhalt Initialwert und nicht im Wertebereich.
	 */
	public static final int INITIALWERT_NICHT_IM_WERTEBEREICH = 5;

	/**
	 *  Kopie des Wertes.
	 */
	protected StringBuffer daten;

	/**
	  * Fuellzeichen, welche als erstes IN DER URSPRUENGLICHEN NACHRICHT auftreten.
	  * (in nachricht wird a xxx 0 00 0 gespeichert, aber in fpvor steht 0)
	  */
	private String fpVor = null;

	/**
	 * Fuellzeichen, welche als erstes IN DEN ANGEGEBENEN DATEN (hier: daten) auftreten
	 * (in daten wird a xxx 0 00 0 gespeichert und in fpnach steht 'a').
	 */
	private String fpNach = null;

	/**
	 * Konstruktor der Klasse.
	 */
	public SN_Feldart()
	{
		daten = null;
	}

	/**
	 * Übernimmt zu prüfendes Feld in temporären Puffer daten unter Berücksichtigung der Feldprüfreglen
	 * und liefert Feldstatus zurück.
	 * fuellZeichen, die im Feld eintreten werden NICHT gespeichert!
	 *
	 * @param adresse absoluter Startpunkt des Feldes in der Nachricht.
	 * @param anzahlBytes Länge des Feldes in Bytes
	 * @param werteMenge gültige Menge von Feldwerten oder <b>null</b>, wenn keine existiert.
	 * @return Feldstatus(id). Konstanten sind: UNDEFINIERT, UNGUELTIG, GUELTIG, INITIALWERT, NICHT_IM_WERTEBEREICH, INITIALWERT_NICHT_IM_WERTEBEREICH.
	 */
	public int pruefe(byte[] nachricht, int adresse, int anzahlBytes, SN_WerteMenge werteMenge)
	{
		// daten is rebuilt on every call; gibWert, gibFpVor and gibFpNach read what the last
		// pruefe or fuelle left behind.
		daten = new StringBuffer();
		int status = UNDEFINIERT;

		String tmp;

		byte[] zielArray = new byte[anzahlBytes];

		try
		{
			// If adresse or anzahlBytes lie outside the message, arraycopy throws and the
			// exception is rethrown as an Error.
			System.arraycopy (nachricht, adresse, zielArray, 0, anzahlBytes);


			// ISO8859-1 maps each byte to exactly one char, so tmp has anzahlBytes chars, as the
			// loop below requires.
			tmp = new String (zielArray, "ISO8859-1");

			//Merke das erste Fuellzeichen, welches in der URSPRUENGLICHEN NACHRICHT auftritt
			fpVor = null;
			// fpVor is the first raw character, even if it is a fill character.
			if (tmp.length() > 0)
				fpVor = tmp.substring(0, 1);

		}

		catch(Exception e)
		{
			throw new Error (e.getMessage ());
		}

		for (int i=0;i<anzahlBytes;i++)
		{
			status = anfuegen(tmp.charAt(i), status);
			// Reading stops at the first invalid character. daten then holds only the characters
			// before it, and fpNach keeps its value from the previous call.
			if (status == UNGUELTIG)
				return status;
		}

		//Merke das erste Fuellzeichen, welches in den ZU PRUEFENDEN DATEN auftritt
		fpNach = null;
		String datenTmp = daten.toString();
		if (datenTmp.length() > 0)
			fpNach = datenTmp.substring(0, 1);

		status = pruefeGesamt(status);

		if (werteMenge != null && ! werteMenge.inDerMenge (daten.toString().trim()))

// das muesste der richtige Status sein
		if (status == INITIALWERT)
				return INITIALWERT_NICHT_IM_WERTEBEREICH;
			else
				return NICHT_IM_WERTEBEREICH;



		// A field whose status anfuegen never changed, such as a zero-length field, counts as
		// valid.
		if (status == UNDEFINIERT)
			return GUELTIG;

		return status;
	}

	/**
	 * Übernimmt zu fuellendes Feld in temporären Puffer daten unter Berücksichtigung der Feldprüfreglen
	 * und liefert Feldstatus zurück. Danach wird das Feld nachbereitet; würde das Feld z.B.
	 * rechtsbündig formatiert, so würden die Paddingzeichen nach links aufgefüllt.
	 * Es erfolgt KEINE Prüfung.
	 * Es werden AUCH Füll- und Initialzeichen übernommen!
	 *
	 * @param nachricht Bezugsnachricht
	 * @param adresse absoluter Startpunkt des Feldes in der Nachricht.
	 * @param anzahlBytes Länge des Feldes in Bytes
	 * @param werteMenge gültige Menge von Feldwerten oder <b>null</b>, wenn keine existiert.
	 */
	public int fuelle(byte[] nachricht, int adresse, int anzahlBytes, SN_WerteMenge werteMenge)
	{
		// Unlike pruefe, an invalid character does not stop reading, fpVor and fpNach stay
		// untouched, and werteMenge is not used.
		daten = new StringBuffer();
		int status = UNDEFINIERT;

		String tmp;

		byte[] zielArray = new byte[anzahlBytes];

		try
		{
			System.arraycopy (nachricht, adresse, zielArray, 0, anzahlBytes);
			tmp = new String (zielArray, "ISO8859-1");
		}
		catch(Exception e)
		{
			throw new Error (e.getMessage ());
		}

		for (int i=0;i<anzahlBytes;i++)
			status = anfuegen(tmp.charAt(i), status);

		formatieren();

		// Bisher keine Pruefung der Daten
		return status;
	}

	/**
	 * Abstrakte Methode zum Anfügen eines Zeichens an den temporären Puffer daten.
	 *
	 * @param c zu prüfendes Zeichen.
	 * @param status bisheriger Status.
	 */
	protected abstract int anfuegen(char c, int status);

	/**
	 * Abstrakte Methode zum Formatieren des Puffers daten.
	 */
	protected abstract void formatieren();

	/**
	 * Führt Gesamtprüfung des bislang eingelesenen Feldes durch.
	 *
	 * @param status bisheriger Status.
	 */
	protected int pruefeGesamt(int status)
	{
		return status;
	}

	/**
	 * Prüft ob der Inhalt des Feldes korrekt ist.
	 *
	 * @param laenge Gesamtlänge des Feldes.
	 * @param nachKomma Anzahl der Nachkommastellen. (Nur bei kaufmKommaf)
	 * @return LaenegnFehler oder 0.
	 */
	public int pruefeInhalt(int laenge, int nachKomma)
	{
		return 0;
	}

	/**
	 * Liefert den Wert des Feldes zurück.
	 *
	 * @return Wert des Feldes.
	 */
	public String gibWert(byte[] nachricht, int adresse, int laenge)
	{
		// Passing null skips the value set check. The status is ignored, and the trimmed buffer is
		// returned even for an invalid field.
		pruefe(nachricht, adresse, laenge, null);
		return daten.toString().trim();
	}

	/**
	 * Liefert den Wert des Feldes zurück.
	 *
	 * @return Wert des Feldes inkl. Füllzeichen etc.
	 */
	public String gibWert1(byte[] nachricht, int adresse, int laenge)
	{
		fuelle(nachricht, adresse, laenge, null);
		return daten.toString().trim();
	}

	/**
	 * Setzt den Wert des Feldes.
	 * Die Methode muss mit Hilfe des temporären Puffers implementiert werden.
	 *
	 * @param wert neuer Wert des Feldes.
	 */
	public void setzeWert(String wert, byte[] nachr, int adresse, int laenge)
		{
		int anz = 0;

		// Ganzes Feld zunaechst mit Initialwert o.ae. fuellen
		byte iWert = (byte) gibInitChar();

		// The whole field is first set to the init char, so positions not covered by the value
		// keep it. adresse+laenge must lie within nachr.
		for (int i = adresse; i<(adresse+laenge); i++)
		{
			nachr[i] = iWert;
		}

		if (wert != null)
		{

			daten = new StringBuffer(wert);
			austreiben(laenge);

			// The value is right-aligned and cut to laenge characters. For example, laenge 5,
			// value "42" and init char '0' give "00042". The byte cast keeps only the low 8 bits
			// of each char.
			if (! daten.toString ().equals (""))
				anz = daten.length ();


			if (anz > laenge)
			{
				anz = laenge;
			}

			int bis = laenge - anz;
			int j = 0;
			for (int i = adresse + bis; i<(adresse+laenge); i++)
			{
				nachr[i] = (byte) daten.charAt(j);
				j++;
			}
		}

	}

	/**
	 * Wird zusaetzlich von setzeWert aufgerufen.
	 * Erlaubt, den Wert des Feldes vor dem Einfuegen
	 * nachzubereiten, z.B. Laenge an anz anzupassen.
	 *
	 * @param anz Gesamtlaenge (ohne Padding)
	 */
	public void austreiben(int anz)
	{
	}

	/**
	 * Zurueckgegebener Ausdruck passt die Bildschirmlaenge
	 * an die eigentliche Nachrichtenlaenge an.
	 *
	 * @param laenge Laenge in der Nachricht
	 * @return Zusatz oder 0.
	 */
	public int gibZusatzLaenge(int laenge)
	{
		return 0;
	}

	public SN_FeldtypText erzeugeFeld (String wert, int laenge, SN_Nachrichteninfo nachrInfo)
	{
		SN_FeldtypText tf;
		// The display width is at least the value length. For example, laenge 3 and wert "1234"
		// give 4 plus gibZusatzLaenge(4).
		int w = wert.length ();
		if (laenge < w)
			laenge = w;

		tf = new SN_FeldtypText (wert, laenge + gibZusatzLaenge(laenge), this, nachrInfo);
		return tf;
	}

	/**
	 * Gibt zurueck, womit das Feld ggf. gefuellt wird, wenn kein Wert angegeben ist
	 *
	 */
	public char gibInitChar ()
	{
		return '0';
	}

	/**
	 * Gibt zurueck, wie das Feld nachzuformatieren ist
	 *
	 * @param laenge Laenge des Feldes
	 *
	 */
	public String gibFormatString (int laenge)
	{
		return " ";
	}

	/**
	 * Gibt zurueck, welches Fuellzeichen (oder auch nicht) vor dem Feld in der
	 * URSPRUENGLICHEN NACHRICHT auftritt bzw. auftreten soll.
	 * Achtung: pruefe() MUSS aufgerufen worden sein!
	 *
	 */
	public String gibFpVor()
	{
		// Returns " " before any pruefe call and when the field was empty.
		if (fpVor == null)
			return " ";
		else
			return fpVor;

	}

	/**
	 * Gibt zurueck, welches Fuellzeichen (oder auch nicht) vor dem Feld in den
	 * ANGEGEBENEN DATEN (hier: daten) auftritt bzw. auftreten soll.
	 * Achtung: pruefe() MUSS aufgerufen worden sein!
	 *
	 */
	public String gibFpNach()
	{
		if (fpNach == null)
			return " ";
		else
			return fpNach;

	}

}
