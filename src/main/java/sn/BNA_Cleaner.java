/*
 * Starts a BNA cleaning run from the command line. main checks three arguments (configuration ini,
 * participant ini, application number), reads and validates the GDVNACHRICHTENVERARBEITER and
 * BNAMAINTENANCE sections, prints the settings and hands control to SN_UtilBNA.steuereMQS with the
 * BNA get and put queues as its queue list. Parsed values are kept in static fields so that other
 * classes can read them through the static getters during the run; each field keeps its default
 * until main has passed the matching step. For sachgebiet KSA the BZST identifiers are read first,
 * and both BZST sessions are closed after processing. erzeugeTagesverzeichnis gives a per-day log
 * file location under a directory the caller supplies.
 */
package sn;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.TimeZone;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Array;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.hilfsklassen.SN_ParameterVUDL;
import sn.hilfsklassen.SN_TeilnehmerDaten;
import sn.nachrichtenuebertragung.SN_BZSTNachrichtenauslesung;
import sn.nachrichtenuebertragung.SN_BZSTNachrichtenversendung;
import sn.steuerung.SN_UtilBNA;
import sn.steuerung.SN_UtilKSA_TC;

public class BNA_Cleaner
{
  /**
   * Last octet of the local IPv4 address, padded by main to three characters; it stays "000" until
   * then and is what getIpNummer and getIpAppNr return.
   */
  static String ipNummer = "000";
  /**
   * Third command line argument, stored as given without a numeric check.
   */
  static String appNr = "0";

  static Runtime runt = null;
  /**
   * KSAVK, BZSTNR and ACCOUNTID are stored lower-cased, and sg is set to "KSA", only when the SG
   * parameter is KSA in any letter case; otherwise all four remain empty.
   */
  static String ksavk   = "";
  static String bzstnr  = "";
  static String accountid  = "";
  static String system  = "";
  static String sg      = "";

  /**
   * Get and put queue names from BNAMAINTENANCE; they replace the participant VUDL list as the
   * queues handed to steuereMQS.
   */
  static String bnaGetQueue    = "";
  static String bnaPutQueue    = "";
  /**
   * BNAVERWEIL and BNASLEEP as parsed integers; any text Integer.parseInt accepts, negative values
   * included, passes.
   */
  static int    bnaVerweil     = 0;
  static int    bnaSleep       = 0;          //  Anhalten des Programmes
  static boolean bnaSchnittstelle = false;   // Gibt an, ob im Prozess eine Schnittstelle für die
  									         //  Kommunikation mit der BNA-Maintenance-Applikation existiert
  static public final String GSID = "GeschaeftsstellenId";
  static public final String MESSAGE = "Message";
  static public final String GET = "GET";
  static public final String PUT = "PUT";

  /**
   * Platform file separator, used both to end the day directory name and to join the log file name
   * onto it.
   */
  public static final String TRENNER = System.getProperty("file.separator");
  public File bnaDatei = null;

  /**
   * Every failed check prints a FEHLER message and returns from main instead of throwing, so the
   * steps below run strictly in order and each depends on the ones before having passed.
   */
  public static void main(String[] args)
  {
    String iniDateiName1 = "";
    String iniDateiName2 = "";
    String gdvNetzServer  = "";
    String gdvNetzQMgrName  = "";
    int    gdvNetzQMgrPort  = -1;
    String gdvNetzChannel  = "";
    String gdvNetzPrefix  = "";
    String id             = "";
    int    maxSystemfehler = -1;
    String sachGebiet     = "";
    SN_Data_Array vudlArray = new SN_Data_Array();
    SN_ParameterVUDL pvudl = null;
    String      parameterVUDL = "";
    
    runt = Runtime.getRuntime();

    // ip-Adresse ermitteln
    try
    {
	    String  ipAdresse;
	    InetAddress ia;
	    ia = InetAddress.getLocalHost();
	    ipAdresse = ia.getHostAddress();
	    // Keeps the text after the last dot and pads it to three characters: a last octet of 7
	    // becomes "7" plus two spaces, 42 becomes "42 " and 123 stays; a longer tail, such as a
	    // whole address containing no dot, becomes "999".
	    int letzterPunkt = ipAdresse.lastIndexOf(".");	  
	    ipNummer = ipAdresse.substring(letzterPunkt+1);
	    if (ipNummer.length() == 1) ipNummer = ipNummer + "  " ;
	    if (ipNummer.length() == 2) ipNummer = ipNummer + " " ;
	    if (ipNummer.length() > 3) ipNummer = "999";

    }
    catch(Exception e)
    {
      System.out.println("Fehler beim Ermitteln der IP-Adresse !");
      return;
    }
    
    // Version texts are printed before the argument check, so they also appear on a wrong call.
    System.out.println(getAppletInfo());
    System.out.println(getSubversionInfo());
    
    //-----------------------------------------------------------------
    // Prüft, ob genau drei Parameter in der Kommandozeile vorhanden sind
    if (args.length != 3)
    {
      System.out.println("FEHLER - Falsche Anzahl Parameter!");
      System.out.println("Syntax: BNA_Cleaner <Name der Konfigurations-Ini> <Name der Teilnehmer-Ini> <Nr. der Applikation>");
      return;
    }
    //-----------------------------------------------------------------
    // Ermitteln von iniDateiName 1 und 2
    iniDateiName1 = args[0];
    iniDateiName2 = args[1];
    appNr = args[2];

    //-----------------------------------------------------------------
    // Prüft die Dateinamen für die GDV-Initialisierungsdatei auf Gültigkeit
    // sowie auf Existenz
    File testFile;
    // Constructing a File does not touch the disk, so the exists() check below is the real test.
    try {testFile = new File(iniDateiName1);}
    catch (Exception e)
    {
      System.out.println("FEHLER - Datei '" + iniDateiName1 + "' konnte nicht geoeffnet werden!");
      return;
    }
    if (!testFile.exists())
    {
      System.out.println("FEHLER - Datei '" + iniDateiName1 + "' konnte nicht geoeffnet werden!");
      return;
    }

    try {testFile = new File(iniDateiName2);}
    catch (Exception e)
    {
      System.out.println("FEHLER - Datei '" + iniDateiName2 + "' konnte nicht geoeffnet werden!");
      return;
    }
    if (!testFile.exists())
    {
      System.out.println("FEHLER - Datei '" + iniDateiName2 + "' konnte nicht geoeffnet werden!");
      return;
    }

    // Ini lesen
    IniFile iniDatei = new IniFile(iniDateiName1, iniDateiName2, false);

    // Required values are checked with length() == 0, so an entry that is present but empty is
    // rejected just like a missing one.
    gdvNetzServer = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "GDVNETZSERVER");
    if (gdvNetzServer.length() == 0)
    {
      System.out.println("FEHLER - Der Parameter 'GDVNETZSERVER' kann nicht in der Datei");
      System.out.println("'" + iniDateiName1 + "' gefunden werden!");
      return;
    }

    gdvNetzQMgrName = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "GDVNETZQMGRNAME");
    if (gdvNetzQMgrName.length() == 0)
    {
      System.out.println("FEHLER - Der Parameter 'GDVNETZQMGRNAME' kann nicht in der Datei");
      System.out.println("'" + iniDateiName1 + "' gefunden werden!");
      return;
    }

    String tmpGDVNetzQMgrPort = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "GDVNETZQMGRPORT");
    if (tmpGDVNetzQMgrPort.length() == 0)
    {
      System.out.println("FEHLER - Der Parameter 'GDVNETZQMGRPORT' kann nicht in der Datei");
      System.out.println("'" + iniDateiName1 + "' gefunden werden!");
      return;
    }
    // Non-numeric text ends the run; the port range is not checked.
    try {gdvNetzQMgrPort = Integer.parseInt(tmpGDVNetzQMgrPort);
    }
    catch (Exception e)
    {
      System.out.println("FEHLER - Der Parameter 'GDVNETZQMGRPORT' muss eine Zahl sein!");
      return;
    }

    gdvNetzChannel = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "GDVNETZCHANNEL");
    if (gdvNetzChannel.length() == 0)
    {
      System.out.println("FEHLER - Der Parameter 'GDVNETZCHANNEL' kann nicht in der Datei");
      System.out.println("'" + iniDateiName1 + "' gefunden werden!");
      return;
    }

    gdvNetzPrefix = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "GDVNETZPREFIX");
    if (gdvNetzPrefix.length() == 0)
    {
      System.out.println("FEHLER - Der Parameter 'GDVNETZPREFIX' kann nicht in der Datei");
      System.out.println("'" + iniDateiName1 + "' gefunden werden!");
      return;
    }

    String tmpMaxSystemfehler = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "MAXSYSTEMFEHLER");
    if (tmpMaxSystemfehler.length() == 0)
    {
      System.out.println("FEHLER - Der Parameter 'MAXSYSTEMFEHLER' kann nicht in der Datei");
      System.out.println("'" + iniDateiName1 + "' gefunden werden!");
      return;
    }
    try {maxSystemfehler = Integer.parseInt(tmpMaxSystemfehler);
    }
    catch (Exception e)
    {
      System.out.println("FEHLER - Der Parameter 'MAXSYSTEMFEHLER' muss eine Zahl sein!");
      return;
    }

    // ID is optional: an empty or null value is accepted and becomes the empty string.
    id = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "ID");
    if (id == null) id = "";
    
    // TeilnehmerDaten initialisieren
    SN_TeilnehmerDaten tD = new SN_TeilnehmerDaten(iniDatei);
    // Participant data supply the VUDL identifiers; an empty list ends the run before SG and
    // SYSTEM are checked.
    vudlArray.setzeArray(tD.holeVUDL());
    if (vudlArray.gibArray().length == 0)
    {
      System.out.println("In der GDV-Initialisierungsdatei " + iniDateiName2 +
                         " sind keine Eingangsqueues zur Verarbeitung definiert!");
      System.out.println("\nVerarbeitung beendet!");
      return;
    }
    // Ueberpruefung des ersten Zeichens der Verarbeitungs-UDLs auf eindeutige Zugehoerigkeit.
    // Es darf da nur 'V' oder 'D' stehen!
    int hilfsZaehler = 0;
    // Every identifier must start with V or D; the first one that does not ends the run.
    for (hilfsZaehler = 0; hilfsZaehler < vudlArray.gibArray().length; hilfsZaehler++)
    {
      char c = vudlArray.gibArrayElement(hilfsZaehler).charAt(0);
      if ( !(c=='V' || c=='D'))
      {
        System.out.println("Fehler: Der VUDL - Identifikator '" +
                           vudlArray.gibArrayElement(hilfsZaehler) + "' beginnt weder mit 'V' noch mit 'D'!");
        return;
      }
    }
    
    // Sachgebiet holen
    sachGebiet = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "SG");
    if (sachGebiet.length() == 0)
    {
      System.out.println("FEHLER - Der Parameter 'SG' kann nicht in der Datei");
      System.out.println("'" + iniDateiName1 + "' gefunden werden!");
      return;
    }

    system = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "SYSTEM");
    if (system.length() == 0)
    {
      System.out.println("FEHLER - Der Parameter 'SYSTEM' kann nicht in der Datei");
      System.out.println("'" + iniDateiName1 + "' gefunden werden!");
      return;
    }
    // SYSTEM must match one of three spellings exactly, including case.
    if ( (!(system.equals("Produktion")))  && (!(system.equals("Entwicklung")))  && (!(system.equals("Test"))))
    {
      System.out.println("FEHLER - Eintrag im Parameter 'SYSTEM' in der Datei");
      System.out.println("'" + iniDateiName1 + "' ungueltig !");
      return;
    }

    // Stammdaten für die Ein- bzw. Ausgabe mit BZST
    if(sachGebiet.toUpperCase().equals("KSA"))
    {
      // The SG comparison ignores case, while the four PB file names are passed to
      // SN_UtilKSA_TC.injectPb unchanged, unlike the lower-cased identifiers.
      ksavk   = iniDatei.getValue("DATEINAME", "KSAVK").toLowerCase();
      String ksapb = iniDatei.getValue("DATEINAME", "KSAPB");
      String fsapb = iniDatei.getValue("DATEINAME", "FSAPB");
      String ftcpb = iniDatei.getValue("DATEINAME", "FTCPB");
      String crspb = iniDatei.getValue("DATEINAME", "CRSPB");
      SN_UtilKSA_TC.injectPb(ksapb, fsapb, ftcpb, crspb);

      bzstnr = iniDatei.getValue("DATEINAME", "BZSTNR").toLowerCase();
      accountid = iniDatei.getValue("DATEINAME", "ACCOUNTID").toLowerCase();
      sg     = "KSA";
    }

    
    bnaSchnittstelle = false;
    // In der Initialisierungsdatei wird nach dem Schlüsselwort BNAMAINTENANCE gesucht.
    // Ist dieses vorhanden, so sind die entsprechenden Parameter zu holen und BNA-Nachrichten
    // müssen in diesem Prozess verarbeitet werden. Wenn keine BNA-Konfigurationsdaten
    // vorhanden sind, so darf diese Schnittstelle nicht in diesem Prozess verarbeitet werden !
    // - dann aber entsprechende FEHLERmeldung

    for (String subj : iniDatei.getSubjects())
    {
      if (subj.equals("BNAMAINTENANCE"))
      {
        bnaSchnittstelle = true;
        break;
      }
    }

    if(bnaSchnittstelle)
    {
      bnaGetQueue   = iniDatei.getValue("BNAMAINTENANCE", "BNAGETQUEUE");
      if (bnaGetQueue.length() == 0)
      {
        System.out.println("FEHLER - Der Parameter 'BNAGETQUEUE' kann nicht in der Datei");
        System.out.println("'" + iniDateiName1 + "' gefunden werden!");
        return;
      }
      bnaPutQueue   = iniDatei.getValue("BNAMAINTENANCE", "BNAPUTQUEUE");
      if (bnaPutQueue.length() == 0)
      {
        System.out.println("FEHLER - Der Parameter 'BNAPUTQUEUE' kann nicht in der Datei");
        System.out.println("'" + iniDateiName1 + "' gefunden werden!");
        return;
      }
      // Ersetzen des Array vudlArray durch die Werte bnaGetQueue und bnaPutQueue
      String[] BNAArray = {bnaGetQueue,bnaPutQueue};
      vudlArray.setzeArray(BNAArray); 

      String tmpBnaVerweil   = iniDatei.getValue("BNAMAINTENANCE", "BNAVERWEIL");
      if (tmpBnaVerweil.length() == 0)
      {
        System.out.println("FEHLER - Der Parameter 'BNAVERWEIL' kann nicht in der Datei");
        System.out.println("'" + iniDateiName1 + "' gefunden werden!");
        return;
      }
      try {   bnaVerweil = Integer.parseInt(tmpBnaVerweil);
      }
      catch (Exception e)
      {
        System.out.println("FEHLER - Der Parameter 'BNAVERWEIL' muss eine Zahl sein!");
        return;
      }

      String tmpBnaSleep = iniDatei.getValue("BNAMAINTENANCE", "BNASLEEP");
      if (tmpBnaSleep.length() == 0)
      {
         System.out.println("FEHLER - Der Parameter 'BNASLEEP' kann nicht in der Datei");
         System.out.println("'" + iniDateiName1 + "' gefunden werden!");
         return;
      }
      try {   bnaSleep = Integer.parseInt(tmpBnaSleep);
      }
      catch (Exception e)
      {
         System.out.println("FEHLER - Der Parameter 'BNASLEEP' muss eine Zahl sein!");
         return;
      }
    }
    else
    {
      System.out.println("FEHLER – Service " + sachGebiet +" ohne BNA-Konfigurationsdaten!");
      return;
    }


    System.out.println("Start der Verarbeitung mit folgenden Werten:");
    System.out.println("GDV-Netz Server           : " + gdvNetzServer);
    System.out.println("GDV-Netz QMGR             : " + gdvNetzQMgrName);
    System.out.println("GDV-Netz QMGR Port        : " + gdvNetzQMgrPort);
    System.out.println("GDV-Netz Channel          : " + gdvNetzChannel);
    System.out.println("GDV-Netz Prefix           : " + gdvNetzPrefix);
    System.out.println("Sachgebiet                : " + sachGebiet);
    System.out.println("Benutzerkennung           : '" + id + "'");
    System.out.println("max. Systemfehler         : " + maxSystemfehler);
    // This condition is always true here, because the else branch above returned; BNASLEEP is not
    // printed.
    if (bnaSchnittstelle)
    {
      System.out.println("BNA GetQueue              : " + bnaGetQueue);
      System.out.println("BNA PutQueue              : " + bnaPutQueue);
      System.out.println("BNA Verweildauer          : " + bnaVerweil);
    }
    System.out.println("GDV-Initialisierungsdatei : " + iniDateiName1);
    System.out.println("GDV-Initialisierungsdatei : " + iniDateiName2);
    System.out.println("Die VUDL der zu bearbeitenden Queues:");
    hilfsZaehler = 0;
    for (hilfsZaehler = 0; hilfsZaehler < vudlArray.gibArray().length; hilfsZaehler++)
    {
      // The list is numbered from 1: hilfsZaehler+1 is added as integers before the string
      // concatenation, because + evaluates left to right.
      System.out.println(hilfsZaehler+1 + ") " + vudlArray.gibArrayElement(hilfsZaehler));
    }
    System.out.println("\nVerarbeitung laeuft...\n");

    if (id == null) id = "";

    // Info-Daten initialisieren
    SN_GDVNachrichtenverarbeiter.ipNummer = ipNummer;
    SN_GDVNachrichtenverarbeiter.appNr = appNr;
    // nachrichtenInfo gathers the ini file, VUDL parameters, participant data and the SN_UtilBNA
    // instance; that same instance is registered on it and then runs steuereMQS.
    SN_Nachrichteninfo nachrichtenInfo = new SN_Nachrichteninfo(sachGebiet);
    nachrichtenInfo.setzeParamFile(iniDatei);
    
    //Parameter VUDL 
    nachrichtenInfo.setzeParamVUDL(pvudl);
    
    nachrichtenInfo.setzeTeilnehmerDaten(tD);
    SN_UtilBNA utilBNA = new SN_UtilBNA();
    nachrichtenInfo.setzeUFabrik(utilBNA);
    // Each server, queue manager, port and channel value is passed twice, filling two parameter
    // slots. Only rc -2 is reported specially; every other code falls through to the normal end
    // message.
    int rc = utilBNA.steuereMQS(vudlArray,
                                gdvNetzServer,gdvNetzServer,
                                gdvNetzQMgrName,gdvNetzQMgrName,
                                gdvNetzQMgrPort,gdvNetzQMgrPort,
                                gdvNetzChannel,gdvNetzChannel,
                                gdvNetzPrefix,
                                id,
                                nachrichtenInfo,
                                iniDatei);
    if (rc==-2)
    {
      System.out.println("SYSTEMFEHLER: Programmabbruch");
    }
    
    System.out.println("\nVerarbeitung beendet!");

    // BZST sessions are closed only for KSA, matching the branch that read the BZST identifiers,
    // and this happens whatever rc was.
    if(sachGebiet.toUpperCase().equals("KSA"))
    {
      SN_BZSTNachrichtenauslesung.schliesseSession();
      SN_BZSTNachrichtenversendung.schliesseSession();
    }

  }

	/**
	 * Reads the resource a_BNA_Cleaner.txt relative to SN_GDVNachrichtenverarbeiter's class,
	 * appending a newline after each line and using the platform default charset. If the resource
	 * is missing or unreadable, the exception is caught and a single space is returned.
	 */
	public static String getAppletInfo()
	{
		StringBuffer version=new StringBuffer();
		
		java.io.InputStream eingabe=SN_GDVNachrichtenverarbeiter.class.getResourceAsStream("a_BNA_Cleaner.txt");
		
		try (BufferedReader br=new BufferedReader(new InputStreamReader(eingabe)))
		{
			
			String zeile; 
			while((zeile=br.readLine())!=null)
			{
				version.append(zeile+"\n"); 
			}
		}
		catch(Exception e)
		{
			return(" "); 
		}
		return(version.toString());
		
	}
	
	/**
	 * Works like getAppletInfo, but for the resource a_Subversion.txt.
	 */
	public static String getSubversionInfo()
	{
		StringBuffer subversion=new StringBuffer();
		
		java.io.InputStream eingabe=SN_GDVNachrichtenverarbeiter.class.getResourceAsStream("a_Subversion.txt");
		
		try (BufferedReader br=new BufferedReader(new InputStreamReader(eingabe)))
		{
			
			String zeile; 
			while((zeile=br.readLine())!=null)
			{
				subversion.append(zeile+"\n"); 
			}
		}
		catch(Exception e)
		{
			return(" "); 
		}
		return(subversion.toString());
	} // END getSubversionInfo()

  /**
   * Joins the two values, e.g. "42 " and "3" give "42 /3"; before main sets them, the defaults are
   * returned.
   */
  public static String getIpAppNr()
  {
    return ipNummer+"/"+appNr ;
  }
  public static String getIpNummer()
  {
    return ipNummer;
  }

  /**
   * Headroom is the maximum heap minus the heap in use (total minus free): a maximum of 512 MB
   * with 300 MB total and 100 MB free leaves 312 MB. Below grenzwert, a collection is requested
   * through gc, which the JVM may treat only as a hint.
   */
  private static void pruefeMemory(long grenzwert)
  {
    Runtime rt = Runtime.getRuntime();
    long memory = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
    if( memory < grenzwert)
    {
      System.out.println("Memory kritisch, garbage collector gestartet "+memory);
      rt.gc();
    }
  }

  public static String getAppNr()
  {
    return appNr ;
  }


  /**
   * These getters return what main stored, or empty strings and 0 before that step or when the
   * matching configuration is absent.
   */
  public static String getKsavk()
  {
	return ksavk ;
  }

  public static String getBzstnr()
  {
	return bzstnr ;
  }

  public static String getAccountid()
  {
	return accountid ;
  }

  public static String getSystem()
  {
	return system ;
  }

  public static String getSachgebiet()
  {
	return sg;
  }

  public static int getBnaVerweil()
  {
    return bnaVerweil;
  }

  public static String getBnaGetQueue()
  {
    return bnaGetQueue;
  }

  public static String getBnaPutQueue()
  {
    return bnaPutQueue;
  }

  public static int getBnaSleep()
  {
    return bnaSleep;
  }


  /**
   * Builds a directory named year, two-digit month and two-digit day under protokollierung, using
   * the calendar of time zone ID "ECT". An existing directory is reused; otherwise mkdirs creates
   * it together with any missing parents. Returns a File for BNA_Cleaner.txt inside it without
   * creating the file, or null if the directory can neither be found nor created.
   */
  public static File erzeugeTagesverzeichnis(String protokollierung)
  {
    File bnaDatei = null;
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("ECT"));
    String jahr  = calendar.get(Calendar.YEAR) + "";
    // Calendar.MONTH counts from zero, so 1 is added; single digits then get a leading zero, e.g.
    // month 3 and day 7 give the suffix 0307.
    String monat = (calendar.get(Calendar.MONTH) + 1) + "";
    String tag   = calendar.get(Calendar.DAY_OF_MONTH) + "";

    if (monat.length() == 1) monat = "0" + monat;
    if (tag.length()   == 1) tag   = "0" + tag;

    String tagesverzeichnis = "" + jahr + monat + tag + TRENNER;

    File bnaVerzeichnis = new File(protokollierung, tagesverzeichnis);

    if (bnaVerzeichnis.isDirectory() || (bnaVerzeichnis.mkdirs() == true))
    {
      bnaDatei = new File(bnaVerzeichnis + TRENNER + "BNA_Cleaner.txt");      
      return bnaDatei;
    }
    else
    {
      return null;
    }
  }
  

}
