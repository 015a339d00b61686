/*
 * Cleans two BNA mirror queues. steuereMQS connects the queue managers, then browses the GET
 * mirror queue and after it the PUT mirror queue with browseMessage. Each browsed message that has
 * a put time and is older than the configured dwell time is removed under syncpoint and handed to
 * verarbeiteNachricht. That method writes a protocol entry, parses the mirrored XML through
 * leseMirrorXmlNachricht, forwards GET payloads or sends unreadable messages to ALL.DLQ, and
 * records the outcome. Parsed values travel through the instance fields, and both queue manager
 * fields must be set by steuereMQS first. A result of 0 commits on both managers, while -2 backs
 * out and stops the run.
 */
package sn.steuerung;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.MQConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.xerces.impl.dv.util.Base64;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sn.BNA_Cleaner;
import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Array;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_FehlerListe;
import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.nachrichtenuebertragung.SN_Nachrichtenversendung;

public class SN_UtilBNA extends SN_UtilSG {
	public static final String cvsId = "$Id: SN_UtilBNA.java,v 1.4 1999/10/21 14:00:55 jdoe Exp $";

	StringBuffer 	tmp; 
	/**
	 * Filled by leseMirrorXmlNachricht from the first GeschaeftsstellenId element.
	 * verarbeiteNachricht reports it as the receiver for GET messages and as the sender for PUT
	 * messages.
	 */
	String 	         	geschaeftsstellenId = "";
	/**
	 * Payload taken from the Message element and reset to null before each parse. GET messages
	 * forward it, and its length is what gets logged for them.
	 */
	byte[]           	nachricht = null;
	/**
	 * Target queue read from the QueueName element; only GET messages read it.
	 */
	String 	         	queueName = "";

	/**
	 * Connection holding the mirror queues, taken from the first entry of erzeugeQmgr. Its unit of
	 * work is committed or backed out for each message together with qMgrZielGDV.
	 */
	SN_MQSManager 		qMgrGDV  			        = null;
	/**
	 * Target connection, taken from the third entry of erzeugeQmgr, passed to the forwarding and
	 * ALL.DLQ writes. Its syncpoint work is committed or backed out together with qMgrGDV.
	 */
	SN_MQSManager 		qMgrZielGDV  			    = null;

	/**
	 * Returns -2 when erzeugeQmgr yields no managers or a message hits a severe error, -1 on an MQ
	 * exception while opening, browsing or closing, else 0. Both queues are opened up front, but
	 * the PUT queue is only browsed once the GET queue is finished. Most parameters only pass
	 * through to erzeugeQmgr.
	 */
	public int steuereMQS(SN_Data_Array pVudl,
			String pGdvNetzServer, String pDlNetzServer,
	        String pGdvNetzQMgrName, String pDlNetzQMgrName,
	        int pGdvNetzQMgrPort, int pDlNetzQMgrPort,
	        String pGdvNetzChannel, String pDlNetzChannel,
	        String pGdvNetzPrefix, String pId,
	        SN_Nachrichteninfo pNachrInfo, IniFile pIniDatei) 
	{
		int                 rc   = 0;
		SN_Data_FehlerListe 	data_fehler_list 	= new SN_Data_FehlerListe();
		SN_Data_Bytearray 	data_clientdata 		= new SN_Data_Bytearray();
		SN_Data_VUDL        	quittierterAbsender = new SN_Data_VUDL();
		SN_Data_String      	dateiname           	= new SN_Data_String();
		SN_Data_String      	protokollDatum      	= new SN_Data_String(); 		 	
		SN_Data_String      	protokollZeit       	= new SN_Data_String();
		SN_Data_VUDL 		technischerAbsender 	= new SN_Data_VUDL();

		SN_MQSManager mTab[] = erzeugeQmgr(pGdvNetzServer, pDlNetzServer, 
        		pGdvNetzQMgrName, pDlNetzQMgrName, 
        		pGdvNetzQMgrPort, pDlNetzQMgrPort, 
        		pGdvNetzChannel, pDlNetzChannel, 
        		pGdvNetzPrefix, pId, pIniDatei);
        
        if (mTab == null)
        	return -2; // Rest soll nicht ausgefuehrt werden!
        
	    qMgrGDV    = mTab[0];
	    qMgrZielGDV= mTab[2];
			   	
		try {
			// Input plus browse access lets browseMessage look at messages without removing them
			// and then remove only the one under the cursor.
			int openOptions = MQConstants.MQOO_INPUT_AS_Q_DEF | MQConstants.MQOO_BROWSE;  
			MQQueue mirrorQueueGet = null;
			MQQueue mirrorQueuePut = null;

			// Open the mirror queues for browsing
			mirrorQueueGet = qMgrGDV.gibQueueManager().accessQueue(BNA_Cleaner.getBnaGetQueue(),  openOptions, null, null, null);
			mirrorQueuePut = qMgrGDV.gibQueueManager().accessQueue(BNA_Cleaner.getBnaPutQueue(),  openOptions, null, null, null);
					
			rc = browseMessage( mirrorQueueGet, "GET", pNachrInfo, pId, pIniDatei );
 			mirrorQueueGet.close(); // Close the source queue 

			// A severe error from the GET queue skips the PUT queue completely and ends the run
			// after disconnecting both managers.
			if (rc == -2) {
			    qMgrGDV.gibQueueManager().disconnect();  	// and Close the queue Manager
			    qMgrZielGDV.gibQueueManager().disconnect();  	// and Close the queue Manager
			    
				return rc;
			}
			
			rc = browseMessage( mirrorQueuePut, "PUT", pNachrInfo, pId, pIniDatei );
			mirrorQueuePut.close(); // Close the source queue 

			if (rc == -2) {
			    qMgrGDV.gibQueueManager().disconnect();  	// and Close the queue Manager
			    qMgrZielGDV.gibQueueManager().disconnect();  	// and Close the queue Manager
			    
				return rc;
			}
								
		    qMgrGDV.gibQueueManager().disconnect();  	// and Close the queue Manager
		    qMgrZielGDV.gibQueueManager().disconnect();  	// and Close the queue Manager
		}
		catch (MQException ex) 
		{
              // The reason code is logged, then trenneQueueManager disconnects both managers,
              // ignoring failures of the disconnect itself.
              SN_Fehlerbehandlung.behandleFehler(20, 9999,
              		new StringBuilder().append("MQExceprion: ").append(ex.reasonCode).toString(), pIniDatei);
			trenneQueueManager();
			
			return -1;
		}

	    return 0;	
	}

	// Trennt beide Queue Manager, Fehler beim Trennen werden ignoriert
	private void trenneQueueManager()
	{
		try { qMgrGDV.gibQueueManager().disconnect(); } catch (MQException e) {}
		try { qMgrZielGDV.gibQueueManager().disconnect(); } catch (MQException e) {}
	}

	/**
	 * Reports false for every message type.
	 */
	@Override
	public boolean istSenderichtungDLVU(int pNachrichtentyp)
	{
		return false;
	}

	/**
	 * BNA content is never reported as convertible.
	 */
	@Override
	public boolean istKonvertierbar()
	{
		return false;
	}
	
	@Override
	public String gibSchluessel(String pBez, String pDeck, int pTeilDatensatzNr, String pVersionsNr, int pArt)
	{
		return null; // Kein Key hier!
	}

	/**
	 * No command check happens here; 0 is returned for any input.
	 */
	@Override
	public int pruefeKommandoNachricht(SN_Nachrichteninfo pInfo, IniFile pIniDatei)
	{
		return 0;
	}
	
	/**
	 * Returns 0 without touching pVudl or any other argument.
	 */
	@Override	
	public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, IniFile pIniDatei,
			SN_Nachrichteninfo pNachrInfo, SN_Data_VUDL pTechnischerAbsender)
	{
		return 0;
	}

	/**
	 * Returns 0 without doing anything with its arguments.
	 */
	@Override
	public int steuerEinstellen(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo,
			String pGdvNetzServer, String pDlNetzServer, String pGdvNetzQMgrName, String pDlNetzQMgrName,
			int pGdvNetzQMgrPort, int pDlNetzQMgrPort, String pGdvNetzChannel, String pDlNetzChannel, String pGdvNetzPrefix,
			IniFile pIniDatei, boolean pEmulator, String pId, String pSachGebiet, SN_Datei pDatei)
	{
		return 0;
	}
			
	// Fuer BNA findet keine Versendung statt.
	@Override
	public String versendeDateiVU(SN_Datei pDatei, String pVuNr, SN_MQSManager pManager, String pGdvNetzPrefix, IniFile pIniDat, SN_Nachrichteninfo pInfo) throws SN_Exception
	{
		return null;
	}

	/**
	 * Walks the queue with a browse cursor: the first get uses BROWSE_FIRST and every later one
	 * BROWSE_NEXT, so removing a message does not restart the walk. The loop ends at the first MQ
	 * or IO exception. MQRC_NO_MSG_AVAILABLE is the normal end and is not logged. Returns -2 as
	 * soon as verarbeiteNachricht does, otherwise 0, even after other MQ errors.
	 */
	private int browseMessage(MQQueue queue, String operation, SN_Nachrichteninfo pNachrInfo, String pId, IniFile pIniDatei)
    {
	    MQGetMessageOptions  gmo     = new MQGetMessageOptions();      // get message options
	    boolean done = false;

        gmo.options =
            MQConstants.MQGMO_WAIT +
            MQConstants.MQGMO_BROWSE_FIRST;
               
        MQMessage message = new MQMessage();

        while (! done) {
           try {
               // The same MQMessage is reused, so its body is cleared. With MQMI_NONE and
               // MQCI_NONE the get matches any message instead of only one with the previous ids.
               message.clearMessage();
               message.correlationId = MQConstants.MQCI_NONE;
               message.messageId     = MQConstants.MQMI_NONE;
               
               queue.get(message, gmo);
               
               // The whole body is read as a string and also stored as bytes in the message info,
               // which the protocol calls later receive.
               String msg = message.readStringOfByteLength(message.getMessageLength());
               
               pNachrInfo.gibNachricht().bytearray = msg.getBytes(); 
               
               GregorianCalendar glc = message.putDateTime;
               
               if (glc != null) { // Nachrichten ohne Einstellzeit werden uebersprungen
                   Date date = new Date();
                   // Example: a put 10 minutes ago gives 600000 ms. With a dwell time of 300000 ms
                   // the difference is 300000, so the message is removed; at exactly the dwell
                   // time the difference is 0 and it stays.
                   long ageInMillis = date.getTime() - glc.getTime().getTime();
                   long differenz   = ageInMillis - BNA_Cleaner.getBnaVerweil(); 
                   if (differenz > 0) {
                	   // Nachricht unter dem Cursor unter Syncpoint entnehmen
                	   gmo.options = 
                           MQConstants.MQGMO_SYNCPOINT +
                           MQConstants.MQGMO_MSG_UNDER_CURSOR;
                	   
                       // This destructive get stays pending until the commit or backout below, so
                       // a backout returns the message to the queue.
                       queue.get(message, gmo);

                       int 	 rc;
                       byte[]  mId = message.messageId;
                       StringBuilder    sb = new StringBuilder();
                       // Each byte becomes two lowercase hex digits. A 24-byte MQ message id gives
                       // 48 characters, so the 50-character cap only cuts longer arrays. The
                       // result is logged as the order number of the protocol entry.
                       for ( byte b : mId) {
                    	   sb.append(String.format("%02x", b & 0xff));
                       }

                       String mIdString = sb.toString().trim();
                       if (mIdString.length() > 50)
                           mIdString = mIdString.substring(0, 50);
                       
                       rc = verarbeiteNachricht(queue, gmo, msg, operation, pNachrInfo, pIniDatei, pId, mIdString);
                       // Commit or back out the operation depending on the result.
                       
                       if (rc == 0) {
                           // Both managers are committed together, so the removal from the mirror
                           // queue and any write on the target side take effect together. Any
                           // non-zero rc backs out both.
                           qMgrGDV.gibQueueManager().commit();
                           qMgrZielGDV.gibQueueManager().commit();
                       }
                       else {
                           qMgrGDV.gibQueueManager().backout();
                           qMgrZielGDV.gibQueueManager().backout();
                       }
                      
                       if (rc == -2) // Schwerer Fehler!
                    	   return rc;
                   }
               }
               // From here on browsing continues from the cursor. This also replaces the
               // under-cursor options set for a removal.
               gmo.options =
                   MQConstants.MQGMO_WAIT +
                   MQConstants.MQGMO_BROWSE_NEXT;
           }     
           catch (MQException ex) {
        	   // Reason codes other than no-message are logged and printed; every MQ exception
        	   // still ends the loop.
        	   if (ex.reasonCode != MQConstants.MQRC_NO_MSG_AVAILABLE) {
        		   SN_Fehlerbehandlung.behandleFehler(20, 9999,
        				   new StringBuilder().append("MQExceprion: ").append(ex.reasonCode).toString(), pIniDatei);
        		   System.out.println("MQ exception: CC = " + ex.completionCode 
                        + " RC = " + ex.reasonCode);
        	   }
               done = true;
           }
           catch (IOException ex)
           {
               System.out.println("Java exception: " + ex);
               done = true;
           }
        }
        return 0;
    }
    
    /**
     * Handles one removed message and returns 0, which leads to a commit, or -2, which leads to a
     * backout and a stop. Steps run in order: unique file name, protocol entry, XML parse,
     * forwarding or logging by operation, final status entry, pause. An unreadable message and a
     * GET message with an invalid queue name still return 0 once logged with status -1, so they
     * leave the mirror queue.
     */
    private int verarbeiteNachricht(MQQueue queue, MQGetMessageOptions gmo, String msg, String operation,
    		SN_Nachrichteninfo pNachrInfo, IniFile pIniDatei, String pId, String mIdString) {
    	int 			  	 		     rc		  = 0;
    	int 			  	 	   rueckgabewert  = 0;
    	int 			  	    		 laenge = 0;
    	SN_Data_String  				eindeutigerDateiname = new SN_Data_String(); 
    	SN_Data_String  				protokollDatum	     = new SN_Data_String(); 
    	SN_Data_String  				protokollZeit 		 = new SN_Data_String();
    	SN_Data_VUDL 				technischerAbsender = new SN_Data_VUDL(); 
    	int					      		  nTyp = 0; 
    	String 	   	   fEmpfaenger = "";
    	String     	   fAbsender   = "";
    	String     	   fehlerText  = "";

     	// Nachrichtennamen und Protokolleintrag erstellen
    	technischerAbsender.vudl = "D98";

    	rc = SN_Namensgebung.gibEindeutigenDateinamen(technischerAbsender, eindeutigerDateiname, protokollDatum, protokollZeit);

    	// Der Dateiname wird gekuerzt und mit Prefix "BNA" und Endung ".xml" versehen
    	try	{
    		// Keeps characters 3 to 20 of the generated name, 18 in all, so the result is "BNA"
    		// plus those characters plus ".xml", 25 characters. A name shorter than 21 characters
    		// throws here and yields -2.
    		String teil = eindeutigerDateiname.s.substring(3, 21);
    		eindeutigerDateiname.s = "BNA" + teil + ".xml";
    		// Every later aktualisierePilot call in this method passes dbarchivname as the archive
    		// name.
    		dbarchivname = eindeutigerDateiname.s;
    	} // end of try
    	catch(Exception e) 	{
    		SN_Fehlerbehandlung.behandleFehler(20, 9999, new String("Fehler beim Ermitteln des Dateinamens"), pIniDatei);

    		// Fehler beim Ermitteln des Dateinamens.
    		rueckgabewert = -2;

    		return rueckgabewert;
    	} // end of catch

    	rc = SN_Steuerung.schreibePEintrag(pNachrInfo, eindeutigerDateiname, protokollDatum, protokollZeit, technischerAbsender, pIniDatei);
    	if (rc != 0) {
    		//Es konnte kein Protokolleintrag angelegt werden.
    		rueckgabewert = -2;
    		return rueckgabewert;
    	} // end of if (rc != 0)

    	// Fills geschaeftsstellenId, nachricht and queueName for the branches below.
    	rc = leseMirrorXmlNachricht(msg, operation, pNachrInfo);
    	if (rc != 0) {
    		// die Nachricht kann nicht gelesen, bzw. dekodiert werden
    		SN_Fehlerbehandlung.behandleFehler(20, 9999, "Nachricht >> ALL.DLQ ", pIniDatei);

    		// In die ALL.DLQ schreiben
    		rc = SN_Nachrichtenversendung.schreibeBnaAllDlq(msg, qMgrZielGDV, pId, pNachrInfo);
    		if (rc == -2) {
    			SN_Fehlerbehandlung.behandleFehler(20, 9999, "Fehler beim Schreiben in die ALL.DLQ", pIniDatei);

    			// Es konnte keine Nachricht in die ALL.DLQ gestellt werden
    			// Nur Protokolleintrag
    			rc = aktualisierePilot(pNachrInfo, dbarchivname, "D98", -2, "Fehler beim Schreiben in die ALL.DLQ",
    					msg.length(), nTyp, pIniDatei, fAbsender, fEmpfaenger, mIdString);
    			return -2;
    		} //end of if (rc == -2).

    		// Die Nachricht konnte in die ALL.DLQ gestellt werden.
    		rc = aktualisierePilot(pNachrInfo, dbarchivname, "D98", -1, "Nachricht >> ALL.DLQ",
    				msg.length(), nTyp, pIniDatei, fAbsender, fEmpfaenger, mIdString);
    		if (rc != 0) {
    			// Fehler im Protokolleintrag aufgetreten.
    			SN_Fehlerbehandlung.behandleFehler(20, 9999, "Fehler beim Aktualisieren Protokolleintrag", pIniDatei);
    			return -2;
    		} //end of if (rc != 0).

    		return 0;
    	} //end of if (rc != 0).

    	// GET uses type 9001 with the Geschaeftsstellen id as receiver and logs the payload
    	// length, not the XML length. PUT uses type 9000 with the id as sender, logs the full XML
    	// length and forwards nothing.
    	if (operation.equals("GET")) {
    		// GET-Nachricht wird verarbeitet
    		nTyp        = 9001;
    		fEmpfaenger = geschaeftsstellenId;
    		fAbsender   = "";
   			laenge   = nachricht.length;

    		rc = SN_Nachrichtenversendung.schreibeBnaNachricht(queueName, msg, nachricht, qMgrZielGDV, pId, sachGebiet, pIniDatei, pNachrInfo);
    		if (rc == 1) {
    			// QueueName nicht valide
    			SN_Fehlerbehandlung.behandleFehler(20, 9999, "Queuename ungueltig >> ALL.DLQ " + queueName, pIniDatei);

    			rc = aktualisierePilot(pNachrInfo, dbarchivname, "D98", -1, "Nachricht >> ALL.DLQ",
    					msg.length(), nTyp, pIniDatei, fAbsender, fEmpfaenger, mIdString);
    			
    			if (rc != 0) {
    				// Fehler im Protokolleintrag aufgetreten.
    				SN_Fehlerbehandlung.behandleFehler(20, 9999, "Fehler beim Aktualisieren Protokolleintrag", pIniDatei);
    				return -2;
    			} // end of if (rc != 0).
    			
    			return 0;
    		} //end of if (rc == 1).
    		
    		if (rc == -2) {
    			// Fehler bei der Kommunikation mit dem MQS
    			SN_Fehlerbehandlung.behandleFehler(20, 9999, "Fehler beim Schreiben in die Queue: " + queueName, pIniDatei);
		 		rc = aktualisierePilot(pNachrInfo, dbarchivname, "D98", -2, "Fehler beim Schreiben in die Queue " + queueName,
    					msg.length(), nTyp, pIniDatei, fAbsender, fEmpfaenger, mIdString);

    			return -2;
    		} // end of if (rc == -2).
    	}
    	else {
    		// PUT-Nachricht wird verarbeitet
    		nTyp        = 9000;
    		fEmpfaenger = "";
    		fAbsender   = geschaeftsstellenId; 
   			laenge   = msg.length();
    	}

   		// Reached by every PUT message and by each GET message whose forwarding returned neither 1
   		// nor -2; status 1 is written.
   		rc = aktualisierePilot(pNachrInfo, dbarchivname, "D98", 1, "",
   				laenge, nTyp, pIniDatei, fAbsender, fEmpfaenger, mIdString);
		if (rc != 0) {
			// Fehler beim Eintragen in die Protokolldatei
			SN_Fehlerbehandlung.behandleFehler(20, 9999, "Fehler beim Aktualisieren der Protokolldatei", pIniDatei);
			return -2;
		} //end of if (rc != 0).

		try {
			// Pauses for the configured BNA sleep time after each message that gets here. An
			// interrupt ends the pause early and is ignored.
			Thread.sleep(BNA_Cleaner.getBnaSleep());
		}
		catch (InterruptedException e) {}

		return 0;
    }

    /**
     * Fills the fields geschaeftsstellenId, nachricht and queueName, all reset first. Returns 0
     * only when a payload was extracted, otherwise -1.
     */
    private int leseMirrorXmlNachricht(String nachr, String operation, SN_Nachrichteninfo nachrInfo)
	{
    	nachricht = null;
    	geschaeftsstellenId = null;
    	queueName = null;
		byte[] testArr = nachr.getBytes();
		Document xmlDocument = null;
		DOMParser parser = new DOMParser();
		Node xnode = null;
		ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(testArr);
		try	{
			// Ignorable whitespace is left out of the DOM. These features and the security
			// manager, which limits entity expansion, must be set before parse is called.
			parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
			// Keine externen Entitaeten oder DTDs laden
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());
			parser.parse(new InputSource(xmlInputStream));
			xmlDocument = parser.getDocument();

            NodeList nl = xmlDocument.getElementsByTagNameNS("*","GeschaeftsstellenId");
            Node msgNode = null;
            Node queueNameNode = null;
			if (nl != null) {
				if ( nl.getLength()>0) {
  					// Only the first matching element counts, in any namespace. If that element
  					// has no child node, getFirstChild gives null, the resulting exception is
  					// caught and the method returns -1.
  					msgNode = nl.item(0).getFirstChild();
                    geschaeftsstellenId = msgNode.getTextContent();
				}
			}

			String msg = "";
			nl = xmlDocument.getElementsByTagNameNS("*","Message");
			msgNode = null;
			if (nl != null) {
				if ( nl.getLength()>0) {
					String format		= "";
				   	if (nl!=null) {   // get format attribute
						// The format attribute is looked up by case-insensitive name. Without a
						// matching node or attribute, format stays empty and the raw branch below
						// is taken.
						Node message = getNode("Message", nl);
						if (message!=null)
							format = getNodeAttr("format", message);
					}					
					if (format.toLowerCase().equals("base64")){
  					 	msgNode = nl.item(0).getFirstChild();

	                    msg = msgNode.getTextContent();
	                    nachricht = Base64.decode(msg);
					}
					else { // no Base64
						// The raw branch works on the original text: it cuts after "<Message" and
						// takes from the next "<" up to "</Message". Example: <Message
						// format="xml"><A/></Message> yields <A/>. Plain text content yields an
						// empty string, because the next "<" is then the closing tag. A tag
						// written <Message> with no attribute is not found, so nachricht stays
						// null.
						int index1 = nachr.indexOf("<Message ");
						if (index1!=-1) {
							String tmp = nachr.substring(index1+8);
							int index11 = tmp.indexOf("<");
							int index2 = tmp.indexOf("</Message");
							if (index11!=-1 && index2!=-1) {
								 msg = tmp.substring(index11,index2);
	                    		 nachricht = msg.getBytes();
							}							
						}
					}					
				}
			}
	
	        if (msg == null)
	        	return -1;

   			// Only GET messages need a target queue. A missing QueueName element leaves queueName
   			// null and the parse fails with -1.
   			if (operation.equals("GET")) {
                // QueueName lesen
            	nl = xmlDocument.getElementsByTagNameNS("*","QueueName");
                queueNameNode = null;
    			if (nl != null) {
    				if ( nl.getLength()>0) {
    					queueNameNode = nl.item(0).getFirstChild();
    					queueName = queueNameNode.getTextContent();
    				}
    			}
                if (queueName == null)
                	return -1;
			}

			if (nachricht != null){
				return 0;	
			}
			else{
				return -1;
			}
		}
		catch (Exception e) {
			// die Nachricht ist nicht wohlgeformt.
			return -1; 
		}
	} 
    
	// Aktualisiert den Protokolleintrag ueber SN_Steuerung
	public static int aktualisierePilot(SN_Nachrichteninfo pNachrInfo, String archivName, String empfaenger, int status, String statusBeschreibung,
            int laenge, int nTyp, IniFile pIniDatei, String fAbsender, String fEmpfaenger, String ordnungsNummer) 
	{
		// Status values passed by this class are 1 after a normal run, -1 after an ALL.DLQ entry
		// and -2 after a failed write. The message type is 9000 or 9001, and the hex message id is
		// passed last as the order number.
		return SN_Steuerung.aktualisierePEintragBNA(pNachrInfo, archivName, empfaenger, status, statusBeschreibung, laenge, nTyp, pIniDatei, fAbsender, fEmpfaenger, ordnungsNummer);
	}
	
    /**
     * Get a node by name in a set of nodes
     * @param tagName String
     * @param nodes 	NodeList
     * @return Node
     */
    protected Node getNode(String tagName, NodeList nodes){

        // Linear scan that returns the first node whose name matches case-insensitively.
        // getNodeName includes any namespace prefix, so ns:Message does not match Message.
        Node node;
        for(int x = 0; x < nodes.getLength(); x++)
        {
            node = nodes.item(x);
            if(node.getNodeName().equalsIgnoreCase(tagName))
            {
                return node;
            }
        }

        return null;
    }


    /**
     * Get a String attribute by name from a Node
     * @param attrName String
     * @param node 		 Node
     * @return String
     */
    protected String getNodeAttr(String attrName, Node node)
    {
        // Same case-insensitive first-match scan over the attributes. Absence gives an empty
        // string, not null, so callers can compare the result directly.
        Node attr;
        NamedNodeMap attrs = node.getAttributes();
        for(int y = 0; y < attrs.getLength(); y++) {
            attr = attrs.item(y);
            if(attr.getNodeName().equalsIgnoreCase(attrName)) {
                return attr.getNodeValue();
            }
        }

        return "";
    }
}
