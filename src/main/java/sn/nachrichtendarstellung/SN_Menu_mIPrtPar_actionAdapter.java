/*
 * Forwards action events to SN_Menu.mIPrtPar_actionPerformed, which opens the page setup dialog
 * and keeps the chosen format.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_Menu_mIPrtPar_actionAdapter
  implements ActionListener {
  SN_Menu adaptee;

  SN_Menu_mIPrtPar_actionAdapter(SN_Menu adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.mIPrtPar_actionPerformed(e);
  }
}
