package sn.hilfsklassen;

/**<b>Klasse SN_Data_Bytearray</b>
 *<p>Soll ein ByteArray speichern.
 *Das ByteArray speichert alle Daten einer Nachricht, welche in Transportklasse gespeichert werden.
 */
public class SN_Data_Bytearray implements Cloneable{

  public byte[] bytearray = null;
  public String fileName = null, additionalInfo = null;

  @Override
  public SN_Data_Bytearray clone(){
  	try {
  		return (SN_Data_Bytearray) super.clone();
  	} catch (CloneNotSupportedException e) {
  		e.printStackTrace();
  		return this;
  	}
  }
}
