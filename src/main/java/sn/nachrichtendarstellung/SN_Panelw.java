/*
 * Builds a frame with a fixed grid of labels and text fields that start with placeholder text,
 * plus a combo box, all placed by GridBagLayout in jbInit. The constructor stores the viewer
 * passed in and then builds the layout, showing an error dialog if that fails. Combo box actions
 * are routed to jComboBox1_actionPerformed.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SN_Panelw extends JFrame
{
  static public final String cvsId = "$Id: Panel";
  /**
   * The viewer passed to the constructor.
   */
  SN_GDVNachrichtenanzeiger Meister;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabel1 = new JLabel();
  JTextField jDL = new JTextField();
  JLabel jLabel2 = new JLabel();
  JTextField jDLP = new JTextField();
  JLabel jLabel3 = new JLabel();
  JTextField jVU = new JTextField();
  JLabel jLabel5 = new JLabel();
  JTextField jVsnr = new JTextField();
  JLabel jLabel6 = new JLabel();
  JTextField jSnr = new JTextField();
  JLabel jLabel7 = new JLabel();
  JTextField jAkz = new JTextField();
  JLabel jLabel8 = new JLabel();
  JTextField jAZ = new JTextField();
  JComboBox jComboBox1 = new JComboBox();

  public SN_Panelw(SN_GDVNachrichtenanzeiger anzeiger)
  {
    Meister = anzeiger;
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // After a failure the frame is still returned, holding whatever jbInit added before the
      // exception.
      errorDlg.zeigeFehlerdialog(e.getMessage(), cvsId);
    }
  }

  //Component initialization
  private void jbInit() throws Exception
  {
    this.setSize(450, 400);
    // On a JFrame, setLayout forwards to the content pane, so the getContentPane().add calls below
    // are placed by gridBagLayout1.
    this.setLayout(gridBagLayout1);
    // The grid has three rows. Row 0 holds jLabel2, jDL, jLabel1, jDLP, jLabel8 and jAZ in columns
    // 0 to 5. Row 1 holds jLabel3, jVU, jLabel5, jVsnr, jLabel7 and jSnr. Row 2 holds jLabel6,
    // jAkz, and the combo box in column 5.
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
    // Each action event from the combo box is forwarded to jComboBox1_actionPerformed.
    jComboBox1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jComboBox1_actionPerformed(e);
      }
    });
    // Arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets,
    // ipadx and ipady. Every weight is 0, so the grid keeps its preferred size and sits centred in
    // the frame.
    this.getContentPane().
      add(jLabel1,
          new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 9), 0, 0));
    this.getContentPane().
      add(jLabel3,
          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
    this.getContentPane().
      add(jDLP,
          new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
                                 GridBagConstraints.NONE, new Insets(0, 1, 0, 30), 0, 0));
    // ipadx 57 makes jVU 57 pixels wider than its preferred width, and the right inset of 67 keeps
    // a gap before the VSNr. label.
    this.getContentPane().
      add(jVU,
          new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 67), 57, 0));
    this.getContentPane().
      add(jLabel5,
          new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // jLabel6 spans rows 2 and 3 and is anchored NORTH, so it lines up with the top of the jAkz
    // row; no other component uses row 3.
    this.getContentPane().
      add(jLabel6,
          new GridBagConstraints(0, 2, 1, 2, 0.0, 0.0, GridBagConstraints.NORTH,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // jSnr, jAkz and jAZ all use ipadx 114, which widens these three fields by the same amount.
    this.getContentPane().
      add(jSnr,
          new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 114, 0));
    // HORIZONTAL fill stretches jVsnr to the width of column 3, which is set by jDLP and its
    // insets.
    this.getContentPane().
      add(jVsnr,
          new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                 GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
    this.getContentPane().
      add(jLabel7,
          new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.getContentPane().
      add(jLabel2,
          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
                                 GridBagConstraints.NONE, new Insets(0, 19, 0, 25), 0, 0));
    // jDL fills its cell in both directions, with 60 pixels of extra width and a one-pixel top
    // inset.
    this.getContentPane().
      add(jDL,
          new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                 GridBagConstraints.BOTH, new Insets(1, 0, 0, 0), 60, 0));
    this.getContentPane().
      add(jAkz,
          new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 8), 114, 0));
    this.getContentPane().
      add(jLabel8,
          new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.getContentPane().
      add(jAZ,
          new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 114, 0));
    this.getContentPane().
      add(jComboBox1,
          new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                 GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Receives every combo box action event through the listener added in jbInit; the combo box is
   * created with no items.
   */
  void jComboBox1_actionPerformed(ActionEvent e)
  {

  }
}
