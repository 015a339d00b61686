package sn.hilfsklassen;

import java.util.GregorianCalendar;

public class DatumUhrzeit
{
   /**
    * Liefert Datum und Uhrzeit im Format: dow mon dd hh:mm:ss zzz yyyy
    * @return String mit formatiertem Datum mit Uhrzeit
    */
   public String gibUhrzeit ()
   {
      GregorianCalendar cal;
      cal = new GregorianCalendar();
      // Date.toString formats in the JVM's default time zone.
      return cal.getTime().toString();
   }

   /**
    * Liefert die aktuelle Millisekudenzahl Datum, Uhrzeit
    * @return aktuelle Millisekudenzahl Datum, Uhrzeit
    */
   public long gibMilliSekunden ()
   {
      GregorianCalendar cal;
      cal = new GregorianCalendar();
      // Milliseconds since the Unix epoch; the time zone does not affect it.
      return cal.getTimeInMillis();
   }

}
