/*
 * Shows read-only text in a modal or modeless AWT dialog; callers build it and pass the text
 * through setzeText. The constructor lays out the panel in jbInit, then positions, sizes, adds and
 * packs the dialog. Any failure during setup is printed and also reported through
 * errorDlg.zeigeFehlerdialog. Closing the window disposes the dialog.
 */
package diverse;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowEvent;

public class AboutDlg extends Dialog {
  Panel panelAbout  = new Panel();
  BorderLayout borderLayout1 = new BorderLayout();
  TextArea textAbout = new TextArea("",10,10,TextArea.SCROLLBARS_NONE);

  public AboutDlg(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    // Without this mask processWindowEvent would not receive WINDOW_CLOSING unless a window
    // listener were registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
      setLocation(500,300);
	  setSize(900,350);
	  add(panelAbout);
	  // pack resizes the dialog to its preferred size, so it replaces the 900x350 set above.
	  pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      errorDlg.zeigeFehlerdialog(ex.getMessage(),"AboutDlg");
    }
  }

  public AboutDlg(Frame frame) {
    this(frame, "", false);
  }

  public AboutDlg(Frame frame, boolean modal) {
    this(frame, "", modal);
  }

  public AboutDlg(Frame frame, String title) {
    this(frame, title, false);
  }

  void jbInit() throws Exception {
    panelAbout.setLayout(borderLayout1);
    textAbout.setEditable(false);
    textAbout.setComponentOrientation(null);
    textAbout.setText("");
    panelAbout.add(textAbout,BorderLayout.CENTER);
  }

  //Überschrieben, damit der Dialog beim Schließen freigegeben wird
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // Disposes before the superclass handles the event, so closing always frees the dialog.
      cancel();
    }
    super.processWindowEvent(e);
  }

  void cancel() {
    dispose();
  }
  
  public void setzeText (String t){
    textAbout.setText(t);
  }
}
