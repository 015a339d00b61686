/*
 * Builds a fixed header panel: six label-and-text-field pairs in a six-column GridBagLayout over
 * rows 0 to 2, and a monospaced text area spanning all columns in row 3. The text fields are
 * public so other code can fill them, and they start with placeholder text. The constructor does
 * all layout in jbInit and reports any exception with a stack trace and an error dialog instead of
 * rethrowing it.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SN_Panel extends JPanel {

public static final String cvsId = "$Id: SN_Panel.java,v 1.4 1999/10/21 14:00:55 jdoe Exp $";

  // Header-Info anzeigen 

  TextArea jNachricht = new TextArea();
  /**
   * One layout shared by every add call in jbInit; each add passes a fresh GridBagConstraints, so
   * no constraint object is reused between components.
   */
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Labels pair with fields by grid position, not by name: jLabel1 reads DLP and sits left of
   * jDLP, jLabel2 reads DL beside jDL, jLabel6 reads AKZ beside jAkz. Check gridx and gridy before
   * renaming or moving one.
   */
  JLabel jLabel1 = new JLabel();
  public JTextField jDL = new JTextField();
  JLabel jLabel2 = new JLabel();
  public JTextField jDLP = new JTextField();
  JLabel jLabel3 = new JLabel();
  public JTextField jVU = new JTextField();
  JLabel jLabel5 = new JLabel();
  public JTextField jVsnr = new JTextField();
  JLabel jLabel6 = new JLabel();
  public JTextField jSnr = new JTextField();
  JLabel jLabel7 = new JLabel();
  public JTextField jAkz = new JTextField();
  JLabel jLabel8 = new JLabel();
  public JTextField jAZ = new JTextField();

  public SN_Panel() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
      errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);
    }
  }

  private void jbInit() throws Exception {
    jNachricht.setColumns(50);
    jNachricht.setRows(30);
    // A parent with its own layout manager may resize the panel, so 450 by 400 holds only where
    // none does.
    setSize(450,400);
    jNachricht.setText("");
    jNachricht.setBackground(Color.white);
    // Style 0 is Font.PLAIN; a fixed-width font keeps columns of message text aligned.
    jNachricht.setFont(new java.awt.Font("Monospaced", 0, 12));
    this.setLayout(gridBagLayout1);
    // Placeholder texts stay visible until other code overwrites the public fields.
    jLabel1.setText("DLP");
    jDL.setText("dl ");
    jLabel2.setText("DL");
    jDLP.setText("dlp ");
    jLabel3.setText("VUNr");
    jVU.setText("vu");
    jLabel5.setText("VSNr.");
    jVsnr.setText("vsnr");
    jLabel6.setText("AKZ");
    jSnr.setText("snr");
    jLabel7.setText("SNr.");
    jAkz.setText("akz");
    jLabel8.setText("AZ.");
    jAZ.setText("az");
    // Row 0 holds the DL, DLP and AZ pairs in columns 0-1, 2-3 and 4-5; row 1 holds VUNr, VSNr.
    // and SNr.; row 2 holds only AKZ. Insets and ipadx are hand-tuned pixel values; ipadx widens a
    // field beyond its preferred width, e.g. by 114 pixels for the number fields.
    this.add(jLabel1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 9), 0, 0));
    this.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
    this.add(jDLP, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 4), 55, 0));
    this.add(jVU, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, -1, 0, 67), 57, 0));
    this.add(jLabel5, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jLabel6, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jSnr, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 114, 0));
    this.add(jVsnr, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 114, 0));
    this.add(jLabel7, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 19, 0, 25), 0, 0));
    this.add(jDL, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 0, 0, 0), 60, 0));
    this.add(jAkz, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 114, 0));
    this.add(jLabel8, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jAZ, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 114, 0));
    // gridwidth 6 spans every column; with fill NONE and weight 0 the area keeps its preferred 50
    // by 30 size plus 117 pixels of ipadx instead of stretching.
    this.add(jNachricht, new GridBagConstraints(0, 3, 6, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 117, 0));
  }
}
