package sn.plausipruefung;

/**
 * Fehlermeldungen im Zusammenhang mit Nachrichtentypen.
 */
public class SN_NachrichtenTypException extends SN_StrukturDateiException
{
	/**
	 * CVS Versionsinformation.
	 */
	public static final String cvsId =
		"$Id: SN_NachrichtenTypException.java,v 1.1 1999/08/25 12:47:39 jdoe Exp $";

	/** Konstruktor
	  * @param fBesch Fehlerbeschreibung
	  * @param grp Gruppe aus der der Fehler gemeldet wird
	  */
	public SN_NachrichtenTypException (String fBesch, String grp)
	{
		super (fBesch, grp);
	}

		/** Konstruktor
	  * @param fBesch Fehlerbeschreibung
	  */
	public SN_NachrichtenTypException (String fBesch)
	{
		// The group starts as null. It can be set later with setzeGruppe, as SN_NachrichtenTyp
		// does for any SN_StrukturDateiException passing its constructor.
		super (fBesch, null);
	}

}
