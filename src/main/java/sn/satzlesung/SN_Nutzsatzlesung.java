package sn.satzlesung;

import sn.hilfsklassen.SN_Data_String;

/**
 * Reads Nutzsatz fields from fixed byte positions, unlike the Vorsatz fields, whose positions come
 * from SN_UtilSG.
 */
public class SN_Nutzsatzlesung
        extends SN_Vorsatzlesung
{
	public static final int modulcode = 2;

	/**
	   Ermittlung der Versicherungsscheinnummer des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param s_uebergabe  Data_String fuer ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeVersicherungsscheinnummer( byte bytearray[], SN_Data_String s_uebergabe )
	{
		int retcode = 0; // Rueckgabewert

		// Bytes 268 to 284. holeWert depends on the shared satzLaenge, so these methods return 1
		// until a Vorsatz getter that sets it has run.
		int offset = 268;
		int laenge = 17;

		s_uebergabe.s = "";
		s_uebergabe.s = holeWert( bytearray, offset, laenge );

		// Leere Versicherungsscheinnummer?
		if ( s_uebergabe.s.length() == 0 )
		{
			retcode = 1; // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der NR entfernen
		s_uebergabe.s = s_uebergabe.s.trim();

		return retcode;
	} // holeVersicherungsscheinnummer

	/**
	   Ermittlung der Schadennummer des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param s_uebergabe  Data_String fuer ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeSchadennummer( byte bytearray[], SN_Data_String s_uebergabe )
	{
		int retcode = 0; // Rueckgabewert

		// Bytes 285 to 304, directly after the Versicherungsscheinnummer (268 + 17).
		int offset = 285;
		int laenge = 20;
		s_uebergabe.s = "";
		s_uebergabe.s = holeWert( bytearray, offset, laenge );

		// Leere Schadennummer?
		if ( s_uebergabe.s.length() == 0 )
		{
			retcode = 1; // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der NR entfernen
		s_uebergabe.s = s_uebergabe.s.trim();

		return retcode;
	} // holeSchadennummer

	/**
	   Ermittlung des Aktenzeichens des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param s_uebergabe  Data_String fuer ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeAktenzeichen( byte bytearray[], SN_Data_String s_uebergabe )
	{
		int retcode = 0; // Rueckgabewert

		// Bytes 305 to 324, directly after the Schadennummer (285 + 20).
		int offset = 305;
		int laenge = 20;
		s_uebergabe.s = "";
		s_uebergabe.s = holeWert( bytearray, offset, laenge );

		// Leeres Aktenzeichen?
		if ( s_uebergabe.s.length() == 0 )
		{
			retcode = 1; // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der NR entfernen
		s_uebergabe.s = s_uebergabe.s.trim();

		return retcode;
	} // holeAktenzeichen

}
