/*
 * Preview dialog that puts the given SN_DruckCanvas in the centre and Vorherige, Nächste and
 * Schließen buttons on the east side. The first two buttons page through the canvas with
 * blaettern. Schließen hides the dialog, after calling setzeZurueck on the
 * SN_NachrichtenContainerAnzeiger if one was passed.
 */
package sn.nachrichtendarstellung;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog als Druckvorschau
 *
 */

class SN_DruckPreviewDialog extends JDialog implements ActionListener {
  
 public static final String cvsId = "$Id: DruckPreviewDialog";

 private JButton nextButton;
 private JButton previousButton;
 private JButton closeButton;
 
 private SN_DruckCanvas canvas;
 
 SN_NachrichtenContainerAnzeiger meinNCA = null;
  
 public SN_DruckPreviewDialog(Printable p, PageFormat pf,
  int seiten, SN_DruckCanvas c) {
 
  Book buch = new Book();
  canvas=c;
  buch.append(p, pf, seiten);
  layoutUI(buch);
 }  
 
 public SN_DruckPreviewDialog(Book b, SN_DruckCanvas c, SN_NachrichtenContainerAnzeiger nCA) {
 	meinNCA=nCA;
  canvas=c;
  layoutUI(b);
 }  

 public void layoutUI(Book buch) {
  setSize(900, 750);
  Container contentPane = getContentPane();
  contentPane.add(canvas, "Center");
  JPanel buttonPanel = new JPanel();
  previousButton = new JButton("Vorherige");
  buttonPanel.add(previousButton);
  previousButton.addActionListener(this);
  nextButton = new JButton("N\u00e4chste");
  buttonPanel.add(nextButton);
  nextButton.addActionListener(this);
  closeButton = new JButton("Schlie\u00dfen");
  buttonPanel.add(closeButton);
  closeButton.addActionListener(this);
  contentPane.add(buttonPanel, "East");
  addWindowListener(new java.awt.event.WindowAdapter() {
   // Routing the window close through doClick puts it on the same path as the Schließen button,
   // including setzeZurueck.
   public void windowClosing(java.awt.event.WindowEvent e) { closeButton.doClick(); }
  });
 }
 
 public void actionPerformed(ActionEvent event){
 
  Object source = event.getSource();
  // Sources are compared by identity with the three buttons, and any other source is ignored.
  if (source == nextButton)
   canvas.blaettern(1);
  else if (source == previousButton)
   canvas.blaettern(-1);
  else if (source == closeButton) {
	if (meinNCA != null)
		meinNCA.setzeZurueck();
	// The dialog is only hidden, not disposed, so the same instance can be shown again.
	this.setVisible(false);
  }
 }
}
