/*
 * Forwards action events from INI-built items to SN_Menu.mIKdo_actionPerformed, which runs the
 * command named by the action command.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_miKdo_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_miKdo_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIKdo_actionPerformed(e);
  }
}
