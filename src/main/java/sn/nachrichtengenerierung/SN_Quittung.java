/*
 * Builds an acknowledgement from the data of a received message as one character string of five
 * fixed-width records and stores it, encoded as ISO-8859-1, in the byte array of the passed
 * holder. erzeugeQuittung decides two addressing flags, checks the release, then calls the record
 * builders in a fixed order: two 4001 records, then 4052, 4850 and the closing 4999. The builders
 * share one StringBuffer: each empties it and fills it field by field through an SN_FNE_Feld, and
 * the caller appends its content to the receipt before the next builder reuses it. The record
 * length is cached in a static field after the first call.
 */
package sn.nachrichtengenerierung;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import sn.fehlernachrichtenerzeugung.SN_FNE_Feld;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.hilfsklassen.SN_Release;
import sn.steuerung.SN_UtilSG;

/**
 * Stellt einige Methoden zur Erzeugung einer Quittung aus einer empfangenen
 * Nachricht zur Verfügung.
 */
public class SN_Quittung
{
  public static final String      cvsId                   = "$Id: SN_Quittung.java,v 1.0 2013/04/10 13:43:32 Beispiel GDV $";

  /**
   * Modulcode. Hat den Wert 8.
   */
  public static int modulcode = 8;

  /**
   *   Satzlänge der Datensatzarten.
   *   Wird beim ersten Aufruf von <code>erzeugeQuittung</code>
   *   initialisiert.
   */
  private static int satzLaenge = -1;

  /**
   * Rückgabewert, der auf erfolgreiche Ausführung hinweist
   */
  public static final int OK                    = 0;

  /**
   * Allgemeiner Rückgabewert, der einen internen Fehler signalisiert
   */
  public static final int INTERNER_FEHLER       = 9999;


/*-------------------------------------------------------------------------
 * 
 *-----------------------------------------------------------------------*/

public static int  erzeugeQuittung ( SN_Data_Bytearray  qu,
                                     SN_Nachrichteninfo nInfo,
                                     SN_Data_VUDL technischerEmpfaenger )
{
StringBuffer       quittung;
StringBuffer       datensatz;
// Stays OK unless the release check fails or an exception is caught, since each builder returns
// only OK.
int                result = OK;
String             release;
boolean            quittungAnSSE2;
boolean            quittungAnSSE2_VU;


  //------------------------------------------------
  // SSE2 / VU-orientiert adressieren ?
  //------------------------------------------------

  quittungAnSSE2    = ( nInfo.isSenderAusSSE2() ||
                        nInfo.isQuittungErwuenschtR2003SSE2() ||
                        SN_Nachrichteninfo.isDlSSE2(nInfo.gibSenderVUDL()) );

  // True only when SSE2 addressing applies for a reason other than the sender VUDL itself counting
  // as SSE2: a sender flagged as from SSE2 with a non-SSE2 VUDL gives true, while a sender VUDL
  // accepted by isDlSSE2 makes quittungAnSSE2 true but this false.
  quittungAnSSE2_VU = ( quittungAnSSE2 &&
                        ! SN_Nachrichteninfo.isDlSSE2(nInfo.gibSenderVUDL()) );


  //------------------------------------------------
  // Vorbereitungen
  //------------------------------------------------
  
  quittung  = new StringBuffer();

  // Satzlänge ermitteln
  if ( satzLaenge == -1 )
      satzLaenge = SN_UtilSG.gibSLaenge();

  // Sets capacity only; every builder reuses this buffer and clears it with setLength(0) before
  // filling it.
  datensatz = new StringBuffer(satzLaenge);


  // The check runs before any record is built, so on failure the holder's byte array is left
  // unchanged; a release other than "2013" passes only when the message info asks for an R2003
  // SSE2 receipt.
  release = SN_Release.pruefeRelease( nInfo.gibRelease() );
  if ( !release.equals("2013") && !nInfo.isQuittungErwuenschtR2003SSE2() )
   return INTERNER_FEHLER;         // kann nur 2013


  //------------------------------------------------
  // DS 4001
  //------------------------------------------------

  try
  {
    result = erzeugeDatensatz4001_1_R2013( datensatz, nInfo, technischerEmpfaenger, quittungAnSSE2, quittungAnSSE2_VU );
    // append copies the current characters, so clearing the buffer in the next builder leaves what
    // quittung already holds intact.
    quittung.append( datensatz );

    result = erzeugeDatensatz4001_2_R2013( datensatz, nInfo, technischerEmpfaenger );
    quittung.append( datensatz );


    //------------------------------------------------
    // DS 4052
    //------------------------------------------------
    result = erzeugeDatensatz4052R2003( datensatz, nInfo );
    quittung.append( datensatz );


    //------------------------------------------------
    // DS 4850
    //------------------------------------------------
    result = erzeugeDatensatz4850R2000( datensatz, nInfo );
    quittung.append( datensatz );


    //------------------------------------------------
    // DS 4999
    //------------------------------------------------
    result = erzeugeDatensatz4999R2003( datensatz, 2 );
    quittung.append( datensatz );


    // Set only after all records were built.
    qu.bytearray = quittung.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
  }
  catch ( Exception e )
  {
    // Any exception from a builder, such as the index error from charAt(0) on an empty receiver
    // VUDL, ends here; the byte array is then not assigned and the partly built string is dropped.
    result = INTERNER_FEHLER;
  }

  return result;

} // end erzeugeQuittung


/*-------------------------------------------------------------------------
 * 
 *  DS4001_1
 *-----------------------------------------------------------------------*/

private  static int erzeugeDatensatz4001_1_R2013( StringBuffer        datensatz,
                                                  SN_Nachrichteninfo nInfo,
                                                  SN_Data_VUDL       technischerEmpfaenger,
                                                  boolean            quittungAnSSE2,
                                                  boolean            quittungAnSSE2_VU
                                                )
{
SN_FNE_Feld        feld;


  // One field object serves the whole record; each erzeuge call redefines its type and width
  // before the next belege.
  feld = new SN_FNE_Feld();
  // Clearing is needed because the caller passes the buffer that still holds the previous record.
  datensatz.setLength(0);

  // Satzart 4001
  feld.erzeuge("n", 4); feld.belege("4001");
  // The declared widths of this record add up to 256 characters: 130 for the common head, 30 for
  // whichever address branch runs, and 96 for the rest.
  datensatz.append(feld.gibString());
  //Satzlänge
  feld.erzeuge("n", 3); feld.belege("4");
  datensatz.append(feld.gibString());
  //VU-Nummer
  feld.erzeuge("an", 5); feld.belege(nInfo.gibVUNummer());
  datensatz.append(feld.gibString());
  //Versicherungsscheinnummer
  feld.erzeuge("an", 17); feld.belege(nInfo.gibVersicherungsscheinnummer());
  datensatz.append(feld.gibString());
  //VU-Schadennummer
  feld.erzeuge("an", 20); feld.belege(nInfo.gibSchadennummer());
  datensatz.append(feld.gibString());
  //Aktenzeichen
  feld.erzeuge("an", 20); feld.belege(nInfo.gibAktenzeichen());
  datensatz.append(feld.gibString());
  //Sparte
  feld.erzeuge("n", 1); feld.belege("1");
  datensatz.append(feld.gibString());
  //Templatenummer
  feld.erzeuge("an", 4); feld.belege("0098");
  datensatz.append(feld.gibString());
  //Kennzeichen Vertriebsweg
  feld.erzeuge("an", 26); feld.belege("GDV");
  datensatz.append(feld.gibString());
  //Freier Text
  feld.erzeuge("an", 30); 
  // The free-text field is defined but never given a value before it is appended.
  datensatz.append(feld.gibString());
  //Adresse des Bearbeiters 
  if ( quittungAnSSE2_VU || technischerEmpfaenger.vudl.charAt(0) == 'V' )
  {
    //Identifikationsart
    if ( quittungAnSSE2 )
    {
      // 2098 is used whenever SSE2 addressing applies; since quittungAnSSE2_VU implies
      // quittungAnSSE2, 0098 is reached only through a receiver VUDL starting with 'V' without
      // SSE2 addressing.
      feld.erzeuge("an", 4); feld.belege("2098");
      datensatz.append(feld.gibString());
    } else
    {
      feld.erzeuge("an", 4); feld.belege("0098");
      datensatz.append(feld.gibString());
    }

    //Bearbeiter
    feld.erzeuge("an", 5); feld.belege(nInfo.gibSenderVUDL());
    datensatz.append(feld.gibString());

    //Ordnungsnummer
    feld.erzeuge("an", 21); feld.belege(nInfo.gibAbsDO());
    // This branch declares 4 + 5 + 21 = 30 characters.
    datensatz.append(feld.gibString());
  }
  else  // nicht VU-orientiert und technischer Empfänger beginnt nicht mit 'V'
  {
    // Reached only when quittungAnSSE2_VU is false and the receiver VUDL does not start with 'V',
    // so quittungAnSSE2 can be true here only because the sender VUDL itself counts as SSE2.
    if ( quittungAnSSE2 )
    {
      //Identifikationsart
      feld.erzeuge("an", 4); feld.belege(nInfo.gibSenderVUDL());
      // The sender VUDL fills one 4-character field here, while the other path uses "00" plus a
      // 2-character field; both give 4 characters before the 26-character field, so this branch
      // also totals 30.
      datensatz.append(feld.gibString());
    } else
    {
      //Bankleitzahlbereich
      feld.erzeuge("an", 2); feld.belege("00");
      datensatz.append(feld.gibString());
      //Bearbeiter
      feld.erzeuge("an", 2); feld.belege(nInfo.gibSenderVUDL());
      datensatz.append(feld.gibString());
    }
    //Ordnungsnummer
    feld.erzeuge("an", 26); feld.belege(nInfo.gibSenderVUGDLP());
    datensatz.append(feld.gibString());
  }
  //Ordnungsnummer
  feld.erzeuge("an", 30);
  // The original number is used only if it is non-null and not blank after trim; for example "   "
  // falls back to gibOrdnungsnummer().
  if ( nInfo.gibOriginalOrdnungsnummer() != null &&
       nInfo.gibOriginalOrdnungsnummer().trim().length() > 0
     )
    feld.belege(nInfo.gibOriginalOrdnungsnummer());
  else
    feld.belege(nInfo.gibOrdnungsnummer());
  datensatz.append(feld.gibString());
  //Balkencode
  feld.erzeuge("an", 4);
  // The bar code field is appended without a value.
  datensatz.append(feld.gibString());
  //Landeskennzeichen
  feld.erzeuge("an", 3); feld.belege(nInfo.gibLaenderkennzeichen());
  datensatz.append(feld.gibString());
  //SFR-Kennzeichen
  feld.erzeuge("an", 12); feld.belege(nInfo.gibKennzeichen());
  datensatz.append(feld.gibString());
  //VSNR
  feld.erzeuge("an", 35); feld.belege(nInfo.gibVSNR());
  datensatz.append(feld.gibString());
  //Freiraum
  feld.erzeuge("an", 12); 
  datensatz.append(feld.gibString());
  
  return OK;

} // end erzeugeDatensatz4001_1_R2013 




/*-------------------------------------------------------------------------
 * 
 *  DS4001_2
 *-----------------------------------------------------------------------*/

private static int erzeugeDatensatz4001_2_R2013( StringBuffer        datensatz,
                                                 SN_Nachrichteninfo nInfo,
                                                 SN_Data_VUDL technischerEmpfaenger )
{
SN_FNE_Feld        feld;


  feld = new SN_FNE_Feld();
  datensatz.setLength(0);

  // Satzart 4001
  feld.erzeuge("n", 4); feld.belege("4001");
  datensatz.append(feld.gibString());
  //Satzlänge
  feld.erzeuge("n", 3); feld.belege("4");
  datensatz.append(feld.gibString());
  //VU-Nummer
  feld.erzeuge("an", 5); feld.belege(nInfo.gibVUNummer());
  datensatz.append(feld.gibString());
  //Versicherungsscheinnummer
  feld.erzeuge("an", 17); feld.belege(nInfo.gibVersicherungsscheinnummer());
  datensatz.append(feld.gibString());
  //VU-Schadennummer
  feld.erzeuge("an", 20); feld.belege(nInfo.gibSchadennummer());
  datensatz.append(feld.gibString());
  //Aktenzeichen
  feld.erzeuge("an", 20); feld.belege(nInfo.gibAktenzeichen());
  datensatz.append(feld.gibString());
  //Auswahlkennzeichen
  feld.erzeuge("n", 1); feld.belege("2");
  // The value "2" sits at the same offset, 69, as the "1" written in the first 4001 record, which
  // tells the two 4001 records apart.
  datensatz.append(feld.gibString());
  //Referenz Datenlieferung
  feld.erzeuge("an", 25); feld.belege(nInfo.gibVUReferenz());
  datensatz.append(feld.gibString());
  //Empfangsdatum
  Calendar etCal = Calendar.getInstance(TimeZone.getTimeZone("ECT"));
  etCal.setTime(new Date());

  SimpleDateFormat datumFormat = new SimpleDateFormat("ddMMyyyy");
  // Setting the zone on each formatter is needed because getTime returns a zone-free instant,
  // which would otherwise be formatted in the JVM default zone; "ddMMyyyy" gives eight digits with
  // no separators and "HHmmss" a 24-hour time such as 140509.
  datumFormat.setTimeZone(etCal.getTimeZone());
  feld.erzeuge("d8", 8); 
  feld.belege(datumFormat.format(etCal.getTime()));
  datensatz.append(feld.gibString());
  
  // Empfangsuhrzeit in mitteleuropäischer Zeit
  SimpleDateFormat zeitFormat = new SimpleDateFormat("HHmmss");
  zeitFormat.setTimeZone(etCal.getTimeZone());
  feld.erzeuge("u6", 6); 
  feld.belege(zeitFormat.format(etCal.getTime()));
  datensatz.append(feld.gibString());

  //Pruefsumme
  feld.erzeuge("an", 2); feld.belege("06");
  datensatz.append(feld.gibString());
  //Quellkennzeichen
  feld.erzeuge("an", 1); 
  datensatz.append(feld.gibString());
  // Hinweis auf R2013
  feld.erzeuge("n", 4); feld.belege("2013");
  datensatz.append(feld.gibString());
  //Freiraum/Reserve
  feld.erzeuge("an", 30); 
  datensatz.append(feld.gibString());
  // Kennzeichen 'Datensatz weitergeleitet'
  feld.erzeuge("an", 1); feld.belege("0");
  datensatz.append(feld.gibString());
  //Freiraum/Reserve
  feld.erzeuge("an", 109); 
  // The widths add up to 69 + 1 + 25 + 8 + 6 + 2 + 1 + 4 + 30 + 1 + 109 = 256.
  datensatz.append(feld.gibString());
  
  return OK;

} // end erzeugeDatensatz4001_2_R2013




/*-------------------------------------------------------------------------
 *
 *  DS4052_R2003
 *-----------------------------------------------------------------------*/

private static int erzeugeDatensatz4052R2003( StringBuffer        datensatz,
                                              SN_Nachrichteninfo nInfo )
{
SN_FNE_Feld        feld;

  feld = new SN_FNE_Feld();
  // Emptying the shared buffer first keeps the earlier records out of this one.
  datensatz.setLength(0);

  //Satzart
  feld.erzeuge("n", 4); feld.belege("4052");
  datensatz.append(feld.gibString());
  //Satzlänge
  feld.erzeuge("n", 3); feld.belege("1");
  datensatz.append(feld.gibString());
  //VU-Nummer
  feld.erzeuge("an", 5); feld.belege(nInfo.gibVUNummer());
  datensatz.append(feld.gibString());
  //Versicherungsscheinnummer
  feld.erzeuge("an", 17); feld.belege(nInfo.gibVersicherungsscheinnummer());
  datensatz.append(feld.gibString());
  //VU-Schadennummer
  feld.erzeuge("an", 20); feld.belege(nInfo.gibSchadennummer());
  datensatz.append(feld.gibString());
  //Aktenzeichen
  feld.erzeuge("an", 20); feld.belege(nInfo.gibAktenzeichen());
  datensatz.append(feld.gibString());
  //Sparte
  feld.erzeuge("n", 1); feld.belege("1");
  datensatz.append(feld.gibString());
  //NachrichtenTyp
  feld.erzeuge("an", 3); feld.belege("004");
  datensatz.append(feld.gibString());
  //Restfeld
  feld.erzeuge("an", 183); 
  // The 183-character rest field fills the record to 4 + 3 + 5 + 17 + 20 + 20 + 1 + 3 + 183 = 256.
  datensatz.append(feld.gibString());

  return OK;

} // end erzeugeDatensatz4052R2003




/*-------------------------------------------------------------------------
 *
 *  DS4850R2000
 *-----------------------------------------------------------------------*/

private static int erzeugeDatensatz4850R2000( StringBuffer        datensatz,
                                              SN_Nachrichteninfo nInfo )
{
SN_FNE_Feld        feld;


  feld = new SN_FNE_Feld();
  datensatz.setLength(0);

  //Satzart
  feld.erzeuge("n", 4); feld.belege("4850");
  datensatz.append(feld.gibString());
  //Satzlänge
  feld.erzeuge("n", 3); feld.belege("1");
  datensatz.append(feld.gibString());
  //VU-Nummer
  feld.erzeuge("an", 5); feld.belege(nInfo.gibVUNummer());
  datensatz.append(feld.gibString());
  //Versicherungsscheinnummer
  feld.erzeuge("an", 17); feld.belege(nInfo.gibVersicherungsscheinnummer());
  datensatz.append(feld.gibString());
  //VU-Schadennummer
  feld.erzeuge("an", 20); feld.belege(nInfo.gibSchadennummer());
  datensatz.append(feld.gibString());
  //Aktenzeichen
  feld.erzeuge("an", 20); feld.belege(nInfo.gibAktenzeichen());
  datensatz.append(feld.gibString());
  //Sparte
  feld.erzeuge("n", 1); feld.belege("1");
  datensatz.append(feld.gibString());
  //Auskunftsart
  feld.erzeuge("an", 2); feld.belege("AA");
  datensatz.append(feld.gibString());
  //Bearbeitungsdatum
  feld.erzeuge("an", 8); feld.belege(nInfo.gibSendeDatum());
  // Date and time are copied as plain "an" fields from the message info's send values, unlike the
  // 4001_2 receipt time, which is generated at build time.
  datensatz.append(feld.gibString());
  //Bearbeitungsuhrzeit
  feld.erzeuge("an", 6); feld.belege(nInfo.gibSendeUhrzeit());
  datensatz.append(feld.gibString());
  //Inhalt
  feld.erzeuge("an", 170); 
  // The content field is left without a value; the widths add up to 256.
  datensatz.append(feld.gibString());

  return OK;

} // end erzeugeDatensatz4850


                           
                           
/*-------------------------------------------------------------------------
 *
 *  DS4999R2003
 *-----------------------------------------------------------------------*/

private static int erzeugeDatensatz4999R2003(StringBuffer datensatz,
                                       int anzahlSaetze )
{
SN_FNE_Feld        feld;


  feld = new SN_FNE_Feld();
  datensatz.setLength(0);

  //Satzart
  feld.erzeuge("n", 4); feld.belege("4999");
  datensatz.append(feld.gibString());
  //Satzlänge
  feld.erzeuge("n", 3); feld.belege("3");
  datensatz.append(feld.gibString());
  //Anzahl Sätze
  feld.erzeuge("n", 10); feld.belege(String.valueOf(anzahlSaetze));
  // anzahlSaetze is written as its decimal string into a 10-digit numeric field.
  datensatz.append(feld.gibString());
  //Restfeld
  feld.erzeuge("n", 1); feld.belege("1");
  datensatz.append(feld.gibString());
  feld.erzeuge("an", 238); 
  // The widths add up to 4 + 3 + 10 + 1 + 238 = 256.
  datensatz.append(feld.gibString());

  return OK;

} // end erzeugeDatensatz4999


}  // end class
