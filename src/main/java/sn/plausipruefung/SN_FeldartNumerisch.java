package sn.plausipruefung;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.nachrichtendarstellung.SN_FeldtypNumerisch;
import sn.nachrichtendarstellung.SN_FeldtypText;

/**
 * Klasse stellt TAR-Feldart <i>n</i> (numerisch) dar.
 * <p>
 * Erbt von {@link SN_Feldart}.
 * @version $Revision: 1.3 $
 */
  
public class SN_FeldartNumerisch extends SN_Feldart {
    public static final String 
      cvsId = "$Id: SN_FeldartNumerisch.java,v 1.3 1999/10/21 14:00:55 nutzer3 Exp $";

  /**
   * Hilfsmethode fuer pruefeAnfuegen, um Pruefung zu vereinfachen. 
   * Es werden die erlaubten Zeichen geprueft, theoretisch sind sie in
   * pruefeAnfuegen durch Maskierung ausgefiltert und theoretisch muesste diese
   * Pruefung gar nicht durchgefuehrt werden.
   * <p>
   * Der status bescheibt den Zustand des einzufuegenden Zeichens.
   * 
   * @param c das einzufuegende Zeichen oder der 1. Buchstabe
   * @param status kann 0 sein (1. Zeichen) oder 2 (folgende Zeichen)
   */
  public int anfuegen(char c,int status) {
    // State 3 means only zeros were read so far. Leading zeros are still stored, and the first
    // nonzero digit switches to 2. Any non-digit gives 1.
    if (c >= '0' && c <= '9') {
      if (status == 0)
        status = 3; // erste Zahl
      if (status != 3) {
        daten.append(c);
      } else {
        if (c != '0') {
          status = 2;
          daten.append(c);
        } else {
          daten.append('0');
        }
      }
      return status;
    }
  return 1;
  }

  /**
   * Methode formatiert die Eingabe so, dass die fuehrenden Nullen unterdrueckt werden
   * (bis auf eine Null, wenns nur Nullen sind). 
   * Fuehrt zu Ein/Ausgabe: 000 --> 0 0 --> 0 012 --> 12 100 --> 100
   */
  public void formatieren() { 
    // Leading zeros are dropped: "012" becomes "12", "000" becomes empty.
    int i=0;
    int l=daten.length();
    while ((i<l) && daten.charAt(i)=='0') i++;
    if (i>0) {
      daten.delete(0,i);
    }
    // For an all-zero or empty input, appending the int 0 adds the single character "0".
    if (daten.length() == 0) daten.append(0);
  }

  /**
   * Methode "bestraft" etwaige Schreibweisen, darum ist sie leer.
   * Bei einer Zahl ist keine Straffung moeglich.
   */
  public void austreiben(int anz) { }
  
  /**
   * Erzeugt das korrespondierende Feld zur Feldart
   * (in diesem Fall ein SN_FeldtypNumerisch)
   * @return der erzeugte FeldTyp
   */
  public SN_FeldtypText erzeugeFeld(String wert, int laenge, SN_Nachrichteninfo nachrInfo) {
    SN_FeldtypNumerisch tf =new SN_FeldtypNumerisch(wert,laenge,this,nachrInfo);
    return tf;
  }
}
