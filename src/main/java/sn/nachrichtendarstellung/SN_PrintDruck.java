/*
 * Prints a message's records through the Java print API by drawing them into an SN_PanelDruck.
 * ermittleSeitenzahl first runs a drawing pass without output to learn the page count. print then
 * redraws all records for each requested page, shifting the drawing up so that only that page's
 * slice falls inside the clip. Each record draws itself through SN_Datensatz.drucke, while
 * neueSatzart and druckAusgabe hand their output to the panel.
 */
package sn.nachrichtendarstellung;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Datensatz;
import sn.plausipruefung.SN_Feldart;

public final class SN_PrintDruck extends SN_PrintTree implements Printable {
  public static final String cvsId =
      "$Id: SN_PrintDruck.java,v 1.4 1999/10/21 14:00:55 mmuster Exp $";

  /**
   * Static, so the one-argument Init does its setup once for all instances in the JVM, not once
   * per printer.
   */
  private static boolean init = false;
  Vector meineSaetze;
  int cnt = 0;
  private float scale;
  int seitenHoehe = 0;
  /**
   * One more than the page index last passed to zeichneSeite; druckAusgabe hands it to the panel.
   */
  int druckSeite = 0;
  /**
   * Filled only by a pass that does not print, normally the one run by ermittleSeitenzahl.
   */
  int anzSeiten  = 0;
  SN_NachrichtenContainerAnzeiger nCA = null;

  public SN_PrintDruck(Vector datensaetze, SN_Nachrichteninfo nachrichtenInfo) {
    setzeWerte(datensaetze, nachrichtenInfo);
    // Created after setzeWerte; every cast of meinPanel below relies on it being this
    // SN_PanelDruck.
    meinPanel = new SN_PanelDruck(this);
  }

  public SN_PrintDruck() {
    this(null, null);
  }

  public void setzeWerte(Vector datensaetze, SN_Nachrichteninfo nachrichtenInfo) {
    meineSaetze = datensaetze;
    myNachrInfo = nachrichtenInfo;
  }

  public void Init(SN_Nachrichteninfo nachrInfo, SN_NachrichtenContainerAnzeiger m) {
    Init(nachrInfo);
    ((SN_PanelTree)meinPanel).setzeName(nachrInfo.gibAFabrik().gibFrame().getTitle());
    nCA = m;
  }

  public int ermittleSeitenzahl(PageFormat pf) {
    Graphics2D g2 = gibGraph();
    // In this measuring pass sollDrucken is false, so clip, offset and font are skipped. anzSeiten
    // ends as the last non-negative status a record returned, and stays unchanged if the list is
    // empty or the first record returns a negative value.
    zeichneSeite(g2, pf, (meineSaetze.size() * 10), false);
    return anzSeiten;
  }

  public int print(Graphics g, PageFormat pf, int seite)
  throws PrinterException {

    Graphics2D g2 = (Graphics2D)g;
    g2.setPaint(Color.black);
    // Page indexes 0 through anzSeiten are drawn, so ermittleSeitenzahl must run first; otherwise
    // anzSeiten is still 0 and only page 0 prints.
    if (seite > anzSeiten) {
      return NO_SUCH_PAGE;
    }
    // Moves the origin to the printable area before zeichneSeite adds its own page offset.
    g2.translate(pf.getImageableX(), pf.getImageableY());
    zeichneSeite(g2, pf, seite, true);
    return PAGE_EXISTS;
  }

  public void layoutiereSeiten(Graphics2D g2, PageFormat pf) {
    // Skalierung ist fest auf 1
    scale = 1.0f;
  }

  public void zeichneSeite(Graphics2D g2, PageFormat pf, int seite, boolean sollDrucken) {
    druckSeite = seite + 1;
    // Also forces portrait on the caller's PageFormat.
    pf.setOrientation(PageFormat.PORTRAIT);
    layoutiereSeiten(g2, pf);

    // Get ready to draw.  This involves translating the graphics context
    // to the upper-left coordinate of the visible page, setting the scale,
    // and setting up a clipping rectangle to guard ourselves from spilling
    // over the edges onto other pages.
    seitenHoehe = (int)pf.getImageableHeight();
    if(sollDrucken) {
      // The clip is set before the page offset, so it stays on the printable area while the
      // content moves. With a height of 700, page 2 shifts the content up by 1400 and only its
      // third page-high slice shows.
      g2.clip(new Rectangle2D.Double(0, 0, pf.getImageableWidth(), pf.getImageableHeight()));
      g2.translate(0, (-seite * pf.getImageableHeight()));
      g2.scale(scale, scale);
      Font f = new Font("Arial", Font.PLAIN, SN_PanelDruck.fontSize);
      g2.setFont(f);
    }

    ((SN_PanelTree)meinPanel).setzeGraphSeite(g2, seitenHoehe, (int)pf.getImageableWidth());

    // cnt um eins erhoehen, hoechstens bis 4
    if(cnt > 3) {
      cnt = 4;
    }
    // The checks run from 3 down to 0 so that each value is raised only once per call; in the
    // reverse order a 0 would climb straight to 4.
    if(cnt == 3) {
      cnt = 4;
    }
    if(cnt == 2) {
      cnt = 3;
    }
    if(cnt == 1) {
      cnt = 2;
    }
    if(cnt == 0) {
      cnt = 1;
    }

    int status = -1;
    int anzahlSaetze = meineSaetze.size();
    for (int i = 0; i < anzahlSaetze; i++) {
      SN_Datensatz zuZeigen = (SN_Datensatz)meineSaetze.elementAt(i);
      status = zuZeigen.drucke(myNachrInfo, sollDrucken);
      // A negative status ends the pass; later records are neither drawn nor counted.
      if(status < 0) {
        break;
      }
      if(!sollDrucken) {
        anzSeiten = status;
      }
    }
    // Runs after every pass, whether measuring or printing.
    Abschluss();
  }

  public void Init(SN_Nachrichteninfo nachrInfo) {
    // After the first call, later calls do nothing, not even set myNachrInfo, so the constructor's
    // value stays.
    if (!init) {
      nachrInfo.setzeRefFelder(false);
      myNachrInfo = nachrInfo;
      Abschluss();
      init = true;
    }
  }

  /**
   * Names the record at once, so the header of the page being drawn names it.
   */
  public void neueSatzart(String reg, String name, SN_Datensatz satz, SN_Nachrichteninfo nachrInfo,
                          int blatt, boolean anfuegen, boolean warten) {
    ((SN_PanelTree)meinPanel).neuesRegister(reg, name, satz, nachrInfo, blatt, anfuegen);
  }

  public void printIt(StringBuffer t1) {
  }

  public int druckAusgabe(StringBuffer saName, StringBuffer saWert, int aktiv, Vector werte,
                               int FLaenge, SN_Feldart feldArt, int teilSatzNr,
                               boolean neuerSatz, int anzeigen, boolean sollDrucken) {
    // aktiv, FLaenge and feldArt are dropped here; the current page number druckSeite is added.
    int rc = ((SN_PanelTree)meinPanel).druckAusgabe(saName, saWert, werte, druckSeite,
                                                    teilSatzNr, neuerSatz, anzeigen, sollDrucken);
    return rc;
  }

  public void display() {
  }

  public void Abschluss() {
    ((SN_PanelDruck)meinPanel).Abschluss();
  }

  public Graphics2D gibGraph() {
    return ((SN_PanelDruck)meinPanel).gibGraph();
  }

  public int gibAnzGes() {
    return anzSeiten;
  }

  public SN_PanelDyn gibOrgMeisterPanel() {
    // Needs the two-argument Init to have run, or nCA is null.
    return nCA.gibOrgFabrik().gibPanel();
  }

  public SN_NachrichtenContainerAnzeiger gibNCA() {
    return nCA;
  }

}
