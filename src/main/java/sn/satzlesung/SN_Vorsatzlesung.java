package sn.satzlesung;

import java.awt.Point;

import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.steuerung.SN_UtilSG;

/**
   Liest einzelne Werte aus dem Vorsatz einer SG-Nachricht. Die Positionen
   der Werte werden ueber SN_UtilSG ermittelt.
*/

public class SN_Vorsatzlesung
{
	public static final int modulcode = 2; // Modulcode für Fehlerbehandlung

	/**
	 * Shared by all callers and records, and fixed once set. While it is -1, holeWert returns ""
	 * for every field because a String of length -1 cannot be built. Only holeNachrichtentyp,
	 * holeVUNummer, holeVersionsNummer, holeDLNummer and the Absender/Empfaenger DL/DO getters set
	 * it; the other getters return 1 if called before any of these.
	 */
	private static int satzLaenge = -1; // Nachrichtenlaenge; wird bei erstem Leseaufruf eingestellt

	/**
	   Ermittlung der Art der uebergebenen SG-Nachricht.

	   @param info          Informationen über die spezielle Nachricht

	   @param bytearray    Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeNachrichtentyp( SN_UtilSG sGF, byte bytearray[],
	                                            SN_Data_String wert, SN_Nachrichteninfo info )
	{
		// The x of each Point is the field's start offset in bytes, and y is its length.
		int retcode = 0;           // Rueckgabewert

		// Positionsangaben feststellen
		Point koord = sGF.gibNTKoord( info );

		/* Satzlaenge feststellen, falls noch nicht */
		if ( satzLaenge == -1 )
		{
			// Read only on the first call; later values of SN_UtilSG.gibSLaenge() are not fetched
			// again.
			satzLaenge = SN_UtilSG.gibSLaenge();
		}

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leerer Satz?
		if ( wert.s.length() == 0 )
		{
			// Length is checked before trimming, so a field holding only blanks gives retcode 0
			// with an empty value. Retcode 1 means holeWert returned nothing, for example because
			// the record was too short.
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der Nachrichtenart entfernen
		wert.s = wert.s.trim();

		return retcode;

	} // holeNachrichtentyp

	/**
	   Ermittlung der VU-Nummer des uebergebenen SG-Satzes (Empfaenger).

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeVUNummer( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert )
	{
		// Shorthand for the four-argument form with pWillAbsender false, which the Javadoc calls
		// the Empfaenger.
		boolean pWillAbsender = false;

		int retcode = holeVUNummer( sGF, bytearray, wert, pWillAbsender );

		return retcode;
	}


	/**
	 * pWillAbsender only goes to SN_UtilSG to choose which position is read.
	 */
	public static final int holeVUNummer( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert,
	                                      boolean pWillAbsender )
	{
		int retcode = 0; // Rueckgabewert


		Point koord = sGF.gibVUNKoord( pWillAbsender );

		/* Satzlaenge feststellen, falls noch nicht */
		if ( satzLaenge == -1 )
		{
			satzLaenge = SN_UtilSG.gibSLaenge();
		}

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leere VU-Nummer?
		if ( wert.s.length() == 0 )
		{
			retcode = 1; // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der NR entfernen
		wert.s = wert.s.trim();

		return retcode;
	} // holeVUNummer


	/**
	   Ermittlung der Versionsnummer der Satzbeschreibung der uebergebenen SG-Nachricht.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeVersionsNummer( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert )
	{
		int retcode = 0;           // Rueckgabewert

		Point koord;

		koord = sGF.gibVersNKoord();

		/* Satzlaenge feststellen, falls noch nicht */
		if ( satzLaenge == -1 )
		{
			satzLaenge = SN_UtilSG.gibSLaenge();
		}

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leere VersNummer?
		if ( wert.s.length() == 0 )
		{
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der Versionsnummer entfernen
		wert.s = wert.s.trim();

		return retcode;
	}   // holeVersionsNummer

	/**
	   Ermittlung der GS-Nummer des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeGSNummer( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert )
	{
		boolean pWillAbsender = false;

		int retcode = holeGSNummer( sGF, bytearray, wert, pWillAbsender );

		return retcode;
	}

	/**
	 * Unlike holeVUNummer, this does not set satzLaenge, so it returns 1 while satzLaenge is still
	 * -1.
	 */
	public static final int holeGSNummer( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert,
	                                      boolean pWillAbsender )
	{
		int retcode = 0;           // Rueckgabewert

		Point koord;

		koord = sGF.gibGSNKoord( pWillAbsender );

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leere GS-Nummer?
		if ( wert.s.length() == 0 )
		{
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der Nummer entfernen
		wert.s = wert.s.trim();

		return retcode;
	}   // holeGSNummer

	/**
	   Ermittlung der DL-Nummer des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeDLNummer( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert )
	{
		boolean pWillAbsender = false;

		int retcode = holeDLNummer( sGF, bytearray, wert, pWillAbsender );

		return retcode;
	}

	public static final int holeDLNummer( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert,
	                                      boolean pWillAbsender )
	{
		int retcode = 0;           // Rueckgabewert

		Point koord;

		koord = sGF.gibDLNKoord( pWillAbsender );

		/* Satzlaenge feststellen, falls noch nicht */
		if ( satzLaenge == -1 )
		{
			satzLaenge = SN_UtilSG.gibSLaenge();
		}

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		if ( wert.s.length() == 0 )
		{
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der Nummer entfernen
		wert.s = wert.s.trim();

		return retcode;
	} // holeDLNummer

	/**
	   Ermittlung der DL-Praefixnummer des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeDLPNummer( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert )
	{
		boolean pWillAbsender = false;

		int retcode = holeDLPNummer( sGF, bytearray, wert, pWillAbsender );

		return retcode;
	}

	/**
	 * Does not set satzLaenge either, so it depends on an earlier getter having done so.
	 */
	public static final int holeDLPNummer( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert,
	                                       boolean pWillAbsender )
	{
		int retcode = 0;           // Rueckgabewert

		Point koord;

		koord = sGF.gibDLPNKoord( pWillAbsender );

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leere DL-Praefixnummer?
		if ( wert.s.length() == 0 )
		{
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der Nummer entfernen
		wert.s = wert.s.trim();

		return retcode;
	} // holeDLPNummer

	/**
	   Ermittlung der LKZ des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeLKZ( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert,
	                                 SN_Nachrichteninfo info )
	{
		int retcode = 0; // Rueckgabewert

		Point koord;

		koord = sGF.gibLKZKoord( info ); // Positionsangaben feststellen

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// leere LKZ?
		if ( wert.s.length() == 0 )
		{
			retcode = 1; // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der LKZ entfernen
		wert.s = wert.s.trim();

		return retcode;
	} // holeLKZ

	/**
	   Ermittlung der AKZ des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeAKZ( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert,
	                                 SN_Nachrichteninfo info )
	{
		int retcode = 0; // Rueckgabewert

		Point koord;

		koord = sGF.gibAKZKoord( info );

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// leere AKZ?
		if ( wert.s.length() == 0 )
		{
			retcode = 1; // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der AKZ entfernen
		wert.s = wert.s.trim();

		return retcode;
	} // holeAKZ

	/**
	   Ermittlung der VSNR des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeVSNR( SN_Nachrichteninfo pInfo, SN_UtilSG sGF, byte bytearray[],
	                                  SN_Data_String wert )
	{
		int retcode = 0;           // Rueckgabewert
		Point koord;

		// Cleared before the position lookup, so the value stays empty if that lookup throws.
		wert.s = "";

		/* Position der VSNR in der Satzbeschreibung feststellen */
		koord = sGF.gibVSNRKoord( pInfo );

		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leere VSNRNummer?
		if ( wert.s.length() == 0 )
		{
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der VSNR entfernen
		wert.s = wert.s.trim();

		return retcode;
	}  // holeVSNR

	/**
	   Ermittlung der VU-Referenz des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeVUReferenz( SN_Nachrichteninfo pInfo, SN_UtilSG sGF, byte bytearray[],
	                                        SN_Data_String wert )
	{
		int retcode = 0;           // Rueckgabewert
		Point koord;

		wert.s = "";

		/* Position in der Satzbeschreibung feststellen */
		koord = sGF.gibVURefKoord( pInfo );

		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leere VURef?
		if ( wert.s.length() == 0 )
		{
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der Referenz entfernen
		wert.s = wert.s.trim();

		return retcode;
	}  // holeVURef

	/**
	   Ermittlung der Operationsnummer des uebergebenen SG-Nachrichtensatzes.
	   Besteht der gelesene Wert nur aus Leerzeichen, wird ein einzelnes
	   Leerzeichen zurueckgegeben.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeON( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert,
	                                SN_Nachrichteninfo info )
	{
		int retcode = 0; // Rueckgabewert

		Point koord;

		koord = sGF.gibONKoord( info );

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		/* Leere ON? */
		if ( wert.s.length() == 0 )
		{
			retcode = 1; // Fehler
			return retcode;
		}

		/* Leerzeichen vor und nach der ON entfernen */
		wert.s = wert.s.trim();
		// A blank ON becomes a single space, so callers can tell a field that is present but blank
		// (retcode 0, " ") from one that could not be read (retcode 1). The other getters return
		// "" in that case.
		if ( wert.s.length() == 0 )
		{

			wert.s = " ";
		}

		return retcode;
	} // holeON

	/**
	   Liest einen Wert aus dem Benutzersatz.

	   @param bytearray Benutzersatz

	   @param offset Satzposition, ab der der zu untersuchende Wert beginnt (Beginn = 0)

	   @param laenge Laenge des gesuchten Werts

	   @return String: den Wert, bei Fehler ""
	 */
	static final String holeWert( byte bytearray[], int offset, int laenge )
	{
		// Returns "" instead of throwing when the array is empty, shorter than satzLaenge, or when
		// the field lies outside it. A null array is not caught.
		String s = "";
		String antwort = "";

		if ( bytearray.length == 0 )
		{
			return s;
		}

		// Der Satz muss mindestens satzLaenge Bytes umfassen
		try
		{
			// Built only as a length check and overwritten below. It throws, and so yields "",
			// when the array has fewer than satzLaenge bytes or satzLaenge is still -1.
			antwort = new String( bytearray, 0, satzLaenge );
		}
		catch ( Exception e )
		{
			return s;
		}

		try
		{
			// Bytes are decoded as ISO-8859-1, and offset and laenge count bytes. A field may
			// extend past satzLaenge if it stays within the array: with satzLaenge 400 and a
			// 450-byte array, offset 420 and length 20 is read, but a 399-byte array gives "".
			antwort = new String( bytearray, offset, laenge, java.nio.charset.StandardCharsets.ISO_8859_1 );
		}
		catch ( Exception e )
		{
			return s;
		}

		s = antwort;

		return s;
	}  // holeWert

	/**
	   Ermittlung der Absender-DL des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeAbsenderDL( SN_Nachrichteninfo pInfo, SN_UtilSG sGF, byte bytearray[],
	                                        SN_Data_String wert )
	{
		int retcode = 0;           // Rueckgabewert
		Point koord;

		koord = sGF.gibAbsenderDLKoord( pInfo );

		/* Satzlaenge feststellen, falls noch nicht */
		if ( satzLaenge == -1 )
		{
			satzLaenge = SN_UtilSG.gibSLaenge();
		}

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leere Absender-DL?
		if ( wert.s.length() == 0 )
		{
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der DL entfernen
		wert.s = wert.s.trim();

		return retcode;
	}  // holeAbsenderDL

	/**
	   Ermittlung der Absender-DO des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeAbsenderDO( SN_Nachrichteninfo pInfo, SN_UtilSG sGF, byte bytearray[],
	                                        SN_Data_String wert )
	{
		int retcode = 0;           // Rueckgabewert
		Point koord;

		koord = sGF.gibAbsenderDOKoord( pInfo );

		/* Satzlaenge feststellen, falls noch nicht */
		if ( satzLaenge == -1 )
		{
			satzLaenge = SN_UtilSG.gibSLaenge();
		}

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leere Absender-DO?
		if ( wert.s.length() == 0 )
		{
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der DO entfernen
		wert.s = wert.s.trim();

		return retcode;
	}  // holeAbsenderDO

	/**
	   Ermittlung der Empfaenger-DL des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeEmpfaengerDL( SN_Nachrichteninfo pInfo, SN_UtilSG sGF, byte bytearray[],
	                                          SN_Data_String wert )
	{
		int retcode = 0;           // Rueckgabewert
		Point koord;

		koord = sGF.gibEmpfaengerDLKoord( pInfo );

		/* Satzlaenge feststellen, falls noch nicht */
		if ( satzLaenge == -1 )
		{
			satzLaenge = SN_UtilSG.gibSLaenge();
		}

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leere Empfaenger-DL?
		if ( wert.s.length() == 0 )
		{
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der DL entfernen
		wert.s = wert.s.trim();

		return retcode;
	}  // holeEmpfaengerDL

	/**
	   Ermittlung der Empfaenger-DO des uebergebenen SG-Satzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeEmpfaengerDO( SN_Nachrichteninfo pInfo, SN_UtilSG sGF, byte bytearray[],
	                                          SN_Data_String wert )
	{
		int retcode = 0;           // Rueckgabewert
		Point koord;

		koord = sGF.gibEmpfaengerDOKoord( pInfo );

		/* Satzlaenge feststellen, falls noch nicht */
		if ( satzLaenge == -1 )
		{
			satzLaenge = SN_UtilSG.gibSLaenge();
		}

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		// Leere Empfaenger-DO?
		if ( wert.s.length() == 0 )
		{
			retcode = 1;       // Fehler
			return retcode;
		}

		// Leerzeichen vor und nach der DO entfernen
		wert.s = wert.s.trim();

		return retcode;
	}  // holeEmpfaengerDO

	/**
	   Ermittlung des Erstellungsdatums des uebergebenen SG-Nachrichtensatzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeErstDatum( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert,
	                                       SN_Nachrichteninfo info )
	{
		int retcode = 0; // Rueckgabewert

		Point koord;

		koord = sGF.gibErstDatumKoord( info );

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		/* Leeres Datum? */
		if ( wert.s.length() == 0 )
		{
			retcode = 1; // Fehler
			return retcode;
		}

		/* Leerzeichen vor und nach dem Datum entfernen */
		wert.s = wert.s.trim();

		return retcode;
	} // holeErstDatum

	/**
	   Ermittlung der Erstellungsuhrzeit des uebergebenen SG-Nachrichtensatzes.

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeErstUhrzeit( SN_UtilSG sGF, byte bytearray[], SN_Data_String wert,
	                                         SN_Nachrichteninfo info )
	{
		int retcode = 0; // Rueckgabewert

		Point koord;

		koord = sGF.gibErstUhrzeitKoord( info );

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		/* Leere Uhrzeit? */
		if ( wert.s.length() == 0 )
		{
			retcode = 1; // Fehler
			return retcode;
		}

		/* Leerzeichen vor und nach der Uhrzeit entfernen */
		wert.s = wert.s.trim();

		return retcode;
	} // holeErstUhrzeit

	/**
	   Ermittlung ob der Sender eine Quittung anfordert

	   @param bytearray  Byte-Uebertragungsarray

	   @param wert          String für ZURUECKGEGEBENEN data-member

	   @return 0: ok, 1: kein Wert gelesen
	 */
	public static final int holeQuittungErwuenscht( SN_UtilSG sGF, byte bytearray[],
	                                                SN_Data_String wert, SN_Nachrichteninfo info )
	{
		int retcode = 0; // Rueckgabewert

		Point koord;
		koord = sGF.gibQuittungErwuenschtKoord( info );

		wert.s = "";
		wert.s = holeWert( bytearray, (int) koord.getX(), (int) koord.getY() );

		/* Leerer Wert? */
		if ( wert.s.length() == 0 )
		{
			retcode = 1; // Fehler
			return retcode;
		}

		/* Leerzeichen vor und nach dem Wert entfernen */
		wert.s = wert.s.trim();

		return retcode;
	} // holeQuittungErwuenscht
}
