package sn.nachrichtenuebertragung;

import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 *
 * diese Exception wird geworfen, wenn ein Fehler bei einer vom Dienstnehmer angeforderte Nachrichtenauslesung auftritt
 *
 */
@SuppressWarnings("serial")
public class SN_AuslesungsFehler extends SN_Fehler{

    public SN_AuslesungsFehler(String fehler, SN_Nachrichteninfo nInfo) {
        super("NACHRICHTENAUSLESUNG", 1,"9999", 0, "","", 0, fehler,"",nInfo);
    }
}
