/*
 * Puts messages for a VU/DL partner onto IBM MQ queues. versendeNachricht accepts only partner ids
 * starting with 'V' or 'D' and calls versucheVersand on the GDV queue manager. If the queue is
 * unknown (2085), it logs the case and retries on the DL queue manager, then once more to ALL.DLQ
 * by briefly setting the queue name in the shared SN_Nachrichteninfo. versucheVersand reads
 * per-partner INI entries to pick the code page, record format and transfer mode, then sends one
 * message, fixed-size blocks in a group, or a record group. The BNA methods send raw data, with
 * ALL.DLQ as fallback.
 */
package sn.nachrichtenuebertragung;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;

import sn.SN_GDVNachrichtenverarbeiter;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.protokollschreibung.SN_Protokollschreibung;
import sn.steuerung.SN_Steuerung;
import sn.steuerung.SN_UtilKSA;
import sn.steuerung.SN_UtilKSA_TC;
import sn.steuerung.SN_UtilSG;

/**
 * Die Klasse SN_Nachrichtenversendung kümmert sich um das Wegschreiben von
 * Nachrichten.
 */
public class SN_Nachrichtenversendung {
	public static final int modulcode = 9;

	/**
	 * Same as the full overload with isQuittungR2013 set to false.
	 */
	public static int versendeNachricht(SN_Data_VUDL vudl, byte[] bytearray,
			SN_Nachrichteninfo nachrichtenInfo,
			SN_MQSManager qMgrGDV, SN_MQSManager qMgrDL, String gdvNetzPrefix,
			IniFile iniDatei, boolean sollInSchreiben,
			String id, String sachGebiet, int grpStatus) {
		return versendeNachricht(vudl, bytearray, nachrichtenInfo,
				qMgrGDV, qMgrDL, gdvNetzPrefix,
				iniDatei, sollInSchreiben,
				id, sachGebiet, grpStatus, false);
	}

	/**
	 * Diese Methode übernimmt die Aufgabe, Nachrichten abzusenden.<br>
	 * Hierzu müssen die notwendigen Daten wie Queue, Übertragungsart, Satzformat übergeben werden.
	 */
	public static int versendeNachricht(SN_Data_VUDL vudl, byte[] bytearray,
			SN_Nachrichteninfo nachrichtenInfo,
			SN_MQSManager qMgrGDV, SN_MQSManager qMgrDL, String gdvNetzPrefix,
			IniFile iniDatei, boolean sollInSchreiben,
			String id, String sachGebiet, int grpStatus, boolean isQuittungR2013) {
		/*
			Es werden nur Nachrichten versendet, deren VU/DL-Kennung mit 'V' oder 'D' beginnt.
		 */
		if (!(vudl.vudl.charAt(0) == 'V' || vudl.vudl.charAt(0) == 'D'))
			return 1;

		// First attempt through the GDV queue manager; 0, -3, 5 and 6 return unchanged and -1 is
		// mapped to 2, while any other value (an MQ reason code, -2 or 4) falls through to the
		// checks below.
		int ergebnis = versucheVersand(vudl, bytearray, nachrichtenInfo,
				qMgrGDV, gdvNetzPrefix, iniDatei, sollInSchreiben,
				id, sachGebiet, grpStatus, isQuittungR2013);
		if (ergebnis == 0)  //Alles OK, nächste Nachricht
			return ergebnis;
		if (ergebnis == -1)
			return 2;
		if (ergebnis == -3) //Fehler bei der Wandlung ins XML-Satzformat: Rueckgabewert weitergeben
			return ergebnis;
		if (ergebnis == 5) {  //Fehler beim Schreiben
			return ergebnis;
		}
		if (ergebnis == 6) {  //Nachricht zu gross bzw. Datenlaenge fehlerhaft
			return ergebnis;
		}
		// reasoncode=2085: Queue unbekannt.
		// Eintrag in MQS_1_<Sachgebiet><AppNr>.txt zur Fehleranalyse, anschliessend erneuter Versuch ueber den DL-Queuemanager
		if (ergebnis == MQC.MQRC_UNKNOWN_OBJECT_NAME) {
			// Null parts are replaced by empty strings so the log name and entry never contain
			// "null"; with Sachgebiet "KSA" and AppNr "01" the file is ".\MQS_1_KSA01.txt".
			SN_Protokollschreibung protokollant = new SN_Protokollschreibung();
			String sG = nachrichtenInfo.gibUFabrik().gibSachgebiet();
			String appNr = SN_GDVNachrichtenverarbeiter.getAppNr();
			String qmName = qMgrDL.gibQMName();
			nachrichtenInfo.gibUFabrik();
			String dbarchiv = SN_UtilSG.getDbarchivname();
			if (sG == null)
				sG = "";
			if (appNr == null)
				appNr = "";
			if (qmName == null)
				qmName = "";
			if (dbarchiv == null)
				dbarchiv = "";
			String protName = new StringBuilder().append(".\\MQS_1_").append(sG).append(appNr).append(".txt").toString();
			protName = protName.trim();
			protokollant.schreibeEintrag(protName, new StringBuilder().append("2085-Fehler: ").append(vudl.vudl).append("\t").append(dbarchiv)
					.append("\t").append(qmName).toString());

			// Second attempt with the same queue name rules but through the DL queue manager; its
			// result is mapped the same way as the first attempt.
			ergebnis = versucheVersand(vudl, bytearray, nachrichtenInfo,
					qMgrDL, gdvNetzPrefix, iniDatei, sollInSchreiben,
					id, sachGebiet, grpStatus, isQuittungR2013);
			if (ergebnis == 0)  //Alles OK, nächste Nachricht
				return ergebnis;
			if (ergebnis == -1)
				return 2;
			if (ergebnis == -3) //Fehler bei der Wandlung ins XML-Satzformat: Rueckgabewert weitergeben
				return ergebnis;
			if (ergebnis == 5) {  //Fehler beim Schreiben
				return ergebnis;
			}
			if (ergebnis == 6) {  //Nachricht zu gross bzw. Datenlaenge fehlerhaft
				return ergebnis;
			}
			// Erneut reasoncode=2085: Umschreiben der Nachricht in die ALL.DLQ
			if (ergebnis == MQC.MQRC_UNKNOWN_OBJECT_NAME) {
				// The caller's queue name (empty means derive it) is saved so the info object
				// holds its original value again after the ALL.DLQ attempt.
				String queueName = nachrichtenInfo.gibQueueName();
				// With the queue name set, versucheVersand uses ALL.DLQ as given instead of
				// building prefix.vudl.IN/OUT.
				nachrichtenInfo.setzeQueueName("ALL.DLQ");
				ergebnis = versucheVersand(vudl, bytearray, nachrichtenInfo,
						qMgrDL, gdvNetzPrefix, iniDatei, sollInSchreiben,
						id, sachGebiet, grpStatus, isQuittungR2013);
				nachrichtenInfo.setzeQueueName(queueName);
			}
		}
		// Reached with the result of the last attempt that did not match an early return, e.g. a
		// reason code other than 2085 or the ALL.DLQ result.
		return ergebnis;
	}

	/**
	 * Opens the target queue, reads code page, transfer mode and record format from the INI,
	 * optionally converts to XML, then puts the data; returns 0 on success, the MQ reason code (or
	 * -2) if opening fails, 4 for other open errors, -3 if XML conversion fails, 6 for size or
	 * data length errors and 5 for other put errors.
	 */
	private static int versucheVersand(SN_Data_VUDL vudl, byte[] bytearray,
			SN_Nachrichteninfo nachrichtenInfo,
			SN_MQSManager qMgrZiel,
			String prefix, IniFile iniDatei,
			boolean sollInSchreiben, String id, String sachGebiet,
			int grpStatus, boolean isQuittungR2013) {
		int rueckgabewert = 0;
		MQQueue queue = null;
		// A null id would otherwise be set as the message userId; an empty string is used instead.
		if (id == null)
			id = "";
		int openOptionen = 0x6410;

		MQMessage nachricht;
		String queueName = nachrichtenInfo.gibQueueName();
		int characterSet = 0;
		// Without a preset name the queue is derived from prefix and partner id, e.g. prefix
		// "GDV", vudl "V1234" and sollInSchreiben true give "GDV.V1234.IN", false gives
		// "GDV.V1234.OUT".
		if ("".equals(queueName)) {  //Name der Queue noch nicht festgelegt
			if (sollInSchreiben)
				queueName = new StringBuilder().append(prefix).append(".").append(vudl.vudl).append(".IN").toString();
			else
				queueName = new StringBuilder().append(prefix).append(".").append(vudl.vudl).append(".OUT").toString();
		}
		try {
			queue = qMgrZiel.erzeugeQueue(queueName, openOptionen);
		}
		catch (MQException e) {
			// A reason code of 0 is replaced by -2 so the caller never mistakes a failed open for
			// success.
			rueckgabewert = e.reasonCode;
			if (rueckgabewert == 0)
				rueckgabewert = -2;
			SN_Protokollschreibung protokollant = new SN_Protokollschreibung();
			String sG = nachrichtenInfo.gibUFabrik().gibSachgebiet();
			String appNr = SN_GDVNachrichtenverarbeiter.getAppNr();
			String qmName = qMgrZiel.gibQMName();
			nachrichtenInfo.gibUFabrik();
			String dbarchiv = SN_UtilSG.getDbarchivname();
			if (sG == null)
				sG = "";
			if (appNr == null)
				appNr = "";
			if (qmName == null)
				qmName = "";
			if (dbarchiv == null)
				dbarchiv = "";
			// This log file has no "_1_" part, so open failures of single attempts are kept apart
			// from the 2085 entries; the line holds queue name, return value, archive name and
			// queue manager name separated by tabs.
			String protName = new StringBuilder().append(".\\MQS").append(sG).append(appNr).append(".txt").toString();
			protName = protName.trim();
			protokollant.schreibeEintrag(protName, new StringBuilder().append("Fehler: ").append(queueName).append("\t").append(rueckgabewert).append("\t").append
					(dbarchiv)
					.append("\t").append(qmName).toString());
			return rueckgabewert;
		}
		catch (Exception ex) {
			// Non-MQ errors while opening return 4 without a log entry.
			rueckgabewert = 4;
			return rueckgabewert;
		}
			/*
			Für die Codeseite gibt es einen Eintrag in der INI im Abschnitt [CHARACTERSET], der die Codeseite
			für die VU/Queue enthält.
			Ist kein Eintrag vorhanden/nur Müll/ nicht Abschnitt vorhanden, dann wird eine Default-Codeseite verwendet (ohne characterSet)
			 */
		try {
			// A missing or non-numeric entry makes parseInt throw, leaving 0, which later means no
			// characterSet is set on the message.
			characterSet = Integer.parseInt(iniDatei.getValue("CHARACTERSET", vudl.vudl));
		}
		catch (Exception e) {
			// characterSet bleibt 0
		}
		/*
			Für KSA muss gelten, bei fehlenden Codeseiten wird als Standardwert 1208 gesetzt
		 */
		if (characterSet == 0 && sachGebiet.toUpperCase().equals("KSA"))
			characterSet = 1208;

		// An empty VERSANDART selects single-message transfer 'S'; only the first character is
		// used afterwards.
		String uebArt = iniDatei.getValue("VERSANDART", vudl.vudl);
		if (!(uebArt.length() != 0))
			uebArt = "S";
		uebArt = uebArt.toUpperCase();
		char[] uebermittlungsArt = uebArt.toCharArray(); //Nun steht in uebArt die Versandart (F, G, K, S oder V)
		if (uebermittlungsArt[0] == ' ')
			uebermittlungsArt[0] = 'S';

		// XML is chosen only for SATZFORMAT "X" and never for GDV-TC messages.
		boolean willXML = iniDatei.getValue("SATZFORMAT", vudl.vudl).equals("X");
		if (nachrichtenInfo.gibGdvTc())
			willXML = false;
		// XML output is a single document, so record-group mode 'G' is replaced by 'S'.
		if (willXML && uebermittlungsArt[0] == 'G')
			uebermittlungsArt[0] = 'S';
		if (willXML && nachrichtenInfo != null) {
			// The raw bytes are placed in the info object because konvertiereInXML reads from it;
			// the converted bytes then replace bytearray for the put.
			nachrichtenInfo.gibNachricht().bytearray = bytearray;
			String encoding = null;
			String s = iniDatei.getValue("XMLENCODING", vudl.vudl);
			// Only ISO-8859-1 and UTF-8 are passed on; any other value leaves encoding null for
			// the converter.
			if (s != null && (s.equals("ISO-8859-1") || s.equals("UTF-8"))) {
				encoding = s;
			}
			int rc = SN_Steuerung.konvertiereInXML(nachrichtenInfo, encoding, isQuittungR2013);
			// -3 is passed through unchanged by versendeNachricht.
			if (rc == -1)
				return -3;
			bytearray = nachrichtenInfo.gibNachrichtXML().bytearray;
		}

		// Mode 'G' builds its messages from the records in nachrichtenInfo, not from bytearray, so
		// the payload is stored there.
		if (nachrichtenInfo != null && uebermittlungsArt[0] == 'G') {
			nachrichtenInfo.gibNachricht().bytearray = bytearray;
		}
		switch (uebermittlungsArt[0]) {
			case 'K': //KSA
			case 'S': //Einzelnachricht
			case 'V': //Einzelnachricht, Segmentierung erlaubt
			{
				try {
					// Modes K, S and V send the whole payload as one persistent message.
					nachricht = new MQMessage();
					/*
					Bei Versandart K wird immer als String versendet, sonst nur, wenn die Nachricht
					konvertierbar ist.
					 */
					if (nachrichtenInfo.gibUFabrik().istKonvertierbar() || uebermittlungsArt[0] == 'K')
						nachricht.format = MQC.MQFMT_STRING;
					else
						nachricht.format = MQC.MQFMT_NONE;
					nachricht.userId = id;
					nachricht.persistence = MQC.MQPER_PERSISTENT;
					// 'V' allows the queue manager to segment the message and uses different put
					// options from 'S' and 'K'.
					if (uebermittlungsArt[0] == 'V')
						nachricht.messageFlags = MQC.MQMF_SEGMENTATION_ALLOWED;
					// For KSA the application data carries file name and product description,
					// otherwise the partner id without its letters.
					if (sachGebiet.toUpperCase().equals("KSA"))
						fuelleApplicationIdData(nachrichtenInfo, nachricht);
					else
						fuelleAppId(vudl.vudlOrg, nachricht);
					nachricht.write(bytearray);
					MQPutMessageOptions pmo = new MQPutMessageOptions();
					if (uebermittlungsArt[0] == 'V')
						pmo.options = 41986;
					else
						pmo.options = 9218;
					// With characterSet 0 the MQMessage default code page stays in effect.
					if (characterSet != 0)
						nachricht.characterSet = characterSet;
					queue.put(nachricht, pmo);
				}
				catch (MQException ex) {
					System.out.println(new StringBuilder().append("Exception: ").append(ex.getMessage()).toString());
					// The two too-big codes and the data length code map to 6 so the caller can
					// tell size problems from other write errors (5).
					if (ex.reasonCode == MQC.MQRC_MSG_TOO_BIG_FOR_Q_MGR || ex.reasonCode == MQC.MQRC_MSG_TOO_BIG_FOR_Q ||
							ex.reasonCode == MQC.MQRC_DATA_LENGTH_ERROR)
						rueckgabewert = 6;
					else
						rueckgabewert = 5;
					return rueckgabewert;
				}
				catch (Exception e) {
					System.out.println(new StringBuilder().append("Fehler ").append(e.toString()).toString());
					rueckgabewert = 5;
					return rueckgabewert;
				}
				break;
			}
			case 'F': //Übersprung Abgabe
				/*
					Die Nachricht wird in Bloecke der Groesse QUEUEGROESSE aufgeteilt und als Gruppe uebertragen.
				*/
				try {
					int laenge = 0;
					int realeLaenge = 0;
					String qGr;
					int qGrInt = 0;
					int pos = 0;
					boolean ende = false;
					// Splits the payload into QUEUEGROESSE blocks: 2500 bytes with size 1000 give
					// blocks of 1000, 1000 and 500, and 2000 bytes give two blocks of 1000, the
					// last being flagged as last in group; an empty payload puts nothing.
					laenge = bytearray.length;
					//Übertragung der eigentlichen Nachricht
					qGr = iniDatei.getValue("QUEUEGROESSE", vudl.vudl);
					// A missing or non-numeric QUEUEGROESSE throws NumberFormatException, caught
					// below and returned as 5.
					qGrInt = Integer.parseInt(qGr);
					MQPutMessageOptions pmo = new MQPutMessageOptions();
					pmo.options = 41986;

					while (laenge != 0) {
						if (laenge < (qGrInt)) {
							realeLaenge = laenge;
							ende = true;
							laenge = 0;
						}
						if (laenge == (qGrInt)) {
							realeLaenge = laenge;
							ende = true;
							laenge = 0;
						}
						if (laenge > (qGrInt)) {
							realeLaenge = qGrInt;
							laenge = laenge - qGrInt;
						}
						byte[] block = new byte[realeLaenge];
						System.arraycopy(bytearray, pos, block, 0, realeLaenge);
						pos += realeLaenge;
						nachricht = new MQMessage();
						nachricht.format = MQC.MQFMT_STRING;
						nachricht.userId = id;
						nachricht.persistence = MQC.MQPER_PERSISTENT;
						if (sachGebiet.toUpperCase().equals("KSA"))
							fuelleApplicationIdData(nachrichtenInfo, nachricht);
						else
							fuelleAppId(vudl.vudlOrg, nachricht);
						nachricht.write(block);
						// Only the final block gets MQMF_LAST_MSG_IN_GROUP so the receiver can
						// detect the end of the group.
						if (ende)
							nachricht.messageFlags = MQC.MQMF_LAST_MSG_IN_GROUP;
						else
							nachricht.messageFlags = MQC.MQMF_MSG_IN_GROUP;
						if (characterSet != 0)
							nachricht.characterSet = characterSet;
						queue.put(nachricht, pmo);
					}
					break;
				}
				catch (MQException ex) {
					System.out.println(new StringBuilder().append("Exception: ").append(ex.getMessage()).toString());
					if (ex.reasonCode == MQC.MQRC_MSG_TOO_BIG_FOR_Q_MGR || ex.reasonCode == MQC.MQRC_MSG_TOO_BIG_FOR_Q ||
							ex.reasonCode == MQC.MQRC_DATA_LENGTH_ERROR)
						rueckgabewert = 6;
					else
						rueckgabewert = 5;
					return rueckgabewert;
				}
				catch (NumberFormatException nfex) {
					System.out.println("Queuegroesse nicht in der ini-Datei vorhanden oder nicht numerisch");
					rueckgabewert = 5;
					return rueckgabewert;
				}
				catch (Exception e) {
					rueckgabewert = 5;
					return rueckgabewert;
				}
			case 'G':   //Übertragung in Sätzen an den Vorsatz, die Daten, die Anhänge und den Nachsatz
			{
				try {
					MQPutMessageOptions pmo = new MQPutMessageOptions();
					pmo.options = 41986;
					// For each logical unit a header-and-data message is sent, followed by its
					// attachments; one trailer closes the group.
					for (int i = 0; i < nachrichtenInfo.gibLogischeEinheitInfos().size(); i++) {
						nachricht = new MQMessage();
						nachricht.format = MQC.MQFMT_STRING;
						nachricht.userId = id;
						nachricht.persistence = MQC.MQPER_PERSISTENT;
						// The header-and-data message always uses fuelleAppId, also for KSA.
						fuelleAppId(vudl.vudlOrg, nachricht);
						nachricht.write(nachrichtenInfo.gibVorsatzUndDatenLe(i).bytearray);
						nachricht.messageFlags = MQC.MQMF_MSG_IN_GROUP;
						if (characterSet != 0)
							nachricht.characterSet = characterSet;
						queue.put(nachricht, pmo);
						// Anhängeschreiben
						for (int k = 1; k <= nachrichtenInfo.gibLogischeEinheitInfo(i).gibAnhangInfos().size(); k++) {
							// Points the info object at this unit's attachment list so
							// gibAnhang(k) reads from it; k runs from 1 to the list size.
							nachrichtenInfo.setzeAnhangInfos(nachrichtenInfo.gibLogischeEinheitInfo(i).gibAnhangInfos());
							nachricht = new MQMessage();
							// Attachments are sent as binary (MQFMT_NONE) and without a
							// characterSet.
							nachricht.format = MQC.MQFMT_NONE;
							nachricht.userId = id;
							nachricht.persistence = MQC.MQPER_PERSISTENT;
							if (sachGebiet.toUpperCase().equals("KSA"))
								fuelleApplicationIdData(nachrichtenInfo, nachricht);
							else
								fuelleAppId(vudl.vudlOrg, nachricht);
							nachricht.write(nachrichtenInfo.gibAnhang(k).bytearray);
							nachricht.messageFlags = MQC.MQMF_MSG_IN_GROUP;
							queue.put(nachricht, pmo);
						}
					}
					nachricht = new MQMessage();
					nachricht.format = MQC.MQFMT_STRING;
					nachricht.userId = id;
					nachricht.persistence = MQC.MQPER_PERSISTENT;
					if (sachGebiet.toUpperCase().equals("KSA"))
						fuelleApplicationIdData(nachrichtenInfo, nachricht);
					else
						fuelleAppId(vudl.vudlOrg, nachricht);
					nachricht.write(nachrichtenInfo.gibNachsatz().bytearray);
					// The trailer is the only message in mode 'G' marked as last in group.
					nachricht.messageFlags = MQC.MQMF_LAST_MSG_IN_GROUP;
					if (characterSet != 0)
						nachricht.characterSet = characterSet;
					queue.put(nachricht, pmo);
				}
				catch (MQException ex) {
					System.out.println(new StringBuilder().append("Exception: ").append(ex.getMessage()).toString());
					if (ex.reasonCode == MQC.MQRC_MSG_TOO_BIG_FOR_Q_MGR || ex.reasonCode == MQC.MQRC_MSG_TOO_BIG_FOR_Q ||
							ex.reasonCode == MQC.MQRC_DATA_LENGTH_ERROR)
						rueckgabewert = 6;
					else
						rueckgabewert = 5;
					return rueckgabewert;
				}
				catch (Exception e) {
					rueckgabewert = 5;
					return rueckgabewert;
				}
			}
		} //switch Ende
		// 0 unless a branch above returned an error.
		return rueckgabewert;
	}

	/**
	 * Stores the partner id in applicationIdData after removing the first 'V', the first 'D' and
	 * the first 'G', e.g. "V12D3" becomes "123"; a null or empty id leaves the message unchanged.
	 */
	public static void fuelleAppId(String vudl, MQMessage nachricht) {
		StringBuffer sb1 = null;
		if (vudl == null || vudl.length() == 0)
			return;
		sb1 = new StringBuffer(vudl);
		int ort = sb1.toString().indexOf('V');
		if (ort != -1)
			sb1 = sb1.deleteCharAt(ort);
		ort = sb1.toString().indexOf('D');
		if (ort != -1)
			sb1 = sb1.deleteCharAt(ort);
		ort = sb1.toString().indexOf("G");
		if (ort != -1)
			sb1 = sb1.deleteCharAt(ort);
		nachricht.applicationIdData = sb1.toString();
	}

	public static void fuelleApplicationIdData(SN_Nachrichteninfo nachrichtenInfo, MQMessage nachricht) {
		// The file name is trimmed below, so it must not be null.
		String ksaFileId = nachrichtenInfo.getApplicationIdDataOnlyFilename();
		String ksaPb = nachrichtenInfo.getContainedPb();
		//Bei GDV-TC wird die enthaltene Produktbeschreibung unverändert übernommen
		if (nachrichtenInfo.gibGdvTc())
			;
		else {
			// Outside GDV-TC only the FSA, FTC or CRS identifiers are kept; otherwise the product
			// description is read from the message itself and kept only if it is one of these
			// three, else it is cleared.
			if (ksaPb == null || ksaPb.trim().equals("")
				|| !(SN_UtilKSA_TC.FSA_DATEI_KENNUNG.equals(ksaPb.trim())
				|| SN_UtilKSA_TC.FTC_DATEI_KENNUNG.equals(ksaPb.trim())
				|| SN_UtilKSA_TC.CRS_DATEI_KENNUNG.equals(ksaPb.trim()))) {
				String pb = SN_UtilKSA.getProduktBeschreibungAusNachricht(nachrichtenInfo.gibNachricht());
				if (pb != null && (pb.equals(SN_UtilKSA_TC.FSA_DATEI_KENNUNG) || pb.equals(SN_UtilKSA_TC.FTC_DATEI_KENNUNG)
					|| pb.equals(SN_UtilKSA_TC.CRS_DATEI_KENNUNG))) {
					ksaPb = pb;
				} else
					ksaPb = "";
			}
		}
		/*
		 Dateiname und Produktbeschreibung werden im applicationIdData abgespeichert.
		 */
		nachricht.applicationIdData = new StringBuilder().append(ksaFileId.trim()).append(ksaPb).toString();

		//Dateiname ohne Produktbeschreibung
		nachricht.applicationOriginData = ksaFileId.trim();
	}

	//BNA
	public static int schreibeBnaNachricht(String queueName, String msg, byte[] message, SN_MQSManager qMgrZiel, String id, String sachGebiet, IniFile pIniDatei, SN_Nachrichteninfo pNachrInfo) {
		// Puts the raw bytes of message onto queueName; returns 0 on success, the ALL.DLQ result
		// if the queue is unknown, and -2 for any other error.
		MQQueue queue = null;
		MQMessage nachricht;

		if (id == null)
			id = "";

		int openOptionen = 0x6410;
		try {
			queue = qMgrZiel.erzeugeQueue(queueName, openOptionen);

			nachricht = new MQMessage();
			nachricht.format = MQC.MQFMT_NONE;
			nachricht.userId = id;
			nachricht.persistence = MQC.MQPER_PERSISTENT;
			nachricht.write(message);
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			pmo.options = 9218;

			queue.put(nachricht, pmo);
			return 0;
		}
		catch (MQException e) {
			/*
				REASON_CODE 2085: die Queue ist unbekannt. Die Nachricht wird in die ALL.DLQ gestellt.
			 */
			if (e.reasonCode == MQC.MQRC_UNKNOWN_OBJECT_NAME) {
				// msg, not message, is sent to ALL.DLQ; its result is 1 or -2, so the caller can
				// tell DLQ delivery from direct delivery (0).
				return schreibeBnaAllDlq(msg, qMgrZiel, id, pNachrInfo);
			}
			else
				return -2;
		}
		catch (Exception e) {
			return -2;
		}
	}

	/**
	 * Puts msg onto ALL.DLQ and returns 1 on success, -2 after printing the error.
	 */
	public static int schreibeBnaAllDlq(String msg, SN_MQSManager qMgrZiel, String id, SN_Nachrichteninfo pNachrInfo) {
		MQQueue queue = null;
		MQMessage nachricht;

		int openOptionen = 0x6410;
		try {
			queue = qMgrZiel.erzeugeQueue("ALL.DLQ", openOptionen);

			nachricht = new MQMessage();
			nachricht.format = MQC.MQFMT_NONE;
			nachricht.userId = id;
			nachricht.persistence = MQC.MQPER_PERSISTENT;
			// getBytes() uses the platform default charset.
			nachricht.write(msg.getBytes());
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			pmo.options = 9218;

			queue.put(nachricht, pmo);
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace(System.out);
			return -2;
		}

		return 1;
	}
}
