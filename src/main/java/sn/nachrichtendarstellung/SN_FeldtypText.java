package sn.nachrichtendarstellung;

import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.text.Document;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Feldart;

/**
 * formatierte Darstellung eines Nachrichtenfeldes mit einer JTextField
 *
 * @see javax.swing.JTextField
 */
public class SN_FeldtypText
  extends JTextField
{
  /**
   * A field's visible width is capped, but the uncapped length is what limits input and what the
   * content check uses.
   */
  public final static String cvsId = "$Id: SN_FeldtypText.java,v 1.0 2000/12/17 14:00:55 entwickler_a Exp $";

  private SN_Nachrichteninfo meineInfo = null;
  SN_Feldart meineArt = null;
  int meineLaenge = 0;
  
  /**
   * Eine SN_FeldtypText wird eingerichtet. 
   * 
   * @param int lang : Feldlaenge
   */
  public SN_FeldtypText( String wert, int lang,
                         SN_Feldart art, 
                         SN_Nachrichteninfo nachrInfo
                       ) 
  {
    // The column count is capped at 100 plus 2 spare, so lang 8 gives 10 columns and lang 250
    // gives 102.
    super(wert, (lang > 100 ? 100 : lang) + 2);
    meineInfo = nachrInfo;
    meineArt = art;
    meineLaenge = lang;
    ((SN_DokumentText)getDocument()).setzeLaengen(lang, -1);
    // The JTextField constructor set wert while the document's length was still -1, which drops
    // every insert, so it is set again here.
    setText(wert);

  }

  /**
   * Builds a field with no SN_Feldart and no message info, so pruefeInhalt cannot be used on it.
   */
  public SN_FeldtypText(int lang) 
  {
    this("", lang, null, null);
  }

  public SN_FeldtypText()
  {
  } // Konstruktor

  /**
   * Das Default-Dokumentobjekt, welches hier verwendet wird, ist nicht das
   * PlainDocument, welches normalerweise zum Halten des Textes verwendet wird.
   * Eine Instanz des SN_DokumentText wird erstellt, damit verschiedene
   * Richtlinien zu allen JTextFields abgestimmt werden k"onnen.
   *
   * @return	das Dokument, welches f"ur dieses JTextField verwendet
   *					werden wird.
   * @see javax.swing.text.Document
   */
  protected Document createDefaultModel() 
  {
    // JTextField's constructor calls this, so the casts to SN_DokumentText elsewhere in this class
    // rely on it.
    return new SN_DokumentText();
  }

  /**
   * Holt den GrundDim-Aufbau dieser Komponente. Wir sind der Meinung, ein Edit-Field
   * muss immer mindestens so breit sein wie sein Inhalt
   *
   * @return	Die GrundDim der Komponente
   * @see		#getPreferredSize
   * @see		java.awt.LayoutManager
   */
  public Dimension getMinimumSize() 
  {
    synchronized (getTreeLock()) 
    {
      Dimension size = super.getPreferredSize();
      // The minimum width is the document's gibLaenge value, and the height stays the preferred
      // height.
      size.width = ((SN_DokumentText)getDocument()).gibLaenge();
      return size;
    }
  }

  public int pruefeInhalt()
  {
    // Needs a field built with an SN_Feldart; it checks against the full, uncapped length.
    return meineArt.pruefeInhalt(meineLaenge, 0);
  }
}
