/*
 * Plain document that caps the total text length at laenge, set through setzeLaengen. Until that
 * call laenge is -1 and every insertion is dropped. nachKomma is stored and returned by
 * gibNachkomma, and the listener methods do nothing.
 */
package sn.nachrichtendarstellung;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class SN_DokumentText extends PlainDocument implements DocumentListener{
public static final String cvsId = "$Id: SN_DokumentText.java,v 1.0 2000/12/17 14:00:55 beispiel Exp $";

	int laenge = -1;
	int nachKomma = -1;

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null || laenge == -1) {
			return;
		}
		String alt = getText(0, getLength());
		// The whole new text is counted. For example, with laenge 5 and 4 characters present, a
		// 2-character paste is rejected entirely rather than cut short.
		if ((alt.length() + str.length()) > laenge) {
			return;
		} 
		super.insertString(offs, str, a);
	}

	public void setzeLaengen(int l, int nk) {
		laenge = l;
		nachKomma = nk;
	}
	
	public int gibLaenge() {
		return laenge;
	}
	
	public int gibNachkomma() {
		return nachKomma;
	}
	
	public void insertUpdate(DocumentEvent e) {
		boolean b = true;
	}
	public void removeUpdate(DocumentEvent e) {
	}
	public void changedUpdate(DocumentEvent e) {
	}
}
