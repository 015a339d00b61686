/*
 * Abstract view of the host window. Subclasses decide where components are added, which frame and
 * panel are used, how the view is shown, re-laid-out and closed, and how an image is loaded by
 * name. The subclass constructors shown set myNachrInfo and an empty myText.
 */
package sn.nachrichtendarstellung;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JFrame;
import javax.swing.JPanel;

import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * abstrakte Basisklasse fuer Applikationsinterface
 *
 */
public abstract class ApplFabrik {
public static final String cvsId = "$Id: ApplFabrik.java,v 1.4 1999/10/21 14:00:55 muster Exp $";

	public SN_Nachrichteninfo myNachrInfo;
	public StringBuffer myText;
	public abstract void addIt(Component L, GridBagConstraints C);
	public abstract void add(String t);
	public abstract JFrame gibFrame();
	public abstract JPanel gibPanel();
	public abstract void setzePanel(JPanel p);
	public abstract void display();
	public abstract void validate();
	public abstract void dispose();
	public abstract java.awt.Image NeuesBild(String Name);
}
