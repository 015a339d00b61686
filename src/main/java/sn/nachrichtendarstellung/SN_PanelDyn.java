/*
 * Builds an input form at run time: neuesRegister adds a scrollable tab with a fresh SN_JPanel and
 * resets the row counter, then neuesLabel, the two neuesFeld variants and buttonErgaenzen put
 * labels in column 0 and text fields, combo boxes or buttons in column 1 of that tab. All
 * placements share one mutable GridBagConstraints, meinGBC, and the counter cntZeile, so
 * components must be added in display order, one tab at a time. Each text change and combo
 * selection calls setzeDirty(-1) on the info object of meister.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Feldart;

public class SN_PanelDyn extends JPanel
        implements ScrollPaneConstants, DocumentListener, ActionListener, KeyListener {

public static final String cvsId = "$Id: SN_PanelDyn.java,v 1.4 1999/10/21 14:00:55 jdoe Exp $";

  /**
   ** hier werden dynamisch die Eingabefelder mit deren Labels eingef"ugt
   */

  public GridBagConstraints meinGBC;
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  /** hier werden die default-Werte eingetragen */
  StringBuffer[] standardWerte = new StringBuffer[20];
  Font schrift = new Font("Dialog", 0, 11);
  /**
   * Never assigned in this class; other code in the package must set it before neuesFeld,
   * zeigeAnhang or any edit event, which all call it.
   */
  SN_PrintStr meister;
  // cntZeile ist die n"achste freie zeile und wird laufend hochgez"ahlt.
  public int cntZeile = 0;
  JScrollPane jSPS;
  /**
   * Replaced by each neuesRegister call, so it and jSPS always refer to the latest tab.
   */
  SN_JPanel jRegx = new SN_JPanel(null);
  GridBagLayout gridBagLayoutx = new GridBagLayout();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabelx = new JLabel();
  /**
   * Holds only the most recently created text field.
   */
  SN_FeldtypText jTextFieldx = null;

  public SN_PanelDyn() {
    for (int i = 0; i < 20; i++) standardWerte[i] = null;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
      errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);
    }
  }

  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    // The tabbed pane fills the whole panel, with weights 1.0 and an 8-pixel margin on top and
    // sides.
    add(jTabbedPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 8, 0, 8), 0, 0));
    // Starts at row 0, anchored west, with a 1-pixel top and 5-pixel left inset that every later
    // component inherits.
    meinGBC = new GridBagConstraints(0, cntZeile, 1, 1, 0.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 5, 0, 0),
            0, 0);
  }

  /**
   * Places the label in column 0 of row cntZeile but leaves cntZeile alone; callers advance it.
   */
  public void neuesLabel(String name, JPanel register) {
    jLabelx = new JLabel(name);
    jLabelx.setFont(schrift);
    meinGBC.gridx = 0;
    meinGBC.gridy = cntZeile;
    register.add(jLabelx, meinGBC);
  }

  public void neuesFeld(String name, String wert, int laenge, boolean editierbar,
         int anzeigen, SN_Feldart feldArt, boolean istMuss, int teilSatzNr, int feldnr, SN_JPanel register) {

    // f"uge ein Textfeld der L"ange laenge mit dem Text wert hinzu,
    // es ist editierbar, wenn editierbar true

    boolean zeige1 = anzeigen < 0 && teilSatzNr == 1;
    // A field gets a label row only when anzeigen is 2, or anzeigen is negative on part record 1;
    // otherwise cntZeile stays and meinGBC.gridy keeps the previous row.
    boolean zeige2 = anzeigen == 2;
    if (zeige1 || zeige2) {
      // Label-Expression erzeugen
      neuesLabel(name, register);
      // meinGBC.gridy still holds the label's row, so the field below lands beside its label.
      cntZeile++;
    }
    // The field type builds the concrete field; the text is then set again explicitly.
    jTextFieldx = feldArt.erzeugeFeld(wert, laenge, meister.gibInfo());
    jTextFieldx.setText(wert);
    jTextFieldx.setFont(schrift);
    jTextFieldx.setBackground(Color.white);
    jTextFieldx.setEditable(editierbar);
    jTextFieldx.setBorder(null);
    // Every edit marks the info dirty through insertUpdate, removeUpdate or changedUpdate.
    jTextFieldx.getDocument().addDocumentListener(this);
    jTextFieldx.addFocusListener(new FocusAdapter() {

      // Leaving a field runs pruefeInhalt on the field that lost focus.
      public void focusLost(FocusEvent e) {
        SN_FeldtypText obj = (SN_FeldtypText)e.getSource();
        obj.pruefeInhalt();
      }

      public void focusGained(FocusEvent e) {}


    });
    // hier wieder GridBagConstraints n"otig
    meinGBC.gridx = 1;
    // ipadx 5 widens text fields only; it goes back to 0 after adding so combo boxes and buttons
    // placed later get no extra width.
    meinGBC.ipadx = 5;
    if (zeige1)
      // Teilsatz 1
      register.anfuegenFeld(jTextFieldx, teilSatzNr, feldnr, istMuss, feldArt.gibFormatString(laenge), meinGBC, anzeigen);
    else
      register.anfuegenFeld(jTextFieldx, teilSatzNr, feldnr, istMuss, feldArt.gibFormatString(laenge), meinGBC, anzeigen);
    meinGBC.ipadx = 0;
  }

  public void neuesFeld(String name, int aktiv, Vector werte, boolean editierbar,
          int anzeigen, SN_Feldart feldArt, boolean istMuss, int teilSatzNr, int feldnr, int adrFeld, 
                        SN_JPanel register) {
    boolean zeige1 = anzeigen < 0 && teilSatzNr == 1;
    boolean zeige2 = anzeigen == 2;
    if (zeige1 || zeige2) {
      // Label-Expression erzeugen
      neuesLabel(name, register);
      cntZeile++;
    }
    JComboBox jComboBoxx = new JComboBox(werte);
    jComboBoxx.setEditable(false);
    // aktiv must be -1 for no selection or a valid index into werte; otherwise JComboBox throws
    // IllegalArgumentException.
    jComboBoxx.setSelectedIndex(aktiv);
    jComboBoxx.setFont(schrift);
    jComboBoxx.setBorder(null);
    jComboBoxx.addActionListener(this);
    // hier wieder GridBagConstraints n"otig
    meinGBC.gridx = 1;
    if (zeige1)
      // Teilsatz 1
      register.anfuegenFeld(jComboBoxx,teilSatzNr,feldnr,istMuss, " ", meinGBC, anzeigen);
    else {
      // ein negatives adrFeld wird als Anzeigemodus uebernommen
      if (adrFeld < 0) anzeigen = adrFeld;
      // Outside the part-record-1 case, a negative adrFeld replaces the display mode passed on;
      // zero or positive keeps anzeigen.
      register.anfuegenFeld(jComboBoxx,teilSatzNr,feldnr,istMuss, " ", meinGBC, anzeigen);
    }
  }

  /**
   * Adds a button on its own row in column 1, registered as part record 1, field number -1, not
   * mandatory, display mode 2, then advances cntZeile; its action command is name.
   */
  public JButton buttonErgaenzen(SN_JPanel register, String name,SN_Nachrichteninfo nachrichtenInfo,
                              String ButtonName) {
    JButton jButton = new JButton(ButtonName);
    jButton.setFont(schrift);
    jButton.setActionCommand(name);
    jButton.addActionListener(new SN_AnhangButton_actionAdapter(this));
    // Panel.add() mit Constraints = 1,cntZeile
    meinGBC.gridx = 1;
    meinGBC.gridy = cntZeile;
    register.anfuegenFeld(jButton,1,-1,false, " ", meinGBC, 2);
    cntZeile++;
    return jButton;
  }

  /**
   * Returns null for a field without a default; feldNr must lie in 0 to 19, or
   * ArrayIndexOutOfBoundsException is thrown.
   */
  public String gibStandardWert(int feldNr) {
    StringBuffer s = standardWerte[feldNr];
    if (s != null) return s.toString();
    else return null;
  }

  /**
   * Wraps text in a new StringBuffer; a later call for the same number replaces it.
   */
  public void setzeStandardWert(int feldNr, String text) {
    standardWerte[feldNr] = new StringBuffer(text);
  }

  /**
   * Starts a tab whose panel has this as owner and its own GridBagLayout, inside a scroll pane
   * showing bars only when needed, and resets cntZeile to 0 so its rows begin at the top.
   */
  public SN_JPanel neuesRegister(String name) {
    jRegx = new SN_JPanel(this);
    jSPS = new JScrollPane(jRegx, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
    gridBagLayoutx = new GridBagLayout();
    jRegx.setLayout(gridBagLayoutx);
    jTabbedPane1.add(jSPS, name);
    cntZeile = 0;
    return jRegx;
  }

  /**
   * Removes every tab but leaves cntZeile and meinGBC as they are; the next neuesRegister resets
   * the row.
   */
  public void resetFenster() {
    jTabbedPane1.removeAll();
  }

  public void aktualisiereName() {
  }

 /*
   * Anzeige des Anhangs
  */
  public void zeigeAnhang(String name) {
    // Passes the request straight to meister.
    meister.zeigeAnhang(name);
  }

  // Reaktions-Methoden

  public void insertUpdate(DocumentEvent e) {
    // All three document events mark the info dirty with -1, whether text was inserted, removed or
    // changed in attributes.
    meister.gibInfo().setzeDirty(-1);
  }

  public void removeUpdate(DocumentEvent e) {
    meister.gibInfo().setzeDirty(-1);
  }

  public void changedUpdate(DocumentEvent e) {
    meister.gibInfo().setzeDirty(-1);
  }

  /**
   * Key events are ignored; this class registers itself here only as document and action listener.
   */
  public void keyTyped(KeyEvent e) { }

  public void keyReleased(KeyEvent e) {
  }

  public void keyPressed(KeyEvent e) {
  }

  public void actionPerformed(ActionEvent e) {
    // Reached through combo boxes added by neuesFeld; a selection change marks the info dirty.
    meister.gibInfo().setzeDirty(-1);
  }

}
