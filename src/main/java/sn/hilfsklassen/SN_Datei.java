package sn.hilfsklassen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Klasse zum Lesen und Schreiben einer Nachricht als Datei
 * 
 */
public class SN_Datei
{
  /**
   * Wraps one message file. nachricht stays null until auslesen runs or the two-argument
   * constructor sets it.
   */
  private File fileHandle;
  /**
   * Starts false in both constructors and is only ever set to true.
   */
  private boolean versendetSchalter; // true: wurde schon mal versendet	
  private SN_Nachricht nachricht;

  public SN_Datei(File handle){
	  
    fileHandle = handle;
    versendetSchalter = false;
    nachricht = null;
  }

  public SN_Datei(File handle, SN_Nachricht nach){
	  
    fileHandle = handle;
    versendetSchalter = false;
    nachricht = nach;
  }

  public String gibName(){
	  
    return fileHandle.getName();
  }

  public String gibPfad(){
	  
    return fileHandle.getPath();
  }

  public int gibLaenge(){
	  
    // The long length is cast to int. Above Integer.MAX_VALUE bytes the value wraps.
    return (int) fileHandle.length();
  }

  public boolean istVersendet(){
	  
    return versendetSchalter;
  }

  public void versendet(){
	  
    versendetSchalter = true;
  }

  public SN_Nachricht auslesen() throws SN_Exception {
	  
    // Reads the whole file from offset 0.
    SN_Nachricht nachr = auslesen(0, gibLaenge());
    return nachr;
  }

  public SN_Nachricht auslesen(int bytePos, int anz) throws SN_Exception {
	  
    // Each call replaces the held message with a new one.
    nachricht = new SN_Nachricht(fileHandle, bytePos, anz);
    return nachricht;
  }

  public void schreiben() throws SN_Exception {
	  
    // Without a prior read or a message from the constructor, nothing is written and the file
    // stays untouched.
    if (nachricht != null)
      nachricht.schreibeDatei(fileHandle);		
  }

  /** erzeugt den Dateinamen nach der Konvention
    * pfad + Trenner + prefix + Zeitstempel + postfix. Existiert die Datei schon,
    * wird millisToWait ms gewartet und ein neuer Zeitstempel erzeugt.
	* @param pfad der Pfad der Datei
	* @param prefix der Prefix vor dem Zeitstempel
	* @param postfix das Postfix nach dem Zeitstempel
	* @param millisToWait Wartezeit in ms, falls die Datei schon existiert
	*/
  public static File gibSystemzeitHandle(String pfad, String prefix,
      String postfix, int millisToWait)
  {
    StringBuffer buf = new StringBuffer(pfad);
    buf.append(File.separator);
    buf.append(prefix);

    // The German locale is set on this formatter only, not for the whole JVM.

    // The stamp is always 17 digits. With pfad "in", prefix "N" and postfix ".snn" the result is
    // in + separator + N + 17 digits + .snn.
    SimpleDateFormat formatierer = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.GERMANY);
    FieldPosition fpos = new FieldPosition(0);

    Date jetzt = new Date();

    // format appends to buf. FieldPosition(0) is only needed by the signature.
    buf = formatierer.format(jetzt, buf, fpos);
    buf.append(postfix);

    File f = new File(buf.toString());

    boolean exists = f.exists();
    // The second name is built once, after the wait. With the default 1000 ms its stamp differs
    // from the first.
    if (exists){
      // aktiv warten, damit der neue Zeitstempel sich unterscheidet
      long millis = System.currentTimeMillis();
      while ((System.currentTimeMillis() - millis) < millisToWait);
      StringBuffer buf1 = new StringBuffer(pfad);
      buf1.append(File.separator);
      buf1.append(prefix);

      SimpleDateFormat formatierer1 = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.GERMANY);
      FieldPosition fpos1 = new FieldPosition(0);

      Date jetzt1 = new Date();

      buf1 = formatierer1.format(jetzt1, buf1, fpos1);
      buf1.append(postfix);

      File f1 = new File(buf1.toString());

      return f1;
    }
    else{
      return f;
    }
  }

  public static File gibSystemzeitHandle(String pfad, String prefix, String postfix){
    // Waits SN_Data_CONST.MILLIS, i.e. 1000 ms, when the name is already taken.
    return gibSystemzeitHandle(pfad, prefix, postfix, SN_Data_CONST.MILLIS );
  }

  /** kopiert die Datei in das Archivverzeichnis und loescht sie dann */
  public void loeschen(String archivPfad)
  {
    byte[] puffer = null;
    int laenge = 0;
    FileInputStream fis = null;
    FileOutputStream fos = null;

    try {
      // The whole file is held in one buffer of its length. An empty file gives an empty copy.
      laenge = (int) fileHandle.length();
      puffer = new byte[laenge];
      String meinPfad = fileHandle.getAbsolutePath();
      String meinName = fileHandle.getName();

      String kopiePfad = archivPfad + File.separator + meinName;

      fis = new FileInputStream(meinPfad);
      fos = new FileOutputStream(kopiePfad); 

      int kopiert = fis.readNBytes(puffer, 0, laenge);
      fos.write(puffer, 0, kopiert);

      fis.close();
      fos.flush();
      fos.close();
      // The original is deleted only after the copy has been written and closed.
      fileHandle.delete();

    }
    catch (Exception e){      
      // Errors are only printed, so the caller cannot tell whether the file was archived or
      // deleted.
      System.out.println(new StringBuilder("error ").append(e).toString());
    }
    finally {
      try { if (fis != null) fis.close(); } catch (Exception ex) {}
      try { if (fos != null) fos.close(); } catch (Exception ex) {}
    }
  }


  /** erzeugt den Dateinamen nach der Konvention
	* pfad + Trenner + fileName + UUID + postfix
	* @param pfad der Pfad der Datei
	* @param fileName der Dateiname
	* @param postfix das Postfix z.B. ".xml"
	*/
  public static File gibKsaHandle (String pfad, String fileName, String postfix){
    StringBuffer buf = new StringBuffer(pfad);
    buf.append(File.separator);
    buf.append(fileName);

    // The random UUID, 36 characters, makes the name unique without waiting. It follows fileName
    // with no separator.
    UUID identifikator = UUID.randomUUID();
    buf.append(identifikator.toString());

    buf.append(postfix);

    File f = new File (buf.toString());
    return f;
  }
}
