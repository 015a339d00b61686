/*
 * Forwards only windowClosing to errorDlg.this_windowClosing; other window events keep
 * WindowAdapter's empty defaults.
 */
package diverse;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class errorDlg_this_windowAdapter extends WindowAdapter {
  errorDlg adaptee;

  errorDlg_this_windowAdapter(errorDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
