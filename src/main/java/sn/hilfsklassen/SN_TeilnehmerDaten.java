package sn.hilfsklassen;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Klasse, die Teilnehmerdaten bestimmten Table-Variablen zuordnet
 *
 *
 */

public class SN_TeilnehmerDaten
{
  private IniFile ini;
  // Werte- Array fuer VVUDL
  private String[] werte1;
  // Werte-Array fuer Empfaenger
  private String[] werte2;
  // Werte-Array fuer TEILNEHMERFEHL
  private String[] werte3;
  private String[] buffer1;
  // VUDL-Array mit den Teilnehmer-Ids
  private String[] vudl;
  private String[] evudl;
  private String[] vudlfehl;

  /**
   * Every id from TEILNEHMER, TEILNEHMERFEHL and EMPFANGSVUDL becomes a key. The value " " is a
   * placeholder, so istTeilnehmer tests presence only.
   */
  private Hashtable h = new Hashtable();

/**
 * Konstruktor fuer das Ini-File.
 */
  public SN_TeilnehmerDaten(IniFile ini)
  {
    this.ini = ini;
    int i=0;
    werte1 = ini.getVariables("TEILNEHMER");
    vudl = new String[werte1.length];
    for(i=0;i<werte1.length;i++)
    {
      // For TEILNEHMER and TEILNEHMERFEHL the trimmed values are the ids.
      vudl[i] = ini.getValue("TEILNEHMER",werte1[i]).trim();
      h.put(vudl[i], " ");
    }
    i=0;
    werte3 = ini.getVariables("TEILNEHMERFEHL");
    vudlfehl = new String[werte3.length];
    for(i=0;i<werte3.length;i++)
    {
      vudlfehl[i] = ini.getValue("TEILNEHMERFEHL",werte3[i]).trim();
      h.put(vudlfehl[i], " ");
    }
    i=0;
    werte2 = ini.getVariables("EMPFANGSVUDL");
    evudl = new String[werte2.length];
    for(i=0;i<werte2.length;i++)
    {
      // For EMPFANGSVUDL the trimmed variable names are the ids. Their values are the receivers
      // returned by holeEmpfaenger.
      evudl[i] = werte2[i].trim();
      h.put(evudl[i], " ");
    }
  }

/**
 * Liefert die Teilnehmer (Abschnitt TEILNEHMER der ini-Datei).
 * Rueckgabewert ist vudl
 */
  public String[] holeVUDL()
  {
    return vudl;
  }

/**
 * Liefert die Schluessel des Abschnitts EMPFANGSVUDL der ini-Datei.
 * Rueckgabewert ist evudl
 */
  public String[] holeEmpfangsVUDL()
   {
    return evudl;
   }

/**
 * Liefert die Werte des Abschnitts TEILNEHMERFEHL der ini-Datei.
 * Rueckgabewert ist vudlfehl
 */
  public String[] holeVUDLFehl()
  {
    return vudlfehl;
  }


/**
 * Diese Funktion liest aus Iniefile die Empfaenger einer bestimmten
 * selPartner und speichert diese in einem Array mit Namen buffer
 */

public String[] holeEmpfaenger(String selPartner)
{
  int elemanz = 0;
  int i =0;
  for(i=0; i < werte2.length; i++)
  {
    // The first character of each name is the partner prefix. An empty name throws
    // StringIndexOutOfBoundsException. This counting pass sizes buffer2 exactly.
    String prefix = werte2[i].substring(0,1);
    if(prefix.equals(selPartner))
    {
      elemanz++;
    }

  }
  String[] buffer2 = new String[elemanz];
  i=0;
  int j=0;
  for(i=0; i < werte2.length; i++)
  {
    String prefix=werte2[i].substring(0,1);
        if(prefix.equals(selPartner))
        {
          buffer2[j]=ini.getValue("EMPFANGSVUDL",werte2[i]);
          j++;
        }
  }
  // j always equals elemanz here, so this copy only trims the values.
  String[] vuoderdl= new String[j];
  for(i=0;i<j;i++)
  {
    vuoderdl[i]=buffer2[i].trim();
  }
  return vuoderdl;
}


/**
 * Auslesen des Sachgebietes aus der ini-Datei.
 * @return  sachgebiet
 */
  public String holeSG()
  {
    return ini.getValue("GDVNACHRICHTENVERARBEITER","SG");
  }

/**
 * Auslesen des SYSTEMS aus der ini-Datei.
 * @return  system
 */
  public String holeSYSTEM()
  {
    return ini.getValue("GDVNACHRICHTENVERARBEITER","SYSTEM");
  }

/**
 * Diese Funktion selektiert die Partner (VU/DL) mit dem Praefix selPartner
 * aus den Teilnehmern (selBlock "VUDL") oder den Empfaengern und gibt diese
 * als Feld von Strings zurueck
 * @param selBlock
 * @param selPartner
 * @param selVD
 * @return partner
 */
  public String[] holePartner(String selBlock, String selPartner, String selVD)
  {
    String[] svudl = null;
    String[] partner = null;
    // Any selBlock other than "VUDL" selects from the EMPFANGSVUDL names.
    if (selBlock.equals("VUDL"))
    {
      svudl=holeVUDL();
    }
    else
    {
      svudl=holeEmpfangsVUDL();
    }
    partner=selektierePartner(selPartner, svudl,selVD);
    return partner;
  }

/**
 * Hilfsfunktion fuer holePartner.
 * Diese Funktion wird aufgerufen,
 * um das Feld vudlges selektiere und das selektierte Feld
 * dem Rueckgabewert selvudl() zu zuweissen
 * @param sel
 * @param vudlges
 * @param sVD
 * @return selvudl
 */
  public String[] selektierePartner(String sel, String[] vudlges, String sVD)
  {
    int elemanz = 0;
    int i =0;
    for(i=0; i < vudlges.length; i++)
    {
      String prefix = vudlges[i].substring(0,1);
      if(prefix.equals(sel))
      {
        elemanz++;
      }
    }
    String[] selvudl= new String[elemanz];
    int j =0;
    i=0;
    for(i=0; i < vudlges.length; i++)
    {
      String prefix = vudlges[i].substring(0,1);
      if(prefix.equals(sel))
      {
        String sub;
        // "M" keeps the prefix character. Any other sVD strips it, for example "V123" gives "123".
        if(sVD.equals("M"))
        {
          sub = vudlges[i].substring(0);
        }
        else
        {
          sub = vudlges[i].substring(1);
        }
        selvudl[j]=sub;
        j++;
      }
    }
    // j always equals elemanz here, so both branches return the same contents. No match gives a
    // zero-length array, never null.
    if(j>0)
    {
      String[] partner = new String[j];
      for(i=0;i<j;i++)
      {
        partner[i]=selvudl[i];
      }
      return partner;
    }
    else
    {
      return selvudl;
    }
  }

  public void ausgabeHashtable()
  {
    Enumeration e = h.keys();
    while (e.hasMoreElements())
    {
      String alias = (String)  e.nextElement();
      System.out.println(alias+" --> "+h.get(alias));
    }
  }

  public boolean istTeilnehmer(String empfaenger)
  {
    return h.containsKey(empfaenger);
  }
}
