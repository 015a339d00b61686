package sn.plausipruefung;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.nachrichtendarstellung.SN_FeldtypFliess;
import sn.nachrichtendarstellung.SN_FeldtypText;

/**
 * Klasse stellt TAR-Feldart Fliesskommazahl dar.
 * 
 * <p>
 * Erbt von {@link SN_FeldartNumerisch}.
 * <p>
 * Die Art einer Nachrichteneingabe kann als Feldart dargestellt werden, diese
 * besitzt Objekte in der LaengeGroesse Zahl dieses Feltes. diese Objekte werden
 * vom Objekt Datenkontrolle Werte auf dsa Vorhandensein der gewuenschten Daten
 * ueberprueft. Das heisst, fuer die Art des Feldes wird eine Validierung des
 * TAR-Wertes durchgefuehrt Objekte der Klasse Feltart behalten diese
 * Datenvalidierung vor. Sie ist in den Funktionen anfuegen und pruefeGesamt
 * implementiert. Die Abstrakte Klasse Feldart explariert diese Funktionen.
 * 
 * @version laut CVS-System
 */
public class SN_FeldartFliess extends SN_FeldartNumerisch
{
	/**
	 * Identifikation CVS-Server
	 */
	public static final String cvsId = "$Id: SN_FeldartFliess.java,v x 2000/12/09 14:00:55 nutzer2 Exp $";

	/**
	 * Trennzeichen fuer Flies- und Tausenderformat
	 */
	private static char KOMMA = ',';

	/**
	 * Trennzeichen fuer Tausenderformat
	 */
	private static char PUNKT = '.';

	/**
	 * Anzahl der Nachkommastellen
	 */
	int nachKomma;

	/**
	 * Konstruktor der Feldart-Klasse
	 */
	public SN_FeldartFliess(int nk)
	{
		// nk is the number of decimal places. The factory creates instances with 1 to 4.
		nachKomma = nk;
	}

	/**
	 * Hilfsmethode fuer pruefeAnfuegen, um Pruefung zu vereinfachen.
	 * 
	 * Es werden die erlaubten Zeichen geprueft, theoretisch sind sie in
	 * pruefeAnfuegen durch Maskierung ausgefiltert und theoretisch muesste diese
	 * Pruefung gar nicht durchgefuehrt werden.
	 * 
	 * Der status bescheibt den Zustand des einzufuegenden Zeichens.
	 * 
	 * @param c
	 *            das einzufuegende Zeichen oder der 1. Buchstabe
	 * @param status
	 *            kann 0 sein (1. Buchstabe) oder 2 (folgende Buchstaben)
	 *  
	 */
	public int anfuegen(char c, int status)
	{
		// State 3 means only zeros so far. Leading zeros are still stored, and the first other
		// digit or a comma switches to 2. Any other character gives 1.
		if ((c >= '0' && c <= '9') || c == KOMMA)
		{
			if (status == 0)
			{
				status = 3;
			}
			if (status != 3)
			{
				daten.append(c);
			}
			else
			{
				if (c != '0')
				{
					status = 2;
					daten.append(c);
				}
				else
				{
					daten.append('0');
				}
			}
			return status;
		}
		return 1;
	}

	/**
	 * Methode formatiert die Eingabe so, dass die Laenge NachKommastellen+1
	 * Stellen enthaelt (wenigstens eine Stelle vor dem Komma) Ausserdem werden
	 * fuehrende Nullen (vor den vollen Tausendern) unterdrueckt Fuehrt zu
	 * bsp.out.println: 001 --> 1,00 1 --> 1,00 001,1 --> 1,10 0,01 --> 0,01
	 * 1234567 --> 1.234.567,00
	 */
	public void formatieren()
	{
		// The parent drops leading zeros and leaves "0" for an all-zero value. daten holds digits
		// with implied decimal places and no comma.
		super.formatieren();
		// Pad so that at least one digit stands before the comma: with nachKomma 2, "5" becomes
		// "005", shown as "0,05".
		while (daten.length() < nachKomma + 1)
		{
			daten.insert(0, '0');
		}
		int l = daten.length() - nachKomma;
		if (nachKomma > 0)
		{
			daten.insert(l, KOMMA);
		}
		l -= 3;
		// Dots are inserted from right to left, so the positions still to be used stay valid:
		// "123456700" becomes "1.234.567,00".
		while (l > 0)
		{
			daten.insert(l, PUNKT);
			l -= 3;
		}
	}

	/**
	 * Methode "bestraft" Punkte und Komma im String der Fliesskommazahl; die
	 * Nachkommastellen werden dabei auf nachKomma Stellen gebracht.
	 * 
	 * @param anz
	 *            wird bei Fliesskommazahl nicht benutzt !!!
	 */
	public void austreiben(int anz)
	{
		// All dots go first. Then decimals are cut (not rounded) or padded with zeros to nachKomma
		// digits, and then the comma is removed. With nachKomma 2: "1.234,5" gives "123450",
		// "1,239" gives "123", "12" gives "1200".
		String vgl = daten.toString();
		int l;
		l = vgl.indexOf(PUNKT);
		while (l > -1)
		{
			daten.deleteCharAt(l);
			vgl = daten.toString();
			l = vgl.indexOf(PUNKT);
		}
		l = vgl.indexOf(KOMMA);
		int n;
		if (l > -1)
		{
			n = vgl.length() - l - 1;
			while (n > nachKomma)
			{
				daten.deleteCharAt(vgl.length() - 1);
				vgl = daten.toString();
				n = vgl.length() - l - 1;
			}
		}
		else
		{
			n = 0;
		}
		for (; n < nachKomma; n++)
		{
			daten.append('0');
			vgl = daten.toString();
		}
		l = vgl.indexOf(KOMMA);
		while (l > -1)
		{
			daten.deleteCharAt(l);
			vgl = daten.toString();
			l = vgl.indexOf(KOMMA);
		}
		super.austreiben(anz);
	}

	public SN_FeldtypText erzeugeFeld(String wert, int laenge,
			SN_Nachrichteninfo nachrInfo)
	{
		// The field type gets the same number of decimal places.
		SN_FeldtypFliess tf = new SN_FeldtypFliess(wert, laenge, nachKomma,
				this, nachrInfo);
		return tf;
	}

	/**
	 * Gibt einen String zurueck, der in seinen Stellen das Format der
	 * moeglichen Eingaben symbolisiert.
	 * <p>
	 * Bei Struktur '22,99' bsp. steht dann, dass eine numerische Zahl mit zwei
	 * Stellen und zwei Nachkommastellen einzugeben ist.
	 * 
	 * @param laenge
	 *            Anzahl der Stellen vor dem Komma
	 * @return den erzeugten String.
	 */
	public String gibFormatString(int laenge)
	{
		// Example: laenge 3 and nachKomma 2 give "222,99". The comma is written even when
		// nachKomma is 0.
		StringBuffer s = new StringBuffer(laenge + nachKomma + 1);
		for (int i = 0; i < laenge; i++)
			s.append('2');
		s.append(',');
		for (int i = 0; i < nachKomma; i++)
			s.append('9');
		return s.toString();
	}
}
