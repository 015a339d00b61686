/*
 * Forwards each OK-button action event to the button1 handler of the dialog given at construction.
 */
package sn.transport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MQSDlg_button1_actionAdapter implements ActionListener
{
  MQSDlg adaptee;

  MQSDlg_button1_actionAdapter(MQSDlg adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.button1_actionPerformed(e);
  }
}
