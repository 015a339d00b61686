/*
 * Forwards each Abbrechen-button action event to the button2 handler of the dialog given at
 * construction.
 */
package sn.transport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MQSDlg_button2_actionAdapter implements ActionListener
{
  MQSDlg adaptee;

  MQSDlg_button2_actionAdapter(MQSDlg adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.button2_actionPerformed(e);
  }
}
