/*
 * ApplFabrik variant that works directly on the object returned by myNachrInfo.gibMeister().
 * Components and panels go into its content pane, the frame is its viewFrame, and images load
 * relative to its code base. add, display and dispose do nothing here.
 */
package sn.nachrichtendarstellung;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JFrame;
import javax.swing.JPanel;

import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * AppletFabrik fuer ApplFabrik
 * baut Applet zusammen
 */

public final class AppletFabrik extends ApplFabrik{
public static final String cvsId = "$Id: AppletFabrik.java,v 1.4 1999/10/21 14:00:55 muster Exp $";

	public AppletFabrik(SN_Nachrichteninfo info){
		this.myNachrInfo=info;
		myText=new StringBuffer();
	}

	public void addIt(Component L,GridBagConstraints C){
		myNachrInfo.gibMeister().getContentPane().add(L,C);
	}
	
	public void add(String t){
	}
	
	/**
	 * The applet's hidden SN_Frame: owner of dialogs and holder of the title.
	 */
	public JFrame gibFrame(){
		return (myNachrInfo.gibMeister().viewFrame);
	}
	public void setzePanel(JPanel jP){
		// Validating right after swapping the content pane makes the new panel get laid out.
		myNachrInfo.gibMeister().setContentPane(jP);
		myNachrInfo.gibMeister().validate();
	}

	public JPanel gibPanel(){
		// Precondition: the content pane must be a JPanel, as setzePanel installs, or the cast
		// throws ClassCastException.
		return (JPanel)myNachrInfo.gibMeister().getContentPane();
	}
	
	public void display(){
	}
	public void validate(){
		myNachrInfo.gibMeister().getContentPane().validate();
	}
	public void dispose(){
	}

	public java.awt.Image NeuesBild(String Name){
		return myNachrInfo.gibMeister().getImage(myNachrInfo.gibMeister().getCodeBase(),Name);
	}
}
