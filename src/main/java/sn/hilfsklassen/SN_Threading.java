/*
 * Watches one directory for new or changed files and tells the user about them. The thread scans
 * the directory, and if any regular file's last-modified time is later than the reference time, it
 * beeps, moves the reference time to the current clock and shows a modal notice. It then sleeps
 * ten minutes and repeats until it is interrupted.
 */
package sn.hilfsklassen;

import java.awt.Toolkit;
import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;

import sn.nachrichtendarstellung.SN_GDVNachrichtenanzeiger;

public class SN_Threading extends Thread
{
  public File suchverz = null;
  long vglZeit = 0;
  SN_GDVNachrichtenanzeiger meister = null;

  public SN_Threading(SN_GDVNachrichtenanzeiger m, String fName, long zeit)
  {
    suchverz = new File(fName);
    meister = m;
    vglZeit = zeit;
  }

  public static void main (String[] args)
  {
    SN_Threading t = new SN_Threading(null, "J:\\K\\KSN\\PRODDATEN\\EMPFANGEN",0);
    t.invokedStandalone = true;
    t.start();
    for (int i=1;i < 1000000;i++)
      System.out.println(i);
  }


  public void run()
  {
    File[] fListe;
    File fTest = null;

    while (true)
    {
      try
      {
        fListe = suchverz.listFiles();
        fTest = null;
        // listFiles returns null when the path is not a readable directory; that pass then finds
        // nothing and simply sleeps.
        int anz = fListe == null ? 0 : fListe.length;
        outerloop:for (int i=0;i < anz;i++)
        {
          fTest = fListe[i];
          if (fTest.isFile())
          {
            if (vglZeit < fTest.lastModified())
            {
              Toolkit.getDefaultToolkit().beep();
              Date d = new Date();
              vglZeit = d.getTime();
              JOptionPane.showMessageDialog(meister,"Eine neue Nachricht ist eingetroffen","Schadennetz-Viewer:", JOptionPane.INFORMATION_MESSAGE);
              break outerloop;
            }
          }
        }
        sleep(600000);
      }
      catch (InterruptedException c)
      {
        return;
      }
    }
  }
    private boolean invokedStandalone = false;
}
