package sn.plausipruefung;

/**
 * Alphanumerische Feldart
 */
public class SN_FeldartAlphaNumerisch extends SN_Feldart
{
	public static final String cvsId = "$Id: SN_FeldartAlphaNumerisch.java,v 1.3 2000/07/05 08:56:29 autor2 Exp $";

	/**
	 * Leading spaces are dropped while the status is INITIALWERT. After the first non-space, inner
	 * and trailing spaces are kept. "  ab " gives "ab " with GUELTIG, and an all-space field gives
	 * empty data with INITIALWERT.
	 */
	public int anfuegen(char c, int status)
	{
		//Führendes Leerzeichen
		if (status == UNDEFINIERT)
		{
			if (c == ' ')
			{
				return INITIALWERT;
			}
			else
			{
				daten.append(c);
				return GUELTIG;
			}
		}
		//Alle Zeichen
		else
		{
			if(c != ' ')
			{
				daten.append(c);
				return GUELTIG;
			}
			//Trailing Leerzeichen
			else
			{
				if(status != INITIALWERT)
					daten.append(c);
				return status;
			}
		}
	}

	public void formatieren()
	{
		// alpha numerische Felder sind linksbuendig
	}

	/**
	 * The value is left-aligned from adresse, cut to laenge, and the rest is filled with spaces.
	 * For example, laenge 5 and "ab" give "ab   ", and a null or empty value gives all spaces.
	 */
	public void setzeWert(String wert, byte[] nachr, int adresse, int laenge)
	{
		int anz = 0;
		if (wert != null && ! wert.equals(""))
		{
			daten = new StringBuffer(wert);
			austreiben(laenge);
			anz = daten.length ();
			if (anz > laenge)
			{
				anz = laenge;
			}
			int j = 0;
			for (int i = adresse; i<(adresse+anz); i++)
			{
				nachr[i] = (byte) daten.charAt(j);
				j++;
			}
		}

		// Rest mit Leerzeichen fuellen
		byte iWert = (byte) gibInitChar();
		for (int i = adresse + anz; i < adresse + laenge; i++)
		{
			nachr[i] = iWert;
		}

	}

	/**
	 * Gibt zurueck, womit das Feld ggf. gefuellt wird, wenn kein Wert angegeben ist
	 *
	 */
	public char gibInitChar ()
	{
		return ' ';
	}

}
