/*
 * Supplies the statistics application's database, table and queue-manager connection settings from
 * a Java properties file that is loaded lazily once. It repeats the lookup scheme of
 * MQDialogProperties with its own separate static state. setPropertiesFile or the LOADPROPERTIES
 * environment variable picks the file, getProperty triggers the single load, and each getter
 * caches its key's value in a static field. Values come back as raw strings, port included, so
 * callers must do any parsing or splitting.
 */
package sn.hilfsklassen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Properties;

/**
 * 
 * Klasse to power the MQStatistik-Application.
 *
 */
public class MQStatistikProperties
 {
  private static File propFile = null;
  /**
   * Non-null after the first load attempt, even a failed one, which keeps later lookups from
   * re-reading the file.
   */
  private static Properties prop = null;

  private static String treiber = null;
  private static String urldb = null;
  private static String user = null;
  private static String passwort = null;
  private static String schema = null;
  private static String tabelle = null;
  private static String queuename = null;
  private static String server = null;
  private static String qmgrname = null;
  private static String port = null;
  private static String channel = null;
  private static String id = null;
  private static String systemqueues = null;
  private static String amqqueues = null;  


  public static void setPropertiesFile(String datei)
   {
    propFile = new File(datei);
   }

  /**
   * Assigns an empty Properties first. A missing file, or a null propFile whose
   * NullPointerException lands in the general catch, therefore still leaves lookups returning null
   * instead of failing.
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
   * The environment variable is read only when no file was set before the first lookup. Later
   * setPropertiesFile calls have no effect because prop is already loaded.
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

  public static String getTabelle()
   {
    if(tabelle == null)
     {
      tabelle = getProperty("tabelle");
     }
    return tabelle;
   }

  public static String getQueueName()
   {
    if(queuename == null)
     {
      queuename = getProperty("queuename");
     }
    return queuename;
   }

  public static String getServer()
   {
    if(server == null)
     {
      server = getProperty("server");
     }
    return server;
   }

  public static String getQMgrName()
   {
    if(qmgrname == null)
     {
      qmgrname = getProperty("qmgrname");
     }
    return qmgrname;
   }

  /**
   * Returned unparsed. A missing key yields null, and the key is looked up again on each call.
   */
  public static String getPort()
   {
    if(port == null)
     {
      port = getProperty("port");
     }
    return port;
   }

  public static String getChannel()
   {
    if(channel == null)
     {
      channel = getProperty("channel");
     }
    return channel;
   }

  public static String getId()
   {
    if(id == null)
     {
      id = getProperty("id");
     }
    return id;
   }

  /**
   * The raw text of the key is returned as is, without any splitting.
   */
  public static String getSystemQueues()
   {
    if(systemqueues == null)
     {
      systemqueues = getProperty("systemqueues");
     }
    return systemqueues;
   }

  public static String getAmqQueues()
   {
    if(amqqueues == null)
     {
      amqqueues = getProperty("amqqueues");
     }
    return amqqueues;
   }
  
 }
