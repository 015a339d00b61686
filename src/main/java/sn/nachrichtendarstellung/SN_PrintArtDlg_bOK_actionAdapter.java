/*
 * Forwards OK clicks to the dialog's bOK_actionPerformed, which writes the chosen settings back.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_PrintArtDlg_bOK_actionAdapter implements ActionListener {
  SN_PrintArtDlg adaptee;

  SN_PrintArtDlg_bOK_actionAdapter(SN_PrintArtDlg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.bOK_actionPerformed(e);
  }
}
