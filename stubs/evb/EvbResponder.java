// Stand-in for the eVB server that sn.EVBPing pings (the real server can't be had here): it takes
// each ping from its queue on the local MQ replacement and puts the reply that EVBPing checks for
// into the reply queue: the ping with <Ping>2</Ping>, so with the NachrichtenId that it was sent
// with, and the ping's message id as correlation id. Runs until stopped.
//   evb.EvbResponder <QMGR> <ping queue = EVBPing OUTQ> <reply queue = EVBPing INQ>
package evb;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;

import java.nio.charset.StandardCharsets;

public class EvbResponder {

  public static void main(String[] args) throws Exception {
    if (args.length != 3) {
      System.out.println("Aufruf: evb.EvbResponder <Queuemanager> <Ping-Queue> <Antwort-Queue>");
      System.exit(1);
    }
    MQQueueManager qm = new MQQueueManager(args[0]);
    MQQueue ein = qm.accessQueue(args[1], MQC.MQOO_INPUT_SHARED, null, null, null);
    MQQueue aus = qm.accessQueue(args[2], MQC.MQOO_OUTPUT, null, null, null);
    System.out.println("eVB-Stand-in wartet auf " + args[1]);
    while (true) {
      MQMessage ping = new MQMessage();
      try {
        ein.get(ping, new MQGetMessageOptions());
      } catch (MQException e) {
        if (e.reasonCode != MQConstants.MQRC_NO_MSG_AVAILABLE) throw e;
        Thread.sleep(200);
        continue;
      }
      byte[] b = new byte[ping.getDataLength()];
      ping.readFully(b);
      String id = new String(ping.messageId, StandardCharsets.ISO_8859_1).replace("\0", "");
      String pong = new String(b, StandardCharsets.ISO_8859_1).replace("<Ping>1</Ping>", "<Ping>2</Ping>");
      MQMessage antwort = new MQMessage();
      antwort.correlationId = ping.messageId;
      antwort.writeString(pong);
      aus.put(antwort, new MQPutMessageOptions());
      System.out.println("Pong fuer " + id);
    }
  }
}
