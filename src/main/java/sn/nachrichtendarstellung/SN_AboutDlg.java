/*
 * AWT dialog holding one read-only text area in a border-layout panel. At construction it is sized
 * 200 by 200 and centred on screen. In the shorter constructors a missing title becomes empty and
 * a missing modal flag becomes false. The text starts empty and is filled afterwards through
 * setzeText. Closing the window disposes the dialog, and exceptions during setup are printed and
 * reported through the error dialog.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

/**
 * Dialog ueber das Programm
 *
 */

public class SN_AboutDlg extends Dialog {
public static final String cvsId = "$Id: SN_AboutDlg.java,v 1.4 1999/10/21 14:00:55 muster Exp $";

  Panel panelAbout = new Panel();
  BorderLayout borderLayout1 = new BorderLayout();
  TextArea textAbout = new TextArea("", 10, 10, TextArea.SCROLLBARS_NONE);

  public SN_AboutDlg(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    // Window events have to be enabled so that processWindowEvent receives WINDOW_CLOSING even
    // when no listener is registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try  {
      jbInit();
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      this.setSize(200, 200);
		  this.setLocation((d.width - this.getSize().width) / 2 , (d.height - this.getSize().height) / 2);

	 	 this.add(panelAbout);
    }
    catch(Exception ex) {
      ex.printStackTrace();
      errorDlg.zeigeFehlerdialog(ex.getMessage(),cvsId);
    }
  }
  public SN_AboutDlg(Frame parent) {
    this(parent, "", false);
  }
  public SN_AboutDlg(Frame parent, boolean modal) {
    this(parent, "", modal);
  }
  public SN_AboutDlg(Frame parent, String title) {
    this(parent, title, false);
  }
  void jbInit() throws Exception {
    panelAbout.setLayout(borderLayout1);
    textAbout.setEditable(false);
    textAbout.setComponentOrientation(null);
    textAbout.setFont(new java.awt.Font("Dialog", 0, 11));
    textAbout.setText("");
    panelAbout.add(textAbout, BorderLayout.CENTER);
  }
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
    // The event is still passed on afterwards so that any registered window listeners are
    // notified.
    super.processWindowEvent(e);
  }

  void cancel() {
    dispose();
  }

  public void setzeText(String t) {
		textAbout.setText(t);
	}
}
