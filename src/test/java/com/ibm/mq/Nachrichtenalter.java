package com.ibm.mq;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Test fixture: the MQ replacement stamps every put with "now"; this moves the put time back. */
public class Nachrichtenalter {

  public static void zurueck(Path queue, long minuten) throws Exception {
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(queue, "*.msg")) {
      for (Path p : ds) {
        MQMessage m = MQMessage.load(p, true);
        m.putDateTime.setTimeInMillis(m.putDateTime.getTimeInMillis() - minuten * 60000);
        m.save(p);
      }
    }
  }
}
