/*
 * Relays the close request to the dialog's handler; other window events keep WindowAdapter's empty
 * defaults.
 */
package sn.transport;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MQSDlg_this_windowAdapter extends WindowAdapter
{
  MQSDlg adaptee;

  MQSDlg_this_windowAdapter(MQSDlg adaptee)
  {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e)
  {
    adaptee.this_windowClosing(e);
  }
}
