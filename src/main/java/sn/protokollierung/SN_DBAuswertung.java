/*
 * Runs evaluation and deletion SQL statements taken from an INI file against the protocol
 * database, and turns query results into Swing table models that are handed to an SN_DBAuswerter.
 * Statement text is built by replacing placeholder tokens inside StringBuffers in place, with user
 * input quote-escaped. Every other evaluation overload ends in the single-statement
 * starteAuswertung, which also appends descriptions from a second INI to sender, recipient and
 * message-type keys. One overload then regroups the rows into a cross table with one column per
 * month. steuereAbrechnung runs daily, monthly and quarterly batch statements for the previous
 * day, and the last table model is kept so gibStringBuffer can export it as tab-separated text.
 */
package sn.protokollierung;

import diverse.errorDlg;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import sn.SN_DBAuswerter;
import sn.hilfsklassen.IniFile;

/**
 * Auswertung Datenbank
 *
 * class SN_DBAuswertung
 * 
 */

 
 
public class SN_DBAuswertung extends SN_Protokollierung {
	public static final String cvsId = "$Id: SN_DBAuswertung.java";
	public static final int modulcode = 5;
	
	/**
	 * The limit applies to header names and cell values alike.
	 */
	static final int BREITE = 30;	// Spaltenbreite fuer Exportieren
	private static final String TAG 	= "TAG";
	private static final String	MONAT	= "MONAT";
	private static final String QUARTAL = "QUARTAL";
	/**
	 * Placeholders in the TAG, MONAT and QUARTAL statements: start date, end date and procedure,
	 * replaced in dbAuswerten.
	 */
	private final String DATUM			= "%datum%";
	private final String DATUMBIS		= "%datumbis%";
	private final String SERVICE		= "%service%";

	/**
	 * Column and data model of the latest result; every query replaces them, and the cross-table
	 * overload swaps dtm for its regrouped model.
	 */
	DefaultTableColumnModel dtcm;
	DefaultTableModel dtm;
	IniFile meinIniSql;
	IniFile meinIniSn;
	String testName;
	String prodName;
	SN_DBAuswerter meister	= null;
	/**
	 * 1-based JDBC positions of the sender, recipient and message type columns in the current
	 * result, or -1 if the result has no such column.
	 */
	int iAbs				= -1;
	int iEmpf				= -1;
	int iNT					= -1;
	/**
	 * Number of leading key columns in the cross table (3 when the message type is included) and
	 * number of month columns after them.
	 */
	int auswumfang			= 0;
	int neuespalten			= 0;
	/**
	 * Month number of the first cross-table column; gibIndex sets it as a side effect.
	 */
	int startmm				= 0;
	boolean kreuztabelle	= false;
	/**
	 * Two-digit strings for today and for yesterday, filled by steuereAbrechnung.
	 */
	private String heuteTag		= null;
	private String heuteMonat	= null;
	private String heuteJahr	= null;
	private String vglTag		= null;
	private String vglMonat		= null;
	private String vglJahr		= null;
	
/**
 * Konstruktor, eine gueltige IniFile muss uebergeben werden
 * @param iniDatei IniFile
 * @throws Exception
 */
	public SN_DBAuswertung(
			IniFile iniDatei, 
			IniFile iniSql, 
			SN_DBAuswerter m) throws Exception {

		super(iniDatei);
		
		// TEST and PROD give the schema or system names that replace %1%; meinIniSn is opened from
		// the file named under PROTOKOLLIERUNG/WERTE and supplies key descriptions.
		meinIniSql = iniSql;
		meister = m;
		testName = meinIniSql.getValue(SN_Auswert_CONST.SYSTEM, SN_Auswert_CONST.TEST);
		prodName = meinIniSql.getValue(SN_Auswert_CONST.SYSTEM, SN_Auswert_CONST.PROD);
		meinIniSn = new IniFile(iniDatei.getValue(SN_Auswert_CONST.PROTOKOLLIERUNG, SN_Auswert_CONST.WERTE), false); 
		
	} /* konstruktor */

	
    /**
     * Returns 0 on success and 4 if the statement cannot be created or the query fails. Only a
     * failed query shows an error dialog.
     */
    public int starteAuswertung(StringBuffer sql, boolean testSys, String verfahren) 
 	{
 		int rueckgabewert = 0;
 		oeffneConnection();
 		try {
 			statement=connection.createStatement();
 		} catch(Exception e) {
 			schliesseConnection();
 			return rueckgabewert = 4;
 		}

 		// ersetzeWert edits the buffer in place, so the second call sees the first replacement and
 		// sqlAnweisung ends up holding both.
 		String sqlAnweisung = ersetzeWert(sql, SN_Auswert_CONST.DELIM1, testSys ? testName : prodName);
 		sqlAnweisung = ersetzeWert(sql, SN_Auswert_CONST.DELIMSG, verfahren);
 		try {
 			ResultSet resultSet = statement.executeQuery(sqlAnweisung);
 			int i;
 			int ispalten;
 			ResultSetMetaData rsmd = resultSet.getMetaData();
 			ispalten = rsmd.getColumnCount();
 			dtcm = new DefaultTableColumnModel();
 			dtm = new DefaultTableModel();
 			// Reset so that key positions from an earlier result do not carry over when a column
 			// is absent.
 			iAbs = iEmpf = iNT = -1;
 			for (i = 1;i <= ispalten;i++) {
 				String spname=rsmd.getColumnName(i);
 				dtm.addColumn(spname);
 				if (spname.equalsIgnoreCase(SN_Auswert_CONST.EMPFAENGER)) {
 					iEmpf = i;
 				}
 				if (spname.equalsIgnoreCase(SN_Auswert_CONST.ABSENDER)) {
 					iAbs = i;
 				}
 				if (spname.equalsIgnoreCase(SN_Auswert_CONST.NACHRICHTENTYP)) {
 					iNT = i;
 				}
 				// TableColumn model indexes are 0-based, while JDBC columns are 1-based.
 				TableColumn col = new TableColumn(i - 1);
 				col.setHeaderValue(spname);
 				dtcm.addColumn(col);
 			}
 			while (resultSet.next()) {
 				String wert;
 				String []objects = new String [ispalten];
 				for (i = 1;i <= ispalten;i++) {
 					wert = resultSet.getString(i);
 					// NULL becomes an empty string, so every cell is a non-null String and gets no
 					// key lookup.
 					if (wert == null) wert = "";
 					objects[i-1] = wert;
 					if (!wert.equals("")) {
 						if (i == iEmpf || i == iAbs) 
 						{
 							// D keys: 10 characters are looked up as PKV numbers; otherwise they
 							// go to the DL section with length capped at 3, so "D1234" tries the
 							// full value and then "12".
 							if (wert.substring(0,1).equalsIgnoreCase("D")) {
 								int laenge = wert.length();
 								if (laenge == 10) {
	 								objects [i - 1] = schluesselErsetzen(SN_Auswert_CONST.KRANKENVU, wert, laenge);
 								} else {
 									if (laenge > 3) {
 										laenge = 3;
 									}
 									objects [i - 1] = schluesselErsetzen(SN_Auswert_CONST.DL, wert, laenge); 
 								}
 							}
 							// V keys: 11 characters go to Anbieter numbers and 10 to PKV numbers.
 							// From 5 characters on, the VU section is used with length 5, so the
 							// fallback key is characters 1 to 4; shorter values stay unchanged.
 							if (wert.substring(0,1).equalsIgnoreCase("V")) {
 								int laenge = wert.length();
 								if (laenge == 11) 
 								{
 									objects [i - 1] = schluesselErsetzen(SN_Auswert_CONST.ANBIETER, wert, laenge);
 								} else if (laenge == 10) {
 									objects [i - 1] = schluesselErsetzen(SN_Auswert_CONST.KRANKENVU, wert, laenge);
 								} else if (laenge >= 5) {
 									laenge = 5;
 									objects [i - 1] = schluesselErsetzen(SN_Auswert_CONST.VU, wert, laenge);
 								} else {
 									objects [i - 1] = wert;
 								}
 							}
 						} else if (i == iNT)
 	 					{
 	 						// Message types are left-padded with zeros to three digits, e.g. "5"
 	 						// becomes "005", and "05" is then the fallback key.
 	 						if (wert.length() == 0) {
 	 							objects[i - 1] = "000" + wert;
 	 						} else if (wert.length() == 1) {
 	 							objects[i - 1] = "00" + wert; 
 	 						} else if (wert.length() == 2)	{
 	 							objects[i-1] = "0" + wert;
 	 						}
 	 						int laenge = objects[i - 1].length();
 	 						objects[i - 1] = schluesselErsetzen(SN_Auswert_CONST.NT, objects[i - 1], laenge);
 	 					}	 							 								
	 				}
 				}
 				dtm.addRow(objects);
 			}
 			resultSet.close();
 			meister.setzeTabelle(dtm, dtcm);
 		}catch(Exception e) {
 			e.printStackTrace();
 			errorDlg.zeigeFehlerdialog((java.lang.String)("FEHLER: SQL-Exception : '"+e+"' bei Statement \n'"+sql.toString()+"'"),cvsId);
 			schliesseConnection();
 			return rueckgabewert = 4;
 		}
 		schliesseConnection();

 		return rueckgabewert;
 	}
 	
 	/**
 	 * If any of the four fields is only blanks (two for a month, four for a year), VONBIS is
 	 * replaced by the unrestricted SQLW1 clause. Otherwise the SQLW period clause is filled with
 	 * the four values and inserted there.
 	 */
 	public int starteAuswertung(StringBuffer sql, String abmm, String abjjjj, String bismm, String bisjjjj, boolean testSys, String verfahren) {
 		int rc = 0;

 		if (abmm.equals("  ") || abjjjj.equals("    ") || bismm.equals("  ") || bisjjjj.equals("    ")) 
 		{
 			StringBuffer sqle = new StringBuffer(meinIniSql.getValue(SN_Auswert_CONST.SQL, "SQLW1"));
 			String sqlAnweisung = ersetzeWert(sql, SN_Auswert_CONST.DELIMVONBIS, sqle.toString());
	 		StringBuffer sb = new StringBuffer(sqlAnweisung);
	 		rc = starteAuswertung(sb, testSys, verfahren);

 		} else {
 			StringBuffer sqle = new StringBuffer(meinIniSql.getValue(SN_Auswert_CONST.SQL, "SQLW"));
 			String sqlAnweisung = ersetzeWert(sqle, SN_Auswert_CONST.DELIMVONMM, abmm);
 			sqlAnweisung						= ersetzeWert(sqle, SN_Auswert_CONST.DELIMVONJJ, abjjjj);
 			sqlAnweisung						= ersetzeWert(sqle, SN_Auswert_CONST.DELIMBISMM, bismm);
 			sqlAnweisung						= ersetzeWert(sqle, SN_Auswert_CONST.DELIMBISJJ, bisjjjj);
 			String sqlAnweisung1 = ersetzeWert(sql, SN_Auswert_CONST.DELIMVONBIS, sqlAnweisung);
 			StringBuffer sb = new StringBuffer(sqlAnweisung1);
 			rc = starteAuswertung(sb, testSys, verfahren);
 		}
 		return rc;
 	}

 	
 	/**
 	 * Runs the statement with executeUpdate and returns 0 on success and 4 on failure, like the
 	 * query variant.
 	 */
 	public int starteLoeschung(StringBuffer sql, boolean testSys) {
 		int rueckgabewert = 0;
 		oeffneConnection();
 		try {
 			statement = connection.createStatement();
 		} catch(Exception e) {
 			schliesseConnection();
 			return rueckgabewert = 4;
 		}

 		String sqlAnweisung = ersetzeWert(sql, SN_Auswert_CONST.DELIM1, testSys ? testName : prodName);
 		sqlAnweisung = ersetzeWert(sql, SN_Auswert_CONST.DELIMSG, verfahren);
 		try {
 			statement.executeUpdate(sqlAnweisung);
 		} catch(Exception e) {
 			e.printStackTrace();
 			errorDlg.zeigeFehlerdialog((java.lang.String)("FEHLER: SQL-Exception : '"+e+"' bei Statement \n'"+sql.toString()+"'"),cvsId);
 			schliesseConnection();
 			return rueckgabewert = 4;
 		}
 		schliesseConnection();
 	 	return rueckgabewert;	
 	}
 	
 	/**
 	 * Builds SQLS + "(" + the non-empty sender, recipient and date conditions joined by AND or OR
 	 * + SQLV + ")" + SQLO. Each condition is an INI template whose "?" is replaced by the
 	 * quote-escaped input. With all three inputs empty, only SQLV stands inside the parentheses.
 	 */
 	public int starteAuswertung(String abs, String empf, String datum, boolean sollUnd, boolean testSys, String verfahren) 
 	{
 		StringBuffer sql  = new StringBuffer(meinIniSql.getValue(SN_Auswert_CONST.SQL, "SQLS"));
 		StringBuffer sqlv = new StringBuffer(meinIniSql.getValue(SN_Auswert_CONST.SQL, "SQLV"));
 		StringBuffer sqlo = new StringBuffer(meinIniSql.getValue(SN_Auswert_CONST.SQL, "SQLO"));

 		sql.append("(");
 		
 		if (!abs.equals("")) {
 			sql.append(" " + ersetzeBedingung(abs, SN_Auswert_CONST.SQL, "SQLA", "?"));
 		}
 		if (!empf.equals("")) {
 			if (!abs.equals("")) {
 				sql.append(sollUnd ? " AND " : " OR ");
 			}
 			sql.append(" " + ersetzeBedingung(empf, SN_Auswert_CONST.SQL, "SQLE", "?"));
 		}
 		if (!datum.equals("")) {
 			if (!abs.equals("") || !empf.equals("")) {
 				sql.append(sollUnd ? " AND " : " OR ");
 			}
 			sql.append(" " + ersetzeBedingung(datum, SN_Auswert_CONST.SQL, "SQLD", "?"));
 		}
 		sql.append(" " + sqlv.toString());
 		sql.append(")");
 		sql.append(" " + sqlo.toString());
 
 		int rc = starteAuswertung(sql, testSys, verfahren);
 		
 		return rc;

 	}

 	/**
 	 * After the query, the raw rows are regrouped so each run of consecutive rows with the same
 	 * key gives one output row with a count per month of the period. Rows of one key must come one
 	 * after another to be summed into a single row.
 	 */
 	public int starteAuswertung(StringBuffer sql, int umfang, String abmm, String abjjjj, String bismm, String bisjjjj, boolean testSys, String verfahren) {
 		int rc = 0;
 		auswumfang = umfang;
 		// Must run before the query, since it sets startmm for the month headers built below.
 		neuespalten= gibIndex(abmm, abjjjj, bismm, bisjjjj);
 		String sqlAnweisung = ersetzeWert(sql, SN_Auswert_CONST.DELIMVONMM, abmm);
 		sqlAnweisung						= ersetzeWert(sql, SN_Auswert_CONST.DELIMVONJJ, abjjjj);
 		sqlAnweisung						= ersetzeWert(sql, SN_Auswert_CONST.DELIMBISMM, bismm);
 		sqlAnweisung						= ersetzeWert(sql, SN_Auswert_CONST.DELIMBISJJ, bisjjjj);
 		StringBuffer sb = new StringBuffer(sqlAnweisung);
 		rc = starteAuswertung(sb, testSys, verfahren);
 		// On failure or an invalid period the raw query result stays as the shown table.
 		if (rc != 0 || neuespalten == 0) {
 			return rc;
 		}
 		DefaultTableColumnModel dtcm1 = new DefaultTableColumnModel();
 		DefaultTableModel dtm1 = new DefaultTableModel();	
 		// Only the key columns are carried over by header name; the year, month and count columns
 		// are replaced by month columns.
 		for (int i = 0;i < dtcm.getColumnCount();i++) {
 			TableColumn tc = dtcm.getColumn(i);
 			String header = (String)tc.getHeaderValue();
 			
 			if (header.equalsIgnoreCase(SN_Auswert_CONST.NACHRICHTENTYP) || header.equalsIgnoreCase(SN_Auswert_CONST.ABSENDER) || header.equalsIgnoreCase(SN_Auswert_CONST.EMPFAENGER)) {
 				dtcm1.addColumn(tc);
 				dtm1.addColumn(header);
 			}
 		}
 		int max = auswumfang + neuespalten;
 		// The new columns get model indexes from auswumfang upward, right after the key columns.
 		// startmm wraps after 12, so a start at 11 with three columns gives 11, 12, 01.
 		for (int j = auswumfang + 1;j <= max;j++) {
 			TableColumn tc = new TableColumn(j - 1);
 			if (startmm > 12) {
 				startmm = 1;
 			}
 			String monat = new Integer(startmm).toString();
 			if (monat.length() == 1) {
 				monat = "0"+monat;
 			}
 			tc.setHeaderValue(monat);
 			dtcm1.addColumn(tc);
 			dtm1.addColumn(monat);
 			startmm++;
 		}
 		String vnt		= "";
 		String vabs		= "";
 		String vempf	= "";
 		String vjahr	= "";
 		String vmonat	= "";
 		boolean erst	= true;
 		int index		= 0;
 		int summe[]     = new int[neuespalten];
 		Vector zeilen = dtm.getDataVector();
 		for (int i = 0;i < zeilen.size();i++) {
 			Vector zeile = (Vector)zeilen.elementAt(i);
 			String nt = "";
 			// ix shifts positions by one when there is no message type column in front: without it
 			// the row is sender, recipient, year, month, count at 0 to 4, and with it these move
 			// one place right.
 			int ix = 1;
 			if (umfang == 3) {
 				nt = (String)zeile.elementAt(0);
 				ix = 0;
 			}
 			String abs = (String)zeile.elementAt(1 - ix);
 			String empf = (String)zeile.elementAt(2 - ix);
 			String jahr = (String)zeile.elementAt(3 - ix);
 			String monat = (String)zeile.elementAt(4 - ix);
 			String anzahl = (String)zeile.elementAt(5 - ix);

 			boolean wechsel = true;
 			if (umfang == 3) {
 				if (nt.equals(vnt) && abs.equals(vabs) && empf.equals(vempf)) {
 					wechsel = false;
 				}
 			} else {
 				if (abs.equals(vabs) && empf.equals(vempf)) {
 					wechsel = false;	
 				}
 			}
 			if (wechsel) {	// anderen Absender oder anderen Empfaenger
 				wechsel = false;
 				// A key change closes the previous group, writes its sums as a row, and starts
 				// summing for the new key with the current row.
 				if (!erst) {
 					Vector zeilewr = new Vector();
 					int ind = 1;
 					if (umfang == 3) {
 						zeilewr.add (0, vnt);
 						ind = 0;
 					}
 					zeilewr.add (1 - ind, vabs);
 					zeilewr.add (2 - ind, vempf);
 					int start = 3 - ind;
 					for (int k = 0;k < summe.length;k++) {
 						Integer wert = new Integer(summe[k]);
 						zeilewr.add(start, wert.toString());
 						start++;
 					}

 					dtm1.addRow(zeilewr);
 					// Summen fuer die naechste Gruppe zuruecksetzen
 					for (int ia = 0;ia < neuespalten;ia++) {
 						summe[ia] = 0;
 					}
 					vnt = nt;
 					vabs = abs;
 					vempf = empf;
 					vjahr = jahr;
 					vmonat = monat;
 					// These later gibIndex calls reset startmm, which no longer matters because
 					// the headers already exist.
 					index = gibIndex(abmm, abjjjj, monat, jahr);
 					if (index != 0) {
 						int anz = gibAnzahl(anzahl);
 						if (anz != 0) {
 							summe[index - 1] = summe[index - 1] + anz;
 						}
 					}
 				} else {
 					erst = false;
 					vnt = nt;
 					vabs = abs;
 					vempf = empf;
 					vjahr = jahr;
 					vmonat = monat;
 					index = gibIndex(abmm, abjjjj, monat, jahr);
 					if (index != 0) {
 						int anz = gibAnzahl(anzahl);
 						if (anz != 0) {
 							summe[index - 1] = summe[index - 1] + anz;
 						}
 					}
 				}
 			} else { // gleicher Absender/Empfaenger
 				// Both branches add the count at the row's month offset; the second only records
 				// the new year and month first.
 				if (jahr.equals(vjahr) && monat.equals(vmonat)) {
 					index = gibIndex(abmm, abjjjj, monat, jahr);
 					if (index != 0) {
 						int anz = gibAnzahl(anzahl);
 						if (anz != 0) {
 							summe[index - 1] = summe[index - 1] + anz;
 						}
 					}
 				} else {
 					vjahr = jahr;
 					vmonat = monat;
 					index = gibIndex(abmm, abjjjj, monat, jahr);
 					if (index != 0) {
 						int anz = gibAnzahl(anzahl);
 						if (anz != 0) {
 							summe[index - 1] = summe[index - 1] + anz;
 						}
 					}
 				}
 			}
 		}
 		// Writes the last open group. If the query returned no rows, this adds one row with empty
 		// keys and zero sums.
 		Vector zeilewr = new Vector();
 		int iv = 1;
 		if (umfang == 3) {
 			zeilewr.add (0, vnt);
 			iv = 0;
 		}
 		zeilewr.add (1 - iv, vabs);
 		zeilewr.add (2 - iv, vempf);
 		int start = 3 - iv;
 		for (int k = 0;k < summe.length;k++) {
 			Integer wert = new Integer(summe[k]);
 			zeilewr.add(start, wert.toString());
 			start++;
 		}
 		dtm1.addRow(zeilewr);
 		// Keeps the cross table as dtm so gibStringBuffer exports it instead of the raw result.
 		dtm = dtm1;
 		meister.setzeTabelle(dtm1, dtcm1);
 		return rc;
 	}

	/**
	 * Returns the number of months from the start to the end month, both included, or 0 if the end
	 * lies before the start or a value is not numeric. For example, start month 11 and end month 2
	 * one year later give jj = 12, mm = 3 and index 4.
	 */
	public int gibIndex(String abMonat, String abJahr, String bisMonat, String bisJahr) {
		int index = 0;
		startmm = 0;
		try {
			int abjj = Integer.valueOf(abJahr).intValue();
			int bisjj = Integer.valueOf(bisJahr).intValue();
			int jj = (bisjj - abjj)*12;
			int abm = Integer.valueOf(abMonat).intValue();
			int bism = Integer.valueOf(bisMonat).intValue();
			startmm	= abm;
			int mm = bism + jj - abm;
			if (jj < 0 || mm < 0) {
				return index;
			}
			index = mm + 1;
		} catch(Exception e) {
			return index;
		}
		return index;
	}
	
	/**
	 * Non-numeric or null text counts as 0.
	 */
	public int gibAnzahl(String anzahl) {
		int anz = 0;
		try {
			anz = Integer.valueOf(anzahl).intValue();
		} catch(Exception e) {}
		return anz;
	}

	/**
	 * parameterlose Auswahl eines Standardstatements aus der SQL-Ini
	 * @param sqlName Schluessel des Statements im Abschnitt SQL
	 * @param sysName Systemname, TEST fuer das Testsystem
	 * @param verfahren Verfahren
	 * @return Rueckgabewert der Auswertung
	 */
 	public int starteAuswertung (String sqlName, String sysName, String verfahren)
 	{
 		StringBuffer sql = new StringBuffer(meinIniSql.getValue(SN_Auswert_CONST.SQL, sqlName));
 		// Only the exact system name TEST selects the test system.
 		return starteAuswertung (sql, sysName.equals(SN_Auswert_CONST.TEST), verfahren);
 	}
 	
	/**
	 * loeschen anhand Datum
	 * @param sysName Systemname, TEST fuer das Testsystem
	 * @param delDatum Datum fuer die Loeschbedingung
	 * @return Rueckgabewert der Loeschung
	 */
	public int starteLoeschung(String sysName, String delDatum)
 	{
 		StringBuffer sql = new StringBuffer(meinIniSql.getValue(SN_Auswert_CONST.SQL, "SQLL"));
 		sql.append("(");
 		sql.append(" " + ersetzeBedingung(delDatum, "SQL", "SQLDD", "?"));
 		sql.append(")");
 		return starteLoeschung(sql, sysName.equals(SN_Auswert_CONST.TEST));
 	}

	/**
	 * Takes the template from the given section and key and replaces each occurrence of the
	 * placeholder with the quote-escaped value.
	 */
	private String ersetzeBedingung(String wert, String abschnitt, String such, String schluessel) {
 		StringBuffer sB = new StringBuffer(meinIniSql.getValue(abschnitt, such));
 		return ersetzeWert(sB, schluessel, maskiereHochkomma(wert));
 	} /* ersetzeBedingung */

 	/**
 	 * Doubles each single quote so the value stays inside an SQL string literal, e.g. a'b becomes
 	 * a''b.
 	 */
 	private String maskiereHochkomma(String wert) {
 		StringBuffer sB = new StringBuffer();
 		for (int i = 0; i < wert.length(); i++) {
 			char c = wert.charAt(i);
 			if (c == '\'') {
 				sB.append('\'');
 			}
 			sB.append(c);
 		}
 		return sB.toString();
 	} /* maskiereHochkomma */
 
 	/**
 	 * Replaces every occurrence in the caller's buffer and searches again from the start each
 	 * time, so the value must not contain the key or the loop never ends. Callers may ignore the
 	 * returned string, since the buffer itself changes.
 	 */
 	private String ersetzeWert(StringBuffer sB, String schluessel, String wert) {
 		int ort		= sB.toString().indexOf(schluessel);
 		int laenge	= schluessel.length();
 		while (ort != -1) {
 			sB.delete(ort, (ort+laenge));
 			sB.insert(ort, wert);
 			ort = sB.toString().indexOf(schluessel);
 		}
 		return sB.toString();
 	} /* ersetzeWert */
 
 // eigene Schluesselreplacements 	
 	private String schluesselErsetzen(String abschnitt, String wert, int laenge) {
 		String s = "";
 		s = meinIniSn.getValue(abschnitt,wert.toString());
 		if (s != "") {
 			return wert+" "+s;
 		}
 		s = meinIniSn.getValue(abschnitt,wert.substring(1,laenge).toString());
 		if (s != "") {
 			return wert+" "+s;
 		}
 		return wert;
 	}
 	
 	/**
 	 * Needs a result in dtm first. Writes the header line, then one line per row, with cells
 	 * separated by tabs, lines ended by CR LF, and each cell cut to BREITE characters.
 	 */
 	public StringBuffer gibStringBuffer() {
 		StringBuffer ergBuffer = new StringBuffer();
 		int ispalten = dtm.getColumnCount();
 		for (int i = 0;i < ispalten;i++) {
 			if (i > 0) {
 				ergBuffer.append(SN_Auswert_CONST.TAB);
 			}
 			StringBuffer sB = new StringBuffer();
 			sB.append(dtm.getColumnName(i));
 			int ort = sB.length();
 			ergBuffer.append(sB.substring(0,(ort>BREITE ? BREITE : ort)));
 		}
 		ergBuffer.append(SN_Auswert_CONST.CR + SN_Auswert_CONST.LF);
 		int jzeilen = dtm.getRowCount();
 		for (int j = 0; j < jzeilen;j++) {
 			for (int i = 0; i < ispalten;i++) {
 				if (i > 0) {
 					ergBuffer.append(SN_Auswert_CONST.TAB);
 				}
 				StringBuffer sB = new StringBuffer();
 				String	wert = (String)dtm.getValueAt(j,i);
 				sB.append(wert);
 				int ort = sB.length();
 				ergBuffer.append(sB.substring(0,(ort>BREITE ? BREITE : ort)));
 			}
 			ergBuffer.append(SN_Auswert_CONST.CR + SN_Auswert_CONST.LF);
 		}
 		return ergBuffer;
 	}

 	
 	/**
 	 * Startfunktion zur Auswertung der Abrechnung.
 	 * Je nach Datum (Tag, 1. eines Monats, Quartalsbeginn)
 	 * werden die entsprechenden SQLs ausgefuehrt.
 	 * Die SQLs werden der entsprechenden INI entnommen.
 	 */
 	public int steuereAbrechnung(String verfahren) {
 		this.verfahren = verfahren;
 		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("ECT"));
		Date akt = calendar.getTime();
 		heuteMonat 	= mache2stellig(""+(calendar.get(Calendar.MONTH) + 1));
		heuteJahr 	= ""+calendar.get(Calendar.YEAR);
 		heuteTag 	= mache2stellig(""+calendar.get(Calendar.DAY_OF_MONTH));
		// Yesterday is taken as the current instant minus 24 hours; every run works on that day
		// and on its month and year.
		akt.setTime(akt.getTime() - 24*3600*1000);
 		calendar.setTime(akt);
		vglJahr 	= ""+calendar.get(Calendar.YEAR);
 		vglMonat 	= mache2stellig(""+(calendar.get(Calendar.MONTH) + 1));
 		vglTag		= mache2stellig(""+calendar.get(Calendar.DAY_OF_MONTH));

 		dbAuswerten(TAG, vglTag, vglMonat, vglJahr);
		
	// jetzt sammeln wir fuer den Monat
 		if (heuteTag.equals("01")) 
 		{
 			dbAuswerten (MONAT, vglTag, vglMonat, vglJahr);
 			if (heuteMonat.equals("01")
 				|| heuteMonat.equals ("04")
 				|| heuteMonat.equals ("07")
 				|| heuteMonat.equals ("10")) 
 			{
	 			dbAuswerten (QUARTAL, vglTag, vglMonat, vglJahr);			
 			}
 		}

 		return 0;
 	}
 	
 	/**
 	 * Uses the existing connection without opening it. Runs every statement of the INI section
 	 * named by typ as one batch in one transaction and rolls it back on an SQLException.
 	 */
 	private void dbAuswerten(String typ, String vglTag, String vglMonat, String vglJahr) {
 		String abTag	= null;
 		String abMonat	= null;
 		if (typ.equals(TAG)) {
 			abTag = vglTag;
 			abMonat = vglMonat;
 		} else if (typ.equals (MONAT)) {
 			abTag = "01";
 			abMonat = vglMonat;
 		} else if (typ.equals (QUARTAL)) {
 			abTag = "01";
 			// The quarter starts two months before yesterday's month, e.g. month 03 gives 01, or
 			// 12 gives 10 in yesterday's year.
 			abMonat = mache2stellig (String.valueOf(Integer.parseInt(vglMonat) - 2));
 		}
 		String[] kdo = meinIniSql.getVariables(typ);
 		try {
            connection.setAutoCommit(false);
 			Statement s = connection.createStatement();
 			int[] updateCounts = null;
 			for (int i = 0; i < kdo.length; i++) {
 				StringBuffer anweisung = new StringBuffer(meinIniSql.getValue(typ, kdo[i]));
 				// Dates are written as dd.mm.yyyy; the buffer is changed in place, so the return
 				// values are not needed.
 				ersetzeWert(anweisung, DATUM, abTag + "." + abMonat + "." + vglJahr);
 				ersetzeWert(anweisung, DATUMBIS, vglTag + "." + vglMonat + "." + vglJahr);
 				ersetzeWert(anweisung, SERVICE, verfahren);
 				s.addBatch(anweisung.toString());
 			}
 			updateCounts = s.executeBatch();
			connection.commit();
 			// Prints each statement's update count with its INI key; the counts come in batch
 			// order, which matches kdo.
 			for (int i = 0; i < updateCounts.length; i++ ) {
 				System.out.println (updateCounts[i] + ": " + kdo[i]);
 			}
 		}
 		catch (SQLException e) 
 		{
 			System.out.println (e.getMessage());
 			e.printStackTrace();
 			try {
  				connection.rollback();								// UNDO
  			} catch (SQLException e1) 
  			{	 				
 				System.out.println (e.getMessage());
 				e1.printStackTrace();
  			}
 		}
 	}
 	
 	private String mache2stellig(String wert) {
 		if (wert.length() == 1) {
 			return "0" + wert;
 		}
 		return wert;
 	}

}
