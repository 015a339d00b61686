/*
 * Forwards action events to SN_Menu.mIInfo_actionPerformed, which asks the main controller object
 * to show its about dialog.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mIInfo_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIInfo_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIInfo_actionPerformed(e);
  }
}
