/*
 * Lays out a record's fields as text lines on one Graphics2D holding all pages stacked vertically:
 * a line's y is abstand times the line number plus (page minus 1) times the page height. Callers
 * set the graphics and page size with setzeGraphSeite and the file name with setzeName, set the
 * record type with neuesRegister, then call druckAusgabe per field; neueSeite draws footer and
 * header, and Abschluss resets page and line for the next pass. With sollDrucken false nothing is
 * drawn but line counting still runs, so a dry run pages like a real one except for wrapped lines.
 */
package sn.nachrichtendarstellung;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Datensatz;

public class SN_PanelDruck extends SN_PanelTree {

public static final String cvsId = "$Id: SN_PanelDruck.java,v 1.4 1999/10/21 14:00:55 jdoe Exp $";

  public static int  fontSize = 9;

  SN_PanelDyn oP = null;
  String satzName = null;
  StringBuffer vsnr = null;
  StringBuffer snr = null;
  StringBuffer azdlp = null;

  Graphics2D meinGraph = null;
  int cnt = 0;
  FontRenderContext context = null;

  /**
   * Line pitch in pixels, 30 percent above the font size: ceil(9 * 1.3) = 12 by default. It is
   * fixed when the instance is built, so later changes to fontSize leave existing panels
   * unchanged.
   */
  int abstand = (int)Math.ceil(fontSize * 1.3);
  /**
   * zeile is the line within the current page and seite the current page; both start at 0, and
   * seite becomes 1 at the first neueSeite.
   */
  int zeile;
  int seite;
  int seitenHoehe;
  int seitenWeite;

  StringBuffer dateiName = null;

  public SN_PanelDruck(SN_PrintStr pS) {
    super(pS);
  }

  /**
   * Returns the current page, or -1 once a new page would go past dS, telling the caller to stop.
   * Only anzeigen == 2 draws, t1 at x 1 and t2 at x 250; the other shown case, negative anzeigen
   * on part record 1, only takes part in the page-break check.
   */
  public int druckAusgabe(StringBuffer t1, StringBuffer t2, Vector f, 
       int dS,int teilSatzNr,boolean neuerSatz,int anzeigen,boolean sollDrucken) {
    int anz1 = 0;
    int anz2 = 0;

    boolean rc = true;
    if (neuerSatz && teilSatzNr == 1) {
      rc = neueSeite(dS, sollDrucken);
      if (!rc) return -1;
    }
    boolean zeige1 = anzeigen < 0 && teilSatzNr == 1;
    boolean zeige2 = anzeigen == 2;
    if (zeige1 || zeige2) {
      // Keeps four lines free for header and footer: a page height of 720 with a pitch of 12 gives
      // 60 - 4 = 56.
      int maxZeile = seitenHoehe/abstand - 2 - 2;
      if (zeile > maxZeile) {
        rc = neueSeite(dS, sollDrucken);
        if (!rc) return -1;
      }
      if (zeige2) {
        zeile++;
        if (sollDrucken) {
          // Taken once, lazily, because meinGraph is known only after setzeGraphSeite.
          if (context == null) context = meinGraph.getFontRenderContext();
          anz1 = zeichneString(t1.toString(), 1, zeile, seite);
          String s = t2.toString();
          if (s.length() > 0)
            anz2 = zeichneString(s, 250, zeile, seite);
          else
            anz2 = 0;
        }
        // Advances by the extra wrapped lines of the taller column: texts needing 3 and 1 extra
        // lines move zeile on by 3.
        if (anz1 + anz2 > 0)
          if (anz1 > anz2) zeile += anz1;
          else zeile += anz2;
      }
    }
    return seite;
  }

  /**
   * Splits text into chunks about 230 pixels wide using the average character width from the
   * layout's advance, draws one chunk per line and returns the lines used beyond the first.
   * Example: 46 characters with an advance of 460 give 46 * 230 / 460 = 23 characters per chunk,
   * two lines, and a return of 1.
   */
  private int zeichneString(String text, int x, int zeile, int seite) {
    int anz = 0;
    int ypos = 0;
    TextLayout layout = new TextLayout(text, meinGraph.getFont(), context);
    int tLaenge = text.length();
    int schritt = (int)Math.ceil(tLaenge * 230 / (int)layout.getAdvance());
    for (int i = 0; i < tLaenge; i += schritt) {
      // Shortens the last chunk so substring stays inside the text.
      if ((tLaenge - i) < schritt) schritt = (tLaenge - i);
      String t = text.substring(i, i + schritt);
      ypos = abstand * (zeile + anz) + (seite - 1) * seitenHoehe;
      meinGraph.drawString(t, x, ypos);
      anz++;
    }
    return anz - 1;
  }

  public void neuesRegister(String regName, String name, SN_Datensatz satz,
                            SN_Nachrichteninfo nachrichtenInfo, int blatt, boolean anfuegen) {
    satzName = regName;
    oP = meister.gibOrgMeisterPanel();
  }

  /**
   * Draws the footer at the bottom of page druckSeite, moves to the next page with zeile at 0, and
   * returns false without a header once that page is past druckSeite.
   */
  public boolean neueSeite(int druckSeite, boolean sollDrucken) {
    druckeFusszeile(druckSeite, sollDrucken); 
    seite++;
    zeile = 0;
    if (seite > druckSeite) return false;
    druckeUeberschrift(seite, sollDrucken);
    return true;
  }

  private void druckeUeberschrift(int seite, boolean sollDrucken) {
    SN_Data_String vStr = new SN_Data_String();
    SN_Data_String sStr = new SN_Data_String();
    SN_Data_String aStr = new SN_Data_String();
    if (sollDrucken) {
      SN_SatzInfo sI = (SN_SatzInfo)aktTop.getUserObject();
      SN_NachrichtenContainerAnzeiger nCA = ((SN_PrintDruck)meister).gibNCA();
      nCA.fuelleVar(vStr, sStr, aStr, oP);
      meinGraph.draw(new Rectangle2D.Double(0.0, seitenHoehe * (seite-1), 
          seitenWeite, 2 * abstand + 2));
      int ypos = fontSize + (seite - 1) * seitenHoehe;
      meinGraph.drawString("VSNr : ", 1, ypos);
      meinGraph.drawString("SNr : ", 150, ypos);
      meinGraph.drawString("Aktenzeichen : ", 300, ypos);
      if (vStr.s != null && !vStr.s.equals("")) meinGraph.drawString(vStr.s, 40, ypos);
      if (sStr.s != null && !sStr.s.equals("")) meinGraph.drawString(sStr.s, 180, ypos);
      if (aStr.s != null && !aStr.s.equals("")) meinGraph.drawString(aStr.s, 360, ypos);
      zeile = zeile + 2;
      ypos = abstand * zeile + (seite - 1) * seitenHoehe;
      meinGraph.drawString("Satzart : " + satzName, 10, ypos);
    }
    else
      zeile+=2;
  }

  /**
   * Draws the file name and the page count one font size above the bottom of page seite. The page
   * number is right-aligned in four characters: 7 gives "   7". The name shown is the text after
   * its first space, or the whole name if it has none, since indexOf then returns -1.
   */
  private void druckeFusszeile(int seite, boolean sollDrucken) {
    int ypos = seite * seitenHoehe - fontSize;
    if (sollDrucken) {
      // The total page count comes from meister.
      int max = meister.gibAnzGes();
      String sN = "    " + String.valueOf(seite);
      String sM = "   von " + String.valueOf(max);
      int ort = dateiName.toString().indexOf(" ");
      meinGraph.drawString("Datei : " + dateiName.substring(ort + 1, dateiName.length()), 1, ypos);
      meinGraph.drawString("Seite" + sN.substring(sN.length() - 4) + sM, seitenWeite - 80, ypos);
    }
    zeile+=2;
  }

  public void Abschluss() {
    seite = 0;
    zeile = 0;
  }

  public Graphics2D gibGraph() {
    return meinGraph; 
  }
  
  public void setzeGraphSeite(Graphics2D g2d, int hoehe, int weite) {
    meinGraph = g2d;
    seitenHoehe = hoehe; 
    seitenWeite = weite; 
  }
  
  public void setzeName(String name) {
    dateiName = new StringBuffer(name);
  }

}
