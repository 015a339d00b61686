/*
 * Declares read access to one plausibility error, plus the constants that classify it: three
 * error-kind labels and numbered codes grouped by range. The ranges are 10 to 12 for data-field
 * errors, 20 to 42 for structure errors and 50 to 52 for must/can errors.
 */
package sn.external_interface;

/**
* 	Interface fuer Methoden zum Zugriff auf die Fehlerdaten.
*/
public interface SN_PlausipruefungI_Fehler
{
	/**
	 * String labels for the three error kinds; the numeric codes below are grouped in matching
	 * ranges.
	 */
	public static final String FEHLERART_STRUKTUR_FEHLER 					= "Struktur"; 
	public static final String FEHLERART_DATENFELD_FEHLER_TECHNISCH 	= "Technisch"; 
	public static final String FEHLERART_MUSSKANN_FEHLER 				= "Muss/Kann";

	/**
	 * Data-field error codes occupy 10 to 12.
	 */
	public static final int FEHLERNR_DATENFELDFEHLER_MUSS_FEHLER 					= 10;
	public static final int FEHLERNR_DATENFELDFEHLER_FORMAT_FEHLER 					= 11;
	public static final int FEHLERNR_DATENFELDFEHLER_WERTEBEREICH_FEHLER 			= 12;

	/**
	 * Structure error codes run without gaps from 20 to 42, leaving 43 to 49 free below the
	 * must/can range.
	 */
	public static final int FEHLERNR_STRUKTURFEHLER_REIHENFOLGE_FEHLER 				= 20;
	public static final int FEHLERNR_STRUKTURFEHLER_SATZART_FEHLT 					= 21;
	public static final int FEHLERNR_STRUKTURFEHLER_SATZART_ZU_HAEUFIG 				= 22;
	public static final int FEHLERNR_STRUKTURFEHLER_SATZART_ZU_SELTEN 				= 23;
	public static final int FEHLERNR_STRUKTURFEHLER_SATZART_NICHT_ERLAUBT			= 24;
	public static final int FEHLERNR_STRUKTURFEHLER_TEILDATENSAETZE_UNVOLLSTAENDIG	= 25;
	public static final int FEHLERNR_STRUKTURFEHLER_FALSCHE_TEILDATENSATZ_NR		= 26;
	public static final int FEHLERNR_STRUKTURFEHLER_NACHRICHT_LAENGE				= 27;
	public static final int FEHLERNR_STRUKTURFEHLER_NACHRICHTENTYP_UNBEKANNT		= 28;
	public static final int FEHLERNR_STRUKTURFEHLER_SATZANZAHL_UNGUELTIG 			= 29;
	public static final int FEHLERNR_STRUKTURFEHLER_VORSATZ_FEHLT					= 30;
	public static final int FEHLERNR_STRUKTURFEHLER_NACHSATZ_FEHLT						= 31;
	public static final int FEHLERNR_STRUKTURFEHLER_ANHANGBESCHREIBUNG_UNGUELTIG		= 32;
	public static final int FEHLERNR_STRUKTURFEHLER_DATENSAETZE_VERSCHOBEN				= 33;
	public static final int FEHLERNR_STRUKTURFEHLER_FALSCHE_SATZNUMMER					= 34;
	public static final int FEHLERNR_STRUKTURFEHLER_SATZNUMMER_UNGUELTIG				= 35;
	public static final int FEHLERNR_STRUKTURFEHLER_VORSATZ_UNGUELTIG					= 36;
	public static final int FEHLERNR_STRUKTURFEHLER_RELEASENUMMER_UNGUELTIG				= 37;
	public static final int FEHLERNR_STRUKTURFEHLER_VERSIONSNUMMER_NICHT_ERLAUBT		= 38;
	public static final int FEHLERNR_STRUKTURFEHLER_LOGISCHEEINHEIT_FEHLT				= 39;
	public static final int FEHLERNR_STRUKTURFEHLER_RELEASENUMMER_NICHT_ERLAUBT			= 40;
	public static final int FEHLERNR_STRUKTURFEHLER_ANZAHL_ANHAENGE_UNGUELTIG			= 41;
	public static final int FEHLERNR_STRUKTURFEHLER_ANHANG_SUFFIX_UNGUELTIG				= 42;

	/**
	 * Must/can rule error codes start at 50.
	 */
	public static final int FEHLERNR_MUSSKANNFEHLER_REGEL1							= 50;
	public static final int FEHLERNR_MUSSKANNFEHLER_REGEL2							= 51;
	public static final int FEHLERNR_MUSSKANNFEHLER_PARTNERDATEN					= 52;

	/**
	 * Accessors for one error: its code and kind, the record type and the record and field numbers
	 * that locate it, explanatory texts, and reference values such as gibVUNummer and
	 * gibSchadenNummer.
	 */
	int 		gibFehlerNummer();
	String 	gibFehlerArt(); 
	String 	gibSatzart();
	int		gibSatzNummer();
	String 	gibErklaerendenText();
	String	gibAdressKennzeichen();
	String	gibPartnerReferenz();
	int 		gibFeldNummer();
	String  	gibFehlerText();
	String	gibBeschreibung();
	String 	gibVUNummer();
	String 	gibVersicherungsscheinNummer();
	String 	gibSchadenNummer();
	String  gibAktenzeichen();
	/**
	 * Returned as an int here, while the list interface returns its message type as a String.
	 */
	int       gibNachrichtenTyp();
}
