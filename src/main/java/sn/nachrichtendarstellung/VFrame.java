package sn.nachrichtendarstellung;

import java.awt.Component;
import java.awt.Frame;

/**
 * Only add(Component) is overridden; the other inherited add overloads still insert components.
 */
public class VFrame extends Frame
{
  /**
   * Überschreibt die Methode <code>add</code>: die übergebene Komponente
   * wird nicht ins Frame aufgenommen, es wird nur <code>validate</code>
   * aufgerufen und die Komponente zurückgegeben.
   *
   * @param comp übergebene Komponente
   */
  public Component add(Component comp) 
  { 
    validate();
    return comp;
  }
}
