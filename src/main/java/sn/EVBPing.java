/*
 * Sends one XML ping message over IBM MQ, waits for a matching reply and turns the outcome into a
 * process exit code. main accepts either a host:port form or a queue-manager, out-queue and
 * in-queue form, each followed by Betriebsart and VU number. It fills the ping template with a
 * timestamp from timestamp(), a built NachrichtenId, the Betriebsart and the VU number, then opens
 * both queues. process puts the message, sleeps two seconds, does a single get and checks the
 * reply for a Ping element and the sent id. main then closes the queues, commits, disconnects and
 * exits with process's code.
 */
package sn;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;


public class EVBPing {
 
  final static String Version = "@(#)EVBPing.java eVB-Server 1.4";

  /**
   * Replies are read into a buffer of this many bytes, so a reply length above it cannot be read
   * and ends in the generic exception branch of process.
   */
  final static int    maxrecv = 9999;
  /**
   * Template whose empty elements are filled by main by inserting text just before their closing
   * tags; the Ping value stays fixed at 1.
   */
  final static String ping = new String (  "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>"
                                         +"<Nachricht>"
                                         +"<Zeitstempel></Zeitstempel>"
                                         +"<Nachrichtenkopf>"
                                         +"<Nachrichtentyp>VU_GDV_000</Nachrichtentyp>"
                                         +"<Betriebsart></Betriebsart>"
                                         +"<ListeNachrichtenId>"
                                         +"<NachrichtenId></NachrichtenId>"
                                         +"</ListeNachrichtenId>"     	 
	                                       +"</Nachrichtenkopf>"
                                         +"<Ping>1</Ping>"
	                                       +"<Versicherungsunternehmensnummer></Versicherungsunternehmensnummer>"
                                         +"</Nachricht>");

/**
 * Exit codes: 1 for usage errors, the value returned by process otherwise, and 91 to 93 for MQ
 * errors raised outside process.
 */
public static void main (String args[])
{ 
 try {
  boolean  connect2Channel   = true;
  boolean  verbose           = false;
  String hostName          = null;
  String qm                = null;
  String outQueueName      = null;
  String inQueueName       = null;
  String betriebsart       = null;
  String vunr              = null;

  // Too few arguments are detected through the out-of-range index rather than a length check.
  try {
    // Unterscheide [host : port] von [QMgr out in]
    String inpt = args[0];
    // Ermittle str[host : port]
    int ix = inpt.indexOf (":");
    // A colon after the first character selects the channel form with three positional arguments,
    // for example "host:1414 P 1234".
    if (ix > 0) {
      hostName      = args[0];
      betriebsart   = args[1];
      vunr          = args[2];
      // verbose is honoured only with exactly four arguments, compared after lower-casing and
      // trimming.
      if (args.length==4) verbose = args[3].toLowerCase().trim().equals ("verbose");
      if (verbose) {
        System.out.println ("LOGGING steht auf VERBOSE");
        System.out.println ("Host: <"    +hostName+">   "+ 
                            "betriebsart: <"+betriebsart+">   "+
                            "VUNR:"+vunr+">");
      }
    }
    else {
      // The queue form takes five positional arguments, and verbose can only be the sixth.
      connect2Channel   = false;
      qm                = args[0];
      outQueueName      = args[1];
      inQueueName       = args[2];
      betriebsart       = args[3];
      vunr              = args[4];
      if (args.length==6) verbose = args[5].toLowerCase().trim().equals ("verbose");
      if (verbose) {
        System.out.println ("LOGGING steht auf VERBOSE");
        System.out.println ("EINGABE PARAMETER");
        System.out.println ("  QueueManager: <"+qm+">");
        System.out.println ("  OutQ:  <"+outQueueName+">   InQ: <"+inQueueName+">");
        System.out.println ("  Betriebsart: <"+betriebsart+">   VUNR/VerbindungID: <"+vunr+">");
      }
      else {
        System.out.println ("Parameter: <"+qm+"> <"+outQueueName+"> <"+inQueueName+"> <"+betriebsart+"> <"+vunr+">");
      }
    }
  }
  catch (ArrayIndexOutOfBoundsException ex) {
    System.out.println ("Usage: EVBPing (host:port | QMGR OUTQ INQ) Betriebsart VU-Nummer [verbose]");
    System.exit(1);
  };
  // Guards the values each form needs before any MQ work starts.
  if (   (connect2Channel && (hostName==null)) 
      || (!connect2Channel && (qm==null||inQueueName==null||outQueueName==null))) {
    System.out.println ("Usage: EVBPing (host:port | QMGR OUTQ INQ) Betriebsart VU-Nummer [verbose]");
    System.exit(1);  
  }
  
  MQQueueManager qMgr1 = null;
  MQQueue        queue = null;  
  
 
   // Each insert lands at the current index of a closing tag, which puts the value inside the
   // empty element; indexOf is recomputed after every insert, so earlier insertions do not
   // misplace later ones.
   StringBuffer sb = new StringBuffer (ping);
   String       ts = timestamp();
   sb.insert (sb.indexOf ("</Zeitstempel>"), ts);
   // NachrichtenId is VU, vunr, underscore, the 14-digit timestamp and _MQ; vunr 1234 gives 24
   // characters, which process leaves unshortened, while a five-digit vunr gives 25 and gets
   // shortened.
   sb.insert (sb.indexOf ("</NachrichtenId>"), "VU"+vunr+"_"+ts+"_MQ");
   sb.insert (sb.indexOf ("</Betriebsart>"), betriebsart);
   sb.insert (sb.indexOf ("</Versicherungsunternehmensnummer>"), vunr);

   String message = new String(sb);
   System.getenv ("MQSERVER");
   // Client connection properties passed to MQQueueManager; the port is stored as an Integer
   // through autoboxing.
   Hashtable  mQC  = new Hashtable();
   
   mQC.put ("transport","MQSeries Client");
   mQC.put ("hostname" ,"192.168.68.130");
   mQC.put ("port"     ,             1523);   
   mQC.put ("channel"  ,"SN.KFZ.VSERVER.CC");
   mQC.put ("userID"   ,"mqm");
   
   if (verbose) {
     System.out.println  ("MQC PROPERTIES");
     System.out.println  ("  <transport> : <" + mQC.get("transport") + ">");
     System.out.println  ("  <channel> : <" + mQC.get("channel") + ">");
     System.out.println  ("  <hostname> : <" + mQC.get("hostname") + ">");
     System.out.println  ("  <port> : <" + mQC.get("port") + ">");
     System.out.println  ("  <userID> : <" + mQC.get("userID") + ">");
   }
   else {
     System.out.println  ("MQC Props: <" + mQC.get("transport") + "> <" 
                                         + mQC.get("hostname") + "> <" 
                                         + mQC.get("port") + "> <"
                                         + mQC.get("channel")  + "> <"
                                         + mQC.get("userID") +">");
   }
   System.out.print ("MQQueueManager Objekt für <"+qm+"> .. ");
   qMgr1 = new MQQueueManager(qm,mQC );
   if (qMgr1 instanceof Object) System.out.println ("erzeugt");
   else System.out.println ("nicht erzeugt");
   // The output queue is opened for put only, and the input queue shared, so other readers may
   // hold it open at the same time.
   queue = qMgr1.accessQueue (outQueueName, 
                              MQC.MQOO_OUTPUT, 
                              null, // default QMgr
                              null, // dynamicQueueName (ignored for local queue)
                              null); // alternateUserId
   MQQueue inQueue  = qMgr1.accessQueue(inQueueName, MQC.MQOO_INPUT_SHARED, 
								                     null,          // default q manager
                                         null,          // no dynamic qname
                                         null);         // no alternate user id
   if (verbose) {
     System.out.println ("  OUTQUEUE NEU: <"+queue+">");
     System.out.println ("  INQUEUE NEU:  <"+inQueue+">");
   }
   
   // process catches MQException and every other Exception itself and returns a code, so the
   // cleanup below runs for each outcome it reports.
   int retc = process (queue,inQueue,message,verbose);
      
   // Failures while closing or disconnecting are only printed; the exit code remains retc.
   try {
     if (queue != null) queue.close();
     if (inQueue != null) inQueue.close();
     qMgr1.commit();
     qMgr1.disconnect();
   }   
   catch (Exception ex1) {
     System.out.println ("schließeQMgr2 "+ex1.getMessage());   
   } 

   System.exit (retc);   
 } // try
 
 catch (MQException ex) {
   // Reason 2058 is reported as an unknown queue manager (exit 91) and an unknown object name as
   // an unknown queue (92); any other MQ error prints its stack trace and exits 93.
   if (ex.reasonCode==2058)  {
     System.out.println ("###   Fehler <"+ex.reasonCode+">: Unbekannter QueueManager   ###");
     System.exit (91);
   }
   else if (ex.reasonCode==MQC.MQRC_UNKNOWN_OBJECT_NAME)  {
     System.out.println ("###   Fehler <"+ex.reasonCode+">: Unbekannter QueueName   ###");
     System.exit (92);
   }
   else {
     ex.printStackTrace (System.out);
     System.exit (93);
   }
 }
}


/**
 * Returns 0 only when the reply has a Ping element and contains the full sent id after its first
 * character; otherwise 11 for an empty reply, 12, 13, 14 or 19 for content mismatches, 15 for no
 * message, 16 for another MQ error and 17 for any other exception.
 */
public static int process (MQQueue queue, MQQueue inQueue, String message, boolean verbose) {
  MQMessage msgOut = new MQMessage();
  MQPutMessageOptions pmo = new MQPutMessageOptions (); 
  pmo.options = MQC.MQPMO_NONE;
  String ping = "0";
  // Adding 15 skips the opening tag <NachrichtenId>, which is 15 characters long.
  String NachrichtenId = message.substring(message.indexOf ("<NachrichtenId>")+15, 
                                           message.indexOf ("</NachrichtenId>"));

  String sentId = NachrichtenId;
  // Ids over 24 characters become "..." plus their last 21 characters, 24 in all; a 25-character
  // id thus loses its first four characters.
  if (NachrichtenId.length () > 24) {
    NachrichtenId = "..."+NachrichtenId.substring (NachrichtenId.length()-21, NachrichtenId.length());
  }
  try
  {
   // The shortened id serves as the MQ message id; the full id is what has to appear in the reply.
   msgOut.messageId = NachrichtenId.getBytes ();
   msgOut.writeString (message);
   queue.put  (msgOut, pmo);
   if (verbose) {
     System.out.println (">>>>>   Sende <"+message.length()+"> bytes.   >>>>>");
     System.out.println ("  NachrichtenId:    <"+NachrichtenId+">");
     System.out.println ("  msgOut.messageId: <"+msgOut.messageId+">");
     System.out.println ("  Sende: "+message);
   }
   else {
     System.out.println ("Sende NachrichtenId <"+NachrichtenId+"> mit <"+message.length()+"> bytes"); 
   }  
   try {
     if (verbose)System.out.println ("Schlafe 2 Sekunden ...");
     // The get below has no wait option, so the reply has to be on the input queue by the end of
     // this pause.
     Thread.sleep (2000);
   }
   catch (InterruptedException ex) {}
   MQMessage   msgIn = new MQMessage();
   MQGetMessageOptions gmo = new MQGetMessageOptions ();
   gmo.options = MQC.MQGMO_NONE;

   boolean pong = false;
   // An empty input queue makes this get throw MQException with the no-message reason, which maps
   // to 15.
   inQueue.get (msgIn, gmo);
   int len = msgIn.getDataLength ();
   if (verbose) System.out.println ("<<<<<   Nachricht mit "+len+" bytes wird empfangen   <<<<<");
   else System.out.println ("Nachricht mit "+len+" bytes wird empfangen");   
   
   if (len<=0) {
       System.out.println ("###   Keine Nachricht in Queue   ###");
       return (11);
   }
   else {          
       byte b[] = new byte [maxrecv];
       msgIn.readFully (b, 0, len);
       // The whole buffer is decoded with the default charset and then cut to len characters.
       String received = new String(b);
       received = received.substring (0,len);
       // Only an id beginning with VU is extracted, for logging; returnedId stays empty when the
       // tag is missing.
       int idStart = received.indexOf ("<NachrichtenId>VU");
       int idEnd = (idStart < 0) ? -1 : received.indexOf ("</NachrichtenId>", idStart);
       String returnedId = (idEnd < 0) ? "" : received.substring (idStart+15, idEnd);
       if (verbose) {
         System.out.println ("  MsgIn.correlationId: <"+msgIn.correlationId+">");
         System.out.println ("  NachrichtenId:       <"+returnedId+">");
         System.out.println ("  Received: "+received);
       }
       
       int check = 0;
       int ix = received.indexOf ("</Ping>");
       if (ix<=0) {
         System.out.println ("###   KEIN Ping oder Pong   ###");
       }
       else {
         // Takes the single character before </Ping>, so <Ping>2</Ping> yields "2".
         ping = received.substring (ix-1,ix);
         // The search uses the full sent id, not the shortened one, and check>0 requires it to
         // start after the first character.
         check = received.indexOf (sentId);
         if (check>0) {
           System.out.println ("*****   PONG für NachrichtenId <"+NachrichtenId+"> empfangen   *****");
           return (0);
         }
         else {
           System.out.println ("###   FALSCHER Pong mit NachrichtenId <"+returnedId+
                               "> empfangen. Erwartet wird <"+NachrichtenId+">   ###");    	  
         }
       }
       System.out.println ("\n");
       // After a failed match the order decides the code: 14 when no </Ping> was found, 13 when
       // the Ping value is not "2", 19 when check is still 0 or more, and 12 otherwise.
       if (ix<0) {
           return (14);
       }
       else if (!ping.equals (new String("2"))) {
           return (13);
       }
       else if (check>=0) {
           return (19);
       }
       else return (12);
   }
  }
  catch (MQException ex) {
    if (ex.reasonCode==MQConstants.MQRC_NO_MSG_AVAILABLE)  {
      System.out.println ("###   Fehler <"+ex.reasonCode+">: Keine Nachricht verfügbar in Queue   ###");
      return (15);
    }
    else {
      ex.printStackTrace (System.out);
      return (16);
    }
  }
  catch (Exception ex) {
    ex.printStackTrace (System.out);
    return (17);
  }
}

/**
 * Builds yyyyMMddHHmmss from local time, zero-padding each field below 10; Calendar.MONTH counts
 * from 0, so the test <9 pads January to September and the +1 converts the month for output.
 */
static public String timestamp () {

  GregorianCalendar cal = new GregorianCalendar ();
  cal.setTime (new java.util.Date());
  StringBuffer sb = new StringBuffer ();
  sb.append (cal.get (Calendar.YEAR));
  
  if (cal.get(Calendar.MONTH )<9)  sb.append ("0");
  sb.append (cal.get (Calendar.MONTH )+1);
  
  if (cal.get(Calendar.DAY_OF_MONTH )<10)  sb.append ("0");
  sb.append (cal.get (Calendar.DAY_OF_MONTH));
  
  if (cal.get(Calendar.HOUR_OF_DAY )<10)  sb.append ("0");
  sb.append (cal.get(Calendar.HOUR_OF_DAY));
  
  if (cal.get(Calendar.MINUTE )<10)  sb.append ("0");
  sb.append (cal.get(Calendar.MINUTE));
  
  if (cal.get(Calendar.SECOND )<10)  sb.append ("0");
  sb.append (cal.get(Calendar.SECOND));

return (new String(sb));
}

}
