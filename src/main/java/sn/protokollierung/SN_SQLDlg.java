/*
 * Builds the evaluation window for the protocol table and hands every request to SN_DBAuswertung.
 * A predefined query is picked by index from sqlListe and dispatched according to the markers it
 * contains. Search and deletion read the form fields and call the evaluation directly. The
 * evaluation pushes its result back through setzeTabelle, and export writes the evaluation's text
 * buffer to the named file. Closing the window exits the JVM.
 */
package sn.protokollierung;

import diverse.errorDlg;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.MaskFormatter;

import sn.SN_DBAuswerter;

/**
 * Dialog der DB-Auswertung: vordefinierte Abfragen der SELEKTIONEN-Ini (mit Monatsbereich VONBIS
 * oder als monatliche Kreuztabelle VONMM/VONJJ/BISMM/BISJJ), freie Suche nach Absender, Empfaenger
 * und Datum, Export des Ergebnisses und Loeschen alter Eintraege. Schliessen beendet das Programm.
 */
public class SN_SQLDlg extends JDialog {
  /**
   * Identifies this class in error dialogs.
   */
  public static final String cvsId = "$Id: SN_SQLDlg.java";

  SN_DBAuswertung auswertung;
  /**
   * Runs parallel to the descriptions in cbAbfrage: the SQL at index i belongs to combo entry i.
   */
  Vector sqlListe;
  JComboBox cbAbfrage;
  JComboBox cbVerfahren;
  JRadioButton rbTest = new JRadioButton(SN_Auswert_CONST.TEST, true);
  JRadioButton rbProd = new JRadioButton(SN_Auswert_CONST.PROD);
  /**
   * The MaskFormatter constructor can throw ParseException, which is why the constructor declares
   * throws Exception. The masks take a two-digit month and a four-digit year.
   */
  JFormattedTextField tfVonMM = new JFormattedTextField(new MaskFormatter("##"));
  JFormattedTextField tfVonJJ = new JFormattedTextField(new MaskFormatter("####"));
  JFormattedTextField tfBisMM = new JFormattedTextField(new MaskFormatter("##"));
  JFormattedTextField tfBisJJ = new JFormattedTextField(new MaskFormatter("####"));
  JCheckBox cbNT = new JCheckBox("Kreuztabelle mit Nachrichtentyp");
  JTextField tfAbsender = new JTextField();
  JTextField tfEmpfaenger = new JTextField();
  JTextField tfDatum = new JTextField();
  JRadioButton rbUnd = new JRadioButton("UND", true);
  JRadioButton rbOder = new JRadioButton("ODER");
  JTextField tfDatei = new JTextField("auswertung.txt");
  JTextField tfLoeschDatum = new JTextField();
  JButton bAuswerten = new JButton("Auswerten");
  JButton bSuchen = new JButton("Suchen");
  JButton bExport = new JButton("Exportieren");
  JButton bLoeschen = new JButton("Löschen");
  JTable tabelle = new JTable();

  public SN_SQLDlg(SN_DBAuswerter owner, SN_DBAuswertung auswertung, Vector beschreibungen,
      Vector sqls, Vector verfahren) throws Exception {
    super(owner, "Auswertung der Protokollierung", false);
    this.auswertung = auswertung;
    sqlListe = sqls;
    cbAbfrage = new JComboBox(beschreibungen);
    cbVerfahren = new JComboBox(verfahren);
    jbInit();
  }

  void jbInit() {
    // Uses absolute layout: setze places every component at fixed pixel bounds inside the 900 by
    // 620 window.
    getContentPane().setLayout(null);
    setSize(900, 620);
    ButtonGroup bgSystem = new ButtonGroup();
    bgSystem.add(rbTest);
    bgSystem.add(rbProd);
    ButtonGroup bgVerknuepfung = new ButtonGroup();
    bgVerknuepfung.add(rbUnd);
    bgVerknuepfung.add(rbOder);
    setze(new JLabel("Abfrage:"), 10, 10, 80);
    setze(cbAbfrage, 90, 10, 500);
    setze(new JLabel("Verfahren:"), 610, 10, 80);
    setze(cbVerfahren, 690, 10, 90);
    setze(rbTest, 90, 40, 70);
    setze(rbProd, 160, 40, 70);
    setze(new JLabel("von Monat/Jahr:"), 235, 40, 125);
    setze(tfVonMM, 360, 40, 30);
    setze(tfVonJJ, 395, 40, 50);
    setze(new JLabel("bis"), 455, 40, 25);
    setze(tfBisMM, 480, 40, 30);
    setze(tfBisJJ, 515, 40, 50);
    setze(cbNT, 580, 40, 260);
    setze(bAuswerten, 90, 70, 120);
    setze(new JLabel("Absender:"), 10, 110, 80);
    setze(tfAbsender, 90, 110, 110);
    setze(new JLabel("Empfänger:"), 210, 110, 90);
    setze(tfEmpfaenger, 300, 110, 110);
    setze(new JLabel("Datum:"), 420, 110, 55);
    setze(tfDatum, 475, 110, 90);
    setze(rbUnd, 580, 110, 60);
    setze(rbOder, 640, 110, 70);
    setze(bSuchen, 720, 110, 120);
    setze(new JLabel("Datei:"), 10, 140, 80);
    setze(tfDatei, 90, 140, 250);
    setze(bExport, 350, 140, 120);
    setze(new JLabel("löschen vor:"), 490, 140, 90);
    setze(tfLoeschDatum, 580, 140, 90);
    setze(bLoeschen, 720, 140, 120);
    JScrollPane spTabelle = new JScrollPane(tabelle);
    spTabelle.setBounds(10, 175, 870, 400);
    getContentPane().add(spTabelle);
    // the column model comes from the evaluation with the result
    tabelle.setAutoCreateColumnsFromModel(false);
    bAuswerten.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        auswerten();
      }
    });
    bSuchen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Free search. rbUnd chooses between the UND and ODER combination of the fields, and empty
        // fields are passed on as empty text.
        auswertung.starteAuswertung(tfAbsender.getText(), tfEmpfaenger.getText(), tfDatum.getText(),
            rbUnd.isSelected(), rbTest.isSelected(), (String) cbVerfahren.getSelectedItem());
      }
    });
    bExport.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportieren();
      }
    });
    bLoeschen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Deletes using the selected system name (TEST or PROD) and the date typed into the
        // "löschen vor" field.
        auswertung.starteLoeschung(rbTest.isSelected() ? SN_Auswert_CONST.TEST : SN_Auswert_CONST.PROD,
            tfLoeschDatum.getText());
      }
    });
    // the owner frame is never shown, so closing the dialog ends the program
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
  }

  /**
   * Height is fixed at 20 pixels; only position and width vary.
   */
  private void setze(Component c, int x, int y, int breite) {
    c.setBounds(x, y, breite, 20);
    getContentPane().add(c);
  }

  /** Fuehrt die gewaehlte Abfrage aus; jede Ausfuehrung bekommt einen neuen StringBuffer. */
  void auswerten() {
    StringBuffer sql = new StringBuffer((String) sqlListe.elementAt(cbAbfrage.getSelectedIndex()));
    String verfahren = (String) cbVerfahren.getSelectedItem();
    boolean testSys = rbTest.isSelected();
    // The VONBIS marker is checked first, so a query containing both markers takes the month-range
    // form.
    if (sql.indexOf(SN_Auswert_CONST.DELIMVONBIS) >= 0) {
      auswertung.starteAuswertung(sql, tfVonMM.getText(), tfVonJJ.getText(), tfBisMM.getText(),
          tfBisJJ.getText(), testSys, verfahren);
    } else if (sql.indexOf(SN_Auswert_CONST.DELIMVONMM) >= 0) {
      // A ticked cbNT passes 3 instead of 2 to the cross-table evaluation. The remaining arguments
      // are the same as in the month-range call.
      auswertung.starteAuswertung(sql, cbNT.isSelected() ? 3 : 2, tfVonMM.getText(), tfVonJJ.getText(),
          tfBisMM.getText(), tfBisJJ.getText(), testSys, verfahren);
    } else {
      // Queries with neither marker receive only the system and the Verfahren.
      auswertung.starteAuswertung(sql, testSys, verfahren);
    }
  }

  void exportieren() {
    try {
      // FileWriter uses the platform default charset and overwrites an existing file. A relative
      // name resolves against the working directory.
      FileWriter fw = new FileWriter(tfDatei.getText());
      try {
        fw.write(auswertung.gibStringBuffer().toString());
      } finally {
        // Closing in finally releases the file even when writing fails. An open or write failure
        // is shown in the error dialog.
        fw.close();
      }
    } catch (Exception e) {
      errorDlg.zeigeFehlerdialog("Export nicht möglich: " + e, cvsId);
    }
  }

  /**
   * The column model is set before the data model. With auto-creation switched off, setModel keeps
   * these columns instead of deriving new ones from dtm.
   */
  public void setzeTabelle(DefaultTableModel dtm, DefaultTableColumnModel dtcm) {
    tabelle.setColumnModel(dtcm);
    tabelle.setModel(dtm);
  }
}
