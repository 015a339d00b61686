/*
 * Starts one queue watcher for the MQ participants defined across two INI files, with the third
 * argument choosing both the INI group QUEUEWAECHTER<n> and the watcher number. main checks that
 * both files exist, merges them into one IniFile, gets an MQQueueManager from SN_MQSManager, and
 * builds an SN_QueueUeberwachung from the group's limits and one IN and one OUT queue name per
 * TEILNEHMER entry. The watcher runs on the calling thread, so main returns only when run() does.
 * Any exception is printed to stderr and handed to SN_Fehlerbehandlung with code 1, the watcher
 * number and the static IniFile.
 */
package sn;

import com.ibm.mq.MQQueueManager;

import java.io.File;
import java.util.Locale;

import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Exception;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.queueueberwachung.SN_QueueUeberwachung;

public class SN_Queuewaechter
{
    private static final String QUEUEWAECHTER = "QUEUEWAECHTER";
    private static final String OUT = "OUT";
    private static final String IN = "IN";
    /**
     * Kept static so the catch blocks in main can pass it to the error handler; it stays null when
     * the failure happens before the merged IniFile is created.
     */
    private static IniFile iniDatei = null;

    public static void main(String[] args)
    {
        // Three arguments are required: the configuration INI, the participant INI and the watcher
        // number; otherwise usage is printed and nothing is opened.
        if (args.length != 3)
        {
            System.out.println("FEHLER - Falsche Anzahl Parameter!");
            System.out.println("Syntax: SN_Queuewaechter <Name Konfiguration.ini>");
            System.out.println("                         <Name Teilnehmer.ini> ");
            System.out.println("                         <Nummer des Queuewaechters> ");
            return;
        }
        String iniDateiName1 = args[0];
        String iniDateiName2 = args[1];

        // Dezimaltrenner auf ',' setzen
        Locale.setDefault(Locale.GERMANY);

        try
        {
            /*
             * Initialisierungsdatei vorhanden?
             */
            File iniFile = new File(iniDateiName1);
            // Each path must name an existing regular file; a directory or missing path raises
            // SN_Exception before IniFile is constructed.
            if (!iniFile.exists() || !iniFile.isFile())
            {
                throw new SN_Exception("Initialisierungsdatei " + iniDateiName1 + " existiert nicht");
            }
            iniFile = new File(iniDateiName2);
            if (!iniFile.exists() || !iniFile.isFile())
            {
                throw new SN_Exception("Initialisierungsdatei " + iniDateiName2 + " existiert nicht");
            }
            iniDatei = new IniFile(iniDateiName1, iniDateiName2, false);
            // The watcher number is appended as given, so argument "3" selects group
            // "QUEUEWAECHTER3".
            String qWaechterGruppe = QUEUEWAECHTER + args[2];
            SN_MQSManager manager = new SN_MQSManager(iniDatei, qWaechterGruppe);
            MQQueueManager qMgr = manager.gibQueueManager();
            SN_QueueUeberwachung waechter = erzeugeQueueWaechter(iniDatei,
                                                                  qWaechterGruppe,
                                                                  args[2],
                                                                  qMgr);
            starteUeberwachung(waechter);
        }
        catch (SN_Exception e)
        {
            System.err.println("Fehler aufgetreten:");
            System.err.println(e.toString());
            System.err.println("Programmabbruch");
            try
            {
              // args[2] is parsed again here; if it is not a number, parseInt throws and the inner
              // catch prints only the file message, so the original error goes no further.
              SN_Fehlerbehandlung.behandleFehler(1,
                                                 Integer.parseInt(args[2]),
                                                 e.toString(),
                                                 iniDatei);
            }
            catch (Exception e2)
            {
                System.err.println("Fehlerdatei liess sich nicht schreiben.");
            }
        }
        catch (Exception ex)
        {
            // Any exception other than SN_Exception, thrown by the MQ manager, the watcher or its
            // run, is reported the same way but marked as unexpected.
            System.err.println("Unerwarteter Fehler!");
            System.err.println(ex.toString());
            try
            {
              SN_Fehlerbehandlung.behandleFehler(1,
                                                 Integer.parseInt(args[2]),
                                                 ex.toString(),
                                                 iniDatei);
            }
            catch (Exception ex2)
            {
                System.err.println("Fehlerdatei liess sich nicht schreiben.");
            }
        }
    }

    private static SN_QueueUeberwachung erzeugeQueueWaechter(IniFile iniDatei,
        String qWGruppe, String nr, MQQueueManager qMgr)
            throws SN_Exception
    {
        SN_QueueUeberwachung waechter = null;
        String[] werte = null;
        // A group with no variables counts as undefined, so a missing QUEUEWAECHTER<n> section
        // fails here before any value is parsed.
        werte = iniDatei.getVariables(qWGruppe);
        if (werte.length == 0)
        {
            throw new SN_Exception("Gruppe [" + qWGruppe + "] nicht definiert");
        }
        int wartezeit = 0;
        int maxAlter = 0;
        int maxAnzahl = 0;
        try
        {
            // Values are trimmed before parsing, so " 30 " is accepted; text such as "30s" raises
            // NumberFormatException, which becomes an SN_Exception naming the group.
            wartezeit = Integer.parseInt(
                                         iniDatei.getValue(qWGruppe, "WARTEZEIT").
                                         trim());
            maxAlter = Integer.parseInt(iniDatei.getValue(qWGruppe, "MAXALTER").
                                        trim());
            maxAnzahl = Integer.parseInt(iniDatei.getValue(qWGruppe, "MAXMESSAGE").
                                         trim());
        }
        catch (NumberFormatException ex)
        {
            throw new SN_Exception("Feher in Definition der Gruppe [" + qWGruppe +
                                   "]. Ein Zahlenwert (Wartezeit, max. Alter, max. Anzahl) wurde als Text definiert.");
        }
        // Allowed ranges: WARTEZEIT at least 1, MAXALTER and MAXMESSAGE zero or more; for example
        // WARTEZEIT 0 is rejected even though it parsed.
        if (wartezeit < 1 ||
            maxAlter < 0 ||
            maxAnzahl < 0)
        {
            throw new SN_Exception(
                "Wertebereichsfehler: Die Wartezeit muss > 0 sein, max. Alter und max. Anzahl duerfen nicht negativ sein.");
        }
        String[] queueNamen = null;
        // Je Teilnehmer die IN- und OUT-Queue ermitteln
        try
        {
            String[] variablen = iniDatei.getVariables(
                "GDVNACHRICHTENVERARBEITER");
            if (variablen.length == 0)
            {
                throw new SN_Exception("Kein Feld fuer GDVNACHRICHTENVERARBEITER in " +
                                       iniDatei.toString() + " definiert");
            }
            // GDVNETZPREFIX is the first part of every queue name built below, so an empty value
            // stops the setup.
            String prefix = iniDatei.getValue("GDVNACHRICHTENVERARBEITER",
                                              "GDVNETZPREFIX");
            if (prefix.equals(""))
            {
                throw new SN_Exception("Kein GDVNETZPREFIX in " +
                                       iniDatei.toString() + " definiert");
            }
            String[] werte1 = iniDatei.getVariables("TEILNEHMER");
            if (werte1.length == 0)
            {
                throw new SN_Exception("Kein Feld fuer TEILNEHMER in " +
                                       iniDatei.toString() + " definiert");
            }
            String[] buffer = new String[werte1.length];
            int i = 0;
            for (i = 0; i < werte1.length; i++)
            {
                // Only the values of the TEILNEHMER entries are used; the variable names only
                // serve as keys to look them up.
                buffer[i] = iniDatei.getValue("TEILNEHMER", werte1[i]);
            }
            // After the loop i equals werte1.length, so the array holds exactly two names per
            // participant, IN at even and OUT at odd indices; prefix "P" with value " AB " gives
            // "P.AB.IN" and "P.AB.OUT".
            queueNamen = new String[i * 2];
            int ind = 0;
            for (i = 0; i < buffer.length; i++)
            {
                String vudl = buffer[i].trim();
                queueNamen[ind] = prefix + "." + vudl + "." + IN;
                ind++;
                queueNamen[ind] = prefix + "." + vudl + "." + OUT;
                ind++;
            }
        }
        catch (SN_Exception e)
        {
            // The cause is printed for context and the same SN_Exception is rethrown unchanged to
            // main.
            System.err.println("Fehler beim Einlesen/Erzeugen der Queuenamen:");
            throw e;
        }
        try
        {
            // The watcher number is parsed only at this point, so a non-numeric third argument is
            // caught after the INI checks and the MQ connection have already run.
            waechter = new SN_QueueUeberwachung(wartezeit, maxAlter, maxAnzahl,
                                                queueNamen, qMgr, iniDatei,
                                                Integer.parseInt(nr));
        }
        catch (NumberFormatException e)
        {
            throw new SN_Exception("Nummer des Queuewaechters ist keine Zahl: " + nr);
        }
        return waechter;
    }

    private static void starteUeberwachung(SN_QueueUeberwachung waechter)
            throws SN_Exception
    {
        // run() is called directly and not on a new thread, so main is blocked for as long as the
        // watcher runs.
        waechter.run();
    }

}
