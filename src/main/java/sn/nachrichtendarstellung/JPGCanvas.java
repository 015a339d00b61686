/*
 * Shows an image file in its own scrollable window. The constructor loads the image by file name,
 * hands it to the message info through setzeBild, and waits until loading ends. It then puts this
 * canvas into a scroll pane inside a new frame and centres the frame on screen. paint draws the
 * image at the origin. A failed load, or any other exception, is printed and reported through the
 * error dialog instead of being thrown.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * Darstellung einen Anhang der in einem JPEG File steht
 *
 */
 
public class JPGCanvas extends Canvas {

public static final String cvsId = "$Id: JPGCanvas.java,v 1.4 1999/10/21 14:00:55 muster Exp $";

	Image bild;
	
	public JPGCanvas(SN_PrintStr m, String Name){
		SN_Nachrichteninfo info=m.gibInfo();
		
		try {
			bild=Toolkit.getDefaultToolkit().getImage(Name);
			info.setzeBild(bild);
			info.gibMeister().prepareImage(bild,this);
			// Loading starts asynchronously; the loop below polls every 50 ms on the calling
			// thread until every bit of the image has arrived or loading has failed.
			Thread.currentThread();
			int status;
			while (((status = this.checkImage(bild,this))&(ImageObserver.ALLBITS|ImageObserver.ERROR|ImageObserver.ABORT))==0){
				Thread.sleep(50);
			}
			// Loading stopped with ERROR or ABORT but without ALLBITS, which counts as failure.
			if ((status&ImageObserver.ALLBITS)==0)
				throw new IOException("Bild " + Name + " konnte nicht geladen werden");
			JFrame ViewFrame = new JFrame(Name);
			JScrollPane sP = new JScrollPane(this,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			ViewFrame.getContentPane().add(sP);
			
			ViewFrame.setSize(bild.getWidth(this),bild.getHeight(this));
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			ViewFrame.setVisible(true);
			// pack replaces the size from setSize with the preferred size, so the centring uses
			// the packed size; for example, a 1024x768 screen and a 400x300 frame give (312,234).
			ViewFrame.pack();
			ViewFrame.setLocation((d.width - ViewFrame.getSize().width) / 2 , (d.height - ViewFrame.getSize().height) / 2);
		}
		catch (Exception e) {
			e.printStackTrace();
			errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);
		}
	}

	public void paint(Graphics g) {
		g.drawImage(bild,0,0,this);
	}

}
