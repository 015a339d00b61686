/*
 * Runs the message sender SN_Nachrichtenversender and the queue reader SN_Nachrichtenausleser
 * against queues kept as directories under mq/QM1 in the temp directory, set through the system
 * property mq.root. send writes the text into a temp file and hands it to the sender for
 * participant V1234 with the conf/tools/nachrichtenversender.ini settings. drain runs the reader
 * on a queue into a fresh or given directory and returns the contents of the files it wrote.
 */
package sn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The queue tools as started from the project root with conf/tools/nachrichtenversender.ini. */
class QueueToolsTest {
  @TempDir Path tmp;

  @BeforeEach
  void queues() throws Exception {
    // The property is JVM-wide, so each test points it at its own temp directory before anything
    // runs.
    System.setProperty("mq.root", tmp.resolve("mq").toString());
    for (String q : new String[] {"SN.V1234.IN", "SN.V1234.OUT", "ALL.DLQ"})
      Files.createDirectories(tmp.resolve("mq/QM1/" + q));
  }

  @Test
  void senderPutsFileIntoOutQueueOrWithJIntoInQueue() throws Exception {
    // With "J" the message must arrive in the IN queue and leave the OUT queue empty; with "N" it
    // goes to OUT.
    send("GDV-Satz äöü\n", "J");
    assertEquals(List.of(), drain("SN.V1234.OUT"));
    assertEquals(List.of("GDV-Satz äöü\n"), drain("SN.V1234.IN"));
    send("Lieferung", "N");
    assertEquals(List.of("Lieferung"), drain("SN.V1234.OUT"));
  }

  @Test
  void readerDrainsQueueIntoOneFilePerMessageInOrder() throws Exception {
    send("erste Nachricht", "N");
    send("<?xml version=\"1.0\"?><zweite/>", "N");
    Path dir = Files.createTempDirectory(tmp, "aus");
    // Both messages come out as separate files in send order; the reader must also empty the
    // queue, as the next drain shows.
    assertEquals(List.of("erste Nachricht", "<?xml version=\"1.0\"?><zweite/>"), drain("SN.V1234.OUT", dir));
    assertEquals(List.of(), drain("SN.V1234.OUT"));
    // The protocol file in the same directory holds two lines here; split with -1 keeps empty
    // trailing fields so all five count.
    List<String> prot = Files.readAllLines(files(dir, "_prot.*").get(0));
    assertEquals(2, prot.size());
    assertEquals(5, prot.get(1).split("\t", -1).length, prot.get(1)); // name, rc, queue, qmgr, codepage
    // Only the message starting with an XML declaration is written as a .xml file.
    assertEquals(1, files(dir, "t.*\\.xml").size());
  }

  private void send(String text, String emulate) throws Exception {
    Path f = Files.createTempFile(tmp, "in", ".txt");
    // Written in ISO-8859-1, which drain also uses, so "äöü" must come back unchanged.
    Files.writeString(f, text, StandardCharsets.ISO_8859_1);
    SN_Nachrichtenversender.main(new String[] {f.toString(), "V1234", "conf/tools/nachrichtenversender.ini", emulate});
  }

  private List<String> drain(String queue) throws Exception {
    return drain(queue, Files.createTempDirectory(tmp, "aus"));
  }

  /** Runs the reader over the queue; returns the contents of the files it wrote, in name order. */
  private List<String> drain(String queue, Path dir) throws Exception {
    SN_Nachrichtenausleser.main(new String[] {dir.toString(), queue, "localhost", "QM1", "1414", "SN.SVRCONN", "J"});
    List<String> out = new ArrayList<>();
    for (Path p : files(dir, "t\\d+\\.(snn|xml)")) out.add(Files.readString(p, StandardCharsets.ISO_8859_1));
    return out;
  }

  /**
   * Sorts by full path text, so t10 would sort before t2.
   */
  private static List<Path> files(Path dir, String regex) {
    List<Path> out = new ArrayList<>();
    for (String n : new File(dir.toString()).list()) if (n.matches(regex)) out.add(dir.resolve(n));
    out.sort(null);
    return out;
  }
}
