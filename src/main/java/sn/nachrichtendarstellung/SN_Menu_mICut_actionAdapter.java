/*
 * Forwards action events to SN_Menu.mICut_actionPerformed, which moves the focused text selection
 * onto the system clipboard.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mICut_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mICut_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mICut_actionPerformed(e);
  }
}
