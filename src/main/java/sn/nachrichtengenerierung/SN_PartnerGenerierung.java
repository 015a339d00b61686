/*
 * Rewrites the VU-Nummern section of an IniFile from a list of SN_PartnerInfo objects, one key per
 * VU number with the short name as value, and then saves the file.
 */
package sn.nachrichtengenerierung;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import sn.hilfsklassen.IniFile;

public class SN_PartnerGenerierung
{
  public static final String VU_NUMMERN = "VU-Nummern";

  IniFile                     werteDatei;

  public SN_PartnerGenerierung(IniFile werteDatei) throws Exception
  {
    this.werteDatei = werteDatei;
  }


  /**
   * Schreibt die nach VU-Nummer sortierten Partner in den Abschnitt
   * VU-Nummern der Wertedatei und speichert sie.
   */
  public void aktualisiereWerteIni(Vector partnerListe)
  {
    SN_PartnerInfo[] partnerArray;
    SN_PartnerInfo partner;
    List sortierteListe;
    Vector partnerVektor = partnerListe;

    // Clearing first drops entries of partners no longer in the list.
    werteDatei.deleteSubject(VU_NUMMERN);
    partnerArray = new SN_PartnerInfo[partnerVektor.size()];
    partnerVektor.copyInto(partnerArray);

    // asList is backed by the array, so the sort orders by VU number, then short name; any other
    // element type fails with ClassCastException.
    sortierteListe = Arrays.asList(partnerArray);
    Collections.sort(sortierteListe);

    for( int i = 0; i < sortierteListe.size(); i++ )
    {
      partner = (SN_PartnerInfo)sortierteListe.get(i);
      werteDatei.setValue( VU_NUMMERN, partner.gibVuNr(), partner.gibKurzbez() );
    }

    werteDatei.setValue( VU_NUMMERN, " ", "<unbekannt>" );
    werteDatei.saveFile();
  }
}
