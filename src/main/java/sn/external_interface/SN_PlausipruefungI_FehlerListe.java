/*
 * Declares read access to a list of plausibility errors: indexed lookup, count, message type and
 * one of four category codes.
 */
package sn.external_interface;

public interface SN_PlausipruefungI_FehlerListe
{
	public int FEHLERART_PLAUSI     = 1;
	public int ZENTRALRUF           = 2;
	public int UNZUSTELLBAR         = 3;
	public int UNLESBAR             = 4;

	
	String gibNachrichtenTyp();
	SN_PlausipruefungI_Fehler gibFehler(int index);
	int gibGroesse();
	boolean keineFehler();
	int gibFehlerart();	
	
}
