package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards OK button clicks to the sender dialog.
 */
class SN_PartnerDlg_bOK_actionAdapter implements ActionListener {
  SN_PartnerDlg adaptee;

  SN_PartnerDlg_bOK_actionAdapter(SN_PartnerDlg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.bOK_actionPerformed(e);
  }
}
