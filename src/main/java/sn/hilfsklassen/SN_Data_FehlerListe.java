package sn.hilfsklassen;

/**<b>Klasse SN_Data_FehlerListe</b>: Rueckgabeparameter fuer eine Fehlerliste.
 */
public class SN_Data_FehlerListe {

  public SN_FehlerListe fl;

  /**
   * Konstruktor: noch keine Fehlerliste
   */
  public SN_Data_FehlerListe() {
  }
}
