/*
 * Reads the INI file named by the single argument and builds an SN_Protokollierung1 from it. It
 * then reads one entry through leseEintrag, keyed by archivname. Each failure prints German
 * messages to the console and returns or falls through. Wrong argument counts, logging setup
 * errors and read errors all leave main without System.exit, so the process ends with normal
 * status.
 */
package sn;

import java.sql.ResultSet;

import sn.hilfsklassen.IniFile;
import sn.protokollierung.SN_Protokollierung1;

/**
 * Klasse zum Konvertieren.<br>
 * Parameter: Name der Initialisierungsdatei<br>
 */
public class SN_Konverter {
    
/**
 * Start der Konverterklasse
 */
public static void main(String args[]) {
	// archivname is not reassigned anywhere in main, so leseEintrag receives this initial value.
	String archivname = "";
	// Parameteranzahl pruefen
	if (args.length != 1) {
		System.out.println("FEHLER - Falsche Anzahl Parameter!"); //$NON-NLS-1$
		System.out.println("Syntax: SN_Konverter <Name der Initialisierungsdatei>");
		return;
	}
	// Initialisierungsdateiname sichern
	String iniDateiName = args[0];
	// Initialisierungsdatei lesen
	IniFile iniDatei = new IniFile(iniDateiName,false);
	// Protokollierungsobjekt erzeugen
	SN_Protokollierung1 protokollierung;
	// If construction throws, main returns before any read. The printed text attributes the
	// failure to error 0001 (INI values) or 0002 (database access).
	try {
		protokollierung = new SN_Protokollierung1(iniDatei);
	} catch (Exception e) {
		System.out.println("FEHLER - Die Protokollierung meldet Fehler Nummer: " + e.getMessage());
		System.out.println("Die Protokollierung konnte die Werte nicht aus der INI-Datei lesen (Fehler 0001)");
		System.out.println("oder nicht auf die angegebene Datenbank zugreifen (Fehler 0002)");
		return;
	}
	// A null ResultSet is reported as error 0003 or 0004. Any exception from leseEintrag is caught
	// and printed instead, and main then ends.
	try {
		ResultSet pstatus = protokollierung.leseEintrag(archivname);
		if (pstatus == null) {
			System.out.println("FEHLER - Die Protokollierung meldet Fehler Nummer: " + pstatus);
			System.out.println("Ein uebergebener Parameter verletzt den Wertebereich (Fehler 0003)");
			System.out.println("oder die Eintragung in die Datenbanktabelle schlug fehl (Fehler 0004)");
		}
	} catch(Exception e) {
		System.out.println("FEHLER - Die Leseroutine meldet: " + e);
	}
}
}
