/*
 * Checks the command-line arguments, opens the named INI file and passes code, error number and an
 * optional description to SN_Fehlerbehandlung.behandleFehler, after setting the default locale to
 * Germany.
 */
package sn;

import java.util.Locale;

import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;

/** 
 * Parameter: &lt;INI-Datei-Name&gt; &lt;Code&gt; &lt;Fehlernummer&gt; [&lt;Fehlerbeschreibung&gt;]
 */
public class SN_Fehlerbehandler {

    
    public static void main(String[] args) {
        final int anzahlArgumente = args.length;
        String iniDateiName = "";
        int code = 0;
        int fehlernummer = 0;

        // Test auf richtige Anzahl Parameter...
        if (anzahlArgumente < 3 || anzahlArgumente > 4) {
            // Only three or four arguments are accepted; any other count prints the syntax and
            // returns before the INI file is opened.
            System.out.println("FEHLER - Falsche Anzahl Parameter!");
            System.out.println("Syntax: SN_Fehlerbehandler <Ini-Datei> <CODE> <FEHLERNUMMER> [<FEHLERBESCHREIBUNG>]");
            return;
        }

        iniDateiName = args[0];

        try {
            // Both values must parse as int: for example "12a" makes the catch below print the
            // syntax and return.
            code = Integer.parseInt(args[1]);
            fehlernummer = Integer.parseInt(args[2]);
        } catch (Exception e) {
            System.out.println("FEHLER - <CODE> und <FEHLERNUMMER> muessen vom Typ 'int' sein.");
            System.out.println("Syntax: SN_Fehlerbehandler <Ini-Datei> <CODE (int)> <FEHLERNUMMER (int)> [<FEHLERBESCHREIBUNG (string)>]");
            return;
        }

        final IniFile iniDatei = new IniFile(iniDateiName, false);

        // Default-Locale auf Deutsch setzen.
        Locale.setDefault(Locale.GERMANY);

        // je nachdem ob noch eine Fehlerbeschreibung vorhanden ist
        // oder nicht entsprechend aufrufen...
        if (anzahlArgumente == 3) {
            // Exactly three arguments select the overload without a description; a fourth
            // argument, even an empty one, goes to the other overload as given.
            SN_Fehlerbehandlung.behandleFehler(code, fehlernummer, iniDatei);
        } else {
            SN_Fehlerbehandlung.behandleFehler(code, fehlernummer, args[3], iniDatei);
        }
    }
}
