/*
 * Lists a message's fields as name and value entries in the display factory. Init installs a new
 * panel and sets Dest, feldAusgabe adds each field's name followed by its value, and Abschluss
 * disposes the factory.
 */
package sn.nachrichtendarstellung;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.TextField;
import java.util.Vector;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Feldart;

public class SN_PrintFrm extends SN_PrintStr {
  public static final String cvsId =
      "$Id: PrintFrm.java,v 1.4 1999/10/21 14:00:55 mmuster Exp $";

  private GridBagConstraints constraints;

  public void Init(SN_Nachrichteninfo nachrInfo) {
    nachrInfo.setzeRefFelder(false);
    myNachrInfo = nachrInfo;
    constraints = new GridBagConstraints();
    SN_PanelDyn meinPanel = new SN_PanelDyn();
    myNachrInfo.gibAFabrik().setzePanel(meinPanel);
    // Dest is inherited and is set again on every Init.
    Dest = true;
  }

  public void printIt(StringBuffer t1) {
  }

  public void feldAusgabe(StringBuffer saName, StringBuffer saWert, int aktiv, Vector werte,
                               int FLaenge, SN_Feldart feldArt, int teilSatzNr, boolean editierbar,
                               int anzeigen) {
    new TextField(saName.toString(), saName.length());
    TextField Field2 = new TextField(saWert.toString(), FLaenge);
    Field2.setEditable(false);

    constraints.insets = new Insets(0, 5, 0, 5);
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.weightx = 1;

    constraints.gridwidth = GridBagConstraints.RELATIVE;
    // The name is added before the value, which gives one name-value pair per field in the order
    // the fields arrive.
    myNachrInfo.gibAFabrik().add(saName.toString());
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    myNachrInfo.gibAFabrik().add(saWert.toString());
  }

  public void validate() {
    myNachrInfo.gibAFabrik().validate();
  }

  public void display() {
  }

  public void Abschluss() {
    // Disposes the display factory itself rather than a panel of this class.
    myNachrInfo.gibAFabrik().dispose();
  }
}
