/*
 * Finds partners in the database that the values ini file does not list yet, and writes them to a
 * target file. The constructor does all the work in order. It reads and checks the dialog
 * properties and saves a timestamped backup of the ini. It then loads the three ini sections into
 * maps and queries mqteilnehmer for the configured system. Unknown partner numbers go into the
 * new* maps and are written out in three sections. A missing setting, an empty section or a
 * database failure ends the process with exit status 1.
 */
package sn;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeMap;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.MQDialogProperties;
import sn.hilfsklassen.PwVerschluesselung;

public class GetNewWerte {

	/**
	 * Default properties file, used by main unless exactly one argument is given.
	 */
	public static final String PROPERTIESDATEI = "MQDialogProperties.prop";

	private String treiber = "";
	private String urldb = "";
	private String user = "";
	private String password = "";
	private String schema = "";
	private String werteini = "";	
	private String werteiniKopie = "";	
	/**
	 * A database row counts only if its service column equals one of these entries.
	 */
	private String [] werteverfahren = null;
	private String zieldateiwerte = "";
	private String dbsystem = "";
	private Connection connection = null;
	
	private TreeMap<String, String> hvuNummern = new TreeMap<String, String>();  // <VUNummer, VUName>
	private TreeMap<String, String> hdlSchluessel = new TreeMap<String, String>();  // <DLSchluessel, VUName>
	private TreeMap<String, String> hdienstleisterNummer = new TreeMap<String, String>();  // <Dienstleisternummer, VUName>
	/**
	 * Partner numbers found in the database but absent from the ini, mapped to partner name; as
	 * TreeMaps they write their keys in sorted order.
	 */
	private TreeMap<String, String> newVUNummer = new TreeMap<String, String>();
	private TreeMap<String, String> newDLSchluessel = new TreeMap<String, String>(); 
	private TreeMap<String, String> newDienstleisternummer = new TreeMap<String, String>();
	
		
	/**
	 * Scratch values for the current mqteilnehmer row, overwritten on every loop pass.
	 */
	private String dbService = "";
	private String dbPtyp = "";
	private String dbPartnernr = "";
	private String dbPartnername = "";

	private static final String SELECT_STERN_FROM_MQTEILNEHMER = "select * from mqteilnehmer where system = ?";

	public GetNewWerte(String properties) {
		super();
		MQDialogProperties.setPropertiesFile(properties);

		this.treiber = MQDialogProperties.getDriver(); 
		this.urldb = MQDialogProperties.getDataBaseUrl(); 
		this.user = MQDialogProperties.getUser();
		String pw = MQDialogProperties.getPassword();
		PwVerschluesselung pwv = new PwVerschluesselung();
		// The stored password is decrypted first, so the empty check below tests the decrypted
		// value.
		this.password = pwv.entschluesseln(pw);
		this.schema = MQDialogProperties.getSchema();
		this.werteini = MQDialogProperties.getWerteIni();		
		this.werteiniKopie = MQDialogProperties.getWerteIniKopie();	
		// With no copy name configured, "werte.ini" becomes "werte_old_.ini".
		if(this.werteiniKopie == null) {
			if(this.werteini != null && !this.werteini.isEmpty()) {
				if(this.werteini.toLowerCase().endsWith(".ini")) {
					// The match ignores case, but indexOf finds the first ".ini", so "a.ini.ini"
					// would become "a_old_.ini".
					int e = this.werteini.toLowerCase().indexOf(".ini");
					this.werteiniKopie = this.werteini.substring(0,e) + "_old_.ini";
				}
			}
		}
		// endet der Name auf .ini, wird der Zeitstempel davor eingefuegt
		if(this.werteiniKopie != null && this.werteiniKopie.toLowerCase().endsWith(".ini")) {
			// Example: "werte_old_.ini" becomes "werte_old__" plus twelve timestamp digits plus
			// ".ini"; two runs within the same minute get the same name.
			int e = this.werteiniKopie.toLowerCase().indexOf(".ini");
			this.werteiniKopie = this.werteiniKopie.substring(0,e) + "_" + getTimestamp() + ".ini";				
		}
		this.zieldateiwerte = MQDialogProperties.getZielDateiWerte();	
		this.werteverfahren = MQDialogProperties.getWerteverfahren();
		this.dbsystem = MQDialogProperties.getDbSystem().toUpperCase();
		// werteiniKopie is not part of this check and stays null when no copy is configured and
		// werteini does not end in ".ini".
		if (this.treiber.isEmpty() 
				|| this.urldb.isEmpty() 
				|| this.user.isEmpty() 
				|| this.password.isEmpty() 
				|| this.schema.isEmpty()
				|| this.zieldateiwerte.isEmpty() 
				|| this.werteini.isEmpty()
				|| werteverfahren.length == 0
				|| dbsystem.isEmpty()) {
			System.out.println("\nProperties-Eintrag DB-Zugrif fehlt!");
			System.out.println("\nDas Programm wird abgebrochen.");
			System.exit(1);
		}
		// The backup object is built from the copy name and the original name, and it is saved
		// before iniDateiWerte is opened.
		IniFile iniDateiWerteKopie = new IniFile(this.werteiniKopie, this.werteini, true); // Original-Datei
		iniDateiWerteKopie.saveFile();
		iniDateiWerteKopie = null;
		
		IniFile iniDateiWerte = new IniFile(this.werteini, true);
		// Lies die aktuellen Daten aus der Ini ein
		String[] vuNummern = iniDateiWerte.getVariables("VU-Nummern");
		// Each of the three sections needs at least one entry; an empty section aborts with exit
		// status 1.
		if (vuNummern.length == 0){
			System.out.println("\nEs konnten keine [VU-Nummern] aus der WerteIni eingelesen werden!");
			System.out.println("\nDas Programm wird abgebrochen.");
			System.exit(1);
		}
		for (String vuNummer: vuNummern){
			hvuNummern.put(vuNummer, iniDateiWerte.getValue("VU-Nummern", vuNummer));
		}
		String[] dlSchluessel = iniDateiWerte.getVariables("DL-Schluessel");
		if (dlSchluessel.length == 0){
			System.out.println("\nEs konnten keine [DL-Schluessel] aus der WerteIni eingelesen werden!");
			System.out.println("\nDas Programm wird abgebrochen.");
			System.exit(1);
		}
		for (String dlSchluesselKey: dlSchluessel){
			hdlSchluessel.put(dlSchluesselKey, iniDateiWerte.getValue("DL-Schluessel", dlSchluesselKey));
		}
		String[] dienstleisterNummer = iniDateiWerte.getVariables("Dienstleisternummer");
		if (dienstleisterNummer.length == 0){
			System.out.println("\nEs konnten keine [Dienstleisternummer] aus der WerteIni eingelesen werden!");
			System.out.println("\nDas Programm wird abgebrochen.");
			System.exit(1);
		}
		for (String dienstleisterNr: dienstleisterNummer){
			hdienstleisterNummer.put(dienstleisterNr, iniDateiWerte.getValue("Dienstleisternummer", dienstleisterNr));
		}
		
		String sql = "";
		PreparedStatement pst = null;
		
		
		try {
			// Loads the configured JDBC driver, then switches the session schema so the
			// unqualified table name in the query resolves there.
			Class.forName(treiber);
			connection = DriverManager.getConnection(urldb, user, password);
            Statement statement = connection.createStatement();
            sql = "ALTER SESSION SET CURRENT_SCHEMA = " + schema;
            statement.executeUpdate(sql);
            statement.close();

			sql = SELECT_STERN_FROM_MQTEILNEHMER;
			pst = connection.prepareStatement(sql);
			pst.setString(1, this.dbsystem);
			ResultSet rs = pst.executeQuery();
			// A row matters only when its service equals a configured procedure. A type "D" row is
			// checked against the DL-Schluessel keys only, and every other type against the
			// VU-Nummern keys. Example: a "D" row with partner "12" that is missing from
			// DL-Schluessel adds "12" to newDLSchluessel and "0012" to newDienstleisternummer.
			while (rs.next()) {
				dbService = rs.getString(3);
				dbPtyp = rs.getString(4);
				dbPartnernr = rs.getString(5);
				dbPartnername = rs.getString(7);		
				// A null name is stored as empty, so its output line reads "key = ".
				if (dbPartnername == null) dbPartnername = "";
				for (String verfahren : werteverfahren) {
					if (dbService.equals(verfahren)) {
						if (dbPtyp.equals("D")) {
							if (hdlSchluessel.get(dbPartnernr) == null) {
								newDLSchluessel.put(dbPartnernr, dbPartnername);
								newDienstleisternummer.put(formatMitNullenLinks(dbPartnernr, 4), dbPartnername);
							}
						} else {
							if (hvuNummern.get(dbPartnernr) == null) {
								newVUNummer.put(dbPartnernr, dbPartnername);
							}
						}
					}
				}
			}
			rs.close();
			pst.close();
			connection.close();
			
			PrintWriter out = null;
			try {
				FileWriter fwt = new FileWriter(zieldateiwerte);
				BufferedWriter bw = new BufferedWriter(fwt);
				out = new PrintWriter(bw);
				
				// The sections are written in this fixed order, each header even when it has no
				// entries, and every entry is also passed to iniDateiWerte.setValue.
				String headline = "DL-Schluessel";
				out.println("[" + headline + "]");
				for (String elem : newDLSchluessel.keySet()) {
					out.println(elem + " = " + newDLSchluessel.get(elem));
					iniDateiWerte.setValue(headline, elem, newDLSchluessel.get(elem));
				}
				headline = "Dienstleisternummer";
				out.println("");
				out.println("[" + headline + "]");			
				for (String elem : newDienstleisternummer.keySet()) {
					out.println(elem + " = " + newDienstleisternummer.get(elem));
					iniDateiWerte.setValue(headline, elem, newDienstleisternummer.get(elem));
				}
				headline = "VU-Nummern";
				out.println("");
				out.println("[" + headline + "]");			
				for (String elem : newVUNummer.keySet()) {
					out.println(elem + " = " + newVUNummer.get(elem));
					iniDateiWerte.setValue(headline, elem, newVUNummer.get(elem));
				}
			} catch (IOException e) {
				System.err.println("Error creating file!");
				
			} finally {
				if (out != null) {
					out.close();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ex) {
				}
			}
			System.exit(1);
		}				

	}

	/**
	 * Prepends zeros until the string is len long: ("12", 4) gives "0012", "12345" comes back
	 * unchanged, and "" becomes "0000".
	 */
	public String formatMitNullenLinks(String value, int len) {
		String result = value;
		while (result.length() < len) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * Uses the argument as the properties path only if there is exactly one; a missing file exits
	 * with status 1.
	 */
	public static void main(String[] args) {

		String propertiesDatei = PROPERTIESDATEI;
		if (args.length == 1) {
			propertiesDatei = args[0];
		}

		try {
			File properties = new File(propertiesDatei);
			if (!properties.exists()) {
				System.out.println("FEHLER - Propertiesdatei existiert nicht! " + propertiesDatei);
				System.exit(1);
			}
		} catch (Exception e) {
			System.out.println("\nEs ist ein Fehler aufgetreten:");
			System.out.println(e.toString());
			System.out.println("Das Programm wird abgebrochen.");
			System.exit(1);
		}

		new GetNewWerte(propertiesDatei);
	}

	/**
	 * Formats the current time as yyyyMMddHHmm, which is twelve digits to the minute; the preset
	 * value is returned only if formatting throws.
	 */
	public static String getTimestamp() {
		String lfdnrTime = "201910240000";

		Date datum = new GregorianCalendar().getTime();
		if (datum != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
			try {
				lfdnrTime = formatter.format(datum);
			} catch (Exception exc) {}
		}
		return lfdnrTime;
	}
	
}
