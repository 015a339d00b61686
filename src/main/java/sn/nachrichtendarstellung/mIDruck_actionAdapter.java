/*
 * Forwards each action event it receives to mIDruck_actionPerformed of the SN_PanelTree passed to
 * its constructor.
 */
package sn.nachrichtendarstellung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class mIDruck_actionAdapter implements ActionListener
{
  SN_PanelTree adaptee;
  
  mIDruck_actionAdapter(SN_PanelTree adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed (ActionEvent e)
  {
    adaptee.mIDruck_actionPerformed (e);
  }
}
