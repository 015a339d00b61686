package sn.plausipruefung;

/**
 * Intervall (Ziffern 0-9)
 */
public class SN_WerteMengeIntervall extends SN_WerteMenge
{
  /**
   * obere Intervallgrenze
   */
  private int obereGrenze;
  /**
   * untere Intervallgrenze
   */
  private int untereGrenze;

  //...................................................................
  /**
   * Initialisiert die Wertemenge mit einem Zahlenintervall.
   *
   * @param bez Bezeichner
   * @param untereGrenze kleinste erlaubte Zahl
   * @param obereGrenze groesste erlaubte Zahl
   */
  public SN_WerteMengeIntervall(String bez, int untereGrenze, int obereGrenze)
  {
    // Both bounds are inclusive. If untereGrenze is greater than obereGrenze, no value matches.
    bezeichner = bez;
    this.obereGrenze = obereGrenze;
    this.untereGrenze = untereGrenze;
  }
  
  //...................................................................
  /**
   * Prueft ob ein String in der Wertemenge liegt.
   *
   * @param wert zu pruefender Wert
   * @return true = wert ist in Wertemenge, false = nicht
   */
  public boolean inDerMenge(String wert)
  {
    int umgerechnet = 0;
    
    try
    {
      // Text with spaces, non-digits, numbers outside int range, or null all end in
      // NumberFormatException and so in false.
      umgerechnet = Integer.parseInt(wert);
    }
    catch (NumberFormatException ex)
    {
      // es wurde keine Zahl eingegeben
      return false;
    }
    
    // For example, with bounds 0..9, "9" and "09" are accepted because both parse to 9, while "10"
    // and "-1" are rejected.
    if ( (umgerechnet >= untereGrenze) && (umgerechnet <= obereGrenze) )
      return true;
    else
      return false;
  }

}
