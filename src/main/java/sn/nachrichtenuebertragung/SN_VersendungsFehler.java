/*
 * Reports a message-sending failure by passing the given text and message info to SN_Fehler under
 * NACHRICHTENVERSENDUNG with fixed remaining arguments.
 */
package sn.nachrichtenuebertragung;

import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_Nachrichteninfo;

public class SN_VersendungsFehler extends SN_Fehler{

  public SN_VersendungsFehler(String fehler, SN_Nachrichteninfo nInfo)
  {
	  super("NACHRICHTENVERSENDUNG",1,"9999",0,"","",0,fehler,"",nInfo); 
  }
}
