/*
 * Builds technical field-check errors from a code between 10 and 12. The code picks its text
 * through fN - BASIS, so 10 gives "Muss-Feld nicht gefuellt", 11 "Falsches Format" and 12 "Nicht
 * in Wertemenge". Any other code throws an array index exception. The second constructor adds
 * extra text.
 */
package sn.plausipruefung;

import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_Nachrichteninfo;

public class SN_DatenFeldFehler extends SN_Fehler {

	public static final String cvsId = 
		"$Id: SN_DatenFeldFehler.java,v 1.2 1999/07/21 22:06:59 entwickler Exp $";

	public final static String TECHNISCH = "Technisch";

	public static final int MUSS_FEHLER = 10;
	public static final int FORMAT_FEHLER = 11;
	public static final int WERTEBEREICH_FEHLER = 12;
	public static final int BASIS = MUSS_FEHLER; 
	private static final String[] fehlerBeschreibungen = {
		"Muss-Feld nicht gefuellt",
		"Falsches Format",
		"Nicht in Wertemenge"
	};

public SN_DatenFeldFehler(int fN, SN_Nachrichteninfo nInfo)
{
	super(TECHNISCH, fN, null, 0, null, null, 0, fehlerBeschreibungen[fN-BASIS],
	  null, nInfo);
}

public SN_DatenFeldFehler(int fN, String zusBesch,SN_Nachrichteninfo nInfo)
{
	super(TECHNISCH, fN, null, 0, null, null, 0, fehlerBeschreibungen[fN-BASIS],
	  zusBesch, nInfo);
}

}
