/*
 * Runs a script file of SQL lines against the database in one transaction and exports query
 * results into a dated directory. The constructor reads the batch properties, connects, switches
 * the schema and opens a log file, then walks the script line by line. Lines that change data are
 * batched, a select line is remembered, and the next line names the output file and an optional
 * header, which runs the query and writes the export. Pending batches are flushed before any other
 * line and at the end, followed by one commit. Failures roll back and exit with status 1.
 */
package sn;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.TimeZone;

import sn.hilfsklassen.MQBatchProperties;
import sn.hilfsklassen.PwVerschluesselung;

public class SN_Abrechnung {

	public static final String PROPERTIESDATEI = "MQBatchProperties.prop";

	private String treiber = "";
	private String urldb = "";
	private String user = "";
	private String password = "";
	private String schema = "";
	private String sqldatei = "";
	private String ausgabePfad = "";
	/**
	 * "JA" in any case turns the header line on; any other value, or none, leaves it off.
	 */
	private String columnNameJaNein = "";
	private String dateiName = "";
	private String columnNames = "";
	private boolean ueberschrift = false;
	private boolean kopf = false;

	private Connection connection = null;
	private Statement statement = null;
	/**
	 * Number of statements queued in the current batch; zero means there is nothing to flush.
	 */
	private int param = 0;
	/**
	 * select holds the remembered query; sel is true while the next non-DML line is expected to be
	 * a select, and false while the file line is expected.
	 */
	private String select = "";
	private boolean sel = true;

	private Writer wrProtokoll = null;
	private BufferedWriter bwrProtokoll = null;

	private static final String TRENNER = System
			.getProperty("file.separator");
	private static final String CSVTRENNER = "||';'||";
	private static final String SEMIKOLON = ";";
	private static final String PROTOKOLL = "protokoll.dat";

	/**
	 * Period values put into script lines; a null setting becomes empty, which turns off the
	 * replacement for that placeholder.
	 */
	private String vonJahr = "";
	private String bisJahr = "";
	private String vonMonat = "";
	private String bisMonat = "";
	/**
	 * Placeholder tokens are replaced case-sensitively, so a line containing VONJAHR gets the
	 * configured vonJahr in its place.
	 */
	private static final String VONJAHR = "VONJAHR";
	private static final String BISJAHR = "BISJAHR";
	private static final String VONMONAT = "VONMONAT";
	private static final String BISMONAT = "BISMONAT";

	public SN_Abrechnung(String properties) {
		super();
		
		MQBatchProperties.setPropertiesFile(properties);

		this.treiber = MQBatchProperties.getDriver(); 
		this.urldb = MQBatchProperties.getDataBaseUrl(); 
		this.user = MQBatchProperties.getUser();
		String pw = MQBatchProperties.getPassword();
		PwVerschluesselung pwv = new PwVerschluesselung();
		this.password = pwv.entschluesseln(pw);
		this.schema = MQBatchProperties.getSchema();
		this.sqldatei = MQBatchProperties.getsqlDatei();
		this.ausgabePfad = MQBatchProperties.getausgabePfad();
		this.columnNameJaNein = MQBatchProperties.getcolumnNameJaNein();
		if (columnNameJaNein == null) {
			ueberschrift = false;
		} else if (columnNameJaNein.toUpperCase().equals("JA")) {
			ueberschrift = true;
		}
		this.vonJahr = MQBatchProperties.getVonJahr();
		if (vonJahr == null) vonJahr = "";
		else vonJahr = vonJahr.trim();
		this.bisJahr = MQBatchProperties.getBisJahr();
		if (bisJahr == null) bisJahr = "";
		else bisJahr = bisJahr.trim();
		this.vonMonat = MQBatchProperties.getVonMonat();
		if (vonMonat == null) vonMonat = "";
		else vonMonat = vonMonat.trim();
		this.bisMonat = MQBatchProperties.getBisMonat();
		if (bisMonat == null) bisMonat = "";
		else bisMonat = bisMonat.trim();
		
		// Only connection, script and output path settings are required; the period and header
		// settings are optional.
		if (this.treiber.isEmpty() 
				|| this.urldb.isEmpty() 
				|| this.user.isEmpty() 
				|| this.password.isEmpty() 
				|| this.schema.isEmpty()
				|| this.sqldatei.isEmpty() 
				|| this.ausgabePfad.isEmpty()) {
			System.out.println("\nProperties-Eintrag DB-Zugrif fehlt!");
			System.out.println("\nDas Programm wird abgebrochen.");
			System.exit(1);
		}
		
		String sql = "";
		try {
			Class.forName(treiber);
			connection = DriverManager.getConnection(urldb, user, password);
			// Autocommit is off, so every batched change in the script is committed together at
			// the end or rolled back on failure.
			connection.setAutoCommit(false);
            statement = connection.createStatement();
            sql = "ALTER SESSION SET CURRENT_SCHEMA = " + schema;
            statement.executeUpdate(sql);
            statement.close();

			
            // The log goes into today's output directory; if that directory cannot be made, the
            // run stops before the script is read.
            File protokoll = erzeugeTagesverzeichnis(PROTOKOLL);
            if (protokoll == null) {
				System.out.println("\nFehler bei der Protokollerstellung!");
				System.out.println("\nDas Programm wird abgebrochen.");
				System.exit(1);
            }
            wrProtokoll = new FileWriter(protokoll); 
			bwrProtokoll = new BufferedWriter(wrProtokoll);
			bwrProtokoll.write("Beginn Protokollierung");
			bwrProtokoll.newLine();
			bwrProtokoll.write(sqldatei);
			bwrProtokoll.newLine();
			statement = connection.createStatement();
			BufferedReader in = new BufferedReader(new FileReader(sqldatei));
			String zeile = null;
			// Every line, including ';' comment lines, is logged verbatim before its placeholders
			// are replaced.
			while ((zeile = in.readLine()) != null) {
				bwrProtokoll.write(zeile);
				bwrProtokoll.newLine();
				if (!zeile.substring(0,1).equals(SEMIKOLON)) {
					// The statement type comes from the line before substitution. Only lines
					// starting with INSERT, UPDATE or DELETE are batched, so a line with leading
					// whitespace takes the select path.
					String zeileGross = zeile.toUpperCase();
					if (vonJahr != null && !vonJahr.isEmpty()) {
						zeile = zeile.replace(VONJAHR, vonJahr);
					}
					if (bisJahr != null && !bisJahr.isEmpty()) {
						zeile = zeile.replace(BISJAHR, bisJahr);
					}
					if (vonMonat != null && !vonMonat.isEmpty()) {
						zeile = zeile.replace(VONMONAT, vonMonat);
					}
					if (bisMonat != null && !bisMonat.isEmpty()) {
						zeile = zeile.replace(BISMONAT, bisMonat);
					}
					if (zeileGross.startsWith("INSERT")
							|| zeileGross.startsWith("UPDATE")
							|| zeileGross.startsWith("DELETE")) {
						statement.addBatch(zeile);
						param++;
					} else {
						// Queued changes run before any select or export, so the query sees them.
						if (param != 0) {
							statement.executeBatch();
							statement.clearBatch();
							param = 0;
						}
						// Die erste Zeile ist das Select, die folgende Zeile Dateiname und Spaltenueberschrift
						if (sel) {
							select = zeile;
							sel = false;
						}
						else {
							// The remembered select runs only when its file line arrives; the
							// column count sets how many values each row writes.
							ResultSet rs = statement.executeQuery(select);
							rs.getMetaData();
							int count = rs.getMetaData().getColumnCount();

							try {
								try {
									kopf = splitteDateinameUndColumnNames(zeile);
									// The header flag is reset from the setting for each output
									// file, since writing a header clears it.
									ueberschrift = "JA".equalsIgnoreCase(columnNameJaNein);
									File ausgabe = erzeugeTagesverzeichnis(dateiName);
									// If the dated directory cannot be made, every change so far
									// is rolled back and the run stops.
									if (ausgabe == null) {
										bwrProtokoll.write("Programmabbruch: Fehler bei der Dateierstellung " + dateiName);
										bwrProtokoll.close();
										connection.rollback();
										System.exit(1);
									}
									bwrProtokoll.write("Datei/Spalten: " + zeile);
									bwrProtokoll.newLine();									
									Writer wr = new FileWriter(ausgabe); 
									BufferedWriter bwr = new BufferedWriter(wr);
									// Each row becomes one line with its column values written
									// back to back and no separator; a null value is left out of
									// the file and noted in the log.
									while (rs.next()) {
										for (int i = 1; i <= count; i++) {
											// The header is written at the first cell of each
											// non-empty result, and only if the file line lists
											// columns.
											if (ueberschrift) {
												ueberschrift = false;
												if (kopf) {
													bwr.write(columnNames);		
													bwr.newLine();																							
												}
											}
											if (rs.getObject(i) != null) {
												bwr.write(rs.getObject(i).toString());
											} else {
												bwrProtokoll.write("Nullwert!");
											}
										}
										bwr.newLine();
									}
									sel = true;
									bwr.close();
									wr.close();
								} catch (IOException e) {
									bwrProtokoll.write("Programmabbruch 1: " + zeile);
									bwrProtokoll.close();
									connection.rollback();
									System.exit(1);
								}
								sel = true;
							} catch (Exception e) {
								bwrProtokoll.write("Programmabbruch 2: " + e.toString());
								bwrProtokoll.close();
								e.printStackTrace();
								connection.rollback();
								System.exit(1);
							}
						}
					}
				}
			}
			in.close();
			// Changes queued after the last select are flushed here so they are part of the
			// commit.
			if (param != 0) {
				statement.executeBatch();
				statement.clearBatch();
				param = 0;
			}
			connection.commit();
    		statement.close();
    		connection.close();
			bwrProtokoll.write("Ende Protokollierung");
			bwrProtokoll.newLine();
			bwrProtokoll.write("Programm SN_Abrechnung fehlerfrei beendet");
			bwrProtokoll.close();;
			wrProtokoll.close();

			System.out.println("Programm SN_Abrechnung fehlerfrei beendet");
		} catch (Exception s) {
			System.out.println("Programmabbruch 3 ");
			s.printStackTrace();
			try {
				if (bwrProtokoll != null) bwrProtokoll.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				connection.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			System.exit(1);
		}
		
	}

	/**
	 * Splits at the first space after trimming. "daten.csv A;B" sets dateiName "daten.csv" and
	 * columnNames "A;B" and returns true. Without a space the whole line is the file name,
	 * columnNames keeps its previous value, and it returns false.
	 */
	private boolean splitteDateinameUndColumnNames(String zeile) {
		zeile = zeile.trim();
        int spalte = zeile.indexOf(" ");
        if (spalte != -1) {
            dateiName = zeile.substring(0, spalte);
            columnNames = zeile.substring(spalte + 1, zeile.length());
            return true;
        }
        else {
            dateiName = zeile;
        	return false;
        }
	}

	/**
	 * Appends the date as yyyyMMdd, taken in the ECT time zone ID, directly to ausgabePfad, so a
	 * subdirectory results only if ausgabePfad ends in a separator. Month and day are padded, for
	 * example month 3 becomes "03". Only the last directory level is created, and null is returned
	 * if that fails. The returned file itself is not created here, and the date is read afresh on
	 * every call.
	 */
	private File erzeugeTagesverzeichnis(String dateiName) {
		File ausgabe = null;
		Calendar calendar = Calendar.getInstance(TimeZone
				.getTimeZone("ECT"));
		String jahr = "" + calendar.get(Calendar.YEAR);
		String monat = "" + (calendar.get(Calendar.MONTH) + 1);
		String tag = "" + calendar.get(Calendar.DAY_OF_MONTH);
		if (monat.length() == 1) 		{
			monat = "0" + monat;
		}
		if (tag.length() == 1) 		{
			tag = "0" + tag;
		}
		
		String pfad = ausgabePfad + jahr + monat + tag;
		File verzeichnis = new File(pfad);
		if (verzeichnis.isDirectory() || verzeichnis.mkdir()) {
			ausgabe = new File(verzeichnis, dateiName);
			ausgabe.exists();
		}
		return ausgabe;
	}

	/**
	 * Uses the argument as the properties path only if there is exactly one; a missing file ends
	 * the run with status 1.
	 */
	public static void main(String[] args) {

		String propertiesDatei = PROPERTIESDATEI;
		if (args.length == 1) {
			propertiesDatei = args[0];
		}

		try {
			File properties = new File(propertiesDatei);
			if (!properties.exists()) {
				System.out.println("\nPropertiesdatei existiert nicht!");
				System.out.println("\nDas Programm wird abgebrochen.");
				System.exit(1);
			}
		} catch (Exception e) {
			System.out.println("\nEs ist ein Fehler aufgetreten:");
			System.out.println(e.toString());
			System.out.println("\nDas Programm wird abgebrochen.");
			System.exit(1);
		}

		new SN_Abrechnung(propertiesDatei);
	}
}
