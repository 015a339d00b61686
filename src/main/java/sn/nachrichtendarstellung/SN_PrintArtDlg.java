/*
 * Lets the user choose how an open message is shown and printed, then applies the choice. The
 * dialog has two radio groups: cbgSG for the view (Schadennetz, plus a hidden VWB box) and
 * cbgSN_PrintArtDlg for the output format, along with three option boxes. setzeVal must be called
 * before the dialog is shown, because it loads the current settings from an SN_Nachrichteninfo and
 * keeps that object for OK. OK writes the settings back, closes the message, sets the new display
 * type and re-initializes the display factory. Abbruch only disposes the dialog.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

import sn.hilfsklassen.SN_Nachrichteninfo;

public class SN_PrintArtDlg extends JDialog {
  public static final String cvsId =
      "$Id: SN_PrintArtDlg.java,v 1.4 1999/10/21 14:00:55 mmuster Exp $";
  /**
   * The six format constants from dString to dTree equal the labels of the output boxes, which
   * lets setzeVal preselect the box for the stored display type; dDruck has no box.
   */
  public static final String dString = "String";
  public static final String dForm = "Form";
  public static final String dHTML = "HTML";
  public static final String dXML= "XML";
  public static final String dDyn = "Dynamisch";
  public static final String dTree = "Baumstruktur";
  public static final String dDruck = "Druck";

  JPanel panel1 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * The groups are independent; for cbgSG, OK passes on the selected box's name, not its label.
   */
  CheckboxGroup cbgSN_PrintArtDlg = new CheckboxGroup();
  CheckboxGroup cbgSG = new CheckboxGroup();
  Checkbox cbKSN = new Checkbox();
  Label label2 = new Label();
  Button bOK = new Button();
  Button bAbbruch = new Button();
  /**
   * Null until setzeVal stores it.
   */
  SN_Nachrichteninfo myNachrInfo;
  Checkbox cbKVB = new Checkbox();
  Checkbox cbSys = new Checkbox();
  Checkbox cbLoesch = new Checkbox();
  Checkbox cbLang = new Checkbox();
  Checkbox cbTree = new Checkbox();
  Checkbox cbString = new Checkbox();
  Checkbox cbDyn = new Checkbox();
  Checkbox cbForm = new Checkbox();
  Checkbox cbXML = new Checkbox();
  Checkbox cbHTM = new Checkbox();
  Label label1 = new Label();
  Font schrift = new Font("Dialog", Font.PLAIN, 11);

  /**
   * Exceptions from building or packing are printed and shown in an error dialog, so the
   * constructor still returns a dialog that jbInit may have left half built.
   */
  public SN_PrintArtDlg(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    } catch (Exception exception) {
      exception.printStackTrace();
      errorDlg.zeigeFehlerdialog(exception.getMessage(), cvsId);
    }
  }

  /**
   * No owner, empty title, not modal.
   */
  public SN_PrintArtDlg() {
    this(null, "", false);
  }

  void jbInit() throws Exception {
    panel1.setLayout(gridBagLayout1);
    cbKSN.setFont(schrift);
    // The name "SSE" is the value OK passes to setzeSG; the label is only for display.
    cbKSN.setName("SSE");
    cbKSN.setCheckboxGroup(cbgSG);
    cbKSN.setLabel("Schadennetz");
    label2.setFont(new Font("SansSerif", Font.BOLD, 12));

    label2.setText("Darstellung:");
    // This preselection means cbgSG always has a selection, which OK reads without a null check;
    // setzeVal never changes this group.
    cbgSG.setSelectedCheckbox(cbKSN);
    bOK.setFont(schrift);
    bOK.setLabel("OK");
    bOK.addActionListener(new SN_PrintArtDlg_bOK_actionAdapter(this));
    bAbbruch.setFont(schrift);
    bAbbruch.setLabel("Abbruch");
    bAbbruch.addActionListener(new SN_PrintArtDlg_bAbbruch_actionAdapter(this));
    cbKVB.setLabel("VWB");
    cbKVB.setName("kvb");
    // Hidden, so the user cannot pick it; it can only be selected from code.
    cbKVB.setVisible(false);
    cbKVB.setCheckboxGroup(cbgSG);
    cbSys.setFont(schrift);
    cbSys.setLabel("Systemdaten anzeigen");
    cbLoesch.setFont(schrift);
    cbLoesch.setLabel("Anh\u00e4nge l\u00f6schen");
    cbLang.setFont(schrift);
    cbLang.setLabel("Langnamen verwenden");
    // Each output-format label must equal its constant, because OK stores the selected label as
    // the display type and setzeVal matches on the constants; renaming a label breaks that round
    // trip.
    cbTree.setFont(schrift);
    cbTree.setCheckboxGroup(cbgSN_PrintArtDlg);
    cbTree.setLabel("Baumstruktur");
    cbString.setFont(schrift);
    cbString.setCheckboxGroup(cbgSN_PrintArtDlg);
    cbString.setLabel("String");
    cbDyn.setFont(schrift);
    cbDyn.setCheckboxGroup(cbgSN_PrintArtDlg);
    cbDyn.setLabel("Dynamisch");
    cbForm.setLabel("Form");
    cbForm.setCheckboxGroup(cbgSN_PrintArtDlg);
    cbForm.setFont(schrift);
    cbXML.setLabel("XML");
    cbXML.setCheckboxGroup(cbgSN_PrintArtDlg);
    cbXML.setFont(schrift);
    cbHTM.setLabel("HTML");
    cbHTM.setCheckboxGroup(cbgSN_PrintArtDlg);
    cbHTM.setFont(schrift);
    label1.setFont(new Font("SansSerif", Font.BOLD, 12));
    label1.setText("Ausgabe als:");
    // Column 0 holds the view choice and the three options, column 2 the output formats, and row 7
    // the buttons; column 1 stays empty except where cbKVB spans columns 0 and 1 in row 6.
    getContentPane().add(panel1);
    panel1.add(cbKVB, new GridBagConstraints(0, 6, 2, 1, 0.0d, 0.0d
        ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel1.add(cbHTM, new GridBagConstraints(2, 1, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
    panel1.add(cbXML, new GridBagConstraints(2, 2, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
    panel1.add(label1, new GridBagConstraints(2, 0, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel1.add(label2, new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel1.add(cbKSN, new GridBagConstraints(0, 1, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 0, 0));
    panel1.add(cbLang, new GridBagConstraints(0, 3, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 0, 0));
    panel1.add(cbLoesch, new GridBagConstraints(0, 4, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 5), 0, 0));
    panel1.add(cbSys, new GridBagConstraints(0, 5, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 0, 0));
    panel1.add(cbString, new GridBagConstraints(2, 3, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
    panel1.add(cbForm, new GridBagConstraints(2, 4, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
    panel1.add(cbDyn, new GridBagConstraints(2, 5, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
    panel1.add(cbTree, new GridBagConstraints(2, 6, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
    panel1.add(bOK, new GridBagConstraints(0, 7, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 11, 0));
    panel1.add(bAbbruch, new GridBagConstraints(2, 7, 1, 1, 0.0d, 0.0d
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(13, 40, 12, 25), 0, 0));
  }

  /**
   * setzeVal must run first, or myNachrInfo is null and this throws. The cbgSG selection, the
   * three option boxes and the display type are written back; the open message is closed and the
   * new display set up.
   */
  void bOK_actionPerformed(ActionEvent e) {
    // Sends the selected box's name, e.g. "SSE" for Schadennetz.
    myNachrInfo.setzeSG(cbgSG.getSelectedCheckbox().getName(), true);
    myNachrInfo.setzeSys(cbSys.getState());
    myNachrInfo.setzeLoesch(cbLoesch.getState());
    myNachrInfo.setzeLang(cbLang.getState());
    // The message is closed while the old display type is still set; only after that are the type
    // switched and the factory rebuilt.
    myNachrInfo.gibMenuBar().mISchliessen_actionPerformed(e);
    Checkbox ausgabe = cbgSN_PrintArtDlg.getSelectedCheckbox();
    // The chosen box's label, e.g. "XML", becomes the new display type.
    myNachrInfo.setzeDarstellung(ausgabe != null ? ausgabe.getLabel() : myNachrInfo.gibParamFile().getValue("PARAM", "TYP"), true);
    // Rebuilds the display from the settings just written.
    myNachrInfo.gibPFabrik().Init(myNachrInfo);
    dispose();
  }

  void bAbbruch_actionPerformed(ActionEvent e) {
    dispose();
  }

  /**
   * Keeps the reference for OK. gibDarstellung() must not return null. If it matches none of the
   * six constants (as "Druck" after a print), no output-format box is selected and OK keeps the
   * saved TYP.
   */
  void setzeVal(SN_Nachrichteninfo nachrInfo) {
    myNachrInfo = nachrInfo;
    // Each check calls gibDarstellung again. Because the constants differ, at most one branch
    // selects a box; if none matches, the group keeps whatever selection it already had.
    if (myNachrInfo.gibDarstellung().equals(dString)) {
      cbgSN_PrintArtDlg.setSelectedCheckbox(cbString);
    }
    if (myNachrInfo.gibDarstellung().equals(dForm)) {
      cbgSN_PrintArtDlg.setSelectedCheckbox(cbForm);
    }
    if (myNachrInfo.gibDarstellung().equals(dHTML)) {
      cbgSN_PrintArtDlg.setSelectedCheckbox(cbHTM);
    }
    if (myNachrInfo.gibDarstellung().equals(dXML)) {
      cbgSN_PrintArtDlg.setSelectedCheckbox(cbXML);
    }
    if (myNachrInfo.gibDarstellung().equals(dDyn)) {
      cbgSN_PrintArtDlg.setSelectedCheckbox(cbDyn);
    }
    if (myNachrInfo.gibDarstellung().equals(dTree)) {
      cbgSN_PrintArtDlg.setSelectedCheckbox(cbTree);
    }

    // The options are loaded whatever the display type, so OK writes back unchanged values if the
    // user leaves them alone.
    cbSys.setState(myNachrInfo.gibSys());
    cbLoesch.setState(myNachrInfo.gibLoesch());
    cbLang.setState(myNachrInfo.gibLang());
  }


}
