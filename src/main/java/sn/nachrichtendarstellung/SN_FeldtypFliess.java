/*
 * Text field for decimal values that uses SN_DokumentFliess as its document. The document allows
 * the field length plus 4 characters, and that same limit is reported as the minimum width.
 * pruefeInhalt checks the content through the field type, using the length and the number of
 * decimal places.
 */
package sn.nachrichtendarstellung;

import java.awt.Dimension;

import javax.swing.text.Document;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Feldart;

public class SN_FeldtypFliess extends SN_FeldtypText {
	public static final String cvsId = "$Id: SN_FeldtypFliess.java,v 1.0 2000/12/17 14:00:55 beispiel Exp $";
	int meineNk = 0;
	
	public SN_FeldtypFliess(String wert, int lang, int nk, SN_Feldart mA, SN_Nachrichteninfo nachrInfo) {
		super(wert, lang, mA, nachrInfo);
		((SN_DokumentText) getDocument()).setzeLaengen(lang+4, nk);
		meineNk = nk;
	}
	
	protected Document createDefaultModel() {
		return new SN_DokumentFliess();
	}
	
	public Dimension getMinimumSize() {
		Dimension size;
			synchronized (getTreeLock()) {
	            size = super.getPreferredSize();
	            // Only the width is replaced, by the character limit itself, for example 12 for
	            // lang 8; the height stays the preferred height.
	            size.width = ((SN_DokumentText) getDocument()).gibLaenge();
	        }

        return size;
        }
	
	/*************************************************************************************************
	*	Ueberschreibung der Pruefmethode
	*
	************************************************************************************************/

	public int pruefeInhalt() {
		return meineArt.pruefeInhalt(meineLaenge, meineNk);
	}
}
