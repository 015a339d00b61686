/*
 * Puts one message onto an IBM MQ queue and falls back to other targets when the queue cannot be
 * found. versendeNachricht first calls versucheVersand against the GDV queue manager. Only when
 * opening the queue fails with reason 2085 (unknown object name) does it log the event and retry
 * on the DL queue manager. If that also gives 2085, it retries once more on the DL manager with
 * the queue name set to ALL.DLQ. versucheVersand opens or reuses the manager's queue, builds a
 * persistent message carrying the caller's user id and writes the bytes; a failing put comes back
 * as 5 and triggers no fallback.
 */
package sn.nachrichtenuebertragung;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;

import sn.SN_GDVNachrichtenverarbeiter;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.protokollschreibung.SN_Protokollschreibung;
import sn.steuerung.SN_UtilSG;

public class SN_NachrichtenversendungBN {
	public static final int modulcode = 9;
	public static final int HEADER = 1;
	public static final int MITTE = 2;
	public static final int ENDE = 3;

/** Nachricht byteweise in die MQ-Queue setzen, Rückgabewert ist 0 bei
  * Erfolg, andernfalls ein von 0 verschiedener Fehlercode
  */
	public static int versendeNachricht(String vudl,byte[] bytearray,
                                  SN_Nachrichteninfo nachrichtenInfo,
                                  SN_MQSManager qMgrGDV, SN_MQSManager qMgrDL,
                                  String gdvNetzPrefix,
                                  IniFile iniDatei,
                                  boolean sollInSchreiben,String id,
                                  String sachGebiet,
                                  int grpStatus){
		// vudl must be non-empty, since charAt(0) throws on an empty string; any first letter
		// other than V or D is rejected with 1 before anything is sent.
		if (!(vudl.charAt(0) == 'V' || vudl.charAt(0) == 'D'))
			return 1;
		// Erster Versendungsversuch ueber den GDV-Queuemanager
		int ergebnis  = versucheVersand(vudl, bytearray, 
                    nachrichtenInfo, 
						  qMgrGDV, gdvNetzPrefix, iniDatei, 
							sollInSchreiben, id,
                                  sachGebiet,
                                  grpStatus);
		// 0 means sent and 5 means the put itself failed, and neither is retried elsewhere; any
		// other code except 2085, such as -2 or 4 from versucheVersand or another MQ reason code,
		// falls through and is returned unchanged at the end.
		if (ergebnis == 0) return 0;
		if (ergebnis == -1) return 2;
		if (ergebnis == 5) return 5;
		// falls 2085-Fehler auf den DL-Queuemanager umschalten
		if (MQC.MQRC_UNKNOWN_OBJECT_NAME == ergebnis) {
			SN_Protokollschreibung protokollant = 
				new SN_Protokollschreibung();
			String sG = nachrichtenInfo.gibUFabrik().gibSachgebiet();
			String appNr = SN_GDVNachrichtenverarbeiter.getAppNr();
			String qmName = qMgrDL.gibQMName();
			String dbarchiv = SN_UtilSG.getDbarchivname();
			// Nulls are replaced by empty strings so neither the file name nor the log line
			// contains "null"; with Sachgebiet "KFZ" and application number "01" the entry goes to
			// .\MQS_1_KFZ01.txt.
			if (sG == null)
				sG="";
			if (appNr == null)
				appNr="";
			if (qmName == null)
				qmName="";
			if (dbarchiv == null)
				dbarchiv= "";
			String protName = 
				".\\MQS_1_" + sG + 
				appNr + ".txt";
			protName = protName.trim();
			// The entry names the DL queue manager, which is the target of the retry that follows,
			// not the GDV manager that failed.
			protokollant.schreibeEintrag(protName,
				"2085-Fehler: " + vudl + "\t" + dbarchiv + "\t" + qmName);
			ergebnis = versucheVersand(vudl, bytearray,
                                                 nachrichtenInfo, qMgrDL,
                                                 gdvNetzPrefix, iniDatei,
			                         sollInSchreiben, id,
                                                 sachGebiet, grpStatus );
			if (ergebnis == 0) return 0;
			if (ergebnis == -1) return 3;
			if (ergebnis == 5) return 5;
			// falls 2085-Fehler weiterhin Queue auf ALL.DLQ umschalten
			if (MQC.MQRC_UNKNOWN_OBJECT_NAME == ergebnis ) {
				// With the queue name set, versucheVersand uses ALL.DLQ as given; the caller's
				// queue name is restored afterwards.
				String queueName = nachrichtenInfo.gibQueueName();
				nachrichtenInfo.setzeQueueName("ALL.DLQ");
				ergebnis = versucheVersand(vudl, bytearray,
		                             nachrichtenInfo, qMgrDL,
					     gdvNetzPrefix, iniDatei,
                                     sollInSchreiben, id,
                                     sachGebiet,
					     grpStatus);
				// Restoring the caller's value leaves nachrichtenInfo as it was for later sends,
				// whatever code the third attempt returns.
				nachrichtenInfo.setzeQueueName(queueName);
			}


		}


		return ergebnis;
	}


	/*
	*	@return 0 bei Erfolg, sonst Fehlercode
	*/
	private static int  versucheVersand(String vudl,byte[] bytearray,SN_Nachrichteninfo nachrichtenInfo,SN_MQSManager qMgrZiel,String prefix,IniFile iniDatei,boolean sollInSchreiben,String id,String sachGebiet,int grpStatus)
	{
		int rueckgabewert = 0;
		MQQueue queue = null;
		// A null id becomes empty so the message's userId is never null.
		if (null == id)
			id= "";
	
		
		// MQOO_OUTPUT | MQOO_SET_IDENTITY_CONTEXT | MQOO_FAIL_IF_QUIESCING
		int openOptionen = 9232;
	
		// MQOO_BIND_ON_OPEN: all messages of a group go to the same queue instance
		openOptionen |= 0x4000;
			 
		// Without a queue name set in nachrichtenInfo, prefix "GDV" with vudl "V1" gives
		// "GDV.V1.IN" or "GDV.V1.OUT".
		String queueName = nachrichtenInfo.gibQueueName();
		if ("".equals(queueName)) {
			// zum Schreiben (sollInSchreiben) die Queue *.IN, sonst *.OUT
			if (sollInSchreiben)
				queueName = prefix + "." + vudl + ".IN";
			else
				queueName = prefix + "." + vudl + ".OUT";
		}

		try{
			// A queue the manager already holds is reused as is, so the queue name computed above,
			// ALL.DLQ included, only decides which queue is opened when the manager has none yet;
			// a new queue is opened with openOptionen.
			if (qMgrZiel.gibQueue() == null)
				queue = qMgrZiel.erzeugeQueue(queueName,openOptionen);
			else
				queue = qMgrZiel.gibQueue();
		}
		catch( MQException ex )
		{
			rueckgabewert = ex.reasonCode;
			// A reason code of 0 becomes -2 so an open failure can never look like success to
			// versendeNachricht, which treats 0 as sent.
			if (rueckgabewert==0)
				rueckgabewert = -2;
			
			SN_Protokollschreibung protokollant = 
				new SN_Protokollschreibung();
			String sG = nachrichtenInfo.gibUFabrik().gibSachgebiet();
			String appNr = SN_GDVNachrichtenverarbeiter.getAppNr();
			String qmName = qMgrZiel.gibQMName();
			String dbarchiv = SN_UtilSG.getDbarchivname();
			if (sG == null)
				sG="";
			if (appNr == null)
				appNr="";
			if (qmName == null)
				qmName="";
			if (dbarchiv == null)
				dbarchiv= "";
			// This log goes to .\MQS<Sachgebiet><appNr>.txt, without the _1_ of the 2085 log, and
			// records queue name, reason code, archive name and manager name separated by tabs.
			String protName = 
				".\\MQS" + sG + 
				appNr + ".txt";
			protName = protName.trim();
			protokollant.schreibeEintrag(protName,
				"Fehler: " + queueName + "\t" + rueckgabewert + "\t" + dbarchiv + "\t" + qmName);
			return rueckgabewert;
		}
		catch (Exception ex) {rueckgabewert = 4;
			// Any non-MQ failure while getting the queue gives 4 and writes no log entry.
			return rueckgabewert; }

		int characterSet = 0;
		if (sollInSchreiben)
		{
			try {
				characterSet = Integer.parseInt(iniDatei.getValue("CHARACTERSET",vudl));
			} catch (Exception e){
				// CHARACTERSET ist optional
				characterSet = 0;
			}
		}
		String satzFormat = iniDatei.getValue("SATZFORMAT",vudl);
		boolean willGruppenversand = false;
		if (satzFormat.equals("D")) willGruppenversand = false;
		if (nachrichtenInfo == null && willGruppenversand)
		{
			nachrichtenInfo = new SN_Nachrichteninfo(sachGebiet);
			nachrichtenInfo.gibNachricht().bytearray = bytearray;
		}

		if (willGruppenversand)
		{
			try 	
			{	
				MQPutMessageOptions pmo = new MQPutMessageOptions();
				// MQPMO: NO_SYNCPOINT | SET_IDENTITY_CONTEXT | FAIL_IF_QUIESCING | LOGICAL_ORDER
				pmo.options = 41988;
				MQMessage nachricht = new MQMessage();
				nachricht.format = MQC.MQFMT_STRING;
				nachricht.userId = id;
				nachricht.persistence = MQC.MQPER_PERSISTENT;
				SN_Nachrichtenversendung.fuelleAppId(vudl,nachricht);
				nachricht.write( nachrichtenInfo.gibVorsatzUndDaten().bytearray);
				// MQMF_MSG_IN_GROUP
				nachricht.messageFlags = MQC.MQMF_MSG_IN_GROUP;	
				if (characterSet != 0)
					nachricht.characterSet = characterSet;
				queue.put(nachricht,pmo);
				for (int i = 1; i <= nachrichtenInfo.gibAnzahlAnhaenge();i++)
				{
					nachricht = new MQMessage();
					nachricht.format = MQC.MQFMT_NONE;
					nachricht.userId = id;
					nachricht.persistence = MQC.MQPER_PERSISTENT;
					SN_Nachrichtenversendung.fuelleAppId(vudl,nachricht);
					nachricht.write( nachrichtenInfo.gibAnhang(i).bytearray);
					nachricht.messageFlags = MQC.MQMF_MSG_IN_GROUP;	
					queue.put(nachricht,pmo);
				}
				nachricht = new MQMessage();
				nachricht.format = MQC.MQFMT_STRING;
				nachricht.userId = id;
				nachricht.persistence = MQC.MQPER_PERSISTENT;
				SN_Nachrichtenversendung.fuelleAppId(vudl,nachricht);
				nachricht.write( nachrichtenInfo.gibNachsatz().bytearray);
				// MQMF_LAST_MSG_IN_GROUP
				nachricht.messageFlags = MQC.MQMF_LAST_MSG_IN_GROUP;	
				if (characterSet != 0)
					nachricht.characterSet = characterSet;
				queue.put(nachricht,pmo);
				return 0;
			}
			catch (Exception e)
        	 {
            	return 5;
  		 	 }
		}
		else
		{
			try 	
			{	
				MQMessage nachricht = new MQMessage();
				nachricht.format = MQC.MQFMT_NONE;
				// The user id and the application id set below are only kept on the message
				// because the queue is opened and the put is made with the set-identity-context
				// options; without them the queue manager fills in its own identity.
				nachricht.userId = id;
				// Persistent messages survive a restart of the queue manager.
				nachricht.persistence = MQC.MQPER_PERSISTENT;
				SN_Nachrichtenversendung.fuelleAppId(vudl,nachricht);
				nachricht.write( bytearray);
        	
				MQPutMessageOptions pmo = new MQPutMessageOptions();
				// MQPMO: SYNCPOINT | SET_IDENTITY_CONTEXT | FAIL_IF_QUIESCING | LOGICAL_ORDER
				pmo.options = 41986;

				// grpStatus is passed through to setzeFlags, so whether this message is marked as
				// part of a group is decided by the caller, not here.
				nachricht.messageFlags  = nachrichtenInfo.gibUFabrik(
									).setzeFlags(grpStatus);
				queue.put(nachricht,pmo);
				return 0;
			}
         catch (MQException e)
       { 
           // Completion and reason codes are only printed to standard output; the caller gets 5
           // for every put failure, MQ or not, so no fallback queue is tried.
           System.out.print("CompletionCode: " + e.completionCode + " Reason: " + e.reasonCode);
           return 5;
   		 }
    catch (Exception e)
        {
          System.out.println(e.toString());
			return 5;

    }

		}// Einzelnachricht
	}


}
