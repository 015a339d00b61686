/*
 * Forwards action events to SN_Menu.mIOpen_actionPerformed, which closes the current message,
 * opens a file and starts display.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mIOpen_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIOpen_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIOpen_actionPerformed(e);
  }
}
