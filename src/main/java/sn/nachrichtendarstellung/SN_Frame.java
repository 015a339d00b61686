/*
 * Main viewer window: the constructor titles it from the info object's UFabrik, sizes it to the
 * full screen and records that size in the static w and h. Closing the window delegates shutdown
 * to gibMeister().beendeProg(); jbInit failures are printed and shown in an error dialog.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import sn.hilfsklassen.SN_Nachrichteninfo;

 
public final class SN_Frame extends JFrame
{
  public final static String cvsId = "$Id: SN_Frame.java,v 1.4 1999/10/21 14:00:55 entwickler_b Exp $" ;

  /**
   * Static, so every new frame overwrites them with the screen size; the applet's jbInit sizes
   * itself from them.
   */
  public static int w, h;

  JMenuBar menuBar1;
  SN_Nachrichteninfo myNachrInfo;


  public SN_Frame(SN_Nachrichteninfo info)
  {
    super();
    myNachrInfo = info;
    setTitle(info.gibUFabrik().cTitel);

    // Nachrichtenanzeiger hat in der Grundeinstellung die gesamte Bildflaeche
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    w = (int)d.getWidth();
    h = (int)d.getHeight();
    setSize(w, h);
    
    // Icon
    setIconImage(SN_GDVNachrichtenanzeiger.viewerImage);
    
    addWindowListener(
      new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          myNachrInfo.gibMeister().beendeProg();
        } // windowClosing
      } //WindowAdapter
      );
      
    try {
      jbInit();
    } 
    catch(Exception e)
    {
      e.printStackTrace();
      errorDlg.zeigeFehlerdialog(e.getMessage(), cvsId);
    }
  } // Konstruktor



  public SN_Nachrichteninfo gibInfo()
  {
    return myNachrInfo;
  } /* gibInfo */

  private void jbInit() throws Exception {
  } // jbInit

  public Graphics2D gibGraphics2D()
  {
    // Null while the frame is not yet displayable.
    return (Graphics2D)getGraphics();
  }

} // SN_Frame
