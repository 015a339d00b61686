package sn.hilfsklassen;

/**<b>Klasse SN_Data_VUDL</b>: Rueckgabeparameter fuer eine VUDL
 * (vudl: Routing-Adresse, vudlOrg: unveraenderter Empfaenger).
 */
public class SN_Data_VUDL {

  public String vudl = "";
  public String vudlOrg = "";

  /**
   * Konstruktor: leere VUDL
   */
  public SN_Data_VUDL() {
  }
}
