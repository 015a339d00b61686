/*
 * Listener on the Abbruch button that passes each click to SN_PartnerDlg.bAbbruch_actionPerformed,
 * which closes the dialog without writing anything.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Abbruch button clicks to the sender dialog.
 */
class SN_PartnerDlg_bAbbruch_actionAdapter implements ActionListener {
  SN_PartnerDlg adaptee;

  SN_PartnerDlg_bAbbruch_actionAdapter(SN_PartnerDlg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.bAbbruch_actionPerformed(e);
  }
}
