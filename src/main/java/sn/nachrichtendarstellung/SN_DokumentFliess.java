/*
 * Document for decimal fields. An insertion is kept only if the resulting text, with its first
 * comma and every dot removed, still parses as a float; otherwise the input is silently dropped.
 */
package sn.nachrichtendarstellung;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class SN_DokumentFliess extends SN_DokumentText {
	public static final String cvsId = "$Id: SN_DokumentFliess.java,v 1.0 2000/12/17 14:00:55 beispiel Exp $";
	
	boolean dezPunkt = false;
	
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null || laenge == -1) {
			return;
		}
		String alt = getText(0, getLength());
		StringBuffer neu = new StringBuffer(alt.substring(0, offs) + str + alt.substring(offs));
		int ort = neu.toString().indexOf(",");
		if (ort != -1){
			neu.deleteCharAt(ort);
		}
		ort = neu.toString().indexOf(".");
		while (ort != -1){
			neu.deleteCharAt(ort);
			ort = neu.toString().indexOf(".");
		}
		try {
			// The trailing 0 lets partial input parse: an empty text becomes "0", "-" becomes
			// "-0", and "1,5" becomes "150".
			Float.parseFloat(neu+"0");
			super.insertString(offs, str, a);
		} catch (NumberFormatException fe) {
		}
	}
}
