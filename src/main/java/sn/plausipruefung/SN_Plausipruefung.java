package sn.plausipruefung;

import java.io.File;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.steuerung.SN_UtilSG;

/**
 * Die Aufgabe der SN_Plausipruefung-Klasse ist die öffentliche Schnittstelle zur
 * Verfügung zu stellen, über die man zu einer Nachrichteninformation die Fehlerliste
 * erhalten kann.
 */
public class SN_Plausipruefung
{

  /**
   * CVS Versionsinformation.
   */
  public static final String cvsId =
    "$Id: SN_Plausipruefung.java,v 1.8 1999/07/28 18:53:58 jdoe Exp $";

   /**
   * Modul Code für SN_Nachrichteninfo
   */
   public static int modulcode = 6;

  /**
   * Ini Datei, die die Nachrichtenstruktur beschreibt.
   */
  protected IniFile iniDateiStruktur;
  
  /**
   * Ini Datei, die die Datensätze beschreibt.
   */
  protected IniFile iniDateiDatensaetze;

  /**
   * Ini Datei, die die Werte beschreibt.
   */
  protected IniFile iniDateiWerte;

  /**
   * Konstruktor für SN_Plausipruefung.
   * @param iDS Ini Datei für Struktur
   * @param iDD Ini Datei für Datensätze
   * @param iDW Ini Datei für Werte
   * @param uS Provider Nr und Util
   * @throws SN_Exception für SN_StrukturDateiException und SN_DatensatzDateiException
   */
  public SN_Plausipruefung(String iDS, String iDD, String iDW, SN_UtilSG uS) throws SN_Exception
  {
      // All three names must be non-null. Only the first two are checked for empty; an empty iDW
      // reaches the exists check below.
      if((iDS==null)||(iDD== null)||(iDW==null)) throw new SN_Exception("Namen der Ini-Dateien vom Programm nicht angegeben!");
      if(iDS.equals("")||iDD.equals("")) throw new SN_Exception("Namen der Ini-Dateien vom Programm nicht angegeben !");
      File strukturDatei    = new File(iDS);
      File datensaetzeDatei = new File(iDD);
      File werteDatei       = new File(iDW);

      // Each missing file maps to its own exception type: the structure file to
      // SN_StrukturDateiException, the other two to SN_DatensatzDateiException.
      if (!strukturDatei.exists())
      	throw new SN_StrukturDateiException ("Konnte Initialisierungsdatei "+iDS+" fuer Nachrichtenstruktur nicht oeffnen");
      if (!datensaetzeDatei.exists())
      	throw new SN_DatensatzDateiException("Konnte Initialisierungsdatei "+iDD+" fuer Dateistruktur nicht oeffnen");
      if (!werteDatei.exists())
	 	throw new SN_DatensatzDateiException("Konnte Initialisierungsdatei "+iDW+" fuer Dateiwerte nicht oeffnen");
    
     iniDateiStruktur    = new IniFile(iDS, false);
     iniDateiDatensaetze = new IniFile(iDD, false);
     iniDateiWerte       = new IniFile(iDW, false);
     try
     {
        // setzeDateiname is called on the classes, so the names apply to every later exception of
        // these types.
        SN_DatensatzDateiException.setzeDateiname(iDD);
        SN_StrukturDateiException.setzeDateiname(iDS);
     }
     catch(Exception ex) { throw new SN_Exception("Fehler beim oeffnen der Konfigurationsdateien"); }

     try
     {
        // The factories hold static state, so constructing a second SN_Plausipruefung
        // reinitialises them for all instances.
        SN_WertemengenFabrik.initialisiere(iniDateiWerte);
        SN_FeldartenFabrik.initialisiere();
        SN_SatzartenFabrik.initialisiere(iniDateiDatensaetze, uS);
        SN_NachrichtenTypFabrik.initialisiere(iniDateiStruktur);
    }
    catch (SN_Exception ex) {throw ex;}
    catch (Exception e) { throw new SN_Exception(e.toString()); } 
  }

  /** Prüft die Nachricht und liefert die Fehlerliste */
  public SN_FehlerListe pruefe(SN_Nachrichteninfo info) throws SN_Exception
   {
      try
      {
           SN_Datensatz dsVersAnfr = null;
           SN_FehlerListe fehlerListe = new SN_FehlerListe();
           SN_NachrichtenContainerPruefer cont = new SN_NachrichtenContainerPruefer(info);
           cont.pruefeUndFuelle(fehlerListe);   // Pruefe die korrekte Nachrichtenstruktur
           // Fehlerart 1 marks errors found in the message structure.
           if (fehlerListe.keineFehler() == false) fehlerListe.setzeFehlerart(1);

           // Runs even when structure errors were found; a null record leaves info unchanged. Type
           // 21 takes field 9 of record type 4530, and type 22 takes field 3 of 4540.
           if(info.gibNachrichtentyp()==21)    // Nachrichtentyp 21
           {
              dsVersAnfr = cont.gibDatensatz("4530", 1, null);      // Wert aus Satzart 4530 uebernehmen
              if(dsVersAnfr != null) info.setVuVersAnfr(dsVersAnfr.gibWert(9));
           }
           if(info.gibNachrichtentyp()==22)    // Nachrichtentyp 22
           {
              dsVersAnfr = cont.gibDatensatz("4540", 1, null);      // Wert aus Satzart 4540 uebernehmen
              if(dsVersAnfr != null ) info.setVuVersAnfr(dsVersAnfr.gibWert(3));
           }
           return fehlerListe;
      }
      catch(SN_Exception ex) { throw ex; }
      catch(Exception e) { throw new SN_Exception(e.toString()); }    
   }
}
