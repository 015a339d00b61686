/*
 * Builds a field panel for a message. Init creates an SN_PanelDyn and hands it to the display
 * factory. neueSatzart opens a new register on that panel for each record type and starts the
 * record's display, and feldAusgabe adds each field to the current register. zeigeAnhang opens an
 * attachment either in the internal image view or in an external viewer taken from the message
 * info.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.GridBagConstraints;
import java.util.Vector;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Datensatz;
import sn.plausipruefung.SN_Feldart;

public class SN_PrintDyn extends SN_PrintStr {
  public static final String cvsId =
      "$Id: SN_PrintDyn.java,v 1.4 1999/10/21 14:00:55 mmuster Exp $";

  private GridBagConstraints constraints;
  SN_PanelDyn meinPanel;
  /**
   * Register that feldAusgabe writes into; set by neueSatzart.
   */
  private SN_JPanel myJPanReg;

  public void Init(SN_Nachrichteninfo nachrInfo) {
    nachrInfo.setzeRefFelder(false);
    myNachrInfo = nachrInfo;
    constraints = new GridBagConstraints();
    // Each Init makes a fresh panel, so fields from an earlier Init stay on the old one.
    meinPanel = new SN_PanelDyn();
    meinPanel.meister = this;
    myNachrInfo.gibAFabrik().setzePanel(meinPanel);
  }

  public void printIt(StringBuffer t1) {
  }

  public void feldAusgabe(StringBuffer saName, StringBuffer saWert, int aktiv, Vector werte,
                               int FLaenge, SN_Feldart feldArt, boolean istMuss, int teilSatzNr,
                               int feldnr, boolean editierbar, int anzeigen, int adrFeld) {
    // Without a value list, the text value and FLaenge are passed; with one, werte, aktiv and
    // adrFeld are passed instead.
    if(werte == null) {
      meinPanel.neuesFeld(saName.toString(), saWert.toString(), FLaenge, editierbar,
                          anzeigen, feldArt, istMuss, teilSatzNr, feldnr, myJPanReg);
    } else {
      meinPanel.neuesFeld(saName.toString(), aktiv, werte, editierbar, anzeigen,
                          feldArt, istMuss, teilSatzNr, feldnr, adrFeld, myJPanReg);
    }
  }

  public void display() {
    myNachrInfo.gibAFabrik().display();
  }

  public void Abschluss() {
  }

  public void zeigeAnhang(String name) {
    try {
      StringBuffer pfad = new StringBuffer(myNachrInfo.gibBetrachterPfad(name));

      // An empty viewer path falls back to the one configured for "T.TXT".
      if (pfad.length() == 0) {
        pfad = new StringBuffer(myNachrInfo.gibBetrachterPfad("T.TXT"));
      }
      // The value "intern" opens the attachment in a JPGCanvas instead of an external program.
      if (pfad.toString().equals("intern")) {
        new JPGCanvas(this, name);
      } else {
        ProcessBuilder builder = null;
        int v = pfad.toString().indexOf("%datei%");
        if(v >= 0) {
          // Betrachter ohne den Platzhalter, Datei als Argument
          pfad = new StringBuffer(pfad.substring(0, v -1));
          builder = new ProcessBuilder(pfad.toString(), name);
        } else {
          // Without the placeholder, the viewer starts with no argument and is not given the file
          // name.
          builder = new ProcessBuilder(pfad.toString());
        }
        // The process is not waited for; a launch failure lands in the catch and shows an error
        // dialog.
        builder.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
      errorDlg.zeigeFehlerdialog(e.getMessage(), cvsId);
    }
  }

  public void resetFenster(boolean willSchliessen) {
    meinPanel.resetFenster();
  }

  public void neueSatzart(String reg, String name, SN_Datensatz satz, SN_Nachrichteninfo nachrInfo,
                          int blatt, boolean anfuegen, boolean warten) {
    Abschluss();
    // neues Register fuer die Satzart anlegen

    StringBuffer na = new StringBuffer(reg);
    na.append(name);
    myJPanReg = meinPanel.neuesRegister(na.toString());
    // myJPanReg is set before zeige1 runs, so any fields added after this go to the new register.
    satz.zeige1(nachrInfo, nachrInfo.gibNachricht().bytearray);
  }
}
