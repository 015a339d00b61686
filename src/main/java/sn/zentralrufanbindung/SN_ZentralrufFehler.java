/*
 * Wraps a Zentralruf error text and its message info into an SN_Fehler, with every other
 * constructor argument fixed.
 */
package sn.zentralrufanbindung;

import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_Nachrichteninfo;

/** Erzeuge einen Fehler bei der  Zentralrufanbindung

 */
public class SN_ZentralrufFehler extends SN_Fehler
{
    /*----------------------------------------------------------------------------------
     * Konstruktor.
     * ---------------------------------------------------------------------------------*/
    public SN_ZentralrufFehler(String fehler, SN_Nachrichteninfo nInfo)
    {
         // The caller sets only the error text and message info, so all instances share the same
         // "ZENTRALRUF" values.
         super("ZENTRALRUF",1,"9999",0,"","",0,fehler,"",nInfo);
    }
}
