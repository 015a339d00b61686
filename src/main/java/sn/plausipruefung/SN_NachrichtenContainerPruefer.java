/*
 * Checks a message held as a byte array in record-sized blocks and fills its shared
 * nachrichtenInfo. pruefeUndFuelle is the entry point. It checks the leading Vorsatz (two of them
 * for release 2013), then the trailing Nachsatz. It then walks the logical units in between and
 * checks each for structure, record technique and business rules. The methods share the message
 * bytes, the parsed records, the release and the steuerung message type as state. The first error
 * found stops most checks, and every error goes into the caller's SN_FehlerListe.
 */
package sn.plausipruefung;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.hilfsklassen.SN_Release;

/**
 * Validator for one message container; a method returns false as soon as it has added a blocking
 * error to the list it was given.
 */
public class SN_NachrichtenContainerPruefer extends SN_NachrichtenContainer
{

  public SN_NachrichtenContainerPruefer(SN_Nachrichteninfo nachr)
    throws SN_Exception
  {
    // The superclass takes the message info; the bytes, record length and record list used below
    // are fields of that superclass.
    super(nachr);
  }

  // Fuellt die wichtigsten - zunaechst fest adressierten - Daten
  // entsprechend der SN-A und SN-R Definition in die Nachrichteninfo ab,
  // macht aber noch nichts mit Veraenderungen, die sich durch
  // Logische Einheiten ergeben
  private void fuelleNachrichtenInfoHardCoded()
  {
    int i = 0;

    // With fewer than two records' worth of bytes nothing is filled; the fixed offsets below read
    // up to byte 324.
    if (nachricht.length < 2 * satzLaenge)
      return;

    StringBuffer buf = new StringBuffer();
    // Copies bytes 263 to 267 one by one, casting each byte straight to a char rather than
    // decoding through a charset.
    for (i = 263; i < 268; i++)
      buf.append((char) nachricht[i]);

    // VU-Nummer SN-A Position 263 Laenge 5
    nachrichtenInfo.setzeVUNummer(buf.toString().trim());
    SN_Data_String hilfsString = new SN_Data_String();

    // Versicherungsscheinnummer
    hilfsString.s = holeWert(nachricht, 268, 17);
    // holeWert gives "" when the range lies outside the array, so the setter is skipped; a field
    // of blanks is not empty here and is stored trimmed to "".
    if (hilfsString.s.length() != 0)
      nachrichtenInfo.setzeVersicherungsscheinnummer(hilfsString.s.trim());

    // Schadennummer
    hilfsString = new SN_Data_String();
    hilfsString.s = holeWert(nachricht, 285, 20);
    if (hilfsString.s.length() != 0)
      nachrichtenInfo.setzeSchadennummer(hilfsString.s.trim());

    // Aktenzeichen SN-A Position 305 Laenge 20
    hilfsString = new SN_Data_String();
    hilfsString.s = holeWert(nachricht, 305, 20);
    if (hilfsString.s.length() != 0)
      nachrichtenInfo.setzeAktenzeichen(hilfsString.s.trim());
  }

  /**
   * Decodes laenge bytes from offset with the platform default charset. Any exception, such as a
   * range past the array end, yields "" instead, so callers never see null or an exception.
   */
  private static final String holeWert(byte[] bytearray, int offset,
    int laenge)
  {
    String rueckgabewert = "";
    String tmp = "";

    try
    {
      tmp = new String(bytearray, offset, laenge);
    }
    catch (Exception e)
    {
      return rueckgabewert;
    }

    return tmp;
  }

  private void fuelleNachrichtenInfo()
    throws SN_Exception
  {
    // Reads the field the unit mapping returns for index 9 in the current release from the first
    // 4200 record and stores it as the Schadendatum; needs release to be set already.
    String schadenDatum = gibDatensatzFeldWert("4200", 1, null, nachrichtenInfo.gibUFabrik().gibFeldNummer(9, release));
    nachrichtenInfo.setzeSchadendatum(schadenDatum);
  }

  /**
   * Checks the first record as Vorsatz (and for release 2013 also the second), determines the
   * release and binds steuerung. Every failure adds one structure error and returns false, except
   * when the factory returns no Vorsatz definition at all, which throws instead.
   */
  private boolean pruefeVorsatz(SN_FehlerListe fehlerListe)
    throws SN_Exception
  {
    boolean fehlerAufgetreten = false;
    SN_Fehler fehler = null;
    int i = 0;
    // The version is read from the record starting at offset 0 and selects which Vorsatz
    // definition the factory returns.
    String versionsNummer = gibVersionsNummer(0);

    SN_Satzart vorsatz = null;
    try
    {
      vorsatz = SN_SatzartenFabrik.gibSatzart(SN_SatzartenFabrik.vorsatz,
        gibDeckung(0, SN_SatzartenFabrik.vorsatz), 1, versionsNummer);
    }
    catch (SN_Exception ex)
    {
      // 30 Vorsatz fehlt
      fehler = new SN_StrukturFehler(30, SN_SatzartenFabrik.vorsatz, nachrichtenInfo);
      fehler.setzeSatzNummer(1);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }

    // A null result, as opposed to an exception, means the record definitions themselves lack a
    // Vorsatz, so this is a configuration error, not a message error.
    if (vorsatz == null)
      throw new SN_DatensatzDateiException("Kein Vorsatz definiert", SN_SatzartenFabrik.vorsatz);

    String vorsatzBezeichner = vorsatz.gibBezeichner();
    // The first four bytes of the message must equal the first four characters of the expected
    // identifier, compared byte-to-char; the identifier needs at least four characters.
    for (i = 0; i < 4; i++)
    {
      if (vorsatzBezeichner.charAt(i) != (char) nachricht[i])
      {
        // 30 Vorsatz fehlt
        fehler = new SN_StrukturFehler(30, vorsatzBezeichner, nachrichtenInfo);
        fehler.setzeSatzNummer(1);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }
    }

    // Sonderbehandlung Release 2000
    release = SN_Release.getReleaseVorsatz(versionsNummer);
    nachrichtenInfo.setzeRelease(release);
    // Release 2013 has a second Vorsatz right after the first, so at least two full records must
    // be present.
    if (release.equals("2013") && nachricht.length < 2 * satzLaenge)
    {
      fehlerListe.hinzufuegenFehler(new SN_StrukturFehler(27, null, "Nachricht ist mit " + nachricht.length + " Bytes zu kurz",nachrichtenInfo));
      return false;
    }

    // Release 2000 keeps the value derived from the version; any other release is replaced by the
    // trimmed value of gibRelease before it is validated.
    if (!release.equals("2000"))
      release = gibRelease().trim();

    if (!SN_NachrichtenTypFabrik.pruefeRelease(release))
    {
      // 37 Release aus A/R-Datei nicht definiert
      fehler = new SN_StrukturFehler(37, SN_SatzartenFabrik.vorsatz, 
        "Releasenummer " + release + " nicht definiert", nachrichtenInfo);
      fehler.setzeSatzNummer(1);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }

    // Stored again because the release may have changed since the first setzeRelease above.
    nachrichtenInfo.setzeRelease(release);

    // Wenn wir hier angekommen sind, ist der Vorsatz (fast) Ok
    dsVorsatz1 = new SN_Datensatz(vorsatzBezeichner, vorsatz, nachrichtenInfo, 0);

    // steuerung referenzieren
    if (steuerung == null)
    {
      try
      {
        steuerung = SN_NachrichtenTypFabrik.gibSteuerung("Steuerung", release);
      }
      catch (SN_NachrichtenTypException ex)
      {
        fehler = new SN_StrukturFehler(28, SN_SatzartenFabrik.vorsatz,
          "Nachrichtentyp Steuerung nicht definiert", nachrichtenInfo);
        fehler.setzeSatzNummer(1);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }
    }

    // Vorsatz muss in der Steuerung definiert sein
    SN_NachrichtenFeld vorsatzNf = steuerung.gibFeldNachName(vorsatzBezeichner);
    if (vorsatzNf == null)
    {
      fehler = new SN_StrukturFehler(24,vorsatzBezeichner,nachrichtenInfo);
      dsVorsatz1.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }

    String versionSatzart = vorsatzNf.gibVersionsNummer();
    if (!versionsNummer.equals(versionSatzart))
    {
      // Versionsnummernfehler [38]
      fehler = new SN_StrukturFehler(38,vorsatzBezeichner,nachrichtenInfo);
      dsVorsatz1.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }

    // Sonderbehandlung Release 2013 -> Zweiter Vorsatz
    if (release.equals("2013"))
    {
      // The second Vorsatz starts one record length in; the same checks as for the first are
      // repeated with that offset and with sequence number 2 in the factory call.
      versionsNummer = gibVersionsNummer(satzLaenge);

      vorsatz = null;
      try
      {
        vorsatz = SN_SatzartenFabrik.gibSatzart(SN_SatzartenFabrik.vorsatz,
          gibDeckung(satzLaenge, SN_SatzartenFabrik.vorsatz), 2, versionsNummer);
      }
      catch (SN_Exception ex)
      {
        // 30 Vorsatz fehlt
        fehler = new SN_StrukturFehler(30,SN_SatzartenFabrik.vorsatz,nachrichtenInfo);
        fehler.setzeSatzNummer(1);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      if (vorsatz == null)
        throw new SN_DatensatzDateiException("Kein Vorsatz definiert", SN_SatzartenFabrik.vorsatz);

      vorsatzBezeichner = vorsatz.gibBezeichner();
      for (i = 0; i < 4; i++)
      {
        if (vorsatzBezeichner.charAt(i) != (char) nachricht[satzLaenge + i])
        {
          // 30 Vorsatz fehlt
          fehler = new SN_StrukturFehler(30, vorsatzBezeichner, nachrichtenInfo);
          fehler.setzeSatzNummer(1);
          fehlerListe.hinzufuegenFehler(fehler);
          return false;
        }
      }

      // Kept for pruefeTechnischeKorrektheitVorsatz2, which pruefeUndFuelle calls only for release
      // 2013.
      dsVorsatz2 = new SN_Datensatz(vorsatzBezeichner, vorsatz, nachrichtenInfo,
          satzLaenge);

        vorsatzNf = steuerung.gibFeldNachName(vorsatzBezeichner);
        if (vorsatzNf == null)
        {
          fehler = new SN_StrukturFehler(24, vorsatzBezeichner, nachrichtenInfo);
          dsVorsatz2.fuelleFehlerDaten(fehler);
          fehlerListe.hinzufuegenFehler(fehler);
          return false;
        }

        versionSatzart = vorsatzNf.gibVersionsNummer();
        if (!versionsNummer.equals(versionSatzart))
        {
          // Versionsnummernfehler [38]
          fehler = new SN_StrukturFehler(38, vorsatzBezeichner, nachrichtenInfo);
          dsVorsatz2.fuelleFehlerDaten(fehler);
          fehlerListe.hinzufuegenFehler(fehler);
          return false;
        }
      } // Ende Release 2013 Sonderbehandlung

    // Nothing in this method sets fehlerAufgetreten, so reaching this line returns true.
    return !fehlerAufgetreten;
  }

  /**
   * Checks that the last record is the Nachsatz, reads the record count from it and checks the
   * message length against that count. Errors 29 do not stop the later checks; the method then
   * returns false at the end.
   */
  private boolean pruefeNachsatz(SN_FehlerListe fehlerListe)
    throws SN_Exception
  {
    boolean fehlerAufgetreten = false;

    int l = nachricht.length;
    // Version and coverage are both read from the record that starts one record length before the
    // end of the message.
    String versionsNummer = gibVersionsNummer(nachricht.length - satzLaenge);
    String deckung = gibDeckung(nachricht.length - satzLaenge, SN_SatzartenFabrik.nachsatz);
    SN_Satzart nachsatz = null;
    SN_Fehler fehler = null;

    try
    {
      nachsatz = SN_SatzartenFabrik.gibNachsatz(versionsNummer, deckung);
    }
    catch (SN_Exception ex)
    {
      // 31 Nachsatz fehlt
      fehler = new SN_StrukturFehler(31, SN_SatzartenFabrik.nachsatz, nachrichtenInfo);
      fehlerListe.hinzufuegenFehler(fehler);
      fehler.setzeSatzNummer(1);
      return false;
    }

    if (nachsatz == null)
      throw new SN_DatensatzDateiException("Kein Nachsatz definiert", SN_SatzartenFabrik.nachsatz);

    String nachsatzBezeichner = nachsatz.gibBezeichner();

    int anfangNachsatz = nachricht.length - satzLaenge;
    int i;
    for (i = 0; i < 4; i++)
    {
      // Compares the first four bytes of the last record with the Nachsatz identifier, like the
      // Vorsatz check.
      if (nachsatzBezeichner.charAt(i) != (char) nachricht[anfangNachsatz + i])
      {
        // 31 Nachsatz fehlt
        fehlerListe.hinzufuegenFehler(new SN_StrukturFehler(31, nachsatzBezeichner, nachrichtenInfo));
        return false;
      }
    }

    // Anzahl Datensaetze aus dem Nachsatz lesen
    if (i == 4)
    {
      // Field index 10 of the unit mapping holds the record count. If it does not parse as an
      // integer, the exception is swallowed and anzahlDatensaetze keeps whatever value it had
      // before.
      SN_DatenFeld anzahlDf = nachsatz.gibDatenFeld(nachrichtenInfo.gibUFabrik().gibFeldNummer(10, release));
      try
      {
        anzahlDatensaetze = Integer.parseInt(anzahlDf.gibWert(nachricht,
                anfangNachsatz));
      }
      catch (NumberFormatException e)
      {
      }
    }

    // 29 Anzahl offenbar 0
    if (anzahlDatensaetze == 0)
    {
      // A count of 0 is reported but does not end the method.
      fehlerListe.hinzufuegenFehler(new SN_StrukturFehler(29, nachsatzBezeichner, nachrichtenInfo));
      fehlerAufgetreten = true;
    }

    // vsns counts the framing records: one Vorsatz and the Nachsatz, or two Vorsaetze and the
    // Nachsatz for release 2013.
    int vsns = 2;
    if (nachrichtenInfo.gibRelease().equals("2013"))
      vsns = 3;

    // 29 Nachricht zu kurz
    if (anzahlDatensaetze > 0 && (anzahlDatensaetze + vsns) * satzLaenge > nachricht.length)
    {
      // Example: 5 data records in release 2013 need (5 + 3) times satzLaenge bytes, so a shorter
      // message gets error 29.
      fehlerListe.hinzufuegenFehler(new SN_StrukturFehler(29, nachsatzBezeichner,
              "Nachricht ist zu kurz fuer " + anzahlDatensaetze +
                " Datensaetze", nachrichtenInfo));
      fehlerAufgetreten = true;
    }

    dsNachsatz = new SN_Datensatz(nachsatzBezeichner, nachsatz, nachrichtenInfo, anfangNachsatz);

    // steuerung referenzieren
    if (steuerung == null)
    {
      try
      {
        SN_NachrichtenTypFabrik.gibSteuerung("Steuerung", release);
      }
      catch (SN_NachrichtenTypException ex)
      {
        fehler = new SN_StrukturFehler(28, SN_SatzartenFabrik.nachsatz,
          "Nachrichtentyp Steuerung nicht definiert", nachrichtenInfo);
        fehler.setzeSatzNummer(1);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }
    }

    // Like the Vorsatz, the Nachsatz must be defined in steuerung with a matching version (errors
    // 24 and 38).
    SN_NachrichtenFeld nachsatzNf = steuerung.gibFeldNachName(nachsatzBezeichner);
    if (nachsatzNf == null)
    {
      fehler = new SN_StrukturFehler(24, nachsatzBezeichner, nachrichtenInfo);
      dsNachsatz.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }

    String versionSatzart = nachsatzNf.gibVersionsNummer();
    if (!versionsNummer.equals(versionSatzart))
    {
      // Versionsnummernfehler [38]
      fehler = new SN_StrukturFehler(38, nachsatzBezeichner, nachrichtenInfo);
      dsNachsatz.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }

    return !fehlerAufgetreten;
  }

  /**
   * Decides whether zweiter may directly follow erster. It checks the record type order first and
   * then the sequence numbers. Identical types continue counting, a change of type or of address
   * mark plus partner reference restarts at 1, and a full set of partial records wraps.
   */
  private boolean pruefeReihenfolge(SN_Datensatz erster,
    SN_Datensatz zweiter, SN_FehlerListe fehlerListe)
  {
    int ersterSatzNummer = 0;
    int zweiterSatzNummer = 0;
    SN_Fehler fehler = null;

    try
    {
      String ersterSatzart = erster.gibBezeichner();
      String zweiterSatzart = zweiter.gibBezeichner();

      String ersterAdressKennzeichen = erster.gibAdressKennzeichen();
      String ersterPartnerReferenz = erster.gibPartnerReferenz();
      // The key joins address mark and partner reference. It is null only when both are null; if
      // just one is null, string concatenation puts the text "null" into the key.
      String ersterAkPr = ersterAdressKennzeichen == null && ersterPartnerReferenz == null ? null : ersterAdressKennzeichen + ersterPartnerReferenz;

      String zweiterAdressKennzeichen = zweiter.gibAdressKennzeichen();
      String zweiterPartnerReferenz = zweiter.gibPartnerReferenz();
      String zweiterAkPr = zweiterAdressKennzeichen == null && zweiterPartnerReferenz == null ? null : zweiterAdressKennzeichen + zweiterPartnerReferenz;

      ersterSatzNummer = erster.gibSatzNummer();
      // Sequence numbers must be positive; 0 or less gives error 35 for whichever record carries
      // it.
      if (ersterSatzNummer <= 0)
      {
        fehler = new SN_StrukturFehler(35, ersterSatzart, nachrichtenInfo);
        erster.fuelleFehlerDaten(fehler);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      zweiterSatzNummer = zweiter.gibSatzNummer();
      if (zweiterSatzNummer <= 0)
      {
        fehler = new SN_StrukturFehler(35, zweiterSatzart, nachrichtenInfo);
        zweiter.fuelleFehlerDaten(fehler);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      // The message type decides which record type may follow which; a disallowed pair gives error
      // 20 on the second record.
      if (!nachrichtenTyp.aufeinanderFolgend(ersterSatzart, zweiterSatzart))
      {
        // 20 Reihenfolgenfehler
        fehler = new SN_StrukturFehler(20, zweiterSatzart, 
          zweiterSatzart + " nicht erlaubt nach " + ersterSatzart, nachrichtenInfo);
        zweiter.fuelleFehlerDaten(fehler);

        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      // On any change of record type the new block must start at sequence number 1 (error 34), and
      // nothing further is checked.
      if (!ersterSatzart.equals(zweiterSatzart))
      {
        // Bei Blockwechsel und Einzelsatzarten muss die Satznummer des
        // zweiten Blocks eine 1 sein
        if (zweiterSatzNummer != 1)
        {
          fehler = new SN_StrukturFehler(34, zweiterSatzart, 
            "Datensatz hat Satznummer " + zweiterSatzNummer + ", Satznummer 1 " +
                "wurde erwartet", nachrichtenInfo);
          zweiter.fuelleFehlerDaten(fehler);
          fehlerListe.hinzufuegenFehler(fehler);
          return false;
        }
        return true;
      }

      // Gleiche Satzartennummer
      if (ersterAkPr == null || zweiterAkPr == null)
      {
        // Example: a type with 3 partial records, erster at 3 and no key: ersterSatzNummer becomes
        // 0, so zweiter must be 1. With erster at 2, zweiter must be 3. Types 4900, 4910 and 4950
        // never wrap.
        if (ersterSatzart.equals(zweiterSatzart) &&
          ersterSatzNummer == erster.gibSatzart().gibAnzahlTeilDatensaetze()
          && !ersterSatzart.equals("4900") && !ersterSatzart.equals("4910") && !ersterSatzart.equals("4950"))

          ersterSatzNummer = 0;

        if (zweiterSatzNummer == ersterSatzNummer + 1)
          return true;

        // 20 Reihenfolge - Satznummer passt nicht
        fehler = new SN_StrukturFehler(20, zweiterSatzart, "Datensatz hat Satznummer "
          + zweiterSatzNummer + ", Satznummer " + (ersterSatzNummer + 1) + " wurde erwartet",
          nachrichtenInfo);
        zweiter.fuelleFehlerDaten(fehler);

        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      // Gleiche Satzart und gleiches AkPr
      if (ersterAkPr.equals(zweiterAkPr))
      {
        // Normalfall: Objekt bleibt gleich -> einfach hochzaehlen
        if (ersterSatzNummer + 1 != zweiterSatzNummer)
        {
          // Nur bei 4100 ausserhalb von Nachrichtentyp 45 muss die
          // Satznummer fortlaufend sein
          if (ersterSatzart.equalsIgnoreCase("4100") && nachrichtenInfo.gibNachrichtentyp() != 45)
          {
          // 20 Reihenfolge - Satznummer passt nicht
          fehler = new SN_StrukturFehler(20, zweiterSatzart, "Datensatz hat Satznummer "
            + zweiterSatzNummer + ", Satznummer " + (ersterSatzNummer + 1) + " wurde erwartet",
            nachrichtenInfo);
          zweiter.fuelleFehlerDaten(fehler);

          fehlerListe.hinzufuegenFehler(fehler);
          return false;
          }
        }
        return true;
      }

      // Neues AkPr -> Satznummer 1 erwartet
      if (zweiterSatzNummer != 1)
      {
        // A different key starts a new object, whose first record must carry sequence number 1.
        fehler = new SN_StrukturFehler(34, zweiterSatzart, 
          "Datensatz hat Satznummer " + zweiterSatzNummer + ", Satznummer 1 " +
              "wurde erwartet", nachrichtenInfo);
        zweiter.fuelleFehlerDaten(fehler);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      // Wenn hier angelangt war der Wechsel in Ordnung
      return true;
    }
    catch (NumberFormatException e)
    {
      // Nicht numerische Werte gelten hier nicht als Reihenfolgefehler
    }
    // Any NumberFormatException inside the checks above ends the comparison as passed.
    return true;
  }

  // Technische Pruefung aller Datensaetze; Fehler werden dem jeweiligen
  // Datensatz zugeordnet
  private boolean pruefeTechnischeKorrektheit(SN_FehlerListe fehlerListe)
  {
    boolean ergebnis = true;
    SN_Datensatz zuPruefen = null;

    int anzahlSaetze = datensaetze.size();
    for (int i = 0; i < anzahlSaetze; i++)
    {
      // Size before the check marks which list entries this record's check adds, so exactly those
      // get the record's data attached.
      int anzahlFehlerVorher = fehlerListe.gibGroesse();
      zuPruefen = (SN_Datensatz) datensaetze.elementAt(i);
      if (!zuPruefen.pruefe(fehlerListe))
      {
        int anzahlFehlerNachher = fehlerListe.gibGroesse();
        // Von nun an jeden Fehler diesem Datensatz zuordnen
        for (int j = anzahlFehlerVorher; j < anzahlFehlerNachher; j++)
          zuPruefen.fuelleFehlerDaten(fehlerListe.gibFehler(j));
        // A failing record does not stop the loop; every record is checked and the result is false
        // if any failed.
        ergebnis = false;
      }
    }
    return ergebnis;
  }

  /**
   * Same error-attaching pattern as pruefeTechnischeKorrektheit, but for the first Vorsatz only;
   * dsVorsatz1 must have been set by pruefeVorsatz.
   */
  private boolean pruefeTechnischeKorrektheitVorsatz1(SN_FehlerListe fehlerListe)
  {
    boolean ergebnis = true;

    int anzahlFehlerVorher = fehlerListe.gibGroesse();
    if (!dsVorsatz1.pruefe(fehlerListe))
    {
      int anzahlFehlerNachher = fehlerListe.gibGroesse();
      for (int j = anzahlFehlerVorher; j < anzahlFehlerNachher; j++)
        dsVorsatz1.fuelleFehlerDaten(fehlerListe.gibFehler(j));
      ergebnis = false;
    }	  
    return ergebnis;
  }

  /**
   * Second-Vorsatz variant; dsVorsatz2 exists only for release 2013, so callers must restrict it
   * to that release.
   */
  private boolean pruefeTechnischeKorrektheitVorsatz2(SN_FehlerListe fehlerListe)
  {
    boolean ergebnis = true;

    int anzahlFehlerVorher = fehlerListe.gibGroesse();
    if (!dsVorsatz2.pruefe(fehlerListe))
    {
      int anzahlFehlerNachher = fehlerListe.gibGroesse();
      for (int j = anzahlFehlerVorher; j < anzahlFehlerNachher; j++)
        dsVorsatz2.fuelleFehlerDaten(fehlerListe.gibFehler(j));
      ergebnis = false;
    }	  
    return ergebnis;
  }

  /**
   * Nachsatz variant; dsNachsatz is set by pruefeNachsatz, which must run first.
   */
  private boolean pruefeTechnischeKorrektheitNachsatz(SN_FehlerListe fehlerListe)
  {
    boolean ergebnis = true;

    int anzahlFehlerVorher = fehlerListe.gibGroesse();
    if (!dsNachsatz.pruefe(fehlerListe))
    {
      int anzahlFehlerNachher = fehlerListe.gibGroesse();
      for (int j = anzahlFehlerVorher; j < anzahlFehlerNachher; j++)
        dsNachsatz.fuelleFehlerDaten(fehlerListe.gibFehler(j));
      ergebnis = false;
    }	  
    return ergebnis;
  }

  /**
   * Applies fixed business rules to the current logical unit. Rules 1 and 2 apply only to message
   * type Schadenmeldung and only when the factory enables them; the attachment rule applies to
   * every type. The first failing rule adds one error and returns false.
   */
  private boolean pruefeFachlicheKorrektheit(SN_FehlerListe fehlerListe) throws SN_Exception
  {
    SN_Fehler fehler = null;

    // Einige feste Regeln
    if (nachrichtenTyp.gibNachrichtenTyp().equals("Schadenmeldung"))
    {
      // Regel 1: Ohne amtliches Kennzeichen muessen Partnerdaten ausreichend belegt sein
      SN_Datensatz partnerDaten = null;
      // Field index 0 of the Vorsatz is read as the official registration mark and is used by both
      // rules.
      String amtlKennzeichen = dsVorsatz1.gibWert( nachrichtenInfo.gibUFabrik().gibFeldNummer(0, release) );
      if (SN_NachrichtenTypFabrik.gibRegel1())
      {
      // Rule 1 applies only when the registration mark is empty.
      if (amtlKennzeichen.equals(""))
      {
        // The partner record is searched by role code 01, then 31, then 61, taking the first
        // found; it supplies name and address.
        partnerDaten = gibDatensatz(SN_SatzartenFabrik.partnerdaten, 1, "01");
        if (partnerDaten == null)
        {
          partnerDaten = gibDatensatz(SN_SatzartenFabrik.partnerdaten, 1, "31");
          if (partnerDaten == null)
            partnerDaten = gibDatensatz(SN_SatzartenFabrik.partnerdaten, 1, "61");
        }

        // Any first partner record, whatever its role code, supplies the policy and claim numbers.
        SN_Datensatz partDaten = gibDatensatz(SN_SatzartenFabrik.partnerdaten, 1, null);

        // Entweder Versicherungsscheinnummer oder Schadennummer, oder
        // Nachname, PLZ, Ort und Strasse muessen vorhanden sein
        boolean entwederTeilErfuellt = false;

        // Rule 1 is met by either a policy number or a claim number (field indices 2 and 3) on the
        // first partner record.
        if (partDaten != null)
        {
          String versScheinNr = partDaten.gibWert( nachrichtenInfo.gibUFabrik().gibFeldNummer(2, release) );
          String schadenNummer = partDaten.gibWert( nachrichtenInfo.gibUFabrik().gibFeldNummer(3, release) );
          entwederTeilErfuellt = !versScheinNr.equals("") || !schadenNummer
            .equals("");
        }

        boolean oderTeilErfuellt = false;
        // Or all of last name, postcode, town and street (indices 4, 6, 7, 8) are filled on the
        // role-coded partner record.
        if (partnerDaten != null)
        {
          String nachName = partnerDaten.gibWert( nachrichtenInfo.gibUFabrik().
            gibFeldNummer(4, release) );
          partnerDaten.gibWert( nachrichtenInfo.gibUFabrik().
            gibFeldNummer(5, release) );
          String plz = partnerDaten.gibWert( nachrichtenInfo.gibUFabrik().
            gibFeldNummer(6, release) );
          String ort = partnerDaten.gibWert( nachrichtenInfo.gibUFabrik().
            gibFeldNummer(7, release));
          String strasse = partnerDaten.gibWert( nachrichtenInfo.gibUFabrik().
            gibFeldNummer(8, release));
          oderTeilErfuellt =
            !nachName.equals("") &&
            !plz.equals("") &&
            !ort.equals("") &&
            !strasse.equals("");
        }

        // Error 50 is attached to the role-coded partner record if one was found, else to any
        // partner record, else to no record.
        if (!entwederTeilErfuellt && !oderTeilErfuellt)
        {
          // 50 UPV Muss-Kann-Fehler
          fehler = new SN_MussKannFehler(50, nachrichtenInfo);
          if (partnerDaten != null)
            partnerDaten.fuelleFehlerDaten(fehler);
          else
          	if (partDaten != null)
            partDaten.fuelleFehlerDaten(fehler);

          fehlerListe.hinzufuegenFehler(fehler);
          return false;
        }
      } // Ende kein amtliches Kennzeichen
      } // Ende Regel 1

      if (SN_NachrichtenTypFabrik.gibRegel2())
      {
        // Rule 2 runs only when field index 1 of the Vorsatz, the VU number, is empty.
        String vuNummer = dsVorsatz1.gibWert( nachrichtenInfo.gibUFabrik().gibFeldNummer(1, release) );
        SN_Datensatz allgemeineSchadenDaten = gibDatensatz("4200", 1, null);
        partnerDaten = gibDatensatz(SN_SatzartenFabrik.partnerdaten, 1, null);

        if (vuNummer.equals(""))
        {
          // VU-Nummer nicht belegt
          // 51 UPV Regelfehler

          //Wenn allgemeine Schadendaten und Partnerdaten nicht gefuellt sind,
          //dann gibt es Probleme
          if (allgemeineSchadenDaten == null)
          {
            // Without a 4200 record error 51 is attached to the first Vorsatz.
            fehler = new SN_MussKannFehler(51, nachrichtenInfo);
            dsVorsatz1.fuelleFehlerDaten(fehler);
            fehler.setzeErklaerendenText("und allgemeine Schadendaten (4200) fehlen");
            fehlerListe.hinzufuegenFehler(fehler);
            return false;
          }

          if (partnerDaten == null)
          {
            // Without any partner record error 52 names the partner record type with sequence
            // number 1.
            fehler = new SN_MussKannFehler(52, nachrichtenInfo);
            fehler.setzeSatzNummer(1);
            fehler.setzeSatzart(SN_SatzartenFabrik.partnerdaten);
            fehlerListe.hinzufuegenFehler(fehler);
            return false;
          }

          // Partnerdaten mit Kennung 15, 45 oder 75
          SN_Datensatz pd1 = null;
          // Whether a partner with role code 15, 45 or 75 exists is stored in the info via
          // setzeAst; it does not affect the result.
          pd1 = gibDatensatz(SN_SatzartenFabrik.partnerdaten, 1, "15");
          if (pd1 == null)
          {
            pd1 = gibDatensatz(SN_SatzartenFabrik.partnerdaten, 1, "45");
            if (pd1 == null)
              pd1 = gibDatensatz(SN_SatzartenFabrik.partnerdaten, 1, "75");
          }

          nachrichtenInfo.setzeAst(pd1 != null);

          partnerDaten.gibWert( nachrichtenInfo.gibUFabrik().gibFeldNummer(5, release) );
          String schadenDatum = allgemeineSchadenDaten.gibWert( nachrichtenInfo.gibUFabrik().gibFeldNummer(9, release) );

          // With an empty VU number, both the registration mark and the Schadendatum from the 4200
          // record must be filled, else error 51.
          if (amtlKennzeichen.equals("") || 
            schadenDatum.equals(""))
          {
            fehler = new SN_MussKannFehler(51, nachrichtenInfo);
            dsVorsatz1.fuelleFehlerDaten(fehler);
            fehler.setzeErklaerendenText("Amtl. Kennzeichen oder Laenderkennz. oder Schadendatum nicht belegt");
            fehlerListe.hinzufuegenFehler(fehler);
          return false;
          }
        }
      }
    }

    // Schauen, ob die letzte Anhangbeschreibung eine 1 stehen hat
 	  if (nachrichtenInfo.gibAnhangLetzter() != 1)
 	  {
 	    // The info must show the last attachment description with value 1; the error is placed on
 	    // the record numbered with the attachment count.
 	    fehler = new SN_DatenFeldFehler(12, nachrichtenInfo);
 	    fehler.setzeSatzNummer(nachrichtenInfo.gibAnzahlAnhaenge());
 	    fehler.setzeSatzart(SN_SatzartenFabrik.anhangsbeschreibung);
 	    fehler.setzeErklaerendenText("Letzte Anhangbeschreibung muss einmal mit 1 gefuellt sein");
 	    
      fehlerListe.hinzufuegenFehler(fehler);
 	    return false;
 	  }
    
    return true;
  }

  // Gesamtstruktur pruefen: Reihenfolge, Versionen, Anzahlen und
  // Muss-Satzarten
  private boolean pruefeGesamtStruktur(SN_FehlerListe fehlerListe)
  {
    int i = 0;
    int ersterSatzNummer;
    String ersterBezeichner;
    String zweiterBezeichner;
    SN_Datensatz erster;
    SN_Datensatz zweiter = null;
    int zweiterSatzNummer;
    int anzahlDatensaetze = datensaetze.size();
    SN_NachrichtenFeld ersterNf;
    SN_NachrichtenFeld zweiterNf;
    String versionNachricht;
    String versionSatzart;

    SN_Fehler fehler = null;

    // The must-have record types are loaded into the message type and removed one by one as
    // records are seen; whatever remains at the end is missing.
    nachrichtenTyp.fuelleMussSatzarten();
		
    // elementAt(0) needs at least one record in datensaetze.
    erster = (SN_Datensatz) datensaetze.elementAt(0);
    ersterBezeichner = erster.gibBezeichner();
    ersterSatzNummer = erster.gibSatzNummer();
    
	// Each record's version is read from the message at that record's own start address.
	versionNachricht = gibVersionsNummer(erster.gibStartAdresse());
    ersterNf = nachrichtenTyp.gibFeldNachName(ersterBezeichner);
    // Polizeiunfallprotokolle, Erst und Folgemeldung, werden gesondert behandelt
    if (nachrichtenTyp.bezeichner.equalsIgnoreCase("UPErst") ||
      nachrichtenTyp.bezeichner.equalsIgnoreCase("UPFolge"))
      return true;
    // Police accident reports, first and follow-up, skip every structure check and pass.
    if (!nachrichtenTyp.aufeinanderFolgendBeginn(ersterBezeichner))
    {
      // 21 Fehlende Satzarten vor erster Satzart
      fehler = new SN_StrukturFehler(21, ersterBezeichner, 
        "Vor " + ersterBezeichner + " fehlen Satzarten", nachrichtenInfo);
      erster.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }

    if (ersterNf == null)
    {
      fehler = new SN_StrukturFehler(24, ersterBezeichner, nachrichtenInfo);
      erster.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }

    versionSatzart = ersterNf.gibVersionsNummer();
    if (!versionNachricht.equals(versionSatzart))
    {
      // Versionsnummernfehler [38]
      fehler = new SN_StrukturFehler(38, ersterBezeichner, nachrichtenInfo);
      erster.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }

    // The loop below compares each record with its predecessor, carrying erster, its sequence
    // number and its field forward.
    nachrichtenTyp.removeMussSatzarten(ersterBezeichner);
	

    for (i = 1; i < anzahlDatensaetze; i++)
    {
      zweiter = (SN_Datensatz) datensaetze.elementAt(i);
      zweiterBezeichner = zweiter.gibBezeichner();
      zweiterSatzNummer = zweiter.gibSatzNummer();
      versionNachricht = gibVersionsNummer(zweiter.gibStartAdresse());
      zweiterNf = nachrichtenTyp.gibFeldNachName(zweiterBezeichner);

      if (zweiterNf == null)
      {
        fehler = new SN_StrukturFehler(24, zweiterBezeichner, nachrichtenInfo);
        zweiter.fuelleFehlerDaten(fehler);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      versionSatzart = zweiterNf.gibVersionsNummer();
      if (!versionNachricht.equals(versionSatzart))
      {
        // Versionsnummernfehler [38]
        fehler = new SN_StrukturFehler(38, zweiterBezeichner, nachrichtenInfo);
        zweiter.fuelleFehlerDaten(fehler);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      // A failed order check ends the structure check at once; pruefeReihenfolge has already added
      // the error.
      if (!pruefeReihenfolge(erster, zweiter, fehlerListe))
        return false;

      // Nun Anzahl der Datensaetze in Ordnung?
      SN_Satzart ersterSart = erster.gibSatzart();
      int ersterAnzahlTDS = ersterSart.gibAnzahlTeilDatensaetze();
      // Counts come from the predecessor's definitions. Example: 3 partial records configured but
      // sequence 4 read gives error 26. With 1 partial record, a configured count of 2 and
      // sequence 3 read gives error 22, unless the field is marked mindestens.
      int ersterAnzahlDS = ersterNf.gibAnzahl();

      // Fatal error
      if (ersterAnzahlTDS > 1 && ersterSatzNummer > ersterAnzahlTDS)
      {
        // 26 Konfigurierte Anzahl TDS geringer als gelesene Anzahl TDS
        fehler = new SN_StrukturFehler(26, ersterBezeichner, 
          "Konfigurierte TDS: " + ersterAnzahlTDS + " gelesene TDS: " + ersterSatzNummer, nachrichtenInfo);
        erster.fuelleFehlerDaten(fehler);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      // Fatal error
      if(ersterAnzahlTDS == 1 && ersterAnzahlDS < ersterSatzNummer &&
        !ersterNf.gibMindestens())
      {
        // 22 Konfigurierte Anzahl geringer als gelesene Anzahl
        fehler = new SN_StrukturFehler(22, ersterBezeichner, 
          "Konfigurierte Anzahl: " + ersterAnzahlDS + ", gelesene Anzahl: " + ersterSatzNummer, nachrichtenInfo);
        erster.fuelleFehlerDaten(fehler);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      // A block of partial records that restarts at 1 before reaching its last part is incomplete.
      // Example: 3 configured, erster at 2, zweiter at 1 gives error 25.
      if (ersterAnzahlTDS > 1 && ersterSatzNummer != ersterAnzahlTDS &&
        zweiterSatzNummer == 1)
      {
        // 25 Anzahl TDS<>gelesene Anzahl TDS 1
        fehler = new SN_StrukturFehler(25, ersterBezeichner, 
          "Anzahl TDS: " + ersterAnzahlTDS + ", gelesene Anzahl TDS1: " + ersterSatzNummer, nachrichtenInfo);
        erster.fuelleFehlerDaten(fehler);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }

      // The count checks look only at the predecessor, so the last record of the unit is not
      // count-checked inside the loop.
      erster = zweiter;
      ersterBezeichner = zweiterBezeichner;
      ersterSatzNummer = zweiterSatzNummer;
      ersterNf = zweiterNf;
      nachrichtenTyp.removeMussSatzarten(zweiterBezeichner);
    }

    // Error 21 names the first must-have type still left and is attached to the last record seen.
    if (nachrichtenTyp.gibMussSatzartenSize() > 0)
    {
      // 21 Fehlende Muss-Satzarten
      fehler = new SN_StrukturFehler(21, nachrichtenTyp.gibFirstElement(), 
        nachrichtenTyp.gibFirstElement(), nachrichtenInfo);
      erster.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }
    return true;
  }

  /**
   * Runs all checks in order and stops at the first that fails. The order is length, Vorsatz,
   * Vorsatz technique, Nachsatz, Nachsatz technique, then each logical unit, then the units as a
   * whole. gefuellt is set only when everything passed.
   */
  public boolean pruefeUndFuelle(SN_FehlerListe fehlerListe)
    throws SN_Exception
  {
    // 27: Nachricht kuerzer als ein Vorsatz
    if (nachricht.length < satzLaenge)
    {
      // Shorter than one record means not even a Vorsatz can be read, so error 27 is added before
      // any record access.
      fehlerListe.hinzufuegenFehler(new SN_StrukturFehler(27, null, 
          "Nachricht ist mit " + nachricht.length + " Bytes zu kurz",nachrichtenInfo));
      return false;
    }

    fuelleNachrichtenInfoVariable(satzLaenge);
	
    // 30 Vorsatz fehlt/falsch
    if (!pruefeVorsatz(fehlerListe))
      return false;

    // Technische Pruefung der Vorsaetze direkt nach pruefeVorsatz
	
    if (!pruefeTechnischeKorrektheitVorsatz1(fehlerListe))
      return false;
    // nachrichtenInfo holds the release set by pruefeVorsatz, so the second Vorsatz is checked
    // only where it exists.
    if (nachrichtenInfo.gibRelease().equals("2013"))
    {
      if (!pruefeTechnischeKorrektheitVorsatz2(fehlerListe))
      	return false;
    }
	
    // 31 Nachsatz fehlt oder nicht gefuellt
    if (!pruefeNachsatz(fehlerListe))
      return false;

    if (!pruefeTechnischeKorrektheitNachsatz(fehlerListe))
      return false;

    // Counters and the info's logical unit data are reset so that a repeated call starts from the
    // first unit again.
    blockZaehler = 0;

    // Alte Daten loeschen
    nachrichtenInfo.clearVectorNT();
    nachrichtenInfo.clearLogischeEinheitInfos();
	
    ende = true;
    gesamtLeLaengeAnhaenge = 0;
    anzahlDs = 0;
    // Data records start after the framing Vorsatz records: two records in for release 2013,
    // otherwise one.
    if (nachrichtenInfo.gibRelease().equals("2013"))
      offset = 2 * satzLaenge;
    else
      offset = satzLaenge;

    // ende is set true just above, so only the calls inside the loop can end it, either by
    // clearing ende or by returning false.
    while (ende)
    {
      // Naechste Logische Einheit fuellen
      if (!fuelleLogischeEinheit(fehlerListe))
        return false;

      // Nachrichtentyp 19 und 119 werden nicht weiter geprueft
      if (nachrichtenInfo.gibNachrichtentyp() == 19 ||
        nachrichtenInfo.gibNachrichtentyp() == 119)
        continue;

      if (!pruefeGesamtStruktur(fehlerListe))
        return false;

      if (!pruefeTechnischeKorrektheit(fehlerListe))
        return false;

      if (!pruefeFachlicheKorrektheit(fehlerListe))
        return false;

      // Runs only after all three checks passed for this unit.
      fuelleNachrichtenInfo();
    }

    // After the last unit, the units are checked together.
    if (!pruefeLogischeEinheit(fehlerListe))
      return false;

    gefuellt = true;

    // All Systems are go
    return true;
  }

  /**
   * Counts record blocks by counting records with sequence number 1 per identifier. It compares
   * each count with the configured count of fields marked mindestens, not marked hoechstens and
   * with a nonzero count. A shortfall is only printed to standard output; the method returns true
   * in every case and adds nothing to fehlerListe.
   */
  public boolean pruefeFehlendeSatzarten(SN_FehlerListe fehlerListe)
  {
    List<String> list = new ArrayList<String>(); 
    // Null entries are skipped, and only records that start a block are counted.
    Iterator itds = datensaetze.iterator();
    while (itds.hasNext())
    {
      SN_Datensatz ds = (SN_Datensatz)itds.next();
      if (ds != null && ds.gibSatzNummer() == 1)
      {
        list.add(ds.gibBezeichner());
      }
    }
	  
    int anzahlIst = 0;
    int anzahlSoll = 0;
    for (SN_NachrichtenFeld nf : nachrichtenTyp.gibNachrichtenFelder())
    {
      if (nf != null)
      {
        anzahlSoll = nf.gibAnzahl();
        // Felder mit Anzahl 0 nicht beachten
        if (!nf.gibHoechstens() && nf.gibMindestens() && anzahlSoll != 0)
        {
          // Example: two 4200 blocks found against a configured count of 3 prints Ist 2 and Soll
          // 3.
          anzahlIst = Collections.frequency(list, nf.gibBezeichner());
          if (anzahlIst < anzahlSoll)
          {
            System.out.println("Fehler: " + nf.gibBezeichner() + " Ist: " + anzahlIst + " Soll: " + anzahlSoll);
          }
        }
      }
    }
    return true;
  }
}
