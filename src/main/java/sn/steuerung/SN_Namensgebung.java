/*
 * Builds a unique transfer file name and matching log date and time from the current clock
 * reading. The name is the sender VUDL, the letter 't', a zero-padded timestamp, an underscore,
 * the process IP number and the app number, plus an extension. The results are written into the
 * passed SN_Data_String holders rather than returned. The four-argument overload always asks for
 * the ".snn" extension.
 */
package sn.steuerung;

import java.util.Calendar;
import java.util.TimeZone;

import sn.SN_GDVNachrichtenverarbeiter;
import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_Data_VUDL;

public class SN_Namensgebung {

    // liefert einen global (Ul und HA) eindeutigen Dateinamen
    // nach dem Muster VUDL+Zeitstempel+IP
    public static final int gibEindeutigenDateinamen(SN_Data_VUDL technischerAbsender, SN_Data_String eindeutigerDateiname,
                                                     SN_Data_String protokollDatum, SN_Data_String protokollZeit, boolean willOrgName) {
        int rueckgabewert = 0;
        // The clock is read once, so the file name, log date and log time all share the same
        // instant in the time zone with ID "ECT".
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("ECT"));
        String jahr = new StringBuilder().append(calendar.get(Calendar.YEAR)).toString();
        // Calendar months count from 0, so 1 is added; for example, the value 2 becomes "3" and is
        // padded below to "03".
        String monat = new StringBuilder().append(calendar.get(Calendar.MONTH) + 1).toString();
        String tag = new StringBuilder().append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
        String stunde = new StringBuilder().append(calendar.get(Calendar.HOUR_OF_DAY)).toString();
        String minute = new StringBuilder().append(calendar.get(Calendar.MINUTE)).toString();
        String sekunde = new StringBuilder().append(calendar.get(Calendar.SECOND)).toString();
        String msekunde = new StringBuilder().append(calendar.get(Calendar.MILLISECOND)).toString();
        
        // Each field is padded to a fixed width so that the digits of the timestamp always sit at
        // the same positions; the year is left unpadded.
        if (monat.length() == 1) {
            monat = new StringBuilder("0").append(monat).toString();
        }
        if (tag.length() == 1) {
            tag = new StringBuilder("0").append(tag).toString();
        }
        if (stunde.length() == 1) {
            stunde = new StringBuilder("0").append(stunde).toString();
        }
        if (minute.length() == 1) {
            minute = new StringBuilder("0").append(minute).toString();
        }
        if (sekunde.length() == 1) {
            sekunde = new StringBuilder("0").append(sekunde).toString();
        }
        // Milliseconds need three digits, so two checks run in sequence: 7 becomes "07" and then
        // "007", while 45 only passes the second check and becomes "045".
        if (msekunde.length() == 1) {
            msekunde = new StringBuilder("0").append(msekunde).toString();
        }
        if (msekunde.length() == 2) {
            msekunde = new StringBuilder("0").append(msekunde).toString();
        }
        		
        // Zusammensetzung mit Startzeichen 't'
        eindeutigerDateiname.s = new StringBuilder(String.valueOf(technischerAbsender.vudl)).append("t").append(jahr)
                .append(monat).append(tag).append(stunde).append(minute)
                .append(sekunde).append(msekunde).append("_")
                .append(SN_GDVNachrichtenverarbeiter.getIpNummer().trim())
                .append(SN_GDVNachrichtenverarbeiter.getAppNr()).append(willOrgName ? ".snn" : ".snx").toString();
        // The log date is compact without separators, while the log time is hour, minute and
        // second joined with colons and has no milliseconds.
        protokollDatum.s = new StringBuilder(String.valueOf(jahr)).append(monat).append(tag).toString();
        protokollZeit.s = new StringBuilder(String.valueOf(stunde)).append(":").append(minute)
                .append(":").append(sekunde).toString();
        // The result is always 0; callers get their values only through the holder objects.
        return rueckgabewert;

    }

    public static final int gibEindeutigenDateinamen(SN_Data_VUDL technischerAbsender, SN_Data_String eindeutigerDateiname,
                                                     SN_Data_String protokollDatum, SN_Data_String protokollZeit) {
        int rueckgabewert = 0;
        // Passes true for willOrgName, so names from this overload end in ".snn"; the inner return
        // value is ignored and 0 is returned.
        gibEindeutigenDateinamen(technischerAbsender, eindeutigerDateiname, protokollDatum, protokollZeit,true);
        return rueckgabewert;
    }
    
}
