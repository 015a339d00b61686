/*
 * A Metal file chooser UI that swaps in MyBasicDirectoryModel and registers its own listeners.
 * createModel stores the custom model, and getModel returns the superclass model until that has
 * happened. getFileChooser falls back to the static chooser field when the superclass holds no
 * chooser. installListeners adds the property listener, the model, an ancestor listener with empty
 * handlers, and an Escape binding that cancels the selection. uninstallListeners runs the
 * superclass cleanup and then removes the property listener.
 */
package diverse;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicDirectoryModel;
import javax.swing.plaf.metal.MetalFileChooserUI;

public class MyFileChooserUI extends MetalFileChooserUI {
    private MyBasicDirectoryModel model;
    /**
     * Shared by every instance; it is read only when the superclass returns no chooser.
     */
    static JFileChooser chooser;

    public MyFileChooserUI(JFileChooser chooser) {
        super(chooser);
    }

    public static ComponentUI createUI(JComponent c) {
    	MyFileChooserUI ui = new MyFileChooserUI((JFileChooser)c);
        return ui;
    }

    public void createModel() {
        model = new MyBasicDirectoryModel(getFileChooser());
    }

    public JFileChooser getFileChooser() {
        if ( super.getFileChooser() != null) {
            return super.getFileChooser();
        } else {
            return chooser;
        }
    }

    /**
     * Before createModel has run, model is null and the superclass model is returned.
     */
    public BasicDirectoryModel getModel() {
        if ( model == null) {
            return super.getModel();
        } else {
            return model;
        }
    }
    
    
  private PropertyChangeListener propertyChangeListener = null;
  private AncestorListener ancestorListener = null;
  
  protected void installListeners(JFileChooser fc) {
      this.propertyChangeListener = this.createPropertyChangeListener(fc);
      if(this.propertyChangeListener != null) {
          fc.addPropertyChangeListener(this.propertyChangeListener);
      }

      // BasicDirectoryModel is a PropertyChangeListener, so the model hears the chooser's property
      // changes, such as a new current directory.
      fc.addPropertyChangeListener(this.getModel());

      this.ancestorListener = new AncestorListener() {
          public void ancestorAdded(AncestorEvent e) {
          }

          public void ancestorRemoved(AncestorEvent e) {
          }

          public void ancestorMoved(AncestorEvent e) {
          }
      };
      fc.addAncestorListener(this.ancestorListener);

      // Register for escape key and make it close dialog
      AbstractAction escAction = new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
              getFileChooser().cancelSelection();
              
          }

          // Ties the action to the chooser's enabled state, so Escape does nothing while the
          // chooser is disabled.
          public boolean isEnabled() {
              return getFileChooser().isEnabled();
          }
      };
     // Condition 1 is JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape fires while focus
     // is anywhere inside the chooser.
     fc.registerKeyboardAction(escAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 1);
  }

  protected void uninstallListeners(JFileChooser fc) {
      super.uninstallListeners(fc);
      if(this.propertyChangeListener != null) {
          fc.removePropertyChangeListener(this.propertyChangeListener);
          // Clearing the field lets a later install start from a fresh listener.
          this.propertyChangeListener = null;
      }
  }
}
