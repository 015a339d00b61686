package sn.plausipruefung;

import java.util.Hashtable;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Exception;

/**
 * Klasse, die alle Nachrichtentypen verwaltet und bei Bedarf generiert.
 */
public class SN_NachrichtenTypFabrik
{

   /** Hash, der alle bereits generierten Nachrichtentypen enthält */
   private static Hashtable nachrichtenTypen = new Hashtable();
   /** Hash, der alle anhand der Numerik bereits generierten Nachrichtentypen enthält */
   private static Hashtable nachrichtenTypenNr = new Hashtable();
   /** Hash, der alle Pseudonachrichtentypen für Steuerung enthält */
   private static Hashtable steuerungsdaten = new Hashtable();  
   
   /** Welche Releases stehen zur Verfügung */
   private static String[] release;

   /**
   * Ini Datei, in der alle Nachrichtendaten stehen
   */
   private static IniFile iniDatei;

   /**
   * Ob wir schon initialisiert wurden
   */
   private static boolean initialisiert = false;

   /**
   * Ob die Regeln 1 und 2 gelten.
   */
   public static boolean regel1 = false;
   public static boolean regel2 = false;


  /**
   * Ausgehend von der Nachrichtentypnummer ("0010" etc.)
   * wird der vollständige Name bestimmt, mit dem der Nachrichtentyp
   * geliefert wird.
   * @param bez numerischer Bezeichner des gesuchten Nachrichtentyps
   * @param release Versionsnummer des Namens
   * @return Nachrichtentyp
   * @throws SN_Exception
   */
  public static SN_NachrichtenTyp gibNachrichtenTypNr(String bez, String release)
  throws SN_Exception
  {
     if (!initialisiert)
     	throw new SN_Exception ("Programmierfehler: NachrichtenTypFabrik nicht initialisiert");

     // Key for the number cache, e.g. "0010" and "01" give "0010.01".
     String bezeichner = gibKey (bez, release);
     SN_NachrichtenTyp ergebnis = (SN_NachrichtenTyp)nachrichtenTypenNr.get (bezeichner);
     	 if (ergebnis!=null)
     	 	 return ergebnis;
     
     // Throws SN_NachrichtenTypException when no name in [Nachrichtentypen] has this number.
     String nameNT = findeNachrichtenTypName (bez);
     String nameNachrichtenTyp = gibKey (nameNT, release);
     
     // Goes through the name cache, so lookups by number and by name return the same object.
     ergebnis = gibNachrichtenTyp (nameNachrichtenTyp);
     if (ergebnis != null)
     	 nachrichtenTypenNr.put (bezeichner, ergebnis);
	 
     return ergebnis;
  }
  
  
   /**
   * Ziel: ein Nachrichtentyp-Objekt für Steuerungsdaten mit dem Bezeichner bez und der Versionsnummer
   * release instanzieren.
   * @param bez Bezeichner des Nachrichtentyps
   * @param release Versionsnummer des Nachrichtentyps
   * @return Nachrichtentyp
   * @throws SN_Exception
   */
   public static SN_NachrichtenTyp gibSteuerung(String bez, String release)
   throws SN_Exception
   {
      if (!initialisiert)
      	throw new SN_Exception ("Programmierfehler: NachrichtenTypFabrik nicht initialisiert");

      String bezeichner = gibKey (bez, release);      
      // Control data have their own cache, so the same key read here and via gibNachrichtenTyp
      // yields two separate objects.
      SN_NachrichtenTyp ergebnis = (SN_NachrichtenTyp)steuerungsdaten.get (bezeichner);
      if (ergebnis != null)
          return ergebnis;
	  
      //Bisher nicht erzeugt, sammele die Satzarten
      String[] satzarten = iniDatei.getVariables (bezeichner);
      // An empty or absent section is an error, never an empty type.
      if (satzarten.length==0)
          throw new SN_StrukturDateiException ("Steuerungsdaten " + bezeichner + " nicht gefunden");
      String[] beschreibungen = new String[satzarten.length];

      //Durchlaufe alle Satzarten
      for (int i=0;i<satzarten.length;i++)
	  {
          // beschreibungen[i] belongs to satzarten[i]; SN_NachrichtenTyp pairs them by index.
          beschreibungen[i] = iniDatei.getValue (bezeichner, satzarten[i]);
      }

      //Baue den Nachrichtentyp neu
	  ergebnis = new SN_NachrichtenTyp(bezeichner, satzarten, beschreibungen);

	  //Speichere in den Steuerungsdaten
      steuerungsdaten.put (bezeichner, ergebnis);
      
		return ergebnis;
   }


  /**
   * Suche in der Ini-Datei zum Nachrichtentyp mit numerischem Bezeichner den Namen
   * @param nummer Bezeichner des Nachrichtentyps ("0010" etc.)
   * @return Bezeichner des Nachrichtentyps, mit dem Nachrichtentyp gelesen wird
   * @throws SN_Exception
   */
  public static String findeNachrichtenTypName (String nummer)
  throws SN_Exception
  {
  	 //Sammele alle Nachrichtentypen an
     String[] nachrTypen = iniDatei.getVariables("Nachrichtentypen");
     // There is no initialisiert check here, so iniDatei must already be set by initialisiere.
     if (nachrTypen.length == 0)
        throw new SN_StrukturDateiException("Gruppe [Nachrichtentypen] fehlt");

     //Prüfe jeden Nachrichtentyp auf seine Nummerierung
     for (int j=0;j<nachrTypen.length;j++)
     	{String sA = iniDatei.getValue ("Nachrichtentypen", nachrTypen[j]);
		 // If several names share one number, the first matching name wins.
		 if (sA.equals (nummer))
			//Nachrichtentypname gefunden
			return nachrTypen[j];
		}

     //Weiterreichung der Fehlermeldung
     throw new SN_NachrichtenTypException ("Zu Nachrichtentyp Nummer " +
         		                                        nummer + " ist kein Nachrichtentyp definiert");
  }
  
  /**
  * Sucht nachrichtentypnummer für den Namen
  * @param name Name des gesuchten Nachrichtentyps
  * @return numerische Darstellung des Nachrichtentyps
  * @throws SN_Exception falls die Sektion nicht existiert oder kein
  *    solcher Typ gefunden wird 
  */
  public static String findeNachrichtenTypNr (String name)
   throws SN_Exception
   {
  	 //Sammele alle Nachrichtentypen an
     String[] nachrTypen = iniDatei.getVariables("Nachrichtentypen");
     if (nachrTypen.length == 0)
        throw new SN_StrukturDateiException("Gruppe [Nachrichtentypen] fehlt fehlt");

     //Nummer zum Namen nachschlagen
     String sA = iniDatei.getValue ("Nachrichtentypen", name);
     // Only null counts as missing; any other value, even an empty one, is returned as the number.
     if (sA!=null)	
		//Nachrichtentypnummer gefunden
		return sA;

     //Weiterreichung der Fehlermeldung
     throw new SN_NachrichtenTypException ("Zu Nachrichtentyp " +
         		                                        name + " ist kein Nachrichtentyp definiert");
  }

  /**
   * Ziel: ein Nachrichtentyp-Objekt mit dem Bezeichner bez und Versionsnummer
   * aus dem Bezeichner instanzieren.
   * @param bezeichner Bezeichner des Nachrichtentyps ("0010.01" etc.)
   * @return Nachrichtentyp
   * @throws SN_Exception
   */
  public static SN_NachrichtenTyp gibNachrichtenTyp(String bezeichner) throws SN_Exception
  {
     if (!initialisiert)
     	throw new SN_Exception ("Programmierfehler: NachrichtenTypFabrik nicht initialisiert");

     // Later calls with the same key return this cached object.
     SN_NachrichtenTyp ergebnis = (SN_NachrichtenTyp)nachrichtenTypen.get (bezeichner);
     	 if (ergebnis!=null)
          return ergebnis;

         //Bisher nicht erzeugt, sammele die Satzarten
         String[] satzarten = iniDatei.getVariables(bezeichner);
         if (satzarten.length==0)
            throw new SN_StrukturDateiException ("Nachrichtentyp " + bezeichner + " nicht gefunden");
         String[] beschreibungen = new String[satzarten.length];

         //Durchlaufe alle Satzarten
     	 	 for (int i=0;i<satzarten.length;i++)
	 	 	 {
              beschreibungen[i] = iniDatei.getValue (bezeichner, satzarten[i]);
         }

         //Baue den Nachrichtentyp
	 	 	 ergebnis = new SN_NachrichtenTyp (bezeichner, satzarten, beschreibungen);

    	 	 // Stored only after a successful build. A failing build throws before this point, so
    	 	 // nothing is cached and the next call tries again.
    	 	 nachrichtenTypen.put (bezeichner, ergebnis);
		 
     	 	 return ergebnis;
  }

  public static boolean gibRegel1() { return regel1; }

  public static boolean gibRegel2() { return regel2; }

  /**
   * Prüfe ob ein Release zur Verfügung steht oder nicht.
   * @param rel Release aus Namen entnommen
   * @return ob das Release zur Verfügung steht
   */
   public static boolean pruefeRelease(String rel)
   {
      // Exact, case-sensitive comparison: "1" does not match "01". Needs initialisiere first,
      // because release is null before that.
      for (int i=0;i<release.length;i++)
          if (rel.equals(release[i])) return true;

      return false;
   }
	
   /**
    * Zeichenschlüssel aus Bezeichner (<code>"0010"</code> usw.) und Versionsnummer
    * (<code>"04"</code> usw.) bauen.
    * @param bezeichner Bezeichner des Nachrichtentyps (ohne Version)
    * @param release Versionsnummer in Nachrichtentyp-Schreibweise (<code>"01"</code> usw.)
    * @return vollständiger Zeichenschlüssel für Nachrichtentyp
    */
	public static String gibKey (String bezeichner, String release)
	{
		// Example: "0010" and "04" give "0010.04". A null release is appended as the text "null".
		StringBuffer buf = new StringBuffer (bezeichner);
		buf.append (".").append (release);
		
		return buf.toString ();
	}

   /**
   * Initialisiert die Fabrik mit der Ini-Datei und liest Regeln und Releases.
   * Wichtig: erst Initialisieren, dann benutzen.
   * @param ini Ini-Datei aus der wir die Nachrichtentypen lesen.
   * @throws SN_Exception wenn eine benötigte Gruppe fehlt
   */
   public static void initialisiere(IniFile ini) throws SN_Exception
   {
     // Set before the checks below. Caches are not cleared, so types built from an earlier file
     // stay cached after a second call.
     iniDatei = ini;

	  //Lese die Muss-Kann-Regeln
     String []mkPlausis = ini.getVariables("muss-kann-Plausis");
     // The section must have at least one entry.
     if (mkPlausis.length==0)
        throw new SN_StrukturDateiException ("Muss-Kann Gruppe nicht definiert");
	  String reg1String = ini.getValue ("muss-kann-Plausis","Regel1");
     String reg2String = ini.getValue ("muss-kann-Plausis","Regel2");

     // Only the exact text ein after trimming switches a rule on. Nothing here switches a rule
     // off, so a flag set by an earlier call stays true.
     if (reg1String.trim ().equals("ein"))
	      regel1 = true;
	  if (reg2String.trim ().equals("ein"))
	      regel2 = true;
	      
	      //Besorge alle bekannten Releases
	      release = ini.getVariables ("Release");
	      
	      // Checked after the flags are set, so a missing Release section leaves the flags changed
	      // but initialisiert unchanged.
	      if (release.length == 0)
              throw new SN_StrukturDateiException ("Release Gruppe nicht definiert");
          
		  // Set last, only after every check has passed.
		  initialisiert = true;
	  }

}
