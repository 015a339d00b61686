/*
 * Forwards focus gained and lost events to the package-private handlers of the given SN_JPanel,
 * which registers it on its standard fields.
 */
package sn.nachrichtendarstellung;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Focus Adapter 
 */

 
class SN_JPanel_focusAdapter implements FocusListener
{
  SN_JPanel adaptee;

  SN_JPanel_focusAdapter( SN_JPanel adaptee )
  {
    this.adaptee=adaptee;
  } // Konstruktor

  public void focusGained(FocusEvent e)
  {
    adaptee.focusGained(e);
  } // focusGained

  public void focusLost(FocusEvent e)
  {
    adaptee.focusLost(e);
  } // focusLost

} // JPanel_focusAdapter
