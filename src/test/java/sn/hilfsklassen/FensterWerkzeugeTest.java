/*
 * Drives Swing windows from the test thread. SN_Threading, MyFileChooser and SN_TeilnehmerAnzeige
 * are started, then the test polls Window.getWindows() until a dialog shows. Every change to a
 * component goes through SwingUtilities.invokeAndWait, so the event thread sees the steps in
 * order. Each test closes what it opened (dispose, cancelSelection, interrupt), so the next test's
 * poll does not find an old window first.
 */
package sn.hilfsklassen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import diverse.MyFileChooser;

/** Needs a display (Xvfb in CI). */
class FensterWerkzeugeTest {

  @TempDir
  Path dir;

  /**
   * Polls every 100 ms for up to 100 rounds, about 10 s, and returns the first showing JDialog in
   * window order. A dialog left open by an earlier test would be returned instead of the new one.
   */
  private static JDialog warteAufDialog() throws Exception {
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
      Thread.sleep(100);
    }
    throw new AssertionError("kein Dialog");
  }

  @Test
  void threadingMeldetNeueDateiUndUeberlebtFehlendesVerzeichnis() throws Exception {
    // A watcher on a directory that does not exist must keep running rather than die. isAlive
    // checks this only after the other watcher has shown its dialog.
    SN_Threading fehlt = new SN_Threading(null, dir.resolve("fehlt").toString(), 0);
    fehlt.start();
    // The .snn file exists before t starts. The dialog the test then waits for is t's report of
    // that file.
    Files.writeString(dir.resolve("n.snn"), "x");
    SN_Threading t = new SN_Threading(null, dir.toString(), 0);
    t.start();
    JDialog d = warteAufDialog();
    assertEquals("Schadennetz-Viewer:", d.getTitle());
    assertTrue(fehlt.isAlive());
    fehlt.interrupt();
    SwingUtilities.invokeAndWait(d::dispose);
    // Waits up to 5 s until t sleeps between passes, so the interrupt lands in its sleep. The join
    // then allows 5 s for the thread to end.
    for (int i = 0; i < 100 && t.getState() != Thread.State.TIMED_WAITING; i++) Thread.sleep(50);
    t.interrupt();
    t.join(5000);
    assertFalse(t.isAlive());
  }

  @Test
  void fileChooserWirdAngezeigt() throws Exception {
    // MyFileChooser.main does not return while its dialog is open, so it runs on its own thread.
    // cancelSelection on the event thread closes the dialog, and the join shows that main
    // returned.
    Thread main = new Thread(() -> MyFileChooser.main(new String[0]));
    main.start();
    JDialog d = warteAufDialog();
    assertTrue(d.getContentPane().getComponent(0) instanceof MyFileChooser);
    SwingUtilities.invokeAndWait(((MyFileChooser) d.getContentPane().getComponent(0))::cancelSelection);
    main.join(5000);
    assertFalse(main.isAlive());
  }

  /**
   * Sends a key press with Control held straight to the table on the event thread, so no real
   * keyboard or focus is needed.
   */
  private static void taste(JTable t, int code) throws Exception {
    SwingUtilities.invokeAndWait(() -> t.dispatchEvent(
        new KeyEvent(t, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED)));
  }

  @Test
  void teilnehmerAnzeigeKopiertUndFuegtEin() throws Exception {
    SN_TeilnehmerAnzeige a = new SN_TeilnehmerAnzeige();
    a.setVVUDL(new String[] {"V5000", "V1000"});
    a.setDVUDL(new String[] {"D0100"});
    a.setVEVUDL(new String[] {"V3000"});
    a.setVEEVUDL(new String[] {"V9999"});
    a.setDEVUDL(new String[0]);
    a.setDEEVUDL(new String[0]);
    a.setSG("SSE");
    a.setSystem("Test");
    SwingUtilities.invokeAndWait(a::teilnehmerAnzeigen);
    JTable t = (JTable) ((JScrollPane) a.getContentPane().getComponent(0)).getViewport().getView();
    // With these setters, row 1 shows V1000, row 2 V3000 and row 3 V5000, in sorted order rather
    // than the order given. Copying puts a tab between cells and a newline after every row, the
    // last one included.
    SwingUtilities.invokeAndWait(() -> { t.setRowSelectionInterval(1, 2); t.setColumnSelectionInterval(0, 1); });
    taste(t, KeyEvent.VK_C);
    assertEquals("V1000\tSSE\nV3000\tSSE\n",
        Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

    // The block is pasted from the selected cell. "A" and "B" land in columns 2 and 3 of row 3,
    // while column 0 keeps V5000.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("A\tB\nC\tD"), null);
    SwingUtilities.invokeAndWait(() -> { t.setRowSelectionInterval(3, 3); t.setColumnSelectionInterval(2, 2); });
    taste(t, KeyEvent.VK_V);
    assertEquals("A", t.getValueAt(3, 2));
    assertEquals("B", t.getValueAt(3, 3));
    assertEquals("V5000", t.getValueAt(3, 0));
    SwingUtilities.invokeAndWait(a::dispose);
  }
}
