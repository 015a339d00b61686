package sn.external_interface;

/**
*	Interface mit den moeglichen Ergebnissen der Plausipruefung.
*/
public interface SN_PlausipruefungI_Ergebnis
{
	/**
	 * Result type returned by SN_GDV_Tools.runPlausiPruefung; callers read it only through these
	 * accessors.
	 */
	boolean isFehlerfrei();
	boolean isAbbruch();
	SN_PlausipruefungI_FehlerListe getFehlerliste();
	Exception getThrownException();
	String getOutString();
	String getErrString();
}
