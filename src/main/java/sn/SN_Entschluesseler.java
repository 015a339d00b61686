/*
 * Decrypts the archive tree in one run. main prints version texts from classpath resources, then
 * reads the subject area SG, the private key and the archive root from the ini file, and exits
 * with status 1 if any is missing or SG is neither PAK nor KSA. It then calls
 * SN_Kodierung.archivRekursivEntschluesseln with a header length that depends on SG and reports
 * the outcome.
 */
package sn;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Kodierung;

public class SN_Entschluesseler
{
	/**
	 * Header length passed for subject area PAK; KSA passes 0.
	 */
	private static final int PAKHEADERLAENGE = 348;
	
	public static void main(String[] args)
	{
		System.out.println(getAppletInfo());
	 	System.out.println(getSubversionInfo());	
	 	
		if(args.length != 1)
		{
			System.out.println("FEHLER - Falsche Anzahl Parameter!");
			System.out.println("Syntax: SN_Entschluesseler <Name der Konfiguration.ini>");
			System.exit(1);
		}
		
		IniFile iniDatei = new IniFile(args[0], false);
		
		String sachGebiet = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "SG");
		if(sachGebiet.length() == 0)
		{
			System.out.println("FEHLER - Der Parameter 'SG' fehlt: " + sachGebiet);
			System.exit(1);
		}
		else
		{
			// SG is compared after upper-casing, so pak or Ksa are accepted as well.
			if(!(sachGebiet.toUpperCase().equals("PAK") || sachGebiet.toUpperCase().equals("KSA")))
			{	
				System.out.println("FEHLER - Der Parameter 'SG' ist falsch: " + sachGebiet);
				System.exit(1);
			} 
		}
		
		// Headerlänge ermitteln
		int headerLaenge =0;
		// Upper-casing again keeps the header choice consistent with the check above.
		if(sachGebiet.toUpperCase().equals("PAK"))
		{
			headerLaenge = PAKHEADERLAENGE;
		}
		
		// private Key auslesen
		String privateKey = iniDatei.getValue("ARCHIVIERUNG", "PRIVATEKEY");
		if(privateKey.isEmpty()==true)
		{
			System.out.println("FEHLER - Der Parameter 'PRIVATEKEY' fehlt!");
			System.exit(1);
		}
		
		// Root-Verzeichnis für das Archiv ermitteln
		String archivpfad = iniDatei.getValue("ARCHIVIERUNG", "ARCHIVPFAD");
		if(archivpfad.isEmpty()==true)
		{
			System.out.println("FEHLER - Der Parameter 'ARCHIVPFAD' fehlt!");
			System.exit(1);
		}
		                 
		int rc = SN_Kodierung.archivRekursivEntschluesseln(archivpfad, privateKey, headerLaenge);
		// A non-zero result ends the program with exit code 1.
		if(rc ==0)
		{
			System.out.println("Programm fehlerfrei beendet!");
		}
		else
		{
			System.out.println("Programm fehlerhaft beendet!");
			System.exit(1);
		}		
	}
	//--------------------------------------------------------------------------
    public static String getAppletInfo()
    {
    	StringBuffer version = new StringBuffer();
        String zeile;
        
        // The resource is looked up relative to SN_Nachrichtenversender, not this class; if it is
        // missing, the reader construction throws and the method returns a single space.
        InputStream eingabe = SN_Nachrichtenversender.class.getResourceAsStream("a_SN_Kodierer.txt");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(eingabe)))
        {
	        // Each line gets a newline appended, so the printed text ends with one.
	        while((zeile = br.readLine())!= null)
	        		version.append(zeile + "\n");
        }
        catch (Exception e)
        {
        	return " ";
        }
        return version.toString();
    }
    //--------------------------------------------------------------------------
    public static String getSubversionInfo()
    {
    	StringBuffer subversion = new StringBuffer();
        String zeile;
        
        // Same lookup and fallback as getAppletInfo, for the a_Subversion.txt resource.
        InputStream eingabe = SN_Nachrichtenversender.class.getResourceAsStream("a_Subversion.txt");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(eingabe)))
        {
	        while((zeile = br.readLine())!= null)
	        	subversion.append(zeile + "\n");
        }
        catch (Exception e)
        {
        	return " ";
        }
        return subversion.toString();
    }
}
