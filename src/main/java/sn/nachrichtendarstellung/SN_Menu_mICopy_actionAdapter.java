/*
 * Forwards action events to SN_Menu.mICopy_actionPerformed, which copies the focused text
 * component's selection to the clipboard.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mICopy_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mICopy_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mICopy_actionPerformed(e);
  }
}
