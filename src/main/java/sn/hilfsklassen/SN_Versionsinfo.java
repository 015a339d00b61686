package sn.hilfsklassen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Diese Klasse füllt eine Hashtable, in der die Schlüssel die Namen der
 *  DB-Version enthalten und den Wert des Teilsatzes
 */
public class SN_Versionsinfo
{
  static final int sl = 17;  // Satzlänge normal
  private Hashtable ht = null;
  private IniFile iniDatei = null;
  /**
   *  Satzlänge der Nachricht:<br>
   *  <ul>
   *  <li> 17 für die vorgegebene
   *  <li> alle übrigen Werte als Parameter
   *  </ul>
   */
  private int satzLaenge = 0;
  /**
   *  Kennzeichen, ob die Versionstabelle gefüllt ist
   */
  private boolean versGefuellt;


  /**
   *  Konstruktor
   */
  public SN_Versionsinfo(IniFile ini, int sl)
  {
    iniDatei = ini;
    satzLaenge = sl;
    versGefuellt = false;
  }

  /**
   *   Füllt eine Hashtable
   */
  public boolean fuelleHashtable(byte[] nach, String bez, String versionsNr)
  {
    // Reads section "V<bez>.<versionsNr>" of the ini file. Each variable there describes a byte
    // range of the message, and that text is stored under the variable name. Returns false at the
    // first bad entry.
    boolean rc = false;
    String schluessel[] = null;
    // For example, bez "0001" and versionsNr "001" give the section "V0001.001".
    String vollstBezeichner = gibSchluessel(bez, versionsNr);

    // Ist eine Ini-Datei vorhanden?
    if (iniDatei == null)
    {
      System.out.println("Ini-Datei ist nicht vorhanden");
      return(rc);
    }

    // Die Ini-Datei liest und die Satzarten bereitstellen
    schluessel = iniDatei.getVariables(vollstBezeichner);
    if (schluessel.length == 0)
    {
      System.out.println("Keine Variablen in der Ini-Datei");
      return(rc);
    }

    // Die Hashtable erstellen
    ht = new Hashtable();

    // Über alle Schlüssel iterieren
    for (int i = 0; i != schluessel.length; i++)
    {
      // Beschreibung des Teilsatzeintrages
      String beschreibung = iniDatei.getValue(vollstBezeichner, schluessel[i]);

      // Teilsatznr und Länge des Eintrages ermitteln
      int feldNr = 0;
      // A description like "2, 5, 3" means part record 2, starting byte 5 and length 3. Part
      // record and byte are both counted from 1.
      int teilSatzNummer = 0;
      int abByte = 0;       // interessantes Byte ab diesem Eintrag
      int laenge = 0;
      int offset = 0;
      StringBuffer buf = new StringBuffer();
      int beschreibungLaenge = beschreibung.length();
      String wert = "";
      // gibt es die Beschreibung überhaupt?
      if (beschreibungLaenge == 0)
      {
        System.out.println("Beschreibung zu dem Schluessel " + schluessel[i] +
                           " nicht definiert");
        return(rc);
      }
      // Beschreibung analysieren
      try
      {
        for (int ix = 0; ix < beschreibungLaenge; ix++)
        {
          switch (beschreibung.charAt(ix))
          {
          // Tab falls through to the space case, so blanks are dropped anywhere, even inside
          // numbers.
          case '\t':
            // Tabulatoren überlesen
          case ' ':
            // Leerzeichen überlesen
            break;
          case ',':
            // Wert eines Feldes in StringBuffer ist vollständig
            wert = buf.toString();
            buf = new StringBuffer();
            if(feldNr == 0) // erster Eintrag
            {
              // setzt die Satznummer
              teilSatzNummer = Integer.parseInt(wert);
              feldNr++;
              break;
            }
            if(feldNr == 1) // zweiter Eintrag
            {
              // setzt die interessante Spalte(n) innerhalb des Teilsatzes
              abByte = Integer.parseInt(wert);
              feldNr++;
              break;
            }
            // weitere Trenner werden als Daten übernommen
          default:
            // im Puffer stehen die Daten bis zum nächsten Spaltentrenner
            buf.append(beschreibung.charAt(ix));
            break;
          }
        } // for ix
        // Fewer than two commas leave feldNr below 2 and reject the entry.
        if (feldNr != 2) // Es sind immer nur 2 Felder erlaubt
        {
          System.out.println("Ungültige Anzahl Einträge bei Schlüsselxxx " +
                             schluessel[i]);
          return(rc);
        }
        wert = buf.toString();
        // The length is all text after the second comma. A third comma stays in it and makes
        // parseInt throw.
        laenge = Integer.parseInt(wert);
      }
      catch (NumberFormatException ex)
      {
        System.out.println("Beschreibung von Satzart " + schluessel[i] + " nicht korrekt: " + beschreibung);
        return(rc);
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        System.out.println("Beschreibung von Satzart " + schluessel[i] + " nicht korrekt: " + beschreibung);
        return(rc);
      }

      /*******************************************
       *  Entry verarbeiten
       *
       *******************************************/
      // Offset zur interessanten Satzart setzen
      offset = (teilSatzNummer - 1) * satzLaenge;

      // Gehe zur ersten interessanten Spalte
      StringBuffer buffer = new StringBuffer();
      // Part records are satzLaenge bytes long. With satzLaenge 17 and "2, 5, 3", offset is 17 and
      // indices 21 to 23 are read.
      try
      {
        // Fasse alle interessanten Spalten in einen String
        for (int k = offset + abByte - 1; k < offset + abByte + laenge - 1; k++)
          buffer.append((char) nach[k]);
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        // A message too short for the described range ends the whole fill here.
        System.out.println("Beschreibung von Satzart " + schluessel[i] + " nicht korrekt: " + beschreibung);
        return(rc);
      }
      // Each byte is widened to char on its own, so only bytes below 0x80 give the same character.
      String version = buffer.toString(); // die Versionsnummer bzw. der Name

      // Ab in die Hashtable
      try
      {
        ht.put(schluessel[i],version);
      }
      catch (NullPointerException e)
      {
        System.out.println("Fehler beim Fuellen der Hashtable");
        return(rc);
      }
    } // for i
    // The table counts as filled only after every variable was processed.
    rc = true;
    versGefuellt = true;
    return(rc);
  }

  private String gibSchluessel(String bez, String versionsNr)
  {
    StringBuffer buf = new StringBuffer("V");
    buf.append(bez).append(".").append(versionsNr);
    return(buf.toString());
  }
  /**
   *  Gibt die gesuchte Version eines Teilsatzes zurück<br>
   *  bei einem Ausfall wird null zurückgegeben
   */
  public String gibVersion(String key)
  {
    // ht stays null until fuelleHashtable got past the ini checks, so check istGefuellt first.
    // Unknown keys give null.
    String s;

    s = (String) ht.get(key);
    return(s);
  }

  /**
   *  Gibt zurück, ob die Versionstabelle gefüllt ist
   */
  public boolean istGefuellt()
  {
    return(versGefuellt);
  }
  /**
   *  Nur zum Austesten!
   */
  private void zeigeHashtable()
  {
    Enumeration e = ht.keys();
    while (e.hasMoreElements())
    {
      String alias = (String) e.nextElement();
      System.out.println(alias + " --> " + (String) ht.get(alias));
    }
  }
  public static void main(String[] args)
  {
    // Test entry point: ini file and message file as arguments, the default record length and
    // section "V0001.001".
    IniFile ifi = null;
    if (args.length != 2)
    {
      System.out.println("FEHLER - Falsche Anzahl Parameter!");
      System.out.println("Syntax:  <Name der Initialisierungsdatei>");
      System.out.println("         <Name der Nachricht>");
      System.exit(0);
    }
    File fi = new File(args[0]);
    if (!fi.exists())
    {
      System.out.println("Ini-Datei " + args[0] + " nicht gefunden");
      System.exit(0);
    }
    ifi = new IniFile(args[0], false);
    File nd = new File(args[1]);
    // length() is also 0 for a file that does not exist, so this one check covers both missing and
    // empty files.
    if (nd.length() == 0)
    {
      System.out.println("Nachrichtendatei " + args[1] + " nicht gefunden");
      System.exit(0);
    }
    byte[] ba = new byte[(int) nd.length()];
    try
    {
      FileInputStream fis = new FileInputStream(nd);
      fis.read(ba);
      fis.close();
    }
    catch (FileNotFoundException e)
    {
      System.out.println("Fehler beim Lesen der Nachrichtentendatei " + args[1]);
      System.exit(0);
    }
    catch (IOException e)
    {
      System.out.println("Fehler beim Lesen der Nachrichtentendatei " + args[1]);
      System.exit(0);
    }

    SN_Versionsinfo vn = new SN_Versionsinfo(ifi, sl);
    if (vn.fuelleHashtable(ba, "0001", "001"))
    {
      System.out.println("Inhalt der Hashtable");
      vn.zeigeHashtable();
      String key = "0250.030"; // Schlüssel
      String value = vn.gibVersion(key);
      if (value == null)
      {
        System.out.println("Schlüssel " + key + " gibt es nicht in der Hashtable");
      }
      else
      {
        System.out.println("Version von Schlüssel " + key + " ist " + value);
      }
    }
    else
    {
      System.out.println("Fehler bei der Verarbeitung - Abbruch !");
    }
  }
}
