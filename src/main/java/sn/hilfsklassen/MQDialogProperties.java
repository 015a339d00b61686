/*
 * Supplies the dialog application's settings from one Java properties file that is read lazily on
 * first demand. The file comes from setPropertiesFile or, if that was never called, from the
 * LOADPROPERTIES environment variable. The first getter that needs a value triggers propertieLaden
 * through getProperty, and every later lookup reuses that single Properties object. Each public
 * getter caches its own key's value in a static field, so the class holds process-wide state that
 * no method resets, and a setPropertiesFile call after the first lookup no longer changes any
 * value.
 */
package sn.hilfsklassen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Properties;

/**
 * 
 * Klasse to power the MQSeriesDialog-Application.
 *
 */
public class MQDialogProperties
 {
  /**
   * Stays null until setPropertiesFile runs, called either by a caller or by getProperty after its
   * LOADPROPERTIES lookup.
   */
  private static File propFile = null;
  /**
   * Null means not yet loaded. Once propertieLaden has run it is non-null even when reading
   * failed, so loading is attempted only once per process.
   */
  private static Properties prop = null;

  private static String treiber = null;
  private static String urldb = null;
  private static String schema = null;
  private static String rolle = null;
  private static String rolleDialogPasswort = null;
  private static String user = null;
  private static String passwort = null;
  private static String dbsystem = null;
  private static String dbupdate = null;
  private static String service = null;
  private static String release = null;
  private static String konfigurationini = null;
  private static String teilnehmerini = null;
  private static String parametervudl = null;
  private static String teilnehmerprotdat = null;
  private static String parameterprotdat = null;
  private static String repositoryUrl = null;
  private static String zielverzeichnisdmz = null; 
  private static String workingCopy = null;
  private static String batch = null;
  private static String werteini = null;
  private static String werteiniKopie = null;
  private static String zieldateiwerte = null;
  private static String[] werteverfahren = null;


  /**
   * Only records the path; the file is opened later, and only if no lookup has loaded properties
   * yet.
   */
  public static void setPropertiesFile(String datei)
   {
    propFile = new File(datei);
   }

  /**
   * A fresh Properties object is assigned before the file is opened, so a missing or unreadable
   * file leaves prop empty rather than null, and every getter then yields null. With propFile
   * still null, the FileInputStream constructor throws NullPointerException, which the general
   * catch turns into a console message. The try-with-resources closes the stream even if load
   * fails.
   */
  private static void propertieLaden()
   {
    try
     {
      prop = new Properties();
      try (FileInputStream in = new FileInputStream(propFile))
       {
        prop.load(in);
       }
     }
    catch (FileNotFoundException e1)
     {
      System.out.println("Die Properties Datei kann nicht gefunden werden \n  " + e1);
     }
    catch (Exception e1)
     {
      System.out.println("Exception beim Einlesen der Properties:\n" + e1);
     }
   }

  /**
   * Loads on the first call only. The environment variable is consulted solely when no file was
   * set explicitly, so an explicitly set file wins over it.
   */
  private static String getProperty(String key)
   {
    if(prop == null)
     {
      if(propFile == null)
       {
        String datei = System.getenv("LOADPROPERTIES");
        if(datei != null)
         {
          setPropertiesFile(datei);
         }
       }
      propertieLaden();
     }
    return prop.getProperty(key);
   }

  /**
   * Like every getter here, a null result is not remembered as a miss: the field stays null and
   * the next call asks the loaded Properties again.
   */
  public static String getDriver()
   {
    if(treiber == null)
     {
      treiber = getProperty("treiber");
     }
    return treiber;
   }

  public static String getDataBaseUrl()
   {
    if(urldb == null)
     {
      urldb = getProperty("urldb");
     }
    return urldb;
   }

  public static String getUser()
   {
    if(user == null)
     {
      user = getProperty("user");
     }
    return user;
   }

  /**
   * Returns the value exactly as it is stored in the file; no decryption happens here.
   */
  public static String getPassword()
   {
    if(passwort == null)
     {
      passwort = getProperty("passwort");
     }
    return passwort;
   }

  public static String getSchema()
   {
    if(schema == null)
     {
      schema = getProperty("schema");
     }
    return schema;
   }

  public static String getDbSystem()
   {
    if(dbsystem == null)
     {
      dbsystem = getProperty("dbsystem");
     }
    return dbsystem;
   }

  public static String getParametervudl()
   {
    if(parametervudl == null)
     {
      parametervudl = getProperty("parametervudl");
     }
    return parametervudl;
   }

  public static String getParameterProtdat()
   {
    if(parameterprotdat == null)
     {
      parameterprotdat = getProperty("parameterprotdat");
     }
    return parameterprotdat;
   }

  public static String getService()
   {
    if(service == null)
     {
      service = getProperty("service");
     }
    return service;
   }
  
  public static String getKonfigurationini()
  {
   if(konfigurationini == null)
    {
     konfigurationini = getProperty("konfigurationini");
    }
   return konfigurationini;
  }

  public static String getTeilnehmerini()
   {
    if(teilnehmerini == null)
     {
      teilnehmerini = getProperty("teilnehmerini");
     }
    return teilnehmerini;
   }

  /**
   * Reads the key teilnehmerprotdat, not a key named after the method.
   */
  public static String getProtokollqueuedb()
   {
    if(teilnehmerprotdat == null)
     {
      teilnehmerprotdat = getProperty("teilnehmerprotdat");
     }
    return teilnehmerprotdat;
   }

  public static String getDbupdate()
   {
    if(dbupdate == null)
     {
      dbupdate = getProperty("dbupdate");
     }
    return dbupdate;
   }

  public static String getRole()
   {
    if(rolle == null)
     {
      rolle = getProperty("rolle");
     }
    return rolle;
   }

  public static String getRoleDialogPassword()
  {
   if(rolleDialogPasswort == null)
    {
     rolleDialogPasswort = getProperty("rolleDialogPasswort");
    }
   return rolleDialogPasswort;
  }

  public static String getRepositoryUrl()
  {
   if(repositoryUrl == null)
    {
     repositoryUrl = getProperty("repositoryUrl");
    }
   return repositoryUrl;
  }
  
  public static String getZielVerzeichnisDmz()
   {
    if(zielverzeichnisdmz == null)
     {
      zielverzeichnisdmz = getProperty("zielverzeichnisdmz");
     }
    return zielverzeichnisdmz;
   }

  public static String getWorkingcopy()
   {
    if(workingCopy == null)
     {
      workingCopy = getProperty("workingCopy");
     }
    return workingCopy;
   }

  public static String getBatch()
   {
    if(batch == null)
     {
      batch = getProperty("batch");
     }
    return batch;
   }

	public static String getWerteIni()
	{
	if (werteini==null)
		{
		werteini = getProperty("werteini");
		}
	return werteini;
	}

	public static String getWerteIniKopie()
	{
	if (werteiniKopie==null)
		{
		werteiniKopie = getProperty("werteiniKopie");
		}
	return werteiniKopie;
	}
		
	public static String getZielDateiWerte()
	{
	if (zieldateiwerte==null)
		{
		zieldateiwerte = getProperty("zieldateiwerte");
		}
	return zieldateiwerte;
	}

	/**
	 * An absent key gives an empty array, cached like any result, so callers can loop without a
	 * null check. The comma split keeps whitespace and empty middle entries: "a, b,,c" gives "a",
	 * " b", "", "c". String.split drops trailing empty entries, and an empty value gives one empty
	 * element.
	 */
	public static String[] getWerteverfahren()
	{
	if (werteverfahren==null)
		{
		String sK = getProperty("werteverfahren");
		werteverfahren = (sK == null) ? new String[0] : sK.split(",");
		}
	return werteverfahren;
	}
	
  public static String getRelease()
  {
   if(release == null)
    {
     release = getProperty("release");
    }
   return release;
  }
  
 }
