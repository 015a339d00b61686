package sn.hilfsklassen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Properties;

/**
 * Static settings loaded lazily. The file is read on the first getter call, and each value is
 * cached after its first non-null read.
 */
public class MQBatchProperties
{
	// Selbstverwaltung der Property
	private static File propFile = null;
	private static Properties prop = null;

   // für die allgemeine Anmeldung
	private static String treiber=null;
	private static String urldb=null;
	private static String schema=null;
   private static String user=null;
	private static String passwort=null;

   private static String sqlDatei=null;
   private static String ausgabePfad=null;
   private static String columnNameJaNein=null;

   private static String privateKeyDateiname=null;
   private static String publicKeyDateiname=null;

   private static String vonJahr=null;
   private static String bisJahr=null;
   private static String vonMonat=null;
   private static String bisMonat=null;

	/**
	 * Setzt Config-Datei
	 * @param datei Name der Config-Datei
	 */
	public static void setPropertiesFile(String datei) {
		// Only takes effect before the first getter call, because once prop is loaded it is never
		// reread.
		propFile = new File(datei);
	}

	// Lade Propertiesdatei aus Verzeichnis
	private static void propertieLaden() {
		// prop is assigned before load. If the file is missing or unreadable, prop stays empty,
		// every getter returns null, and no retry happens.
		try {
			prop = new Properties();
		   try (FileInputStream in = new FileInputStream( propFile )) { prop.load( in ); }
		} catch (FileNotFoundException e1) {
		   System.out.println( "Die Properties Datei kann nicht gefunden werden \n  " + e1 );
		} catch (Exception e1) {
		   System.out.println( "Exception beim Einlesen der Properties:\n" +e1);
		}
	}

	/**
	 * Lese Wert der Property
	 * @param key Name der Property
	 * @return Wert der Property oder null, falls nicht gefunden
	 */
	private static String getProperty(String key) {
		if (prop == null) {
			// With no file set, the path comes from the environment variable LOADPROPERTIES. If
			// that is unset, no file is read and every getter returns null.
			if (propFile==null && System.getenv("LOADPROPERTIES") != null) {
				/** Default-Einstellung, wenn keine Properties gesetzt */
				setPropertiesFile(System.getenv("LOADPROPERTIES"));
			}
		   /** Einlesen der Parameter aus der Property-File */
		   propertieLaden();
		}
		// Returns null for keys absent from the file.
		return prop.getProperty (key);
	}

	/**
	 * Lese Treiber-Classname für Datenbank-Verbindung
	 * @return Treiber-Classname für Datenbank-Verbindung
	 */
	public static String getDriver() {
	  // Only non-null values are cached, so a missing key is looked up again on every call.
	  if (treiber==null) {
		 treiber = getProperty("treiber");
	  }
	  return treiber;
	}

	/**
	 * Lese URL der Datenbank-Verbindung
	 * @return URL der Datenbank-Verbindung
	 */
	public static String getDataBaseUrl() {
	  if (urldb==null) {
		 urldb = getProperty("urldb");
	  }
	  return urldb;
	}
	/**
	 * Lese Benutzername für Datenbank-Verbindung
	 * @return Benutzername für Datenbank-Verbindung
	 */
	public static String getUser() {
	  if (user==null) {
		 user = getProperty("user");
	  }
	  return user;
	}

	/**
	 * Lese Kennwort für Datenbank-Verbindung
	 * @return Kennwort für Datenbank-Verbindung
	 */
	public static String getPassword() {
	  if (passwort==null) {
		 passwort = getProperty("passwort");
	  }
	  return passwort;
	}

	/**
	 * Lese Schema für Datenbank-Verbindung
	 * @return Schema für Datenbank-Verbindung
	 */
	public static String getSchema() {
	  if (schema==null) {
		 schema = getProperty("schema");
	  }
	  return schema;
	}

/**
 * Lese die SQL Datei
 */
	public static String getsqlDatei() {
	  if (sqlDatei==null) {
		 // Keys are case-sensitive. "sqldatei", "ausgabepfad" and "columnnamejanein" are all lower
		 // case, unlike the key-file and date keys.
		 sqlDatei = getProperty("sqldatei");
	  }
	  return sqlDatei;
	}


/**
 * Lese den Ausgabe Ordner
 */
	public static String getausgabePfad() {
	  if (ausgabePfad==null) {
		 ausgabePfad = getProperty("ausgabepfad");
	  }
	  return ausgabePfad;
	}

   public static String getPrivateKeyDateiName() {
      if (privateKeyDateiname==null) {
          privateKeyDateiname = getProperty("privateKeyDateiname");
      }

      return privateKeyDateiname;
   }

   public static String getPublicKeyDateiname() {
      if (publicKeyDateiname==null){
        publicKeyDateiname = getProperty("publicKeyDateiname");
      }

      return publicKeyDateiname;
   }

   public static String getVonJahr() {
      if (vonJahr==null){
        vonJahr = getProperty("vonJahr");
      }

       return vonJahr;
   }

   public static String getBisJahr() {
      if (bisJahr==null){
        bisJahr = getProperty("bisJahr");
      }

       return bisJahr;
   }

   public static String getVonMonat() {
      if (vonMonat==null){
        vonMonat = getProperty("vonMonat");
      }

       return vonMonat;
   }

   public static String getBisMonat() {
      if (bisMonat==null){
        bisMonat = getProperty("bisMonat");
      }

       return bisMonat;
   }

/**
 * Lese Spaltennamen für Nutzung Ja/Nein Spalte, aus Property
 */
	public static String getcolumnNameJaNein() {
	  if (columnNameJaNein==null) {
		 columnNameJaNein = getProperty("columnnamejanein");
	  }
	  return columnNameJaNein;
	}

}
