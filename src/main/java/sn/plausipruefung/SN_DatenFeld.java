/*
 * Describes one fixed-position field of a record and checks, shows, prints, reads and writes its
 * bytes in a message. The constructor splits a description line into six parts and hands each to
 * setzeFeld in order: requirement type, field kind, 1-based start address, length, value set and
 * label. Every access works on the absolute position adresse + offset, where offset is the start
 * of the sub-record being handled, and leaves the byte work to the field kind. satzLaenge is
 * shared by all instances and loaded from SN_UtilSG on the first construction. It is the bound for
 * the address checks and the sub-record size in hole.
 */
package sn.plausipruefung;

import java.util.Vector;

import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.nachrichtendarstellung.SN_JPanel;
import sn.nachrichtendarstellung.SN_PrintDruck;
import sn.nachrichtendarstellung.SN_PrintTree;
import sn.nachrichtendarstellung.SN_SatzInfo;
import sn.steuerung.SN_UtilSG;

public class SN_DatenFeld
{
	/**
	 * -1 marks the shared record length as not yet loaded; once set it is not reloaded, so all
	 * fields are checked against the length current at the first construction.
	 */
	private static int satzLaenge = -1;

  	public static final String cvsId = "$Id: SN_DatenFeld.java,v 1.4 1999/10/21 14:00:55 entwickler Exp $";

	public static final int UNDEF 		= 0;
	public static final int MUSS 			= 1;
	public static final int KANN 			= 2;
	public static final int MUSS_KANN 	= 3;

	// Bezeichnung der VU-Nummer, wird in pruefe gesondert behandelt
	public static final String VUNUMMER  =" VU-Nummer";
	
	int anzahlBytes;
	int adresse;
	int feldTyp;
	SN_Feldart feldArt;
	SN_WerteMenge werteMenge = null;
	String bezeichnung;

	/**
	 *  @exception SN_Exception
	 */
	public SN_DatenFeld(String beschreibung)
		throws SN_Exception
	{
	    feldArt = null;
	    anzahlBytes = 0;
	    adresse = 0;
	    feldTyp = UNDEF;
	    bezeichnung = null;
		if (satzLaenge == -1)
			satzLaenge = SN_UtilSG.gibSLaenge();
		int gelesenesFeld = 0;
		int beschreibungLaenge = beschreibung.length();
		StringBuffer buffer = new StringBuffer();
		// Parse example: "m,N,10,5,W1,Anzahl Tage" gives feldTyp MUSS, the kind returned for "N",
		// adresse 9, 5 bytes, value set "W1" and label "Anzahl Tage"; tabs are dropped everywhere.
		for (int i = 0; i < beschreibungLaenge; i++)
		{
			char ch = beschreibung.charAt(i);
			switch (ch)
			{
				// Tabulatoren immer, Leerzeichen ausser bei der
				// Bezeichnung herausfiltern
			case '\t':
				break;
			// Spaces are kept only in the label, so a description ending in ", VU-Nummer" yields
			// exactly the label " VU-Nummer" that pruefe compares against VUNUMMER.
			case ' ':
				if (gelesenesFeld == 5)
					buffer.append(beschreibung.charAt(i));
				break;
			// '*' separates even inside the label, so a '*' there moves on to part 6, which
			// setzeFeld rejects with an SN_Exception.
			case '*':
					setzeFeld(gelesenesFeld, buffer.toString());
					buffer = new StringBuffer();
					gelesenesFeld++;
				break;
			/*
			 *  Kommas trennen die Felder, in der Bezeichnung
			 *  gehoeren sie zum Text.
			 */
			case ',':
				if (gelesenesFeld == 5)
					buffer.append(beschreibung.charAt(i));
				else
				{
					setzeFeld(gelesenesFeld, buffer.toString());
					buffer = new StringBuffer();
					gelesenesFeld++;
				}
				break;
			default:
				buffer.append(beschreibung.charAt(i));
			} // end switch
		} // end for
		// The last part has no trailing separator and is stored here, before the count check, so a
		// bad final value throws its own error first; gelesenesFeld below 5 means the label part
		// was never reached.
		setzeFeld(gelesenesFeld, buffer.toString() );
		if (gelesenesFeld < 5)
		   throw new SN_DatensatzDateiException("Zu wenig Parameter in "+
				beschreibung);
	}

	/**
	 * @exception SN_Exception
	 */
	public void setzeFeld(int feldNummer, String wert)
		throws SN_Exception
	{
		try 	{

			// Parts must arrive in order, because the length check of part 3 uses the address
			// stored by part 2.
			switch (feldNummer)
			{
				case 0 :
					// An empty type means KANN, so an optional field needs no marker.
					if (wert.equals("m"))
				  	feldTyp = MUSS;
					else if (wert.equals("mk"))
							  feldTyp = MUSS_KANN;
					else if (wert.equals(""))
							 feldTyp = KANN;
					else throw new SN_DatensatzDateiException(
						"Nicht erlaubter Feldtyp "+wert+"(erlaubt:m,mk)");
					break;
				case 1 :
					feldArt = SN_FeldartenFabrik.gibFeldart(wert);
					if (feldArt == null) 
						throw new 
					SN_DatensatzDateiException("Unbekannter Datentyp:"+wert);
					break;
				case 2 :
					// The description counts from 1 and adresse is stored from 0, so "10" becomes
					// 9.
					adresse = Integer.parseInt(wert);
					adresse--;
					if (adresse > satzLaenge)
						throw new SN_StrukturDateiException(
							"Adresse " + adresse + 
							" > " + String.valueOf(satzLaenge) );
					break;
				case 3 :
					anzahlBytes = Integer.parseInt(wert);
					// Example with satzLaenge 256: address "250" is stored as 249, and 8 bytes
					// give 257 > 256, which throws; a field must end inside the record.
					if ((adresse + anzahlBytes) > satzLaenge)
							throw new SN_StrukturDateiException(
								"Adresse + AnzahlBytes = "+
								(adresse + anzahlBytes) + " > " + 
								String.valueOf(satzLaenge) );
					break;
				case 4 :
					// An unknown value set name is not an error: a new value set is created under
					// that name.
					werteMenge = SN_WertemengenFabrik.gibWerteMenge(wert);
					if (werteMenge == null)
						werteMenge = SN_WertemengenFabrik.createWerteMenge(wert,null,null);
					break;
				case 5 :
					bezeichnung = wert;
					break;
				default :
					throw new SN_Exception("Falsche Feldnummer :"+
						bezeichnung);
			}
	  	}
		catch (NumberFormatException e)
	  	{
			// A non-numeric address or length becomes a description-file error naming the bad
			// value.
			throw new SN_DatensatzDateiException("Ungueltiger Wert "+wert+
										" (nur ganze Zahlen erlaubt)");
	  	}
	}

	public String gibBezeichnung()
	{
		return bezeichnung;
	}
	/*
		@return null, falls korrekt, anderenfalls der Fehler
	*/
	public SN_DatenFeldFehler pruefe( SN_Nachrichteninfo nInfo,
                         int offset,
						 SN_FehlerListe fehlerListe)
	{
		// The field kind checks the bytes at adresse + offset against the value set and returns a
		// code. Here 1 becomes a format error, 3 on a MUSS field with a value set becomes a MUSS
		// error, and 4, or 5 on a MUSS field, becomes a value-range error; any other code means no
		// error.
		int pruefung =	
			feldArt.pruefe( nInfo.gibSource(), adresse+ offset, anzahlBytes, werteMenge);
		/* Bei der VU-Nummer gilt ein Unterschied zwischen gibFpVor und
		   gibFpNach als "nicht in Wertemenge".
		*/
		if ((bezeichnung.equals(VUNUMMER))&&
				 (! feldArt.gibFpVor().equals(feldArt.gibFpNach())) &&
				 (pruefung != 1) &&
				 !((pruefung == 3) && (feldTyp == MUSS) && (werteMenge.werteMengeVorhanden())))
					 pruefung = 4;
		// The VU-Nummer override above never touches code 1 or the MUSS case, so those keep their
		// own error type below.
		SN_DatenFeldFehler fehler = null;
		if ((pruefung == 3) && 
						 (feldTyp == MUSS) && (werteMenge.werteMengeVorhanden()))
		{
			fehler = new SN_DatenFeldFehler(
				SN_DatenFeldFehler.MUSS_FEHLER,nInfo);
		}
		else if (pruefung == 1)
		{
			fehler = new SN_DatenFeldFehler(
				SN_DatenFeldFehler.FORMAT_FEHLER,nInfo);
		}
		else if (werteMenge != null) {
			// The extra text quotes the value set's name and appends the field's value, e.g.
			// "'Sparte': 99"; with an empty name it is just ": 99".
			String fehlerString="";
			if (!werteMenge.gibBezeichner().equals("")) {
				fehlerString += "'";
				fehlerString += werteMenge.gibBezeichner();
				fehlerString += "'";
				 }
			if ( pruefung == 4 ) {

					fehlerString += ": ";
					fehlerString += feldArt.gibWert(nInfo.gibSource(),
													adresse + offset, anzahlBytes);

					fehler = new SN_DatenFeldFehler(
						SN_DatenFeldFehler.WERTEBEREICH_FEHLER,fehlerString,nInfo);
			}
			else if ((pruefung == 5) && (feldTyp == MUSS) ) {

					fehlerString += ": ";
					fehlerString += feldArt.gibWert(nInfo.gibSource(),
																					adresse + offset, anzahlBytes);

					fehler = new SN_DatenFeldFehler(
						SN_DatenFeldFehler.WERTEBEREICH_FEHLER,fehlerString,nInfo);
		    }
    }
		   // An error found is both added to fehlerListe and returned.
		   if (fehler != null)
		{
			fehlerListe.hinzufuegenFehler(fehler);
		}
		return fehler;
	}

   public int gibAdresse()
   {
		return adresse;
   }

   public int gibAnzahlBytes()
   {
		return anzahlBytes;
   }

	 public String gibWert(byte[] nachricht, int offset)
	 {
		 String wert = feldArt.gibWert(nachricht, offset+adresse, anzahlBytes);
		 return wert;
	 }

	public void    zeige( SN_Nachrichteninfo nachrichtenInfo,
						byte[] nachricht,int offset,
						String sart, int feldnr, 
						int teilsatzNr, int adrFeld,
						SN_FehlerListe fehlerListe)
	{ 
		StringBuffer feldInhalt = new StringBuffer(
			feldArt.gibWert1(nachricht, adresse+offset, anzahlBytes)); 

		// feldInhalt may be extended or replaced by the meaning below, so this copy keeps the raw
		// value for headerNoetig.
		StringBuffer feldInhalt1 = new StringBuffer(feldInhalt.toString());

		// werteMenge must be an SN_WerteMengeAufzaehlung here, or the cast throws.
		Vector bedeutVektor =
							((SN_WerteMengeAufzaehlung)werteMenge).gibBedeutung();
		int k =
	((SN_WerteMengeAufzaehlung)werteMenge).posInMenge(feldInhalt.toString().trim());
		// k is the position of the trimmed value in the set; when found, value "1" with meaning
		// "Ja" is shown as "1 - Ja" under gibSys and as "Ja" otherwise, and when not found the raw
		// text stays.
		if (k >= 0)
		{	String bed = (String)bedeutVektor.elementAt(k);
			// bei gibSys() Wert und Bedeutung, sonst nur die Bedeutung
			if (nachrichtenInfo.gibSys())
				feldInhalt.append(" - " + bed);
			else feldInhalt = new StringBuffer(bed);
		}
		// headerNoetig stellt fest, ob ueber dem
		// Feld eine Bezeichnungszeile noetig wird.

		int anzeigen = nachrichtenInfo.gibUFabrik().headerNoetig(
												nachrichtenInfo, bezeichnung, feldInhalt1,
												sart, feldnr, teilsatzNr, 
												nachrichtenInfo.gibRefFelder(),false);

		// Label, display text, k and the meanings go to the output factory together with whether
		// the field is MUSS, the edit state and the header decision.
		nachrichtenInfo.gibPFabrik().feldAusgabe( 
      new StringBuffer(bezeichnung), feldInhalt, k, bedeutVektor, anzahlBytes,
			feldArt, feldTyp == MUSS, teilsatzNr, feldnr,
			nachrichtenInfo.gibEditierbar(), anzeigen, adrFeld);

	}

	public int drucke( SN_Nachrichteninfo nachrichtenInfo,
						byte[] nachricht,int offset,
						String sart, int feldnr, 
						int teilsatzNr, boolean sollDrucken,
						SN_FehlerListe fehlerListe)
	{   int b = 0;
		StringBuffer feldInhalt = new StringBuffer(
			feldArt.gibWert1(nachricht, adresse+offset, anzahlBytes));

		StringBuffer feldInhalt1 = new StringBuffer(feldInhalt.toString());

		Vector bedeutVektor =
							((SN_WerteMengeAufzaehlung)werteMenge).gibBedeutung();
		int k =
	((SN_WerteMengeAufzaehlung)werteMenge).posInMenge(feldInhalt.toString().trim());
		if (k >= 0)
		{	String bed = (String)bedeutVektor.elementAt(k);
			// bei gibSys() Wert und Bedeutung, sonst nur die Bedeutung
			if (nachrichtenInfo.gibSys())
				feldInhalt.append(" - " + bed);
			else feldInhalt = new StringBuffer(bed);
		}
		// headerNoetig stellt fest, ob ueber dem
		// Feld eine Bezeichnungszeile noetig wird.

		int anzeigen = nachrichtenInfo.gibUFabrik().headerNoetig(
												nachrichtenInfo, bezeichnung, feldInhalt1,
												sart, feldnr, teilsatzNr, 
												nachrichtenInfo.gibRefFelder(),false);
		// The output factory must be an SN_PrintTree that is also an SN_PrintDruck, or the casts
		// throw; druckAusgabe gets whether feldnr is 0, and its result is returned unchanged.
		SN_PrintTree pT = (SN_PrintTree)(nachrichtenInfo.gibPFabrik());
		b = ((SN_PrintDruck) pT).druckAusgabe( new StringBuffer(bezeichnung),
			feldInhalt, k, bedeutVektor, anzahlBytes,
			feldArt, teilsatzNr, feldnr == 0, 
			anzeigen, sollDrucken);

		return b;
	}

	public void hole(SN_SatzInfo satzInfo, int teilsatzNr, int feldNr) { 
		// Sub-record n starts n record lengths into the message: with satzLaenge 256, sub-record 2
		// begins at byte 512.
		int offset = teilsatzNr*satzLaenge; 
		SN_JPanel meinPanel = satzInfo.gibRegister(); 
		String s= null; 
		// A value set with meanings is edited through a combo box, so the chosen entry is mapped
		// back to its stored value; with no match the kind's initial character is written instead.
		if (((SN_WerteMengeAufzaehlung)werteMenge).gibBedeutung()!=null) 	{ 
			s = ( 
				(SN_WerteMengeAufzaehlung)werteMenge).gibWert( 
					meinPanel.gibComboWert(teilsatzNr, feldNr)); 
			if (s == null) 
				// ohne Auswahl das Initialzeichen der Feldart verwenden
				s = String.valueOf(feldArt.gibInitChar());
			} 
		else 
			s = meinPanel.gibFeldWert(teilsatzNr, feldNr); 
		fuelle(satzInfo, s, offset, null); 
	}
	
	public void initialisiere(SN_Nachrichteninfo nachrInfo, int offset, 
						SN_FehlerListe fehlerListe)
	{
		// Resets the field by handing the kind's initial character to setzeWert for the field's
		// full width in the message bytes.
		feldArt.setzeWert(
      String.valueOf( feldArt.gibInitChar() ), 
			nachrInfo.gibNachricht().bytearray,
			adresse+offset, anzahlBytes);
	}
	
	public void fuelle(SN_SatzInfo satzInfo, String wert, int offset, 
										SN_FehlerListe fehlerList)
	{
		// Both fuelle overloads write through setzeWert the same way and differ only in where the
		// target byte array comes from; the error list is not used.
		feldArt.setzeWert(wert, satzInfo.gibNachricht(), adresse+offset, 
	  														anzahlBytes );
	}

	public void fuelle(SN_Nachrichteninfo nachrInfo, String wert, int offset, 
										SN_FehlerListe fehlerList)
	{
		feldArt.setzeWert(wert, nachrInfo.gibNachricht().bytearray, 
	  										adresse+offset, anzahlBytes );
	}

}
