/*
 * Forwards action events to SN_Menu.mIDel_actionPerformed, which deletes the selection by the same
 * route as cutting it.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mIDel_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIDel_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIDel_actionPerformed(e);
  }
}
