/*
 * Stores one file in the archive from the command line: it reads the given file fully into memory,
 * checks that the unique name is a bare file name, then builds an SN_Archivierung from the ini
 * file and passes it the name and the bytes. Each failure prints a message and returns from main
 * before anything is archived, and success prints a confirmation.
 */
package sn;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;

import sn.archivierung.SN_Archivierung;
import sn.hilfsklassen.IniFile;

public class SN_Archivierer
  {
  public static void main(String[] args)
    {
    int dateilaenge = -1;
    if (args.length != 3)
      {
      System.out.println("FEHLER - Falsche Anzahl Parameter!");
      System.out.println("Syntax: SN_Archivierer <Zu archivierende Datei>");
      System.out.println("                       <Eindeutiger Name>");
      System.out.println("                       <Name der Initialisierungsdatei>");
      return;
      }
    // Parameter ermitteln ...
    String dateiname = args[0];
    String eindeutigerName = args[1];
    String iniDateiName = args[2];
    // Initialisierungsdatei auswerten ...
    IniFile iniDatei = new IniFile(iniDateiName, false);
    // Zu archivierende Datei lesen ...
    File meinFile = new File(dateiname);
    // File.length is also 0 for a missing file, so one check and one message cover both cases.
    dateilaenge = (int)meinFile.length();
    if (dateilaenge == 0)
      {
      System.out.println("FEHLER - Die Datei '" + dateiname + "'");
      System.out.println("wurde nicht gefunden oder hat die Laenge 0.");
      return;
      }
    // The buffer is sized once from the length measured above and is filled completely before
    // archiving.
    byte[] bytearray = new byte[dateilaenge];
    FileInputStream meinFIS;
    try
      {
      meinFIS = new FileInputStream(meinFile);
      }
      catch (Exception e)
      {
      System.out.println("FEHLER - Die Datei '" + dateiname + "'");
      System.out.println("lies sich nicht oeffnen!");
      return;
      }
    try
      {
      int gelesen = 0;
      // read may deliver fewer bytes than requested, so it loops until the buffer is full; -1
      // before that means the file got shorter and is turned into EOFException to reach the read
      // error message.
      while (gelesen < dateilaenge)
        {
        int anzahl = meinFIS.read(bytearray, gelesen, dateilaenge - gelesen);
        if (anzahl < 0)
          {
          throw new EOFException();
          }
        gelesen += anzahl;
        }
      }
      catch (Exception e)
      {
      System.out.println("FEHLER - Die Datei '" + dateiname + "'");
      System.out.println("lies sich nicht lesen!");
      return;
      }
      finally
      {
      // A failure while closing is ignored and does not stop archiving, since the bytes are
      // already in memory.
      try
        {
        meinFIS.close();
        }
        catch (Exception e)
        {
        }
      }

      File testFile = new File(eindeutigerName);
      // Comparing getName with the input rejects any value with a directory part, e.g. sub/x.dat
      // gives x.dat and fails, while x.dat passes.
      if (!testFile.getName().equals(eindeutigerName))
        {
        System.out.println("FEHLER - Der eindeutige Name '" + eindeutigerName + "'");
        System.out.println("darf nur ein gueltiger Dateiname ohne Pfadangabe sein");
        return;
        }

    // Archivierung aufrufen ...
    SN_Archivierung archivierung;
    try
      {
      // The exception message is printed as the error number; the text explains the codes 0001 and
      // 0002 for this step.
      archivierung = new SN_Archivierung(iniDatei);
      }
      catch (Exception e)
      {
      System.out.println("FEHLER - Die Archivierung meldet Fehler Nummer: " + e.getMessage());
      System.out.println("Die Archivierung konnte die Werte nicht aus der INI-Datei lesen (Fehler 0001)");
      System.out.println("oder das Tagesverzeichnis nicht erstellen (Fehler 0002).");
      return;
      }
    // archiviere returns 0 on success; any other value is printed as an error number and nothing
    // more is done.
    int archivFehler = archivierung.archiviere(eindeutigerName, bytearray);
    if (archivFehler != 0)
      {
      System.out.println("FEHLER - Die Archivierung meldet Fehler Nummer: " + archivFehler);
      System.out.println("Die Archivierung konnte die Datei mit Namen '" + eindeutigerName + "'");
      System.out.println("nicht schreiben, weil sie entweder schon existiert (Fehler 0003) oder vom");
      System.out.println("Filesystem nicht schreibbar war (Fehler 0004).");
      return;
      }
    System.out.println("Datei gespeichert.");
    }
  }
