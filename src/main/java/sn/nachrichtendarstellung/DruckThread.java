/*
 * Runs the printing of one message on its own thread: run passes the stored info and the willDruck
 * flag to druckeNachricht, where the flag arrives as its vorschau argument.
 */
package sn.nachrichtendarstellung;

import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * Nachrichtencontaineranzeiger anwerfen (dessen Methode 'drucke' aufrufer)
 *
 */
 
class DruckThread extends Thread {
	private SN_Datenanzeigung meinDa;
	private SN_Nachrichteninfo meineInfo;
	private boolean willDruck;

	public DruckThread(SN_Datenanzeigung dAnz, SN_Nachrichteninfo meineNachrInfo, boolean wD) {
		meinDa = dAnz;
		meineInfo = meineNachrInfo;
		willDruck = wD;
	}

	public void run(){
		meinDa.druckeNachricht(meineInfo, willDruck);
	}
}
