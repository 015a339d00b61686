package sn.archivierung;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import sn.SN_GDVNachrichtenverarbeiter;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Kodierung;

// == SN_Archivierung =============================================================
/**
 * SN_Archivierung
 * <p>
 * archiviert GDV-Nachrichten in einem Tagesverzeichnis und loescht veraltete Tagesverzeichnisse
 * </p>
 */
public class SN_Archivierung
{
	// private Data Members
	String archivpfad = "";
	String tagesverzeichnis = "";
	File komplettVerzeichnis = null;
	String archivpfadGEP = "";
	File komplettVerzeichnisGEP = null;
	
	File file;
	String halteDatum;
	String modifyDatum;
	boolean delete;
	String jjjj;
	String mm;
	String tt;
	
	String trenner = System.getProperty("file.separator");

	public static final int modulcode = 4;

	private final static int PAKHEADERLAENGE = 348;

	//------------------------------------------------------------------------------------------
	/**
	 *  erzeugt ein Objekt der Klasse <code>SN_Archivierung</code> - legt das Tagesverzeichnis
	 *  im Archivverzeichnis an
	 * @throws Exception Konstruktor nicht erfolgreich
	 */
	public SN_Archivierung(IniFile iniDatei)
		throws Exception
	{
		// Both paths come from section ARCHIVIERUNG. An empty ARCHIVPFADGEP only disables the
		// second archive, while an empty ARCHIVPFAD aborts construction with "0001".
		archivpfad 		= iniDatei.getValue("ARCHIVIERUNG","ARCHIVPFAD");
		archivpfadGEP 	= iniDatei.getValue("ARCHIVIERUNG","ARCHIVPFADGEP");
		
		if (archivpfad.length() == 0)
		{
			Exception e = new Exception("0001");
			throw e;
		}
		
		// The day directory is fixed once per object, so an object created before midnight keeps
		// writing into the previous day's directory.
		int returncode = erzeugeTagesverzeichnis();
		
		if (returncode != 0)
		{
			// Exception werfen 0002
			Exception e = new Exception("0002");
			throw e;
		} 
	}

	/**
	 * This constructor is for deletion only. komplettVerzeichnis stays null, so the archive
	 * methods must not be called on such an object. halte is compared as a string, so it must be
	 * an eight-digit JJJJMMTT value.
	 */
	public SN_Archivierung(File datei, String halte)
	{
		this.file = datei;
		this.halteDatum = halte;
	}

	//------------------------------------------------------------------------------------------
	/**
	 * erzeugt eine Datei mit dem übernehmenen Dateinamen und schreibt bytearray hinein
	 *  
	 * @param eindeutigerName eindeutiger Name
	 * @param bytearray nachricht
	 * @return Return-Code <br> 
	 * = 0 - kein Fehler <br>
	 * = 3 - warnung: Datei ist schon vorhanden <br>
	 * = 4 - Fehler: im Filehandling
	 */
	public final int archiviere(String eindeutigerName, byte[] bytearray)
	{
		int rueckgabewert = 0;
		FileOutputStream meinFOS;

		String archivname = komplettVerzeichnis.getAbsolutePath() + trenner + eindeutigerName;

		File tmpFile = new File(archivname);
		
		// An existing file is still overwritten because append is false. 3 only reports it, and a
		// later write failure replaces it with 4.
		if (tmpFile.exists())
			rueckgabewert = 3;
		
		// File anlegen
		try {
			meinFOS = new FileOutputStream(archivname, false);
		} catch (Exception fehler) {
			rueckgabewert = 4;
			return rueckgabewert;
		}

		// erzeuge Datei archivname und schreibe byte-Array hinein
		try {
			meinFOS.write(bytearray);
			meinFOS.close();
		} catch (Exception writefehler) {
			rueckgabewert = 4;
			try { meinFOS.close(); } catch (Exception closefehler) { }
		}
		return rueckgabewert;
	}

	//------------------------------------------------------------------------------------------

	/**
	 * erzeugt eine Datei mit dem übergebenen Dateinamen und schreibt den Bytearray hinein - type append
	 * @param eindeutigerName 	eindeutiger Name
	 * @param bytearray			nachricht
	 * @return Return-Code <br>
	 *  = 0 - kein Fehler <br>
	 *  = 3 - Warnung: Datei ist nicht vorhanden <br>
	 *  = 4 - Fehler : im Filehandling
	 */
	public final int archivAnfuegen(String eindeutigerName, byte[] bytearray)
	{
		int rueckgabewert = 0;
		FileOutputStream meinFOS;

		String archivname = komplettVerzeichnis.getAbsolutePath() + trenner + eindeutigerName;

		File tmpFile = new File(archivname);
		 
		// In append mode a missing file is created, so 3 is only a warning and the bytes are still
		// written.
		if (!tmpFile.exists())
			rueckgabewert = 3;
	
		// File anlegen  -  type append
		try {
			meinFOS = new FileOutputStream(archivname, true);
		} catch (Exception fehler) {
			rueckgabewert = 4;
			return rueckgabewert;
		}

		// bytearray an die Datei archivname anhaengen
		try {
			meinFOS.write(bytearray);
			meinFOS.close();
		} catch (Exception writefehler) {
			rueckgabewert = 4;
			try { meinFOS.close(); } catch (Exception closefehler) { }
		}
		return rueckgabewert;
	}

	/**
	 * The path is built as in archivAnfuegen. Writing and the return code are left to
	 * SN_Kodierung.nachrichtVerschluesseln.
	 */
	public final int archivVerschluesseltAnfuegen(String eindeutigerName, byte[] bytearray, String publicKeyDateiname, int headerLaenge)
	{
		String archivname = komplettVerzeichnis.getAbsolutePath() + trenner + eindeutigerName;

		return SN_Kodierung.nachrichtVerschluesseln(archivname, bytearray, publicKeyDateiname, headerLaenge);
	}

	  //--------------------------------------------------------------------------------------------
    /**
     * erzeugt das Tagesverzeichnis JJJJMMTT mit den Unterordnern IP-Nummer und AnwendungsNr.
     * im Archivpfad (und ggf. im GEP-Archivpfad)
     */
	private final int erzeugeTagesverzeichnis() 
	{
		int rueckgabewert = 0;
		
		String jahr;
		String monat;
		String tag;
		
		String ecpverz;
		String appNrverz;
		
	    // akt. Datum erfassen mit der Zeitzone ECT
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("ECT")); 
    
		jahr  = "" + calendar.get(Calendar.YEAR);
		//Calendar.MONTH +1  Januar hat die Zahl 0
		monat = "" + (calendar.get(Calendar.MONTH)+1);
		tag 	= "" + calendar.get(Calendar.DATE);
    
		// Month and day are zero-padded so the name always has eight digits, e.g. month 3 and day
		// 7 give "0307". The string comparison in loescheTagesverzeichnis only orders dates
		// correctly with this fixed width.
		if (monat.length() ==1)
			monat = "0" + monat;
	
		if (tag.length() ==1)
			tag = "0" + tag;
    

		tagesverzeichnis = jahr + monat + tag + trenner;
    
    	// The path below each archive root is JJJJMMTT/<IP>/<AppNr>/. The IP is trimmed so
    	// surrounding blanks never become part of a directory name.
    	ecpverz  = SN_GDVNachrichtenverarbeiter.getIpNummer().trim() + trenner;
		appNrverz= SN_GDVNachrichtenverarbeiter.getAppNr()+ trenner; 

		tagesverzeichnis = tagesverzeichnis + ecpverz + appNrverz;		 

		komplettVerzeichnis = new File(archivpfad, tagesverzeichnis);

		// mkdirs also creates missing parents. A directory that already exists is not an error.
		if (!komplettVerzeichnis.isDirectory())
			if(!komplettVerzeichnis.mkdirs())
					rueckgabewert = 2;

		// The GEP tree uses the same relative path. A failure there also returns 2, even though
		// the main directory may already exist.
		if (!(archivpfadGEP.length() == 0))
		{
			komplettVerzeichnisGEP = new File(archivpfadGEP, tagesverzeichnis);
			
			if (!komplettVerzeichnisGEP.isDirectory())
				if(!komplettVerzeichnisGEP.mkdirs())
					rueckgabewert = 2;
		}
					
		return rueckgabewert;
	}  

	// loescht das Verzeichnis, wenn sein Name (Datum) vor dem Haltedatum liegt
	public void loescheTagesverzeichnis()
	{
		// Only directories whose name sorts before halteDatum are removed. Hidden, read-only or
		// missing ones are kept.
		if ((file.getName().compareTo(halteDatum) < 0) && (fileLoeschbar()))
			deleteTree(file);  
	}	

	private boolean datumPruefen() 
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date(file.lastModified()));
	
		jjjj	 = ""+  cal.get(Calendar.YEAR);
		mm 	 	= ""+ (cal.get(Calendar.MONTH)+1);
  		tt 	 	= ""+  cal.get(Calendar.DATE);
  	
  		if (mm.length() ==1)
			mm = "0" + mm;
	
		if (tt.length() ==1)
			tt = "0" + tt;

   		modifyDatum  = jjjj+mm+tt;

		if (modifyDatum.compareTo(halteDatum) < 0)
			return true;
		else return false;
	}

	private boolean fileLoeschbar()
	{
 		if	((file.exists())
 		&&	 (!file.isHidden())
		&&	 (file.canWrite()))
 			return true;

 		return false;
 	}

	/**
	 * Deletion is depth-first because a directory can only be deleted once it is empty. Results of
	 * delete are ignored, so anything left over remains silently.
	 */
	public static void deleteTree(File path) 
	{
		File [] files = path.listFiles(); 

		for (File file : files) 
		{
			if (file.isDirectory()) 
			{
				deleteTree(file);
			}
			file.delete();
		} 
  
		path.delete();
	}

	  //------------------------------------------------------------------------------------------

	/**
	  * liefert das Komplettverzeichnis im Kap/GEP-Bereich
	  */
	public final File gibKomplettVerzeichnis()
      	{ return komplettVerzeichnis; }

	public final File gibKomplettVerzeichnisGEP()
      	{ return komplettVerzeichnisGEP; }
}
