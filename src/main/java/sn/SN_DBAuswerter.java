/*
 * Runs database evaluations in one of three modes chosen from the command line. With one argument
 * a dialog mode shows a login and then the SQL dialog; with four, a batch mode runs a named SQL
 * for a system and procedure and exits with its status, and the SQL name ABRECHNUNG selects an
 * accounting mode instead. The constructor loads the ini file and, from the selection ini, the
 * parallel description and SQL lists and the procedure list that the dialog receives. starteAppli
 * creates SN_DBAuswertung with this frame, and setzeTabelle takes result tables, showing them in
 * the dialog or, in batch mode, writing the evaluation buffer to the ERGEBNIS file.
 */
package sn;

import diverse.errorDlg;

import java.awt.HeadlessException;
import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;

import sn.hilfsklassen.IniFile;
import sn.login.OraLogin;
import sn.login.OraMessageBox;
import sn.protokollierung.SN_DBAuswertung;
import sn.protokollierung.SN_SQLDlg;

public class SN_DBAuswerter extends JFrame
{
	public final static String cvsId =
	"$Id: SN_DBAuswerter.java";
	
	/**
	 * Mode codes for aufrufTyp, whose initial 0 means batch until the constructor decides.
	 */
	public final int AUFRUF_BATCH = 0;
	public final int AUFRUF_DIALOG = 1;
	public final int AUFRUF_ABRECHNUNG = 2;
	/**
	 * Compared case-insensitively with the first batch argument.
	 */
	public final String ABRECHNUNG = "ABRECHNUNG";
	SN_DBAuswertung auswertung;
	String archivname = "";
	String datum = "";
	String uhrzeit = "";
	int nachrichtentyp = 0;
	String absender = "";
	String empfaenger = "";
	String ordnungsnummer = "";
	int status = 0;
	String statusbeschreibung = "";
	int aufrufTyp = 0;
	SN_SQLDlg sqlDlg = null;
	String iniDateiName = "";
	String sqlName = "";
	String sysName = "";
	String verfahren = "";
	IniFile iniDatei = null;
	IniFile iniSql = null;
	Vector beschreibListe = new Vector(20,5);
	Vector sqlListe = new Vector(20,5);
	Vector verfahrenListe = new Vector();
	//============================================================================
	public SN_DBAuswerter(String [] args)
		{
		// One argument means dialog mode; otherwise four are expected, in the order SQL name,
		// system, procedure and ini file.
		if (args.length == 1)
			{
			aufrufTyp = AUFRUF_DIALOG;
			}
		if (aufrufTyp == AUFRUF_DIALOG)
			{
			// Parameter ermitteln ...
			iniDateiName = args[0];
			}
			else
			{
			// Parameter ermitteln ...
			aufrufTyp = AUFRUF_BATCH;
			sqlName = args[0].toUpperCase();
			sysName = args[1].toUpperCase();
			verfahren = args[2].toUpperCase();
			iniDateiName = args[3];
			if (sqlName.equalsIgnoreCase(ABRECHNUNG))
				{
				aufrufTyp = AUFRUF_ABRECHNUNG;
				}
			}
		// Initialisierungsdatei auswerten ...
		iniDatei = new IniFile(iniDateiName, false);
		//einlesen der SQLs
		iniSql = new IniFile(iniDatei.getValue("PROTOKOLLIERUNG", "SELEKTIONEN"), false);
		// The same key drives both lookups, so index i of beschreibListe and sqlListe belong
		// together when SN_SQLDlg receives them.
		String [] tListe = iniSql.getVariables("BESCHREIBUNG");
		int anz = tListe.length;
		for (int i = 0; i < anz; i++)
			{
			beschreibListe.add(iniSql.getValue("BESCHREIBUNG", tListe[i]));
			sqlListe.add(iniSql.getValue("SQL", tListe[i]));
			}
		//einlesen der Verfahren
		String [] vListe = iniSql.getVariables("VERFAHREN");
		anz = vListe.length;
		for (int i = 0; i < anz; i++)
			{
			verfahrenListe.add(iniSql.getValue("VERFAHREN", vListe[i]));
			}

		}
	//============================================================================
	public void starteAppli()
		{
		int pstatus = 0;
		try
			{
			auswertung = new SN_DBAuswertung(iniDatei, iniSql, this);
			if (aufrufTyp == AUFRUF_DIALOG)
			    {
			    // Icon auf den Frame setzen
		    	URL imgURL = SN_DBAuswerter.class.getResource("gdvicon.gif");
		    	if (imgURL != null)
		    	    {
					Image icon = new ImageIcon(imgURL).getImage();
					this.setIconImage(icon);
		    	    }
				// The dialog is built before the login but shown only after the login connection
				// has been set on the evaluation.
				sqlDlg = new SN_SQLDlg(this, auswertung, beschreibListe, sqlListe,verfahrenListe);
				// Eintragen der Connection
				Connection connection = null;
				// Locale and look and feel are set before the login window appears.
				setLookAndFeel();
				OraLogin oraLogin = new OraLogin(auswertung.gibDataBaseUrl(), auswertung.gibTreiber());
				connection = oraLogin.getConnection();
				// A null connection, a closed one, or an exception while checking it each end the
				// program with status 1 after a message box.
				if (connection != null)
					{
					try
					{
					    if (connection.isClosed() == true)
					    {
					    	OraMessageBox.showMessage(null, "DB-Connection", "Es konnte keine Connection hergestellt werden !", 
							    	0);
					    	System.exit(1);
					    }
				    }
				    catch (HeadlessException e)
				    {
				    	OraMessageBox.showMessage(null, "DB-Connection", "Es konnte keine Connection hergestellt werden !", 
				    			0);
				    	System.exit(1);
				    }
				    catch (SQLException e)
				    {
				    	OraMessageBox.showMessage(null, "DB-Connection", "Es konnte keine Connection hergestellt werden !", 
				    			0);
				    	System.exit(1);
				    }
			    }
			    else
			    {
				    OraMessageBox.showMessage(null, "DB-Connection", "Es konnte keine Connection hergestellt werden !", 
			    			0);
			    	System.exit(1);
				}
				// The connection comes from the interactive login, not from the ini file, and is
				// handed to the evaluation before the dialog is shown.
				auswertung.setzeConnection(connection);
				sqlDlg.setVisible(true);
				}
				else if (aufrufTyp == AUFRUF_BATCH)
				{
				// Auswertung starten
				pstatus = auswertung.starteAuswertung(sqlName, sysName, verfahren);
				// Batch mode ends the JVM with the status from starteAuswertung, so the caller can
				// test the exit code.
				System.exit(pstatus);
				}
				else
					{
						// Unlike batch mode, the accounting result is not turned into an exit
						// code.
						pstatus = auswertung.steuereAbrechnung(verfahren);
					}
			}
			catch (Exception e)
			{
			e.printStackTrace();
			// Errors from every mode end up in this dialog, batch mode included.
			errorDlg.zeigeFehlerdialog("Auswertung meldet Fehler: " + e.getMessage()
				+ "\nDie Auswertung konnte die Werte nicht aus der INI-Datei lesen (Fehler 0001)"
				+ "\noder nicht auf die angegebene Datenbank zugreifen (Fehler 0002)", SN_DBAuswerter.cvsId);
			}
		}
	//============================================================================
	public void setzeTabelle(DefaultTableModel dtm, DefaultTableColumnModel dtcm)
		{
		// In accounting mode neither branch applies and nothing happens.
		if (aufrufTyp == AUFRUF_DIALOG)
			{
			sqlDlg.setzeTabelle(dtm, dtcm);
			}
			else if (aufrufTyp == AUFRUF_BATCH)
			{
			// Erzeuge Protokollierungsdatei ...
			try
				{
				// The file named by PROTOKOLLIERUNG/ERGEBNIS is overwritten with the whole buffer,
				// written in the platform default encoding; dtm and dtcm are not used in this
				// branch.
				File pbDatei = new File(iniDatei.getValue("PROTOKOLLIERUNG", "ERGEBNIS"));
				FileOutputStream fOS = new FileOutputStream(pbDatei);
				OutputStreamWriter oSW = new OutputStreamWriter(fOS);
				StringBuffer sB = auswertung.gibStringBuffer();
				oSW.write(sB.toString().toCharArray(), 0, sB.length());
				oSW.close();
				}
				catch (Exception e)
				{
				e.printStackTrace();
				System.exit(1);
				}
			}
		}
	//============================================================================
	public static void main(String[] args)
		{

		// Two or three arguments are rejected; exactly four lead to batch or accounting mode.
		if (args.length != 1 && args.length != 4)
			{
			System.out.println("FEHLER - Falsche Anzahl Parameter!");
			System.out.println("Syntax:  <anweisungsName>");
			System.out.println("         System <test / prod>");
			System.out.println("         <Verfahren>");
			System.out.println("         <Name der Initialisierungsdatei>");
			System.out.println("oder");
			System.out.println("Syntax:  <Name der Initialisierungsdatei>");
			System.exit(0);
			}
		SN_DBAuswerter dbAuswert = new SN_DBAuswerter(args);
		dbAuswert.starteAppli();
		}
	//============================================================================
	private static void setLookAndFeel() 
	{
		// Changes the JVM-wide default locale to German, which also affects later formatting.
		Locale.setDefault(new Locale("de", "DE"));
		try 
		{
	        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } 
	    catch (Exception e) 
	    {
	    	OraMessageBox.showMessage(null, "DB-Connection", "Look and Feel konnte nicht umgestellt werden!", 
	    			0);
	    }
	}

	//============================================================================
	static
		{
		// Loading the class already sets the system look and feel once, ignoring failures;
		// setLookAndFeel repeats it in dialog mode with a message on failure.
		try
	            {
	        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	        }
	        catch (Exception ex)
	            {
	            }	}
}
