package sn.nachrichtendarstellung;

import diverse.errorDlg;

import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Plausipruefung;
import sn.steuerung.SN_UtilSG;

/**
 * Klasse zur Anzeige einer SN-Nachricht
 */

public class SN_Datenanzeigung extends SN_Plausipruefung {
	
/**
 * Shows, prints and extracts SN messages.
 */
public static final String cvsId = "$Id: SN_Datenanzeigung.java,v 1.4 1999/10/21 14:00:55 muster Exp $";


	public SN_NachrichtenContainerAnzeiger contAnz;


	/** Konstruktor **/
	public SN_Datenanzeigung(String iDS, String iDD, String iDW, SN_UtilSG uS) throws SN_Exception {
		super(iDS, iDD, iDW, uS);
	}
	
	/**
	 * All four constructor arguments are passed as null.
	 */
	public SN_Datenanzeigung() throws SN_Exception {
		this(null,null,null,null);
	}
	
	
	/**
	 *	anzeigen einer Nachricht auf dem Bildschirm
	 **/
	public SN_FehlerListe zeigeNachricht(SN_Nachrichteninfo nachrInfo){
		
		// The message is marked dirty before the viewer is built.
		nachrInfo.setzeDirty(1);	
		SN_FehlerListe fehlerListe = new SN_FehlerListe();
		// Each call replaces contAnz. Any exception is shown in the error dialog, and the list
		// created above is returned either way.
		try {
			contAnz=new SN_NachrichtenContainerAnzeiger(nachrInfo);
			contAnz.fuelleUndZeige(nachrInfo);
		}catch(Exception e){
			e.printStackTrace();
			errorDlg.zeigeFehlerdialog(e.getMessage(), cvsId);
		}
		return fehlerListe;
	}
	
	public void druckeNachricht(SN_Nachrichteninfo nachrInfo, boolean vorschau) {
		// Printing uses the container from gibPFabrik; views that keep none use contAnz.
		SN_NachrichtenContainerAnzeiger nCx = nachrInfo.gibPFabrik().gibContainerTyp();
		if (nCx == null) nCx = contAnz;
		nCx.fuelleUndDrucke(nachrInfo, vorschau);
	}
	
	
	public void extrahiereAnhang(SN_Nachrichteninfo nachrInfo){
		try{
			contAnz=new SN_NachrichtenContainerAnzeiger(nachrInfo);
			contAnz.extrahiereAnhang(nachrInfo);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
}
