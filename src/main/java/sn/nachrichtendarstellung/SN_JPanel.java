package sn.nachrichtendarstellung;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SN_JPanel extends JPanel
{
  public final static String cvsId = "$Id: SN_JPanel.java,v 1.4 1999/10/21 14:00:55 entwickler_b Exp $";

  /**
   * meineFelder always points at the newest Teilsatz; meineTeilsaetze holds all of them in order.
   */
  Vector meineFelder;
  Vector meineTeilsaetze;
  SN_PanelDyn meister = null;
  /**
   * Indexed by -anzeigen for standard fields, so anzeigen must lie between -19 and -1; slot 0 is
   * never filled.
   */
  Component[] standardComp = null;
  ImageIcon mussIcon = null;
  
  /** hier werden die Standard-Komponenten und die Teilsaetze mit ihren Feldern verwaltet */
  public SN_JPanel(SN_PanelDyn dynPanel)
  {
    super();
    standardComp = new Component[20];
    mussIcon = new ImageIcon(SN_GDVNachrichtenanzeiger.ausrufImage);

    for (int i=0; i<20; i++)
    {
      standardComp[i]=null;
    }
    meister = dynPanel;

    meineTeilsaetze = new Vector(20, 5);

    // One Teilsatz exists from the start, so number 1 is always valid in anfuegenFeld.
    neuerTeilsatz();

  } // Konstruktor

  /**
   * legt einen neuen Teilsatz an
   */
  public void neuerTeilsatz()
  {
    meineFelder = new Vector(20, 5);
    meineTeilsaetze.add(meineFelder);

  } // neuerTeilsatz

  /**
   * am JPanel anfuegen
   * 
   * @param comp
   * @param teilSatzNr
   * @param feldnr
   * @param istMuss
   * @param formatString
   * @param constraints
   * @param anzeigen
   */
  public void anfuegenFeld(Component comp, int teilSatzNr, int feldnr, boolean istMuss,
                          String formatString, GridBagConstraints constraints, int anzeigen)
  {
    // teilSatzNr is 1-based here, while the getter and setter methods below take a 0-based index.
    Vector teilsatzFelder = (Vector)meineTeilsaetze.elementAt(teilSatzNr-1);
    boolean zeigen1 = (anzeigen < 0 && teilSatzNr==1) ;

    if (zeigen1)
    {
      // The name keeps the negative anzeigen, and the focus handlers parse it back.
      comp.setName(new Integer(anzeigen).toString());
      comp.addFocusListener(new SN_JPanel_focusAdapter(this));
      standardComp[-anzeigen] = comp;
    }

    // Only standard fields and anzeigen == 2 are placed on the panel; every other field is stored
    // but not shown.
    if ( zeigen1 || anzeigen == 2)
    {
      add(comp, constraints);
      constraints.gridx = 2;
      JLabel jLabelx = null;
      if (istMuss)
      {
        comp.setBackground(Color.yellow);

      }
      jLabelx = new JLabel(formatString);
      constraints.gridx = 3;
      // The label shows the field number 1-based.
      jLabelx = new JLabel(Integer.toString(feldnr+1));
      add(jLabelx, constraints);
    }
    // Every field is stored, shown or not, so a field's vector position follows the order of these
    // calls.
    teilsatzFelder.add(comp);
  } // anfuegenFeld

  /**
   * aktualisiert die Standard-Werte
   *
   */
  public void aktualisiereStandard()
  {
    for (int i=0; i<20; i++)
    {
      if (standardComp[i] instanceof SN_FeldtypText)
      {
        String s = meister.gibStandardWert(i);
        if (s != null)
        {
          ((SN_FeldtypText)standardComp[i]).setText(s);
        }
      }
    }
  } // aktualisiereStandard

  public String gibStandardWert(int i)
  {
    String s = meister.gibStandardWert(i);
    return s;
  } // gibStandardWert

  /**
   * liefer Feldwert
   * 
   * @param teilsatzNr
   * @param feldNr
   * @return Text bzw. null bei Fehler (z.B. nicht vrhandener Index)
   */
  public String gibFeldWert(int teilsatzNr, int feldNr)
  {
    String s = null;
    // An out-of-range teilsatzNr throws from here, while a bad feldNr returns null.
    Vector teilsatzFelder = (Vector)meineTeilsaetze.elementAt(teilsatzNr);
    try
    {
      // A negative feldNr reads standard value -feldNr instead of a Teilsatz field.
      if (feldNr < 0)
      {
        s = meister.gibStandardWert(-feldNr);
        return s;
      }
      // The field at this position must be an SN_FeldtypText.
      return ((SN_FeldtypText)teilsatzFelder.elementAt(feldNr)).getText();
    }
    catch(ArrayIndexOutOfBoundsException e)
    {
      return null;
    }
  } // gibFeldWert

  /**
   * setzt neuen Feldwert
   * 
   * @param teilsatzNr
   * @param feldNr
   * @param wert neuer Wert
   */  
  public void setzeFeldWert(int teilsatzNr, int feldNr, String wert)
  {
    Vector teilsatzFelder = (Vector)meineTeilsaetze.elementAt(teilsatzNr);
    try
    {
      if (feldNr < 0)
      {
        meister.setzeStandardWert(-feldNr, wert);
      }
      else
      {
        ((SN_FeldtypText)teilsatzFelder.elementAt(feldNr)).setText(wert);
      }
    }
    catch(ArrayIndexOutOfBoundsException e)
    {
    }
  } // setzeFeldWert

  /**
   * liefert den Inhalt einer ComboBox
   * 
   * @param teilsatz
   * @param feldNr
   * @return Text des ausgewaehlten Eintrags bzw. null
   */  
  public String gibComboWert(int teilsatz, int feldNr)
  {
    Vector teilsatzFelder = (Vector)meineTeilsaetze.elementAt(teilsatz);
    try
    {
      Object o = ((JComboBox)teilsatzFelder.elementAt(feldNr)).getSelectedItem();
      if (o == null)
      {
        return null;
      }
      return o.toString();
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      return null;
    }
  } // gibComboWert

  /**
   * setzt Inhalt einer ComboBox
   * 
   * @param teilsatz
   * @param feldNr
   * @param wert
   */  
  public void setzeComboWert(int teilsatz, int feldNr, String wert)
  {
  } // setzeComboWert

  void focusGained(FocusEvent e)
  {
    Component c = e.getComponent();
    if (c instanceof SN_FeldtypText)
    {
      // The name holds the negative anzeigen, so -i is the standard index; on focus the field is
      // refreshed from the stored value.
      int i=Integer.parseInt(c.getName());
      SN_FeldtypText f = (SN_FeldtypText)c;
      String s = meister.gibStandardWert(-i);
      if (s != null)
      {
        f.setText(s);
      }
    }
  } // focusGained

  void focusLost(FocusEvent e)
  {
    Component c = e.getComponent();
    if (c instanceof SN_FeldtypText)
    {
      SN_FeldtypText f = (SN_FeldtypText)c;
      int s=Integer.parseInt(f.getName());
      // On focus loss the text is written back as the standard value; a combo box instead triggers
      // aktualisiereName.
      meister.setzeStandardWert(-s, f.getText());
    }
    if (c instanceof JComboBox)
    {
      meister.aktualisiereName();
    }
  } // focusLost

} // SN_JPanel
