package sn.transportclient;

import java.io.File;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Nachricht;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.protokollschreibung.SN_Protokollschreibung;
import sn.steuerung.SN_UtilKSA_TC;
import sn.steuerung.SN_UtilSG;

/**
 * Sends and receives message files through the queue manager. Subject area "KSA" uses its own file
 * naming and requires extra [DATEINAME] keys.
 */
public class SN_Transportierung
{
	/**
	 * Static, so all instances and the static log method write to this one file.
	 */
	public static String protokollDatei = "";

	private SN_MQSManager manager;
	private String sachGebiet = "";
	private String ksavk = "";
	private String bzstnr = "";
	private String accountid = "";

	private SN_DateiListe dateiListe;
	private String verzeichnis;
	private String archiv;
	private SN_UtilSG meineUtilFabrik = null;
	private boolean istAufgeraeumt = false;
	private int millisToWait = 1000;

	/**
	 * Konstruktor mit Parametern
	 * 
	 * @param iniDatei Parameterdatei
	 * @param startVerzeichnis ausgehende Nachrichten
	 * @param archivVerzeichnis Archiv
	 * @param uFabrik Botschaftsspezifische Funktionen
	 * @exception SN_Exception falls etwas schiefgeht
	 */
	public SN_Transportierung( IniFile iniDatei, String startVerzeichnis, String archivVerzeichnis, SN_UtilSG uFabrik )
			throws SN_Exception
	{
		String mtw;

		manager = new SN_MQSManager(iniDatei, "TRANSPORTCLIENT");

		mtw = iniDatei.getValue("TRANSPORTCLIENT", "MILLISTOWAIT");
		// An empty MILLISTOWAIT gives 1000 ms. A non-numeric value aborts construction.
		if (mtw.isEmpty()) millisToWait=1000;
		else try {
			millisToWait = Integer.parseInt(mtw);
		} catch (NumberFormatException ex) {
			throw new SN_Exception("Fehler in der Gruppe [TRANSPORTCLIENT]; der Wert 'MILLISTOWAIT' muss eine Zahl sein.");
		}

		sachGebiet = iniDatei.getValue("TRANSPORTCLIENT", "SG");

		ksavk = iniDatei.getValue("DATEINAME", "KSAVK");

		String ksapb = iniDatei.getValue("DATEINAME", "KSAPB");
		String fsapb = iniDatei.getValue("DATEINAME", "FSAPB");
		String ftcpb = iniDatei.getValue("DATEINAME", "FTCPB");
		String crspb = iniDatei.getValue("DATEINAME", "CRSPB");
		// Passed on through a static method, so the values do not belong to this instance.
		SN_UtilKSA_TC.injectPb(ksapb, fsapb, ftcpb, crspb);

		bzstnr = iniDatei.getValue("DATEINAME", "BZSTNR");
		accountid = iniDatei.getValue("DATEINAME", "ACCOUNTID");

		// Only KSA requires KSAVK, BZSTNR and ACCOUNTID, because every received KSA file name
		// contains them.
		if (sachGebiet.equals("KSA")) {
			if (ksavk.isEmpty() || bzstnr.isEmpty() || accountid.isEmpty())
				throw new SN_Exception("Fehler in der Gruppe [DATEINAME].");
		}

		// Both directories must exist at construction. The start directory is read again on each
		// send.
		setzePfad(startVerzeichnis);
		pruefePfad(archivVerzeichnis);

		// Stays null until versendeDateienVU builds a list.
		dateiListe = null;
		meineUtilFabrik = uFabrik;
	}
	
	//-----------------------------------------------------------------------

	/**
	 * Diese Methode setzt das zu verwendende Verzeichnis für ein- bzw.
	 * versendete Dateien.
	 * 
	 * @param pfad Verzeichnis für ein bzw. versendete Dateien (vollständiger Pfad)
	 * @exception In einer SN-Pruefung wird SN_Exception geworfen, wenn das Verzeichnis
	 * nicht existiert.
	 */
	public void setzePfad( String pfad )
			throws SN_Exception
	{
		File test;
		
		// The path is stored before the checks, so it stays set even when an exception follows.
		verzeichnis = pfad;
		test = new File(pfad);
	
		if ( test.exists() == false )
			throw new SN_Exception("Das Verzeichnis '" + pfad +"' existiert nicht!");

		if ( test.isDirectory() == false )
			throw new SN_Exception("'" + pfad +"' ist kein Verzeichnis!");
	}

	//-----------------------------------------------------------------------

	/**
	 * Diese Methode setzt das zu verwendende Archiv für ein- bzw.
	 * versendete Nachrichten (Dateien).
	 * 
	 * @param apfad Archivverzeichnis für ein- bzw. versendete Nachrichten (vollständiger Pfad)
	 * @exception In einer SN-Pruefung wird SN_Exception geworfen, wenn das Verzeichnis
	 * nicht existiert.
	 */
	public void pruefePfad( String apfad )
			throws SN_Exception
	{
		File atest;
		
		// The archive path is likewise stored before it is checked.
		archiv = apfad;
		atest = new File(apfad);

		if ( atest.exists() == false )
			throw new SN_Exception("Das Archivverzeichnis '" + apfad +"' existiert nicht!");

		if ( atest.isDirectory() == false )
			throw new SN_Exception("'" + apfad +"' ist kein Verzeichnis!");
	}

	//-----------------------------------------------------------------------
	
	/**
	 * Diese Methode verarbeitet das Senden der SN-Nachrichten.
	 * 
	 * @param vuNr Versicherungsunternehmensnummer
	 * @param gdvNetzPrefix zu verwendende Prefix
	 * @param iniDat Parameterdatei
	 * @param info Informationssatz fuer die SN-Nachricht nebst Anlagen-Details
	 * @return Anzahl der versendeten Dateien
	 * @exception Bei Fehler wird SN_Exception geworfen
	 */
	public int versendeDateienVU(String vuNr, String gdvNetzPrefix, IniFile iniDat, SN_Nachrichteninfo info )
			throws SN_Exception
	{
		// Re-reads the directory on each call, so files added since the last run are included.
		dateiListe = new SN_DateiListe( verzeichnis );
		// Marks the new list as not cleaned up yet, so beende() will process it.
		istAufgeraeumt = false;
		SN_Datei datei;
		int anzahl = dateiListe.groesse();
		int code = 0;
		String ausgabe;
		int gesendete = 0;

		try {
			System.out.println("Es sind " + anzahl + " Dateien zu versenden.");

			for (int i = 0; i < anzahl; ++i) {
				datei = dateiListe.gibDatei(i);

				ausgabe = meineUtilFabrik.versendeDateiVU(datei, vuNr, manager, gdvNetzPrefix, iniDat, info);
				schreibeProtokollEintrag(ausgabe);

				// Each file goes to the archive right after its send is logged. The queue is then
				// closed with true once per file.
				datei.loeschen(archiv);
				++gesendete;
				SN_MQSManager.schliesseQueue(manager.gibQueue(), manager.gibQueueManager(), true);
			}
			// Returns the number of files found. When no exception occurs, this equals the number
			// sent.
			return anzahl;

		} catch (Exception e) {
			// Any failure, including one during archiving, closes the queue with false and is
			// rethrown.
			SN_MQSManager.schliesseQueue(manager.gibQueue(), manager.gibQueueManager(), false);
			if (e instanceof SN_Exception) throw (SN_Exception) e;
			throw new SN_Exception(e.toString());
		}
	}

	//---------------------------------------------------------------------------

	/**
	 * Diese Methode verarbeitet das Empfangen der SN-Nachrichten.
	 * 
	 * @param vuNr Versicherungsunternehmensnummer des abholenden Verzeichnisses
	 * @param characterSetGet Characterset fuer den Empfang (0 = Standard)
	 * @return Anzahl der empfangenen Dateien
	 * @exception Bei Fehler wird SN_Exception geworfen
	 */
	public int empfangeDateienVU(String vuNr, int characterSetGet )
			throws SN_Exception
	{
		int empfangene = 0;
		boolean nachrichtGelesen = false;
		String ausgabe;

		//jetzt, wenn anderes Characterset, IMMER konvertieren
		boolean istKonvertierbar = meineUtilFabrik.istKonvertierbar();
		// Any non-zero character set forces conversion, whatever the factory reports.
		if (characterSetGet != 0) istKonvertierbar = true;
		
		// The same message and sender objects are passed to every receive call.
		SN_Nachricht empfangen = new SN_Nachricht();
		SN_Data_VUDL absender = new SN_Data_VUDL();
		String fileName = "";
		int rc;
		try {
			nachrichtGelesen = manager.empfangeNachrichtVU(empfangen, vuNr, absender,
					istKonvertierbar, meineUtilFabrik.istSuffixStandard(), characterSetGet);

			// Runs until the receive call reports no further message.
			while (nachrichtGelesen) {
				++empfangene;

				File handle = null;

				if (sachGebiet.equals("KSA") == false) {
					String vuNummer = "";
					String vuNum = "";
					// Without a sender VUDL, the caller's vuNr is the prefix. Otherwise it is "V"
					// plus the trimmed VUDL, so " 1234 " gives "V1234".
					if (absender != null) vuNum = absender.vudl.trim();
					if ((absender == null) || (vuNum.equals(""))) {
						vuNummer = vuNr;
					} else {
						vuNummer = "V" + vuNum;
					}

					// Dateiendung anhand der ersten 100 Bytes bestimmen
					byte[] daten = empfangen.gibInhalt();
					int laenge = daten.length;
					// Checks at most the first 100 bytes, so a 40-byte message is checked whole.
					// The bytes are decoded with the platform charset.
					if (laenge > 99) laenge = 100;
					String testXML = new String(daten, 0, laenge);

					// Any "<?xml" in that prefix, in any case, gives .xml; otherwise the suffix is
					// .snn.
					if (testXML.toLowerCase().indexOf("<?xml") == (-1)) {
						handle = SN_Datei.gibSystemzeitHandle(verzeichnis, vuNummer + "t",
								".snn", millisToWait);
					} else {
						handle = SN_Datei.gibSystemzeitHandle(verzeichnis, vuNummer + "t",
								".xml", millisToWait);
					}
				} else {
					String applIdData = absender.vudl.trim();
					String dateiName = this.ksavk + "_" + SN_UtilKSA_TC.KSA_DATEI_KENNUNG
							+ "_" + bzstnr + "_" + accountid + "_" + applIdData + "_";
					String suffix = ".xml";
					try {
						String pb = SN_UtilKSA_TC.KSA_DATEI_KENNUNG;
						String applIdDataReplaced = "";
						if (applIdData != null) {
							// Characters 12 and 13 select the FSA, FTC or CRS marker, and the KSA
							// marker is the default. Only the first 12 characters go into the
							// name, so a 20-character value keeps 12.
							if (applIdData.length() > 12) {
								String kennung = applIdData.substring(12, Math.min(14, applIdData.length()));
								if (SN_UtilKSA_TC.FSA_DATEI_KENNUNG.equals(kennung)) pb = SN_UtilKSA_TC.FSA_DATEI_KENNUNG;
								if (SN_UtilKSA_TC.FTC_DATEI_KENNUNG.equals(kennung)) pb = SN_UtilKSA_TC.FTC_DATEI_KENNUNG;
								if (SN_UtilKSA_TC.CRS_DATEI_KENNUNG.equals(kennung)) pb = SN_UtilKSA_TC.CRS_DATEI_KENNUNG;
								applIdDataReplaced = applIdData.substring(0, 12);
							} else {
								applIdDataReplaced = applIdData;
							}
						}
						dateiName = this.ksavk + "_" + pb + "_" + bzstnr + "_"
								+ accountid + "_" + applIdDataReplaced + "_";
					} catch (Exception ex) {
						ex.printStackTrace();
						throw new SN_Exception(ex.getMessage());
					}
					// KSA files always get .xml and no wait interval.
					handle = SN_Datei.gibKsaHandle(verzeichnis, dateiName, suffix);
				}

				SN_Datei datei = new SN_Datei(handle, empfangen);

				// The file is written before the queue is closed, so it exists even if the removal
				// from the queue is then backed out.
				datei.schreiben();

				ausgabe = "<--- Empfange Datei '" + handle.getPath() + "'";
				System.out.println(ausgabe);

				schreibeProtokollEintrag(ausgabe);

				rc = SN_MQSManager.schliesseQueueTC(manager.gibQueue(), manager
						.gibQueueManager(), true);

				// Return code 1 means the removal was backed out. The file is deleted again so
				// that no file remains for a message still in the queue.
				if (rc == 1) {
					ausgabe = "Achtung: Datei konnte nicht aus der Queue geloescht werden: (RC2003): MQRC_BACKED_OUT";
					schreibeProtokollEintrag(ausgabe);
					ausgabe = "--->  Datei wird wieder aus Verzeichnis EMPFANGEN geloescht '"
							+ handle.getPath() + "'.";
					schreibeProtokollEintrag(ausgabe);
					System.out.println(ausgabe);
					try {
						boolean success = handle.delete();
						if (!success) {
							ausgabe = "--->  Datei konnte nicht geloescht werden '"
									+ handle.getPath() + "'.";
							schreibeProtokollEintrag(ausgabe);
							System.out.println(ausgabe);
						} else {
							// The count is lowered only when the file was deleted; a file that
							// cannot be deleted stays counted.
							--empfangene;
						}
					} catch (Exception e2) {
						ausgabe = "--->  Datei konnte nicht geloescht werden '"
								+ handle.getPath() + "'.";
						schreibeProtokollEintrag(ausgabe);
						System.out.println(ausgabe);
					}
				}

				nachrichtGelesen = manager.empfangeNachrichtVU(empfangen, vuNr, absender,
						istKonvertierbar, meineUtilFabrik
								.istSuffixStandard(), characterSetGet);
			}
			return empfangene;

		} catch (Exception e) {
			SN_MQSManager.schliesseQueue(manager.gibQueue(), manager.gibQueueManager(), false);
			if (e instanceof SN_Exception) throw (SN_Exception) e;
			throw new SN_Exception(e.toString());
		}
	}

	//-----------------------------------------------------------------------
  
	/**
	 * Diese Methode beendet den Manager
	 * und raeumt ggf. die behandelten Dateien auf.
	 * Fuehrt keine Pruefungen aus, es wird eine eventuell auftretende
	 * Exception nur abgefangen
	 */

	public void beende()
	{
		try
		{
			// If manager.beende() throws, cleanup is skipped and istAufgeraeumt stays false.
			manager.beende();
			if ( istAufgeraeumt == false )
			  dateiListe.aufraeumen(archiv);
			// Cleanup runs once per send run; a second beende() leaves the files alone.
			istAufgeraeumt = true;
		}
		catch(Exception e){}
	}

	//-----------------------------------------------------------------------

	/**
	 * Diese Methode schreibt einen Eintrag in die Protokolldatei des Clients
	 * 
	 * @param text (wird um einen Zeitstempel erweitert)
	 * @return 0 = ok, sonst Fehler; -1 = Protokolldatei nicht zu oeffnen
	 */
	public static int schreibeProtokollEintrag( String text )
	{
		try
		{
			SN_Protokollschreibung protokollant = new SN_Protokollschreibung();
			StringBuffer buf = new StringBuffer();
			// Each entry starts with day.month.year-hours:minutes:seconds, followed by two spaces
			// and the text.
			SimpleDateFormat formatierer = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");
			FieldPosition fpos = new FieldPosition(0);
			Date jetzt = new Date();
			int returnwert;
		
			buf = formatierer.format(jetzt, buf, fpos);
			buf.append("  ");			
			buf.append(text);
		
			returnwert = protokollant.schreibeEintrag(protokollDatei, buf.toString());
 		  // A non-zero result only prints a console warning and is returned; the calls in this
 		  // class ignore it.
 		  if ( returnwert != 0 )
			  System.out.println("WARNUNG: In die Protokolldatei '" + protokollDatei +
		                       "' kann nicht geschrieben werden!" );
		  return returnwert;  
		}
	  catch(Exception e)
		{
		  // Any exception while logging gives -1.
		  System.out.println("WARNUNG: Die Protokolldatei '" + protokollDatei + "' kann nicht geoeffnet werden!" );
			return -1;
		}
	}
}
