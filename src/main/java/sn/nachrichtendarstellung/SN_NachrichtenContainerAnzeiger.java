/*
 * Reads a fixed-record-length message in two passes and shows or prints it. pruefeVorsatz checks
 * the header record or records, which are two for release 2013, and sets release and
 * dsVorsatz1/dsVorsatz2. fuelleDatensaetze then walks the bytes record by record into datensaetze,
 * skipping attached file data, and checks the record count and total length against the trailer.
 * Display, printing and attachment extraction all run this header check first and then use the
 * filled list or the attachment records. The fields inherited from the container (nachricht,
 * satzLaenge, release, datensaetze, gefuellt, nachrichtenInfo) are shared by every method, and
 * orgFabrik keeps the display factory while a print runs.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.hilfsklassen.SN_Release;
import sn.plausipruefung.SN_DatenFeld;
import sn.plausipruefung.SN_Datensatz;
import sn.plausipruefung.SN_DatensatzDateiException;
import sn.plausipruefung.SN_NachrichtenContainer;
import sn.plausipruefung.SN_NachrichtenFeld;
import sn.plausipruefung.SN_NachrichtenTyp;
import sn.plausipruefung.SN_NachrichtenTypException;
import sn.plausipruefung.SN_NachrichtenTypFabrik;
import sn.plausipruefung.SN_Satzart;
import sn.plausipruefung.SN_SatzartenFabrik;
import sn.plausipruefung.SN_StrukturFehler;
import sn.satzlesung.SN_Nutzsatzlesung;

/**
 * <B>Der Nachrichten Container </B>
 * System Nachrichten GDV Nachrichten Anzeiger
 */
public class SN_NachrichtenContainerAnzeiger extends SN_NachrichtenContainer
{
	/**
	 * Passed as the second argument to every error dialog this class opens.
	 */
	public static final String cvsId = "$Id: SN_NachrichtenContainerAnzeiger.java,v 1.4 1999/10/21 14:00:55 entwickler Exp $";

	private SN_Panel meinPanel = null;


    /**
     * Print factory that was active before fuelleUndDrucke switched to the print view; the print
     * branch and setzeZurueck put it back into nachrichtenInfo.
     */
    SN_PrintStr orgFabrik = null;

    private SN_DruckCanvas meinCanvas;
    /**
     * Created on the first erzeugeBuch call from the printer's default page and reused afterwards.
     */
    private PageFormat seitenFormat;
    private SN_DruckPreviewDialog dialog;


	/**
	 * Marks the message as read-only with an "Anzeigen" button type and initialises the display
	 * factory; an init failure is only reported in a dialog, so the object is still constructed.
	 */
	public SN_NachrichtenContainerAnzeiger(SN_Nachrichteninfo nachrInfo)
	  throws SN_Exception
	{
		super(nachrInfo);
		nachrInfo.setzeEditierbar(false);
	  meinPanel = new SN_Panel();
    nachrInfo.setzeButtonTyp("Anzeigen");

    try
    {
      nachrInfo.gibPFabrik().Init(nachrInfo);
    }
    catch (Exception ex) 
    { 
      ex.printStackTrace();
      errorDlg.zeigeFehlerdialog( ex.getMessage(), cvsId ); 
    }
	}


	/**
	 * Fuellt das Array der Saetze und stellt diese dar.
	 * 
	 */
	public void fuelleUndZeige(SN_Nachrichteninfo nachrInfo)
	{
    try
    {
	    SN_PrintStr pFabrik = nachrInfo.gibPFabrik();

      SN_FehlerListe fehlerListe = new SN_FehlerListe();
      // Header check runs first because it sets release and the header records; its errors go into
      // the same list that is shown below.
      pruefeVorsatz(fehlerListe);
      
      // Collected errors are shown one per line; the display below still runs over whatever
      // records were read.
      if (!fuelleDatensaetze(fehlerListe))
      {
        StringBuffer s = new StringBuffer();
        for (int j = 0; j < fehlerListe.gibGroesse(); j++)
        {
          s.append(fehlerListe.gibFehler(j).gibBeschreibung() + "\n");
        }
        errorDlg.zeigeFehlerdialog(s.toString(), cvsId);
      }


  //  darstellen
      SN_NachrichtenTyp nT = null;
      int anzahlSaetze = datensaetze.size();
      // Label used for records shown before any 4001/4052 record has set a message type.
      pFabrik.setzeNachrichtentyp("Nachricht");

      for (int i = 0; i < anzahlSaetze; i++)
      {
        SN_Datensatz zuZeigen = (SN_Datensatz) datensaetze.elementAt(i);
        
        // The message type is read again at each 4001 record, and also at each 4052 record outside
        // release 2000, so records after it are shown under that type.
        if (zuZeigen.gibBezeichner().equals("4001") ||
            (!release.equals("2000") && zuZeigen.gibBezeichner().equals("4052")))
        {
          int off = zuZeigen.gibStartAdresse();
          
          // In release 2013 a 4001 record restarts the type lookup at the message start: off
          // becomes 0 and nT null, so the next line adds 512 and the type is read at byte 512.
          if (zuZeigen.gibBezeichner().equals("4001") && release.equals("2013"))
          {
            off = 0;
            nT = null;
          }
          // The first type lookup is shifted past the header area, for example release 2003 with a
          // 4052 record starting at 512 reads the type at 768.
          if (release.equals("2003") && nT == null) off += 256;
          if (release.equals("2013") && nT == null) off += 512;
          nT = SN_NachrichtenTypFabrik.gibNachrichtenTypNr(gibNachrichtenTyp(off), release);
        } 
        zuZeigen.zeige(nachrInfo, nT, fehlerListe, true);

        // The print label changes only after the record that introduced the type has been shown,
        // so that record still carries the previous label.
        if ((release.equals("2000") && zuZeigen.gibBezeichner().equals("4001")) || 
            (!release.equals("2000") && zuZeigen.gibBezeichner().equals("4052")) )
        {
          pFabrik.setzeNachrichtentyp(nT.gibBezeichner());
        }
  	  }
      // Hands the container to the print factory, restores the default cursor and selects the
      // sheet once every record has been shown.
      pFabrik.setzeContainerTyp(this);
			nachrInfo.gibAFabrik().gibFrame().setCursor(SN_GDVNachrichtenanzeiger.curDef);
      pFabrik.waehleBlatt();
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
  		e.printStackTrace();
      errorDlg.zeigeFehlerdialog(
        "Nachrichtenlänge " + String.valueOf(nachricht.length) + " entspricht nicht der Vorgabe", cvsId);
    }
    catch (Exception e)
    {
  		e.printStackTrace();
      errorDlg.zeigeFehlerdialog(e.getMessage(), cvsId);
    }
	}
  
  	
	/**
	 * Gibt den Datensatz einer bestimmten Anzahl mit bestimmter Satzart auf bestimmter
	 * Adresse zurück.
	 * 
	 */
	public SN_Datensatz gibDatensatz(String sA, int sN, String aK)
	  throws SN_Exception
	{
		// Precondition: gefuellt is set only at the end of a fully successful fuelleDatensaetze.
		if (! gefuellt)
		  throw new SN_Exception("Programmierfehler: Versuch, " + 
        "Wert aus nicht gefuelltem Nachrichten Contaienr zu lesen");

		int anzahlDatensaetze = datensaetze.size();
		// Linear search in record order; the first record matching type, number and address code
		// wins, and null means no match.
		for (int i = 0; i < anzahlDatensaetze; i++)
		{
			SN_Datensatz ds = (SN_Datensatz) datensaetze.elementAt(i);

			if (ds.gleicht(sA, sN, aK)) return ds;
		}

		return null;
	}


	/**
	 * Methode stellt fest, ob es sich um einen Mehrdatensatz handelt.
	 * Hierfuer wird die GDV-Version aus dem Satz oder Vorsatz gelesen.
	 * 
	 */
  private SN_Satzart gibSatzart(byte[] nachricht, int offset) throws SN_Exception
  {
    // Type, version and coverage are read from the record bytes at offset.
    String satzartBezeichner = gibSatzartBezeichner(offset);
    String versionsNummer = gibVersionsNummer(offset);
    String deckung = gibDeckung(offset, satzartBezeichner);
    SN_Satzart ersterTeilsatz = null;
    SN_Satzart weitererTeilsatz = null;

    try
    {
      // Part 1 is looked up first because only its definition knows how many part records the type
      // has and where the part number sits.
      ersterTeilsatz = SN_SatzartenFabrik.gibSatzart(satzartBezeichner, deckung, 1, versionsNummer);
    }
    catch (SN_Exception ex)
    {
      // A lookup failure is shown in a dialog and null is returned, which callers treat as an
      // unknown record type.
      errorDlg.zeigeFehlerdialog( ex.getMessage(), cvsId);
      return null;
    }
    

    if (ersterTeilsatz == null) return null;
    
    if (ersterTeilsatz.gibAnzahlTeilDatensaetze() == 1) return ersterTeilsatz;
    
    // For multi-part types the actual part number is read from the record bytes.
    int satzNummer = ersterTeilsatz.gibSatzNummer(nachricht, offset);
    
    if (satzNummer > 1)
    {
      try
      {
        weitererTeilsatz = SN_SatzartenFabrik.gibSatzart(satzartBezeichner, deckung, satzNummer, versionsNummer);
      }
      catch (SN_Exception ex)
      {
        errorDlg.zeigeFehlerdialog( ex.getMessage(), cvsId);
        weitererTeilsatz = null;
      }
    }

    // Falls back to the part-1 definition when the number is 1 or less or when the part lookup
    // failed, for example part number 3 with no definition gives part 1.
    if (weitererTeilsatz != null) return weitererTeilsatz;
    
    return ersterTeilsatz;
  }


  /**
   * Anhangname ermitteln
   */
  public StringBuffer gibAnhangName(byte[] nachricht, int offset)
  {
    // Any lookup or read failure makes the name null instead of raising an error.
    String satzartBezeichner = gibSatzartBezeichner(offset);
    String versionsNummer = gibVersionsNummer(offset);
    String deckung = gibDeckung(offset, satzartBezeichner);

    StringBuffer name = null;
    SN_Satzart anhangsatz = null;

    try
    {
      anhangsatz = SN_SatzartenFabrik.gibSatzart(satzartBezeichner, deckung, 1, versionsNummer);
      if (anhangsatz == null) return null;

      name = anhangsatz.gibAnhangName(nachricht, offset, nachrichtenInfo);
      return name;
    }
    catch (Exception ex)
    {
      return null;
    }
  }


	/**
	 * Fuellt ein Array von Datensaetzen mit den in der Nachricht gefundenen Saetzen
	 * und der Position im Nachrichtenstring
	 * 
	 */
	public boolean fuelleDatensaetze(SN_FehlerListe fehlerListe)
	  throws SN_Exception
  {
    // Reads the records in order, keeps track of the bytes of attached files, and compares the
    // record count and total length with the trailer; it returns false on the first structural
    // error and sets gefuellt only on full success.
    int offset = 0;
    int blockZaehler = 0;
    int gesLaengeAnhangLE = 0;
    int gesLaengeAnhang = 0;
    int anzahlAnhaenge = 0;
    int anhangLetzter = 0;
    String aktuellesAdressKennzeichen = null;
    SN_Datensatz aktuellerDatensatz = null;
    SN_Fehler fehler = null;
    SN_NachrichtenTyp nT = null;
    boolean istAnhang = false;
    boolean ordner = true;
    int elemAnz = 0;


    nachrichtenInfo.gibUFabrik().fuelleHashtable(nachricht, SN_SatzartenFabrik.vorsatz, "1.9");

	//  Nachsatz lesen
	//  ==============
    int anfangNachsatz = nachricht.length - satzLaenge;
    SN_Satzart saNach = SN_SatzartenFabrik.gibNachsatz(
      gibVersionsNummer(anfangNachsatz),
      gibDeckung(anfangNachsatz, SN_SatzartenFabrik.nachsatz)
    );
    // Field 3 of the trailer holds the expected record count; a non-numeric value leaves
    // anzahlDatensaetze as it was.
    SN_DatenFeld anzahlDf = saNach.gibDatenFeld(3);

    try
    {
      String testwert = anzahlDf.gibWert(nachricht, anfangNachsatz);
      anzahlDatensaetze = Integer.parseInt(testwert);
    }
    catch (NumberFormatException e)
    {
    }

	//  Feststellen, ob Releasenummer passt
	//  ===================================
  String versionsNummer = gibVersionsNummer(0);
  nachrichtenInfo.setzeRelease(nachrichtenInfo.gibUFabrik().gibRelease(nachrichtenInfo, nachricht, 0));

  // String comparison, so versions above "002" such as "003" take the release from the message;
  // otherwise the release is "2000".
  int vergleich = versionsNummer.compareTo("002");
  release = "2000";
      
  if (vergleich > 0)
  {
    release = gibRelease().trim();
  }
  
  // An undefined release ends reading with structure error 37 on header record 1.
  if (!SN_NachrichtenTypFabrik.pruefeRelease(release))
  {
    fehler = new SN_StrukturFehler( 
    	37, 
	    SN_SatzartenFabrik.vorsatz, 
	    "Releasenummer " + release + " nicht definiert", nachrichtenInfo);
    fehler.setzeSatzNummer(1);
    fehlerListe.hinzufuegenFehler(fehler);
    return false;
  }
  nachrichtenInfo.setzeRelease(release);

	//  Datensaetze lesen
	//  =================
  while (nachricht.length >= (satzLaenge * 2) + offset + gesLaengeAnhangLE) 
  {

    // After the last attachment description of a group, the group's file data follows directly, so
    // it is skipped here and added to the total used in the length check.
    if (anhangLetzter == 1)
    {
      offset += gesLaengeAnhangLE;
      gesLaengeAnhang += gesLaengeAnhangLE;
      gesLaengeAnhangLE = 0;
      anhangLetzter = 0;
    }
    String satzartBezeichner = gibSatzartBezeichner(offset);
    SN_Satzart satzart = gibSatzart(nachricht, offset);
    String deckung = gibDeckung(offset, satzartBezeichner);
    String vollstaendigeSaBez = nachrichtenInfo.gibUFabrik().gibSchluessel(satzartBezeichner, deckung, 0, " ", 2);
    
    // Unknown record type: a non-numeric identifier is reported as "9999" together with the start
    // address, and reading stops.
    if (satzart == null)
    {
      try
      {
        Integer.parseInt(satzartBezeichner);
      }
      catch (Exception e)
      {
        satzartBezeichner = "9999";
      }
      
      fehlerListe.hinzufuegenFehler(
        new SN_StrukturFehler(
          24,
          satzartBezeichner,
          "Startadresse: " + offset,
		  nachrichtenInfo));
      return false;
    }

      // falls Anhang, Anhang-Laenge und -Name speichern
    istAnhang = satzartBezeichner.equals(SN_SatzartenFabrik.anhangsbeschreibung);
    if (istAnhang) 
    {
      anzahlAnhaenge++;
    }

    nachrichtenInfo.gibUFabrik().fuelleNI(nachrichtenInfo);
    int off = offset;
    // The message type is set on the first record and reset at each 4001 (release 2000) or 4052
    // (other releases) record; only the first lookup gets the 256/512 header shift.
    if ((release.equals("2000") && vollstaendigeSaBez.equals("4001")) ||
        (!release.equals("2000") && vollstaendigeSaBez.equals("4052")) ||
        (nT == null))
    {
      if (release.equals("2003") && nT == null) off += 256;
      if (release.equals("2013") && nT == null) off += 512;
      nT = SN_NachrichtenTypFabrik.gibNachrichtenTypNr(gibNachrichtenTyp(off), nachrichtenInfo.gibRelease());
    } 
    
    // Field definition of this record type within the current message type, which supplies its
    // occurrence rules.
    SN_NachrichtenFeld nF = nT.gibFeldNachName(vollstaendigeSaBez);
    
  	// Records 4001 and 4999 are always a single entry and never a folder.
  	if (vollstaendigeSaBez.equals("4001") || vollstaendigeSaBez.equals("4999"))
  	{
      elemAnz = 1;
      ordner = false;
    }
    else
    {
      elemAnz = nF.gibAnzahl();
          
      // A folder when a minimum or maximum flag is set, or when neither is set and more than one
      // occurrence is allowed, for example no flags and 3 allowed gives a folder with 3 entries.
      ordner = nF.gibMindestens() || nF.gibHoechstens() || (
        !nF.gibMindestens() && !nF.gibHoechstens() && (elemAnz > 1));

      if (nF.gibMindestens()) elemAnz = 1;  // Mindestens 1 ist immer Dublette
      // A maximum-flagged type allowed once is shown flat, without a folder.
      if (nF.gibHoechstens() && (elemAnz == 1)) ordner = false;  // Hoechstens 1 nie Ordner
    }
    
    SN_Datensatz ds = new SN_Datensatz(satzartBezeichner, satzart, 
         nachricht, offset, anzahlAnhaenge, ordner, elemAnz);

	    // Part records numbered above 1 take the address code of the preceding first part, and
	    // first parts set the current code; the first record read is skipped because no record
	    // precedes it.
	    if (aktuellerDatensatz != null)
    {
      if (satzart.gibTeilDatensatzNummer() > 1)
        ds.setzeAdressKennzeichen(aktuellesAdressKennzeichen);
      else 
        aktuellesAdressKennzeichen = ds.gibAdressKennzeichen();
    }

    if (istAnhang)
    {
      // A zero attachment length or a negative last-attachment flag ends reading; the helpers have
      // already added the error to the list.
      int anhangLaenge = gibAnhangLaenge(ds, fehlerListe);
      if (anhangLaenge == 0) return false;

      anhangLetzter = gibAnhangLetzter(ds, fehlerListe);
      if (anhangLetzter < 0) return false;

      StringBuffer name = gibAnhangName(nachricht, offset);
      // The data position is one record length plus the lengths of the earlier attachments in this
      // group; the file lands under path 3.
      nachrichtenInfo.setzeAnhangInfo(satzLaenge + gesLaengeAnhangLE, anhangLaenge, 
            new StringBuffer(nachrichtenInfo.gibWPfad(3)), name, true);
          
      gesLaengeAnhangLE   += anhangLaenge;

      // The attachment files are written once, when the group's last description record is
      // reached.
      if (anhangLetzter == 1 )
      {
            // Anhang(e) schreiben
        nachrichtenInfo.schreibeAnhaenge(offset);
      }
    }

  	datensaetze.addElement(ds);
	  aktuellerDatensatz = ds;
    offset += satzLaenge;
  	blockZaehler++;
  }

  // If the last record read closed an attachment group, its data was not skipped inside the loop,
  // so it is added here for the length check.
  nachrichtenInfo.setzeAnhangLetzter(anhangLetzter);
  if (anhangLetzter == 1 )
  {
    offset += gesLaengeAnhangLE;
    gesLaengeAnhang += gesLaengeAnhangLE;
  }

  	//  Nachsatz
  	//  ========
  SN_Datensatz nachsatz = new SN_Datensatz(SN_SatzartenFabrik.nachsatz, saNach, 
                						   nachricht, nachricht.length-satzLaenge, 0, false, 1);
	datensaetze.addElement(nachsatz);
	blockZaehler++;


  //  Bei SGVT-2013 zaehlt Vorsatz doppelt
  int anzahlVS = 2;
  if (release.equals("2013")) anzahlVS = 3;

	if ((blockZaehler-anzahlVS) != anzahlDatensaetze)
	{
    String satzart = SN_SatzartenFabrik.nachsatz;
    fehler = new SN_StrukturFehler(
      29,
      satzart,
      "Gelesene Datensatzzahl: " +  (blockZaehler-anzahlVS) + ", " +
      "Datensaetze laut Nachsatz:" + anzahlDatensaetze, nachrichtenInfo);
    nachsatz.fuelleFehlerDaten(fehler);
	  fehlerListe.hinzufuegenFehler(fehler);

		return false;
	}
  // Example: 10 records in release 2000 with satzLaenge 256 and no attachments expect (10 + 2) *
  // 256 = 3072 bytes.
  int erwarteteNachrichtenLaenge = (anzahlDatensaetze + anzahlVS) * satzLaenge + gesLaengeAnhang;
    
  if (nachricht.length != erwarteteNachrichtenLaenge)
  {
    fehlerListe.hinzufuegenFehler(new SN_StrukturFehler(
      27,
      null,
      "Tatsaechliche Nachrichtenlaenge: " +
        nachricht.length + " Erwartete Nachrichtenlaenge: " +
        erwarteteNachrichtenLaenge, nachrichtenInfo));
    return false;
  }

	// Set only here, which gibDatensatz relies on.
	gefuellt = true;
	return true;
  }


  /** Vorsaetze pruefen */
  private boolean pruefeVorsatz(SN_FehlerListe fehlerListe)
    throws SN_Exception
  {
  	boolean fehlerAufgetreten = false;
    SN_Fehler fehler = null;
    int i = 0;
	String versionsNummer = gibVersionsNummer(0);

    SN_Satzart vorsatz = null;
    // An exception from either header lookup is reported as error 30 on record 1; the second
    // lookup, as part 1 of the header type, replaces the first result.
    try
    {
      vorsatz = SN_SatzartenFabrik.gibVorsatz(versionsNummer, 
        gibDeckung(0, SN_SatzartenFabrik.vorsatz));
   	  vorsatz = SN_SatzartenFabrik.gibSatzart(SN_SatzartenFabrik.vorsatz, 
          gibDeckung(0, SN_SatzartenFabrik.vorsatz), 1, versionsNummer);
    }
    catch (SN_Exception ex)
    {
      fehler = new SN_StrukturFehler( 
      	30, 
      	SN_SatzartenFabrik.vorsatz, 
        nachrichtenInfo);
      fehler.setzeSatzNummer(1);
	    fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }
  	  
        if (vorsatz == null)
        {
          throw new SN_DatensatzDateiException(
            "Kein Vorsatz definiert",
        	SN_SatzartenFabrik.vorsatz);
        }
        String vorsatzBezeichner = vorsatz.gibBezeichner();  

  	  // The first four bytes of the message must equal the header identifier character by
  	  // character.
  	  for (i = 0; i < 4; i++)
        {
        	if (vorsatzBezeichner.charAt(i) != (char) (nachricht[i]))
        	{
  			    fehler = new SN_StrukturFehler( 
            	  30, 
            	  vorsatzBezeichner, nachrichtenInfo);
                fehler.setzeSatzNummer(1);
      	        fehlerListe.hinzufuegenFehler(fehler);
  			    return false;
            }
        }
  
        // The release is derived first from the header version; a 2013 message must hold at least
        // two records because of its second header.
        release = SN_Release.getReleaseVorsatz(versionsNummer);
        nachrichtenInfo.setzeRelease(release);

        if ( release.equals("2013") && 
             nachricht.length < 2*satzLaenge)
        {
      	  fehlerListe.hinzufuegenFehler(new SN_StrukturFehler(
      		27,
      		null,
      		"Nachricht ist mit " + nachricht.length + " Bytes zu kurz", nachrichtenInfo));
  		  return false;
        }
//  SGVT   
  		if (!release.equals("2000")) release = gibRelease().trim();

  		if (!SN_NachrichtenTypFabrik.pruefeRelease(release))
  		{
   			fehler = new SN_StrukturFehler( 
        		37, 
        		SN_SatzartenFabrik.vorsatz, 
        		"Releasenummer " + release + " nicht definiert", nachrichtenInfo);
            fehler.setzeSatzNummer(1);
            fehlerListe.hinzufuegenFehler(fehler);
      	    return false;
        }
        nachrichtenInfo.setzeRelease(release);

    	  dsVorsatz1 = new SN_Datensatz(vorsatzBezeichner, vorsatz, nachricht, 0);
        // The control message type is loaded once per container and reused on later calls.
        if (steuerung == null)
        {
		    try
		    {
			    steuerung = SN_NachrichtenTypFabrik.gibSteuerung("Steuerung", release);
		    }
		    catch (SN_NachrichtenTypException ex)
		    {
			    fehler = new SN_StrukturFehler( 
				    28, 
				    SN_SatzartenFabrik.vorsatz, 
				    "Nachrichtentyp Steuerung nicht definiert", nachrichtenInfo);
                fehler.setzeSatzNummer(1);
                fehlerListe.hinzufuegenFehler(fehler);
      		    return false;
		    }
        }
        SN_NachrichtenFeld vorsatzNf = null;
        vorsatzNf = steuerung.gibFeldNachName(vorsatzBezeichner);
              
        // The header must be defined in the control type, and its version must equal the version
        // read from the message.
        if (vorsatzNf == null)
        {
      	  fehler = new SN_StrukturFehler(
      		24,
      		vorsatzBezeichner, nachrichtenInfo);
          dsVorsatz1.fuelleFehlerDaten(fehler);
      	  fehlerListe.hinzufuegenFehler(fehler);
      	  return false;
        }
        String versionSatzart = vorsatzNf.gibVersionsNummer();
        if (!versionsNummer.equals(versionSatzart))
        {
  			fehler = new SN_StrukturFehler( 
          	    38, 
          		vorsatzBezeichner, nachrichtenInfo);
  			dsVorsatz1.fuelleFehlerDaten(fehler);
      	    fehlerListe.hinzufuegenFehler(fehler);
  		    return false;
        }
              
        // Release 2013 has a second header at offset satzLaenge, defined as part 2 of the header
        // type; it gets the same identifier, definition and version checks.
        if (release.equals("2013"))
        {
          versionsNummer = gibVersionsNummer(satzLaenge);
          vorsatz = null;
          try
          {
   	  	    vorsatz = SN_SatzartenFabrik.gibSatzart(SN_SatzartenFabrik.vorsatz, 
                gibDeckung(satzLaenge, SN_SatzartenFabrik.vorsatz), 2, versionsNummer);
          }
          catch (SN_Exception ex)
          {
            fehler = new SN_StrukturFehler( 
            	30, 
            	SN_SatzartenFabrik.vorsatz, 
              nachrichtenInfo);
            fehler.setzeSatzNummer(1);
    	    fehlerListe.hinzufuegenFehler(fehler);
            return false;
          }
  	  
        if (vorsatz == null)
        {
          throw new SN_DatensatzDateiException(
            "Kein Vorsatz definiert",
          SN_SatzartenFabrik.vorsatz);
        }
          vorsatzBezeichner = vorsatz.gibBezeichner();  

  	  for (i = 0; i < 4; i++)
        {
        	if (vorsatzBezeichner.charAt(i) != (char) (nachricht[satzLaenge + i]))
        	{
  			    fehler = new SN_StrukturFehler( 
            	  30, 
            	  vorsatzBezeichner, nachrichtenInfo);
                fehler.setzeSatzNummer(1);
      	        fehlerListe.hinzufuegenFehler(fehler);
  			    return false;
            }
        }
        dsVorsatz2 = new SN_Datensatz(vorsatzBezeichner, vorsatz, nachrichtenInfo, satzLaenge);
        vorsatzNf = null;
        vorsatzNf = steuerung.gibFeldNachName(vorsatzBezeichner);
              
        if (vorsatzNf == null)
        {
      	  fehler = new SN_StrukturFehler(
      		24,
      		vorsatzBezeichner, nachrichtenInfo);
          dsVorsatz2.fuelleFehlerDaten(fehler);
      	  fehlerListe.hinzufuegenFehler(fehler);
      	  return false;
        }
        versionSatzart = vorsatzNf.gibVersionsNummer();
        if (!versionsNummer.equals(versionSatzart))
        {
  			fehler = new SN_StrukturFehler( 
          	    38, 
          		vorsatzBezeichner, nachrichtenInfo);
  			dsVorsatz2.fuelleFehlerDaten(fehler);
      	    fehlerListe.hinzufuegenFehler(fehler);
  		    return false;
        }
              
        }


    // Every failure returns earlier, so reaching this line means all header checks passed.
    return (! fehlerAufgetreten);
  }
  
  
  /**
   * Extrahiert die Anhänge der Nachricht
   */
  public boolean extrahiereAnhang(SN_Nachrichteninfo nachrInfo) throws SN_Exception
  { 
    // Walks the records like fuelleDatensaetze but only handles attachment descriptions, so
    // attachments can be written out without building the display list.
    int offset = 0;
    int gesamtLaengeAnhaenge = 0;
    int anzahlAnhaenge = 0;
    int anhangLetzter = 1;
    boolean istAnhang = false;
    boolean ordner = true;
    int elemAnz = 0;

    SN_FehlerListe fehlerListe = new SN_FehlerListe();
    pruefeVorsatz(fehlerListe);

    nachrichtenInfo.gibUFabrik().fuelleHashtable(nachricht, SN_SatzartenFabrik.vorsatz, "1.9");

    while (nachricht.length >= (satzLaenge * 2) + offset + gesamtLaengeAnhaenge)
    {
      String satzartBezeichner = gibSatzartBezeichner(offset);
      SN_Satzart satzart = gibSatzart(nachricht, offset);

          // falls Anhang, Anhang-Laenge und -Name speichern
      istAnhang = satzartBezeichner.equals(SN_SatzartenFabrik.anhangsbeschreibung);
      if (istAnhang)
      {
        anzahlAnhaenge++;

        SN_Datensatz ds = new SN_Datensatz(satzartBezeichner, satzart, 
                           nachricht, offset, anzahlAnhaenge, ordner, elemAnz);
        int anhangLaenge = gibAnhangLaenge(ds, fehlerListe);
        if (anhangLaenge == 0) return false;

        // Only the last-attachment flag read here, not its starting value, decides whether the
        // group is written.
        anhangLetzter = gibAnhangLetzter(ds, fehlerListe);
        if (anhangLetzter < 0) return false;

          StringBuffer name = gibAnhangName(nachricht, offset);
          nachrichtenInfo.setzeAnhangInfo(satzLaenge + gesamtLaengeAnhaenge, anhangLaenge, 
            new StringBuffer(nachrichtenInfo.gibWPfad(3)), name, true);
          
          gesamtLaengeAnhaenge   += anhangLaenge;

        if (anhangLetzter == 1 )
        {
            // Anhang(e) schreiben
          nachrichtenInfo.schreibeAnhaenge(offset);
          // After the files of a group are written, a protocol file is written and the group's
          // data is skipped; the running length is reset so the next group starts from zero.
          schreibeAnhangProtokoll();
          // Die Anhangsdaten der Gruppe ueberspringen, wie fuelleDatensaetze
          offset += gesamtLaengeAnhaenge;
          gesamtLaengeAnhaenge = 0;
        }
      }
      offset += satzLaenge;
    }

    return true;
  }


  /**
   * Switches to the print view, then reads the policy number, claim number and file reference from
   * the raw bytes; each one is stored only when its read returns 0.
   */
  public void fuelleUndDrucke(SN_Nachrichteninfo nachrInfo, boolean vorschau)
  {
    nachrInfo.gibMeister().frageSpeichern(false);
    orgFabrik = nachrInfo.gibPFabrik();
    nachrInfo.setzeDarstellung("Druck", false);
    try
    {
      nachrInfo.gibPFabrik().Init(nachrInfo, this);
    }
    catch (Exception ex) 
    { 
      ex.printStackTrace();
      errorDlg.zeigeFehlerdialog( ex.getMessage(), cvsId); 
    }

    SN_Data_String hilfsString = new SN_Data_String();
    byte[] byteArr = nachrichtenInfo.gibNachricht().bytearray;

    int fehler;

    fehler = SN_Nutzsatzlesung.holeVersicherungsscheinnummer(byteArr, hilfsString);
    if (fehler == 0)
      nachrInfo.setzeVersicherungsscheinnummer(hilfsString.s);

    hilfsString = new SN_Data_String();
    fehler = SN_Nutzsatzlesung.holeSchadennummer(byteArr, hilfsString);
    if (fehler == 0)
      nachrInfo.setzeSchadennummer(hilfsString.s);

    hilfsString = new SN_Data_String();
    fehler = SN_Nutzsatzlesung.holeAktenzeichen(byteArr, hilfsString);
    if (fehler == 0)
      nachrInfo.setzeAktenzeichen(hilfsString.s);

    Book buch = erzeugeBuch();
    meinCanvas = new SN_DruckCanvas(buch);

    // The preview dialog gets the book, the canvas and this container; this branch does not
    // restore the saved factory itself.
    if (vorschau)
    {
      dialog = new SN_DruckPreviewDialog(buch, meinCanvas, this);
      dialog.setVisible(true);
    }
    else
    {   
      PrinterJob printJob = PrinterJob.getPrinterJob();
      printJob.setPageable(buch);
      // The saved factory is put back in every outcome of the printer dialog.
      if ( printJob.printDialog() )
      {
        try
        {
          printJob.print();
          // The original factory is restored after a successful, a failed and a cancelled print.
          nachrInfo.setzePFabrik(orgFabrik);
        }
        catch (Exception ex)
        {
          nachrInfo.setzePFabrik(orgFabrik);
          ex.printStackTrace();
          errorDlg.zeigeFehlerdialog( ex.getMessage(), cvsId);
        }
      }
      else nachrInfo.setzePFabrik(orgFabrik);
    }
  }

  /**
   * Builds a single-section book in portrait orientation whose page count comes from the print
   * factory for the current records.
   */
  public Book erzeugeBuch()
  {
    if (seitenFormat == null)
    {
      PrinterJob printJob = PrinterJob.getPrinterJob();
      seitenFormat = printJob.defaultPage();
    }
    seitenFormat.setOrientation(PageFormat.PORTRAIT); 
      
    Book buch = new Book();
	  // Expects the current print factory to be an SN_PrintDruck; any other factory makes this
	  // cast throw ClassCastException.
	  SN_PrintDruck druckSeiten = (SN_PrintDruck) nachrichtenInfo.gibPFabrik();
    druckSeiten.setzeWerte(datensaetze, nachrichtenInfo);
    int anzSeiten = druckSeiten.ermittleSeitenzahl(seitenFormat);
    buch.append(druckSeiten, seitenFormat, anzSeiten);

    return(buch);
  }

  /**
   * Restores the factory saved by fuelleUndDrucke, as needed after the preview branch, which does
   * not do it itself.
   */
  public void setzeZurueck()
  {
    nachrichtenInfo.setzePFabrik(orgFabrik);
  }

  public SN_PrintStr gibOrgFabrik()
  {
    return orgFabrik;
  }


public void fuelleVar(SN_Data_String vStr, SN_Data_String sStr, SN_Data_String aStr, SN_PanelDyn oP)
{
  // Fills the three string holders with the policy number, claim number and file reference stored
  // by fuelleUndDrucke.
  vStr.s = nachrichtenInfo.gibVersicherungsscheinnummer();
  sStr.s = nachrichtenInfo.gibSchadennummer();
  aStr.s = nachrichtenInfo.gibAktenzeichen();
}

  public void schreibeAnhangProtokoll()
  {
    StringBuffer sB = new StringBuffer("\r\nNachricht      : " + nachrichtenInfo.gibWunschFile());
    // The message info is refreshed before the sender and receiver fields are read.
    nachrichtenInfo.gibUFabrik().fuelleNI(nachrichtenInfo);
    sB.append("\r\nAbsender-DL    : " + nachrichtenInfo.gibSenderVUDL());
    sB.append("\r\nAbsender-DLP   : " + nachrichtenInfo.gibSenderVUGDLP());
    sB.append("\r\nOrdnungsnummer : " + nachrichtenInfo.gibOrdnungsnummer());
    sB.append("\r\nAktenzeichen   : " + nachrichtenInfo.gibAktenzeichen());
    sB.append("\r\nEmpfaenger-DL  : " + nachrichtenInfo.gibEmpfaengerVUDL());
    sB.append("\r\nEmpfaenger-DLP : " + nachrichtenInfo.gibEmpfaengerVUGDLP());
    sB.append("\r\nAutokennzeichen: " + nachrichtenInfo.gibKennzeichen());
    sB.append("\r\nVSNr           : " + nachrichtenInfo.gibVersicherungsscheinnummer());
    sB.append("\r\nSchaden-Nr     : " + nachrichtenInfo.gibSchadennummer());
  
    int anz = nachrichtenInfo.gibAnzahlAnhaenge();
    // Attachment names are read with indices starting at 1.
    for (int i = 0; i < anz; i++)
      sB = sB.append("\r\nAnhang         : " + nachrichtenInfo.gibAnhangName(i+1));
    sB.append("\r\n");


    // The protocol goes to extrakt.txt in a folder named after the message file under path 3; a
    // write failure only prints a console line.
    File f = new File(nachrichtenInfo.gibWPfad(3) 
      + nachrichtenInfo.gibNachrDateiName() + File.separatorChar + "extrakt.txt");
    try
    {
      PrintWriter fos = new PrintWriter(new FileOutputStream(f));
      fos.write(sB.toString());
      fos.close();
    }
    catch(Exception e)
    {
      System.out.println("Fehler beim Schreiben des Extrakt-Protokolls");
    }

  }

}
