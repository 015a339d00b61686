/*
 * Forwards Abbruch clicks to the dialog's bAbbruch_actionPerformed, which only disposes the
 * dialog.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SN_PrintArtDlg_bAbbruch_actionAdapter implements ActionListener {
  SN_PrintArtDlg adaptee;

  SN_PrintArtDlg_bAbbruch_actionAdapter(SN_PrintArtDlg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.bAbbruch_actionPerformed(e);
  }
}
