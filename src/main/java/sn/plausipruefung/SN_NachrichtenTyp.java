package sn.plausipruefung;

import java.util.Vector;

import sn.hilfsklassen.SN_Exception;

/**
 * Die Nachrichtentyp-Klasse enthält die Daten der Nachrichtentypen.
 */
public class SN_NachrichtenTyp {
  /**
   * CVS Versionsinformation.
   */
  public static final String cvsId =
            "$Id: SN_NachrichtenTyp.java,v 1.5 1999/08/26 12:41:28 jdoe Exp $";

  /** Die Nachrichtenfelder des Nachrichtentyps */
  protected SN_NachrichtenFeld[] nachrichtenFelder;

  /** Der vollständige Bezeichner des Nachrichtentyp */
  protected String bezeichner;

  /** Bezeichner des Nachrichtentyps (Teil vor dem Punkt) */
  protected String nachrichtenTyp;

  /** Versionsnummer des Nachrichtentyps */
  protected String release;

  /**
  * Bezeichner aller muss-Satzarten der Nachricht.
  */
  private Vector mussSatzarten = new Vector();

  /** Konstruktor. <br>
  * Dekodieren der Nachrichtentyp-Informationen aus der Nachrichtendatei.
  * @param bez Bezeichner des Nachrichtentyps ("0010.01" etc.)
  * @param namen Alle Nachrichtenfeldbezeichnungen
  * @param werte Alle Nachrichtenfeldbeschreibungen
  * @throws SN_Exception bei fehlerhafter Feldbeschreibung
  */
  public SN_NachrichtenTyp(String bez, String [ ] namen, String[ ] werte) throws SN_Exception
	 {
		   SN_NachrichtenFeld neuesFeld;
		   int i;

         bezeichner = bez;
         // bez must contain a dot: without one, punkt is -1 and substring throws. Only the first
         // dot splits, so "0010.01" gives type "0010" and release "01", and "0010.01.2" gives
         // release "01.2".
         int punkt = bezeichner.indexOf(".");

         //Kopiere den Bezeichner aus den Dateidaten in die Klassenvariable
         nachrichtenTyp = bezeichner.substring(0, punkt);
         release        = bezeichner.substring(punkt + 1, bezeichner.length());

         //Erzeuge Nachrichtenfeld-Feld entsprechend der Beschreibung
         nachrichtenFelder = new SN_NachrichtenFeld[werte.length];

         try {
            // Fields are taken in the order of werte. namen needs at least as many entries as
            // werte; extra names are ignored.
            for (i = 0; i < werte.length; i ++ )
            {
               neuesFeld = new SN_NachrichtenFeld(namen[i], werte[i]);

               nachrichtenFelder[i] = neuesFeld;
            }
         }
         catch (SN_StrukturDateiException ex)
         	 {		//Zusatzinformation einfügen und weiterreichen
         		   // Only a SN_StrukturDateiException gets the message type as its group. Other
         		   // SN_Exceptions from SN_NachrichtenFeld pass through unchanged. The half-filled
         		   // object is never returned.
         		   ex.setzeGruppe (bezeichner);
         		   throw ex;
         	 }
	 }

  /** Liefert NachrichtenFeld nach Feldnummer.
   * @param nummer Nummer des Nachrichtenfelds im Nachrichtentyp
   * @return Das NachrichtenFeld oder null
   */
  public SN_NachrichtenFeld gibFeldNachNr(int nummer)
   {
     // Numbers are 0-based array positions. Only a number past the end gives null; a negative
     // number throws ArrayIndexOutOfBoundsException.
     if (nummer>=nachrichtenFelder.length) return null;
     return nachrichtenFelder[nummer];
  }
  
  /** Liefert Nachrichtenfeld nach Bezeichner.
  @param bez Bezeichner des Nachrichtenfeldes
  @return Das Nachrichtenfeld oder null wenn kein solches für den Nachrichtentyp existiert
  */
  public SN_NachrichtenFeld gibFeldNachName(String bez)
  {
    int i;

    // Linear search, so the first field with that name wins. bez must not be null.
    for (i = 0; i < nachrichtenFelder.length; i ++ )
	 {
		//Vergleiche Bezeichner
		if (bez.equals(nachrichtenFelder[i].gibBezeichner()))
			//Wenn gefunden, dann zurückgeben
			return nachrichtenFelder[i];
	 }

    //Nicht gefunden
    return null;
  }

  /** Liefert Nachrichtenfeld Anzahl */
  public int gibAnzahlFelder()
   {
     return nachrichtenFelder.length;
  }
  
  /** Liefert Bezeichner */
  public String gibBezeichner() {
      return bezeichner;
  }


	public String gibNachrichtenTyp()
	{
		return nachrichtenTyp;
	}

  /** Liefert Release der Nachrichtentyps */
  public String gibRelease() {
      return release;
  }

  /** Sortiere die Nachrichtenfelder */
  private void sortiereNachrichtenFelder()
  {
  	 for (int j=nachrichtenFelder.length; j > 1; j--)
  	 	//Suche Paar mit größerem vor kleineren Elementen
  	 	for (int i=1;i<j;i++)
  	 	{
  	 		if (nachrichtenFelder[i - 1].istGroesser (nachrichtenFelder[i]))
  	 		{
  	 			//Vertausche zwei Bezeichner
  	 			SN_NachrichtenFeld buf;

  	 			buf = nachrichtenFelder[i];
  	 			nachrichtenFelder[i] = nachrichtenFelder[i-1];
  	 			nachrichtenFelder[i-1] = buf;
  	 		}
  	 	}
  }

  /**
    * Prüfe, ob der zweite Bezeichner dem ersten folgt und die Zwischenfelder
    * optional sind.<br>
    * @param erster Bezeichner des ersten Feldes
    * @param zweiter Bezeichner des zweiten Feldes
    * @return ob der zweite Bezeichner auf den ersten folgen darf
  */
  public boolean aufeinanderFolgend(String erster, String zweiter)
  {
     //Wenn beide Bezeichner übereinstimmen, dann ist die
     //einfache Regel erfüllt
     if (erster.equals(zweiter)) return true;

     // ersterBezeichner trails the loop by one field, so the scan for zweiter starts at the field
     // right after the first one named erster. From there it returns true on zweiter. It returns
     // false at the first mandatory field (gibAnzahl not 0 and gibHoechstens false) that is not
     // zweiter, though that mandatory field may itself be zweiter. Example with A, B optional, C
     // mandatory, D: A then C is true, A then D is false. An erster that is missing or last gives
     // false, and an empty field list throws.
     boolean ersterGefunden = false;
     String ersterBezeichner = nachrichtenFelder[0].gibBezeichner();

    	 //Durchlaufe alle Nachfolger
    	 for (int i=1;i<nachrichtenFelder.length;i++)
    	 	{
               //Wiederhole, bis der erste Bezeichner gefunden wurde
               if ((!ersterGefunden)&&(ersterBezeichner.equals(erster)))
               	ersterGefunden = true;
               else ersterBezeichner = nachrichtenFelder[i].gibBezeichner();

               //Wenn der erste Bezeichner gefunden wurde, suche den zweiten
               if (ersterGefunden)
               {
                 String zweiterBezeichner;

                 //Den aktuellen Bezeichner holen
                 zweiterBezeichner = nachrichtenFelder[i].gibBezeichner();

                 //Vergleich
                 if (zweiterBezeichner.equals(zweiter)) return true;

                 //Wenn jetzt austreten, dann muss alle bis zum nächsten
                 //wiederholbaren Feld optional sein
                 if ((nachrichtenFelder[i].gibAnzahl() != 0) && (!nachrichtenFelder[i].gibHoechstens()))
                   return false;
               }
      	}

       //Nicht gefunden
       return false;
  }

  /**
     * Prüfe, ob der Satzteil am Beginn stehen darf, d.h. alle vorherigen
     * Satzteile optional sind.<br>
     * @param erster Bezeichner des Satzteils
     * @return ob der Satzteil am Beginn stehen darf
  */
  public boolean aufeinanderFolgendBeginn(String erster)
  {
     String ersterBezeichner = "";

     //Durchlaufe alle Nachfolger
     for (int i=0;i<nachrichtenFelder.length;i++)
     {
         //Wiederhole, bis der erste Bezeichner gefunden wurde
         ersterBezeichner = nachrichtenFelder[i].gibBezeichner();
         // Same scan as aufeinanderFolgend, but from the first field: erster may open the message
         // only if every field before it is optional.
         if (ersterBezeichner.equals(erster))
            return true;
         //Wenn jetzt austreten, dann muss alle bis zum nächsten
         //wiederholbaren Feld optional sein
         if ((nachrichtenFelder[i].gibAnzahl() != 0) && (!nachrichtenFelder[i].gibHoechstens()))
             return false;
     }
     //Nicht gefunden
     return false;
  }



  /**
  * Füllt alle muss-Satzarten in die Liste mussSatzarten, die sich
  * dann mit removeMussSatzarten, gibFirstElement etc. abarbeiten und abfragen
  * lassen.
  */
  public void fuelleMussSatzarten()
  {
     // Clears first so repeated calls do not pile up. The list lives in this object, which the
     // factory caches and hands to every caller of the same key, so fill and remove calls share
     // one state. Muss means mindestAnzahl above 0 and gibHoechstens false; a name that occurs
     // twice is listed twice.
     mussSatzarten.removeAllElements();

    for (int i = 0; i < nachrichtenFelder.length; i ++ )
		{
			//Suche Liste nach muss-SA
			if ((nachrichtenFelder[i].gibHoechstens() == false) &&
			     (nachrichtenFelder[i].mindestAnzahl > 0))
              mussSatzarten.add(nachrichtenFelder[i].gibBezeichner());
		}
  }

  /**
  * L&ouml;scht eine Satzart aus der muss-Liste.
  * @param bezeichner Bezeichner der zu loeschenden Satzart
  * @return true, wenn Satzart geloescht werden konnte
  */
  public boolean removeMussSatzarten (String bezeichner)
  {
    // Vector.remove deletes only the first equal entry and returns false when none is found.
    return mussSatzarten.remove(bezeichner);
  }

  /**
  * Liefert die Anzahl der Elemente in Vector mussSatzarten.
  * @return Anzahl der Elemte von mussSatzarten
  */
  public int gibMussSatzartenSize()
  {
    return mussSatzarten.size();
  }

  /**
  * Liefert die Nachrichtenfelder.
  * @return Nachrichtenfelder
  */
  public SN_NachrichtenFeld[] gibNachrichtenFelder()
  {
    // Returns the internal array, not a copy, so changes by the caller reach the cached message
    // type.
    return nachrichtenFelder;
  }


  /**
  * Liefert das erste Element von Vector mussSatzarten.
  * @return erstes Element von mussSatzarten oder "", wenn leer
  */
  public String gibFirstElement()
  {
    // The empty check comes first because firstElement throws NoSuchElementException on an empty
    // Vector.
    if (mussSatzarten.size() == 0)return "";
    else return (String) mussSatzarten.firstElement();
  }

} //SN_NachrichtenTyp
