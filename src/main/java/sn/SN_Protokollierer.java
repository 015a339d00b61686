/*
 * Reads one log entry from the console and hands it to SN_Protokollierung, whose construction from
 * the INI file comes before any input is read. The first argument picks the mode: "E" asks for
 * nine values and calls schreibeEintrag, while "AA" asks for ten values, adds fixed test numbers
 * and prefixed copies of three inputs, and calls aktualisiereEintrag. Every failure is reported on
 * standard output and ends the program without an exception reaching the caller. A nonzero status
 * from either call is reported but is not otherwise acted on.
 */
package sn;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import sn.hilfsklassen.IniFile;
import sn.protokollierung.SN_Protokollierung;

public class SN_Protokollierer
  {
  public static void main (java.lang.String args [])
    {
    String            archivname          = "";
    String            datum               = "";
    String            uhrzeit             = "";
    int               nachrichtentyp      = 0;
    String            absender            = "";
    String            empfaenger          = "";
    String            ordnungsnummer      = "";
    int               status              = 0;
    String            statusbeschreibung  = "";
    // Fixed test values that the console never asks for; laenge, dauer and anzahl reach only the
    // "AA" call, so each update carries 123456789, 123 and 1.
    int               laenge              = 123456789;
    long              dauer               = 123;
    String            erstellung          = "";
    String            fachlichAbsender    = "";
    String            fachlichEmpfaenger  = "";
    String            senderDLPNR         = "";
    String            empfaengerDLPNR     = "";
    String            abrechnungVunr      = "";
    int               anzahl              = 1;

    // Exactly two arguments are required, mode and INI file name; any other count prints the usage
    // text and returns before anything is opened.
    if (args.length != 2)
      {
      System.out.println ("FEHLER - Falsche Anzahl Parameter!"                                                     );
      System.out.println ("Syntax: SN_Protokollierer <Methode (E,AA)> <Name der Initialisierungsdatei>"            );
      System.out.println ("E = Neuer Eintrag, AA = Aktualisiere alle Felder (Test)"                                );
      return;
      }

    // Aufruf-Parameter ermitteln
    String modus        = args [0];
    String iniDateiName = args [1];

    // compareTo is exact and case-sensitive, so "e" or "aa" is rejected here; past this check
    // modus is either "E" or "AA".
    if ((modus.compareTo ("E"        ) != 0) && // Neuer Eintrag
        (modus.compareTo ("AA"       ) != 0))   // Aktualisiere alles
      {
      System.out.println ("FEHLER - Unzulaessiger  Parameter!"                                                    );
      System.out.println ("Syntax: SN_Protokollierer <Methode (E,AA)>"                                            );
      System.out.println ("E = Neuer Eintrag, AA = Aktualisiere alles mit konstanten Werten(TEST)"                 );
      return;
      }

    System.out.println ("Arbeitsmodus : " + modus);

    // Initialisierungsdatei oeffnen/anlegen
    IniFile iniDatei = new IniFile (iniDateiName, false);

    // Java-Hilfsmittel zum Lesen von der Konsole
    BufferedReader in = new BufferedReader (new InputStreamReader (System.in));

    // Objekt Protokollierung anlegen
    SN_Protokollierung protokollierung;

    // The constructor receives the already created IniFile; if it throws, the exception message is
    // printed as the error number and main returns, so no input is requested.
    try
      {
      protokollierung = new SN_Protokollierung (iniDatei);
      }
    catch (Exception e)
      {
      System.out.println ("FEHLER - Die Protokollierung meldet Fehler Nummer: " + e.getMessage ());
      System.out.println ("Die Protokollierung konnte die Werte nicht aus der INI-Datei lesen (Fehler 0001)");
      System.out.println ("oder nicht auf die angegebene Datenbank zugreifen (Fehler 0002)"               );
      return;
      }

    // Only one of the two mode branches can run, because modus was narrowed to "E" or "AA" above.
    if (modus.compareTo ("E") == 0)
      {
      System.out.println ("Bitte Werte eingeben!");

      try
        {
        System.out.print ("Archivname          : ");
        archivname         =                    in.readLine ();
        System.out.print ("Datum (JJJJMMTT)    : ");
        datum              =                    in.readLine ();
        System.out.print ("Uhrzeit             : ");
        uhrzeit            =                    in.readLine ();
        System.out.print ("Nachrichtentyp      : ");
        // Integer.decode accepts decimal, "0x" hex and leading-zero octal, so "010" gives 8 and
        // "0x1A" gives 26; a non-number, or null from readLine at end of input, throws and lands
        // in the catch below.
        nachrichtentyp     =            Integer.decode (in.readLine());
        System.out.print ("Absender            : ");
        absender           =                    in.readLine ();
        System.out.print ("Empfaenger          : ");
        empfaenger         =                    in.readLine ();
        System.out.print ("Ordnungsnummer      : ");
        ordnungsnummer     =                    in.readLine ();
        System.out.print ("Status              : ");
        status             =            Integer.decode (in.readLine());
        System.out.print ("Statusbeschreibung  : ");
        statusbeschreibung =                    in.readLine ();

        // The date prompt asks for JJJJMMTT, but no value is checked here; any range check happens
        // inside schreibeEintrag, which reports through its int result instead of throwing.
        int pstatus = protokollierung.schreibeEintrag (archivname        ,
                                                       datum             ,
                                                       uhrzeit           ,
                                                       nachrichtentyp    ,
                                                       absender          ,
                                                       empfaenger        ,
                                                       ordnungsnummer    ,
                                                       status            ,
                                                       statusbeschreibung);

        if (pstatus != 0)
          {
          System.out.println ("FEHLER - Die Protokollierung meldet Fehler Nummer: " + pstatus);
          System.out.println ("Ein uebergebener Parameter verletzt den Wertebereich (Fehler 0003)");
          System.out.println ("oder die Eintragung in die Datenbanktabelle schlug fehl (Fehler 0004)");
          }
        }
      catch (Exception e)
        {
        // Input and decode errors end the program here; a value that was already typed is not
        // written.
        System.out.println ("FEHLER - Die Leseroutine meldet: " + e);
        return;
       }
      }

    if (modus.compareTo ("AA") == 0)
      {
      System.out.println ("Bitte Werte eingeben!");

      try
        {
        System.out.print ("Archivname          : ");
        archivname         =                    in.readLine ();
        System.out.print ("Nachrichtentyp      : ");
        // Decoded as in mode "E": "0x10" becomes 16, and bad input ends the run through the catch
        // below.
        nachrichtentyp     =            Integer.decode (in.readLine ());
        System.out.print ("Absender            : ");
        absender           =                    in.readLine ();
        System.out.print ("Empfaenger          : ");
        empfaenger         =                    in.readLine ();
        System.out.print ("Ordnungsnummer      : ");
        ordnungsnummer     =                    in.readLine ();
        System.out.print ("SenderDLPNR         : ");
        senderDLPNR        =                    in.readLine ();
        System.out.print ("EmpfaengerDLPNR     : ");
        empfaengerDLPNR    =                    in.readLine ();
        System.out.print ("AbrechnungVunr      : ");
        abrechnungVunr     =                    in.readLine ();
        System.out.print ("Status              : ");
        status             =            Integer.decode (in.readLine ());
        System.out.print ("Statusbeschreibung  : ");
        statusbeschreibung =                    in.readLine ();

        // Derived test values: ordnungsnummer "4711" gives erstellung "E4711", and absender "ABC"
        // gives fachlichAbsender "FABC".
        erstellung   = "E" + ordnungsnummer;
        fachlichAbsender    = "F" + absender;
        fachlichEmpfaenger  = "F" + empfaenger;

        // Argument order must match aktualisiereEintrag's parameter list; the three nulls fill
        // positions twelve to fourteen and are passed unchanged.
        int pstatus = protokollierung.aktualisiereEintrag (archivname        ,
                                                           empfaenger        ,
                                                           status            ,
                                                           statusbeschreibung,
                                                           laenge            ,
                                                           dauer             ,
                                                           nachrichtentyp    ,
                                                           ordnungsnummer    ,
                                                           erstellung        ,
                                                           fachlichAbsender  ,
                                                           fachlichEmpfaenger,
                                                           null              ,
                                                           null              ,
                                                           null              ,
                                                           anzahl            ,
                                                           senderDLPNR       ,
                                                           empfaengerDLPNR   ,
                                                           abrechnungVunr);

        if (pstatus != 0)
          {
          System.out.println ("FEHLER - Die Protokollierung meldet Fehler Nummer: " + pstatus);
          System.out.println ("Ein uebergebener Parameter verletzt den Wertebereich (Fehler 0003)");
          System.out.println ("oder die Aktualisierung in die Datenbanktabelle schlug fehl (Fehler 0004)");
          }
        }
      catch (Exception e)
        {
        System.out.println ("FEHLER - Die Leseroutine meldet: " + e);
        return;
        }
      }

    }
  }
