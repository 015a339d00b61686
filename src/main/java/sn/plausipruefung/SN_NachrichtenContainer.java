package sn.plausipruefung;

import java.util.Vector;

import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.steuerung.SN_UtilSG;

/**
 * Ueberprueft komplette Nachrichten oder einzelne Datensaetze.
 *
 * @see sn.plausipruefung.SN_Datensatz
 * @see sn.hilfsklassen.SN_Nachrichteninfo
 */

public class SN_NachrichtenContainer
{
  /**
   * SN_NachrichtenContainer java cvs Identifizierung
   */
  public static final String cvsId =
      "$Id: SN_NachrichtenContainer.java,v 1.9 2000/07/13 09:01:49 entwickler1 Exp $";
  /**
   * Feste Laenge eines Datensatzes
   */
  public static int satzLaenge = -1;
  /**
  * Feldnummer des Amtlichen Kennzeichens
  */
  protected static final int AMTLKENNZEICHEN_FELD = 0;
  /**
  * Feldnummer der VU-Nummer
  */
  protected static final int VUNUMMER_FELD = 1;
  /**
  * Feldnummer des Versicherungsscheins
  */
  protected static final int VERSICHERINGSSCHEIN_FELD = 2;
  /**
  * Feldnummer der Schadennummer
  */
  protected static final int SCHADENNUMMER_FELD = 3;
  /**
  * Feldnummer des Nachnamens
  */
  protected static final int NACHNAME_FELD = 4;
  /**
  * Feldnummer des Laenderkennzeichens
  */
  protected static final int LAENDERKENNZEICHEN_FELD = 5;
  /**
  * Feldnummer der Postleitzahl
  */
  protected static final int PLZ_FELD = 6;
  /**
  * Feldnummer des Orts
  */
  protected static final int ORT_FELD = 7;
  /**
  * Feldnummer der Strasse
  */
  protected static final int STRASSE_FELD = 8;
  /**
  * Feldnummer des Schadendatums
  */
  protected static final int SCHADENDATUM_FELD = 9;
  /**
  * Feldnummer der Anzahl der Datenfelder innerhalb der LE
  */
  protected static final int ANZAHLDATENFELDER_FELD = 10;
  /**
  * Feldnummer des Letzten Anhangs
  */
  protected static final int ANHANG_LETZTER = 11;
  /* Feldnummer fuer den Anhangsoffset in der Anhangsbeschreibung */
  protected static final int ANHANG_OFFSET = 12;
  /* Feldnummer fuer die Anhangslaenge in der Anhangsbeschreibung */
  protected static final int ANHANG_LAENGE = 13;
  public static final int ANHANG_LANGNAME = 14;
  public static final int ANHANG_KURZNAME = 15;
  public static final int ANHANG_SUFFIX = 16;
  public static final int ANHANG_SATZNR = 17;
  /**
   * Nachrichtentyp des Nachrichten Containers
   */
  protected SN_NachrichtenTyp  nachrichtenTyp;
  /**
   * Anzahl der Datensaetze im Nachrichten Container
   */
  protected int anzahlDatensaetze;
  public int nachrichtenTypFeld = 0;
  /**
   * nachricht , aus der die Informationen gezogen werden.
   * Zum Beispiel wird der Nachrichtentyp dieser Nachricht bestimmet
   */
  protected byte[] nachricht;
  /**
   * Informationen ueber die Nachricht
   */
  protected SN_Nachrichteninfo nachrichtenInfo;
  /**
   * Liste der Datensaetze im Nachrichtencontainer
   */
  protected Vector datensaetze;
  /**
   * True wenn der Nachrichten Container bereits mit Werten gefuellt wurde, ansonsten false
   */
  protected boolean gefuellt;
  /**
   * Aktuelle Versionsnummer
   */
  protected String release = "2000";
  /**
   * Offset innerhalb der zu Untersuchenden Nachricht
   */
  protected int offset = 0;
  /**
   * Gesamte Anhanglaenge
   */
  protected int gesamtLeLaengeAnhaenge = 0;
  /**
   * Anzahl der Datensaetze in der gesamten Nachricht
   */
  protected int anzahlDs = 0;
  /**
   * Bezeichner der logischen Einheit
   */
  String leBezeichner = null;
  /**
   * Bezeichner des Nachsatzes
   */
  String nachsatzBezeichner = null;
  /**
   * Flag, das anzeigt, ob der Ende des Dokuments erreicht wurde
   */
  protected boolean ende = false;
  /**
   * Zaehler fuer die Anzahl der Datensaetze
   */
  protected int blockZaehler = 0;
  /**
  * Flag das anzeigt wann es der letzte Anhang ist
  */
  protected int anhangLetzter = 1;
  /**
  * Enthaelt Fehler, die bei der Bearbeitung der Nachricht entstehen
  */
  protected SN_Fehler fehler = null;
  /**
  * Nachrichtentyp der Steuerung
  */
  protected SN_NachrichtenTyp steuerung = null;
  /**
  * Erster Vorsatz
  */
  protected SN_Datensatz dsVorsatz1 = null;
  /**
  * Zweiter Vorsatz
  */
  protected SN_Datensatz dsVorsatz2 = null;
  /**
  * Nachsatz des Dokuments
  */
  protected SN_Datensatz dsNachsatz = null;

  /**
   * Konstruktor fuer den Nachrichten Container
   * Belegt Felder
   *
   * @param	info	Nachricheninfo
   */
  public SN_NachrichtenContainer(SN_Nachrichteninfo info) throws SN_Exception
  {
    anzahlDatensaetze = 0;
    nachrichtenTyp = null;
    datensaetze = new Vector();
    gefuellt = false;
    nachrichtenInfo = info;
    // satzLaenge is static, so every construction overwrites the record length that all containers
    // share; it stays -1 until the first container is built with a Nachrichteninfo.
    satzLaenge = SN_UtilSG.gibSLaenge();
    nachrichtenTypFeld = ((SN_UtilSG)(info.gibUFabrik())).
                            gibNachrichtentypFeld();
    nachricht = info.gibNachricht().bytearray;
  }

  /**
   * This constructor assigns nothing, so nachrichtenInfo, nachricht and datensaetze stay null.
   */
  public SN_NachrichtenContainer() throws SN_Exception
  {}

  /**
   * Liefert den Nachrichtentyp der Nachricht
   */

  public String gibNachrichtenTyp(int offset) throws SN_Exception
  {
    String s = nachrichtenInfo.gibUFabrik().gibNachrichtenTyp(nachrichtenInfo, offset);
    return s;
  }

  /**
   * Liefert die Release Nummer
   */
  public String gibRelease() throws SN_Exception
  {
    String r = nachrichtenInfo.gibUFabrik().gibRelease(nachrichtenInfo, nachricht, 0);
    return r;
  }

  /**
   * Bestimmt die Satzart, zu der der Datensatz in der Nachricht gehoert.
   *
   * @param	nachricht	Nachricht
   * @param	offset	Offset, ab dem die Bestimmung beginnt
   * @return			Satzart des Datensatzes
   * @exception		SN_Exception  Allgemeine Exception der SN-Fabrik
   */
  private SN_Satzart gibSatzart(byte[] nachricht, int offset) throws SN_Exception
  {
    // Record type, version and coverage are all read at the same offset; the coverage lookup also
    // depends on the record type identifier.
    String satzartBezeichner = gibSatzartBezeichner(offset);
    String versionsNummer = gibVersionsNummer(offset);
    String deckung = gibDeckung(offset, satzartBezeichner);
    SN_Satzart ersterTeilsatz = null, weitererTeilsatz = null;
    try
    {
      ersterTeilsatz = SN_SatzartenFabrik.gibSatzart(satzartBezeichner, deckung, 1, versionsNummer);
    }
    catch (SN_FehlendeSatzartException ex)
    {
      //ersterTeilsatz bleibt null
      return null;
    }
    // A null here or a missing definition makes the caller report an unknown record type (error
    // 24).
    if (ersterTeilsatz == null)
    {
      return null;
    }
    // Record types made of a single part need no part number from the message.
    if (ersterTeilsatz.gibAnzahlTeilDatensaetze() == 1)
    {
      return ersterTeilsatz;
    }
    // The part number is read from the message itself; values of 1 or less keep the first part's
    // definition.
    int satzNummer = ersterTeilsatz.gibSatzNummer(nachricht, offset);
    if (satzNummer > 1)
    {
      try
      {
        weitererTeilsatz = SN_SatzartenFabrik.gibSatzart(satzartBezeichner, deckung, satzNummer, versionsNummer);
      }
      catch(SN_FehlendeSatzartException ex)
      {
        weitererTeilsatz = null;
      }
    }
    // If the requested part has no definition, the first part's definition is used instead.
    if (weitererTeilsatz != null)
    {
      return weitererTeilsatz;
    }
    return ersterTeilsatz;
  }

  /**
   * Liefert die Anhanglaenge des Anhangs, den der uebergebene Datensatz ( Anhangsbeschreibung )
   * enthaelt
   *
   * @param		anhang		Anhangsbeschreibung
   * @param		fehlerListe Liste mit Fehlern
   * @return		Laenge des Anhangs als Integer
   */
  public int gibAnhangLaenge(SN_Datensatz anhang, SN_FehlerListe fehlerListe)
  {
    int laengeAnhang = 0;
    SN_Fehler fehler = null;
    // The field number is looked up per release, so the same constant can map to different fields.
    int anhangLaengeFeld = ((SN_UtilSG) nachrichtenInfo.gibUFabrik()).gibFeldNummer(ANHANG_LAENGE, release);
    String anhangLaengeString = anhang.gibWert(anhangLaengeFeld);
    // Versuch die Anhanglaenge in einen Integer umzuwandeln
    try
    {
      // Integer.parseInt does not trim, so a value padded with blanks is reported as invalid. A
      // leading minus parses, which is why negative lengths are checked below.
      laengeAnhang = Integer.parseInt(anhangLaengeString);
      // Zero is recorded as an error but still returned; the caller treats a length of 0 as the
      // signal to abort.
      if(laengeAnhang == 0)
      {
        fehler = new SN_StrukturFehler(32, "Anhang mit der Laenge 0 nicht zugelassen", nachrichtenInfo);
        anhang.fuelleFehlerDaten(fehler);
        fehlerListe.hinzufuegenFehler(fehler);
      }
      else if(laengeAnhang < 0)
      {
        fehler = new SN_StrukturFehler(32, "Anhang mit negativer Laenge nicht zugelassen", nachrichtenInfo);
        anhang.fuelleFehlerDaten(fehler);
        fehlerListe.hinzufuegenFehler(fehler);
        // Negative and non-numeric lengths also return 0, so 0 is the only failure value callers
        // need to test.
        return 0;
      }
      return laengeAnhang;
    }
    catch(NumberFormatException ex)
    {
      // Fehler: keine Zahl uebergeben
      fehler = new SN_StrukturFehler(32, "Datenformat der Anhanglaenge ungueltig", nachrichtenInfo);
      anhang.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      return 0;
    }
  }

  /**
   * Liefert den Anhangsnamen , den der uebergebene Datensatz ( Anhangsbeschreibung ) enthaelt
   *
   * @param   anhang      Anhangsbeschreibung
   * @param   fehlerListe Liste mit Fehlern
   * @return  Name des Anhangs als String
   */
  public String gibAnhangNameLang(SN_Datensatz anhang, SN_FehlerListe fehlerListe)
  {
    // No check is made on the long name; the field number depends on the release.
    int anhangLaengeFeld = ((SN_UtilSG)nachrichtenInfo.gibUFabrik()).gibFeldNummer(ANHANG_LANGNAME, release);

    return anhang.gibWert(anhangLaengeFeld);
  }

  /**
   * Liefert den Anhangskurznamen , den der uebergebene Datensatz ( Anhangsbeschreibung ) enthaelt
   *
   * @param   anhang      Anhangsbeschreibung
   * @param   fehlerListe Liste mit Fehlern
   * @return  Kurzname des Anhangs als String
   */
  public String gibAnhangNameKurz(SN_Datensatz anhang, SN_FehlerListe fehlerListe)
  {
    // No check is made on the short name; the field number depends on the release.
    int anhangLaengeFeld = ((SN_UtilSG)nachrichtenInfo.gibUFabrik()).gibFeldNummer(ANHANG_KURZNAME, release);

    return anhang.gibWert(anhangLaengeFeld);
  }

  /**
   * Liefert das Suffix des Anhangs , den der uebergebene Datensatz ( Anhangsbeschreibung ) enthaelt
   *
   * @param   anhang      Anhangsbeschreibung
   * @param   fehlerListe Liste mit Fehlern
   * @return  Suffix des Anhangs als String
   */
  public String gibAnhangSuffix(SN_Datensatz anhang, SN_FehlerListe fehlerListe)
  {
    // No check is made on the suffix; the field number depends on the release.
    int anhangLaengeFeld = ((SN_UtilSG)nachrichtenInfo.gibUFabrik()).gibFeldNummer(ANHANG_SUFFIX, release);

    return anhang.gibWert(anhangLaengeFeld);
  }

  /**
   * Liefert die Satznummer des Anhangs , den der uebergebene Datensatz ( Anhangsbeschreibung ) beschreibt
   *
   * @param		anhang		Anhangsbeschreibung
   * @param		fehlerListe Liste mit Fehlern
   * @return	Satz des Anhangs als String
   */
  public String gibAnhangSatznr(SN_Datensatz anhang, SN_FehlerListe fehlerListe)
  {
    int satzNr = 0;
    SN_Fehler fehler = null;
    int anhangLaengeFeld = ((SN_UtilSG)nachrichtenInfo.gibUFabrik()).gibFeldNummer(ANHANG_SATZNR, release);
    String anhangSatznrString = anhang.gibWert(anhangLaengeFeld);
      // Versuch die Satznummer in einen Integer umzuwandeln
    try
    {
      satzNr = Integer.parseInt(anhangSatznrString);
      if( satzNr == 0 )
      {
        // Record number 0 is accepted only for message types 19 and 119.
        if (nachrichtenInfo.gibNachrichtentyp() != 19 && nachrichtenInfo.gibNachrichtentyp() != 119 )
        {
          if( satzNr == 0)
          {
            // Satznummer 0 ist hier nicht zugelassen

            fehler = new SN_StrukturFehler(32, "Anhang mit der Satznr 0 nicht zugelassen", nachrichtenInfo);
            anhang.fuelleFehlerDaten(fehler);
            fehlerListe.hinzufuegenFehler(fehler);
          }
        }
      }
    }
    catch(NumberFormatException ex)
    {
      // Fehler: keine Zahl uebergeben
      fehler = new SN_StrukturFehler(32, "Datenformat der Satznummer ungueltig", nachrichtenInfo);
      anhang.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
    }
    // The raw field text is returned even when it is not numeric or is 0; errors go only into
    // fehlerListe.
    return anhangSatznrString;
  }

  /**
   * Liefert das Kennzeichen fuer den letzten Anhang, das der uebergebene Datensatz ( Anhangsbeschreibung ) enthaelt
   * @param		anhang		Anhangsbeschreibung
   * @param		fehlerListe Liste mit Fehlern
   * @return		Kennzeichen als Integer, -1 bei ungueltigem Datenformat
   */
  public int gibAnhangLetzter(SN_Datensatz anhang, SN_FehlerListe fehlerListe)
  {
    int letzterAnhang = 0;
    SN_Fehler fehler = null;
    int anhangLetzterFeld = ((SN_UtilSG) nachrichtenInfo.gibUFabrik()).gibFeldNummer(ANHANG_LETZTER, release);
    String anhangLetzterString = anhang.gibWert(anhangLetzterFeld);
    // Versuch das Kennzeichen in einen Integer umzuwandeln
    try
    {
      // The caller treats 1 as "last attachment" and any negative value as failure, so a parsed
      // negative number aborts just like -1.
      letzterAnhang = Integer.parseInt(anhangLetzterString);
      return letzterAnhang;
    }
    catch(NumberFormatException ex)
    {
      // Fehler: keine Zahl uebergeben
      fehler = new SN_StrukturFehler(32, "Datenformat der letzeAnhangbeschreibung ungueltig", nachrichtenInfo);
      anhang.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      // -1 marks a non-numeric flag.
      return -1;
    }
  }


  /**
   * Liefert den Satzartbezeichner des Datensatzes
   *
   * @param  offset = Start des Datensatzes in der Nachricht
   */

  protected String gibSatzartBezeichner(int offset)
  {
    SN_UtilSG utilSG = (SN_UtilSG)(nachrichtenInfo.gibUFabrik());
    return utilSG.gibSatzartBezeichner(nachricht, offset);
  }

  /**
   * Liefert die Versionsnummer des Datensatzes
   *
   * @param  offset Start des Datensatzes in der Nachricht
   */

  protected String gibVersionsNummer(int offset)
  {
    SN_UtilSG utilSG = (SN_UtilSG)(nachrichtenInfo.gibUFabrik());
    return utilSG.gibVersionsNummer(nachricht, offset);
  }


  /**
   * Liefert die VUNummer innerhalb der Satzart
   *
   * @param  offset mit dem die Auswertung dieses Datensatzes beginnt
   */

  protected String gibVUNummer(int offset)
  {
    String s = nachrichtenInfo.gibUFabrik().gibVUNummer(nachricht, offset);
    return s;
  }

  /**
   * liefert die Nummer des Versicherungsscheins
   *
   * @param  offset mit dem die Auswertung dieses Datensatzes beginnt
   */

  protected String gibVersnummer(int offset)
  {
    String s = nachrichtenInfo.gibUFabrik().gibVersnummer(nachricht, offset);
    return s;
  }

  /**
   * Liefert die Schadennummer innerhalb der Satzart
   *
   * @param  offset mit dem die Auswertung dieses Datensatzes beginnt
   */

  protected String gibSchadennummer(int offset)
  {
    String s = nachrichtenInfo.gibUFabrik().gibSchadennummer(nachricht, offset);
    return s;
  }

  /**
   * Liefert das Aktenzeichen innerhalb des Datensatzes
   *
   * @param  offset mit dem die Auswertung dieses Datensatzes beginnt
   */

  protected String gibAktenzeichen(int offset)
  {
    String s = nachrichtenInfo.gibUFabrik().gibAktenzeichen(nachricht, offset);
    return s;
  }

  /**
   * Liefert den Deckungswert des Datensatzes
   *
   * @param  offset = Start der Satzart in der Nachricht
   */

  protected String gibDeckung(int offset, String sart)
  {
    SN_UtilSG utilSG = (SN_UtilSG)(nachrichtenInfo.gibUFabrik());
    String s = utilSG.gibDeckung(nachricht, offset, sart);
    return s;
  }

  /**
   * Set die uebergebenen Nachrichtteninformationen auf den Stand dieser
   * Nachricht
   */

  protected void fuelleNachrichtenInfoVariable(int offset)
  {
    // Messages shorter than two records are left untouched.
    if ( nachricht.length < 2*satzLaenge )
    {
      return;
    }

    // The VU number is always overwritten, even with an empty string. The other three values are
    // set only when non-blank, so earlier values survive blank fields.
    nachrichtenInfo.setzeVUNummer(
      gibVUNummer(offset).trim());

    String s = (gibVersnummer(offset)).trim();
    if (s.length() != 0)
    {
      nachrichtenInfo.setzeVersicherungsscheinnummer(s);
    }

    s = (gibSchadennummer(offset)).trim();
    if (s.length() != 0)
    {
      nachrichtenInfo.setzeSchadennummer(s);
    }

    s = (gibAktenzeichen(offset)).trim();
    if (s.length() != 0)
    {
      nachrichtenInfo.setzeAktenzeichen(s);
    }
  }

  /**
   * Liefert den Wert des Feldes im Datensatz mit den uebergebenen Parametern.<BR>
   * @param	satzArt		Name der Satzart, zu der der Datensatz gehoert.
   * @param	teilDSNummer	Teildatensatznummer, wenn Datensatz in Teile zerlegt ist.
   * @param	adressKennzeichen	Adresskennzeichen des Datensatzes
   * @param	feldNummer	Nummer des Feldes, dessen Wert abgefragt wird.
   * @return	String	Feldwert fuer Feld mit uebergebener Nummer im Datensatz mit den uebergebenen Parametern, wenn dieser im Container vorhanden ist, sonst leerer String.
   */
  public String gibDatensatzFeldWert(String satzArt, int teilDSNummer, String adressKennzeichen, int feldNummer) throws SN_Exception
  {
    if (!gefuellt)
    {
      throw new SN_Exception(
        "Programmierfehler: Versuch, Wert aus nicht gefuelltem "
          + "Nachrichten Container zu lesen");
    }
    //Datensatz mit uebergebenen Identifikationsfeldern ermitteln
    SN_Datensatz ds = gibDatensatz(satzArt, teilDSNummer, adressKennzeichen);
    if (ds != null)
    {
      // An empty string is returned both for a missing record and for an empty field, so callers
      // cannot tell the two apart.
      return ds.gibWert(feldNummer);
    }
    else
    {
      return "";
    }
  }

  /**
   * Liefert den Datensatz mit der uebergebenen Satzart, Teildatensatznummer und Adresskennzeichen
   * 
   * @param	satzArt		Name der Satzart, zu der der Datensatz gehoert.
   * @param	teilDSNummer	Teildatensatznummer, wenn Datensatz in Teile zerlegt ist.
   * @param	adressKennzeichen	Adresskennzeichen des Datensatzes
   * @return	SN_Datensatz	Datensatz, falls vorhanden, ansonsten null
   */  
  public SN_Datensatz gibDatensatz(String satzArt, int teilDSNummer, String adressKennzeichen) throws SN_Exception
  {
    if (!gefuellt)
    {
      throw new SN_Exception(
        "Programmierfehler: Versuch, Wert aus nicht gefuelltem "
          + "Nachrichten Contaienr zu lesen");
    }
    // A linear scan in reading order; if several records match, the first one read wins.
    int anzahlDatensaetze = datensaetze.size();

    //Alle Datensatze der Nachricht durchlaufen
    for (int i = 0; i < anzahlDatensaetze; i++)
    {
      SN_Datensatz ds = (SN_Datensatz) datensaetze.elementAt(i);
      if (ds.gleicht(satzArt, teilDSNummer, adressKennzeichen))
      {
        return ds;
      }
    }

    //Kein Datensatz mit uebergebenen Identifikationsfeldern gefunden - null zurueckliefern
    return null;
  }
 
  /**
   * Speichert alle Datensaetze dieser Nachricht im Vector ab.
   * Dabei wird noch ueberprueft, ob
   * die Liste der Datensaetze in der logischen Nachricht mit denen des Nachrichtentyps
   * in der Definition uebereinstimmt
   * als Ergebnis wird geliefert, ob die Definition eingehalten wurde
   *
   * @return true, wenn gefuellt erfolgreich, ansonsten falls
   */

  public boolean fuelleLogischeEinheit(SN_FehlerListe fehlerListe) throws SN_Exception
  {
    // Setze Nachrichtentyp zurueck, damit im Containerobjekt
	// keine inkonsistenten Daten gespeichert werden.
	nachrichtenTyp = null;
    // gesamtLaengeAnhaenge counts only this unit's attachments. gesamtLeLaengeAnhaenge and
    // anzahlDs are fields and keep growing across calls, which the attachment start addresses
    // depend on.
    int gesamtLaengeAnhaenge = 0;
    int anzahlAnhaenge = 0;
    anhangLetzter = 1;

    // Anhangsinformationen zuruecksetzen
    nachrichtenInfo.clearAnhangInfos();
    String aktuellesAdressKennzeichen = null;

    String aktuellePartnerReferenz = null;

    SN_Datensatz aktuellerDatensatz = null;

    SN_Fehler fehler = null;

    // Alle bisherigen Daten des Containers entfernen
    datensaetze.clear();
    // gefuellt becomes true only on the success path at the end, so every early return leaves the
    // container unreadable.
    gefuellt = false;

    if (!release.equals("2000"))
    {
      String versionsNummer = gibVersionsNummer(offset);
      SN_Satzart logischeEinheit = null;

      try
      {
        logischeEinheit = SN_SatzartenFabrik.gibLogischeEinheit(versionsNummer,
          gibDeckung(0, SN_SatzartenFabrik.logischeEinheit));
      }
      catch (SN_Exception ex)
      {
        // StrukturFehler inkorrekte LE
        fehler = new SN_StrukturFehler(39,SN_SatzartenFabrik.logischeEinheit,nachrichtenInfo);
        // Setze Satznummer auf erste Teilsatznummer
        fehler.setzeSatzNummer(1);
        fehlerListe.hinzufuegenFehler(fehler);
        return false;
      }
      if (logischeEinheit == null)
      {
        throw new SN_DatensatzDateiException("Keine logische Einheit definiert", SN_SatzartenFabrik.logischeEinheit);
      }

      leBezeichner = logischeEinheit.gibBezeichner();
      for (int i = 0; i < 4; i++)
      {
        if (leBezeichner.charAt(i) != (char) nachricht[offset+i])
        {
          // StrukturFehler inkorrekte LE
          fehler = new SN_StrukturFehler(39,leBezeichner,nachrichtenInfo);
          // Setze Satznummer auf erste Teilsatznummer
          fehler.setzeSatzNummer(1);
          fehlerListe.hinzufuegenFehler(fehler);
          return false;
        }
      }

      // The size of the leading block is one record for releases 2000 and 2003 and two records
      // otherwise.
      int sl = satzLaenge;

      if (!release.equals("2000") && !release.equals("2003"))
      {
        sl = 2 * satzLaenge;
      }

      // Nachrichteninformationen nur aktualisieren, wenn die LE nicht direkt nach dem Vorspann beginnt
      if (offset != sl)
      {
        fuelleNachrichtenInfoVariable(offset);
      }
    }

    // Ermittle die Nachrichtentypnummer und trage diese in der NachrichtenInfo ein.
    String nT = gibNachrichtenTyp(release.equals("2000") ? 0 : offset).trim();
    String nachrichtenTypString = nT;
    try
    {
      nachrichtenTyp = SN_NachrichtenTypFabrik.gibNachrichtenTypNr(nachrichtenTypString,release);
    }
    catch (SN_NachrichtenTypException ex)
    {
      String s = "Nachrichtentyp " + nachrichtenTypString + " nicht definiert";

      // SN_NachrichtenTyp nicht erkannt
      fehler = new SN_StrukturFehler(28,
                                     SN_SatzartenFabrik.vorsatz, s, nachrichtenInfo);
      // Setze Satznummer auf erste Teilsatznummer
      fehler.setzeSatzNummer(1);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }
    try
    {
      // Parsing and re-padding normalise the value to three digits, e.g. "7" becomes "007" and
      // "42" becomes "042"; leading zeros in the input are dropped by the parse first.
      int intNt = Integer.parseInt(nachrichtenTypString);
      nachrichtenInfo.setzeNachrichtentyp(intNt);
      nT = Integer.toString(intNt);
      if (nT.length() == 1)
      {
        nT = "00" + nT;
      }
      if (nT.length() == 2)
      {
        nT = "0" + nT;
      }
      nachrichtenInfo.fuelleVectorNT(nT);
    }
    catch (Exception e)
    {
      // Nachrichtentyp nicht numerisch
      nachrichtenInfo.setzeNachrichtentyp(-1);
    }

    fehlerListe.setzeNachrichtenTyp(nachrichtenTyp.gibBezeichner());

    ende = false;

    int satz = 1;

    // The loop needs at least two records left from offset, so it never reads the final record of
    // the message.
    int sl = satzLaenge * 2;
    String satzartBezeichner;

    while (nachricht.length >= sl + offset) // solange noch Daten zum Auslesen da sind
    {

      satzartBezeichner = gibSatzartBezeichner(offset);
      if (satzartBezeichner.equals(nachsatzBezeichner))
      {
        // Nachsatz erreicht, darum abbrechen

        break;
      }

      // Beginn einer weiteren logischen Einheit

      else if (satzartBezeichner.equals(leBezeichner) && satz > 1)
      {
        // Ende der logischen Einheit erreicht, darum abbrechen
        ende = true;
        break;
      }

      // VAM-Verfahren aus Satzart 4910 uebernehmen
      else if (satzartBezeichner.equals("4910"))
      {
        // The 4910 record is still processed as an ordinary record below.
        nachrichtenInfo.setzeVamVerfahren(((SN_UtilSG) nachrichtenInfo.gibUFabrik()).gibVamVerfahren(
          nachricht, offset, nachrichtenInfo));
      }


      SN_Satzart satzart = gibSatzart(nachricht ,offset);

      if ( satzart == null )
      {
        // The identifier is replaced by "9999" only for the error report. Records read so far stay
        // in datensaetze.
        satzartBezeichner = "9999";
        // Unbekannte Satzart gefunden => Fehler
        fehlerListe.hinzufuegenFehler(new SN_StrukturFehler(24, satzartBezeichner,
                                      ("Startadresse: " + offset ), nachrichtenInfo));
        return false;
      }

      SN_Datensatz ds = new SN_Datensatz(satzartBezeichner, satzart, nachrichtenInfo, offset);
      // Follow-on parts inherit the address flag and partner reference from the most recent first
      // part, so record order matters.
      if (satzart.gibTeilDatensatzNummer() > 1)
      {
        ds.setzeAdressKennzeichen(aktuellesAdressKennzeichen);
        ds.setzePartnerReferenz(aktuellePartnerReferenz);
      }
      else
      {
        aktuellesAdressKennzeichen = ds.gibAdressKennzeichen();
        aktuellePartnerReferenz = ds.gibPartnerReferenz();
      }

      if (satzartBezeichner.equals(SN_SatzartenFabrik.anhangsbeschreibung))
      {
        // All getters run before the length check, so every field error of the description is
        // recorded at once.
        int anhangLaenge = gibAnhangLaenge(ds, fehlerListe);
        String anhangNameLang = gibAnhangNameLang(ds, fehlerListe);
        String anhangNameKurz = gibAnhangNameKurz(ds, fehlerListe);
        String anhangSuffix = gibAnhangSuffix(ds, fehlerListe);
        String anhangSatznr = gibAnhangSatznr(ds, fehlerListe);

        if(anhangLaenge == 0)
          return false;

        // The long cast keeps the sum from overflowing int. Example: 1000 bytes already counted
        // plus 500 new exceeds 1200 remaining bytes and is rejected.
        if((long) gesamtLaengeAnhaenge + anhangLaenge > nachricht.length - offset)
        {
          fehler = new SN_StrukturFehler(32, "Anhanglaenge ueberschreitet Nachrichtenlaenge", nachrichtenInfo);
          ds.fuelleFehlerDaten(fehler);
          fehlerListe.hinzufuegenFehler(fehler);
          return false;
        }

        anhangLetzter = gibAnhangLetzter(ds, fehlerListe);
        if(anhangLetzter < 0)
          // Fehler lesen
           return false;

       // Worked example: with satzLaenge 256, anzahlDs 3 and no earlier attachments, the start is
       // 4*256 + 256 = 1280.
       nachrichtenInfo.setzeAnhangInfo( (anzahlDs+1) * satzLaenge + satzLaenge + gesamtLeLaengeAnhaenge, anhangLaenge, anhangNameLang, anhangNameKurz, anhangSuffix, anhangSatznr );
       gesamtLaengeAnhaenge += anhangLaenge;
       gesamtLeLaengeAnhaenge += anhangLaenge;
       anzahlAnhaenge++;

       // Only after the last description does offset skip all of this unit's attachments at once,
       // so they must follow that record as one contiguous block.
       if(anhangLetzter == 1)
       {
         offset += gesamtLaengeAnhaenge;
       }
      }

      datensaetze.addElement(ds);
      aktuellerDatensatz = ds;
      anzahlDs++;

      // Applied after any attachment skip, so the next read starts one record past the attachment
      // block.
      offset += satzLaenge;

      blockZaehler++;
      satz++;
    } // Ende Auslesen der Datensaetze

    if (!datensaetze.isEmpty())
    {
      int size = 0;
      size = datensaetze.size();

      // The stored length covers only the records (count times satzLaenge), not the attachment
      // bytes.
      nachrichtenInfo.setzeLogischeEinheitInfo(
          ((SN_Datensatz)(datensaetze.firstElement())).gibStartAdresse(),
            (size*satzLaenge));
    }

    nachrichtenInfo.setzeAnhangLetzter(anhangLetzter);

    gefuellt = true;

    return true;
  }

  /**
   * Ueberprueft die Datensaetze der Nachricht auf konsistenz mit dem Nachrichtentyp
   *
   * @param		fehlerListe Liste mit Fehlern
   * @return	Richtigkeit:		- true  	- Datensaetze konsistent
   *							 					   - false 		- Datensaetze nicht konsistent mit Nachrichtentyp
   */
  public boolean pruefeLogischeEinheit(SN_FehlerListe fehlerListe) throws SN_Exception
  {
    // Nachsatz lesen
    int sa = 2;
    // sa is the number of frame records outside the data records: 2 for releases 2000 and 2003, 3
    // otherwise.
    if (!release.equals("2000") && !release.equals("2003"))
      sa = 3;
    // The trailer is taken as the last satzLaenge bytes of the message.
    SN_Datensatz nachsatz = new SN_Datensatz(SN_SatzartenFabrik.nachsatz,
              SN_SatzartenFabrik.gibNachsatz(gibVersionsNummer(nachricht.length-satzLaenge), gibDeckung(nachricht.length-satzLaenge,SN_SatzartenFabrik.nachsatz)),
              nachrichtenInfo,nachricht.length-satzLaenge);

    // The increment stays in blockZaehler after the call. The check below compares the count as it
    // was before this line.
    blockZaehler += sa;

    // Passt die Anzahl der gelesenen Datensaetze zur Anzahl laut Nachsatz
    if (blockZaehler-sa != anzahlDatensaetze)
    {
      // StrukturFehler aufgetreten
      fehler = new SN_StrukturFehler(29,SN_SatzartenFabrik.nachsatz,"Gelesene Datensatzzahl: "+(blockZaehler-sa)+", Datensaetze laut Nachsatz:"+anzahlDatensaetze,nachrichtenInfo);
      nachsatz.fuelleFehlerDaten(fehler);
      fehlerListe.hinzufuegenFehler(fehler);
      return false;
    }

    // erwartete Nachrichtenlaenge
    int erwarteteNachrichtenLaenge = ((anzahlDatensaetze+sa)*satzLaenge)+gesamtLeLaengeAnhaenge;

    if (nachricht.length != erwarteteNachrichtenLaenge)
    {
      fehlerListe.hinzufuegenFehler(new SN_StrukturFehler(27,
          null,
          "Tatsaechliche Nachrichtenlaenge: "+nachricht.length+" Erwartete Nachrichtenlaenge: "+erwarteteNachrichtenLaenge,
          nachrichtenInfo));
      return false;
    }
    return true;
  }
}
