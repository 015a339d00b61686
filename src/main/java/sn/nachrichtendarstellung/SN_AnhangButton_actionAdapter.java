/*
 * Forwards a click to the panel's zeigeAnhang with the event's action command, but only when the
 * source button is labelled Anzeigen; clicks on buttons with any other label are ignored.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * ActionAdapter fuer SN_AnhangButton
 *
 */

class SN_AnhangButton_actionAdapter implements java.awt.event.ActionListener {
   SN_PanelDyn adaptee;

   SN_AnhangButton_actionAdapter(SN_PanelDyn adaptee) {
     this.adaptee = adaptee;
   }
   public void actionPerformed(ActionEvent e) {
   	 if (((JButton) e.getSource()).getText().equals("Anzeigen")) {
     		adaptee.zeigeAnhang(e.getActionCommand());
     }
   }
}
