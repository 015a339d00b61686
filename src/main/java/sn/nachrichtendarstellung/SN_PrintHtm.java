package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.util.Vector;

import sn.hilfsklassen.SN_Data_CONST;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Feldart;

/**
 * Übersichtsseite für eine Schadennetz-Nachrichte
 * @(#)PrintHtm.java 
 */
public class SN_PrintHtm extends SN_PrintStr  {
  
  /**
   * <code>cvsId</code> enthält den CVS-Hinweis
   */
  public final static java.lang.String cvsId = "$Id: PrintHtm.java,v 1.4 1999/10/21 14:00:55 beneken Exp $";
   
   /**
    * <code>HTMHead</code>enthält die Elemente für den Kopf der Seite
    */
   private String[] HTMHead = 
   {  "<html>",
      "<head>",
      "<meta http-equiv=\"Content-Type\"",
      "content=\"text/html; charset=iso-8859-1\">",
      "<meta name=\"GENERATOR\" content=\"Microsoft FrontPage Express 2.0\">",
      "<title>GDV - Schadennetz-Viewer</title>",
      "</head>",
      "<body bgcolor=\"#FFFFFF\">",
      "<p>Schadenakte :</p>",
      "<form method=\"POST\">",
      "<table>",
      "<colgroup>",
      "<col width=200>",
      "<col width=1000>",
      "</colgroup>"};
   /**
    * <code>HeadAnz</code>ist die Anzahl der HTML-Header-Elemente
    */
    private int HeadAnz = 15;
    /**
     * <code>HTMFeld</code> beschreibt die Darstellung eines HTML-Tabellen-Eintrags
     */
   private String[] HTMFeld = 
   {  "<tr>",
      "<td><font face=\"Arial\">@T:</font></td>",
      "<td><font face=\"Arial\"><input type=\"text\"",
      "size=\"@L\" name=\"@T\" value=\"@F\" readonly></font></td>",
      "</tr>"};
   /**
    * <code>FeldAnz</code> ist die Anzahl der HTML-Tabellen-Zeilen für ein Nachrichtenfeld
    */
    private int FeldAnz = 5;
   /**
    * <code>HTMFoot</code> enthält die Elemente für den Fuß der HTML-Seite
    */
   private String[] HTMFoot = 
   {  "</table>",
      "</form>",
      "</body>",
      "</html>"};
    /**
     * <code>FootAnz</code> enthält die mögliche Anzahl der Zeilen im Fuß
     */
    private int FootAnz = 4;
    /**
     * Konstruktor 
     */
    public SN_PrintHtm()
      {
      super(); 
      }
      
      /**
       * <code>Init</code> legt die Datei für die Ausgabe im WPfad2-Verzeichnis an
       *  und initialisiert den Kopf.
       * @param nachrInfo enthält die Klasse für Informationen zur Nachricht
       * @see  SN_Nachrichteninfo
       */
     public void Init(SN_Nachrichteninfo nachrInfo) 
      { java.io.File nachrichtenDatei;
        // Does not call super.Init, so no view.txt is created. Dest must be true here so that the
        // inherited Abschluss closes D_Dest.
        myNachrInfo = nachrInfo;
        nachrInfo.setzeRefFelder(false);
        SN_PanelDyn meinPanel = new SN_PanelDyn();
        myNachrInfo .gibAFabrik().setzePanel(meinPanel);
        Dest = true;
        // The file name is gibWPfad(2), then gibSG(), then "view.htm". For example, "out/" and
        // "A1" give "out/A1view.htm".
        StringBuffer tmpb = new StringBuffer(nachrInfo.gibSG());
        tmpb.append("view.htm");
        StringBuffer name = new StringBuffer(nachrInfo.gibWPfad(2));
        name.append(tmpb.toString());
    
        nachrichtenDatei = new java.io.File(name.toString());
     // If the file cannot be opened, the error is shown and no header is written. D_Dest keeps its
     // previous value.
     try
        { D_Dest = new java.io.FileOutputStream(nachrichtenDatei);
          // HeadAnz must not exceed HTMHead.length, which is 15. A larger value writes the full
          // header and then ends in an index exception, which is caught below.
          for (int i=0; i< HeadAnz; i++)
           printIt(new StringBuffer(HTMHead[i]));
        }
      catch (Exception e)
         {errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);
         }  
      } 
  
   /**
    *  <code>printIt</code> schreibt ein Element der Nachricht (StringBuffer) 
    * in die Ausgabedatei
    * @param t1 ist der StringBuffer, der in die Datei kopiert werden soll 
    */
  public void printIt(StringBuffer t1)
    { t1.append(SN_Data_CONST.CR); 
      // Only CR is appended, with no LF, and t1 is changed for the caller. The bytes follow
      // the iso-8859-1 that the page head declares.
      try
        { D_Dest.write((t1.toString()).getBytes("ISO-8859-1"));
	  } 
      catch (Exception e)
       { errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);
	 } 
    } 
   /**
    * <code>feldAusgabe</code> fügt ein Feld in die Ausgabedatei ein
    * @param t1 enthält das Namensfeld des auszugebenden Elements
    * @param t2 enthält die Nachrichteninformation
    * @param aktiv enthält die Länge des aktiven Teils des Feldes
    * @param werte enthält die möglichen Werte des Feldes
    * @param FLaenge enthält die Feldlänge (für Textfelder)
    * @param feldArt ermöglicht eine Unterscheidung zwischen 
    * Strukturelement/Wert über seine numerische Darstellung
    * @see SN_Feldart
    * @param teilSatzNr enthält die Nummer des Teilsatzes 
    * @param editierbar ist ein Flag um die Editierbarkeit des Feldes zu steuern
    * @param anzeigen ist ein Flag um die Anzeige des Feldes zu steuern
    */
   public void feldAusgabe(StringBuffer t1, StringBuffer t2, int aktiv, 
                            Vector werte, int FLaenge, SN_Feldart feldArt, boolean istMuss,
                            int teilSatzNr, int feldnr, boolean editierbar, int anzeigen, int adrFeld)
     { StringBuffer tmp2;
       // Each template line is filled on its own. Every placeholder is replaced only
       // at its first occurrence in a line, which is enough because no line of HTMFeld holds the
       // same one twice.
       for (int i=0; i< FeldAnz; i++)
         { tmp2 = new StringBuffer(HTMFeld[i]);
           int ort = tmp2.toString().indexOf("@T");
           if (ort != -1)
              { tmp2.delete(ort, ort + 2);
                // The name is escaped because it lands both in the cell text and in the name
                // attribute.
                tmp2.insert(ort,htmlKodieren(t1.toString()));
              }
           ort = tmp2.toString().indexOf("@L");
           if (ort != -1)
              { tmp2.delete(ort, ort +2);
                // FLaenge becomes the input size, so 12 gives size="12".
                tmp2.insert(ort,new Integer( FLaenge).toString());
              }       		
           ort = tmp2.toString().indexOf("@F");
           if (ort != -1)
              { tmp2.delete(ort, ort + 2);
                tmp2.insert(ort, htmlKodieren(t2.toString()));
              }
          this.printIt(tmp2);
         }
        }	

   /**
    * <code>htmlKodieren</code> wandelt die in HTML bedeutsamen Zeichen in Entities um
    * @param s ist der ursprüngliche Text
    * @return der Text zur Ausgabe in HTML
    */
   private static String htmlKodieren(String s)
     { StringBuffer erg = new StringBuffer(s.length());
       // Every character is emitted exactly once, so the order of the cases does not matter, and
       // an existing entity is escaped again: "&amp;" becomes "&amp;amp;". For example, a<b & 'c'
       // gives a&lt;b &amp; &#39;c&#39;. Empty input gives an empty string.
       for (int i = 0; i < s.length(); i++)
         { char c = s.charAt(i);
           switch (c)
             { case '&': erg.append("&amp;"); break;
               case '<': erg.append("&lt;"); break;
               case '>': erg.append("&gt;"); break;
               case '"': erg.append("&quot;"); break;
               case '\'': erg.append("&#39;"); break;
               default: erg.append(c);
             }
         }
       return erg.toString();
     }
     
   /**
    * <code>Abschluss</code> schreibt den Fuß in die Datei und schließt sie
    */
  public void Abschluss()
    { try
        { for (int i=0; i< this.FootAnz; i++)
            printIt(new StringBuffer(HTMFoot[i]));
        }
      catch (Exception e)
       { errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);
	 } 
       // The footer must be written before this call, because super.Abschluss closes D_Dest, as
       // Init set Dest.
       super.Abschluss();
    } 
    
    /**
     * Da kein Fenster existiert, ist diese Methode leer
     * @see SN_PrintStr#validate()
     */
    public void validate()
      { }
    /**
     * Da kein Fenster existiert, ist diese Methode leer.
     */  
    public void display()
     { }
    
}
