package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to SN_Menu.mIPaste_actionPerformed, which inserts into the focused text.
 */
class SN_Menu_mIPaste_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIPaste_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIPaste_actionPerformed(e);
  }
}
