/*
 * Rebuilds the local parameter directory from database contents. The constructor reads connection
 * data, the system and the local path from the ini file, decrypts the password, and throws if any
 * value is empty. starteAppli renames the existing LOCALETC plus param directory to a timestamped
 * backup, creates a fresh empty one, and writes one file per row of MQINIDAT for system code P or
 * T. Errors come back as message text and an empty string means success, which main turns into
 * exit status 1 or a normal end.
 */
package sn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.PwVerschluesselung;

public class SN_CreateIni
{
	/**
	 * The single parameter is the system code, bound to P or T in starteAppli.
	 */
	private static final String SELECT = "SELECT * FROM MQINIDAT WHERE SYSTEM = ?";
	/**
	 * Appended to LOCALETC without a separator, so LOCALETC needs a trailing separator for the
	 * folder to lie inside it.
	 */
	private static final String PARAMETERORDNER = "param";
	
	private Connection connection = null;
	
	private String treiber = "";
	private String urlDB = "";
	private String schema = "";
	private String user = "";
	private String passwort = "";
	private String system = "";
	private String localetc = "";
	
	private SN_CreateIni(String[] args) throws Exception
	{
		String iniDateiName = args[0];

		IniFile iniDatei = new IniFile(iniDateiName, false);
	
		treiber = iniDatei.getValue("PROTOKOLLIERUNG", "TREIBER");
		urlDB = iniDatei.getValue("PROTOKOLLIERUNG", "URLDB");
		schema = iniDatei.getValue("PROTOKOLLIERUNG", "SCHEMA");
		user = iniDatei.getValue("PROTOKOLLIERUNG", "USER");
		String pw = iniDatei.getValue("PROTOKOLLIERUNG", "PASSWORT");
		PwVerschluesselung pwv = new PwVerschluesselung();
		// Decryption comes before the check, so the length test below applies to the decrypted
		// password.
		passwort = pwv.entschluesseln(pw);
		
		system = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "SYSTEM");
		localetc = iniDatei.getValue("VERZEICHNISPFAD", "LOCALETC");
		
		// All seven values must be non-empty; one empty value makes the constructor throw, and
		// main prints the stack trace and exits.
		if(!(treiber.length() != 0 && urlDB.length() != 0
				&& schema.length() != 0 && user.length() != 0
				&& passwort.length() != 0
				&& system.length() != 0 && localetc.length() != 0)) 
		{
			Exception e = new Exception("Fehler bei den Datenbankvariablen in der Ini-Datei");
			throw e;
		}
	}
	
	private String starteAppli()
	{
		boolean exists;
		boolean success;
		boolean isDirectory;
		
		Date dt = new Date();
		// The trailing S appends milliseconds unpadded, so two runs within the same second still
		// get different backup names.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssS");
		
		String ordnerName = new StringBuilder(localetc).append(PARAMETERORDNER).toString();
		File ordner = new File(ordnerName);
		// A missing path or one that is not a directory ends the run before anything is renamed.
		exists = (new File(ordnerName)).exists();
		if(!exists)
		{
			return new StringBuilder("Verzeichnis existiert nicht ! ").append(ordnerName).toString();
		}
		
		isDirectory = (new File(ordnerName)).isDirectory();
		if(!isDirectory)
		{
			return new StringBuilder("File ist kein Verzeichnis ! ").append(ordnerName).toString();
		}
		
		File saveOrdner = new File(new StringBuilder(ordnerName).append("_").append(df.format(dt)).toString());
		// The old directory is moved aside, not deleted; if renameTo fails nothing has changed and
		// the run stops.
		success = ordner.renameTo(saveOrdner);
		if(!success)
		{
			return new StringBuilder("Verzeichnis konnte nicht umbenannt werden - Abbruch ! ").append(ordnerName).toString();
		}
		
		try
		{
			File neuerOrdner = new File(ordnerName);
			// If the path is taken again after the rename, the run stops instead of writing into
			// it.
			if(neuerOrdner.exists())
			{
			    return new StringBuilder("Verzeichnis existiert bereits: ").append(ordnerName).toString();
			}
			
			success =  neuerOrdner.mkdir();
			if(!success)
			{
				return new StringBuilder("Verzeichnis konnte nicht angelegt werden ! ").append(ordnerName).toString();
			}
			
			// Loading the driver class by name registers it with DriverManager for drivers that
			// are not found automatically.
			Class.forName(treiber);

			connection = DriverManager.getConnection(urlDB,user,passwort);
			
			PreparedStatement ps;
			ps = connection.prepareStatement(SELECT);	
			// Only the exact value Produktion selects P; any other SYSTEM value, including another
			// spelling, selects T.
			if(system.equals("Produktion"))
			{
				ps.setString(1, "P");
			}
			else
			{
				ps.setString(1, "T");
			}
			
			ResultSet rs;
			rs = ps.executeQuery();
			
			while(rs.next())
			{
				String dateiname = rs.getString("DATEINAME");
				Blob blob = rs.getBlob("DATEIINHALT");
				// The blob is copied in 1024-byte chunks, so large entries are never held in
				// memory as a whole.
				InputStream is = blob.getBinaryStream();
				FileOutputStream fos = null;
				try
				{
		        // One file is written per row, named by DATEINAME.
		        // Rows with the same name overwrite each other, so the last one wins.
		        String iniDateiName = new StringBuilder(ordnerName).append(File.separator).append(dateiname).toString();
		        fos = new FileOutputStream(iniDateiName);
		        
		        final byte[] data = new byte[1024];
		        int i = 0;
		        while ((i = is.read(data)) != -1)
		        {
		            fos.write(data, 0, i);
		        }
				}
				finally
				{
					// The nested finally closes the output stream even when closing the input
					// stream throws.
					try
					{
						is.close();
					}
					finally
					{
						if(fos != null)
						{
							fos.close();
						}
					}
				}
			}
			ps.close();
			connection.close();
		}
		catch (Exception e)
		{
			// Any failure after the rename returns its message; the backup stays in place and the
			// new directory may be partly filled.
			return e.getMessage();
		}
		finally
		{
			// Closing the connection also releases its statement and result set.
			if(connection != null)
			{
				try
				{
					connection.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
	
		// am Ende alles Ok !
		return "";
	}
    //--------------------------------------------------------------------------
    public static void main (String [] args)
    {
    
    	if (args.length != 1)
    	{
    		System.out.println("FEHLER - Falsche Anzahl Parameter!");
    		System.out.println("Syntax: SN_CreateIni <Name der Initialisierungsdatei>");
    		System.exit(1);
    	}

    	// Unlike argument and run errors, which exit with status 1, a constructor failure exits
    	// with status 0.
    	SN_CreateIni createIni = null;
    	try {
    		createIni = new SN_CreateIni(args);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		System.exit(0);
    	}
    	
    	String fehler = createIni.starteAppli();
    	if(fehler.length() != 0)
    	{
    		System.out.println(fehler);
    		System.exit(1);
    	}
    }   
}
