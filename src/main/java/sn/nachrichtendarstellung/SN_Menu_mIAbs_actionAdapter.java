/*
 * Forwards action events to SN_Menu.mIAbs_actionPerformed, which shows the centred modal dialog
 * for editing sender data.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mIAbs_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIAbs_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIAbs_actionPerformed(e);
  }
}
