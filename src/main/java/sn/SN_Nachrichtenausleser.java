package sn;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;

import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Datei;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.nachrichtenuebertragung.SN_Nachrichtenauslesung;

/**
 * Ausleser fuer Nachrichten aus einer Queue.<br>
 * - Liest Nachrichten aus.<br>
 * - Konvertiert Nachrichten.<br>
 * Parameter: Pfadname       - Speicherpfad<br>
 *          : Queuename      - Queue, aus der gelesen wird<br>
 *          : Server<br>
 *          : Queue-Managername<br>
 *          : Serverport<br>
 *          : Channelname<br>
 *          : alle Nachrichten - J/N<br>
 *          : [CharacterSetGet] - Zeichensatz fuer die Konvertierung<br>
 *          : [Benutzerkennung]<br>
 */
public class SN_Nachrichtenausleser {
/**
 * Shared by the read loop and every close call; it stays null if the connection fails.
 */
private static MQQueueManager qMgr; 
// Daten, die durch das DLQ-Handling gesetzt werden
private static String rcDLQ    = null;
/**
 * Set by pruefeDLQ for each message and written into that message's protocol line.
 */
private static String destQ    = null;
private static String destQMgr = null;
private static String codePage = null;

public static void main(String[] args) {
	SN_Data_Bytearray snBytearray = null;
	
	String pfadname    = "";
	String queueName   = "";
	String server      = "";
	String qMgrName    = "";
	int    qMgrPort    = -1;
	String channel     = "";
	int characterSetGet = 0;
	String id          = "";
	String alleNachrichten = "J";
	int anzahl = 0;
	
	boolean istKonvertierbar = false;
	
	// Parameter pruefen - schmeiss, was nicht passt
	if ((args.length < 7) || (args.length > 9)) {
		System.out.println("FEHLER - Falsche Anzahl Parameter! "+ args.length);
		System.out.println("Syntax: SN_Nachrichtenausleser <Pfad, in dem Dateien gespeichert werden sollen>");
		System.out.println("                               <Queuename> ");
		System.out.println("                               <Server>");
		System.out.println("                               <Queuemanagername>");
		System.out.println("                               <Serverport>");
		System.out.println("                               <Channelname>");
		System.out.println("                               <alle Nachrichten J/N>");
		System.out.println("                               [<CharacterSetGet>]");
		System.out.println("                               [<Benutzerkennung>]");
		return;
	}
	// Parameter werden den Variablen klopfmaessig zugewiesen
	pfadname  = args[0]; 
	queueName = args[1]; 
	server    = args[2]; 
	qMgrName  = args[3]; 
	try {qMgrPort  = Integer.parseInt(args[4]); }
	catch (Exception e) {
		System.out.println("FEHLER - Der Port muss als Integer angegeben werden!");
		return;
	}
	channel   = args[5]; 
	// Upper-cased so that "j" also keeps the loop running.
	alleNachrichten = (args[6].toUpperCase());
	try {
		characterSetGet = 0;
		// With exactly seven arguments args[7] throws, and the catch leaves 0, so no conversion is
		// done. A non-numeric value also gives 0.
		if (args.length > 6) {characterSetGet = Integer.parseInt(args[7]); }
	}
	catch (Exception e) { 
		characterSetGet = 0;
	}
	// nur dann konvertieren, wenn der Parameter gesetzt ist
	if (characterSetGet != 0) istKonvertierbar = true;
		id = "";
	// The user ID comes only from a ninth argument; otherwise it stays empty.
	if (args.length == 9) {id = args[8]; }
		
	// Parameter anzeigen.
	System.out.println("Pfadname:          "+ pfadname);
	System.out.println("Queuename:         "+ queueName);
	System.out.println("Server:            "+ server);
	System.out.println("Queuemanagername:  "+ qMgrName);
	System.out.println("Serverport:        "+ qMgrPort);
	System.out.println("Channelname:       "+ channel);
	System.out.println("alle Nachrichten:  "+ alleNachrichten);
	System.out.println("CharacterSetGet:   "+ characterSetGet);
	System.out.println("[Benutzerkennung]: "+ id);
	// MQ-Verbindung aufbauen
	// jetzt werden das Bytearray und die Verbindung zum Queuemanager (qMgr)
	// erzeugt, mit den Parametern geladen und in andere Methoden geschickt.
	MQEnvironment.hostname = server;
	MQEnvironment.port     = qMgrPort;  
	MQEnvironment.channel  = channel;
	MQEnvironment.userID   = id;
	MQEnvironment.disableTracing();
	// keine Ausgabe der MQ-Exceptions
	MQException.log = null;
	
	// The MQEnvironment fields above are static and must be set before the queue manager is
	// created, because the client connection takes its host, port, channel and user from them.
	try {
		qMgr = new MQQueueManager(qMgrName);
	} catch(Exception e) {
		SN_MQSManager.schliesseQMgr(qMgr, false);
		System.out.println("FEHLER - Die Verbindung zum Queuemanager liess sich nicht erzeugen!");
		return;
	}
	// Handle fuer Protokolldatei anfordern
	OutputStreamWriter protFOSW = null;
	try {
		// One protocol file per run, named with the system time.
		File handleP = SN_Datei.gibSystemzeitHandle(pfadname,"_prot",".txt");
		protFOSW = new OutputStreamWriter(new FileOutputStream(handleP));
	}
	catch (Exception ex) {
		System.out.println("FEHLER - ProtokollDatei konnte nicht zum Schreiben geoeffnet werden.");
		SN_MQSManager.schliesseQMgr(qMgr,false);
		return;
	}	

	// Schleifenbetrieb - so lange "alle Nachrichten" auf "J" steht
	int auslesungsFehler = 0;
	// Being a do-while, at least one message is read even when the flag is "N".
	do {
		// Neues Bytearray schlachten
		snBytearray = new SN_Data_Bytearray();
		// Nachricht aus Queue lesen
	  auslesungsFehler = SN_Nachrichtenauslesung.liesNachricht(queueName, snBytearray, 
	                                                         qMgr, istKonvertierbar, characterSetGet); 
  	// Code 4 means the queue is empty, which is the normal end of a run. The connection is closed
  	// with true and no error is printed.
  	if (auslesungsFehler != 0) {
  		// Keine Nachricht -> Queuemanager schliessen
  		if (auslesungsFehler == 4) {SN_MQSManager.schliesseQMgr(qMgr,true);}
  		// Fehlermeldung des Nachrichtenauslesers
  		else {
  			System.out.println("FEHLER - Die Nachrichtenuebertragung meldet Fehler Nummer: " + 
  					                auslesungsFehler);
				System.out.println("'1' - der uebergebene Queuemanager existiert nicht!");
				System.out.println("'2' - die Verbindung zur Queue liess sich nicht erzeugen!");
				System.out.println("'3' - die Nachricht liess sich nicht aus der Queue lesen");
				System.out.println("'4' - die Queue war leer.");
				System.out.println("'5' - die Nachricht liess sich nicht in das Bytearray stellen");
				System.out.println("'6' - die Nachricht liess sich nicht konvertieren");
				// Auslesen abbrechen (;
				SN_MQSManager.schliesseQMgr(qMgr,false);
  		}
  		break;
  	}
  	// Nachricht in eine Datei im Dateisystem schreiben
  	
  	// Pruefen, ob ein DLQ-Header vorangestellt ist; dessen Laenge wird beim
  	// Schreiben uebersprungen.
  	byte[] daten = snBytearray.bytearray;
  	
  	// offset is 172 when a DLQ header is present, otherwise 0. The header bytes are never written
  	// to the file.
  	int offset = pruefeDLQ(daten);
  	
		int laenge = daten.length-offset;
		// Only the first 100 bytes after the header are searched for "<?xml". For example, 500
		// bytes with a 172-byte header leave 328, which is cut to 100.
		if (laenge > 99) {laenge = 100;}
  	String testXML = new String(daten, offset, laenge);
  	File handle = null;
  	if (testXML.toLowerCase().indexOf("<?xml") == -1) {
  		// mit Systemzeit in den Dateinamen rein 
  		handle = SN_Datei.gibSystemzeitHandle(pfadname,"t",".snn");
  	}
  	else {
  		// mit Systemzeit in den Dateinamen rein 
  		handle = SN_Datei.gibSystemzeitHandle(pfadname,"t",".xml");
  	}
  	
  	FileOutputStream meinFOS = null;
  	try {
  		// An existing non-empty file with the same name is not overwritten; this ends the loop
  		// like an open failure.
  		if (handle.length() > 0) throw new Exception();
  		meinFOS = new FileOutputStream(handle);
  	}
  	catch (Exception ex) {
  		System.out.println("FEHLER - Datei '"+ handle.getName() + "'" + 
  				"konnte nicht zum Schreiben geoeffnet werden.");
  		SN_MQSManager.schliesseQMgr(qMgr,false);
  		break;
  	}
  	// anzahl counts only files that were written and closed. Each such file also gets one protocol
  	// line with its name and the DLQ fields.
  	try {
  		meinFOS.write(snBytearray.bytearray, offset, daten.length-offset);
  		meinFOS.close();
  		anzahl++;
  		// Eintrag in Protokoll
  		protFOSW.write(handle.getName() + '\t' + rcDLQ + '\t' + destQ + '\t' + destQMgr +'\t' +
 	  		           codePage + '\r' + '\n');
  	}
  	catch (Exception ex) {
  		System.out.println("FEHLER - Datei '"+ handle.getName() + "'" + 
  				"konnte nicht geschrieben werden."+ex);
  		try {
    		protFOSW.write("FEHLER - Datei '"+ handle.getName() + "'" + 
  				"konnte nicht geschrieben werden."+ex);
    	} catch (Exception cc) {}
  		SN_MQSManager.schliesseQMgr(qMgr,false);
  		break;
  	}
  	
  	// Auslesen der Queue beenden; ohne weitere Nachrichten auch die Verbindung
		if (alleNachrichten.equals("J")) SN_MQSManager.schliesseQueue(null, qMgr, true);
		else SN_MQSManager.schliesseQMgr(qMgr, true);
		
  // Wenn eine Nachricht gelesen wurde - weitere Nachrichten lesen?
		} while(alleNachrichten.equals("J"));
		// Closed once after the loop, however the loop ended.
		try {protFOSW.close();} catch (Exception dd) {}
		System.out.println("Anzahl geschriebener Dateien : " + String.valueOf(anzahl));
		return;
}	

/**
 * Hier wird geschaut, ob es sich um ein (Soft-)DLQ-Header handelt.<br>
 * Aus dem Header wird evtl. die Codepage ermittelt und die Laenge des
 * Gesamtheaders geliefert. Gleichzeitig wird ein Teil der Daten des
 * Headers private static Strings zugewiesen.<br>
 * @param pDaten: Bytearray mit den gesamten Daten
 * @returns: 0 - ist kein Header<br>
 *           <>0, Laenge des Headers, wenn es einer ist.
 */
private static int pruefeDLQ(byte[] pDaten) {
	int rc = 0;
	// Data of three bytes or fewer sets the static DLQ fields to a single blank.
	if (pDaten.length > 3) {
		String test = (new String(pDaten,0,4));
		// Data shorter than 172 bytes is treated as having no header, even if it starts with "DLH
		// ".
		if (test.equals("DLH ") && pDaten.length >= 172) {
			// es ist ein Header - Byteschubsen
			rc = 172;
			// rcDLQ ermitteln
			// Bytes 8 to 11 are read as one big-endian integer.
			int erg = ByteBuffer.wrap(pDaten, 8, 4).getInt();
			rcDLQ    = Integer.toString(erg);
			// destQ ermitteln
			destQ    = new String(pDaten,12,48);
			// destQMgr ermitteln
			destQMgr = new String(pDaten,60,48);
			
			// codepage aus Teil destQuali herauslesen
			// Bytes 12-59 and 60-107 above become 48-character names, including any padding.
			// Bytes 108 to 111 are read as one big-endian integer.
			erg = ByteBuffer.wrap(pDaten, 108, 4).getInt();
			codePage = Integer.toString(erg);
			// erster Teil der Qualitaetsdaten - nur fuer Protokollierung
			// Bytes 112 to 115 are read as one big-endian integer and appended after a tab.
			erg = ByteBuffer.wrap(pDaten, 112, 4).getInt();
			codePage += '\t'+Integer.toString(erg);
		}
		else {
			// A single blank keeps the protocol columns filled when there is no header.
			rcDLQ = new String(" ");
			destQ = new String(" ");
			destQMgr = new String(" ");
			codePage = new String(" ");
		}
	}
	else {
		rcDLQ = new String(" ");
		destQ = new String(" ");
		destQMgr = new String(" ");
		codePage = new String(" ");
	}
	return rc;
}
}
