package sn.hilfsklassen;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Schliesst das Fenster beim Klick auf das Schliessfeld und beendet auf Wunsch das Programm.
 */
class WindowClosingAdapter extends WindowAdapter
{
  private boolean exitSystem;

  public WindowClosingAdapter(boolean exitSystem)
  {
    this.exitSystem = exitSystem;
  }

  public void windowClosing(WindowEvent event)
  {
    Window fenster = event.getWindow();
    fenster.setVisible(false);
    fenster.dispose();
    if (exitSystem)
      System.exit(0);
  }
}
