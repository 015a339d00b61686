/*
 * Edits the sender data as labelled AWT text fields, one per key of vuSchluessel and
 * userSchluessel. The fields start empty, and setzeVal fills them from an SN_Nachrichteninfo. OK
 * passes every field back through its setzeIniWert, with a flag choosing the VU or the user
 * values, while Abbruch only closes. Call setzeVal before showing the dialog, otherwise OK writes
 * empty values.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * Dialog for the sender data: the keys of vu.ini [VU] and of the user's ini [USER]. OK writes
 * every field back through setzeIniWert (the ini files save themselves); Abbruch changes nothing.
 */
public class SN_PartnerDlg extends JDialog {
  /**
   * Passed to the error dialog to identify this class.
   */
  public static final String cvsId =
      "$Id: SN_PartnerDlg.java,v 1.1 1999/10/21 14:00:55 mmuster Exp $";
  /** keys of vu.ini [VU] */
  static final String[] vuSchluessel = {"VUDL", "GSTDLP", "NAME1", "PLZ", "ORT", "STRASSE",
      "POSTFACH"};
  /** keys of the user's ini [USER] */
  static final String[] userSchluessel = {"ANREDE", "NAME2", "NAME3", "ADRESS", "KOMTYP1",
      "KOMNR1", "KOMTYP2", "KOMNR2", "KOMTYP3", "KOMNR3", "KOMTYP4", "KOMNR4", "EMAIL1", "EMAIL2"};

  JPanel panel1 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * These arrays run parallel to the key arrays: tfVU[i] holds the value of vuSchluessel[i], and
   * tfUser[i] the value of userSchluessel[i].
   */
  TextField[] tfVU = new TextField[vuSchluessel.length];
  TextField[] tfUser = new TextField[userSchluessel.length];
  Button bOK = new Button();
  Button bAbbruch = new Button();
  SN_Nachrichteninfo myNachrInfo;
  Font schrift = new Font("Dialog", Font.PLAIN, 11);

  /**
   * nachrInfo is only stored here; the fields are loaded later by setzeVal. A failure while
   * building the dialog is printed and shown in an error dialog, and the dialog then stays half
   * built.
   */
  public SN_PartnerDlg(Frame frame, String title, boolean modal, SN_Nachrichteninfo nachrInfo) {
    super(frame, title, modal);
    myNachrInfo = nachrInfo;
    try {
      jbInit();
      pack();
    } catch (Exception exception) {
      exception.printStackTrace();
      errorDlg.zeigeFehlerdialog(exception.getMessage(), cvsId);
    }
  }

  void jbInit() throws Exception {
    panel1.setLayout(gridBagLayout1);
    // Running grid row. The 7 VU keys take rows 0 to 6 and the 14 user keys rows 7 to 20, so both
    // buttons land in row 21.
    int zeile = 0;
    for (int i = 0; i < vuSchluessel.length; i++) {
      tfVU[i] = neuesFeld(vuSchluessel[i], zeile++);
    }
    for (int i = 0; i < userSchluessel.length; i++) {
      tfUser[i] = neuesFeld(userSchluessel[i], zeile++);
    }
    bOK.setFont(schrift);
    bOK.setLabel("OK");
    bOK.addActionListener(new SN_PartnerDlg_bOK_actionAdapter(this));
    bAbbruch.setFont(schrift);
    bAbbruch.setLabel("Abbruch");
    bAbbruch.addActionListener(new SN_PartnerDlg_bAbbruch_actionAdapter(this));
    getContentPane().add(panel1);
    panel1.add(bOK, new GridBagConstraints(0, zeile, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 11, 0));
    panel1.add(bAbbruch, new GridBagConstraints(1, zeile, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 40, 10, 25), 0, 0));
  }

  /** one labelled text field in row zeile */
  private TextField neuesFeld(String schluessel, int zeile) {
    Label label = new Label(schluessel);
    label.setFont(schrift);
    TextField feld = new TextField(30);
    feld.setFont(schrift);
    // The component name equals the ini key.
    feld.setName(schluessel);
    panel1.add(label, new GridBagConstraints(0, zeile, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    // Weight 1.0 with HORIZONTAL fill lets only the field column stretch when the dialog is
    // widened.
    panel1.add(feld, new GridBagConstraints(1, zeile, 1, 1, 1.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
    return feld;
  }

  /**
   * Writes every field back to vu.ini and the user's ini.
   */
  void bOK_actionPerformed(ActionEvent e) {
    for (int i = 0; i < vuSchluessel.length; i++) {
      // true addresses the VU values and false the user values. Every field is written, whether it
      // was changed or not.
      myNachrInfo.setzeIniWert(true, vuSchluessel[i], tfVU[i].getText());
    }
    for (int i = 0; i < userSchluessel.length; i++) {
      myNachrInfo.setzeIniWert(false, userSchluessel[i], tfUser[i].getText());
    }
    dispose();
  }

  /**
   * Closes without touching the ini files.
   */
  void bAbbruch_actionPerformed(ActionEvent e) {
    dispose();
  }

  /**
   * Loads the fields from vu.ini and the user's ini.
   */
  void setzeVal(SN_Nachrichteninfo nachrInfo) {
    // Replaces the stored info object, so OK writes to the object that was loaded last.
    myNachrInfo = nachrInfo;
    for (int i = 0; i < vuSchluessel.length; i++) {
      tfVU[i].setText(myNachrInfo.gibIniWert(true, vuSchluessel[i]));
    }
    for (int i = 0; i < userSchluessel.length; i++) {
      tfUser[i].setText(myNachrInfo.gibIniWert(false, userSchluessel[i]));
    }
  }
}
