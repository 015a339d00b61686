/*
 * Deletes aged data in batch: depending on the function code, it removes archive day directories
 * (A), deletes database entries (D), or does both (B), each against its own age in days from the
 * ini file. The constructor parses the command line and the ini file, checks the function code
 * and, for D and B, the system name, and ends the program on any invalid value. It also loads the
 * description and SQL lists from the selection ini. starteAppli turns each age into a yyyyMMdd
 * cutoff through datumErmitteln and passes it to SN_Archivierung for each archive entry and to
 * SN_DBAuswertung.starteLoeschung for the database.
 */
package sn;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import sn.archivierung.SN_Archivierung;
import sn.hilfsklassen.IniFile;
import sn.protokollierung.SN_DBAuswertung;

public class SN_ArchivDeleter
	{
	/**
	 * Cutoff as a yyyyMMdd string, recomputed in starteAppli for each branch; after a B run it
	 * holds the database cutoff.
	 */
	String halteDatum;
	/**
	 * Year, month and day of the last cutoff, written as a side effect of datumErmitteln; month
	 * and day are zero-padded to two digits.
	 */
	String jahr;
	String monat;
	String tag;
	/**
	 * Age in days for archive directories, from ARCHIVIERUNG/ALTERARCHIV; alterDb below is the age
	 * for database entries, from ALTERDB.
	 */
	int alterArchiv = 0;			// Vorbelegung
	int alterDb = 0;				// Vorbelegung
	String iniDateiName = "";
	String sqlName = "";
	/**
	 * Stays empty when only two arguments are given, which the check below rejects for D and B.
	 */
	String sysName = "";
	IniFile iniDatei = null;
	IniFile iniSql = null;
	/**
	 * Parallel lists filled in the same order, so index i of the descriptions belongs to index i
	 * of the SQL texts.
	 */
	Vector beschreibListe = new Vector(20,5);
	Vector sqlListe = new Vector(20,5);
	String archivPfad;
	String funktion = "";
	//============================================================================
	private SN_ArchivDeleter(String [] args)
		{
		// The constructor is private and only main calls it, after main has allowed two or three
		// arguments, so the else branch always sees three.
		if (args.length == 2)
			{
			iniDateiName = args[0];
			funktion = args[1].toUpperCase();
			}
			else
			{
			iniDateiName = args[0];
			funktion = args[1].toUpperCase();
			sysName = args[2].toUpperCase();
			}
		if (!funktion.equals("A") && !funktion.equals("D")&& !funktion.equals("B"))
			{
			System.out.println("FEHLER - Falsche Parametervorgabe!");
			System.out.println("         Funktion nicht <A oder D oder B>");
			System.exit(0);
			}
		// Function A needs no system name; D and B require TEST or PROD, compared after
		// upper-casing, so test and prod on the command line also pass.
		if ((funktion.equals("D") || funktion.equals("B")) && (!sysName.equals("TEST") && !sysName.equals("PROD")))
			{
			System.out.println("FEHLER - Falscher sysName!");
			System.out.println("         <TEST oder PROD>");
			System.exit(0);
			}
		iniDatei = new IniFile(iniDateiName, false);
		archivPfad = iniDatei.getValue("ARCHIVIERUNG", "ARCHIVPFAD");
		try
			{
			// Integer.parseInt throws NumberFormatException for a null, empty or non-numeric
			// value, so any of these ends the program here.
			alterArchiv = Integer.parseInt(iniDatei.getValue("ARCHIVIERUNG", "ALTERARCHIV"));
			}
			catch (NumberFormatException e)
			{
			System.out.println("FEHLER - ALTERARCHIV in iniDatei nicht numerisch!");
			System.exit(0);
			}
		try
			{
			alterDb = Integer.parseInt(iniDatei.getValue("ARCHIVIERUNG", "ALTERDB"));
			}
			catch (NumberFormatException e)
			{
			System.out.println("FEHLER - ALTERDB in iniDatei nicht numerisch!");
			System.exit(0);
			}
		//einlesen der SQLs
		iniSql = new IniFile(iniDatei.getValue("PROTOKOLLIERUNG", "SELEKTIONEN"), false);
		// Each variable name of the BESCHREIBUNG section is also looked up in the SQL section,
		// which keeps both lists aligned.
		String [] tListe = iniSql.getVariables("BESCHREIBUNG");
		int anz = tListe.length;
		for (int i = 0; i < anz; i++)
			{
			beschreibListe.add(iniSql.getValue("BESCHREIBUNG", tListe[i]));
			sqlListe.add(iniSql.getValue("SQL", tListe[i]));
			}
		}
	//============================================================================
	private String datumErmitteln(int halteTag)
		{
		// Counting back with the calendar crosses month and year boundaries correctly; halteTag 0
		// yields today.
		GregorianCalendar cal  = new GregorianCalendar();
		cal.add(Calendar.DATE, -halteTag);
		this.jahr = new Integer(cal.get(Calendar.YEAR)).toString();
		// Calendar.MONTH is zero-based, hence the + 1.
		this.monat = new Integer(cal.get(Calendar.MONTH) + 1).toString();
		this.tag = new Integer(cal.get(Calendar.DATE)).toString();
		if (this.monat.length() == 1)
			{
			this.monat = new StringBuilder("0").append(this.monat).toString();
			}
		if (this.tag.length() == 1)
			{
			this.tag = new StringBuilder("0").append(this.tag).toString();
			}
		// Padding gives a fixed width, e.g. month 9 becomes 09, so for four-digit years the
		// strings compare as text in the same order as the dates.
		return new StringBuilder(jahr).append(monat).append(tag).toString();
		}
	//============================================================================
	void starteAppli()
		{
		// A and B delete archive directories and the D block follows, so B runs both, archive
		// first.
		if (funktion.equals("A") || funktion.equals("B"))
			{
			halteDatum = datumErmitteln(alterArchiv);
			File file = new File(archivPfad);
			// A missing archive path or a plain file skips archive deletion without a message.
			if (file.exists() && file.isDirectory())
				{
				// Every entry of the archive directory is handed over with the cutoff; which
				// entries are removed is decided by loescheTagesverzeichnis.
				File [] liste = file.listFiles();
				if (liste.length > 0)
					{
					for (int i = 0; i < liste.length; i++)
						{
						SN_Archivierung fil = new SN_Archivierung(liste[i], halteDatum);
						fil.loescheTagesverzeichnis();
						}
					}
				}
			}
		if (funktion.equals("D")|| funktion.equals("B"))
			{
			int pstatus = 0;
			// The database cutoff uses its own age, so it can differ from the archive cutoff.
			halteDatum = datumErmitteln(alterDb);
			try
				{
				// null is passed where SN_DBAuswerter passes its window, as this program has none.
				SN_DBAuswertung auswertung = new SN_DBAuswertung(iniDatei, iniSql, null);
				pstatus = auswertung.starteLoeschung(sysName, halteDatum);
				}
				catch (Exception e)
				{
				String fehler = e.getMessage();
				System.out.println(new StringBuilder("Fehler beim Loeschen der DB-Eintr\u00e4ge ").append(fehler).toString());
				}
			}

		}
	//============================================================================
	public static void main(String[] args)
		{
		// Only the count is checked here; the function code and system name are validated in the
		// constructor.
		if (args.length != 2 && args.length != 3)
			{
			System.out.println("FEHLER - Falsche Anzahl Parameter!");
			System.out.println("Syntax bei L\u00f6schen Archivdateien:");
			System.out.println("         iniDatei <Name der IniDatei>");
			System.out.println("         Funktion <A>");
			System.out.println("oder");
			System.out.println("Syntax bei L\u00f6schen Archivdateien und DB:");
			System.out.println("         iniDatei <Name der IniDatei>");
			System.out.println("         Funktion <D oder B>");
			System.out.println("         System <test oder prod>");
			System.exit(0);
			}
		SN_ArchivDeleter archivDeleter = new SN_ArchivDeleter(args);
		archivDeleter.starteAppli();
		}
	}
