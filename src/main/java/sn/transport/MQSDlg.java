/*
 * A Swing dialog that shows a bold heading, a label with a count field preset to "0", a fixed
 * multi-line status text, and OK and Abbrechen buttons. The two shorter constructors delegate to
 * the three-argument one, which builds the component tree in jbInit and then places and sizes the
 * window. Button clicks and the window-close request reach the dialog through three small adapter
 * classes that call its package-private handlers. Each handler only disposes the dialog, so OK,
 * cancel and closing the window have the same effect.
 */
package sn.transport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class MQSDlg extends JDialog
{
  JPanel panel1 = new JPanel();
  JPanel panel2 = new JPanel();
  JButton button1 = new JButton();
  JButton button2 = new JButton();
  Border border1;
  JPanel jPanel1 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridLayout gridLayout1 = new GridLayout();
  JTextArea jTextArea1 = new JTextArea();
  JLabel jLabel1 = new JLabel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JTextField jTextField1 = new JTextField();
  JTextArea jTextArea2 = new JTextArea();

  /**
   * If jbInit throws, the stack trace is printed and construction continues, so a partly built
   * dialog is still packed and returned.
   */
  public MQSDlg(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      jbInit();
      this.setLocation(500,300);
      this.setSize(900, 350);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    pack();
  }

  public MQSDlg(Frame frame, String title)
  {
    this(frame, title, false);
  }

  public MQSDlg(Frame frame)
  {
    this(frame, "", false);
  }

  /**
   * panel1 stacks the bevelled panel2, which fills and takes all extra space, above the button
   * row. Inside panel2 the heading spans both columns of row 0, the label and count field share
   * row 1, and the status text spans row 2.
   */
  private void jbInit() throws Exception
  {
    border1 = BorderFactory.createRaisedBevelBorder();
    // The default GridLayout has a single row, so both buttons sit side by side with the 4-pixel
    // gap set below.
    jPanel1.setLayout(gridLayout1);
    panel2.setBorder(border1);
    panel2.setLayout(gridBagLayout2);
    button1.setText("OK");
    button1.addActionListener(new MQSDlg_button1_actionAdapter(this));
    button2.setText("Abbrechen");
    gridLayout1.setHgap(4);
    button2.addActionListener(new MQSDlg_button2_actionAdapter(this));
    this.addWindowListener(new MQSDlg_this_windowAdapter(this));
    panel1.setLayout(gridBagLayout1);
    jTextArea1.setBackground(Color.lightGray);
    jTextArea1.setText("Austausch der Nachrichten mit dem GDV");
    jTextArea1.setFont(new java.awt.Font("Serif", 1, 14));
    jLabel1.setText("zu versendende Nachrichten:");
    jTextField1.setText("0");
    jTextArea2.setText("Aufbau der Kommunikation...\nÜbersenden der Nachrichten\nAbgibn der Nachrichten\nBeenden der Kommunikation\nempfangene Nachrichten:");
    panel1.add(panel2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    panel2.add(jLabel1,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(11, 0, 0, 0), 92, 6));
    panel2.add(jTextField1,  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(11, 0, 0, 0), 54, 1));
    panel2.add(jTextArea1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 47, 0, 0), 0, 0));
    // The last two arguments are internal padding, so the status area is 314 pixels wider and 114
    // taller than its text needs.
    panel2.add(jTextArea2, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(13, 0, 44, 1), 314, 114));
    panel1.add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 8, 4, 8), 0, 0));
    jPanel1.add(button1, null);
    jPanel1.add(button2, null);
    this.getContentPane().add(panel1, null);
  }

  void button1_actionPerformed(ActionEvent e)
  {
    dispose();
  }

  void button2_actionPerformed(ActionEvent e) {
    dispose();
  }

  void this_windowClosing(WindowEvent e) {
    dispose();
  }
}
