package sn.plausipruefung;

import sn.hilfsklassen.SN_Exception;

/**
 * Ausnahmebehandlung fuer Inifile
 * <p>
 */

public class SN_IniFileException extends SN_Exception
{
	public static final String cvsId = "$Id: SN_IniFileException.java,v 1.4 1999/07/29 10:19:21 nutzer3 Exp $";

	protected String gruppe;

	/**
	 * Konstruktor der IniFileException mit Gruppe.
	 * 
	 * @param fBesch
	 *            Fehlerbeschreibung
	 * @param grp
	 *            Gruppe, in der der Fehler aufgetreten ist
	 */
	public SN_IniFileException(String fBesch, String grp)
	{
		super(fBesch);
		gruppe = grp;
	}

	/**
	 * No group, so toString adds no prefix.
	 */
	public SN_IniFileException(String fBesch)
	{
		this(fBesch, null);
	}

	public String toString()
	{
		// Without a group the parent's text is returned. With a group it is prefixed, for example
		// "Feld:" followed by that text.
		if (gruppe == null)
		{
			return super.toString();
		}
		else
		{
			return gruppe + ":" + super.toString();
		}
	}

	/**
	 * Methode setzt Gruppe (bzw. Bereich) neu, um damit den Bereich genauer zu
	 * beschreiben, in dem eine SNInifileexception aufgetreten ist.
	 * 
	 * @param grp
	 *            Gruppe, in der ausgefuehrt wurde
	 */
	public void setzeGruppe(String grp)
	{
		// Lets a caller that catches the exception fill in the group later. Passing null removes
		// the prefix again.
		gruppe = grp;
	}
}
