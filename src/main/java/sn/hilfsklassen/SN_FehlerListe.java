package sn.hilfsklassen;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import sn.external_interface.SN_PlausipruefungI_FehlerListe;

/**
 * Liste von SN_Fehler-Objekten einer bearbeiteten Nachricht (Meldedatei oder Anforderungsdatei)
 */
public class SN_FehlerListe implements SN_PlausipruefungI_FehlerListe {

	// CVS Information
	public static final String	cvsId				= "$Id: SN_FehlerListe.java,v 1.6 2000/07/13 08:48:19 entwickler Exp $";

	public static final int		PLAUSI				= 1;

	public static final int		ZENTRALRUF			= 2;

	public static final int		UNZUSTELLBAR		= 3;

	public static final int		UNLESBAR			= 4;

	public static final int		OK					= 0;

	public static final int		FEHLERART_FALSCH	= 1;

	public static final int		TYP_UNBEKANNT		= 2;

	// Liste von allen enthaltenen Fehlern (SN_Fehler)
	private Vector	fehlerListe;
	// Nachrichten-Typ
	private String	nachrichtenTyp;
	private int		fehlerart	= 0;

	/**
	 * Konsturktor der Fehlerliste
	 */
	public SN_FehlerListe() {
		nachrichtenTyp = null;
		fehlerListe = new Vector();
	} // end SN_FehlerListe

	/**
	 * Methode zum Setzen des Nachrichtentyps
	 * 
	 * @param nt
	 *            Nachrichtentyp, kann aus der Dateinamenskomponente abgeleitet werden.
	 */
	public void setzeNachrichtenTyp(String nt) {
		nachrichtenTyp = nt;
	} // end setzeNachrichtenTyp

	/**
	 * Methode um den Nachrichtentyp auszulesen.
	 * 
	 * @return String - Nachrichtentyp
	 * 
	 */
	@Override
	public String gibNachrichtenTyp() {
		return nachrichtenTyp;
	} // end gibNachrichtenTyp

	/**
	 * Methode um dem Vecor der Fehlerimstanzen einen Fehler hinzuzufuegen
	 * 
	 * @param fehler
	 *            Instanz einer SN_Fehler - Klasse
	 */
	public void hinzufuegenFehler(SN_Fehler fehler) {
		fehlerListe.addElement(fehler);
	} // end hinzufuegenFehler

	/**
	 * Methode um zwei Fehlerlisten zusammenzuführen
	 * 
	 * @param fl
	 *            Fehlerliste
	 *  
	 */
	public void hinzufuegenFehlerListe(SN_FehlerListe fl) {
		int listenGroesse = fl.fehlerListe.size();
		for (int i = 0; i < listenGroesse; i++) {
			fehlerListe.addElement(fl.fehlerListe.elementAt(i));
		}
	} // end hinzufuegenFehlerListe	

	/**
	 * Liefert Fehlerobjekt mit Nummer "nummer".
	 * 
	 * @param nummer
	 *            Nummer des Fehlers in der Fehlerliste
	 * @return SN_Fehler: gefundenes Fehlerobjekt.
	 */
	@Override
	public SN_Fehler gibFehler(int nummer) {
		return (SN_Fehler) fehlerListe.elementAt(nummer);
	} // end gibFehler

	/**
	 * Methode die Anzahl der enthaltenen Fehler
	 * 
	 * @return int - Anzahl der Fehler in der Liste
	 */
	@Override
	public int gibGroesse() {
		return fehlerListe.size();
	} // end gibGroesse

	/**
	 * Methode um festzustellen ob eine Plausiprüfung erfolgreich war, oder Fehler aufgetreten sind
	 * 
	 * @return boolean true: keine Fehler enthalten, false: es sind Fehler aufgetreten
	 */
	@Override
	public boolean keineFehler() {
		if (fehlerListe.size() == 0) {
			return true;
		}

		return false;
	} // end keineFehler

	/**
	 * Methode zum Schreiben einer Protokolldatei. Der Vector mit den Fehlerstrings wird sequentiell in die Datei
	 * geschrieben.
	 * 
	 * @param dateiName
	 *            Protokolldatei
	 * @throws SN_Exception
	 *             wird geworfen falls ein Fehler aufgetreten ist, z.B. Datei, nicht gefunden ...
	 */
	public void schreibeProtokollDatei(String dateiName) throws SN_Exception {
		FileWriter datei = null;
		try {
			datei = new FileWriter(dateiName);
			for (int i = 0; i < fehlerListe.size(); i++) {
				StringBuffer zeile = new StringBuffer();
				SN_Fehler fehler = (SN_Fehler) fehlerListe.elementAt(i);
				zeile.append(fehler.gibFehlerArt());
				zeile.append(",");
				zeile.append(fehler.gibFehlerNummer());
				zeile.append(",");
				String satzart = fehler.gibSatzart();
				if (!satzart.equals("")) {
					zeile.append(satzart);
				} else {
					zeile.append("    ");
				}
				zeile.append(",");
				if (fehler.gibSatzNummer() > 0) {
					zeile.append(fehler.gibSatzNummer());
				} else {
					zeile.append(" ");
				}
				zeile.append(",");
				if (!fehler.gibAdressKennzeichen().equals("")) {
					zeile.append(fehler.gibAdressKennzeichen());
				} else {
					zeile.append("  ");
				}
				zeile.append(",");
				if (!fehler.gibPartnerReferenz().equals("")) {
					zeile.append(fehler.gibPartnerReferenz());
				} else {
					zeile.append(" ");
				}
				zeile.append(",");
				if (fehler.gibFeldNummer() > 0) {
					zeile.append(fehler.gibFeldNummer());
				} else {
					zeile.append("  ");
				}
				zeile.append(",");
				zeile.append(fehler.gibFehlerText());
				String erklaerenderText = fehler.gibErklaerendenText();
				if (!erklaerenderText.equals("")) {
					zeile.append(": ");
					zeile.append(erklaerenderText);
				}
				zeile.append("\r\n");
				datei.write(zeile.toString());
			}
			datei.flush();
			datei.close();
		} catch (IOException ex) {
			try {
				if (datei != null) {
					datei.close();
				}
			} catch (IOException e) {
			}
			throw new SN_Exception("Konnte Protokolldatei " + dateiName + " nicht oeffnen");
		}
	} // end schreibeProtokollDatei

	/**
	 * Methode um die Elemente des Vectors der Fehlerbeschreibungen auf der Standartausgabe auszugeben
	 */
	public void ausgeben() {
		ausgeben(System.out);
	} // end ausgeben

	/**
	 * Methode um die Elemente des Vectors der Fehlerbeschreibungen auf ein PrintStreamObjekt auszugeben
	 * 
	 * @param out
	 *            PrintStream Objekt
	 */
	public void ausgeben(PrintStream out) {
		SN_Fehler f = null;
		for (int i = 0; i < fehlerListe.size(); i++) {
			f = (SN_Fehler) fehlerListe.elementAt(i);
			out.println(f.gibBeschreibung());
		}
	} // end ausgeben

	/**
	 * Methode um Information über die Fehlerart auszulesen
	 * 
	 * @return int int, der auf keinen Fehler. unbekannten Nachrichtentyp, Nachricht nicht lesbar, Nachricht nicht
	 *         zustellbar hinweisen kann
	 */
	@Override
	public int gibFehlerart() {
		return fehlerart;
	} // end gibFehlerart

	/**
	 * Methode die abspeichert welche Art von Fehlern aufgetreten sind. Mögliche Fehler sind. Nachricht nicht lesbar,
	 * Prüfungsbedingung Nachricht nicht zustellbar oder Nachrichtentyp unbekannt.
	 * 
	 * @param fa
	 *            int, der auf den Fehler hinweist.
	 * @return int, der auf Fehler hinweisen kann. Nachrichtentyp laesst sich nicht ermitteln
	 */
	public int setzeFehlerart(int fa) {
		int ergebnis = 0;
		switch (fa) {
		case FEHLERART_FALSCH:
		case TYP_UNBEKANNT:
		case UNZUSTELLBAR:
		case UNLESBAR:
			fehlerart = fa;
			ergebnis = 0;
			break;
		default:
			fehlerart = 0;
			ergebnis = 1;
		}
		return ergebnis;
	} // end setzeFehlerart

	/**
	 * Methode um aus den erkannten Fehlern, einen String zu erzeugen, welcher dann in die datenbank kodiert werden
	 * kann.
	 * 
	 * 
	 * @return String, Zusammenfassung der Validierungsfehler enthaelt.
	 */
	public String erzeugeDBString() {
		SN_Fehler f = null;
		StringBuffer zeile = new StringBuffer();
		for (int i = 0; i < fehlerListe.size(); i++) {
			f = (SN_Fehler) fehlerListe.elementAt(i);
			zeile.append(f.gibFehlerArt());
			zeile.append(":");
			zeile.append(f.gibFehlerNummer());
			zeile.append(":");
			String satzart = f.gibSatzart();
			if (!satzart.equals("")) {
				zeile.append(satzart);
			} else {
				zeile.append("-"); // leere Stelle darstellen, aber : wegen parsing nicht weglassen
			}
			zeile.append(":");
			if (f.gibSatzNummer() > 0) {
				zeile.append(f.gibSatzNummer());
			} else {
				zeile.append("-"); // leere Stelle darstellen, aber : wegen parsing nicht weglassen
			}
			zeile.append(":");
			if (!f.gibAdressKennzeichen().equals("")) {
				zeile.append(f.gibAdressKennzeichen());
			} else {
				zeile.append("-"); // leere Stelle darstellen, aber : wegen parsing nicht weglassen
			}
			zeile.append(":");
			if (!f.gibPartnerReferenz().equals("")) {
				zeile.append(f.gibPartnerReferenz());
			} else {
				zeile.append("-"); // leere Stelle darstellen, aber : wegen parsing nicht weglassen
			}
			zeile.append(":");
			if (f.gibFeldNummer() > 0) {
				zeile.append(f.gibFeldNummer());
			} else {
				zeile.append("-"); // leere Stelle darstellen, aber : wegen parsing nicht weglassen
			}
			zeile.append(":");
			zeile.append(f.gibFehlerText());
			zeile.append(f.gibErklaerendenText());
			zeile.append(":: ");
		}
		// Filtere ', ?, ! oder % aus dem String, da dies in der DB nicht erlaubt ist
		String rueckgabeString = sonderZeichenFilter(zeile.toString());
		return rueckgabeString;
	} // end erzeugeDBString

	/**
	 * Filter-Methode um in einem String gefundene Zeichen ', ?, ! oder % durch Leerzeichen zu ersetzen. Die
	 * SQL-Statements für die Datenbank dürfen diese Sonderzeichen nicht enthalten, deshalb müssen die
	 * String-Konstanten entsprechend auf die Eigenschaften der DB gefiltert werden.
	 * 
	 * @param zuFiltern
	 *            String - der gefiltert werden soll.
	 * @return String - der gefilterte String.
	 */
	private String sonderZeichenFilter(String zuFiltern) {
		int laengeString = zuFiltern.length();
		StringBuffer buf = new StringBuffer();
		int laengeBuffer = 0;
		for (int i = 0; i < laengeString && laengeBuffer < 254; i++) {
			switch (zuFiltern.charAt(i)) {

			case '\'':
				buf.append(" ");
				break;
			case '?':
				buf.append(" ");
				break;
			case '!':
				buf.append(" ");
				break;
			case '%':
				buf.append(" ");
				break;
			default:
				// Hier nur hinzufuegen, solange weniger als 254 Zeichen gelesen wurden
				if (laengeBuffer < 254) {
					buf.append(zuFiltern.charAt(i));
				}
				break;
			}
			laengeBuffer = laengeBuffer + 1;
		}
		return buf.toString();
	} // end sonderZeichenFilter

} // End of SN_FehlerListe
