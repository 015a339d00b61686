/*
 * Forwards action events to SN_Menu.mIParam_actionPerformed, which shows the centred modal options
 * dialog over the main frame.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mIParam_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIParam_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIParam_actionPerformed(e);
  }
}
