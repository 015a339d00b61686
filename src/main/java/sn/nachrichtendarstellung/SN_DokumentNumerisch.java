/*
 * Document for integer fields: an insertion is kept only if the whole resulting text plus a
 * trailing 0 parses as an int, and then the base-class length limit applies.
 */
package sn.nachrichtendarstellung;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class SN_DokumentNumerisch extends SN_DokumentText {
	public static final String cvsId = "$Id: SN_DokumentNumerisch.java,v 1.0 2000/12/17 14:00:55 beispiel Exp $";

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null || laenge == -1) {
				return;
			}
		String alt = getText(0, getLength());
		String neu = alt.substring(0, offs) + str + alt.substring(offs);
		try {
			// With the appended 0, "999999999" becomes out of int range and is rejected, while
			// "123456789" passes.
			Integer.parseInt(neu+"0");
			super.insertString(offs, str, a);
		} catch (NumberFormatException fe) {
				// do nothing
		}
	}
}
