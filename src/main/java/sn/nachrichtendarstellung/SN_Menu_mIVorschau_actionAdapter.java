/*
 * Forwards action events to SN_Menu.mIVorschau_actionPerformed, which starts a print thread in
 * preview mode on the display.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mIVorschau_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIVorschau_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIVorschau_actionPerformed(e);
  }
}
