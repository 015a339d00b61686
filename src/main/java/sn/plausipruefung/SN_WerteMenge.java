package sn.plausipruefung;

/**
 * Aufgezaehlte Werte Menge(z.B.Kommunikationsart), Intervall
 * (Ziffern 0-9)
 */
public abstract class SN_WerteMenge
{
  public static final String cvsId =
   "$Id: SN_WerteMenge.java,v 1.2 1999/07/21 22:07:04 entwickler Exp $";
  
  /**
  * Bezeichnung
  */
  protected String bezeichner;

  /**
   * Prueft ob ein String in der Wertemenge liegt.
   *
   * @param wert zu pruefender Wert
   * @return true = wert ist in Wertemenge, false = nicht
   */
  public abstract boolean inDerMenge(String wert);

  /**
   * Prueft ob Werte vorhanden sind.
   *
   * @return immer true
   */
  public boolean werteMengeVorhanden()
  {
    // The enumeration subclass overrides this with its own meaning. The interval subclass keeps
    // this default.
    return true;
  }

  /**
   * Liefert bezeichner
   *
   * @return Bezeichner der Wertemenge
   */
  public String gibBezeichner()
  {
    return bezeichner;
  }

}
