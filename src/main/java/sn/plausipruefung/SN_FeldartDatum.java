package sn.plausipruefung;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Klasse stellt TAR-Feldart Datum dar.
 * <p>
 * 
 * @version $Revision: 1.3 $
 */

public class SN_FeldartDatum extends SN_Feldart
{
	public static final String cvsId = "$Id: SN_FeldartDatum.java,v 1.3 2000/07/05 08:56:29 nutzer1 Exp $";

	/**
	 * Zeichen, das Trennzeichen in Zeitangaben mit Delimitern symbolisiert
	 */
	private final static char delim = '.';

	/**
	 * Datenumwandler der Laenge 2
	 */
	protected SimpleDateFormat pruefer2 = new SimpleDateFormat("dd");

	/**
	 * Datenumwandler der Laenge 4
	 */
	protected SimpleDateFormat pruefer4 = new SimpleDateFormat("yyyy");

	/**
	 * Datenumwandler der Laenge 6
	 */
	protected SimpleDateFormat pruefer6 = new SimpleDateFormat("MMyyyy");

	/**
	 * Datenumwandler der Laenge 8
	 */
	protected SimpleDateFormat pruefer8 = new SimpleDateFormat("ddMMyyyy");

	/**
	 * Hilfsmethode fuer pruefeAnfuegen, um Pruefung zu vereinfachen.
	 */
	public int anfuegen(char c, int status)
	{
		// States: 0 before the first character, 2 after digits, 3 while only blanks were read, 1
		// invalid. Any character other than a digit or a blank is invalid.
		if (c != ' ' && (c < '0' || c > '9'))
		{
			return 1;
		}
		// A field is either all blanks or all digits: a blank after a digit and a digit after a
		// blank both give 1.
		if (status == 0)
		{
			if (c == ' ')
				return 3;
			daten.append(c);
			return 2;
		}
		if (status == 2)
		{
			if (c == ' ')
				return 1;
			daten.append(c);
			return 2;
		}
		if (status == 3)
		{
			if (c == ' ')
				return 3;
			return 1;
		}
		// Status 1, or any other unknown state, is passed back unchanged.
		return status;
	}

	/**
	 * Hilfsmethode fuer pruefeGesamt, um Pruefung zu vereinfachen.
	 */
	public int pruefeGesamt(int status)
	{
		String dasDatum = daten.toString();
		int laenge = dasDatum.length();
		// Leading zero groups are dropped so a shorter form is checked: "00122000" becomes
		// "122000" (MMyyyy), "00002000" becomes "2000" (yyyy).
		if (laenge > 4 && dasDatum.startsWith("0000"))
		{
			dasDatum = dasDatum.substring(4);
		}
		else
			if (laenge > 2 && dasDatum.startsWith("00"))
			{
				dasDatum = dasDatum.substring(2);
			}
		SimpleDateFormat formatPruefer = null;
		switch (dasDatum.length())
		{
			// Nothing was collected, for example in an all-blank field, so the incoming status is
			// kept.
			case 0 :
				return status;
			case 2 :
				formatPruefer = pruefer2;
				break;
			case 4 :
				formatPruefer = pruefer4;
				break;
			case 6 :
				formatPruefer = pruefer6;
				break;
			case 8 :
				formatPruefer = pruefer8;
				break;
			// Only 2, 4, 6 or 8 digits can be valid.
			default :
				return 1;
		}
		if (formatPruefer != null)
		{
			ParsePosition pos = new ParsePosition(0);
			FieldPosition fpos = new FieldPosition(0);
			String datumString = dasDatum.toString();
			// The parser is lenient and rolls invalid values over, so only the round trip below
			// rejects them: "31022000" formats back as "02032000". "0000" is accepted before the
			// round trip, so "00000000" passes as well.
			Date result = formatPruefer.parse(datumString, pos);
			// ist Datum = 0
			if (datumString.equals("0000"))
				return 2;
			// Wieder zurueckformatieren.
			StringBuffer retour = new StringBuffer();
			retour = formatPruefer.format(result, retour, fpos);
			// wenn es das gleiche Datum ist => ok
			if (datumString.equals(retour.toString()))
				return 2;
			return 1;
		}
		return 1;
	}

	/**
	 * Methode formatiert die Datums-Eingabe so, dass bei entsprechender Laenge
	 * Punkte zwischen den Feldern eingesetzt werden.
	 */
	public void formatieren()
	{
		String dasDatum = daten.toString();
		switch (dasDatum.length())
		{
			case 6 :
				// Six digits get one dot: "122000" becomes "12.2000".
				daten.insert(2, delim);
				break;
			case 8 :
				// The later position is filled first so that index 2 still points between day and
				// month: "24122000" becomes "24.12.2000".
				daten.insert(4, delim);
				daten.insert(2, delim);
				break;
		}
	}

	/**
	 * Methode gibt zu einer gegebenen Laenge die dafuer notwendige Anzahl an
	 * Zeichen fuer Zusatzinformation zurueck.
	 * <p>
	 * Bei Feldart Datum ist das z.B. die Anzahl an Delimiter-Zeichen.
	 * 
	 * @param laenge
	 *            Laenge des Feldes
	 * @return Anzahl an benoetigten Zusatzzeichen
	 */
	public int gibZusatzLaenge(int laenge)
	{
		// 8 or more gives 2 extra characters, 6 or 7 gives 1, anything else gives none.
		if (laenge >= 8)
			return 2;
		else
			if (laenge >= 6)
				return 1;
			else
				return 0;
	}

	/**
	 * Methode ordnet Feld einen eigenen Wert zu.
	 * <p>
	 * Dies geschied durch Eintragen der Werte bei Adresse. Der Laenge nach
	 * sollen nur die Nutzinformationen zaehlen. Deshalb ist die real
	 * mitgegebene Laenge um die Anzahl der Zusatzzeichen zu veraendern. <br>
	 * <b>Achtung: </b> Methode ist nur einsetzbar, um belegbare Nachrichten zu
	 * erstellen, da einmal erzeugte Feldtypen hinterher keine Wertaenderung
	 * (zumal in bekannte Nachrichten oder in Bereiche mit initialisierten
	 * Feldern) mehr bekommen duerfen.
	 * 
	 * @param wert
	 *            zu setzender Wert
	 * @param nachr
	 *            Nachricht, in der gesetzt werden soll
	 * @param adresse
	 *            Adresse, ab der gesetzt werden soll.
	 * @param laenge
	 *            Laenge des Feldes in Byte
	 */
	public void setzeWert(String wert, byte[] nachr, int adresse, int laenge)
	{
		int i, iWert;
		int anz = 0;
		if (wert == null || wert.equals(""))
		{
			;
		}
		else
		{
			// uebernehmen in Uebergangspuffer daten, damit bearbeitet werden
			// kann
			daten = new StringBuffer(wert);
			// Dots are removed first, so only digits are written, and the result is cut to laenge
			// bytes.
			austreiben(laenge);
			anz = daten.length();
			if (anz > laenge)
				anz = laenge;
			int j = 0;
			for (i = adresse; i < adresse + anz; i++)
			{
				// Each char keeps only its low 8 bits.
				nachr[i] = (byte) daten.charAt(j);
				j++;
			}
		}
		iWert = (byte) gibInitChar();
		// The rest of the field is filled with the init character. For a null or empty wert this
		// is the whole field. nachr must hold at least adresse + laenge bytes.
		for (i = adresse + anz; i < adresse + laenge; i++)
		{
			nachr[i] = (byte) iWert;
		}
	}

	/**
	 * Methode "bestraft" die Delimiter (Punkte) im Datumstring.
	 * 
	 * @param anz
	 *            wird beim Datum nicht benutzt
	 */
	public void austreiben(int anz)
	{
		int l = daten.toString().indexOf(delim);
		while (l > 0)
		{
			daten.deleteCharAt(l);
			// The search goes on behind the removed position: "24.12.2000" becomes "24122000".
			l = daten.toString().indexOf(delim, l + 1);
		}
	}

	/**
	 * Feld Datum wird erst einmal mit Blanks aufgefuellt.
	 */
	public char gibInitChar()
	{
		return ' ';
	}

	/**
	 * Gibt einen String zurueck, der in seinen Stellen das Format der
	 * moeglichen Eingaben symbolisiert.
	 * <p>
	 * Bei Struktur jjjj bsp. steht dann, dass eine vierstellige Jahreszahl
	 * einzugeben ist.
	 * 
	 * @param laenge
	 *            Laenge des darzustellenden Feldes
	 * @return den erzeugten String.
	 */
	public String gibFormatString(int laenge)
	{
		// Other lengths give a single blank.
		switch (laenge)
		{
			case 2 :
				return "tt";
			case 4 :
				return "JJJJ";
			case 6 :
				return "MM.JJJJ";
			case 8 :
				return "TT.MM.JJJJ";
			default :
				return " ";
		}
	}
}
