package sn.plausipruefung;

import java.util.Hashtable;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Exception;
import sn.steuerung.SN_UtilSG;

/**
 * Klasse,
 * die alle Beschreibungen von Satzarten verwaltet und bei Bedarf generiert.
 */
public class SN_SatzartenFabrik
{

	/**
	 * CVS Versionsinformation.
	 */
	public static final String cvsId =
		"$Id: SN_SatzartenFabrik.java,v 1.9 1999/08/24 15:26:16 jdoe Exp $";
		
	/** Hash enthält alle bereits generierten Satzartdefinitionen */
	static Hashtable satzarten = new Hashtable();
	
	/** Ini Datei, in der alle Beschreibungen stehen.*/
	static IniFile iniDatei;

	/** ob wir schon inizialisiert wurden */
	static boolean initialisiert = false;

   //Die logischen Namen der logischen Sektionen

   /** Vorsatzgruppe */
   public static String vorsatz = null;

   /** Partnerdatengruppe */
   public static String partnerdaten = null;

   /** Adressdaten der logischen Einheit */
   public static final String ADRESSDATEN = "0010";

   /** Anhang der logischen Einheit */
   public static String anhangsbeschreibung = null;

   /** Nachsatzgruppe */
   public static String nachsatz = null;

   /** logische Einheit */
   public static String logischeEinheit = null;
   
   private static SN_UtilSG meinUtil;

	/**
	* Ziel: eine Satzart mit dem Bezeichner bez instanzieren.
	* @param bez Bezeichner der Satzart.
	* @param deck Log. Art der Bestandteile (Daten, Partnerdaten, Vorsatz usw.)
    * @param teilDatensatzNr Teildatensatznummer der Satzart
    * @param versionsNr Versionsnummer der Satzart
	* @throws SN_Exception
	*/
   public static SN_Satzart gibSatzart(String bez, String deck, int teilDatensatzNr,
      String versionsNr) throws SN_Exception
	{
      // initialisiere must run first, because meinUtil is used here before the initialisiert
      // check. The key matches the one erzeugeSatzart reads, so the cache entry and the ini
      // section share one name.
      String satzartName = meinUtil.gibSchluessel(bez, deck, teilDatensatzNr, versionsNr, 4);
		if (!initialisiert)
			throw new SN_Exception ("Programmierfehler: Satzartenfabrik nicht initialisiert");
		
		//Mal nachsehen
		SN_Satzart ergebnis = (SN_Satzart)satzarten.get(satzartName);
		
		//Nicht gefunden, dann erzeugen
		if(ergebnis==null)
         ergebnis = erzeugeSatzart (bez, deck, teilDatensatzNr, versionsNr);

      //Im Hash ablegen
       if(ergebnis!=null)
		satzarten.put (satzartName, ergebnis);
		
		return ergebnis;
	}

	/**
	* Erzeuge eine Satzart mit dem Bezeichner bez und der Versionsnummer vNr.
	* @param bez Bezeichner der Satzart
	* @param deck Log. Bestandteil (Daten, Partnerdaten, Vorsatz usw.)
    * @param teilDsNr Teildatensatznummer der Satzart
    * @param vNr Versionsnummer der Satzart
	* @throws SN_Exception Programmierfehler oder Inkonsistenz in der Konfigurationsdatei
	*/
   private static SN_Satzart erzeugeSatzart (String bez, String deck, int teilDsNr, String vNr)
		throws SN_Exception
	{
		String vollstBezeichner;
      vollstBezeichner = meinUtil.gibSchluessel(bez, deck, teilDsNr, vNr, 4);
      String felder[] = iniDatei.getVariables(vollstBezeichner);

      // A missing section gives SN_FehlendeSatzartException and a malformed description gives
      // SN_DatensatzDateiException, so callers can tell the two apart.
      if (felder.length == 0)
         throw new SN_FehlendeSatzartException("Satzart '" + vollstBezeichner + "'" +
                                               " nicht in Konfigurationsdatei", null);
      String werte[] = new String [felder.length];
          for (int i = 0; i < felder.length; i++)
          {
            werte[i] = iniDatei.getValue(vollstBezeichner, felder[i]);
          }
      SN_Satzart erzeugteSatzart = new SN_Satzart (bez, deck, teilDsNr, vNr, werte, meinUtil);
      // If this throws, gibSatzart caches nothing, so a bad Satzart is rebuilt and checked again
      // on the next call.
      fuelleSatzartInformationen (bez, deck, vNr, erzeugteSatzart);

      return erzeugteSatzart;
	}

	/** Liest weitere Informationen über die Satzarten ein. */
    static void fuelleSatzartInformationen (String bez, String deck, String versNummer,
		SN_Satzart neueSatzart)
		throws SN_Exception
	{
      // Built with Teildatensatz 1, so all Teildatensaetze of one Satzart share one line in
      // [Satzarten].
      String vollstBezeichner = meinUtil.gibSchluessel(bez, deck, 1, versNummer, 3);
      String beschr = iniDatei.getValue("Satzarten", vollstBezeichner);

		int i;
		int beschrLaenge = beschr.length ();
		
		StringBuffer buf = new StringBuffer ();
		int feldNr = 0;
		int anzahlTeilDatensaetze = 0;
       int [] satzNummerFeld = null;
		int adressKennzeichenFeld = 0;
		int partnerReferenzFeld = 0;

	if (beschrLaenge==0)
           throw new SN_FehlendeSatzartException ("Satzart '" + bez + "." + versNummer + "'" +
                                               " nicht definiert", null);

		// Format, comma separated: count of Teildatensaetze, address flag field, then one
		// record-number field per Teildatensatz. Spaces and tabs are dropped anywhere. Example:
		// "2, 5, 3, 4" gives count 2, address flag field 5, partner reference field 6 and
		// record-number fields {3, 4}. feldNr counts commas, so the last value, with no comma
		// after it, is stored after the loop.
		try {
			//Durchsuche die Satzartbeschreibung nach
			//der Benennung der Nutzdatenfelder
			for (i=0;i<beschr.length ();i++)
				switch (beschr.charAt (i))
				{
					case ',':
						final String wert =  buf.toString ();
						
						//Wert abspeichern nur wenn genügend Parameter!
						buf = new StringBuffer();
						if (feldNr==0)
							{
							anzahlTeilDatensaetze = Integer.parseInt(wert);
                              satzNummerFeld = new int[anzahlTeilDatensaetze];
							}
						else if (feldNr==1)
                                {
								adressKennzeichenFeld = Integer.parseInt(wert);
							
								// Without an address flag field the partner reference stays 0;
								// otherwise it is the field right after it.
								if (adressKennzeichenFeld !=0)
									partnerReferenzFeld = 1 + adressKennzeichenFeld;
							}
							else {
                                    // More values than the count overrun the array, and the catch
                                    // below turns that into SN_DatensatzDateiException.
                                    satzNummerFeld[feldNr - 2] = Integer.parseInt(wert);
							}

						feldNr++;
					break;
					
					case ' ':
					case '\t':
						//Ignoriere Whitespace an der Stelle
					break;
					
               default:
						buf.append (beschr.charAt (i));
					break;
					}

               //Letzter Wert steht nach dem letzten Komma
               if(feldNr==1+anzahlTeilDatensaetze)
                   satzNummerFeld[feldNr - 2] = Integer.parseInt(buf.toString ());
		}
		catch (NumberFormatException ex)
			{
				throw new SN_DatensatzDateiException ("Beschreibung von Satzart '" + bez + "' "
					+ "nicht korrekt: " + beschr);
			}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new SN_DatensatzDateiException ("Beschreibung von Satzart '" + bez + "' "
				+ "nicht korrekt: " + beschr);
		}

		// Needs exactly count plus one commas, so a trailing comma or a missing value fails here.
		if (! (feldNr == anzahlTeilDatensaetze+1))
			throw new SN_DatensatzDateiException ("Beschreibung von Satzart '" + bez + "' "
				+ "nicht korrekt: " + beschr);

		// These setters run before the check below. On failure the exception reaches gibSatzart
		// before caching, so the partly set Satzart is dropped.
		neueSatzart.setzeAnzahlTeilDatensaetze (anzahlTeilDatensaetze);
		
		neueSatzart.setzeFeldAdressKennzeichen (adressKennzeichenFeld);
		neueSatzart.setzeFeldPartnerReferenz (partnerReferenzFeld);
        // tdn is the 0-based index of this Satzart's Teildatensatz; its entry must exist and be
        // non-zero.
        int tdn = neueSatzart.gibTeilDatensatzNummer()-1;
         //Satznummer muss für den Teildatensatz gesetzt sein und !=0
        if((satzNummerFeld==null)||(tdn+1>anzahlTeilDatensaetze)||(satzNummerFeld[tdn]==0))
           throw new SN_DatensatzDateiException ("Beschreibung von Satzart '" + bez + "' " +
                                               "nicht korrekt: " + beschr);
		neueSatzart.setzeFeldSatzNummer (satzNummerFeld[tdn]);
	}
	
	/**
	* Übersetze die logischen Namen in physikalische Namen
	*/
	private static void umsetzenLogischeNamen ()
	{
     // new String(null) throws NullPointerException, so a null value here stops initialisiere
     // before initialisiert is set.
     String s = iniDatei.getValue ("Logische", "Vorsatz");
      vorsatz = new String (s);
	s = iniDatei.getValue ("Logische", "Nachsatz");
      nachsatz = new String (s);
	s = iniDatei.getValue ("Logische", "Anhang");
      anhangsbeschreibung= new String (s);
	s = iniDatei.getValue ("Logische", "Partner");
      partnerdaten= new String (s);
	s = iniDatei.getValue ("Logische", "Einheit");
      logischeEinheit= new String (s);

	}

	/** Liefert die Vorsatz-Satzart */
	public static SN_Satzart gibVorsatz (String versionsNummer, String deckung)
		throws SN_Exception
	{
      return gibSatzart (vorsatz, deckung, 1, versionsNummer);
	}

	/** Liefert die Satzart der logischen Einheit */
	public static SN_Satzart gibLogischeEinheit (String versionsNummer, String deckung)
		throws SN_Exception
	{
      return gibSatzart (logischeEinheit, deckung, 1, versionsNummer);
	}

	/** Liefert die Nachsatz-Satzart */
	public static SN_Satzart gibNachsatz (String versionsNummer, String deckung)
		throws SN_Exception
	{
      return gibSatzart (nachsatz, deckung, 1, versionsNummer);
	}

	/**
	* Initialisiert die Fabrik mit der .ini-Datei und liest die logischen Namen.
	* Wichtig: erst Initialisieren, dann benutzen.
	* @param ini Ini-Datei aus der wir die Satzarten lesen.
	* @param uS Util für die Schlüsselbildung
	*/
	public static void initialisiere (IniFile ini, SN_UtilSG uS) throws SN_Exception
	{
     // Assigned before the check below and kept even if that check fails. The cache is not
     // cleared, so Satzarten built from an earlier file stay in use.
     iniDatei = ini; meinUtil = uS;

	  //Lese alle Versionsnummern aus
     String []versionen = iniDatei.getVariables ("Satzarten");
     // Only checks that [Satzarten] has entries; the names are read again when needed.
     if (versionen.length==0)
        throw new SN_DatensatzDateiException ("Gruppe [Satzarten] fehlt", null);

	  umsetzenLogischeNamen ();
	  initialisiert = true;
	} 
        
        /** Liefert die Versionsnummer (Zeichen 5 bis 7) der ersten Satzart, die mit sart beginnt, oder null */
        public static String gibVersion(String sart) throws SN_Exception
        {
         String []satzArten = iniDatei.getVariables ("Satzarten");
         for (int i = 0; i < satzArten.length; i++)
         {
          if(satzArten[i].startsWith(sart))
          {
           // There is no initialisiert check here. substring takes characters 5 to 7 (0-based), so
           // a matching name shorter than 8 characters throws StringIndexOutOfBoundsException.
           // startsWith is a prefix match, so the first matching name in getVariables order wins.
           String vers = satzArten[i].substring(5, 8);
           return vers;
          }
         }
         return null;
	} 
	
}
