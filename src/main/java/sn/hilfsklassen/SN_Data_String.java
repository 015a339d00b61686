package sn.hilfsklassen;

/**<b>Klasse SN_Data_String</b>: Rueckgabeparameter fuer einen String.
 */
public class SN_Data_String {

  public String s = "";

  /**
   * Konstruktor: leerer String
   */
  public SN_Data_String() {
  }
}
