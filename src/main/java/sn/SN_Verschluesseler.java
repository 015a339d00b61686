/*
 * Encrypts an archive directory tree using settings from one INI file. The subject area SG must be
 * PAK or KSA, and only PAK passes a fixed header length to the encryption. The public key and
 * archive path come from section ARCHIVIERUNG, and SN_Kodierung.archivRekursivVerschluesseln does
 * the work; a nonzero return code gives exit status 1.
 */
package sn;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Kodierung;

public class SN_Verschluesseler {
	
	/**
	 * Header length handed to the encryption for PAK; KSA passes 0 instead.
	 */
	private static final int PAKHEADERLAENGE = 348;

	public static void main(String[] args) {
		
		System.out.println(getAppletInfo());
		System.out.println(getSubversionInfo());
		
		
		// Erlaubt sind die Sachgebiete PAK und KSA;
		// nur fuer das PAK wird eine Headerlaenge mitgegeben.
		
		if(args.length != 1) {
			System.out.println("FEHLER - Falsche Anzahl Parameter!");
			System.out.println("Syntax: SN_Verschluesseler <Name der Konfiguration.ini>");
			System.exit(1);
		}
		
		IniFile iniDatei = new IniFile(args[0], false);
		String  sachGebiet = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "SG");
		if(sachGebiet.length() == 0) {
			System.out.println("FEHLER - Der Parameter 'SG' fehlt: " + sachGebiet);
			System.exit(1);
		}
		// The comparison is case-insensitive, so "pak" and "Ksa" are accepted.
		if(!sachGebiet.toUpperCase().equals("PAK") && !sachGebiet.toUpperCase().equals("KSA")) {
			System.out.println("FEHLER - Der Parameter 'SG' ist falsch: " + sachGebiet);
			System.exit(1);
		}

		int headerLaenge=0;

		if ( sachGebiet.toUpperCase().equals("PAK") )
		{
			headerLaenge = PAKHEADERLAENGE;
		}


		String publicKey = iniDatei.getValue("ARCHIVIERUNG", "PUBLICKEY");
		if(publicKey.isEmpty()) {
			System.out.println("FEHLER - Der Parameter 'PUBLICKEY' fehlt!");
			System.exit(1);
		}
		
		String archivpfad = iniDatei.getValue("ARCHIVIERUNG", "ARCHIVPFAD");
		if(archivpfad.isEmpty()) {
			System.out.println("FEHLER - Der Parameter 'ARCHIVPFAD' fehlt!");
			System.exit(1);
		}
		
		// A nonzero rc ends the program with exit status 1; otherwise main returns normally.
		int rc = SN_Kodierung.archivRekursivVerschluesseln(archivpfad, publicKey, headerLaenge);
		if(rc == 0) {
			System.out.println("Programm fehlerfrei beendet!");
		} else {
			System.out.println("Programm fehlerhaft beendet!");
			System.exit(1);
		}
	}
	
	/**
	 * Looks the resource up through SN_Nachrichtenversender, so it is resolved relative to that
	 * class, and returns " " on any exception.
	 */
	public static String getAppletInfo()
	{
		StringBuffer version = new StringBuffer();

		InputStream eingabe = SN_Nachrichtenversender.class.getResourceAsStream("a_SN_Kodierer.txt");

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(eingabe));
			String zeile;
			while ((zeile = br.readLine()) != null)  {
				
				version.append(zeile + "\n");
			}
		}
		catch (Exception e){
			return " ";
		}

		return version.toString();
	}

	/**
	 * Reads a_Subversion.txt in the same way and also returns " " on failure.
	 */
	public static String getSubversionInfo()
	{
		StringBuffer subversion = new StringBuffer();

		InputStream eingabe = SN_Nachrichtenversender.class.getResourceAsStream("a_Subversion.txt");

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(eingabe));
			String zeile;
			while ((zeile = br.readLine()) != null)  {
				
				subversion.append(zeile + "\n");
			}
		}
		catch (Exception e){
			return " ";
		}

		return subversion.toString();
	}
	
}
