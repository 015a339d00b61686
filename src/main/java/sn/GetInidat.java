package sn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import sn.hilfsklassen.MQDialogProperties;
import sn.hilfsklassen.PwVerschluesselung;

/**
 * Diese Klasse holt die Dateien aus der mqinidat Tabelle der Datenbank und speichert diese in einem
 * lokalen Verzeichnis ab.
 * 
 * Bei Fehlern wird das Programm abgebrochen, also kein return Wert.
 *
 */
public class GetInidat {

	public static final String PROPERTIESDATEI = "MQDialogProperties.prop";

	private String treiber = "";
	private String urldb = "";
	private String user = "";
	private String password = "";
	private String schema = "";
	private String zielverzeichnisdmz = "";
	private String dbsystem = "";
	
	private Connection connection = null;
	
	private static final String SELECT_STERN_FROM_MQINIDAT =
			"select * from mqinidat where system = ?";

	public GetInidat( String properties ) {
		//Properties auslesen
		MQDialogProperties.setPropertiesFile( properties );
		treiber = MQDialogProperties.getDriver();
		urldb = MQDialogProperties.getDataBaseUrl();
		user = MQDialogProperties.getUser();
		String pw = MQDialogProperties.getPassword();
		PwVerschluesselung pwv = new PwVerschluesselung();
		password = pwv.entschluesseln( pw );
		schema = MQDialogProperties.getSchema();
		zielverzeichnisdmz = MQDialogProperties.getZielVerzeichnisDmz();
		// The query compares the system column against this upper-case value.
		dbsystem = MQDialogProperties.getDbSystem().toUpperCase();
		
		//Alle Properties-Einträge müssen gesetzt sein
		if ( treiber.isEmpty() || urldb.isEmpty() || user.isEmpty() ||
			 password.isEmpty() || schema.isEmpty() || zielverzeichnisdmz.isEmpty() ||
			 dbsystem.isEmpty() ) {
			System.out.println( "\nProperties-Eintrag DB-Zugrif fehlt!" );
			System.out.println( "\nDas Programm wird abgebrochen." );
			System.exit( 1 );
		}
		
		File zielVerzeichnis = new File( zielverzeichnisdmz );
		if ( ! zielVerzeichnis.isDirectory()) {
			System.out.println( "\nZielverzeichnis in DMZ existiert nicht!" );
			System.out.println( "\nDas Programm wird abgebrochen." );
			System.exit( 1 );
		}
		
		// Verzeichnis in der DMZ aufräumen 
		File[] files = zielVerzeichnis.listFiles();
		if ( null != files ) {
			for ( int i = 0; i < files.length; i++ ) {
				if ( ! files[i].isDirectory() ) {
					files[i].delete();
				}
			}
		}
		try {
			Class.forName( treiber );
			connection = DriverManager
					.getConnection( urldb, user, password );
			Statement statement = null;
			PreparedStatement pst = null;
			ResultSet rs = null;
			try {

			statement = connection.createStatement();
			// This sets the default schema, so the unqualified table name mqinidat in the query
			// resolves within it.
			String sql = "ALTER SESSION SET CURRENT_SCHEMA = " + schema;
			statement.executeUpdate( sql );
			statement.close();
			
			// Abfrage nach Datensätzen zum konfigurierten dbsystem
			statement = connection.createStatement();
			sql = SELECT_STERN_FROM_MQINIDAT;
			// System abfragen
			pst = connection.prepareStatement( sql );
			pst.setString( 1, dbsystem );
			rs = pst.executeQuery();

			while ( rs.next() ) {
				// Columns are read by position from "select *": column 3 is the file name, column
				// 4 the content. Rows with the same name overwrite each other.
				String fileName = zielverzeichnisdmz + File.separator + rs.getString( 3 );
				
				Blob blob = rs.getBlob( 4 );  // BLOB-Content
		        InputStream is = blob.getBinaryStream();  // gibt Zugriff auf den Inhalt des BLOB-Feldes
			    FileOutputStream fos = null;
			    try {
		        fos = new FileOutputStream( fileName );   //ist eineVerbindung von Java zu der Datei

		        /*entscheidendes : Ein Puffer vom Typ Byte */
		        byte[] data = new byte[1024];
		        int i = 0;
		        /*Bytes werden von dem InputStream Object in die Datei geschrieben*/
		        while ((i=is.read(data) )!= -1) {
		        	fos.write(data, 0, i);
		        }
		        } finally {
		        	try {
		        		if ( fos != null ) fos.close();
		        	} finally {
		        		is.close();
		        	}
		        }
			}
			} finally {
				try {
					if ( rs != null ) rs.close();
					if ( pst != null ) pst.close();
					if ( statement != null ) statement.close();
				} finally {
					connection.close();
				}
			}
			
		} catch ( Exception e ) {
			// Failures here are printed, and the program is aborted with exit code 1.
			e.printStackTrace();
			System.out.println( "\nDas Programm wird abgebrochen." );
			System.exit( 1 );
		}
	
	}
	
	public static void main(String[] args) {

		String propertiesDatei = PROPERTIESDATEI;
		// Only a single argument replaces the default file. With two or more arguments, the
		// default is used.
		if ( args.length == 1 ) {
			propertiesDatei = args[0];
		}
		try {
			File properties = new File( propertiesDatei );
			if ( ! properties.exists()) {
				System.out.println( "FEHLER - Propertiesdatei existiert nicht! " + propertiesDatei );
				System.exit( 1 );
			}
		} catch ( Exception e ) {
			System.out.println( "\nEs ist ein Fehler aufgetreten:" );
			System.out.println( e.toString() );
			System.out.println( "Das Programm wird abgebrochen." );
			System.exit( 1 );
		}
		// All work happens in the constructor.
		new GetInidat( propertiesDatei );
	
	}
}
