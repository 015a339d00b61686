/*
 * Panel that previews one page of a Book at a time. Each repaint scales the current page to fit
 * the panel with its aspect ratio kept, centres it, and draws a white page with a black border.
 * The page's Printable then renders into that page. blaettern moves to another page and repaints,
 * ignoring moves outside the book. A PrinterException is drawn as a crossed-out page.
 */
package sn.nachrichtendarstellung;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

/**
 * Objekt eines GUI-Elements, auf dem gebuffert gezeichnet wird
 */

class SN_DruckCanvas extends JPanel{
  
	public static final String cvsId = "$Id: DruckCanvas";

	private Book buch;
  private int aktSeite;
	int iEintraege=0;
	double px, py;
  private Graphics2D g2;
  private PageFormat seitenFormat; 
  private Printable druckObjekt;
      
  public SN_DruckCanvas(Book b) {
    buch = b;
    aktSeite = 0;
  }
  
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    g2 = (Graphics2D) g;
    
    // Seitengroesse, um ins Fenster zu passen
    seitenFormat = buch.getPageFormat(aktSeite);
    px = seitenFormat.getWidth();
    py = seitenFormat.getHeight();

    double sx = getWidth() - 1.0;
    double sy = getHeight() - 1.0;
    double scale;
    double xoff = 0;
    double yoff = 0;
    // The page is relatively narrower than the panel, so height sets the scale and the spare width
    // becomes equal side margins. For example, a 595x842 page in a 1000x700 panel gives scale
    // 699/842≈0.83 and xoff≈(999−494)/2≈252.
    if (px / py < sx / sy)
    {
      scale = sy / py;
      xoff = 0.5 * (sx - scale * px);
    }
    else
    {
        scale = sx / px;
        yoff = 0.5 * (sy - scale * py);
    }
    g2.translate((float) xoff, (float) yoff);
    g2.scale((float) scale, (float) scale);
    
    // Seiteninhalt
    Rectangle2D seite 
      = new Rectangle2D.Double(0, 0, px, py);
    g2.setPaint(Color.white);
    g2.fill(seite);
    g2.setPaint(Color.black);
    g2.draw(seite);

    druckObjekt = buch.getPrintable(aktSeite);
    try
    {
      druckObjekt.print(g2, seitenFormat, aktSeite);
    }
    catch (PrinterException exception)
    {
      // Seite bei Druckfehler durchkreuzen
      g2.draw(new Line2D.Double(0, 0, px, py));
      g2.draw(new Line2D.Double(0, py, px, 0));
    }
  }
  
  public void blaettern(int by) {
    int neueSeite = aktSeite + by;
    if (neueSeite >= 0 && neueSeite < buch.getNumberOfPages()) {
      aktSeite = neueSeite;
      repaint();
    }
  }

}
