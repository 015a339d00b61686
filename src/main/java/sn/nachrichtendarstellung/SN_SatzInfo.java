/*
 * Holds the state of one record group in the message display: a display name, the panel it appears
 * on, the SN_Datensatz parts collected through neuerTeilsatz, the raw message bytes, the message
 * info, an optional button type with two buttons, and a container reference. Callers fill it
 * through the setze methods and read it back through the gib methods. Reading the button type or
 * setting a button command needs the matching setter to have run first.
 */
package sn.nachrichtendarstellung;

import java.util.Vector;

import javax.swing.JButton;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Datensatz;

/**
 * Objekte dieser Klasse speichern zu einem Satz den ersten Feldnamen,
 * die enthaltenen Datensätze sowie das Register auf dem der Satz
 * angezeigt wird.
 */

public final class SN_SatzInfo
{
  public static final String cvsId = 
      "$Id: SN_SatzInfo.java,v 1.4 2000/12/15 14:00:55 mustermann Exp $";
  
  /**
   * Holds SN_Datensatz objects in the order they were added; gibSatz casts each back.
   */
  Vector          meinSatz;
  String          satzName;
  SN_JPanel       meinPanel;
  /**
   * Follows the most recently added part: each non-null part passed to neuerTeilsatz replaces it
   * with that part's message, and setzeNachricht overwrites it directly.
   */
  byte []         meineNachricht = null;
  SN_Nachrichteninfo     nachrInfo;
  StringBuffer			ButtonTyp = null;
  boolean				initialisiert;
  JButton				anzButton = null;
  JButton				wahlButton = null;
  
  
  SN_NachrichtenContainerAnzeiger	meinContainer = null;

  public SN_SatzInfo(String inf,
                     SN_JPanel pan,
                     SN_Datensatz satz,
                     SN_Nachrichteninfo nachrichtenInfo)
  {
    meinSatz = new Vector();
    satzName = inf;
    meinPanel = pan;
    nachrInfo = nachrichtenInfo;
    
    if (nachrInfo != null) {
      String bN = nachrInfo.gibButtonTyp();
      // The button type is stored only when the message info exists and returns a non-null type;
      // otherwise ButtonTyp stays null.
      if (bN != null) 	// es wird ein Button benötigt
        setzeButtonTyp(bN);
    }
    
    neuerTeilsatz(satz);
    // A new object starts uninitialised whatever the arguments; only setzeInit changes this.
    initialisiert = false;
  }

  public void neuerTeilsatz(SN_Datensatz satz)
  {
    // A null part is ignored, so the constructor accepts a null record and leaves the list empty.
    if (satz != null)
    {
      meinSatz.addElement(satz);
      meineNachricht = satz.gibNachricht();
    }
  }
  
  public void setzeNachricht(byte[] nachr, SN_Nachrichteninfo nachrichtenInfo)
  {
    meineNachricht = nachr;
    nachrInfo = nachrichtenInfo;
  }
  
  public String toString()
  {
    return satzName;
  }
  
  public void setzeName(String name)
  {
    satzName = name;
  }
  
  public void setzeContainerTyp(SN_NachrichtenContainerAnzeiger container)
  {
    meinContainer = container;
  }
  
  public SN_NachrichtenContainerAnzeiger gibContainerTyp()
  {
    return meinContainer;
  }

  public SN_JPanel gibRegister()
  {
    return meinPanel;
  }
  
  public SN_Datensatz gibSatz(int nr)
  {
    // nr must lie between 0 and gibSatzAnz()-1, otherwise elementAt throws.
    return (SN_Datensatz) meinSatz.elementAt(nr);
  }

  public int gibSatzAnz()
  {
    return meinSatz.size();
  }

  public void setzeInit(boolean init)
  {
    initialisiert = init;
  }
  
  public boolean gibInit()
  {
    return initialisiert;
  }
  
  public SN_Nachrichteninfo gibInfo()
  {
    return nachrInfo;
  }
  
  public byte[] gibNachricht()
  {
    return meineNachricht;
  }
  
  public void setzeButtonTyp(String bN) 
  {
	ButtonTyp = new StringBuffer(bN);
  }
  
  public String gibButtonTyp() 
  {
	// Requires a stored button type, set either by setzeButtonTyp or by the constructor.
	return ButtonTyp.toString();
  }
  
  public void setzeButton(boolean willAnzButton, JButton button) 
  {
	  if (willAnzButton)
		  anzButton = button;
	  else
		  wahlButton = button;
  }
  
  public JButton gibButton(boolean willAnzButton) 
  {
	  if (willAnzButton)
		  return anzButton;
	  else
		  return wahlButton;
  }
  
  public void setzeButtonKdo(boolean willAnzButton, String kdo) 
  {
	  // true selects anzButton and false selects wahlButton; the chosen button must already have
	  // been stored through setzeButton.
	  if (willAnzButton)
		  anzButton.setActionCommand(kdo);
	  else
		  wahlButton.setActionCommand(kdo);
  }
}
