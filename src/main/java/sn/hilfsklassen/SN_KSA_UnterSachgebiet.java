/*
 * Works out a sub-area from selection flags or a given identifier and keeps it as the identifier
 * pb plus the flags verarbProt and notification. The seven-flag constructor takes the first
 * matching group in the order FSA, FTC, CRS, and otherwise stays on KSA. The is-queries combine pb
 * with the flags, and getVerfahren maps the result to one of four area codes. checkAndUpdatePb can
 * only move away from KSA.
 */
package sn.hilfsklassen;

import sn.steuerung.SN_UtilKSA_TC;

/**
 * Klasse die sich um die Ermittlung des Unter-Sachgebietes im KSA kuemmert.<br>
 * 
 */
public class SN_KSA_UnterSachgebiet {

	public static final String	SACHGEBIET_KSA		= "KSA";

	public static final String	SACHGEBIET_FSA		= "FSA";

	public static final String	SACHGEBIET_FATCA	= "FTC";

	public static final String	SACHGEBIET_CRS		= "CRS";

	private String				pb					= SN_UtilKSA_TC.KSA_DATEI_KENNUNG;

	private boolean				verarbProt			= false;

	private boolean				notification		= false;

	private boolean				fehler				= false;

	public SN_KSA_UnterSachgebiet() {
		setDefaults();
	}

	/**
	 * The constructor does not call setDefaults, so both flags stay false. A pb matching no
	 * identifier makes every is-query false, and getVerfahren then falls through to KSA.
	 */
	public SN_KSA_UnterSachgebiet(String pb) {
		this.pb = pb;
	}

	/**
	 * Ermittelt das Unter-Sachgebiet aus den gesetzten Auswahlen. Ist keine Auswahl gesetzt, bleibt es bei KSA und
	 * isKmChecked wird als Fehlerkennzeichen übernommen.
	 */
	public SN_KSA_UnterSachgebiet(boolean isFs, boolean isFc, boolean isFcVerarbProt, boolean isNotification,
			boolean isCs, boolean isCsVerarbProt, boolean isKmChecked) {
		this();

		// The order gives priority: with isFs and isCs both true the result is FSA, and the CRS
		// flags are ignored.
		if (isFs) {
			this.pb = SN_UtilKSA_TC.FSA_DATEI_KENNUNG;
		} else if (isFc || isFcVerarbProt || isNotification) {
			this.pb = SN_UtilKSA_TC.FTC_DATEI_KENNUNG;
			this.verarbProt = isFcVerarbProt;
			this.notification = isNotification;
		} else if (isCs || isCsVerarbProt) {
			this.pb = SN_UtilKSA_TC.CRS_DATEI_KENNUNG;
			this.verarbProt = isCsVerarbProt;
		} else {
			// fehler is set only when no selection flag led to a sub-area.
			this.fehler = isKmChecked;
		}

	} // end SN_KSAUnterSachgebiet

	public String getPb() {
		return pb;
	}

	public boolean isKm() {
		return SN_UtilKSA_TC.KSA_DATEI_KENNUNG.equals(pb);
	}

	public boolean isFs() {
		return SN_UtilKSA_TC.FSA_DATEI_KENNUNG.equals(pb);
	}

	public boolean isFc() {
		// verarbProt separates isFc from isFcVerarbProt. notification is checked on its own, so
		// isFc and isFcNotification can both be true.
		if (verarbProt || !SN_UtilKSA_TC.FTC_DATEI_KENNUNG.equals(pb)) {
			return false;
		}
		return true;
	}

	public boolean isFcVerarbProt() {
		if (!verarbProt || !SN_UtilKSA_TC.FTC_DATEI_KENNUNG.equals(pb)) {
			return false;
		}
		return true;
	}

	public boolean isFcNotification() {
		if (!notification || !SN_UtilKSA_TC.FTC_DATEI_KENNUNG.equals(pb)) {
			return false;
		}
		return true;
	}

	public boolean isCs() {
		if (verarbProt || !SN_UtilKSA_TC.CRS_DATEI_KENNUNG.equals(pb)) {
			return false;
		}
		return true;
	}

	public boolean isCsVerarbProt() {
		if (!verarbProt || !SN_UtilKSA_TC.CRS_DATEI_KENNUNG.equals(pb)) {
			return false;
		}
		return true;
	}

	public String getVerfahren() {
		if (isFc() || isFcVerarbProt() || isFcNotification()) {
			return SACHGEBIET_FATCA;
		} else if (isFs()) {
			return SACHGEBIET_FSA;
		} else if (isCs() || isCsVerarbProt()) {
			return SACHGEBIET_CRS;
		} else {
			return SACHGEBIET_KSA;
		}
	}

	public boolean isFehler() {
		return fehler;
	}

	/**
	 * Übernimmt die Kennung pb nur, wenn bisher KSA gesetzt ist und pb eine FTC-, FSA- oder CRS-Kennung ist.
	 */
	public void checkAndUpdatePb(String pb) {
		if (isKm() && (SN_UtilKSA_TC.FTC_DATEI_KENNUNG.equals(pb) || SN_UtilKSA_TC.FSA_DATEI_KENNUNG.equals(pb) || SN_UtilKSA_TC.CRS_DATEI_KENNUNG.equals(pb))) {
			// setDefaults clears the two flags before the new identifier is taken over. fehler
			// keeps its value.
			setDefaults();
			this.pb = pb;
		}
	} // end checkAndUpdatePb

	private void setDefaults() {
		this.pb = SN_UtilKSA_TC.KSA_DATEI_KENNUNG;
		this.verarbProt = false;
		this.notification = false;
	}
}
