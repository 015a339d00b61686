/*
 * Forwards the OK button's action events to jBOK_actionPerformed on the errorDlg given at
 * construction, which records a positive answer.
 */
package diverse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class errorDlg_jBOK_actionAdapter implements ActionListener {
  errorDlg adaptee;

  errorDlg_jBOK_actionAdapter(errorDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}
