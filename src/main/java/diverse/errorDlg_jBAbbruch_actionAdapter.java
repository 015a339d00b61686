/*
 * Forwards the Abbrechen button's action events to jBAbbruch_actionPerformed on the errorDlg given
 * at construction, which records a negative answer.
 */
package diverse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class errorDlg_jBAbbruch_actionAdapter implements ActionListener {
  errorDlg adaptee;

  errorDlg_jBAbbruch_actionAdapter(errorDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBAbbruch_actionPerformed(e);
  }
}
