package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.util.Vector;

import sn.hilfsklassen.SN_Data_CONST;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Datensatz;
import sn.plausipruefung.SN_Feldart;

/**
 * Übersichtsseite für eine Schadensnetz-Nachricht
 * @(#)PrintXml.java
 */
public class SN_PrintXml extends SN_PrintStr 
{
  
  /**
   * <code>cvsId</code> enthält den CVS-Hinweis
   */
  public final static java.lang.String cvsId = "$Id: PrintXml.java,v 1.4 1999/10/21 14:00:55 beneken Exp $";
   
   /**
    * <code>HTMHead</code>enthält die Elemente für den Kopf des Dokuments
    */
   private String[] HTMHead = 
   {  "<?xml version=\"1.0\" standalone=\"yes\" ?>",
      "<?xml-stylesheet type=\"text/xsl\" href=\"ksn.xsl\" ?>",
      "<Meldung>"};
   /**
    * <code>HeadAnz</code>ist die Anzahl der Kopf-Elemente
    */
    private int HeadAnz = 3;
    /**
     * <code>HTMFeld</code> beschreibt die Darstellung eines XML-Elements für ein Feld
     */
   private String[] HTMFeld = 
   {  
   	  "<@T>@F</@T>"};
   /**
    * <code>FeldAnz</code> ist die Anzahl der Zeilen für ein Nachrichtenfeld
    */
    private int FeldAnz = 1;
   /**
    * <code>HTMFoot</code> enthält die Elemente für den Fuß des Dokuments
    */
   private String[] HTMFoot = 
   {  "</Meldung>",};
    /**
     * <code>FootAnz</code> enthält die mögliche Anzahl der Zeilen im Fuß
     */
    private int FootAnz = 1;
    /**
     * letzterTag ist der Tag der zuletzt geöffneten Satzart
     */
    StringBuffer letzterTag = null;
    /**
    * Konstruktor
    */
    public SN_PrintXml() 
    {  super(); }
  
 /**
  * <code>Init</code> legt die Datei für die Ausgabe im WPfad2-Verzeichnis an
 *  und initialisiert den Kopf.
 * @param nachrInfo enthält die Instanz für Informationen zur Nachricht
 * <a href="sn.hilfsklassen.Nachrichteninfo.html">SN_Nachrichteninfo</a>
 */
   public void Init(SN_Nachrichteninfo nachrInfo) 
     { java.io.File nachrichtenDatei;
       // Does not call super.Init, so no view.txt is created. Dest is set so that the inherited
       // Abschluss closes D_Dest.
       myNachrInfo = nachrInfo;
       nachrInfo.setzeRefFelder(false);
       SN_PanelDyn meinPanel = new SN_PanelDyn();
       myNachrInfo .gibAFabrik().setzePanel(meinPanel);
       Dest = true;
          // The file name is gibWPfad(2), then gibSG(), then "view.xml". For example, "out/" and
          // "A1" give "out/A1view.xml".
          StringBuffer tmpb = new StringBuffer(nachrInfo.gibSG());
          tmpb.append("view.xml");
          StringBuffer name = new StringBuffer(nachrInfo.gibWPfad(2));
          name.append(tmpb.toString());
    
       nachrichtenDatei = new java.io.File(name.toString());
       // If the file cannot be opened, the error is shown and no prolog is written.
       try
        { D_Dest = new java.io.FileOutputStream(nachrichtenDatei);
          
          // HeadAnz must not exceed HTMHead.length, which is 3.
          for (int i=0; i< HeadAnz; i++)
           printIt(new StringBuffer(HTMHead[i]));
          } 
       catch (Exception e)
        { errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);
         
         }
  
      } 
  
  /**
  *  <code>printIt</code> schreibt ein Element der Nachricht (StringBuffer) 
  * in die Ausgabedatei.
  * @param t1 ist der StringBuffer, der ausgedruckt werden soll.
  */
 public void printIt(StringBuffer t1)
  { t1.append(SN_Data_CONST.CR); 
    t1.append(SN_Data_CONST.LF);
    // Write errors go to the console here, not to an error dialog. t1 is changed for the caller.
    try
     { D_Dest.write((t1.toString()).getBytes("UTF-8"));
      }
    catch (Exception e)
     { System.out.println("Ausnahme = " +e +"," + e.getMessage());
     }
  } 

   /**
    * <code>neueSatzart</code> schließt den Tag der vorigen Satzart, öffnet einen Tag
    * für die neue Satzart und schreibt die Felder des Satzes
    * @param reg enthält die Registerbezeichnung, aus der der Tag gebildet wird
    * @param name enthält die Bezeichnung des Elements
    * @param satz enthält die Werte des zu verarbeitenden Nachrichtensatzes
    * @see SN_Datensatz
    * @param nachrInfo enthält die Nachrichteninformation
    * @param blatt enthält die Nummer des Blattes
    */
   public void neueSatzart(String reg, String name, SN_Datensatz satz, SN_Nachrichteninfo nachrInfo, int blatt,
                           boolean anfuegen, boolean warten)
     { if (letzterTag != null)
          printIt(new StringBuffer("</"+letzterTag.toString()+">"));
       // Records are not nested. Each record's element is closed when the next one opens, and
       // Abschluss closes the last one.
       letzterTag = new StringBuffer(reg);
       // Tag names lose spaces, brackets and slashes, and their umlauts are spelled out. For
       // example, "Schäden (Kfz)" becomes "SchaedenKfz".
       letzterTag = umlKonv(letzterTag, false);
       StringBuffer sB = new StringBuffer("<"+letzterTag+">");
       printIt(sB);
       // Field lines follow the opening tag, so they sit inside this record's element.
       satz.zeige1(nachrInfo, nachrInfo.gibNachricht().bytearray);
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
       // Both are rebuilt as new buffers, so the caller's buffers stay unchanged. The name is
       // converted like a tag name, the value as text.
       t1 =  umlKonv(t1, false);
       t2 =  umlKonv(t2, true); 
       // For example, the name "Schaden Nr" and the value " 123 " give <SchadenNr>123</SchadenNr>.
       for (int i=0; i< FeldAnz; i++)
         { tmp2 = new StringBuffer(HTMFeld[i]);
           int ort = tmp2.toString().indexOf("@T");
           if (ort != -1)
              { tmp2.delete(ort, ort + 2);
                tmp2.insert(ort,t1.toString().trim());
              }
           ort = tmp2.toString().indexOf("@F");
           if (ort != -1)
              { tmp2.delete(ort, ort+ 2);
                tmp2.insert(ort, t2.toString().trim());
              }       		
           // The template holds @T twice and indexOf finds only the first, so the closing tag
           // needs this second pass.
           ort = tmp2.toString().indexOf("@T");
           if (ort != -1)
              { tmp2.delete(ort, ort+ 2);
                tmp2.insert(ort, t1.toString().trim());
              }
          
          this.printIt(tmp2);
         }
        } 
        /**
         * <code>umlKonv</code> ersetzt in einem Text die in XML problematischen Zeichen
         * @param vOrg ist der ursprüngliche Wert
         * @param text hat den Wert true für Feldinhalte (Umlaute und Leerzeichen bleiben erhalten),
         * false für Tagnamen (Umlaute werden umschrieben, Leerzeichen entfernt)
         */     
   public StringBuffer umlKonv(StringBuffer vOrg, boolean text)
    {  StringBuffer vErs = new StringBuffer();
       // Brackets, slashes, < and > are dropped, not escaped, in both modes.
       int lange = vOrg.length();
       for (int i = 0; i < lange; i++)
         { switch (vOrg.charAt(i))
             
            { case '(': 
              case ')':
              case '/':
              case '<':
              case '>':
               vErs.append("");
              break;
              case 'Ä' : //%Ä
                if (text)
               { vErs.append("Ä");}
                else
                  vErs.append("Ae");
                break;
              case 'Ö' : //%Ö
                if (text)
               { vErs.append("Ö");}
                else
                  vErs.append("Oe");
                break;
              case 'Ü' : //%Ü
                if (text)
               { vErs.append("Ü");}
                else
                  vErs.append("Ue");
                break;
              case 'ß' : //%ß
                if (text)
               { vErs.append("ß");}
                else
                  vErs.append("ss");
                break;
              case 'ä' : //%ä
                if (text)
               { vErs.append("ä");}
                else
                  vErs.append("ae");
                break;
              case 'ö' : //%ö
                if (text)
               { vErs.append("ö");}
                else
                  vErs.append("oe");
                break;
              case 'ü' : //%ü
                if (text)
               { vErs.append("ü");}
                else
                  vErs.append("ue");
                break;
              
              // Spaces are kept in text and removed in tag names.
              case ' ': 
               if (text)          
                { vErs.append(" "); 
                }
               else
                  vErs.append("");
               break;
              default :
                // The cast narrows the character to one byte, so only characters 0 to 255 come
                // back unchanged.
                vErs.append(super.umlKonv((byte)vOrg.charAt(i)));
              break;
            }
         }
      return vErs;   
    }
       /**
    * <code>Abschluss</code> schließt den letzten Satzart-Tag, schreibt den Fuß in die Datei und schließt sie
    */
  public void Abschluss()
    { 
     // The last record's element must be closed before the root element in the footer.
     if (letzterTag != null)
          printIt(new StringBuffer("</"+letzterTag.toString()+">"));
        // Cleared whether or not a tag was open, so a later run on this object starts without a
        // stray closing tag.
        letzterTag = null;
      try
        { for (int i=0; i< FootAnz; i++)
            printIt(new StringBuffer(HTMFoot[i]));
        }
      catch (Exception e)
       { System.out.println("Ausnahme = " +e +"," + e.getMessage());
	} 
   
	 	// Closes D_Dest, because Init set Dest.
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
