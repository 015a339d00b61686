package sn.plausipruefung;

import java.util.Hashtable;
import java.util.Vector;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Exception;

/**
 * Fabrik fuer Wertemengen. Wird benutzt, wenn neue Wertemengen benoetigt
 * werden. Ruft dann jeweilige Konstruktoren auf.
 * Die Wertemengen werden unter ihrem Bezeichner abgespeichert.
 */
public class SN_WertemengenFabrik
{
   public static final String cvsId =
   "$Id: SN_WertemengenFabrik1.java,v 1.4 1999/10/21 14:00:55 entwickler Exp $";

   /**
    * Wertemengeneliste mit den Bezeichnern und den Wertemengen
    */
   private static Hashtable werteMengen = null;

   //...................................................................
   /**
    * Initialisiert die Klasse.
    *
    * @param konfiguration IniFile mit der Konfiguration der Wertemengen
    * @exception SN_Exception bei einer Fehlkonfiguration
    */
   public static void initialisiere(IniFile konfiguration)
   throws SN_Exception
   {
     String[] werteMengeFeldNamen;

     int i;

     // Es gibt nur Wertemengen, die mit Aufzaehlungen initialisiert
     // werden

     // jedes Subject ist eine Wertemenge
     werteMengeFeldNamen =
        konfiguration.getSubjects();

     // Sized to the number of subjects with load factor 1, so all entries fit without a rehash.
     // Each call replaces the whole table, so earlier sets are lost.
     werteMengen = new Hashtable(werteMengeFeldNamen.length, 1);

     Vector bezListe;
     Vector wertListe;

     // alle Subjects untersuchen
     for (i = 0; i < werteMengeFeldNamen.length; i++)
     {
       bezListe = new Vector();
       wertListe = new Vector();

       // Aufteilen in Variablen und Werte

       String[] werteMengeDefinition =
                   konfiguration.getVariables(werteMengeFeldNamen[i]);

       for (int j = 0; j < werteMengeDefinition.length; j++)
       {
         // Each variable name in a subject becomes a value and its ini value becomes the meaning.
         // For example, "1=Telefon" stores value "1" with meaning "Telefon" at the same position.
         String werteMenge =
           konfiguration.getValue(werteMengeFeldNamen[i],
                                  werteMengeDefinition[j]);

         bezListe.addElement(werteMenge);
         wertListe.addElement(werteMengeDefinition[j]);
       }

       // If a NullPointerException occurs while building a set, that subject gets no entry, and
       // gibWerteMenge returns null for it.
       try
       {
         werteMengen.put(werteMengeFeldNamen[i],
                         createWerteMenge(werteMengeFeldNamen[i],
                                          wertListe,
                                          bezListe));
       }
       catch(NullPointerException e)
       {
       }

     } // end for

   } // end of initialisiere()


   //...................................................................
   /**
    * Liefert eine Wertemenge aufgrund ihres Namens
    *
    * @param name Bezeichner der Wertemenge
    * @return WerteMenge
    */
   public static SN_WerteMenge gibWerteMenge(String name)
   {
     // initialisiere must have run first, because before that werteMengen is null. An unknown name
     // returns null.
     return (SN_WerteMenge) werteMengen.get(name);
   } // end of gibWerteMenge()


   //...................................................................
   /**
    * Es wird eine Wertemenge eines Bestimmten Types erzeugt, ein
    * passendes Bezeichnerfeld vorausgesetzt.
    *
    * @param sa Bezeichner der Wertemenge
    * @param bez Werte der Wertemenge
    * @param tokens Bedeutungen der Werte
    * @return WerteMenge
    * @exception SN_IniFileException fuer alle Konvertierungsfehler
    */
   public static SN_WerteMenge createWerteMenge(String sa, Vector bez,
                                                Vector tokens)
   throws SN_IniFileException
   {
     boolean ladeAusDatei = false;
     String dateiName = null;

     // bez holds the values and tokens the meanings. Both are kept by position, as the constructor
     // expects.
     if (! ladeAusDatei) // Werte und Bedeutungen aus den Listen
       return new SN_WerteMengeAufzaehlung(sa, bez, tokens);
     else
     { // Werte aus einer Datei
       if (dateiName == null)
         throw new SN_DatensatzDateiException
                          ("Datei, die Wertemenge enthaelt nicht angegeben");
       else return new SN_WerteMengeAufzaehlung(sa, dateiName);
     }

   } // end of createWerteMenge()
} // end of SN_WertemengenFabrik
