/*
 * ApplFabrik variant that works on the viewFrame of myNachrInfo.gibMeister(). Panels become that
 * frame's content pane and components are added to it. setzePanel, validate and display each make
 * the frame visible. Images load from a file name through the default toolkit, and dispose closes
 * the frame.
 */
package sn.nachrichtendarstellung;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;

import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * ApplikationsFabrik fuer ApplFabrik
 * baut Applikation zusammen
 */


public final class AppliFabrik extends ApplFabrik{
public static final String cvsId = "$Id: AppliFabrik.java,v 1.4 1999/10/21 14:00:55 muster Exp $";
	Dimension d;
	public AppliFabrik(SN_Nachrichteninfo info){
		this.myNachrInfo=info;
		myText=new StringBuffer();
	}
	
	public void addIt(Component L,GridBagConstraints C){
		gibPanel().add(L,C);
	}
	
	public void add(String t) {}
	
	public JFrame gibFrame(){
		return (myNachrInfo.gibMeister().viewFrame);
	}
	public void setzePanel(JPanel jP){
		this.gibFrame().setContentPane(jP);
		this.gibFrame().setVisible(true);
	}
	
	public JPanel gibPanel(){
		return (JPanel)this.gibFrame().getContentPane();
	}
	
	public void validate(){
		gibFrame().setVisible(true);
		this.gibPanel().validate();
	}
	
	public void dispose(){
		this.gibFrame().dispose();
	}
	
	public void display() {
		// Showing and re-laying-out are one step here, since display only delegates to validate.
		this.validate();
	}
	
	public java.awt.Image NeuesBild(String Name){
		return Toolkit.getDefaultToolkit().getImage(Name);
	}
}
