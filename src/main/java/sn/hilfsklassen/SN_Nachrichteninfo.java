/*
 * Keeps everything known about one message while it is parsed, shown and answered: the raw bytes,
 * the sender and receiver routing data (including the SSE2 variants), reference numbers and dates,
 * plus viewer settings loaded from ini files. Parsing code records attachment and logical-unit
 * offsets, and gibVorsatzUndDaten, gibAnhang, gibNachsatz and gibVorsatzUndDatenLe then cut those
 * pieces out of the same byte array. tauscheAbsEmpf turns the stored routing into the routing for
 * a reply. paramLesen must run before the setters that write back to paramFile (setzeSys,
 * setzeLoesch, setzeLang, setzeSG or setzeDarstellung with saving). setzeMenuBar must run before
 * setzeDirty.
 */
package sn.hilfsklassen;

import diverse.errorDlg;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import sn.nachrichtendarstellung.ApplFabrik;
import sn.nachrichtendarstellung.SN_GDVNachrichtenanzeiger;
import sn.nachrichtendarstellung.SN_Menu;
import sn.nachrichtendarstellung.SN_PrintDruck;
import sn.nachrichtendarstellung.SN_PrintDyn;
import sn.nachrichtendarstellung.SN_PrintHtm;
import sn.nachrichtendarstellung.SN_PrintJFrm;
import sn.nachrichtendarstellung.SN_PrintStr;
import sn.nachrichtendarstellung.SN_PrintTree;
import sn.nachrichtendarstellung.SN_PrintXml;
import sn.steuerung.SN_UtilBAT;
import sn.steuerung.SN_UtilBAT_TC;
import sn.steuerung.SN_UtilFTP;
import sn.steuerung.SN_UtilKSA;
import sn.steuerung.SN_UtilKSA_TC;
import sn.steuerung.SN_UtilKSN;
import sn.steuerung.SN_UtilKVB;
import sn.steuerung.SN_UtilPKV;
import sn.steuerung.SN_UtilRBM;
import sn.steuerung.SN_UtilRBM_TC;
import sn.steuerung.SN_UtilSG;
import sn.steuerung.SN_UtilVVR;
import sn.steuerung.SN_UtilVVR_TC;
import sn.steuerung.SN_UtilZFA;
import sn.steuerung.SN_UtilZFA_TC;

/**
 * Cloning is shallow: a clone shares the byte arrays, vectors, ini files and factories with the
 * original, so changing a shared vector through either object is seen by both.
 */
public class SN_Nachrichteninfo implements Cloneable {
	public static final String cvsId = "$Id: SN_Nachrichteninfo.java,v 1.16 2000/07/14 09:56:19 devuser Exp $";
	// Hilfsklasse fuer die einzelnen Nachrichtenbearbeiter, um aktuelle
	// Werte und Nachrichten gesammelt zu verwalten
	public static final int VU = 3;
	/**
	 * VU and DL are the only type codes that setzeSender and setzeEmpfaenger accept. A type of 0
	 * means no type has been set yet.
	 */
	public static final int DL = 4;
	/**
	 * Return codes. The setters in this class return a literal 0 for success and TYP_UNBEKANNT
	 * when a type code is rejected.
	 */
	public static final int OK = 0;
	public static final int FEHLERART_FALSCH = 1;
	public static final int TYP_UNBEKANNT = 2;
	/**
	 * Section name that ermittleEmpfangsVU uses to look up replacement receivers in the ini file.
	 */
	public static final String EMPFANGSVUDL = "EMPFANGSVUDL";
	public static final String DIREKTANBINDUNG = "DIREKTANBINDUNG";
	/**
	 * Indexes for setzeWPfad and gibWPfad. PFADANHANG (3) is stored in arbPfadBild, so attachment
	 * directories and that path are the same value.
	 */
	public static final int PFADDEFOPEN = 0;
	public static final int PFADEINGABE = 1;
	public static final int PFADAUSGABE = 2;
	public static final int PFADANHANG = 3;
	public static final int PFADSENDEN = 4;

	/**
	 * Length of one fixed record. It is used to cut the trailing record off the message and to
	 * shift attachment offsets. It stays -1 only until the constructor reads it from SN_UtilSG.
	 */
	private int satzLaenge = -1;
	/**
	 * The message currently being worked on. setzeSource replaces its byte array, and
	 * setzeErfNachricht replaces the whole object.
	 */
	SN_Data_Bytearray nachricht = null;
	SN_Data_Bytearray nachrichtXML = null;

	private boolean astVorhanden = false;
	private boolean zaNoetig = false;
	/**
	 * 0 means no branch office is needed. pruefeGstNoetig sets 1 for a ZANOETIG entry of "VU" and
	 * 2 for "VUGST".
	 */
	private int gstNoetig = 0;
	private int senderTyp = 0;
	private int nachrichtenTyp = 0;
	private String senderVUDL = "";
	private String senderVUGDLP = "";
	private int empfaengerTyp = 0;
	private String empfaengerVUDL = "";
	private String empfaengerVUGDLP = "";
	private String empfaengerVUDLZA = "";
	private String empfaengerVUGDLPZA = "";
	private String technischerAbsenderSSE2 = "";
	private String technischerEmpfaengerSSE2 = "";
	private String fachlicherAbsenderSSE2 = "";
	private String fachlicherEmpfaengerSSE2 = "";
	private boolean quittungErwuenschtR2003SSE2 = false;
	private String laenderkennzeichen = "";
	private String amtlKennzeichen = "";
	private String ordnungsnummerDLP = "";
	private String ordnungsnummerOriginalDLP = "";
	private String vuNummerFehlerhafteNachricht = "";
	private String versicherungsscheinNummer = "";
	private String schadennummerVU = "";
	private String aktenzeichenDLP = "";
	private String erstDatum = "";
	private String erstUhrzeit = "";
	private String sendeDatum = "";
	private String sendeUhrzeit = "";
	private String quittungErwuenscht = "0";
	private String schadendatum = "";
	private String release = " ";
	private int anzahlAnfrageAntwort = 1;
	private String vsnr = "";
	private String vuref = "";
	private String vuVersAnfr = "";
	private String queueName = "";
	private String vamVerfahren = "";
	private String absDO = "";
	private String applicationIdData = "";
	private boolean gdvTc = false;
	/**
	 * Attachment descriptors in the order they were added. The index-based accessors below are
	 * 1-based, so index 1 maps to element 0.
	 */
	Vector anhangInfos = null;
	Vector logischeEinheitInfos = null;
	private int letzterAnhang = 1;

	/**
	 * Ini files. Settings changed through setzeSys, setzeLoesch, setzeLang, setzeSG and
	 * setzeDarstellung are written back into paramFile.
	 */
	protected IniFile paramFile, struktFile, werteFile, datenFile, vuFile,
			userFile;
	private SN_UtilSG uFabrik = null;
	private String sachGebiet;
	private String fehlerText;

	private File komplettVerzeichnis = null;
	private File komplettVerzeichnisGEP = null;

	private SN_PrintStr pFabrik;
	private ApplFabrik aFabrik;
	private SN_GDVNachrichtenanzeiger meister;
	private String datenName, struktName, werteName, wunschFile;
	private SN_Menu menuBar;
	private String Darstellung;
	private String Sachgebiet;
	private String erfNT;
	private StringBuffer arbPfadStd, arbPfadEin, arbPfadAus, arbPfadSenden,
			arbPfadBild, ButtonTyp;
	/**
	 * Name of the current message file, also used as the name of its attachment directory. It must
	 * be set before gibNachrDateiName or the deletable setzeAnhangInfo overload is used.
	 */
	private StringBuffer nachrDateiName = null;
	private Image bild;
	private boolean zeigeSystem, willAnhangLoeschen, erfAntwort, refFelder,
			langname;
	private StringBuffer vglSA = new StringBuffer();
	private int vglNr;
	boolean editierbar;
	SN_Data_Bytearray erfNachricht, orgNachricht;
	/**
	 * External viewer processes started for this message. loescheAnhProz destroys them.
	 */
	Vector prozesse = new Vector();
	/**
	 * setzeDirty(-1) turns on the save indicator in the menu bar. Any other value turns it off.
	 */
	int dirty = 1;
	private Vector nTypen = new Vector();
	private SN_ParameterVUDL paramVUDL = null;
	private SN_TeilnehmerDaten teilDaten = null;
	private int nachrichtenLaenge = 0;
	private long start = 0;

	/**
	 * Builds empty message buffers and vectors, then picks the subject-area helper for sG.
	 * satzLaenge is always -1 at this point, so the record length is read from SN_UtilSG once the
	 * helper object exists.
	 */
	public SN_Nachrichteninfo(String sG) {
		nachricht = new SN_Data_Bytearray();
		nachrichtXML = new SN_Data_Bytearray();
		astVorhanden = false;
		zaNoetig = false;
		gstNoetig = 0;
		senderTyp = 0;
		nachrichtenTyp = 0;
		senderVUDL = "";
		senderVUGDLP = "";
		empfaengerTyp = 0;
		empfaengerVUDL = "";
		technischerEmpfaengerSSE2 = "";
		fachlicherEmpfaengerSSE2 = "";
		empfaengerVUGDLP = "";
		laenderkennzeichen = "";
		amtlKennzeichen = "";
		ordnungsnummerDLP = "";
		ordnungsnummerOriginalDLP = "";
		vuNummerFehlerhafteNachricht = "";
		versicherungsscheinNummer = "";
		schadennummerVU = "";
		aktenzeichenDLP = "";
		schadendatum = "";
		anhangInfos = new Vector();
		logischeEinheitInfos = new Vector();
		sachGebiet = sG;
		erzeugeUtilFabrik(sG);
		if (satzLaenge == -1)
			satzLaenge = SN_UtilSG.gibSLaenge();

	}

	/**
	 * Same setup as the one-argument constructor, plus the viewer that owns this object.
	 */
	public SN_Nachrichteninfo(SN_GDVNachrichtenanzeiger anzeiger, String sG) {
		this(sG);
		meister = anzeiger;
		erfNachricht = null;
		wunschFile = null;
	}

	public SN_Data_Bytearray gibNachricht() {
		return nachricht;
	}

	public SN_Data_Bytearray gibNachrichtXML() {
		return nachrichtXML;
	}

	public boolean gibAst() {
		return astVorhanden;
	}

	public void setzeAst(boolean ast) {
		astVorhanden = ast;
	}

	public void setzeAnhangLetzter(int anhang) {
		letzterAnhang = anhang;
	}
	
	public int gibAnhangLetzter() {
		return letzterAnhang;
	}	
	
	public boolean gibZaNoetig() {
		return zaNoetig;
	}

	public int setzeZaNoetig(boolean noetig) {
		zaNoetig = noetig;
		return 0;
	}

	public int gibGstNoetig() {
		return gstNoetig;
	}

	public int setzeGstNoetig(int gst) {
		gstNoetig = gst;
		return 0;
	}

	/**
	 * Resets to 0 first, so a missing or unmatched ZANOETIG entry for vudl leaves no branch office
	 * required. The comparison ignores case.
	 */
	public void pruefeGstNoetig(String vudl, IniFile iniDatei) {
		setzeGstNoetig(0);
		String zaVU = "";
		zaVU = iniDatei.getValue("ZANOETIG", vudl);
		if (zaVU.equalsIgnoreCase("VU"))
			setzeGstNoetig(1);
		if (zaVU.equalsIgnoreCase("VUGST"))
			setzeGstNoetig(2);
	}

	/**
	 * Uses the current receiver number together with gst as the ZA receiver.
	 */
	public void setzeFhlQueue(String gst) {
		setzeEmpfaengerZA(gibEmpfaengerVUDL(), gst);
	}

	public String gibVUGDLPZA() {
		return empfaengerVUGDLPZA;
	}

	public String gibVUDLZA() {
		return empfaengerVUDLZA;
	}

	public String gibSchadendatum() {
		return schadendatum;
	}

	/**
	 * Builds the current date in the given time zone as day, month, year without separators. Month
	 * and day are padded to two digits: a Calendar month index of 2 becomes "03" and day 5 becomes
	 * "05".
	 */
	public void setzeSchadendatum() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("ECT"));
		String jahr = "" + calendar.get(Calendar.YEAR);
		String monat = "" + (calendar.get(Calendar.MONTH) + 1);
		String tag = "" + calendar.get(Calendar.DATE);
		if (monat.length() == 1)
			monat = "0" + monat;
		if (tag.length() == 1)
			tag = "0" + tag;
		String tagesdatum = "";
		tagesdatum += tag + monat + jahr;
		setzeSchadendatum(tagesdatum);

	}

	public int setzeSchadendatum(String datum) {
		schadendatum = datum;
		return 0;
	}

	public int gibSendertyp() {
		return senderTyp;
	}

	public int gibNachrichtentyp() {
		return nachrichtenTyp;
	}

	public int setzeNachrichtentyp(int typ) {
		nachrichtenTyp = typ;
		return 0;
	}

	public String gibRelease() {
		return release;
	}

	public int gibAnzahlAnfrageAntwort() {
		return anzahlAnfrageAntwort;
	}

	public int setzeRelease(String rel) {
		release = rel;
		return 0;
	}

	public String gibSenderVUDL() {
		return senderVUDL;
	}

	public String gibSenderVUGDLP() {
		return senderVUGDLP;
	}

	public int gibEmpfaengertyp() {
		return empfaengerTyp;
	}

	public String gibEmpfaengerVUDL() {
		return empfaengerVUDL;
	}

	public String gibTechnischerAbsenderSSE2() {
		return technischerAbsenderSSE2;
	}

	public String gibFachlichAbsenderSSE2() {
		return fachlicherAbsenderSSE2;
	}

	public String gibTechnischerEmfaengerSSE2() {
		return technischerEmpfaengerSSE2;
	}

	/**
	 * True when the technical receiver is a four-digit number starting with 2 and ending in 98,
	 * with or without a leading D or V.
	 */
	public boolean isZielSSE2() {
		return isDlGdvSSE2(gibTechnischerEmfaengerSSE2());
	}

	public boolean isSenderAusSSE2() {
		return isDlGdvSSE2(gibTechnischerAbsenderSSE2());
	}

	/**
	 * 
	 * @param vudlIn
	 * @return bool
	 */
	public static boolean isDlSSE2(String vudlIn) {
		// After stripping a leading D or V, the result is true only for a four-digit number
		// starting with 2 that does not end in 98. For example, "D2301" gives true and "V2198"
		// gives false.
		String vudl = getVuDlNr(vudlIn);

		if (isVuDlSSE2(vudl) && !vudl.endsWith("98")) {
			return true;
		}

		return false;
	}

	/**
	 * 
	 * @param vudlIn
	 * @return bool
	 */
	public static boolean isDlGdvSSE2(String vudlIn) {
		// The counterpart of isDlSSE2: "V2198" becomes "2198" and gives true, while "2301" gives
		// false.
		String vudl = getVuDlNr(vudlIn);

		if (isVuDlSSE2(vudl) && vudl.endsWith("98")) {
			return true;
		}

		return false;
	}

	/**
	 * 
	 * @param vudlIn
	 *            VU/DL-Nummer, mit oder ohne Praefix V oder D
	 * @return bool
	 */
	public static boolean isVuDlSSE2(String vudlIn) {
		String vudl = getVuDlNr(vudlIn);

		// A null or wrongly sized number gives false. For example, "212" and "23011" both fail the
		// length check.
		if (vudl != null && vudl.length() == 4 && vudl.startsWith("2")) {
			return true;
		}

		return false;
	}

	public static String getVuDlNr(String vudl) {
		// Strips only one leading prefix letter, so "DV12" becomes "V12". Null and an empty string
		// are returned unchanged.
		if (vudl != null && (vudl.startsWith("D") || vudl.startsWith("V"))) {
			return vudl.substring(1);
		} else {
			return vudl;
		}
	}

	public String gibFachlichEmfaengerSSE2() {
		return fachlicherEmpfaengerSSE2;
	}

	public boolean isQuittungErwuenschtR2003SSE2() {
		return quittungErwuenschtR2003SSE2;
	}

	public void setQuittungErwuenschtR2003SSE2(boolean quittungErwuenschtR2003SSE2) {
		this.quittungErwuenschtR2003SSE2 = quittungErwuenschtR2003SSE2;
	}

	public String gibEmpfaengerVUGDLP() {
		return empfaengerVUGDLP;
	}

	/**
	 * An unknown type leaves all sender fields unchanged and returns TYP_UNBEKANNT.
	 */
	public int setzeSender(int typ, String vudl, String vugdlp) {
		switch (typ) {
		case SN_Nachrichteninfo.VU:
		case SN_Nachrichteninfo.DL:
			senderTyp = typ;
			senderVUDL = vudl;
			senderVUGDLP = vugdlp;
			break;
		default:
			return SN_Nachrichteninfo.TYP_UNBEKANNT;
		}
		return 0;
	}

	public int setzeSenderSSE2(int typ, String vudl, String vugdlp, String fachlichAbsenderSSE2, String technischerAbsenderSSE2) {

		// The SSE2 fields are stored even when setzeSender rejects the type. The rejection only
		// shows in the returned code.
		int rc = setzeSender(typ, vudl, vugdlp);

		this.fachlicherAbsenderSSE2 = fachlichAbsenderSSE2;
		this.technischerAbsenderSSE2 = technischerAbsenderSSE2;
		
		return rc;
	}

	public int setzeEmpfaenger(int typ, String vudl, String vugdlp) {
		switch (typ) {
		case SN_Nachrichteninfo.VU:
		case SN_Nachrichteninfo.DL:
			empfaengerTyp = typ;
			empfaengerVUDL = vudl;
			empfaengerVUGDLP = vugdlp;
			break;
		default:
			return SN_Nachrichteninfo.TYP_UNBEKANNT;
		}
		return 0;
	}

	public int setzeEmpfaengerSSE2(int typ, String vudl, String vugdlp, String fachlichEmpfaengerSSE2,
			String technischerEmpfaengerSSE2) {
		// As with the sender, the SSE2 receiver fields are stored regardless of the return code
		// from setzeEmpfaenger.
		int rc = setzeEmpfaenger(typ, vudl, vugdlp);

		this.fachlicherEmpfaengerSSE2 = fachlichEmpfaengerSSE2;
		this.technischerEmpfaengerSSE2 = technischerEmpfaengerSSE2;

		return rc;
	}

	public int setzeEmpfaengerZA(String vudlZA, String vugdlpZA) {
		// The String copy constructor throws on null, so both arguments must be non-null.
		empfaengerVUDLZA = new String(vudlZA);
		empfaengerVUGDLPZA = new String(vugdlpZA);
		return 0;
	}

	public String gibLaenderkennzeichen() {
		return laenderkennzeichen;
	}

	public int setzeLaenderkennzeichen(String lk) {
		laenderkennzeichen = lk;
		return 0;
	}

	public int setzeVSNR(String vsnrv) {
		vsnr = vsnrv;
		return 0;
	}

	public String gibVSNR() {
		return vsnr;
	}

	public int setzeVUReferenz(String vurefv) {
		vuref = vurefv;
		return 0;
	}

	public String gibVUReferenz() {
		return vuref;
	}

	public String gibKennzeichen() {
		return amtlKennzeichen;
	}

	/**
	 * Matches the subject-area code ignoring case. A null or unlisted code leaves uFabrik as it
	 * was, which is null on a new object. SSE, CFM and ANR share one helper class and differ only
	 * in the constructor argument. Each "-TC" code selects its own helper class.
	 */
	public void erzeugeUtilFabrik(String sG) {
		if (sG != null) {
			if (sG.equalsIgnoreCase("SSE"))
				setzeUFabrik(new SN_UtilKSN());
			if (sG.equalsIgnoreCase("CFM"))
				setzeUFabrik(new SN_UtilKSN("CFM"));
			if (sG.equalsIgnoreCase("ANR"))
				setzeUFabrik(new SN_UtilKSN("ANR"));
			if (sG.equalsIgnoreCase("KSA"))
				setzeUFabrik(new SN_UtilKSA());
			if (sG.equalsIgnoreCase("BAT"))
				setzeUFabrik(new SN_UtilBAT());
			if (sG.equalsIgnoreCase("RIS"))
				setzeUFabrik(new SN_UtilZFA());
			if (sG.equalsIgnoreCase("VVR"))
				setzeUFabrik(new SN_UtilVVR());
			if (sG.equalsIgnoreCase("MDF"))
				setzeUFabrik(new SN_UtilRBM());
			if (sG.equalsIgnoreCase("PAK"))
				setzeUFabrik(new SN_UtilPKV());
			if (sG.equalsIgnoreCase("KSA-TC")) {
				setzeUFabrik(new SN_UtilKSA_TC());
			}
			if (sG.equalsIgnoreCase("BAT-TC")) {
			  setzeUFabrik(new SN_UtilBAT_TC());					
			}
			if (sG.equalsIgnoreCase("RIS-TC")) {
			  setzeUFabrik(new SN_UtilZFA_TC());					
			}
			if (sG.equalsIgnoreCase("VVR-TC")) {
				  setzeUFabrik(new SN_UtilVVR_TC());					
			}
			if (sG.equalsIgnoreCase("MDF-TC")) {
				setzeUFabrik(new SN_UtilRBM_TC());					
			}
			if (sG.equalsIgnoreCase("KVB"))
				setzeUFabrik(new SN_UtilKVB());
			if (sG.equalsIgnoreCase("FTP"))
				setzeUFabrik(new SN_UtilFTP());
			
		}
	}

	public void setzeUFabrik(SN_UtilSG uF) {
		uFabrik = uF;
	}

	public SN_UtilSG gibUFabrik() {
		return uFabrik;
	}

	public int setzeKennzeichen(String akz) {
		amtlKennzeichen = akz;
		return 0;
	}

	public String gibOrdnungsnummer() {
		return ordnungsnummerDLP;
	}

	public int setzeOrdnungsnummer(String on) {
		ordnungsnummerDLP = on;
		return 0;
	}

	public String getFehlerText() {
		return fehlerText;
	}

	public void setFehlerText(String fehlerText) {
		this.fehlerText = fehlerText;
	}

	public String gibOriginalOrdnungsnummer() {
		return ordnungsnummerOriginalDLP;
	}

	public int setzeOriginalOrdnungsnummer(String on) {
		ordnungsnummerOriginalDLP = on;
		return 0;
	}

	public String gibVersicherungsscheinnummer() {
		return versicherungsscheinNummer;
	}

	public int setzeVersicherungsscheinnummer(String vsn) {
		versicherungsscheinNummer = vsn;
		return 0;
	}

	public String gibVUNummer() {
		return vuNummerFehlerhafteNachricht;
	}

	public int setzeVUNummer(String vun) {
		vuNummerFehlerhafteNachricht = vun;
		return 0;
	}

	public String gibSchadennummer() {
		return schadennummerVU;
	}

	public int setzeSchadennummer(String sn1) {
		schadennummerVU = sn1;
		return 0;
	}

	public String gibAktenzeichen() {
		return aktenzeichenDLP;
	}

	public int setzeAktenzeichen(String az) {
		aktenzeichenDLP = az;
		return 0;
	}

	public String gibErstDatum() {
		return erstDatum;
	}

	public int setzeErstDatum(String erstDatum) {
		this.erstDatum = erstDatum;
		return 0;
	}

	public int setzeAnzahlAnfrageAntwort(int anzahl) {
		anzahlAnfrageAntwort = anzahl;
		return 0;
	}

	public String gibErstUhrzeit() {
		return erstUhrzeit;
	}

	public int setzeErstUhrzeit(String erstUhrzeit) {
		this.erstUhrzeit = erstUhrzeit;
		return 0;
	}

	public String gibQuittungErwuenscht() {
		return quittungErwuenscht;
	}

	public int setzeQuittungErwuenscht(String quittungErwuenscht) {
		this.quittungErwuenscht = quittungErwuenscht;
		return 0;
	}

	/**
	 * Adds the current message length to a running total instead of replacing it. Call
	 * loescheNachrichtenLaenge to start a new sum.
	 */
	public void setzeNachrichtenLaenge() {
		this.nachrichtenLaenge += this.gibNachricht().bytearray.length;
	}

	public void loescheNachrichtenLaenge() {
		this.nachrichtenLaenge = 0;
	}

	public int gibNachrichtenLaenge() {
		return this.nachrichtenLaenge;
	}

	public void setzeStartZeit() {
		start = System.currentTimeMillis();
	}

	public void loescheStartZeit() {
		start = 0;
	}

	/**
	 * Measures elapsed time from setzeStartZeit. If the start time was never set or was cleared,
	 * the result is the full current epoch time in milliseconds.
	 */
	public long gibVerarbeitungsDauer() {
		long diff = 0;
		diff = System.currentTimeMillis() - start;
		return diff;
	}

	/**
	 * Always returns 0. gstNoetig is reset from the ini file first. zaNoetig becomes true only
	 * when the sender is a DL, the receiver number is blank, and the message type is 1. Any
	 * exception is swallowed, leaving the flags as far as they were set.
	 */
	public final int fuelleZAWerte(IniFile iniDatei) {
		int rueckgabewert = 0;
		try {
			pruefeGstNoetig(this.gibEmpfaengerVUDL(), iniDatei);
			setzeZaNoetig(false);
			if (this.gibSendertyp() == SN_Nachrichteninfo.DL
					&& this.gibEmpfaengerVUDL().trim().length() == 0) {
				if (this.gibNachrichtentyp() == 1) {
					setzeZaNoetig(true);
				}
			}
			
		} catch (Exception e) {
		}

		return rueckgabewert;
	}

	public IniFile gibParamFile() {
		return paramFile;
	}

	public void setzeParamFile(IniFile iF) {
		paramFile = iF;
	}

	public IniFile gibStruktFile() {
		return struktFile;
	}

	public void setzeStruktFile(IniFile iF) {
		struktFile = iF;
	}

	public IniFile gibDatenFile() {
		return datenFile;
	}

	public void setzeDatenFile(IniFile iF) {
		datenFile = iF;
	}

	public IniFile gibWerteFile() {
		return werteFile;
	}

	public void setzeWerteFile(IniFile iF) {
		werteFile = iF;
	}

	public String ermittleEmpfangsVU(String vudl, String gstDlp,
			IniFile iniDatei) {
		// Builds the lookup key. For example, vudl "1234" with gstDlp "7" gives "V1234G7". An
		// empty office leaves just "G", which is dropped, so the key is "V1234".
		String v = "V" + vudl.trim();
		String g = "G" + gstDlp.trim();
		if (g.length() == 1)
			g = "";
		String nummer = v + g;
		String neuVU = "";
		// An empty result counts as no hit. The fallback searches the first five characters,
		// "V1234", so a key without an office is simply looked up twice.
		neuVU = iniDatei.getValue(SN_Nachrichteninfo.EMPFANGSVUDL, nummer);
		// ohne Treffer fuer VU plus Geschaeftsstelle nur mit der VU-Nummer suchen
		if (neuVU.length() == 0)
			if (nummer.length() >= 5)
				neuVU = iniDatei.getValue(SN_Nachrichteninfo.EMPFANGSVUDL,
						nummer.substring(0, 5));
		return neuVU;
	}

	/**
	 * Turns the stored routing into routing for a reply: the old receiver becomes the sender, the
	 * old sender becomes both the ZA receiver and the new receiver, and the SSE2 fields are
	 * swapped. uFabrik must be set, and vudl must be non-null when no sender is stored.
	 */
	public void tauscheAbsEmpf(SN_Data_VUDL vudl, IniFile iniDatei) {

		// Both SSE2 flags are captured before any field is swapped, because the swap below changes
		// what isSenderAusSSE2 and isZielSSE2 would return.
		boolean urspruenglAbsenderSSE2 = isSenderAusSSE2();
		boolean urspruenglEmpfaengerSSE2 = isZielSSE2();
		
		// True when the current sender is an SSE2 DL number (not ending in 98) and the given
		// number is an SSE2 number ending in 98. In that case the new receiver is forced to type
		// DL.
		boolean urspruenglAbsenderSSE2DL = vudl != null && vudl.vudl != null && isDlSSE2(gibSenderVUDL()) && isDlGdvSSE2(vudl.vudl);
		
		String tmpVU = gibSenderVUDL();
		String tmpGSt = gibSenderVUGDLP();
		int tmp = this.gibSendertyp();
		boolean istDL = tmpVU.startsWith("D");
		// Without a stored sender, the given number is used instead. Its first character is read
		// as the D or V prefix and then dropped, and no branch office is kept.
		if (tmpVU.equals("")) {
			istDL = vudl.vudl.startsWith("D");
			tmpVU = new String(vudl.vudl.substring(1));
			tmpGSt = new String("");
		}
		// The reply never asks for an acknowledgement.
		this.quittungErwuenschtR2003SSE2 = false;

		// Swapped before the setzeSender calls, so the getters used there already return the
		// exchanged SSE2 values and pass them through unchanged.
		tauscheFachlicherAbsEmpfSSE2();
		tauscheTechnischerAbsEmpfSSE2();

		this.setzeEmpfaengerZA( tmpVU, tmpGSt);
		// A type of 0 is derived from the prefix: D gives DL, anything else gives VU.
		if (tmp == 0) {
			if (istDL)
				tmp = SN_Nachrichteninfo.DL;
			else {
				tmp = SN_Nachrichteninfo.VU;
			}
		}
		if (urspruenglEmpfaengerSSE2) {
			this.setzeSenderSSE2(this.gibEmpfaengertyp(), this.gibEmpfaengerVUDL(), this.gibEmpfaengerVUGDLP(), this.gibFachlichAbsenderSSE2(), this.gibTechnischerAbsenderSSE2());
		} else {
			this.setzeSender(this.gibEmpfaengertyp(), this.gibEmpfaengerVUDL(), this.gibEmpfaengerVUGDLP());
		}
		// When the old sender was SSE2, the new receiver is typed DL and takes the swapped SSE2
		// receiver values as numbers. If the old sender number started with D, its plain number
		// and office are used instead.
		if (urspruenglAbsenderSSE2) {
			String zielVudl = this.gibTechnischerEmfaengerSSE2();
			String zielGst = this.gibFachlichEmfaengerSSE2();
			if (istDL) {
				zielVudl = tmpVU;
				zielGst = tmpGSt;
			}
			this.setzeEmpfaengerSSE2(SN_Nachrichteninfo.DL, zielVudl, zielGst, this.gibFachlichEmfaengerSSE2(), this.gibTechnischerEmfaengerSSE2());
		} else {
			if (urspruenglAbsenderSSE2DL)
				tmp = SN_Nachrichteninfo.DL;
			this.setzeEmpfaenger(tmp, tmpVU, tmpGSt);
		}
		// Only when neither SSE2 case applied does the subject-area helper work out the receiver,
		// using the given number for both of its number arguments.
		if (!urspruenglAbsenderSSE2 && !urspruenglAbsenderSSE2DL) {
			// ein nicht-SSE ersetzt den technischen Empfaenger, wenn vorher SSE gesetzt
			this.gibUFabrik().extrahiereEmpfaengerQVUDL(vudl, iniDatei, this, vudl);
		}
	}

	public int setzeAnhangInfo(int offset, int laenge) {
		SN_AnhangInfo anhangInfo = new SN_AnhangInfo(offset, laenge);
		anhangInfos.addElement(anhangInfo);
		return 0;
	}
	
	public int setzeAnhangInfo(int offset, int laenge, String nameLang,
			String nameKurz, String suffix, String satznr) {
		SN_AnhangInfo anhangInfo = new SN_AnhangInfo(offset, laenge);
		anhangInfo.setzeDateiInfos(nameLang, nameKurz, suffix, satznr);
		anhangInfos.addElement(anhangInfo);
		return 0;
	}
	
	public void clearAnhangInfos() {
		anhangInfos.clear();
	}
	
	/**
	 * Takes everything from byte 0 up to the first attachment, or, when there are no attachments,
	 * everything except the trailing record. For example, a 1024-byte message with satzLaenge 256
	 * and no attachments gives 768 bytes.
	 */
	public SN_Data_Bytearray gibVorsatzUndDaten() {
		SN_Data_Bytearray daten = new SN_Data_Bytearray();
		int offset = 0;
		int laenge = 0;
		if (anhangInfos.isEmpty()) {
			laenge = nachricht.bytearray.length - (satzLaenge);
		} else {
			laenge = ((SN_AnhangInfo) anhangInfos.elementAt(0)).gibOffset();
		}
		daten.bytearray = new byte[laenge];

		System.out.println("gibVorsatzUndDaten():offset=" + offset + ", laenge="
				+ laenge + " called..");

		System.arraycopy(nachricht.bytearray, offset, daten.bytearray, 0,
				laenge);

		return daten;
	}
	/**
	 * logEinh is 0-based, unlike the attachment accessors. Offset and length come unchanged from
	 * setzeLogischeEinheitInfo.
	 */
	public SN_Data_Bytearray gibVorsatzUndDatenLe(int logEinh) {
		SN_Data_Bytearray daten = new SN_Data_Bytearray();
		int offset = 0;
		int laenge = 0;
		offset = ((SN_LogischeEinheitInfo)logischeEinheitInfos.elementAt(logEinh)).gibOffset();
		laenge = ((SN_LogischeEinheitInfo)logischeEinheitInfos.elementAt(logEinh)).gibLaenge();
		daten.bytearray = new byte[laenge];
		
		System.out.println("gibVorsatzUndDatenLe("+logEinh+"):offset=" + offset + ", laenge="
				+ laenge + " called..");

		System.arraycopy(nachricht.bytearray, offset, daten.bytearray, 0,
				laenge);

		return daten;
	}	

	/**
	 * Copies the last satzLaenge bytes. A message shorter than one record makes arraycopy throw.
	 */
	public SN_Data_Bytearray gibNachsatz() {
		SN_Data_Bytearray daten = new SN_Data_Bytearray();
		daten.bytearray = new byte[satzLaenge];
		System.arraycopy(nachricht.bytearray, nachricht.bytearray.length
				- satzLaenge, daten.bytearray, 0, satzLaenge);
		return daten;
	}

	/**
	 * index is 1-based. With more than one attachment, the stored offset is moved forward by one
	 * record for each attachment after this one. For example, with 3 attachments, satzLaenge 256
	 * and offset 2000, index 1 reads from 2512 and index 3 reads from 2000.
	 */
	public SN_Data_Bytearray gibAnhang(int index) {
		SN_Data_Bytearray daten = new SN_Data_Bytearray();
		SN_AnhangInfo anhangInfo = (SN_AnhangInfo) anhangInfos
				.elementAt(index - 1);
		int offs = 0;
		if (anhangInfos.size() > 1)
			offs = anhangInfo.gibOffset()
					+ (anhangInfos.size() - index) * satzLaenge;
		else
			offs = anhangInfo.gibOffset();
		daten.bytearray = new byte[anhangInfo.gibLaenge()];
		System
				.arraycopy(nachricht.bytearray, offs, daten.bytearray, 0,
						daten.bytearray.length);
		return daten;
	}

	public SN_AnhangInfo gibAnhangInfo(int index) {
		return (SN_AnhangInfo) anhangInfos.elementAt(index - 1);
	}

	public int gibAnzahlAnhaenge() {
		return anhangInfos.size();
	}

	public void addProzess(Process prozess) {
		prozesse.addElement(prozess);
	}

	/**
	 * The stored directory is pName plus a separator. For deletable attachments, the message file
	 * name is inserted between them, which needs setzeNachrDateiName to have been called.
	 */
	public int setzeAnhangInfo(int offset, int laenge, StringBuffer pName,
			StringBuffer dName, boolean loeschbar) {
		SN_AnhangInfo anhangInfo = new SN_AnhangInfo(offset, laenge,
				new StringBuffer(pName + (loeschbar ? gibNachrDateiName() : "")
						+ File.separator), dName, loeschbar);
		anhangInfos.addElement(anhangInfo);
		return 0;
	}

	public StringBuffer gibAnhangName(int index) {
		SN_AnhangInfo anhangInfo = (SN_AnhangInfo) anhangInfos
				.elementAt(index - 1);
		return anhangInfo.gibName(false);
	}

	/**
	 * Converts the given name with nameUmsetzen and compares it, ignoring case, with each entry's
	 * gibName(false) form. It returns the gibName(true) form of the first match, or null when
	 * nothing matches.
	 */
	public StringBuffer gibAnhangName(String name) {
		SN_AnhangInfo anhangInfo = null;
		int anz = anhangInfos.size();
		StringBuffer anhang = new StringBuffer(name);
		String nameUmgesetzt = SN_AnhangInfo.nameUmsetzen(anhang).toString();
		for (int i = 0; i < anz; i++) {
			SN_AnhangInfo kandidat = (SN_AnhangInfo) anhangInfos.elementAt(i);
			if (kandidat.gibName(false).toString().equalsIgnoreCase(
					nameUmgesetzt)) {
				anhangInfo = kandidat;
				break;
			}
		}
		if (anhangInfo != null)
			return anhangInfo.gibName(true);
		else {
			return null;
		}
	}

	/**
	 * Unlike gibAnhangName(String), the name is compared without conversion. Only case is ignored.
	 */
	public SN_AnhangInfo gibAnhangInfo(String name) {
		SN_AnhangInfo anhangInfo = null;
		int anz = anhangInfos.size();
		for (int i = 0; i < anz; i++) {
			anhangInfo = (SN_AnhangInfo) anhangInfos.elementAt(i);
			if (anhangInfo.gibName(false).toString().equalsIgnoreCase(name))
				return anhangInfo;
		}
		return null;
	}

	/**
	 * The file name is the frame title after the first four spaces. A title without them has
	 * indexOf of -1, so the name starts at character 3. The command comes from the KOMMANDO
	 * section; "%datei%" (7 characters) is replaced by the name, otherwise the name is appended
	 * after a space.
	 */
	public void starteKdo(String kdoName) {
		StringBuffer tmp = new StringBuffer(gibAFabrik().gibFrame().getTitle());
		StringBuffer name = new StringBuffer(tmp.substring(tmp.toString()
				.indexOf("    ") + 4));
		try {
			StringBuffer pfad = new StringBuffer(paramFile.getValue(
					"KOMMANDO", kdoName));
			int v;
			Process p;
			if ((v = pfad.toString().indexOf("%datei%")) >= 0) {
				pfad = pfad.replace(v, v + 7, name.toString());
				p = Runtime.getRuntime().exec(pfad.toString());
			} else {
				p = Runtime.getRuntime().exec(
						pfad.toString() + ' ' + name);
			}
			// The process is kept so that loescheAnhProz can end it later.
			prozesse.addElement(p);
		} catch (Exception ex) {
			ex.printStackTrace();
			errorDlg.zeigeFehlerdialog(ex.getMessage(), cvsId);
		}
	}

	/**
	 * Always ends all started processes and forgets the message file name and attachments. Files
	 * are deleted only when attachment deletion is switched on: deletable attachment files first,
	 * then the message's attachment directory. The files go first because a directory can only be
	 * deleted once it is empty.
	 */
	public void loescheAnhProz() {
		File lFile = null;
		SN_AnhangInfo aI = null;
		try {
			int anz = prozesse.size();
			for (int i = 0; i < anz; i++)
				((Process) prozesse.elementAt(i)).destroy();
			prozesse.clear();
			if (gibLoesch()) {
				anz = anhangInfos.size();
				for (int i = 0; i < anz; i++) {
					aI = (SN_AnhangInfo) anhangInfos.elementAt(i);
					if (aI.gibLoeschbar()) {
						lFile = new File(aI.gibName(true).toString());
						lFile.delete();
					}
				}
				if (nachrDateiName != null) {
					lFile = new File(gibWPfad(PFADANHANG)
							+ nachrDateiName.toString());
					lFile.delete();
				}
			}
			nachrDateiName = null;
			anhangInfos.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
			errorDlg.zeigeFehlerdialog(ex.getMessage(), cvsId);
		}
	}

	public SN_GDVNachrichtenanzeiger gibMeister() {
		return meister;
	}

	/**
	 * The order matters. paramFile must exist before the setters that write back to it, the
	 * subject area must be known before its section is read, and the helper object can only be
	 * chosen after that. The boolean settings read here are immediately written back in normalised
	 * JA/NEIN form.
	 */
	public void paramLesen(String pfad) {
		String pfad1;
		paramFile = new IniFile(pfad + "ViewApp.ini", true);
		setzeSG(paramFile.getValue("PARAM", "SG"), false);
		setzeDatenName(paramFile.getValue(gibSG(), "DATENSAETZE"));
		setzeStruktName(paramFile.getValue(gibSG(), "STRUKTUR"));
		setzeWerteName(paramFile.getValue(gibSG(), "WERTE"));
		struktFile = new IniFile(gibStruktName(), false);
		werteFile = new IniFile(gibWerteName(), false);
		datenFile = new IniFile(gibDatenName(), false);
		erzeugeUtilFabrik(gibSG());
		setzeDarstellung(paramFile.getValue("PARAM", "TYP"), false);
		setzeLoesch(paramFile.getValue("PARAM", "ANHANG-LOESCH").equalsIgnoreCase("JA"));
		setzeSys(paramFile.getValue("PARAM", "SYS").equalsIgnoreCase("JA"));
		setzeLang(paramFile.getValue("PARAM", "LANGNAME").equalsIgnoreCase("JA"));
		setzeWPfad(paramFile.getValue("PFADE", "EINGABE"), PFADDEFOPEN);
		setzeWPfad(paramFile.getValue("PFADE", "AUSGABE"), PFADAUSGABE);
		setzeWPfad(paramFile.getValue("PFADE", "SENDEN"), PFADSENDEN);
		setzeWPfad(paramFile.getValue("PFADE", "ANHANG"), PFADANHANG);
		pfad1 = paramFile.getValue("PFADE", "USER");
		leseUserIni(pfad1);
	}

	/**
	 * Loads the shared vu.ini and a per-user file named after the operating-system login, both
	 * from the given directory.
	 */
	public void leseUserIni(String pfad) {
		vuFile = new IniFile(pfad + "vu.ini", true);
		userFile = new IniFile(pfad + gibUser() + ".ini", true);
	}

	public String gibUser() {
		return System.getProperty("user.name");
	}

	// ---------zur Darstellung-------------
	public void setzeDarstellung(String name, boolean akt) {
		// With akt true, the choice is also saved to paramFile. In every case the print factory is
		// rebuilt to match the new display name.
		Darstellung = name;
		if (akt)
			paramFile.setValue("PARAM", "TYP", name);
		try {
			setzePFabrik();
		} catch (Exception ex) {
			ex.printStackTrace();
			errorDlg.zeigeFehlerdialog(ex.getMessage(), cvsId);
		}
	}

	public String gibDarstellung() {
		return Darstellung;
	}

	// -------------Betrachter fuer Anhang---------
	public String gibBetrachterPfad(String name) {
		// Takes the text after the last dot and uppercases it, so "report.v1.pdf" gives "PDF". A
		// name without a dot leaves Ort at -1, and the whole name is used. The viewer path is
		// found in two steps: BETRACHTER maps the extension to a key, and PFADE maps that key to
		// the path.
		String name1;
		int zwOrt;
		int Ort = zwOrt = name.indexOf(".");
		while (zwOrt != -1) {
			Ort = zwOrt;
			zwOrt = name.indexOf(".", Ort + 1);
		}
		name1 = new String(name.substring(Ort + 1).toUpperCase());
		String s = paramFile.getValue("PFADE", paramFile.getValue("BETRACHTER",
				name1));
		return s;
	}

	public String gibDatenName() {
		return datenName;
	}

	public void setzeDatenName(String sP) {
		datenName = sP;
	}

	public String gibStruktName() {
		return struktName;
	}

	public void setzeWerteName(String sP) {
		werteName = sP;
	}

	public String gibWerteName() {
		return werteName;
	}

	public void setzeStruktName(String sS) {
		struktName = sS;
	}

	public void setzePFabrik() {
		// Matching is case-sensitive, unlike erzeugeUtilFabrik. An unknown display name sets
		// pFabrik to null. Only the Druck variant is given this object.
		SN_PrintStr tmp = null;
		if (Darstellung.equals("String"))
			tmp = new SN_PrintStr();
		if (Darstellung.equals("Form"))
			tmp = new SN_PrintJFrm();
		if (Darstellung.equals("HTML"))
			tmp = new SN_PrintHtm();
		if (Darstellung.equals("XML"))
			tmp = new SN_PrintXml();
		if (Darstellung.equals("Dynamisch"))
			tmp = new SN_PrintDyn();
		if (Darstellung.equals("Baumstruktur"))
			tmp = new SN_PrintTree();
		if (Darstellung.equals("Druck"))
			tmp = new SN_PrintDruck(null, this);
		pFabrik = tmp;
	}

	// --------Printfabrik--------------
	public SN_PrintStr gibPFabrik() {
		return pFabrik;
	}

	public void setzePFabrik(SN_PrintStr pF) {
		pFabrik = pF;
	}

	public ApplFabrik gibAFabrik() {
		return aFabrik;
	}

	public void setzeAFabrik(ApplFabrik aF) {
		aFabrik = aF;
	}

	/**
	 * Besides storing the bytes, this sets the input path and, through setzeNachrDateiName,
	 * creates the attachment directory for this message.
	 */
	public void setzeSource(byte[] block, String pfad, String name) {
		nachricht.bytearray = block;
		setzeWPfad(pfad, PFADEINGABE);
		setzeNachrDateiName(name);
	}

	public void setzeSource(byte[] block) {
		nachricht.bytearray = block;
	}

	public byte[] gibSource() {
		return nachricht.bytearray;
	}

	public void setzeSG(String sg, boolean speichern) {
		Sachgebiet = sg;
		if (speichern)
			paramFile.setValue("PARAM", "SG", sg);
	}

	public String gibSG() {
		return Sachgebiet;
	}

	/**
	 * ist Sachgebiet SSE-Variante oder hat sich ein Teilnehmer als SSE-Variante
	 * verhalten, dann gilt TRUE.
	 */
	public boolean isSSEorSSE2() {
		// Checks both subject-area fields, the one from the constructor and the one from the
		// parameter file, as well as the SSE2 acknowledgement flag and the sender and receiver
		// numbers.
		if ("SSE".equalsIgnoreCase(this.sachGebiet) //
				|| "SSE".equalsIgnoreCase(this.Sachgebiet) //
				|| this.quittungErwuenschtR2003SSE2 //
				|| isSenderAusSSE2() //
				|| isZielSSE2() //
		) {
			return true;
		} else {
			return false;
		}
	}

	public void setzeWPfad(String pfad, int index) {
		// An index outside 0 to 4 is ignored.
		switch (index) {
		case 0:
			arbPfadStd = new StringBuffer(pfad);
			break;
		case 1:
			arbPfadEin = new StringBuffer(pfad);
			break;
		case 2:
			arbPfadAus = new StringBuffer(pfad);
			break;
		case 3:
			arbPfadBild = new StringBuffer(pfad);
			break;
		case 4:
			arbPfadSenden = new StringBuffer(pfad);
			break;
		}
	}

	/**
	 * Always appends the platform separator. An index outside 0 to 4 returns null, and a path that
	 * was never set makes toString throw.
	 */
	public String gibWPfad(int index) {
		String name;
		Properties p = System.getProperties();
		name = p.getProperty("file.separator");
		switch (index) {
		case 0:
			return arbPfadStd.toString() + name;
		case 1:
			return arbPfadEin.toString() + name;
		case 2:
			return arbPfadAus.toString() + name;
		case 3:
			return arbPfadBild.toString() + name;
		case 4:
			return arbPfadSenden.toString() + name;
		}
		return null;
	}

	public void setzeSys(boolean zeige) {
		// The value is stored in paramFile straight away, so paramFile must already be loaded.
		zeigeSystem = zeige;
		if (zeige)
			paramFile.setValue("PARAM", "SYS", "JA");
		else
			paramFile.setValue("PARAM", "SYS", "NEIN");
	}

	public boolean gibSys() {
		return zeigeSystem;
	}

	public void setzeMenuBar(SN_Menu jMb) {
		menuBar = jMb;
	}

	public SN_Menu gibMenuBar() {
		return menuBar;
	}

	/**
	 * menuBar must be set first, because the save indicator is updated on every call.
	 */
	public void setzeDirty(int wert) {
		dirty = wert;
		menuBar.zeigeSpeicher(wert == -1);
	}

	public int gibDirty() {
		return dirty;
	}

	public void setzeLoesch(boolean loeschen) {
		willAnhangLoeschen = loeschen;
		if (loeschen)
			paramFile.setValue("PARAM", "ANHANG-LOESCH", "JA");
		else
			paramFile.setValue("PARAM", "ANHANG-LOESCH", "NEIN");
	}

	public boolean gibLoesch() {
		return willAnhangLoeschen;
	}

	public void setzeLang(boolean lang) {
		langname = lang;
		if (lang)
			paramFile.setValue("PARAM", "LANGNAME", "JA");
		else
			paramFile.setValue("PARAM", "LANGNAME", "NEIN");
	}

	public boolean gibLang() {
		return langname;
	}

	public void setzeErfNT(String nt, boolean antwort) {
		erfNT = nt;
		setzeErfAntwort(antwort);
	}

	public String gibErfNT() {
		return erfNT;
	}

	public void setzeErfAntwort(boolean antwort) {
		erfAntwort = antwort;
	}

	public boolean gibErfAntwort() {
		return erfAntwort;
	}

	/**
	 * orgNachricht keeps only the message that was current before the first edited version. Later
	 * calls replace nachricht but leave orgNachricht untouched.
	 */
	public void setzeErfNachricht(SN_Data_Bytearray nachr) {
		if (erfNachricht == null)
			orgNachricht = nachricht;
		nachricht = nachr;
		erfNachricht = nachr;
	}

	public void setzeBild(Image bild) {
		this.bild = bild;
	}

	public void setzeRefFelder(boolean refs) {
		refFelder = refs;
	}

	public boolean gibRefFelder() {
		return refFelder;
	}

	public void setzeVglSA(String sa) {
		vglSA = new StringBuffer(sa);
	}

	public String gibVglSA() {
		return vglSA.toString();
	}

	public void setzeVglNr(int nr) {
		vglNr = nr;
	}

	public int gibVglNr() {
		return vglNr;
	}

	public void setzeEditierbar(boolean wert) {
		editierbar = wert;
	}

	public boolean gibEditierbar() {
		return editierbar;
	}

	public void schreibeAnhaenge(int offset) {
		// Each attachment gets the same base offset before it writes itself using this object.
		for (int i = 0; i < anhangInfos.size(); i++) {
			((SN_AnhangInfo) anhangInfos.elementAt(i)).setzeBasis(offset);
			((SN_AnhangInfo) anhangInfos.elementAt(i)).schreibeAnhang(this);
		}
	}

	public void liesAnhaenge(FileOutputStream fOS) {
		SN_AnhangInfo aI = null;
		// Only attachments that are not deletable are read into the stream.
		for (int i = 0; i < anhangInfos.size(); i++) {
			aI = (SN_AnhangInfo) anhangInfos.elementAt(i);
			if (!aI.gibLoeschbar())
				aI.liesAnhang(this, fOS);
		}
	}

	/**
	 * vuDaten chooses between the VU section of vu.ini and the USER section of the per-user file.
	 * Both files exist only after leseUserIni.
	 */
	public String gibIniWert(boolean vuDaten, String variable) {
		String s;
		if (vuDaten)
			s = vuFile.getValue("VU", variable);
		else
			s = userFile.getValue("USER", variable);
		return s;
	}

	public void setzeIniWert(boolean vuDaten, String variable, String wert) {
		// A null value is ignored, so it cannot clear an entry.
		if (wert != null) {
			if (vuDaten)
				vuFile.setValue("VU", variable, wert);
			else
				userFile.setValue("USER", variable, wert);
		}
	}

	public String gibWunschFile() {
		return wunschFile;
	}

	public void setzeWunschFile(String filename) {
		wunschFile = filename;
	}

	/**
	 * Also creates a directory with this name under the attachment path when it is missing.
	 */
	public void setzeNachrDateiName(String filename) {
		nachrDateiName = new StringBuffer(filename);
		try {
			File f = new File(gibWPfad(PFADANHANG) + filename);
			if (!f.exists())
				f.mkdir();
		} catch (Exception e) {
			e.printStackTrace();
			errorDlg.zeigeFehlerdialog(e.getMessage(), cvsId);
		}
	}

	public String gibNachrDateiName() {
		return nachrDateiName.toString();
	}

	public String gibButtonTyp() {
		return ButtonTyp.toString();
	}

	public void setzeButtonTyp(String bN) {
		ButtonTyp = new StringBuffer(bN);
	}

	/**
	 * Falls back to 11 when SCHRIFT is missing or not an integer.
	 */
	public int gibFontGroesse() {
		String wert;
		int rc = 11;
		wert = paramFile.getValue("PARAM", "SCHRIFT");
		try {
			rc = Integer.parseInt(wert);
		} catch (Exception e) {
		}
		return rc;
	}

	public void clearVectorNT() {
		nTypen.clear();
	}

	public void fuelleVectorNT(String nTyp) {
		nTypen.addElement(nTyp);
	}

	public int gibSizeNtypen() {
		return nTypen.size();
	}

	/**
	 * An out-of-range index returns a single space instead of failing.
	 */
	public String gibElementNtypen(int i) {
		try {
			return (String) nTypen.get(i);
		} catch (Exception e) {
		}
		return " ";
	}

	public void setzeParamVUDL(SN_ParameterVUDL pvudl) {
		paramVUDL = pvudl;
	}

	public SN_ParameterVUDL gibParamVUDL() {
		return paramVUDL;
	}

	public void setzeTeilnehmerDaten(SN_TeilnehmerDaten tD) {
		teilDaten = tD;
	}

	public SN_TeilnehmerDaten gibTeilnehmerDaten() {
		return teilDaten;
	}

	/**
	 * For example, with satzLaenge 256, a unit at offset 256 of length 1000 is stored as offset 0
	 * with length 1256. The unit is also handed the current attachment vector.
	 */
	public void setzeLogischeEinheitInfo(int offset, int laenge) {
		// beginnt die Einheit direkt nach dem Vorsatz, wird der Vorsatz mitgenommen
		if (offset == satzLaenge) {
			offset = 0;
			laenge += satzLaenge;
		}
		SN_LogischeEinheitInfo logischeEinheitInfo = new SN_LogischeEinheitInfo(
				offset, laenge, anhangInfos);
		logischeEinheitInfos.addElement(logischeEinheitInfo);
	}

	public SN_LogischeEinheitInfo gibLogischeEinheitInfo(int logEinhx) {
		SN_LogischeEinheitInfo logischeEinheitInfo = (SN_LogischeEinheitInfo) logischeEinheitInfos
				.elementAt(logEinhx);
		return logischeEinheitInfo;
	}

	public Vector gibLogischeEinheitInfos() {
		return logischeEinheitInfos;
	}

	public void clearLogischeEinheitInfos() {
		logischeEinheitInfos.clear();
	}

	/**
	 * Vector.clone copies only the list, so later adds to the caller's vector do not show here,
	 * but the attachment objects themselves are shared.
	 */
	public void setzeAnhangInfos(Vector anhangInfos) {
		this.anhangInfos = (Vector) anhangInfos.clone();
	}

	/**
	 * 
	 * @return String Die Versicherungsart, 
	 * die die Importdatei
	 * verwenden soll, oder " ", wenn keine gesetzt ist. 
	 */
	public String getVuVersAnfr() {
		// Null and empty both produce a single space.
		if (vuVersAnfr != null
				&& !vuVersAnfr.equals("")) {
			return vuVersAnfr;
		} else {
			return " ";
		}
	}

	/**
	 * @param vuVersAnfr
	 *            Die Versicherungsart, die die Importdatei
	 *            verwenden soll.
	 */
	public void setVuVersAnfr(String vuVersAnfr) {
		this.vuVersAnfr = vuVersAnfr;
	}

	/**
	 * @param queueName
	 *            Name der MQ-Queue, aus der die Nachricht entnommen
	 *            wurde.
	 */
	public void setzeQueueName(String queueName) {
		this.queueName = queueName;
	}

	/**
	 * @return String Name der MQ-Queue, aus der die Nachricht entnommen wurde.
	 */
	public String gibQueueName() {
		return queueName;
	}

	/**
	 * @param vamVerfahren
	 *            Name des vam-Verfahrens der Nachricht
	 * 
	 */
	public void setzeVamVerfahren(String vamVerfahren) {
		// Leading and trailing blanks are removed before storing.
		this.vamVerfahren = vamVerfahren.trim();
	}

	/**
	 * @return String Name des vam-Verfahrens der Nachricht
	 */
	public String gibVamVerfahren() {
		return vamVerfahren;
	}

	/**
	 * Keeps everything after the first five characters, so "ABCDE123" gives "123". Five characters
	 * or fewer give an empty string.
	 */
	public void setzeAbsDO(String pAedo) {
		absDO = "";
		if (pAedo.length() > 5)
			absDO = pAedo.substring(5);
	}

	public String gibAbsDO() {
		return absDO;
	}

	public void setzeSendeDatumUhrzeit(String sendeDatum, String sendeUhrzeit) {
		this.sendeDatum = sendeDatum;
		this.sendeUhrzeit = sendeUhrzeit;
	}

	public String gibSendeDatum() {
		return sendeDatum;
	}

	public String gibSendeUhrzeit() {
		return sendeUhrzeit;
	}

	public void setzeGdvTc() {
		gdvTc = true;
	}

	public boolean gibGdvTc() {
		return gdvTc;
	}

	public void setzeKomplettVerzeichnis(File komplettVerzeichnis,
			File komplettVerzeichnisGEP) {
		this.komplettVerzeichnis = komplettVerzeichnis;
		this.komplettVerzeichnisGEP = komplettVerzeichnisGEP;
	}

	public File gibKomplettVerzeichnis() {
		return komplettVerzeichnis;
	}

	public File gibKomplettVerzeichnisGEP() {
		return komplettVerzeichnisGEP;
	}

	public void setzeApplicationIdData(String fileName) {
		applicationIdData = fileName;
	}

	public String gibApplicationIdData() {
		return applicationIdData;
	}
	
	/**
	 * Compares the trimmed, lowercased extra info of the current message with the file marker
	 * constant. A missing message or missing info gives false. The two methods below work the same
	 * way with other markers.
	 */
	public boolean isSachgebietFSA() {
		SN_Data_Bytearray sndba = this.gibNachricht();

		if (sndba != null && sndba.additionalInfo != null
				&& SN_UtilKSA_TC.FSA_DATEI_KENNUNG.equals(sndba.additionalInfo.trim().toLowerCase()))
			return true;

		return false;
	}

	public boolean isSachgebietFATCA() {
		SN_Data_Bytearray sndba = this.gibNachricht();

		if (sndba != null && sndba.additionalInfo != null
				&& SN_UtilKSA_TC.FTC_DATEI_KENNUNG.equals(sndba.additionalInfo.trim().toLowerCase()))
			return true;

		return false;
	}

	public boolean isSachgebietCRS() {
		SN_Data_Bytearray sndba = this.gibNachricht();

		if (sndba != null && sndba.additionalInfo != null
				&& SN_UtilKSA_TC.CRS_DATEI_KENNUNG.equals(sndba.additionalInfo.trim().toLowerCase()))
			return true;

		return false;
	}
	
	public String getContainedPb() {
		return getContainedPB(this.applicationIdData);
	}

	public String getApplicationIdDataOnlyFilename() {
		return getApplicationIdDataOnlyFilename(this.applicationIdData);
	}

	/**
	 * Only a value of exactly 14 characters after trimming yields a result, namely its last two
	 * characters. For example, "ABCDEFGHIJKL01" gives "01". Any other length gives an empty
	 * string.
	 */
	public static String getContainedPB(String applicationIdData) {
		if (applicationIdData != null && applicationIdData.trim().length() == 14)
			return applicationIdData.trim().substring(12, 14);

		return "";
	}

	/**
	 * Values longer than 12 characters after trimming are cut to their first 12. Shorter values,
	 * and null, are returned as given, without trimming.
	 */
	public static String getApplicationIdDataOnlyFilename(String applicationIdData) {
		if (applicationIdData != null && applicationIdData.trim().length() > 12)
			return applicationIdData.trim().substring(0, 12);

		return applicationIdData;
	}

	/**
	 * Relies on Object.clone, which is why the copy is shallow. Because the class implements
	 * Cloneable, the catch branch does not run in practice.
	 */
	@Override
	public SN_Nachrichteninfo clone() {
		try {
			return (SN_Nachrichteninfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return this;
		}
	}

	/**
	 * Exchanges the business sender and receiver, keeping a null on either side as null on the
	 * other.
	 */
	private void tauscheFachlicherAbsEmpfSSE2() {
		String s1 = null;
		if (this.fachlicherAbsenderSSE2 != null)
			s1 = this.fachlicherAbsenderSSE2.toString();
		String s2 = null;
		if (this.fachlicherEmpfaengerSSE2 != null)
			s2 = this.fachlicherEmpfaengerSSE2;
		this.fachlicherAbsenderSSE2 = null;
		if (s2 != null)
			this.fachlicherAbsenderSSE2 = s2.toString();
		this.fachlicherEmpfaengerSSE2 = null;
		if (s1 != null)
			this.fachlicherEmpfaengerSSE2 = s1.toString();
	}

	/**
	 * Same exchange for the technical SSE2 sender and receiver, which isSenderAusSSE2 and
	 * isZielSSE2 read.
	 */
	private void tauscheTechnischerAbsEmpfSSE2() {
		String s1 = null;
		if (this.technischerAbsenderSSE2 != null)
			s1 = this.technischerAbsenderSSE2.toString();
		String s2 = null;
		if (this.technischerEmpfaengerSSE2 != null)
			s2 = this.technischerEmpfaengerSSE2;
		this.technischerAbsenderSSE2 = null;
		if (s2 != null)
			this.technischerAbsenderSSE2 = s2.toString();
		this.technischerEmpfaengerSSE2 = null;
		if (s1 != null)
			this.technischerEmpfaengerSSE2 = s1.toString();
	}

}
