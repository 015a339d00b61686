/*
 * Text field for integer values that differs from SN_FeldtypText only in using
 * SN_DokumentNumerisch, so typed text must keep parsing as an int.
 */
package sn.nachrichtendarstellung;

import javax.swing.text.Document;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Feldart;

public class SN_FeldtypNumerisch extends SN_FeldtypText {
	public static final String cvsId = "$Id: SN_FeldtypNumerisch.java,v 1.0 2000/12/17 14:00:55 beispiel Exp $";
	public SN_FeldtypNumerisch(String wert, int lang, SN_Feldart mA, SN_Nachrichteninfo nachrInfo) {
		super(wert, lang, mA, nachrInfo);
	}

	protected Document createDefaultModel() {
		return new SN_DokumentNumerisch();
	}
}
