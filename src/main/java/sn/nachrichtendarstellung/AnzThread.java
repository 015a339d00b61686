/*
 * Runs the display of one message on its own thread: run first calls zeigeNachricht with the
 * stored info, then Abschluss on that info's gibPFabrik() result, in that order.
 */
package sn.nachrichtendarstellung;

import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * Nachrichtencontaineranzeiger anwerfen (dessen Methode 'zeige' aufrufer)
 *
 */
 
class AnzThread extends Thread{
	private SN_Datenanzeigung meinDa;
	private SN_Nachrichteninfo meineInfo;

	public AnzThread(SN_Datenanzeigung dAnz, SN_Nachrichteninfo meineNachrInfo){
		meinDa = dAnz;
		meineInfo = meineNachrInfo;
	}

	public void run(){
		meinDa.zeigeNachricht(meineInfo);
		meineInfo.gibPFabrik().Abschluss();
	}

}
