/*
 * Offers a static entry point that runs the plausibility check on a message file. It passes the
 * three file names to SN_Plausipruefer.mainWithRc and returns that result object unchanged.
 */
package sn.external_interface;

import sn.SN_Plausipruefer;

/**
 *  
 *	Werkzeugleiste fuer diverse GDV-Funktionalitaeten
 *  z.Z. nur PlausiPruefer 
 */


public class SN_GDV_Tools
{
    public static SN_PlausipruefungI_Ergebnis runPlausiPruefung(String iniDateiName
                                                                ,String nachrichtenDateiName
                                                                ,String fehlerprotokollDatiName){
        SN_PlausipruefungI_Ergebnis ergebnis = SN_Plausipruefer.mainWithRc(iniDateiName
                                                                          ,nachrichtenDateiName
                                                                          ,fehlerprotokollDatiName);
            
       return ergebnis; 
    }

    /**
     * Throwing here stops any instance from being created, because every member of this class is
     * static.
     */
    private SN_GDV_Tools() throws Exception {
    	throw new Exception("Alle Methoden des SN_GDV_Tools sind statisch/static !");
	}
}
