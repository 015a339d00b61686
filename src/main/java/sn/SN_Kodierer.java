package sn;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Kodierung;

/**
 * Klasse zum Kodieren des Archivverzeichnisses.<br>
 * Parameter: Name der Konfigurationsdatei (INI)<br>
 */
public class SN_Kodierer {
    /** Laenge des Headers eines PAK-Protokolls */
    private final static int PAKHEADERLAENGE = 348;
    
/**
 * Start der Kodiererklasse
 */
public static void main(String args[]) {
	// Programmindentifikation in der Konsole
	System.out.println(getAppletInfo());
	System.out.println(getSubversionInfo());
	// Parameteranzahl pruefen
	if (args.length != 1) {
		System.out.println("FEHLER - Falsche Anzahl Parameter!"); //$NON-NLS-1$
		System.out.println("Syntax: SN_Kodierer <Name der Konfiguration.ini>");
		return;
	}
	// The only argument is the path of the INI file that holds all further settings.
	String iniDateiName = args[0];
	IniFile iniDatei = new IniFile(iniDateiName,false);

	// Sachgebiet einlesen - PAK oder KSA
	String sachGebiet = iniDatei.getValue("GDVNACHRICHTENVERARBEITER","SG");
	if (sachGebiet.length() == 0) {
		System.out.println("FEHLER - Der Parameter 'SG' fehlt: " + sachGebiet);
		System.exit(1);
	}
	// The comparison ignores case, so values such as "pak" or "Ksa" are accepted.
	if ((!(sachGebiet.toUpperCase()).equals("PAK")) && 
	    (!(sachGebiet.toUpperCase()).equals("KSA"))) {
		System.out.println("FEHLER - Der Parameter 'SG' ist falsch: " + sachGebiet);
		System.exit(1);
	}
	// Only PAK uses a header length of PAKHEADERLAENGE (348 bytes); KSA passes 0.
	int headerLaenge = 0;
	if ((sachGebiet.toUpperCase()).equals("PAK")) {headerLaenge = PAKHEADERLAENGE;}
	
	// Private Key einlesen    	
	String privateKey = iniDatei.getValue("ARCHIVIERUNG","PRIVATEKEY");
	// A missing private key ends the process with exit code 1. A missing public key or archive
	// path below only returns, so the process ends without a nonzero exit code.
	if (privateKey.isEmpty()) {
		System.out.println("FEHLER - Der Parameter 'PRIVATEKEY' fehlt!");
		System.exit(1);
	}
	// Public Key einlesen    	
	String publicKey =  iniDatei.getValue("ARCHIVIERUNG","PUBLICKEY");
	if (publicKey.isEmpty()) {
		System.out.println("FEHLER - Der Parameter 'PUBLICKEY' fehlt!");
		return;
	}
	// Archivpfad einlesen
	String archivpfad =  iniDatei.getValue("ARCHIVIERUNG","ARCHIVPFAD");
	if (archivpfad.isEmpty()) {
		System.out.println("FEHLER - Der Parameter 'ARCHIVPFAD' fehlt!");
		return;
	}
	// Jetzt los
	int rc = SN_Kodierung.archivRekursivVerarbeiten(archivpfad,privateKey,publicKey,headerLaenge);
	// A non-zero return code ends the program with exit status 1.
	if (rc == 0) {System.out.println("Programm fehlerfrei beendet!");}
	else         {System.out.println("Programm fehlerhaft beendet!"); System.exit(1);}
}
	
//-----------------------------------------------------------------
	
/**
 * Liefert den Inhalt der Informationsdatei "a_SN_Kodierer.txt"
 * @return Appleteninformation
 */
public static String getAppletInfo()
{
	StringBuffer version = new StringBuffer();
	// Lesen und zusammenstellen der letzten Aenderungsdaten und des Versionsstandes
	InputStream eingabe = SN_Nachrichtenversender.class.getResourceAsStream("a_SN_Kodierer.txt");
	// The resource is looked up relative to SN_Nachrichtenversender, so in package sn. If it is
	// missing, eingabe is null, the reader throws, and a single blank is returned.
	try (BufferedReader br = new BufferedReader(new InputStreamReader(eingabe))) {
		String zeile;
		while ((zeile = br.readLine()) != null) {
			version.append(zeile + "\n");
		}
	} catch (Exception e) {
		return(" ");
	}
	return version.toString();
}

//-----------------------------------------------------------------

/**
 * Liefert den Inhalt der Informationsdatei "a_Subversion.txt"
 * @return Appleteninformation
*/
public static String getSubversionInfo() {
	// Informationen ueber Subversionstand der uebersetzten Programme/Klassen
	StringBuffer subversion = new StringBuffer();
	InputStream eingabe = SN_Nachrichtenversender.class.getResourceAsStream("a_Subversion.txt");
	// Same lookup and the same fallback to " " as in getAppletInfo.
	try (BufferedReader br = new BufferedReader(new InputStreamReader(eingabe))) {
		String zeile;
		while ((zeile = br.readLine()) != null) {
			subversion.append(zeile + "\n");
		}
	} catch (Exception e) {
		return(" ");
	}
	return subversion.toString();
}
}
