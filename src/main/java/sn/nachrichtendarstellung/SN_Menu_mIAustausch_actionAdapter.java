/*
 * Forwards action events to SN_Menu.mIAustausch_actionPerformed, which opens the modal
 * Meldungsaustausch dialog over the main frame.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mIAustausch_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIAustausch_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIAustausch_actionPerformed(e);
  }
}
