package sn;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_String;
import sn.zentralrufanbindung.SN_Zentralrufanbindung;

/**
 * <b>Dies ist die Kommandozeilenversion der Zentralrufanbindung.<br>
 * Wenn der Zentralruf ein VU ermittelt, werden die ermittelte VU-Nummer <br>
 * und die Gaststattennummer ausgegeben.
 * Syntax: ---------------------------------------------------------------------- <br>
 * SN_Zentralrufanbinder Kennzeichen Laenderkennzeichen Schadendatum Herkunft INI-Dateiname <br>
 * Schadendatum (TTMMJJJJ) <br>
 * Herkunft : nicht numerische Angaben werden als -1 uebergeben <br>
 * ----------------------------------------------------------------------</b>
 */
public class SN_Zentralrufanbinder
{

	/**
	 * <p>
	 * <code>main</code>
	 * </p>
	 * 
	 * @param args
	 *            -
	 */
	public static void main(String[] args)
	{
		String kennzeichen = "";
		String laenderkennzeichen = "";
		String schadenDatum = "";
		String vudl = "";
		int herkunft = -1;
		String iniDateiName = "";

		// Exactly five arguments are required; with any other count only the syntax is printed.
		if (args.length != 5)
		{
			System.out.println("FEHLER - Falsche Anzahl Parameter!");
			System.out.println("Syntax: SN_Zentralrufanbinder <Kennzeichen>");
			System.out.println("                              <Laenderkennzeichen>");
			System.out.println("                              <Schadendatum (TTMMJJJJ)>");
			System.out.println("                              <Herkunft>");
			System.out.println("                              <Name der Konfiguration.ini>");
			return;
		}
		else if (args.length == 5)
		{

			kennzeichen = args[0];
			laenderkennzeichen = args[1];
			schadenDatum = args[2];
			try
			{
				// A non-numeric origin is passed on as -1, as the class description states.
				herkunft = Integer.parseInt(args[3]);
			}
			catch (Exception e)
			{
				herkunft = -1; // nicht numerisch
			}

			iniDateiName = args[4];
		}

		System.out.println("Die Zentralrufanbindung wird aufgerufen mit:");
		System.out.println("Kennzeichen       : " + kennzeichen);
		System.out.println("Laenderkennzeichen: " + laenderkennzeichen);
		System.out.println("Schadendatum      : " + schadenDatum);
		System.out.println("Herkunft          : " + herkunft);
		System.out.println("Ini-Dateiname     : " + iniDateiName + "\n");

		IniFile iniDatei = new IniFile(iniDateiName, false);

		// Ergebnisse der Zentralrufanbindung
		SN_Data_String vunr = new SN_Data_String(); // VU-Nummer
		// vunr and gstnr are filled by ermittleVUNummer and are read only when it returns a value
		// greater than 0.
		SN_Data_String gstnr = new SN_Data_String(); // Gaststattennummer

		// ZENTRALRUFANBINDUNG AUFRUFEN-
		int ergebnis = SN_Zentralrufanbindung.ermittleVUNummer(kennzeichen, laenderkennzeichen, schadenDatum, herkunft, vunr, gstnr, iniDatei);

		// Every negative result prints the same list of known codes -1 to -3, whichever code was
		// returned.
		if (ergebnis < 0) // Zentralruf meldet Fehler
		{
			System.out.println("FEHLER - Die Zentralrufanbindung meldet Fehler Nummer: " + ergebnis);
			System.out.println("'-1'  -  Unzulaessiger Parameter wurde uebergeben.");
			System.out.println("'-2'  -  Die Schnittstelle konnte nicht angesprochen werden.");
			System.out.println("'-3'  -  Fehler in der INI-Datei / Abschnitt Zentralruf.");
			return;
		}

		if (ergebnis == 0) // kein VU gefunden
		{
			System.out.println("**** Die Zentralrufanbindung hat kein VU gefunden!");
			return;
		}
		else
		// ergebnis > 0 -> VUNummer und Gaststattennummer
		{
			// wandle die VunrNummer ihn eine VUDL
			vudl = "V" + vunr.s;
			System.out.println("Der Zentralruf ermittelte: " + vudl + " " + gstnr.s);
		}
	}
}
