package sn.plausipruefung;

/**
 * Spezialisierte Lesefehler fuer Struktur-Dateien
 */
public class SN_StrukturDateiException extends SN_IniFileException
{
   public static final String cvsId = "$Id: SN_StrukturDateiException.java,v 1.7 1999/08/25 12:46:58 entwickler Exp $";
   /**
    * Name der Datei mit der Exception verknuepft ist
    */
   protected static String dateiName = "Strukturdatei";

   //....................................................................
   /**
    * Konstruktor um Fehler in der Strukturdatei verarbeiten zu koennen.
    *
    * @param fBesch Beschreibung des Lesefehlers
    * @param grp Gruppe bei der der Lesefehler aufgetreten ist
    */
   public SN_StrukturDateiException(String fBesch, String grp)
   {
      super(fBesch, grp);
   }

   //....................................................................
   /**
    * Konstruktor um Fehler in der Strukturdatei verarbeiten zu koennen.
    *
    * @param fBesch Beschreibung des Lesefehlers
    */
   public SN_StrukturDateiException(String fBesch)
   {
      // A null group makes toString leave out the ",<gruppe>" part.
      super(fBesch, null);
   }

   //....................................................................
   /**
    * Gibt fuer den Fehler im Sinne von "toString()" einen String
    * zurueck.
    */
   public String toString()
   {
     // Without a group the text is "<dateiName>:<super text>", with one
     // "<dateiName>,<gruppe>:<super text>". For example, "Strukturdatei,Vorsatz:..." for the group
     // "Vorsatz". The name is read when toString runs, not when the exception is created.
     if (gruppe == null)
       return dateiName + ":" + super.toString();
     else
       return dateiName + "," + gruppe + ":" + super.toString();
   }
   
   //....................................................................
   /**
    * Setzt den Dateinamen fuer die folgenden Exceptions.
    *
    * @param datensatz Datensatzname fuer die folgenden Exceptions
    */
   public static void setzeDateiname(String datensatz)
   {
      // The field is static, so this changes the name for every instance of this class, including
      // exceptions already created but not yet printed.
      dateiName = datensatz;
   }
   
   //....................................................................
   /**
    * Liest eine Exception Nummer aus.
    *
    * @return Exceptionnummer (immer 3)
    */
   public int gibExceptionNummer()
   {
      // A fixed number that tells this exception type apart from others.
      return  3;
   }

}
