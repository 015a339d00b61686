package sn.plausipruefung;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Aufgezaehlte Werte Menge(z.B.Kommunikationsart)
 */
public class SN_WerteMengeAufzaehlung extends SN_WerteMenge
{
  public static final String cvsId =
   "$Id: SN_WerteMengeAufzaehlung.java,v 1.2 1999/07/21 22:07:04 entwickler Exp $";
  /**
   * Menge der werte
   */
  private Vector werteMenge;

  /**
   * Bedeutung der Werte
   */
  private Vector bedeutung;

  //.........................................................................
  /**
   * Initialisiert die Wertemenge mit aufzaehlbaren Elementen, die beim
   * Aufruf von inDerMenge verglichen werden.
   *
   * @param bez Bezeichner
   * @param positionen Vector mit den zugehoerigen Werten
   */
  public SN_WerteMengeAufzaehlung(String bez, Vector positionen)
  {
    bezeichner = bez;
    // The given Vector itself is kept, so later changes by the caller change the set. A null
    // Vector makes inDerMenge accept every value.
    werteMenge = positionen;
  }

  //.........................................................................
  /**
   * Initialisiert die Wertemenge mit aufzaehlbaren Elementen und ihrer
   * Bedeutung. Die Bedeutung eines Wertes steht an derselben Position
   * wie der Wert.
   *
   * @param bez Bezeichner
   * @param positionen Vector mit den zugehoerigen Werten
   * @param posbedeut Vector mit Strings der Bedeutung der Werte
   * @exception SN_IniFileException bei fehlerhafter Wertemenge
   */
  public SN_WerteMengeAufzaehlung(String bez,
                                  Vector positionen,
                                  Vector posbedeut)
    throws SN_IniFileException
  {
    this(bez, positionen);
    // Meanings pair with values by index. gibBedeutung reads werteMenge at each index of
    // bedeutung, so bedeutung must not be longer than positionen.
    bedeutung = posbedeut;
  } // end of SN_WerteMengeAufzaehlung()

  //.........................................................................
  /**
   * Erzeugt eine aufzaehlbare Wertemenge aus einer Datei. Der Bezeichner
   * der Wertemenge entspricht dem Parameter bez. Jede Zeile ist ein Wert;
   * die Werte werden in der Reihenfolge gespeichert, in der sie in der
   * Datei stehen. Zeichen, denen ein ';' vorausgeht, werden bis zum
   * Zeilenende als Kommentar uebersprungen. Whitespaces werden nicht in
   * die Wertemenge uebernommen, leere Zeilen ebenfalls nicht.
   *
   * @param bez Bezeichner der Wertemenge
   * @param dateiName Name der Datei
   * @exception SN_IniFileException bei fehler im Lesen der Datei
   */
  public SN_WerteMengeAufzaehlung(String bez, String dateiName)
    throws SN_IniFileException
  {
    File datei = new File(dateiName);
    StringBuffer buffer = new StringBuffer();
    String wert;
    FileReader leser = null;
    int c;
    // geprueft wird, ob zum aktuellen Zeitpunkt ein Kommentar
    // vorliegt
    boolean kommentar;
    // noch kein Zeichen der Zeile uebernommen
    boolean erstesZeichen;
      
    bezeichner = bez;
    
    werteMenge = new Vector();
    
    // A missing file gets its own message here. The FileNotFoundException catch below still covers
    // files that exist but cannot be opened.
    if (!datei.exists())
      throw new SN_DatensatzDateiException("Datei " + dateiName +
                                           " mit Wertemenge existiert nicht");
    try
    {
      leser = new FileReader(datei);
    }
    catch (FileNotFoundException e)
    {
      throw new SN_DatensatzDateiException("Datei " + dateiName +
                                           " nicht gefunden");
    }
    
    try
    {
      c = leser.read();
      kommentar = false;
      erstesZeichen = true;
      
      while (c != -1)
      {
        switch ((char) c)
        {
          // Spaces, CR and tabs are dropped anywhere in a line, even inside a value: "a b" is
          // stored as "ab". Dropping CR lets CRLF files give the same values as LF files.
          case ' ' :
          case '\r' :
          case '\t' :   // white spaces soll'n verschwinden
            break;
            
          // A value is stored when its line ends with '\n'. Characters after the last newline
          // are stored as a value at end of file.
          case '\n' : // neue Zeile, also Wort zuende
              
             wert = buffer.toString();
             
             // Empty lines and lines holding only a comment add nothing, so positions count stored
             // values, not file lines.
             if (! wert.equals("")) // '' wird nicht gespeichert
                werteMenge.addElement(wert);

                buffer = new StringBuffer();
                // A comment never reaches past its own line.
                kommentar = false;
                erstesZeichen = true;
                break;
              
            // Everything after ';' up to the newline is ignored. For example, "ab;xy" stores "ab".
            case ';' : // Kommentar
              kommentar = true;
              break;
              
            default :
            {
              if (! kommentar)
              {
                erstesZeichen = false;
                buffer.append((char) c);
              }
              break;
            } // end of default
        } // end of switch
        
        c = leser.read();
      } // end of while
      
      wert = buffer.toString();
      if (! wert.equals("")) // letzte Zeile ohne Zeilenende
        werteMenge.addElement(wert);
      
      leser.close();
    }
    catch (IOException e)
    {
      try
      {
        leser.close();
      }
      catch (IOException ex)
      {
      }
      // Read errors are reported with the same exception type as a missing file.
      throw new SN_DatensatzDateiException("Fehler beim Lesen von " + dateiName +
                                           " fuer Wertemenge");
    }
  } // end of SN_WerteMengeAufzaehlung()


  //.........................................................................
  /**
   * Prueft ob ein String in der Wertemenge liegt.
   *
   * @param wert zu pruefender Wert
   * @return true = wert ist in Wertemenge, false = nicht
   */
  public boolean inDerMenge(String wert)
  {
    // With no list every value is accepted. With a list, wert must not be null.
    if (werteMenge != null)
    {
      int laenge = werteMenge.size();
      
      for (int i = 0; i < laenge; i++)
        if (wert.equals(werteMenge.elementAt(i)))
          return true;
          
      return false;
    }
    else return true; // keine Werte vorhanden, true
  }


  /**
   * Liefert die Bedeutung zu einem Wert aus der BedeutungsListe
   * bei gleicher Position.
   *
   * @param wert Wert der Wertemenge, dessen Bedeutung gesucht wird
   * @return null wenn keine Bedeutung gefunden wurde
   */
  public String gibBedeutung(String wert)
  {
    // The first matching value wins, so with duplicate values only the first meaning is returned.
    if ((bedeutung != null) && (wert != null))
    {
      int laenge = bedeutung.size();
      
      for (int i = 0; i < laenge; i++)
        if (wert.equals(werteMenge.elementAt(i)))
          return (String) bedeutung.elementAt(i);
          
      return null;
    }
    else return null;
  }


  /**
   * Liefert einen String zu einer Bedeutung aus der Werte Liste
   * bei gleicher Position.
   *
   * @param bedeut Bedeutung des Wertes aus der Bedeutungsliste
   * @return null wenn kein Wert gefunden wurde
   */
  public String gibWert(String bedeut)
  {
    // This is the reverse lookup. With duplicate meanings, the value at the first matching
    // position is returned.
    if ((bedeutung != null) && (bedeut != null))
    {
      int laenge = bedeutung.size();
      
      for (int i = 0; i < laenge; i++)
        if (bedeut.equals(bedeutung.elementAt(i)))
          return (String) werteMenge.elementAt(i);
          
      return null;
    }
    else return null;
  }


  /**
   * Liefert die Werte
   *
   * @return positionen
   */
  public Vector gibWerteMenge()
  {
    // The internal Vector is returned, so changes to it change the set itself.
    return werteMenge;
  }


  /**
   * Liefert die Bedeutungen
   *
   * @return bedeutungen
   */
  public Vector gibBedeutung()
  {
    return bedeutung;
  }


  /**
   * Liefert die Position eines Wertes innerhalb der Wertemenge
   * oder -1 wenn der Wert nicht gefunden wurde.
   *
   * @param wert gesuchter Wert der Wertemenge
   * @return Position des Wertes in der Liste oder -1
   */
  public int posInMenge(String wert)
  {
    // -1 is returned both when the value is absent and when no list is set.
    if (werteMenge != null)
    {
      int laenge = werteMenge.size();

      for (int i = 0; i < laenge; i++)
        if (wert.equals(werteMenge.elementAt(i)))
          return i;

      return -1;
    }
    else return -1;
  }


  /**
   * Prueft ob Werte vorhanden sind.
   *
   * @return true = keine Wertemenge gesetzt
   */
  public boolean werteMengeVorhanden()
  {
    if (werteMenge == null)
      return true;
    else return false;
  }
}
