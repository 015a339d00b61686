/*
 * Forwards action events to SN_Menu.mIQuit_actionPerformed, which asks the main controller object
 * to end the program.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mIQuit_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIQuit_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIQuit_actionPerformed(e);
  }
}
