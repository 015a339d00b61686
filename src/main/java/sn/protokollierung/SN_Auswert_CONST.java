/*
 * Shared string constants for the evaluation: INI section and key names, column headers that are
 * compared with query columns, placeholder tokens replaced inside SQL text, and the tab and CR/LF
 * separators used when a result is exported as text.
 */
package sn.protokollierung;

/**
 * Konstante fuer die Auswertung
 *
 * class SN_Auswert_CONST
 * 
 */
 
public class SN_Auswert_CONST {
	public final static String TAB				= "\t";
	public final static String CR				= "\r";
	public final static String LF				= "\n";
	public final static String ABSENDER			= "Absender";
	public final static String BESCHREIBUNG		= "BESCHREIBUNG";
	public final static String ERGEBNIS			= "ERGEBNIS";
	public final static String EMPFAENGER		= "Empfaenger";
	/**
	 * DL, VU, ANBIETER, KRANKENVU and NT name the INI sections in which a sender, recipient or
	 * message type key is looked up to append its description.
	 */
	public final static String DL				= "DL-Schluessel";
	public final static String VU				= "VU-Nummern";
	public final static String ANBIETER			= "Anbieter-Nummern";
	public final static String KRANKENVU		= "PKV-Nummern";
	/**
	 * Placeholder for the system name in SQL text; SN_DBAuswertung replaces every occurrence with
	 * the test or production name read from the SYSTEM section.
	 */
	public final static String DELIM1			= "%1%";
	public final static String DELIMVONJJ		= "VONJJ";
	public final static String DELIMBISJJ		= "BISJJ";
	public final static String DELIMVONMM		= "VONMM";
	public final static String DELIMBISMM		= "BISMM";
	public final static String DELIMVONBIS		= "VONBIS";
	public final static String NT				= "Nachrichtentypen";
	public final static String NACHRICHTENTYP	= "Nachrichtentyp";
	public final static String PFAD				= "PFAD";
	public final static String PROD				= "PROD";
	public final static String PROTOKOLLIERUNG	= "PROTOKOLLIERUNG";
	public final static String SELEKTIONEN		= "SELEKTIONEN";
	public final static String SQL				= "SQL";
	public final static String SYSTEM			= "SYSTEM";
	public final static String TEST				= "TEST";
	public final static String WERTE			= "WERTE";
	public final static String JAHR				= "Jahr";
	public final static String MONAT			= "Monat";
	public final static String ANZAHL			= "Anzahl";
	public final static String DELIMSG			= "SG";
	public final static String VERFAHREN		= "VERFAHREN";
}
