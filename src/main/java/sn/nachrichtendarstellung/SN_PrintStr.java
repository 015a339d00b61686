package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import sn.hilfsklassen.SN_Data_CONST;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Datensatz;
import sn.plausipruefung.SN_Feldart;

/**
 * Dieses Beispielprogramm demonstriert die Verwendung von GUI-Komponenten 
 * zur Darstellung von Schädennetz-Nachrichten.
 * <p>Diese Klasse dient auch als Superklasse der druckenden Klassen</p>
 * @(#)SN_PrintStr.java 
 */
public class SN_PrintStr
  {
   /**
     * <code>cvsId</code> enthält den CVS-Hinweis
     */
  public final static java.lang.String cvsId = "$Id: SN_SN_PrintStr.java,v 1.4 1999/10/21 14:00:55 beneken Exp $";
  
  /**
   * feldAusgabe takes up to 30 characters of padding from this string, so it must stay at least 30
   * long.
   */
  public static String Blank = "                                      ";
  /**
   * This is static, so the line count for console paging is shared by all output objects.
   */
  private static int Dis_Anz = 0;
  /**
   * Opened only when Dest is true.
   */
  FileOutputStream D_Dest;
  /**
   * false means console output. The base class never sets it, so file output here needs Dest set
   * before Init.
   */
  boolean Dest= false;
  SN_Nachrichteninfo myNachrInfo;
    
    /**
     * <code>Init</code> setzt ein SN_PanelDyn in der Fabrik und legt bei Dateiausgabe
     * die Datei view.txt im WPfad2-Verzeichnis an
     * @param nachrInfo enthält die Nachrichteninformation
     * @see {@link sn.hilfsklassen.SN_Nachrichteninfo}
     */
  public void Init(SN_Nachrichteninfo nachrInfo)
   { nachrInfo.setzeRefFelder(false);
     myNachrInfo = nachrInfo;
     SN_PanelDyn meinPanel;
     	meinPanel = new SN_PanelDyn();
     myNachrInfo .gibAFabrik().setzePanel(meinPanel);
    
     // The file is gibWPfad(2) followed by "view.txt", so "out/" gives "out/view.txt". An existing
     // file is overwritten.
     if (Dest)
        { 
             myNachrInfo = nachrInfo;
             java.io.File nachrichtenDatei = new java.io.File(myNachrInfo.gibWPfad(2)+"view.txt");
        try
            { D_Dest = new java.io.FileOutputStream(nachrichtenDatei);
              // A new file starts a new line count.
              Dis_Anz = 0;
            }
          catch (Exception e)
            {  errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);
             }
        }
     }
     
      /**
       * <code>Init</code> ruft {@link #Init(SN_Nachrichteninfo)} auf
       * @param nachrInfo ist  die Nachrichteninformation
       * @see {@link sn.hilfsklassen.SN_Nachrichteninfo}
       * @param m = SN_NachrichtenContainerAnzeiger = enthält die Information
       * über die Eigenschaften des TabbedPanels 
       */
      public void Init(SN_Nachrichteninfo nachrInfo, SN_NachrichtenContainerAnzeiger m)
      { 
      // m is not used.
      this.Init(nachrInfo);
      }
      
    
    /**
 * <code>printIt</code> schreibt ein Element der Nachricht
  * in die Ausgabedatei oder, ohne Datei, an die Konsole
  * @param t1 ist der StringBuffer, der ausgedruckt werden soll.
  */
  public void printIt(StringBuffer t1)
    { 
     // Only in file mode is CR LF appended, which changes t1 for the caller. Console lines get the
     // line separator of println.
     if (Dest)
      {	t1.append(SN_Data_CONST.CR);
        t1.append(SN_Data_CONST.LF);
      
      try
        { D_Dest.write((t1.toString()).getBytes());
	  } 
      catch (Exception e)
       { errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);
	 }
      } 
      else
        System.out.println(t1.toString());
      // Counts every line in both modes. The prefix increment assigned back adds exactly one.
      Dis_Anz =++Dis_Anz;
    } 
    
  /**
  * <code>feldAusgabe</code> erzeugt für jedes Element
  *         bzw. Segment der Nachricht einen String aus dem Namen,
  *         aufgefüllt mit Leerzeichen, und dem Wert des Elements
  *         und gibt ihn aus (vergl.:<code>printIt</code>).
  * @param t1 enthält das Namensfeld des auszugebenden Elements
  * @param t2 enthält die Nachrichteninformation
  * @param aktiv enthält die Länge des aktiven Teils des Feldes
  * @param werte enthält die möglichen Werte des Feldes
  * @param FLaenge enthält die Feldlänge (für Textfelder)
  * @param feldArt ermöglicht eine Unterscheidung zwischen 
  * Strukturelement/Wert über seine numerische Darstellung
  * @see SN_Feldart
  * @param istMuss enthält die Satzartzugehörigkeit
  * @param teilSatzNr enthält die Nummer des Teilsatzes 
  * @param feldnr enthält die Nummer des Feldes
  * @param editierbar ist ein Flag um die Editierbarkeit des Feldes zu steuern
  * @param anzeigen ist ein Flag um die Anzeige des Feldes zu steuern
  * @param adrFeld ist ein Flag um den Bereich der Anzeige des Feldes festzulegen (Ausgabefeld,Feldbaum) 
  */
  public void feldAusgabe(StringBuffer t1, StringBuffer t2, int aktiv, 
                          Vector werte, int FLaenge, SN_Feldart feldArt, boolean istMuss, 
                          int teilSatzNr, int feldnr, boolean editierbar,
                          int anzeigen, int adrFeld)
    { 
       // Pads the name to 30 characters. A 12-character name gets 18 blanks, so after " = " the
       // value starts at column 34. Names of 30 or more characters get one blank.
       int TLaenge = 30 - t1.length();
       if (TLaenge < 1) TLaenge = 1;
       StringBuffer tmp2 = new StringBuffer(Blank.substring(0,TLaenge));
       t1.append(tmp2);
       t1.append(" = ");
       t1.append(t2);
       // t1 itself is extended, so the caller's buffer holds the whole line afterwards.
       printIt(t1);
       // bei Konsolenausgabe nach jeder vollen Bildschirmseite auf eine Eingabe warten
       if ((Dis_Anz>23) && (!Dest))
          { BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // One character is read and discarded, and a line-buffered console waits for Enter. At
            // end of input, read returns -1 at once and there is no pause.
            try
             { char c = (char) in.read();
             }
            catch(Exception e)
            {  errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);}
            // Also reset after a read error, so the next pause comes 24 lines later.
            Dis_Anz = 0;
          }
    }
    /**
     * <code>buttonErgaeenzen</code> erlaubt die Ergänzung von Buttons für einen Strukurbaum
     * @param name ist die Bezeichnung des im Strukturbaum darzustellenden Strukturelements
     * @param nachrichtenInfo ist die Aufbereitete Nachricht für die Darstellung
     * @see  {@link sn.hilfsklassen.SN_Nachrichteninfo}
     */
   public void buttonErgaenzen(String name,  SN_Nachrichteninfo nachrichtenInfo)
    {  
   	}
   	
    /**
    * <code>Abschluss</code> schließt den Ausgabefluß
    */
     
    public void Abschluss()
     { if (Dest)
           try 
             {D_Dest.close();}
           catch (Exception e)
             {errorDlg.zeigeFehlerdialog(e.getMessage(),cvsId);
           }
    }
    
     /**
     * <code>validate</code> ist in dieser Klasse leer
      */
   public void validate()
     {   
      
    	} 
    /**
     * <code>display</code> ist in dieser Klasse leer
     */
     
    public void display()
     {  
    	}  
    
      /**
       * <code>umlKonv</code> wandelt einen Bytewert in einen String um;
       * Umlaute werden über ihren Zeichenwert erkannt, ß wird zu "ss"
       * @param c ist der Eingabewert
       * @return Wert aus der Konvertierungstabelle
       */
     public String umlKonv(byte c)
      {
        // Adding 256 maps the negative bytes -128..-1 onto 128..255, so -60 becomes 196.
        // Non-negative bytes land at 256 or above and always take the default branch.
        switch (c + 256)
       { case 196 : //%196 = Ä
           return "Ä";
         case 214 : //%214 = Ö
           return "Ö";
         case 220 : //%220 = Ü
         	return "Ü";
         
         case 223 : //%223 = ß
           // This is the only case that returns two characters.
           return "ss";
           
         case 228 : //%228 = ä
         	return "ä";
         	
         case 246: //%246 = ö
           return "ö";
         case 252: //%252 = ü
           return "ü";
         default : 
           Character c1 = new Character ((char) (c & 0xFF));
           return (c1.toString());
        }
      }  
        /**
         * <code>resetFenster</code> ist in dieser Klasse leer
         * @param willSchliessen ist ein Flag, das die Fenster schließen soll, wenn der Wert true ist
         */ 
        
        public void resetFenster(boolean willSchliessen)
        { }
  /**
    * <code>neueSatzart</code> schreibt die Feldinformation des Satzes
    * @param reg enthält zwei Felder: Satzart und Schadennetz-Registerbedeutung
    * @param name enthält die Bezeichnung des Elements, das im Baum dargestellt werden soll
    * @param satz enthält die Werte des zu verarbeitenden Nachrichtensatzes
    * @see SN_Datensatz
    * @param nachrInfo enthält die Nachrichteninformation
    * @see SN_Nachrichteninfo
    * @param blatt enthält die Nummer des Blattes
    * @param anfuegen ist ein Flag mit dem gesteuert wird, ob die Daten angefügt werden
    * @param warten ist ein Flag, ob auf die Ausführung gewartet wird
    */
   public void neueSatzart(String reg,
                                String name, 
                                SN_Datensatz satz, 
                                SN_Nachrichteninfo nachrInfo,
                                int blatt, boolean anfuegen, boolean warten)
   {  satz.zeige1(nachrInfo, 
                    nachrInfo.gibNachricht().bytearray); // schreibt die Feldinformation
                   
   }
   
    /**
     * <code>neuerTeilsatz</code> ist in der Klasse SN_PrintStr eine leere Routine
     * In Verbindung mit <a href="SN_PrintTree.html">SN_PrintTree</a>erzeugt sie die Register
     * für Daten eines multiplen Satzes.
     * @param satz der Teilsatz
     * @param blatt Nummer des Blattes
     */
   public void neuerTeilsatz(SN_Datensatz satz,
                                   int blatt)
   {
   }
   
   /**
    *  <code>setzeNachrichtentyp</code> erzeugt oder bearbeitet den Typ der Nachricht
    *  in den Anzeigen
    * @param name enthält die Bezeichnung des Elements, das im Baum dargestellt werden soll
    */ 
   public void setzeNachrichtentyp(String name)
   {  
   	}
   	
   /**
    * No-op here, as are the following methods that do nothing.
    */
   public  void neuerNachrichtentyp(String name, boolean willErsetzen)
    { }
    
   public void waehleBlatt()
   { }
   
   /**
    * The base class always allows replacing.
    */
   public boolean frageErsetzen()
     { return true;
     }
     
   public SN_Nachrichteninfo gibInfo() {return myNachrInfo;}
   
   public void fuelleAnhangInfo(String pfad, File datei, boolean loeschbar)
   { 
   }
   public void zeigeAnhang(String name)
   { 
   }
   /**
    * The container type, the master panel and the panel are null in this class. Callers must allow
    * for that.
    */
   public SN_NachrichtenContainerAnzeiger gibContainerTyp()
   { return null;
   }
   public void setzeContainerTyp(SN_NachrichtenContainerAnzeiger name)
   { }
   public SN_PanelDyn  gibOrgMeisterPanel()
   { return null;}
   public SN_PanelDyn gibPanel()
   {
    return null;
    } 
   /**
    * Always 0 in this class.
    */
   public int gibAnzGes()    	
    { return 0;}
  
  }
