/*
 * Starts the message viewer from the command line. main keeps one SN_GDVNachrichtenanzeiger in a
 * static field and hands it one to three arguments through main1. Any argument it was not given is
 * passed as null. starteAppli is then called on the same instance.
 */
package sn;

import javax.swing.JApplet;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.nachrichtendarstellung.SN_AboutDlg;
import sn.nachrichtendarstellung.SN_Frame;
import sn.nachrichtendarstellung.SN_GDVNachrichtenanzeiger;
import sn.nachrichtendarstellung.SN_Menu;

/**
 * Beinhaltet die Viewer-Applikation
 */
public class SN_GDVViewer  extends JApplet {
    /*
     * Klassenattribute 
     */

    public final static String cvsId="$Id: SN_Nachrichtenanzeiger.java,v 1.9 2000/07/13 09:01:49 jdoe Exp $"; //$NON-NLS-1$
    /**
     * This field is static because the static main creates the viewer here and uses it for both
     * calls.
     */
    private static SN_GDVNachrichtenanzeiger messageViewer;
    public SN_Frame viewFrame;
    boolean isStandalone = false;
    String file = ""; //$NON-NLS-1$
    SN_Nachrichteninfo nachrInfo = null; // info ueber angezeigte Nachricht
    SN_AboutDlg abDlg = null;
    SN_Menu meinMenu;

    /**
     * Startet die statische Instanz
     */
    public static void main(String args[]) {
        // Anzeiger erzeugen
        messageViewer = new SN_GDVNachrichtenanzeiger();
        // Zuordnung der Parameter
        switch (args.length) {
        // Each argument count fills main1's positions in order, so two arguments "a b" become
        // main1("a", "b", null).
        case 1:
            messageViewer.main1(args[0], null, null);
            break;
        case 2:
            messageViewer.main1(args[0], args[1], null);
            break;
        case 3:
            messageViewer.main1(args[0], args[1], args[2]);
            break;
        // With no arguments, or with four or more, main1 is never called and every argument is
        // ignored.
        default:
        	break;
        }
        // This runs in every case, after main1 when main1 was called.
        messageViewer.starteAppli();
    }
}
