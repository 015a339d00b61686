/*
 * Forwards action events to SN_Menu.mIDrucken_actionPerformed, which starts a print thread on the
 * current display object.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mIDrucken_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIDrucken_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIDrucken_actionPerformed(e);
  }
}
