/*
 * Forwards the messages of a configured mail folder to recipients looked up from each subject, and
 * records forwarded messages in a database table keyed by a digest of the raw message plus its
 * sent date. The constructor loads two properties files (settings, and a key-to-address map),
 * checks that the required settings are non-blank and opens the JDBC connection. starteApplication
 * then sets up the log, connects the mail store, loops over the messages and finally calls
 * schliesseConnection. A message that was already recorded, or that lacks a subject, sender or
 * recipient, has no startSubject in its subject or has no mapped address goes to mailAdresseFehler
 * as an attachment with the collected error text. Sent messages are flagged deleted, and closing
 * the folder with true removes them.
 */
package sn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import sn.hilfsklassen.PwVerschluesselung;
import java.util.logging.SimpleFormatter;

/**
 * Verschickt Emails von einem Mailaccount an andere
 * 
 * Verwendung:
 * java ForwardMail <PROPERTIES1> <PROPERTIES2>
 * 
 * Bei Fehler (z.B. Versandadresse nicht ermittelt werden konnte) wird an die Adresse mailAdresseFehler
 * eine Mail mit dem Hinweis versandt  
 * 
 *
 */
public class ForwardMail {
	/**
	 * Settings from the first properties file; all of them except mailDebug, mailSSLenable and
	 * mailSSLtrust must be non-blank or the constructor exits.
	 */
	private String mailHost  = null;
	/**
	 * Used as the name of a system property whose value is set to mailHost, not as a host itself.
	 */
	private String mailSmtp =  null;
	private String mailProtocol = null;
	private boolean mailDebug =  false;
	/**
	 * Each holds a "key,value" pair; both are applied only when each contains a comma and the
	 * value in mailSSLenable is exactly "true".
	 */
	private String mailSSLenable = null;
	private String mailSSLtrust = null;
	private String mailUser = null;
	private String mailPasswd = null;
	private String mailFolder = null;
	private String mailAbsender = null;
	private String mailLogdatei = null;
	private String startSubject = null;
	/**
	 * Doubles as the failure result of ermittleEmailAdresse, and may list several addresses
	 * separated by ";".
	 */
	private String mailAdresseFehler = null;
	/**
	 * The value "Nein" makes an already-recorded message be skipped and left in the folder; any
	 * other value forwards it to mailAdresseFehler.
	 */
	private String mailSignalisierung = null;
	private String oracleDataBaseUrl = null;
	private String oracleSchema = null;
	private String oracleTabelle = null;
	private String oracleDriver = null;
	private String oracleUser = null;
	private String oraclePassword = null;

	private Connection connection = null;
	/**
	 * Shared by mailExistiert and schreibeMailInDBTabelle and closed in schliesseConnection.
	 */
	private Statement statement = null;
	
	private Properties prop1 = new Properties();
	/**
	 * Maps the four-character key that ermittleEmailAdresse cuts from the subject to a recipient
	 * list.
	 */
	private Properties prop2 = new Properties();
	private Properties systemProp = null;
	
	private Session session = null;
	private Store store = null;
	private Folder folder = null;
	private Message messages[] = null;
	
	/**
	 * Per-message state, reset at the top of each loop pass: fehlerhaft routes the mail to
	 * mailAdresseFehler, and dbSchreiben decides whether it is recorded.
	 */
	private boolean fehlerhaft = false;
	private boolean dbSchreiben = true;
	private String fehlerText = "";
	/**
	 * Set after the normal end of processing, so that later calls to schliesseConnection do
	 * nothing.
	 */
	private boolean isClosed = false;
	
	/**
	 * Expects paths to the two properties files in args[0] and args[1]; a load failure, a blank
	 * required value or a failed database connection ends the process with exit code 1.
	 */
	public ForwardMail( String[] args ){
		try ( FileInputStream fis1 = new FileInputStream(args[0]);
			  FileInputStream fis2 = new FileInputStream(args[1]) ) {
			prop1.load( fis1 );
			prop2.load( fis2 );
		} catch ( IOException e ) {
			System.out.println("Fehler beim Laden der Propertiesdateien: "
					+ args[0] + " " + args[1] );
			System.out.println("ABBRUCH !)");
			System.exit( 1 );
		}
		String debugProperty = prop1.getProperty( "mailDebug" );
		// Only the exact text "true" (after trimming) enables debug output; "TRUE" does not.
		if ( null != debugProperty && debugProperty.trim().equals( "true" )) {
			mailDebug = true;
		}

		mailHost = prop1.getProperty( "mailHost" );
		mailSmtp = prop1.getProperty( "mailSmtp" );
		mailProtocol = prop1.getProperty( "mailProtocol" );
		mailSSLenable = prop1.getProperty( "mailSSLenable" );
		mailSSLtrust = prop1.getProperty( "mailSSLtrust" );
		mailUser = prop1.getProperty( "mailUser" );
		mailPasswd = prop1.getProperty( "mailPasswd" );
		mailFolder = prop1.getProperty( "mailFolder" );
		mailAbsender = prop1.getProperty( "mailAbsender" );
		mailLogdatei = prop1.getProperty( "mailLogdatei" );
		startSubject = prop1.getProperty( "startSubject" );
		mailAdresseFehler = prop1.getProperty( "mailAdresseFehler" );
		mailSignalisierung = prop1.getProperty( "mailSignalisierung" );
		oracleDataBaseUrl = prop1.getProperty( "oracleDataBaseUrl" );
		oracleSchema = prop1.getProperty( "oracleSchema" );
		oracleTabelle = prop1.getProperty( "oracleTabelle" );
		oracleDriver = prop1.getProperty( "oracleDriver" );
		oracleUser = prop1.getProperty( "oracleUser" );
		
		String pw = prop1.getProperty( "oraclePassword" );
		PwVerschluesselung pwv = new PwVerschluesselung();
		// The blank check below tests the result of entschluesseln, not the raw property.
		oraclePassword = pwv.entschluesseln( pw );
		
		if ( leer( mailHost ) || leer( mailSmtp ) || leer( mailSignalisierung ) || leer( mailProtocol ) ||
			 leer( mailUser ) || leer( mailPasswd ) || leer( mailFolder ) || leer( mailAbsender ) ||
			 leer( mailLogdatei ) || leer( startSubject ) || leer( mailAdresseFehler ) || leer( oracleDataBaseUrl ) ||
			 leer( oracleSchema ) || leer( oracleDriver ) || leer( oracleUser ) || leer( oraclePassword ) ||
			 leer( oracleTabelle ) ) {
			System.out
					.println("Eine notwendige Variable in der Konfig-Propertiesdatei ist leer !");
			System.out.println("ABBRUCH !)");
			System.exit( 1 );

		}
		// The connection must exist before the loop, because mailExistiert uses it without
		// reopening it.
		if ( 0 != oeffneConnection() ){
			schliesseConnection();
			System.out.println("Fehler beim Erzeugen einer Connection zur Datenbank !");
			System.out.println("ABBRUCH !");
			System.exit( 1 );
		}
	}
	/**
	 * The steps run in a fixed order: log file, mail session and folder, fetch of the messages,
	 * then per-message processing. Each setup failure logs, closes and exits with 1.
	 */
	public void starteApplication() {
		// Logger anlegen
		Logger logger = Logger.getLogger( "Projekt KSA: EMail-Versand" );
		
		// LogFileHandler
		try {
			// append is true, so each run adds to the same log file.
			FileHandler fh = new FileHandler( mailLogdatei, true );
			logger.addHandler( fh );
			logger.setLevel( Level.ALL );
			SimpleFormatter formatter = new SimpleFormatter();
			fh.setFormatter( formatter );
			logger.log( Level.INFO, "Start EMail-Verarbeitung" );
		} catch ( Exception e ) {
			logger.log( Level.WARNING, "Logger konnte nicht eingerichtet werden " + e );
			schliesseConnection();
			System.exit( 1 );
		}
		try {
			systemProp = System.getProperties();
			systemProp.setProperty( mailSmtp, mailHost );
			// Wenn vorhanden SSL-Parameter
			if ( null != mailSSLenable && mailSSLenable.trim().length() > 0 &&
				 mailSSLenable.contains( "," ) && null != mailSSLtrust &&
				 mailSSLtrust.contains( "," )) {
				String p1[] = mailSSLenable.split( "," );
				String p2[] = mailSSLtrust.split( "," );
				// Example: mailSSLenable "k,true" with mailSSLtrust "t,h" sets k=true and t=h;
				// "k,false" or a value with three parts sets nothing.
				if ( p1.length == 2 && p1[1].equals( "true" ) && p2.length == 2 ) {
					systemProp.setProperty( p1[0], p1[1] );
					systemProp.put( p2[0], p2[1] );
				}
			}
			// The session reads the system properties that were set just above, so those settings
			// must come first.
			session = Session.getDefaultInstance( systemProp );
			session.setDebug( mailDebug );
			store = session.getStore( mailProtocol );
			store.connect( mailHost, mailUser, mailPasswd );
			folder = store.getFolder( mailFolder );
			// Write access is needed for the DELETED flag set after sending.
			folder.open( Folder.READ_WRITE );
		} catch ( Exception e ) {
			logger.log( Level.WARNING, "Verbindung zum Mailserver hat nicht geklappt " + e );
			schliesseConnection();
			System.exit( 1 );
		}
		// Mails holen
		try {
			messages = folder.getMessages();
		} catch ( Exception e ) {
			logger.log( Level.WARNING, "Fehler beim Lesen der Mails " + e );
			schliesseConnection();
			System.exit( 1 );
		}
		// Sind Mails vorhanden ?
		if ( 0 == messages.length ) {
			// An empty folder is a normal end and exits with code 0 after closing.
			logger.log( Level.INFO, "Keine Mails zum Versenden vorhanden" );
			schliesseConnection();
			System.exit( 0 );
		}
		// Haupt-Verarbeitung
		try {
			for ( Message message : messages ) {
				fehlerhaft = false;	
				fehlerText = "";	
				dbSchreiben = true;
				// InternetAddress.toString returns null for a missing address array, which the
				// from/to check below relies on.
				String from = InternetAddress.toString( message.getFrom());
				String to =	InternetAddress.toString( message.getRecipients( Message.RecipientType.TO ));
				String subject = message.getSubject();
				Date sent = message.getSentDate(); 
				SimpleDateFormat sd = new SimpleDateFormat( "dd.MM.yyyy  HH:mm:ss" );
				// A missing sent date becomes "", which is then used both for the duplicate lookup
				// and as the stored date.
				String sentString = ( null == sent ) ? "" : sd.format( sent );
				
				Object content = message.getContent();  // Inhalt der Mail in Object 
				String type = message.getContentType(); // Typ (MIME) der Mail
				// The digest covers the whole serialized message; together with sentString it
				// forms the duplicate key.
				String md5key = getMD5fromMessage( message ); // ID der Mail
				
				// Prüfen ob Mail schon mal bearbeitet wurde
				if ( mailExistiert( md5key, sentString )) {
					// A match means this digest and date were recorded by an earlier run, yet the
					// message is still in the folder.
					logger.log( Level.WARNING, "Mail in INBOX wurde scheinbar nicht gelöscht: "
							+ subject + " - " + sent );
					fehlerText = "Mail in INBOX wurde scheinbar nicht gelöscht: " + subject;
					fehlerhaft = true;
					// The message is not recorded again; with mailSignalisierung "Nein" the loop
					// skips it, leaving it unsent and unflagged.
					dbSchreiben = false;
					// Mail wegen Fehlermeldung (siehe mailSignalisierung) nicht löschen
					if ( mailSignalisierung.equals( "Nein" )) continue;
				}
				
				// Stays the target when the mail was already marked faulty, because the checks
				// below are then skipped.
				String forwardTo = mailAdresseFehler;

				if ( ! fehlerhaft ) { // Wenn Mail bisher nicht als fehlerhaft erkannt wurde
					// Prüfung Betreff
					if ( null != subject ) {
						logger.log( Level.INFO, "Betreff: " + subject );
					} else {
						logger.log( Level.WARNING, "subject = null" );
						fehlerText += "subject fehlt. ";
						fehlerhaft = true;
						dbSchreiben = false;
					}
					// Prüfung Absender und Empfänger vorhanden
					if ( null == from || null == to ) {
						logger.log( Level.WARNING, "from oder to = null" );
						fehlerText += "from oder to fehlt. ";
						fehlerhaft = true;
						dbSchreiben = false;
					}
					// Suche nach startSubject im Betreff, nur bei Gefundnen verarbeiten, sonst Fehlerbehandlung
					int index = ( null == subject ) ? -1 : subject.indexOf( startSubject );
					// subjectNeu is the tail from the first occurrence of startSubject; with
					// startSubject "S", "WG: S123" gives "S123". If there is no match it stays
					// empty and fails the check below.
					String subjectNeu = "";
					if ( index != -1 ) {
						subjectNeu = subject.substring( index );
					}
					if ( ! subjectNeu.trim().startsWith( startSubject )) {
						logger.log( Level.WARNING, "subject beginnt nicht mit " + startSubject );
						fehlerText = fehlerText + "subject beginnt nicht mit " + startSubject + ". ";
						fehlerhaft = true;
						dbSchreiben = false;
					}
					// Mailadresse ermitteln aufgrund der Vu-Nummer
					forwardTo = ermittleEmailAdresse( subjectNeu );
					// A failed lookup is detected by equality with mailAdresseFehler, so a prop2
					// entry that maps to that same address also counts as a failure. The lookup
					// runs even after earlier checks failed.
					if ( forwardTo.equals( mailAdresseFehler )) {
						logger.log( Level.WARNING, "Es konnte keine Mailadresse ermittelt werden." );
						fehlerText += "Es konnte keine Mailadresse ermittelt werden. ";
						fehlerhaft = true;
						dbSchreiben = false;
					}
				}
				
				// Wenn Mail als fehlerhaft erkannt wurde, wird die Mail an die Fehleradresse weitergeleitet  
				if ( fehlerhaft ) {
					logger.log( Level.WARNING, "Mail fehlerhaft oder fehlt, Versand an " + mailAdresseFehler );
					// Overrides any address the lookup found.
					forwardTo = mailAdresseFehler;
				}
				
				try {
					// Weiterleitungsmail aufbauen, fehlerhafte Mails werden als Anhang mit Fehlertext verschickt
					Message forward = new MimeMessage( session );
					forward.setFrom( new InternetAddress( mailAbsender ));
					forward.setReplyTo( new InternetAddress[] { new InternetAddress( mailAbsender )});
					// Each ";"-separated entry becomes one TO recipient; "a@x;b@y" gives two.
					StringTokenizer tokenizer = new StringTokenizer( forwardTo, ";" );
					InternetAddress address[] = new InternetAddress[tokenizer.countTokens()];
					int addressIndex = 0;
					while (tokenizer.hasMoreTokens() ) {
						address[addressIndex] = new InternetAddress( tokenizer.nextToken() );
						addressIndex++;	
					}
					forward.setRecipients( Message.RecipientType.TO, address );
					// A null subject yields "WG: null".
					forward.setSubject( "WG: " + subject );
					
					// A faulty mail is sent as a text part with fehlerText plus the original as a
					// message/rfc822 attachment. A good mail is sent with the original content and
					// content type unchanged.
					if ( fehlerhaft ) {
						MimeMultipart mp = new MimeMultipart();
						MimeBodyPart bp = new MimeBodyPart();
						bp.setText( fehlerText );
						mp.addBodyPart( bp );
						bp = new MimeBodyPart();
						bp.setContent( message, "message/rfc822" );
						mp.addBodyPart( bp );
						forward.setContent( mp );
						forward.saveChanges();
					} else {
						forward.setContent(content, type);
					}
					Transport.send( forward );
					// The flag is set only after a successful send; if sending throws, the message
					// stays for the next run and is not recorded.
					message.setFlag( Flags.Flag.DELETED, true );
					
					// Wenn Mail erfolgreich, wird in Datenbank der Hashwert geschrieben. Bei Fehlern nicht.
					if ( dbSchreiben ) {
						// Reached only with dbSchreiben true, which implies a non-null subject.
						schreibeMailInDBTabelle( md5key, sentString, subject );
					}
					logger.log( Level.INFO, "Mail wurde verschickt: " + subject );
				} catch ( Exception e ) {
					// A failure for one message is logged, and the loop goes on with the next.
					logger.log( Level.WARNING, "Mailversand hat nicht geklappt: " + e );
				}
			}
			logger.log( Level.INFO, "Ende EMail-Verarbeitung" );
			
			// isClosed is set only after closing, so the second call in main does nothing.
			schliesseConnection();
			isClosed = true;
			
		} catch ( Exception e ) {
			logger.log( Level.WARNING, "Unbekannter Fehler bei der Verarbeitung der Mails, Abbruch! " + e );
			schliesseConnection();
			System.out.println( "Abbruch der Verarbeitung: " + e );
			System.out.println("ABBRUCH !");
			System.exit( 1 );
		}
	}
	/**
	 * Returns 0 when a connection is open or could be opened, and 1 after any exception, which is
	 * swallowed. It reconnects only when the connection is null or closed, so repeated calls reuse
	 * it.
	 */
	public int oeffneConnection() {
		try {
			if ( null == connection || connection.isClosed()) {
				Class.forName( oracleDriver );
				connection = DriverManager.getConnection( oracleDataBaseUrl, oracleUser, oraclePassword );
			}
			return 0;
		} catch ( Exception e ) {
		}
		return 1;
	}
	/**
	 * Beendet die Verbindungen und schließt den Mailordner, wenn notwendig
	 */
	public final void schliesseConnection() {
		if ( ! isClosed ) {
			try {
				if ( null != statement ) {
					statement.close();
				}
				if ( ! connection.isClosed() ) {
					connection.close();
				}
				if ( null != folder ) {
					// true makes the folder remove the messages flagged DELETED while it closes.
					folder.close( true );
				}
				if ( null != store ) {
					store.close();
				}
			} catch ( Exception e ) {
				// An exception in one close skips the closes that follow it.
				System.out.println( "FEHLER: SQL-Exception : " + e );
			}
		}
	}
	/**
	 * Truncates the values to 50, 20 and 90 characters before inserting; a 100-character subject
	 * keeps its first 90. It calls oeffneConnection first and ignores its result.
	 */
	public void schreibeMailInDBTabelle( String hashwert, String datum, String betreff ) throws SQLException {
		oeffneConnection();
		if ( hashwert.length() > 50 ) {
			hashwert = hashwert.substring( 0, 50 );
		}
		if ( datum.length() > 20 ) {
			datum = datum.substring( 0, 20 );
		}
		if ( betreff.length() > 90 ) {
			betreff = betreff.substring( 0, 90 );
		}
		// Schema and table names are concatenated into the SQL, while the three values are bound
		// as parameters.
		String sql = "INSERT INTO " + oracleSchema + "." + oracleTabelle + " (Hashwert, Datum, Betreff) values (?, ?, ?)";
		PreparedStatement pst = connection.prepareStatement( sql );
		// Also kept in the field; closing it again in schliesseConnection has no effect.
		statement = pst;
		try {
			pst.setString( 1, hashwert );
			pst.setString( 2, datum );
			pst.setString( 3, betreff );
			pst.executeUpdate();
		} finally {
			pst.close();
		}
	}
	/**
	 * Returns true when at least one row matches both the digest and the date.
	 */
	public boolean mailExistiert( String hw, String sent ) throws SQLException {
		statement = connection.createStatement();
		String query = "SELECT COUNT(*) FROM " + oracleSchema + "." + oracleTabelle + " WHERE HASHWERT = '" + hw + "' AND DATUM = '" + sent + "'";
		ResultSet rs = statement.executeQuery( query );
		// COUNT(*) always yields exactly one row, so next() is not checked.
		rs.next();
		if ( 0 == rs.getInt( 1 )) {
			statement.close();
			return false;
		}
		statement.close();
		return true;
	}
	/**
	 * Serializes the message into memory, headers included, and hashes those bytes.
	 */
	public String getMD5fromMessage( Message message ) throws Exception {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();      
	    message.writeTo( out );                                        
	    String dieID = makeMD5( new ByteArrayInputStream( out.toByteArray() ));
	    out.close();
	    return dieID;
	}
	public String makeMD5(InputStream is) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		String output = null;
		byte[] buffer = new byte[8192];
		int read = 0;
		try {            
			// Reads in 8192-byte chunks until read returns 0 or -1.
			while ((read = is.read(buffer)) > 0)
			{
				digest.update(buffer, 0, read);
			}

			byte[] md5sum = digest.digest();
			// Signum 1 reads the digest as a positive number; toString(16) drops leading zeros, so
			// the result can be shorter than 32 hex digits.
			BigInteger bigInt = new BigInteger(1, md5sum);
			output = bigInt.toString(16);           
		}
		catch(IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		}
		finally {
			try {
				is.close();
			}
			catch(IOException e)
			{
				throw new RuntimeException("Unable to close input stream for MD5 calculation", e);
			}
		}       
		return output;
	}
	/**
	 * Requires at least 41 characters after trimming, then takes the characters at positions 29 to
	 * 32 of the untrimmed text as the prop2 key. For a 45-character subjectNeu, substring(29, 33)
	 * gives the four-character key; an unknown key returns mailAdresseFehler.
	 */
	public String ermittleEmailAdresse( String subject ) throws Exception {
		if ( subject.trim().length() < 41 ) return mailAdresseFehler;
		String vu = subject.substring( 29, 33 );
		String email = prop2.getProperty( vu );
		if ( null == email ) return mailAdresseFehler;
		return email;
	}
	
	/** true, wenn der Wert fehlt oder nur aus Leerzeichen besteht */
	private static boolean leer( String wert ) {
		return null == wert || wert.trim().isEmpty();
	}

	/**
	 * Requires exactly two arguments, the configuration file and the address file, and otherwise
	 * exits with 1.
	 */
	public static void main( String args[] ) {
		if ( !(args.length == 2) ) {
			System.out.println( "FEHLER - Falsche Anzahl Parameter!" );
			System.out.println( "Syntax:  <Propertiesdatei 1> (Konfiguration)" );
			System.out.println( "         <Propertiesdatei 2> (EMailadressen)" );
			System.exit( 1 );
		}
		ForwardMail fwm = new ForwardMail( args );
		try {
			fwm.starteApplication();
		} catch ( Exception e ) {
			// Catches anything that escapes starteApplication, closes the resources and exits with
			// 1.
			fwm.schliesseConnection();
			System.out.println( "Abbruch der Verarbeitung: " + e );
			System.out.println( "ABBRUCH !" );
			System.exit( 1 );
		}
		// Wurde schon in der Methode starteApplication geschlossen
		fwm.schliesseConnection();
	}
}
