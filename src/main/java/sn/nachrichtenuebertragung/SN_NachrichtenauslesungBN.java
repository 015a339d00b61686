/*
 * Reads one message from a queue and get options the caller has already opened and set up, and
 * reassembles message groups. liesNachricht calls holeTeilnachricht while the group status is 'G'
 * and joins the parts. Unlike SN_Nachrichtenauslesung it checks only group status, not segment
 * status, and has no exemption for conversion warnings. It extracts no sender or file name and
 * does not close the queue after a successful read. Return codes are 0, 1 for a missing queue
 * manager, 4, 5, 6, or the raw reason code.
 */
package sn.nachrichtenuebertragung;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;

import java.util.Vector;

import sn.hilfsklassen.SN_Data_Bytearray;
import sn.mqshilfsklassen.SN_MQSManager;

public class SN_NachrichtenauslesungBN
{
  public static final int modulcode = 3;

  public static int liesNachricht(String       queueName,
                                  SN_Data_Bytearray snBytearray,
                                  MQQueueManager   qMgr,
                                  MQQueue          queue,
                                  MQGetMessageOptions gmo)
  {
    int rueckgabewert      = 0;

    MQException.log        = null;

    // Returns 1 without touching the supplied queue or gmo.
    if (qMgr == null)
    {
      rueckgabewert        = 1;
      return rueckgabewert;
    }

    // Teilnachricht holen
    rueckgabewert          = holeTeilnachricht(queue, qMgr, gmo, snBytearray);

    // Any failure closes the supplied queue through schliesseQueue before returning.
    if (rueckgabewert != 0)
    {
      SN_MQSManager.schliesseQueue(queue);
      return rueckgabewert;
    }

    // Prüfe, ob Gruppe vorliegt
    if (gmo.groupStatus == 'G')
    {
      // Each get replaces snBytearray.bytearray, so parts are collected here and their lengths
      // summed; three 10-byte parts give a 30-byte result.
      Vector teilnachrichten = new Vector();
      int gesamtlaenge       = snBytearray.bytearray.length;
      teilnachrichten.addElement(snBytearray.bytearray);

      // Solange ein Gruppensegment gefunden wurde ...
      while (gmo.groupStatus == 'G')
      {
        //... hole die nächste Nachricht für's Gruppensegment
        rueckgabewert = holeTeilnachricht(queue, qMgr, gmo, snBytearray);
        if (rueckgabewert != 0)
        {
          SN_MQSManager.schliesseQueue(queue);
          return rueckgabewert;
        }
        teilnachrichten.addElement(snBytearray.bytearray);
        gesamtlaenge    += snBytearray.bytearray.length;
      }

      // Nachricht zusammensetzen
      byte[] gesamtnachricht  = new byte[gesamtlaenge];
      int offset              = 0;

      try
      {
        for (int i=0; i<teilnachrichten.size();i++)
        {
          byte[] teilnachricht = (byte[])teilnachrichten.elementAt(i);
          System.arraycopy(teilnachricht, 0, gesamtnachricht, offset, teilnachricht.length);
          offset             += teilnachricht.length;
        }
      }
      catch (Exception e)
      {
        rueckgabewert         = 5;
        return rueckgabewert;
      }
      snBytearray.bytearray   = gesamtnachricht;
      return rueckgabewert;
    }
    return rueckgabewert;
  }

  /**
   * Single get with the caller's gmo. Every MQException, including warnings, first reads the rest
   * of an unfinished group, then empties the byte array and returns 4, 6 or the reason code. A
   * failed readFully returns 5 but leaves the newly allocated array in place.
   */
  public static int holeTeilnachricht(MQQueue queue, MQQueueManager qMgr, MQGetMessageOptions gmo, SN_Data_Bytearray snBytearray)
  {
    int rueckgabewert = 0;

    // Neue Nachricht instanzieren
    MQMessage nachricht = new MQMessage();

    // Nachricht aus der Queue holen
    String resolvedQName = "???";
    try
    {
      queue.get(nachricht, gmo);
    }
    catch (MQException e)
    {
      if (gmo.groupStatus == 'G')
      {
        liesRestlicheTeilnachrichten(queue,gmo);
      }

      if (e.reasonCode == MQConstants.MQRC_NO_MSG_AVAILABLE) rueckgabewert = 4;
      else
      if ((e.reasonCode == 2119) || (e.reasonCode == 2111)) rueckgabewert = 6;
      // Schwerer Fehler beim get(?) --> DLQ schreiben
      else
      {
        rueckgabewert = e.reasonCode;
         System.out.println("[BN]SN_Nachrichtenauslesung: Schwerer Fehler beim get von ResolvedQName="+resolvedQName.trim()+":"+"CompletionCode="+e.completionCode+",ReasonCode="+e.reasonCode+","+"ErrorMessage="+e.getMessage());
         SN_MQSManager.schreibeDLQ(qMgr, nachricht);
         SN_MQSManager.schliesseQueue(queue, qMgr, true);
      }
      snBytearray.bytearray = new byte[0];
      return rueckgabewert;
    }

    // Nachricht in Byte-Array umwandeln
    try
    {
      snBytearray.bytearray = new byte[nachricht.getMessageLength()];
      nachricht.readFully(snBytearray.bytearray);
    }
    catch (Exception e)
    {
      rueckgabewert = 5;
    }
    return rueckgabewert;
  }

  /**
   * Reads the rest of the current group. It replaces the caller's gmo options with ones lacking
   * CONVERT and using NO_SYNCPOINT, and always matches on group ID. It then drops messages until
   * the group status is no longer 'G'. Exceptions are only printed, and the queue stays open.
   */
  private static void liesRestlicheTeilnachrichten(MQQueue queue, MQGetMessageOptions gmo)
  {
    MQMessage nachricht = new MQMessage();
    try
    {
      // Nur noch Nachrichten der alten Gruppe holen
      // 40964: LOGICAL_ORDER|FAIL_IF_QUIESCING|NO_SYNCPOINT
      gmo.options         = 40964;
      // MATCH_GROUP_ID
      gmo.matchOptions    = 4;

      do
      {
        queue.get(nachricht, gmo);
      }
      while (gmo.groupStatus == 'G');
    }
    catch (Exception e)
    {System.out.println("Exception bei liesRestlicheTeilnachrichten "+e);}
  }
}
