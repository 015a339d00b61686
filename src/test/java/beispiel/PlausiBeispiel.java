/*
 * Runs the plausibility check on the message file named in the second argument, using the ini
 * named in the first. It prints the message type and the error count, then one line per error with
 * number, kind, record type, field and text.
 */
package beispiel;

import sn.external_interface.SN_GDV_Tools;
import sn.external_interface.SN_PlausipruefungI_Ergebnis;
import sn.external_interface.SN_PlausipruefungI_Fehler;
import sn.external_interface.SN_PlausipruefungI_FehlerListe;

/** README example: another program checks a GDV message through SN_GDV_Tools. Arguments: ini, message. */
public class PlausiBeispiel {

  public static void main(String[] args) {
    SN_PlausipruefungI_Ergebnis ergebnis = SN_GDV_Tools.runPlausiPruefung(args[0], args[1], null);
    SN_PlausipruefungI_FehlerListe liste = ergebnis.getFehlerliste();
    // A missing error list means the check stopped early, so the thrown exception is printed
    // instead.
    if (liste == null) {
      System.out.println("Abbruch: " + ergebnis.getThrownException());
      return;
    }
    System.out.println(liste.gibNachrichtenTyp() + ": " + (ergebnis.isFehlerfrei() ? "Nachricht OK" : liste.gibGroesse() + " Fehler"));
    for (int i = 0; i < liste.gibGroesse(); i++) {
      SN_PlausipruefungI_Fehler f = liste.gibFehler(i);
      System.out.println(f.gibFehlerNummer() + " " + f.gibFehlerArt() + ", Satzart " + f.gibSatzart() + ", Feld "
          + f.gibFeldNummer() + ": " + f.gibFehlerText());
    }
  }
}
