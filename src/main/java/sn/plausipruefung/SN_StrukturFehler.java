package sn.plausipruefung;

import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * Fehler wie mehrere Vorsaetze.
 */
public class SN_StrukturFehler extends SN_Fehler
{
   public  static final String cvsId =
         "$Id: SN_StrukturFehler.java,v 1.4 1999/07/28 16:38:16 entwickler Exp $";

   /**
    * The category text passed to SN_Fehler by every constructor of this class.
    */
   public static final String STRUKTUR = "Struktur";

   /**
    * Reihenfolge der Datensaetze falsch
    */
   public static final int REIHENFOLGE_FEHLER = 20;
   /**
    * Satzart fehlt
    */
   public static final int SATZART_FEHLT = 21;
   /**
    * Satzart zu haeufig
    */
   public static final int SATZART_ZU_HAEUFIG = 22;
   /**
    * Satzart zu selten
    */
   public static final int SATZART_ZU_SELTEN = 23;
   /**
    * Satzart nicht erlaubt
    */
   public static final int SATZART_NICHT_ERLAUBT = 24;
   /**
    * Teildatensaetze unvollstaendig (einer fehlt)
    */
   public static final int TEILDATENSAETZE_UNVOLLSTAENDIG = 25;
   /**
    * Falsche Teildatensatznummer
    */
   public static final int FALSCHE_TEILDATENSATZ_NR = 26;
   /**
    * Nachrichten Laenge stimmt nicht mit aufaddierter Satzlaenge ueberein
    */
   public static final int NACHRICHT_LAENGE = 27;
   /**
    * Nachrichten Typ unbekannt
    */
   public static final int NACHRICHTENTYP_UNBEKANNT = 28;
   /**
    * Satzanzahl ungueltig
    */
   public static final int SATZANZAHL_UNGUELTIG = 29;
   /**
    * Vorsatz fehlt
    */
   public static final int VORSATZ_FEHLT = 30;
   /**
    * Nachsatz fehlt
    */
   public static final int NACHSATZ_FEHLT = 31;
   /**
    * Anhangbeschreibung ungueltig
    */
   public static final int ANHANGBESCHREIBUNG_UNGUELTIG = 32;
   /**
    * Datensaetze verschoben
    */
   public static final int DATENSAETZE_VERSCHOBEN = 33;
   /**
    * Falsche Satznummer
    */
   public static final int FALSCHE_SATZNUMMER = 34;
   /**
    * Satznummer ungueltig
    */
   public static final int SATZNUMMER_UNGUELTIG = 35;
   /**
    * Vorsatzsatz unstimmig
    */
   public static final int VORSATZ_UNGUELTIG = 36;
   /**
    * Releasenummer unstimmig
    */
   public static final int RELEASENUMMER_UNGUELTIG = 37;
   /**
    * Versionsnummer fuer den Empfaenger nicht erlaubt
    */
   public static final int VERSIONSNUMMER_NICHT_ERLAUBT = 38;
   /**
    * Logische Einheit nicht richtig angegeben
    */
   public static final int LOGISCHEEINHEIT_FEHLT = 39;
   /**
    * Kombination Empfaengerrelease- und LE-Nr. nicht erlaubt
    */
   public static final int RELEASENUMMER_NICHT_ERLAUBT = 40;
   /**
    * Anzahl Anhaenge fuer den Empfaenger nicht erlaubt oder Anhang
    * zu gross fuer den Empfaenger
    */
   public static final int ANZAHL_ANHAENGE_UNGUELTIG = 41;
   /**
    * Anhang-Suffix unstimmig
    */
   public static final int ANHANG_SUFFIX_UNGUELTIG = 42;
   /**
    * Basis
    */
   public static final int BASIS = REIHENFOLGE_FEHLER;

   // Fehlerbeschreibungen
   private static final String[] fehlerBeschreibungen = {
      "Reihenfolge der Datensaetze falsch",
      "Satzart fehlt",
      "Satzart zu haeufig",
      "Satzart zu selten",
      "Satzart nicht erlaubt",
      "Teildatensaetze unvollstaendig",
      "Falsche Teildatensatznummer",
      "Nachrichtenlaenge unstimmig",
      "Nachrichten Typ unbekannt",
      "Satzanzahl ungueltig",
      "Vorsatz fehlt",
      "Nachsatz fehlt",
      "Anhangbeschreibung ungueltig",
      "Moegliche Ursache: Datensaetze verschoben oder falsche " +
      "Anhangsbeschreibung",
      "Falsche Satznummer",
      "Satznummer ungueltig",
      "Vorsatz ungueltig",
      "Releasenummer ungueltig",
      "Versionsnummer nicht erlaubt",
      "Logische Einheit fehlt",
      "Kombination Releasennr. und log. Einheit fuer Empfaenger nicht erlaubt",
      "Anzahl Anhaenge ungueltig oder Anhang zu gross",
      "Anhang-Suffix ungueltig"
   };

   //....................................................................
   /**
    * Konstruktor ohne explizite Angabe der Beschreibung. Das geschieht
    * hier aus der Tabelle heraus.
    *
    * @param fN Fehlernummer fuer Beschreibung innerhalb der Klasse
    * @param nInfo Nachrichteninfo, in der das Feld den Fehler hervorrief
    */
   public SN_StrukturFehler(int fN, SN_Nachrichteninfo nInfo)
   {
      // The description is fehlerBeschreibungen[fN - BASIS]. With BASIS = 20 and 23 entries, fN
      // must lie in 20..42, or an ArrayIndexOutOfBoundsException is thrown during construction.
      // For example, SATZART_FEHLT (21) gives index 1, "Satzart fehlt". DATENSAETZE_VERSCHOBEN
      // (33) gives index 13, the longer "Moegliche Ursache" text. Adding a number means adding its
      // text at the matching position.
      super(STRUKTUR, fN, null, 0, null, null, 0,
            fehlerBeschreibungen[fN-BASIS], null, nInfo);
      // This runs after super, so it overwrites whatever the superclass constructor stored in
      // these inherited fields.
      bereinigenDefekteWerte(fN);
   }

   //....................................................................
   /**
    * Konstruktor fuer einen Feldformatfehler zur Nachverarbeitung wie
    * z.B. mit Statistiken.
    *
    * @param fN Exceptionnummer fuer Beschreibung innerhalb der Klasse
    * @param bez Feldbezeichnung wie sie z.B. im Fehlerprotokoll auch
    *            erscheint
    * @param nInfo Nachrichteninfo, in der das Feld den Fehler hervorrief
    */
   public SN_StrukturFehler(int fN, String bez, SN_Nachrichteninfo nInfo)
   {
      // Same table lookup and 20..42 range as above. bez is passed through as the field label.
      super(STRUKTUR,fN, bez, 0, null, null, 0,
            fehlerBeschreibungen[fN-BASIS], null, nInfo);
      bereinigenDefekteWerte(fN);
   }

   //....................................................................
   /**
    * Konstruktur fuer einen Feldformatfehler zur Nachverarbeitung wie
    * z.B. mit Statistiken.
    *
    * @param fN Exceptionnummer fuer Beschreibung innerhalb der Klasse
    * @param bez Feldbezeichner
    * @param zusBesch zusaetzliche Beschreibung
    * @param nInfo Nachrichteninfo
    */
   public SN_StrukturFehler(int fN, String bez, String zusBesch,
                            SN_Nachrichteninfo nInfo)
   {
      // Same lookup as above. zusBesch goes in next to the table description, not in place of it.
      super(STRUKTUR, fN, bez, 0, null, null, 0,
            fehlerBeschreibungen[fN-BASIS], zusBesch, nInfo);
      bereinigenDefekteWerte(fN);
   }

   //....................................................................
   /**
    * Die bei einer Strukturexception unbrauchbaren Nachrichteninformationen
    * werden so bereinigt
    *
    * @param fN Fehlernummer
    */
   private void bereinigenDefekteWerte(int fN)
   {
      // Only a missing Vorsatz clears the message identifiers, since they cannot be relied on
      // then. They become empty strings, not null, so later string handling still works.
      if(fN == VORSATZ_FEHLT)
      {
         vuNummerFehlerhafteNachricht = "";
         versicherungsscheinNummer    = "";
         aktenzeichenDLP              = "";
         schadennummerVU              = "";
      }
   }

} // End of SN_StrukturFehler
