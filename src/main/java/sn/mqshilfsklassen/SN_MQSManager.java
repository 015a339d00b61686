package sn.mqshilfsklassen;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Nachricht;
import sn.nachrichtenuebertragung.SN_Nachrichtenauslesung;
import sn.steuerung.SN_UtilSG;

// es gibt zwei alternativ nutzbare Konstruktoren;
// einer stützt sich auf Daten der Ini-Datei
// einer wird komplett von aussen mit Daten versorgt

public class SN_MQSManager {

	// Attribute
	private MQQueueManager qMgr;
	private MQQueue queue = null;
	private String queueName;
	private String queueNameFix="";
	private String serverName;
	private String qmgrName;
	private int port;
	private String channel;
	private String id;
	private String optionalPassword;
	private String sachGebiet;
	private String prefix;
	private IniFile iniDatei;	

	// Konstruktor 
	public SN_MQSManager(IniFile ini, String gruppe) throws SN_Exception {
		
		iniDatei = ini;
		String[] werte = iniDatei.getVariables(gruppe);
		if (werte.length == 0) {
			throw new SN_Exception("Gruppe ["+gruppe+"] nicht definiert");
		}
		
		serverName = iniDatei.getValue(gruppe, "SERVER");
		qmgrName = iniDatei.getValue(gruppe, "QMGRNAME");
		String portString = iniDatei.getValue(gruppe, "QMGRPORT");
		channel = iniDatei.getValue(gruppe, "CHANNEL");
		prefix = iniDatei.getValue(gruppe, "PREFIX");
		id = iniDatei.getValue(gruppe, "ID");
		optionalPassword = iniDatei.getValue(gruppe, "PASSWORD");
		sachGebiet = iniDatei.getValue(gruppe, "SG");
		queueNameFix = iniDatei.getValue(gruppe, "QUEUENAME");
		queueNameFix = queueNameFix.toUpperCase(); 
		
		// A null, empty or whitespace-only ID is replaced by "-" as the MQ user ID.
		if (id==null ||
			id=="" ||
			id.trim().length() == 0)
			id = "-";
		// A blank password becomes null, so erzeugeMQSManager sets no password for this
		// connection.
		if (optionalPassword==null ||
			optionalPassword=="" ||	
			optionalPassword.trim().length() == 0)
			optionalPassword = null;

		port = 0;
		try {
			// parseInt does not trim, so " 1414" fails just like a missing value.
			port = Integer.parseInt ( portString );
		}
		catch ( NumberFormatException ex ) {
			throw new SN_Exception("Formatfehler in der Gruppe ["+gruppe+"]; " +
										"der Wert 'QMGRPORT' muss eine Zahl sein.");
		}
		
		// Server, queue manager and channel must be non-empty. The prefix is not checked.
		if (serverName.equals("")    ||
		    qmgrName.equals("")      ||		
		    channel.equals("")       ||
		    channel.equals(""))
			throw new SN_Exception("Die MQS Einstellungen in der Gruppe ["+gruppe+"] sind nicht vollstaendig oder unzulaessig!");

		//	Erzeuge QueueManager
		qMgr = erzeugeMQSManager(serverName, qmgrName, port, channel, prefix, id, optionalPassword);
	}

	/**
	 * No ini file is used here, so iniDatei and sachGebiet stay null and queueNameFix stays "".
	 * Queue names are then always derived in empfangeNachrichtVU, and no password is set.
	 */
	public SN_MQSManager(String gdvNetzServer, String gdvNetzQMgrName, int gdvNetzQMgrPort,
			    String gdvNetzChannel, String gdvNetzPrefix, String pid)
			    throws SN_Exception {
		
		this.serverName = gdvNetzServer;
		this.qmgrName = gdvNetzQMgrName;
		this.port = gdvNetzQMgrPort;
		this.channel = gdvNetzChannel;
		this.prefix = gdvNetzPrefix;
		this.id = pid;
		String optionalPassword = null;
		
		qMgr = erzeugeMQSManager(serverName, qmgrName, port, channel, prefix, id, optionalPassword);
		
	}	

	/**
	 * MQEnvironment fields are static, so each call changes the settings for every later
	 * connection in the process. The password is always overwritten, so a password from an
	 * earlier call does not stay in effect. Setting MQException.log to null silences MQ's own
	 * error log output.
	 */
	public static MQQueueManager erzeugeMQSManager(String gdvNetzServer, String gdvNetzQMgrName, int gdvNetzQMgrPort,
			String gdvNetzChannel, String gdvNetzPrefix,	String id, String optionalPassword	)
											throws SN_Exception {
		MQQueueManager qMgr = null;

		try {
			// Connect to Queue Manager
			MQEnvironment.hostname = gdvNetzServer;
			MQEnvironment.channel = gdvNetzChannel;
			MQEnvironment.port = gdvNetzQMgrPort;
			MQEnvironment.userID = id;	
			MQEnvironment.password = optionalPassword;
			MQEnvironment.disableTracing();
			MQException.log = null;


			qMgr = new MQQueueManager(gdvNetzQMgrName);
			return qMgr;
		} catch (MQException ex) {
			throw new SN_Exception(
					"Die Verbindung zum Queuemanager" + gdvNetzServer +
					" konnte nicht hergestellt werden. " +
					"Bitte ueberpruefen Sie die Einstellungen Ihrer Ini-Datei und Ihre Netzanbindung!" +
					" MQSeries Fehlercode: '"+ex.toString()+"'");
		}
	}

	public void sendeNachrichtVU(SN_Nachricht nachricht, String vuNr, SN_UtilSG utilSG, SN_Datei datei)
				throws SN_Exception {
		
		utilSG.nachrichtenUebermittlung(datei, vuNr, this);
		
	}
		
	public void sendeHeaderVU(SN_Nachricht nachricht, String vuNr, SN_UtilSG utilSG)
			throws SN_Exception {

		int returnCode = 0;
		
		returnCode = utilSG.versendeNachricht(vuNr, nachricht.gibInhalt(), null, this, this, prefix, iniDatei, false, id, sachGebiet,1);
		
		// Return codes not listed here end the method normally.
		switch (returnCode) {
		case 0:
			break;
		case 1:
			throw new SN_Exception("Nachrichtenversendung: Die uebergebene <VUDL> '"+vuNr+"' ist ungueltig!");
		case 2:
		case 3:
			throw new SN_Exception("Nachrichtenversendung: Die Verbindung zum Queuemanager '" + this.qmgrName + "' liess sich nicht erzeugen! " +
					"Bitte ueberpruefen Sie die Einstellungen Ihrer Ini-Datei und Ihre Netzanbindung!");
		case 4:
			throw new SN_Exception("Nachrichtenversendung: Die Verbindung zur Queue (VU-Identifikator='" +
					vuNr + "') liess sich nicht erzeugen! Ist dies Ihre VU-Kennung? Falls ja, " +
					"ueberpruefen Sie bitte die Einstellungen Ihrer Ini-Datei und Ihre Netzanbindung!");
		case 5:
			throw new SN_Exception(	"Nachrichtenversendung: Die Nachricht liess sich nicht in die Queue (VU-Identifikator='" +
					vuNr + "') einstellen! Ist dies Ihre VU-Kennung? Falls ja, " +
					"ueberpruefen Sie bitte die Einstellungen Ihrer Ini-Datei und Ihre Netzanbindung!");
		}
	}

	public  boolean empfangeNachrichtVU(  SN_Nachricht nachricht,
			String vuNr, SN_Data_VUDL absender, boolean istKonvertierbar,  boolean queueSuffixIstStandard, int characterSetGet)
			throws SN_Exception {
		
		SN_Data_Bytearray daten= new SN_Data_Bytearray();
		int returnCode = 0;
		
		// A fixed QUEUENAME from the ini file wins. Otherwise the name is built from the prefix
		// and VU number, for example prefix "GDV" and vuNr "1234" give "GDV.1234.OUT", or
		// "GDV.1234.IN" when the standard suffix is off.
		String derNameDerQueue=queueNameFix;
		if("".equals(queueNameFix)){
			derNameDerQueue = prefix + "." + vuNr ;
			if(queueSuffixIstStandard){
				derNameDerQueue = derNameDerQueue + ".OUT";
			}else{
				derNameDerQueue = derNameDerQueue + ".IN";
			}
		}
		
		returnCode = SN_Nachrichtenauslesung.liesNachricht(this, derNameDerQueue, daten, qMgr, absender, istKonvertierbar,characterSetGet);
		// Code 4 returns false without touching nachricht. Any code not listed, including 0,
		// copies the data into nachricht and returns true.
		switch (returnCode) {
		case 1:
			throw new SN_Exception("Nachrichtenemfpang: Die Verbindung zum Queuemanager '" + this.qmgrName + "' liess sich nicht erzeugen! " +
					"Bitte ueberpruefen Sie die Einstellungen Ihrer Ini-Datei und Ihre Netzanbindung!");
		case 2:
			throw new SN_Exception("Nachrichtenempfang: Die Verbindung zur Queue (VUDL='" +
					vuNr + "') liess sich nicht erzeugen! Ist dies Ihre VU-Kennung? Falls ja, " +
					"ueberpruefen Sie bitte die Einstellungen Ihrer Ini-Datei und Ihre Netzanbindung!");
		case 3:
			throw new SN_Exception(	"Nachrichtenemfpang: Die Nachricht liess sich nicht aus der Queue (VUDL='" +
					vuNr + "') lesen");
		case 4:
			return false; 
		default:
			nachricht.setzeInhalt(daten.bytearray);
		break;
		}
		return true;
	}

	// veruscht auf die noch offene(n) Queue(s) ein commit/backout zu machen und
	// ueberprueft nicht, ob dies ueberhaupt die geoeffneten Queues sind
	// wird die MQManager-Klasse geschlossen, muessen die Queues sowieso close()
	// aufgerufen werden
	public void beende() {

		// Commits the stored queue and then disconnects from the queue manager.
		schliesseQMgr(queue, qMgr, true);
	}
	
	// versucht dem QueueManager ein commit oder backout zu senden
	// ueberprueft nicht, ob dies ueberhaupt das richtige war
	public static void schliesseQMgr(MQQueueManager qMgr, boolean willCommit) {

		// Disconnect is attempted even if commit or backout throws. Errors, including a null
		// qMgr, are only printed.
		try {
			if (willCommit)
				qMgr.commit();
			else
				qMgr.backout();
		}
		catch (Exception e) {
			System.out.println("schließeQMgr1 " + e.getMessage());
		}
		try {
			qMgr.disconnect();
		}
		catch (Exception e) {
			System.out.println("schließeQMgr1 " + e.getMessage());
		}
	}
	
	
	// versucht auf die noch offene(n) Queue(s) ein commit/backout zu machen und
	// schließt die Queue(s)
	// ueberprueft nicht, ob dies ueberhaupt das richtige war
	public static void schliesseQMgr(MQQueue queue, MQQueueManager qMgr, boolean willCommit) {

		// A failed close is printed and does not stop the commit or backout that follows.
		try {
			if(queue!=null) queue.close();
		}
		catch (Exception e) {
			System.out.println("schließeQMgr2 " + e.getMessage());
		}

		schliesseQMgr(qMgr, willCommit);
	}
	
	
	// versucht auf die noch offene(n) Queue(s) ein commit/backout zu machen und
	// schließt die Queue(s)
	// ueberprueft nicht, ob dies ueberhaupt das richtige war
	public void schliesseQMgr(boolean willCommit) {

		// Commits or backs out but does not disconnect. The queue manager stays usable, and only
		// the stored queue is cleared.
		schliesseQueue(queue, qMgr, willCommit);
		queue = null;
	}

	
	
	// schliesst die uebergebene Queue
	public static void schliesseQueue(MQQueue queue) {

		try {
			if(queue!=null)
				queue.close();
		}
		catch (Exception e) {
			System.out.println("schliesseQueue1 " + e.getMessage());
		}
	}

	// versucht auf die uebergebene Queue und den uebergebenen Queue-Manager ein
	// commit/backout zu machen und schließt die Queue
	// ueberprueft nicht, ob dies ueberhaupt die richtigen sind
	public static void schliesseQueue(MQQueue queue, MQQueueManager qMgr, boolean willCommit) {

		// If close throws, the commit or backout is skipped. Errors are only printed.
		try {
			if(queue!=null)
				queue.close();
			if (willCommit)
				qMgr.commit();
			else
				qMgr.backout();
		}
		catch (Exception e) {
			System.out.println("schliesseQueue2 " + e.getMessage());
		}
	}

	// versucht auf die uebergebene Queue und den uebergebenen Queue-Manager ein
	// commit/backout zu machen und schließt die Queue
	// ueberprueft nicht, ob dies ueberhaupt die richtigen sind
	// liefert den Rueckgabewert 1, wenn ein Transaction Cancelled (2003) aufgetretten ist
	public static int schliesseQueueTC(MQQueue queue, MQQueueManager qMgr, boolean willCommit) {

		// Reports a cancelled transaction only by finding "2003" in the exception text. Any other
		// failure returns 0, the same as success.
		String MQFEHLER2003 = "2003";
		try {
			if(queue!=null)
				queue.close();
			if (willCommit)
				qMgr.commit();
			else
				qMgr.backout();
		}
		catch (Exception e) {
			String ex = e.getMessage();
			System.out.println("schliesseQueue2 " + ex);
			if (ex.indexOf(MQFEHLER2003) == -1)
				return 0;
			else	
				return 1;
		}
		return 0;
	}
	
	// liefert eine Referenz auf die Instanz des QueueManagers, mit dem diese
	// MQS-Manager-Klasse verbunden ist
	public MQQueueManager gibQueueManager() {

		return qMgr;
	}
	
	public String  gibQMName(){
		return qmgrName;
	}
	
	public void setzeQueue(MQQueue q){
		this.queue=q;
	}

	public MQQueue gibQueue(){
		return queue;
	}
	
	// liefert den Namen der Queue zurueck, die mit dem letzten
	// erzeugeQueue geoeffnet wurde
	public String gibQueueName() {

		return queueName;
	}

	// liefert den Servernamen zurueck
	public String gibServerName() {

		return serverName;
	}

	// liefert den Port zurueck, auf dem der MQS-Queue-Manager lauscht
	public int gibPort() {

		return port;
	}

	// liefert den Channel zurueck
	public String gibChannel() {

		return channel;
	}
	
	// oeffnet eine Queue mit den uebergebenen Optionen
	public MQQueue erzeugeQueue(String queueName, int openOptionen)
														throws MQException {
		// The queue is cleared first so a failed accessQueue leaves no stale queue. queueName is
		// kept even when opening fails.
		queue = null;
		this.queueName = queueName;
		queue = this.gibQueueManager().accessQueue(
			queueName, openOptionen, null, null, null);
		return queue;
	}
	
	
	
	public static int schreibeDLQ(MQQueueManager qMgr, MQMessage nachricht) {

		int rueckgabewert = 0;
		MQQueue queue = null;
		// Output, Identitaetskontext setzen, Abbruch bei Quiescing
		int openOptionen = 9232;
		String queueName = "ALL.DLQ";		
		try {
			queue = qMgr.accessQueue(
				queueName, openOptionen, null, null, null);
		} catch (Exception e) {
			System.out.println("Fehler beim Öffnen der Dead-Letter-Queue: " + queueName);
			return -1;
		}		
		try {
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			// Syncpoint, Identitaetskontext setzen, Abbruch bei Quiescing
			pmo.options=9218;
			queue.put(nachricht, pmo);
			queue.close();
			return rueckgabewert;
		} catch (Exception e) {
			schliesseQueue(queue);
			System.out.println("Fehler beim Öffnen der Dead-Letter-Queue: " + queueName);
			return -1;
		}
	}	


}
