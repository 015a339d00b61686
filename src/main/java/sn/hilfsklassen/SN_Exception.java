package sn.hilfsklassen;

/**
 * Ausnahme der Nachrichtenbearbeitung.
 */
public class SN_Exception extends Exception{
	  public static final String cvsId = "$Id: SN_Exception.java,v 1.5 1999/08/13 13:58:08 jdoe Exp $";

  public SN_Exception(String fBesch){
    super(fBesch);
  }// Konstruktor

  @Override
  public String toString(){
    // Gives only the message, without the class name. A null message gives "".
    String text = getMessage();
    if (text != null)
      return text;
    else
      return "";
  }// toString()

  /** liefert die Nummer der Ausnahme, hier immer 1 */
  public int gibExceptionNummer(){
    return 1;
  }// gibExceptionNummer()

}// class SN_Exception
