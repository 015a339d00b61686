package sn.plausipruefung;

import sn.hilfsklassen.SN_Exception;

/**
 * Repraesentiert ein Feld eines Nachrichtentyps.
 */
public class SN_NachrichtenFeld
{
  public static final String cvsId =
    "$Id: SN_NachrichtenFeld.java,v 1.4 1999/08/24 12:54:48 entwickler2 Exp $";

  /**
   * Bezeichnung des Feldes
   */
  protected String bezeichner;

  /**
   * Anzahl der Satzarten an dieser Stelle
   */
  protected int mindestAnzahl;

  /**
   * Versionsnummer der Datensaetze an dieser Stelle
   */
  protected String versionsNummer;

  /**
   * Gibt an, ob Anzahl Satzarten das Mindestmass angibt.
   */
  protected boolean mindestens;

  /**
   * Gibt an, ob Anzahl Satzarten das Maximum angibt.
   */
  protected boolean hoechstens;

  /**
   * Generiert das Nachrichtenfeld aus den uebergebenen Parametern
   * 
   * @param 	bez	Bezeichner des Feldes
   * @param	beschreibung Beschreibungsstring fuer das Nachrichtenfeld.
   * 
   * @exception SN_StrukturDateiException Beschreibung syntaktisch falsch
   */
  public SN_NachrichtenFeld(String bez, String beschreibung) throws SN_Exception
  {
    // Format: a count, an optional marker ('+' minimum, '-' maximum, ',' plain), then an optional
    // version number. Blanks and tabs are skipped anywhere.
    bezeichner = bez;
    mindestens = false;
    hoechstens = false;
    versionsNummer = " ";
    mindestAnzahl = 0;
    int gelesenesFeld = 0;
    int beschreibungLaenge = beschreibung.length();

    if (beschreibungLaenge == 0)
    {
      throw new SN_StrukturDateiException("Nachrichtenfeld "
        + bez + " nicht beschrieben");
    }

    StringBuffer buffer = new StringBuffer();

    try
    {
      for (int i = 0; i < beschreibungLaenge; i++)
      {
        switch (beschreibung.charAt(i))
        {
          // A marker that comes before any digits, or after the count, is dropped. For example,
          // "+5" yields count 5 without the minimum flag.
          case '+' :
          {
            if (buffer.length() > 0)
            {
              if (gelesenesFeld == 0)
              {
                mindestens = true;
                mindestAnzahl = Integer.parseInt(buffer.toString());
                buffer = new StringBuffer();
                gelesenesFeld++;
              }
            }
            break; 
          }

          case '-' :
          {
            if (buffer.length() > 0)
            {
              if (gelesenesFeld == 0)
              {
                hoechstens = true;
                // A maximum is also stored in mindestAnzahl; only the hoechstens flag tells the
                // two apart.
                mindestAnzahl = Integer.parseInt(buffer.toString());
                buffer = new StringBuffer();
                gelesenesFeld++;
              }
            }
            break;
          }

          case ',' :
          {
            // Unlike '+' and '-', a comma with nothing before it parses an empty string and fails,
            // so ",0100" is rejected.
            if (gelesenesFeld == 0)
            {
              mindestAnzahl = Integer.parseInt(buffer.toString());
              buffer = new StringBuffer();
              gelesenesFeld++;
            }
            break;
          }

          case ' ' :
          case '\t' :
          {
            break;
          }

          default :
          {
            // Before the first marker this collects the count; after it, the version number. For
            // example, "2+0100" gives minimum 2 and version "0100".
            buffer.append(beschreibung.charAt(i));
            break;
          }
        }
      }

      //Keine Anzahlspezifikation			
      if (gelesenesFeld == 0)
      {
        if (buffer.length() > 0)
        {
          // Without any marker the whole text is the count, e.g. "3", and the version keeps its
          // default " ".
          mindestAnzahl = Integer.parseInt(buffer.toString());
        }
        else
        {
          throw new SN_StrukturDateiException(bezeichner
            + ": Keine Anzahl fuer Satzarten spezifiziert",
            bezeichner);
        }
      }
      //Versionsnummer eingelesen
      else
      {
        if (buffer.length() > 0)
        {
          versionsNummer = buffer.toString();
        }
      }
    }
    catch (NumberFormatException e)
    {
      // Text other than digits in the count, or a count beyond the int range, ends up here.
      throw new SN_StrukturDateiException("Angabe "
        + beschreibung
        + " keine gueltige ganze Zahl.");
    }
  }

  /**
   * Liefert den Bezeichner des Feldes
   */
  public String gibBezeichner()
  {
    return bezeichner;
  }

  /**
   * Liefert die Anzahl der in dem Feld
   * vorkommenden Datensaetze dieses Typs
   * 
   * @return Anzahl an Satzarten
   */
  public int gibAnzahl()
  {
    return mindestAnzahl;
  }

  /**
   * Liefert die Versionsnummer der Datensaetze, die an
   * dieser Stelle moeglich sind
   * 
   * @return Versionsnummer der Satzarten, die an dieser
   * 		 Stelle vorkommen koennen
   */
  public String gibVersionsNummer()
  {
    return versionsNummer;
  }

  /**
   * Gibt an, ob die Anzahl das Mindestmass an Datensaetzen fuer das
   * Feld bedeutet.
   * 
   * @return true, falls Anzahl Mindestmass bedeutet, ansonsten false.
   */
  public boolean gibMindestens()
  {
    return mindestens;
  }

  /**
   * Gibt an, ob die Anzahl das Hoechstmass an Datensaetzen fuer das
   * Feld bedeutet.
   * 
   * @return true, falls Anzahl Hoechstmass bedeutet, ansonsten false.
   */
  public boolean gibHoechstens()
  {
    return hoechstens;
  }

  /**
   * Vergleicht dieses Nachrichtenfeld mit dem uebergebenen 
   * Nachrichtenfeld und liefert fuer Durchlaufen eines sortierten
   * Vectors true zurueck, wenn es groesser als das uebergebene ist.
   * Verglichen werden die Bezeichner.
   * 
   * @param feld Feld, mit dem dieses verglichen wird.
   * 
   * @return true, wenn dieses Feld groesser als das uebergebene ist,
   *         ansonsten false.
   */
  public boolean istGroesser(SN_NachrichtenFeld feld)
  {
    // Ordering follows String.compareTo, which is case-sensitive; equal identifiers return false.
    if (bezeichner.compareTo(feld.bezeichner) > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

}
