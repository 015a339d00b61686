package sn.plausipruefung;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Klasse stellt TAR-Feldart <i>Uhrzeit</i> dar. <p>
 */
  
public class SN_FeldartUhrzeit extends SN_Feldart {
    public static final String 
      cvsId = "$Id: SN_FeldartUhrzeit.java,v 1.2 1999/07/21 22:07:00 nutzer3 Exp $";
	/**
	 * Zeichen, das Trennzeichen in Zeitangaben mit Delimitern symbolisiert
	 */
    private final static char delim=':';

  /**
   * Datenumwandler der Laenge 4
   */
  protected SimpleDateFormat pruefer4=new SimpleDateFormat("mmss");

  /**
   * Datenumwandler der Laenge 6
   */
  protected SimpleDateFormat pruefer6=new SimpleDateFormat("HHmmss");

  /**
   * Hilfsmethode fuer pruefeAnfuegen, um Pruefung zu vereinfachen. <p>
   */
  public int anfuegen(char c,int status) {
    // Same states as for the date: 0 start, 2 digits, 3 only blanks, 1 invalid. A field is either
    // all blanks or all digits.
    if ((c != ' ') && ((c < '0') || (c > '9'))) {
      return 1;
    }
    if (status == 0) {
      if (c == ' ')
        return 3;
      daten.append(c);
      return 2;
    }
    if (status == 2) {
      if (c == ' ')
        return 1;
      daten.append(c);
      return 2;
    }
    if (status == 3) {
      if (c == ' ')
        return 3;
      return 1;
    }
    return status;
  }

  /**
   * Hilfsmethode fuer pruefeGesamt, um Pruefung zu vereinfachen. <p>
   */
  public int pruefeGesamt(int status) {
    String dasDatum = daten.toString();
    SimpleDateFormat formatPruefer=null;
    // An empty value, for example all blanks, keeps the incoming status. Only 4 (mmss) or 6
    // (HHmmss) digits are valid, and unlike the date no leading zeros are dropped.
    switch (dasDatum.length()) {
      case 0 : return status;
      case 4 : formatPruefer = pruefer4; break;
      case 6 : formatPruefer = pruefer6; break;
      default : return 1;
    }
    if (formatPruefer != null) {
      ParsePosition pos = new ParsePosition(0);
      FieldPosition fpos = new FieldPosition(0);
      String uhrzeitString = daten.toString();
      // The lenient parser rolls out-of-range values over, so the round trip rejects them: "6000"
      // formats back as "0000", "250000" as "010000".
      Date result = formatPruefer.parse(uhrzeitString, pos);
      // Wieder zurueckformatieren.
      StringBuffer retour = new StringBuffer();
      retour = formatPruefer.format(result, retour, fpos);
      // wenn es die gleiche Uhrzeit ist => ok
      if (uhrzeitString.equals(retour.toString())) return 2;
      return 1;
    }
    return 1;
  }

  /**
   * Methode formatiert die Uhrzeit-Eingabe so, dass bei entsprechender Laenge Doppelpunkte zwischen
   * den Feldern eingesetzt werden.
   */
  public void formatieren() {
    // The colon at 4 goes in first so that index 2 stays valid. The second test then sees length
    // 7: "123045" becomes "12:30:45", "3045" becomes "30:45".
    if (daten.length() == 6) { 
      daten.insert(4,delim);
    }
    if (daten.length() >= 4) {
      daten.insert(2,delim);
    }
  }

  /**
   * Methode gibt zu einer gegebenen Laenge die dafuer notwendige Anzahl an Zeichen fuer
   * Zusatzinformation zurueck. <p>
   * Bei Feldart Uhrzeit ist das z.B. die Anzahl an Delimiter-Zeichen.
   * @param laenge Laenge des Feldes
   * @return Anzahl an benoetigten Zusatzzeichen
   */
  public int gibZusatzLaenge(int laenge) {
    // More than 4 gives 2 extra characters, 3 or 4 gives 1, anything else gives none.
    if (laenge > 4) {
      return 2;
    }
    if (laenge > 2) {
      return 1;
    }
    return 0;
  }
  /**
   * Methode "bestraft" die Delimiter (Doppelpunkte) im Uhrzeitstring.
   * @param anz wird bei der Uhrzeit nicht benutzt
   */
  public void austreiben(int anz) {
    String string=daten.toString();
    int l = string.indexOf(delim);
    // The search goes on behind the removed position: "12:30:45" becomes "123045".
    while (l > 0) {
      daten.deleteCharAt(l);
      l=daten.toString().indexOf(delim,l+1);
    }
  }
  
  /**
   * Feld Uhrzeit wird erst einmal mit Blanks aufgefuellt.
   */
  public char gibInitChar() {
	return ' ';
  }

  /**
   * Gibt einen String zurueck, der in seinen Stellen das Format der moeglichen Eingaben symbolisiert. <br>
   * Bei Struktur mm:ss bsp. steht dann, dass eine zweistellige Minutenzahl, gefolgt von einer um denn Trenner ':' getrennten 
   * zweistelligen Sekundenzahl einzugeben ist.
   * @param laenge Laenge des darzustellenden Feldes
   * @return den erzeugten String.
   */
  public String gibFormatString(int laenge) {
    // Other lengths give a single blank.
    switch (laenge) {
      case 4: return "mm:ss";
      case 6: return "HH:mm:ss";
    }
    return " ";
  }
}
