package sn.plausipruefung;

import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * Klasse bearbeitet Muss/Kann-Regel Fehlermeldungen.
 * <p>
 */

public class SN_MussKannFehler extends SN_Fehler
{
	public static final String
		cvsId = "$Id: SN_MussKannFehler.java,v 1.4 1999/10/21 14:00:55 nutzer3 Exp $";

	/**
	 * Feldname der Muss/Kann-Fehler
	 */
	public final static String MUSSKANN = "Muss/Kann";

	/** Variable BASIS beschreibt die Startnummer der Muss/Kann-Fehler */
	public final static int BASIS = 50;

	/** Variable REGEL1 beschreibt eine Fehlernummer */
	public final static int REGEL1 = 0 + BASIS;

	/** Variable REGEL2 beschreibt eine Fehlernummer */
	public final static int REGEL2 = 1 + BASIS;

	/** Variable PARTNERDATEN beschreibt eine Fehlernummer */
	public final static int PARTNERDATEN = 2 + BASIS;

	/** Fehlerkonstantenbeschreibungen (muessen zur Reihenfolge passen!) */
	static final private String[] fehlerBeschreibungen =
			{
					"Versicherungsnehmer kann nicht ermittelt werden",
					"VU-Nummer nicht gefuellt", "Partnerdaten fehlen" };

	/**
	 * Konstruktor

	 * @param fN
	 *            Art der Incoerenz
	 * @param nInfo
	 *            Nachrichtendaten
	 */
	public SN_MussKannFehler(int fN, SN_Nachrichteninfo nInfo)
	{
		// fN must be REGEL1, REGEL2 or PARTNERDATEN (50 to 52). fN - BASIS indexes
		// fehlerBeschreibungen, so PARTNERDATEN gives index 2, "Partnerdaten fehlen". Any other
		// number throws ArrayIndexOutOfBoundsException.
		super(MUSSKANN, fN, null, 0, null, null, 0,
				fehlerBeschreibungen[fN - BASIS], null, nInfo);
	}

	public SN_MussKannFehler(int fN, String zusBesch, SN_Nachrichteninfo nInfo)
	{
		// Same lookup rule. zusBesch goes into the slot that the other constructor leaves null.
		super(MUSSKANN, fN, null, 0, null, null, 0,
				fehlerBeschreibungen[fN - BASIS], zusBesch, nInfo);

	}
}
