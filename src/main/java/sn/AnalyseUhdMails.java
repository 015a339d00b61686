package sn;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import sn.hilfsklassen.PwVerschluesselung;
import java.util.logging.SimpleFormatter;

/**
*
* Klasse AnalyseUHDMails
*
* Liest die Mails aus einem Ordner des Mailservers und gibt deren Groesse aus.
* Die Konfiguration (Mailserver, Oracle-Datenbank, Logdatei) wird aus einer
* Propertiesdatei gelesen.
*
* Fehlermeldungen werden in der Logdatei geschrieben.
*
* Syntax: <Propertiesdatei>
*
*/

public class AnalyseUhdMails {

	private String mailHost = null;
	private String mailSmtp = null;
	private String mailProtocol = null;
	private String mailUser = null;
	private String mailPasswd = null;
	private String mailFolder = null;
	private String mailLogdatei = null;
	private String mailSignalisierung = null;
	private String oracleDataBaseUrl = null;
	private String oracleSchema = null;
	private String oracleTabelle = null;
	private String oracleDriver = null;
	private String oracleUser = null;
	private String oraclePassword = null;

	private Connection connection = null;
	private Statement statement = null;
	private Properties prop = new Properties();
	private Properties systemProp = null;
	private Session session = null;
	private Store store = null;
	private Folder folder = null;
	private Message[] messages = null;

	private boolean fehlerhaft = false;
	private boolean dbSchreiben = true;
	private String fehlerText = "";
	private boolean isClosed = false;

	/**
	 * setzt die Konfigurationsparameter
	 *
	 * @param args
	 */
	public AnalyseUhdMails(String[] args) {

		// properties laden
		try (FileInputStream fis = new FileInputStream(args[0])) {
			// main guarantees exactly one argument, so args[0] exists here.
			prop.load(fis);
		} catch (IOException e) {
			System.out.println("Fehler beim Laden der Propertiesdatei: " + args[0]);
			System.out.println("ABBRUCH !)");
			System.exit(1);
		}
		mailHost = prop.getProperty("mailHost");
		mailSmtp = prop.getProperty("mailSmtp");
		mailProtocol = prop.getProperty("mailProtocol");
		mailUser = prop.getProperty("mailUser");
		mailPasswd = prop.getProperty("mailPasswd");
		mailFolder = prop.getProperty("mailFolder");
		mailLogdatei = prop.getProperty("mailLogdatei");
		mailSignalisierung = prop.getProperty("mailSignalisierung");

		oracleDataBaseUrl = prop.getProperty("oracleDataBaseUrl");
		oracleSchema = prop.getProperty("oracleSchema");
		oracleTabelle = prop.getProperty("oracleTabelle");
		oracleDriver = prop.getProperty("oracleDriver");
		oracleUser = prop.getProperty("oracleUser");

		// The Oracle password is passed through PwVerschluesselung.entschluesseln before it is
		// used. The mail password is used as read.
		String pw = prop.getProperty("oraclePassword");
		PwVerschluesselung pwv = new PwVerschluesselung();
		oraclePassword = pwv.entschluesseln(pw);

		if (leer(mailHost) || leer(mailSmtp) || leer(mailSignalisierung) || leer(mailProtocol) ||
				leer(mailUser) || leer(mailPasswd) || leer(mailFolder) || leer(mailLogdatei) ||
				leer(oracleDataBaseUrl) || leer(oracleSchema) || leer(oracleDriver) || leer(oracleUser) ||
				leer(oraclePassword) || leer(oracleTabelle)
				) {
			System.out.println("Eine notwendige Variable in der Konfig-Propertiesdatei ist leer !");
			System.out.println("ABBRUCH !)");
			System.exit(1);
		}

		// connection mit Oracle herstellen !
		if (oeffneConnection() != 0) {
			// Problem beim Aufbau der Verbindung !
			schliesseConnection();
			System.out.println("Fehler beim Erzeugen einer Connection zur Datenbank !");
			System.out.println("ABBRUCH !");
			System.exit(1);
		}
	}

	/**
	 * Start der Applikation ...
	 */
	public void starteApplication() {
		Logger logger = Logger.getLogger("Projekt UHD: EMail-Analyse");
		try {
			// FileHandler erzeugen, der logging an eine Datei weitergibt.
			// Pfad der Logdatei kommt aus den Properties, es wird angehaengt
			FileHandler fh = new FileHandler(mailLogdatei, true);

			// Logger mit fileHandler uebergeben
			logger.addHandler(fh);

			// Log-Level definieren - ALLE Protokolleintraege werden weitergegeben
			/*
			 * SEVERE (höchster Wert)
			 * WARNING
			 * INFO
			 * FINE
			 * FINER
			 * FINEST (niedrigsterWert)
			 */
			logger.setLevel(Level.ALL);

			// Ein Format fuer die Protokollausgabe
			SimpleFormatter formatter = new SimpleFormatter();
			fh.setFormatter (formatter);

			// Erste Protokollmeldung
			logger.log(Level.INFO, "Start EMail-Verarbeitung");
		} catch (Exception e) {
			// Protokollierung ist auch eine Form von Ausgabe ...
			logger.log(Level.WARNING, "Logger konnte nicht eingerichtet werden " + e);
			schliesseConnection();
			System.exit(1);
		}

		try {
			systemProp = System.getProperties();
			// The property name is taken from mailSmtp and its value from mailHost, and both are
			// set on the JVM-wide system properties.
			systemProp.setProperty(mailSmtp, mailHost);
			// getDefaultInstance returns the same session on later calls in this JVM, so
			// properties changed afterwards do not reach it.
			session = Session.getDefaultInstance(systemProp);
			store = session.getStore(mailProtocol);
			store.connect(mailHost, mailUser, mailPasswd);
			folder = store.getFolder(mailFolder);
			// The folder is opened READ_WRITE, and schliesseConnection closes it with expunge set
			// to false.
			folder.open(Folder.READ_WRITE);
		} catch (Exception e) {
			// Protokollierung ist auch eine Form von Ausgabe ...
			logger.log(Level.WARNING, "Verbindung zum Mailserver hat nicht geklappt " + e);
			schliesseConnection();
			System.exit(1);
		}

		// Mails herausholen
		try {
			messages = folder.getMessages();
		} catch (Exception e) {
			// Protokollierung ist auch eine Form von Ausgabe ...
			logger.log(Level.WARNING, "Fehler beim Lesen der Mails " + e);
			schliesseConnection();
			System.exit(1);
		}

		// Wenn keine Mails vorhanden, dann gleich beenden
		if (messages.length == 0) {
			logger.log(Level.INFO, "Keine Mails zum Versenden vorhanden");
			schliesseConnection();
			System.exit(0);
		}

		try {
			// mails zyklisch verarbeiten lassen
			for (Message message: messages) {
				// getSize returns the size in bytes, or -1 when it cannot be determined.
				System.out.println("Anzahl an EMails: " + message.getSize());
			}
			logger.log(Level.INFO, "Ende EMail-Verarbeitung");
			schliesseConnection();
			// This flag is set only after a successful close, so the call in main after
			// starteApplication returns does nothing a second time.
			isClosed = true;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Unbekannter Fehler bei der Verarbeitung der Mails, Abbruch! " + e);
			schliesseConnection();
			System.out.println("Abbruch der Verarbeitung: " + e);
			System.out.println("ABBRUCH !");
			System.exit(1);
		}
	}



	/**
	 * Uebernimmt das Oeffnen der Verbindung
	 *
	 * @return errorcode : 0 = ok, 1 = verbindungsfehler
	 */
	public int oeffneConnection() {
		try {
			// nur oeffnen, wenn noch keine offene Verbindung besteht
			if (connection == null || connection.isClosed()) {
				// oeffne Verbindung ...
				Class.forName(oracleDriver);
				connection = DriverManager.getConnection(oracleDataBaseUrl, oracleUser, oraclePassword);
			}
		} catch (Exception e) {
			return 1;
		}
		return 0;
	}


	/**
	 * Uebernimmt das Schliessen der Verbindung, der Statements und des Mailordners
	 */
	public final void schliesseConnection() {

		try {

			// When the flag is set, all resources were already closed by a previous call and are
			// not touched again.
			if (!isClosed) {

				if (statement != null) {
					statement.close();
				}
				if (!connection.isClosed()) {
					connection.close();
				}
				if (folder != null) {
					folder.close(false);
				}
				if (store != null) {
					store.close();
				}
			}
		} catch (Exception e) {
			// The first close that throws ends the sequence, so the resources after it stay open.
			// The error is only printed to stdout.
			System.out.println("FEHLER: SQL-Exception : " + e);
		}
	}



	/** true, wenn der Wert fehlt oder nur aus Leerzeichen besteht */
	private static boolean leer(String wert) {
		return wert == null || wert.trim().isEmpty();
	}

	/**
	 * main-Methode: erwartet die Propertiesdatei als einzigen Parameter und startet die Verarbeitung
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		// check params
		if (args.length != 1) {
			System.out.println("FEHLER - Falsche Anzahl Parameter!");
			System.out.println("Syntax:  <Propertiesdatei> (Konfiguration)");
			System.exit(1);
		}
		AnalyseUhdMails aum = new AnalyseUhdMails(args);
		try {
			aum.starteApplication();
		} catch (Exception e) {
			// wurde die Verbindung geschlossen ... ?
			aum.schliesseConnection();
			System.out.println("Abbruch der Verarbeitung: " + e);
			System.out.println("ABBRUCH !");
			System.exit(1);
		}
		// After a normal run this call does nothing, because isClosed is already set.
		aum.schliesseConnection();
	}

}
