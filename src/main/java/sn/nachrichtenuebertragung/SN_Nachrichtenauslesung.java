/*
 * Reads one logical message from an MQ queue into an SN_Data_Bytearray, reassembling it when it
 * arrives as a group or in segments. liesNachricht opens the queue and sets the get options. It
 * calls holeTeilnachricht once, then again while the returned status is 'G' or 'S', and joins the
 * parts in arrival order. holeTeilnachricht maps failures to return codes: 1 no queue manager, 2
 * open failed, 4 no message, 5 read or assembly failed, 6 for reasons 2119/2111, otherwise the MQ
 * reason code. The static fields persistent and maxLaenge are shared by all calls.
 */
package sn.nachrichtenuebertragung;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;

import java.util.Vector;

import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.steuerung.SN_UtilKSA_TC;

public class SN_Nachrichtenauslesung
{
  /**
   * Persistence of the last message read: reset to 1 before each get and overwritten with the
   * message's persistence only when the get succeeds, so after a failed get it reads 1.
   */
  public static int persistent     = 1;

  public static final int modulcode = 3;

  /**
   * Maximum message length of the last queue inquired by fuelleMaxlaenge; keeps its previous value
   * when characterSetGet is 0, in which case holeTeilnachricht does not read it either.
   */
  private static int maxLaenge = 0;

  /**
   * Passes a fresh SN_Data_VUDL, so the sender data is read but discarded.
   */
  public static int liesNachricht(String queueName,
                                  SN_Data_Bytearray snBytearray,
                                  MQQueueManager qMgr,
                                  boolean istKonvertierbar,
                                  int characterSetGet)
  {
    SN_Data_VUDL absender = new SN_Data_VUDL();
    return liesNachricht(queueName, snBytearray, qMgr, absender, istKonvertierbar, characterSetGet);
  }


  /**
   * After opening the queue, CONVERT is set whenever istKonvertierbar is true, and also when it is
   * false unless the queue name contains "V5375" or "V5521". For example, "X.V5521.IN" with false
   * gets 434178. Returns 0 with the whole message in snBytearray.bytearray, or an error code.
   */
  public static int liesNachricht(String queueName,
                                  SN_Data_Bytearray snBytearray,
                                  MQQueueManager qMgr,
                                  SN_Data_VUDL absender,
                                  boolean istKonvertierbar,
                                  int characterSetGet)
  {
    int rueckgabewert   = 0;

    MQException.log     = null;

    // Without a queue manager nothing can be opened, so code 1 is returned before any MQ call.
    if (qMgr == null)
    {
      rueckgabewert = 1;
      return rueckgabewert;
    }
    // INPUT_AS_Q_DEF|FAIL_IF_QUIESCING
    int openOptionen = 8193;


    // Queue öffnen zum Lesen
    MQQueue queue;
    try
    {
      // The maximum length is inquired before the queue is opened for reading; an exception from
      // either call is reported as code 2.
      fuelleMaxlaenge(queueName, qMgr, characterSetGet);
      queue = qMgr.accessQueue(queueName, openOptionen, null, null, null);
    }
    catch (Exception e)
    {
      rueckgabewert = 2;
      return rueckgabewert;
    }

    // MQGetMessageOptions (GMO) instanzieren
    MQGetMessageOptions gmo = new MQGetMessageOptions();

    //Optionseinstellungen am GMO setzen...
    // 450562: ALL_SEGMENTS_AVAILABLE|ALL_MSGS_AVAILABLE|LOGICAL_ORDER|CONVERT|FAIL_IF_QUIESCING|SYNCPOINT
    // 434178: wie oben, aber ohne CONVERT
    if (istKonvertierbar) gmo.options = 450562;
    else if ((queueName.indexOf("V5375") < 0) && (queueName.indexOf("V5521") < 0)) gmo.options = 450562;
    else gmo.options = 434178;

    // Teilnachricht holen
    rueckgabewert = holeTeilnachricht(queue, qMgr, gmo, snBytearray, absender, characterSetGet);

    // On a failed first get the queue is closed here; holeTeilnachricht has already emptied the
    // byte array and, for a severe error, called schreibeDLQ.
    if (rueckgabewert != 0)
    {
      SN_MQSManager.schliesseQueue(queue);
      return rueckgabewert;
    }

    // Prüfe, ob Gruppe oder Segment vorliegt
    if ((gmo.groupStatus == 'G') || (gmo.segmentStatus == 'S'))
    {
      // Each get replaces snBytearray.bytearray with a new array, so every part's reference is
      // kept in this Vector before the next get, and the running length is summed for the final
      // allocation.
      Vector teilnachrichten = new Vector();
      int    gesamtlaenge    = snBytearray.bytearray.length;
      teilnachrichten.addElement(snBytearray.bytearray);

      // Solange ein Gruppensegment gefunden wurde ...
      while ((gmo.groupStatus == 'G') || (gmo.segmentStatus == 'S'))
      {
        //... hole die nächste Nachricht für's Gruppensegment
        rueckgabewert = holeTeilnachricht(queue, qMgr, gmo, snBytearray, absender, characterSetGet);
        // An error in mid-group drops the parts read so far; holeTeilnachricht has already tried
        // to read the group's remaining parts.
        if (rueckgabewert != 0)
        {
          SN_MQSManager.schliesseQueue(queue);
          return rueckgabewert;
        }
        teilnachrichten.addElement(snBytearray.bytearray);
        gesamtlaenge    += snBytearray.bytearray.length;
      }
      // The loop ends when a get reports neither 'G' nor 'S', that is after the last part, and
      // only then is the queue closed.
      SN_MQSManager.schliesseQueue(queue);

      // Nachricht zusammensetzen
      byte[] gesamtnachricht = new byte[gesamtlaenge];
      int     offset         = 0;
      try
      {
        // Parts are copied in the order they were read: with parts of 100 and 50 bytes,
        // gesamtlaenge is 150 and they land at offsets 0 and 100.
        for (int i=0; i<teilnachrichten.size(); i++)
        {
          byte[] teilnachricht = ((byte[]) teilnachrichten.elementAt(i));
          System.arraycopy(teilnachricht, 0, gesamtnachricht, offset, teilnachricht.length);
          offset += teilnachricht.length;
        }
      }
      catch (Exception e)
      {
        rueckgabewert = 5;
        return rueckgabewert;
      }
      // fileName and absender.vudl hold the values from the last part read, since
      // holeTeilnachricht overwrites them on each call.
      snBytearray.bytearray = gesamtnachricht;
      return rueckgabewert;
    }
    return rueckgabewert;
  }

  private static int holeTeilnachricht(MQQueue queue, MQQueueManager qMgr, MQGetMessageOptions gmo, SN_Data_Bytearray snBytearray, int characterSetGet)
  {
    SN_Data_VUDL absender = new SN_Data_VUDL();
    return holeTeilnachricht(queue, qMgr, gmo, snBytearray, absender, characterSetGet);
  }

  /**
   * Gets one message into a new MQMessage using the caller's gmo, which MQ updates with the group
   * and segment status the caller loops on. A warning with completion code 1 and reason 2110
   * counts as success. Any other MQException first reads the rest of an unfinished group or
   * segmented message. It then sets an empty array and returns 4, 6 or the reason code. On success
   * the payload is copied and the application identity data gives sender, file name and an
   * optional file identifier.
   */
  private static int holeTeilnachricht(MQQueue queue, MQQueueManager qMgr, MQGetMessageOptions gmo, SN_Data_Bytearray snBytearray, SN_Data_VUDL absender, int characterSetGet)
  {
    int rueckgabewert = 0;
    persistent        = 1;

    // Neue Nachricht instanzieren
    MQMessage nachricht = new MQMessage();

    // Nachricht aus der Queue holen
    String resolvedQName = "???";
    try
    {
      if (characterSetGet != 0)
      {
        nachricht.characterSet = characterSetGet;
        // With a character set given, the get buffer is twice the queue's maximum message length
        // (4194304 becomes 8388608), so fuelleMaxlaenge must have run for the same queue.
        int maxL = maxLaenge*2;
        queue.get(nachricht, gmo,maxL);
      }
      else queue.get(nachricht, gmo);

      persistent = nachricht.persistence;
    }
    catch (MQException e)
    {
      // Warnung 2110 (Formatfehler bei der Konvertierung) wird ignoriert
      if ((e.completionCode!=1) || (e.reasonCode!=2110))
      {
        //Nachrichten in Gruppe restlos auslesen
        if ((gmo.groupStatus == 'G') || (gmo.segmentStatus == 'S')) liesRestlicheTeilnachrichten(queue,qMgr,gmo);
        // An empty queue gives 4, reasons 2119 and 2111 give 6, and any other reason is returned
        // as it is.
        if (e.reasonCode == MQConstants.MQRC_NO_MSG_AVAILABLE) rueckgabewert = 4;
        else
        if ((e.reasonCode == 2119) || (e.reasonCode == 2111)) rueckgabewert = 6;
        else
        // Schwerer Fehler beim get(?) --> DLQ schreiben
        {  rueckgabewert = e.reasonCode;
           System.out.println("SN_Nachrichtenauslesung: Schwerer Fehler beim get von ResolvedQName="+resolvedQName.trim()+":"+"CompletionCode="+e.completionCode+",ReasonCode="+e.reasonCode+","+"ErrorMessage="+e.getMessage());
           // For any other reason the message object goes to schreibeDLQ, and the queue is closed
           // with the three-argument schliesseQueue before returning.
           SN_MQSManager.schreibeDLQ(qMgr, nachricht);
           SN_MQSManager.schliesseQueue(queue, qMgr, true);
        }
        // Leaves an empty, non-null array after any failed get, so a caller reading its length
        // sees 0.
        snBytearray.bytearray = new byte[0];
        return rueckgabewert;
      }
    }

    // Nachricht in Byte-Array umwandeln
    try
    {
      // Allocates exactly getMessageLength bytes so readFully can fill the array; a failure here
      // returns 5 with the array possibly only partly filled.
      snBytearray.bytearray = new byte[nachricht.getMessageLength()];
      nachricht.readFully(snBytearray.bytearray);
    }
    catch (Exception e)
    {
      rueckgabewert = 5;
      return rueckgabewert;
    }
    // absender.vudl gets the raw application identity data, which may be null.
    absender.vudl = nachricht.applicationIdData;
    if (nachricht.applicationIdData==null)
    {
      snBytearray.fileName = "";
    }
    else
    {
      // Filename
      String fn = SN_Nachrichteninfo.getApplicationIdDataOnlyFilename(nachricht.applicationIdData.trim());
      // File name and identifier are both taken from the trimmed identity data; additionalInfo is
      // set only when the identifier equals the FSA, FTC or CRS file identifier, otherwise it
      // keeps its earlier value.
      String pb = SN_Nachrichteninfo.getContainedPB(nachricht.applicationIdData.trim());
      snBytearray.fileName = fn;

      if (pb != null)
      {
        if (pb.equals(SN_UtilKSA_TC.FSA_DATEI_KENNUNG) ||
            pb.equals(SN_UtilKSA_TC.FTC_DATEI_KENNUNG) ||
            pb.equals(SN_UtilKSA_TC.CRS_DATEI_KENNUNG))
        {
          snBytearray.additionalInfo = pb;
        }
      }
    }
    return rueckgabewert;
  }

  /**
   * Runs after a failed get inside a group or segmented message. It puts options without CONVERT
   * into the caller's gmo and, for a group, matches on group ID. It then gets and drops messages
   * until the status is neither 'G' nor 'S'. One MQMessage is reused for every get, and any
   * exception closes the queue with the three-argument schliesseQueue.
   */
  private static void liesRestlicheTeilnachrichten(MQQueue queue, MQQueueManager qMgr, MQGetMessageOptions gmo)
  {
    MQMessage nachricht = new MQMessage();
    try
    {
      // Nur noch Nachrichten der alten Gruppe holen
      // 40962: LOGICAL_ORDER|FAIL_IF_QUIESCING|SYNCPOINT
      gmo.options       = 40962;
      if (gmo.groupStatus == 'G')
      {
        // MATCH_GROUP_ID
        gmo.matchOptions  = 4;
      }
      do
      {
        queue.get(nachricht, gmo);
      }
      while ((gmo.groupStatus == 'G') || (gmo.segmentStatus == 'S'));
    }
    catch (Exception e)
    {
      System.out.println("Exception bei liesRestlicheTeilnachrichten "+e);

      System.out.println("SN_Nachrichtenauslesung: Schwerer Fehler beim get !");
      SN_MQSManager.schliesseQueue(queue, qMgr, true);
    }
  }
  /**
   * Prints the group and segment status with the message's group ID, message ID and sequence
   * number, for tracing a get.
   */
  private static void printGMO(String s, MQGetMessageOptions gmo, MQMessage m)
  {
    System.out.println(s);
    System.out.println("matchOptions:          "+gmo.matchOptions);
    System.out.println("groupStatus:           "+gmo.groupStatus);
    System.out.println("groupId:               "+m.groupId);
    System.out.println("messageId:             "+m.messageId);
    System.out.println("messageSequenceNumber: "+m.messageSequenceNumber);
    System.out.println("segmentStatus        : "+gmo.segmentStatus);
  }
  /**
   * Same flow as the overload without mqsManager, except that the opened queue is also handed to
   * mqsManager.setzeQueue before any get; an exception there is also reported as code 2.
   */
  public static int liesNachricht(SN_MQSManager mqsManager,
                                  String queueName,
                                  SN_Data_Bytearray snBytearray,
                                  MQQueueManager qMgr,
                                  SN_Data_VUDL absender,
                                  boolean istKonvertierbar,
                                  int characterSetGet)
  {
    int rueckgabewert   = 0;

    MQException.log     = null;

    if (qMgr == null)
    {
      rueckgabewert     = 1;
      return rueckgabewert;
    }
    // INPUT_AS_Q_DEF|FAIL_IF_QUIESCING
    int openOptionen    = 8193;


    // Queue öffnen
    MQQueue queue;
    try
    {
      fuelleMaxlaenge(queueName, qMgr, characterSetGet);
      queue             = qMgr.accessQueue(queueName, openOptionen, null, null, null);
      mqsManager.setzeQueue(queue);
    }
    catch (Exception e)
    {
      rueckgabewert     = 2;
      return rueckgabewert;
    }

    // MQGetMessageOptions (GMO) instanzieren
    MQGetMessageOptions gmo = new MQGetMessageOptions();

    //Optionseinstellungen am GMO setzen...
    // 450562: ALL_SEGMENTS_AVAILABLE|ALL_MSGS_AVAILABLE|LOGICAL_ORDER|CONVERT|FAIL_IF_QUIESCING|SYNCPOINT
    // 434178: wie oben, aber ohne CONVERT
    if (istKonvertierbar) gmo.options = 450562;
    else if ((queueName.indexOf("V5375") < 0) && (queueName.indexOf("V5521") < 0)) gmo.options = 450562;
    else gmo.options = 434178;

    // Teilnachricht holen
    rueckgabewert = holeTeilnachricht(queue, qMgr, gmo, snBytearray, absender, characterSetGet);

    if (rueckgabewert != 0)
    {
      SN_MQSManager.schliesseQueue(queue);
      return rueckgabewert;
    }

    // Prüfe, ob Gruppe oder Segment vorliegt
    if ((gmo.groupStatus == 'G') || (gmo.segmentStatus == 'S'))
    {
      Vector teilnachrichten = new Vector();
      int gesamtlaenge       = snBytearray.bytearray.length;
      teilnachrichten.addElement(snBytearray.bytearray);

      // Solange ein Gruppensegment gefunden wurde ...
      while ((gmo.groupStatus == 'G') || (gmo.segmentStatus == 'S'))
      {
        //... hole die nächste Nachricht für's Gruppensegment
        rueckgabewert = holeTeilnachricht(queue, qMgr, gmo, snBytearray, absender, characterSetGet);
        if (rueckgabewert != 0)
        {
          SN_MQSManager.schliesseQueue(queue);
          return rueckgabewert;
        }
        teilnachrichten.addElement(snBytearray.bytearray);
        gesamtlaenge    += snBytearray.bytearray.length;
      }
      SN_MQSManager.schliesseQueue(queue);

      // Nachricht zusammensetzen
      byte[] gesamtnachricht = new byte[gesamtlaenge];
      int    offset          = 0;

      try
      {
        for (int i=0; i<teilnachrichten.size();i++)
        {
          byte[] teilnachricht = (byte[])teilnachrichten.elementAt(i);
          System.arraycopy(teilnachricht, 0, gesamtnachricht, offset, teilnachricht.length);
          offset += teilnachricht.length;
        }
      }
      catch (Exception e)
      {
        rueckgabewert   = 5;
        return rueckgabewert;
      }
      snBytearray.bytearray = gesamtnachricht;
      return rueckgabewert;
    }
    return rueckgabewert;
  }
  /**
   * Opens the queue for inquiry only, stores its maximum message length in maxLaenge and closes
   * it, and does nothing when characterSetGet is 0; exceptions propagate to liesNachricht, which
   * maps them to 2.
   */
  public static void fuelleMaxlaenge(String queueName, MQQueueManager qMgr, int characterSetGet) throws Exception
  {
    if (characterSetGet != 0)
    {
      // INQUIRE
      MQQueue queueTmp = qMgr.accessQueue(queueName, MQC.MQOO_INQUIRE, null, null, null);
      maxLaenge = queueTmp.getMaximumMessageLength();
      queueTmp.close();
    }
  }
}
