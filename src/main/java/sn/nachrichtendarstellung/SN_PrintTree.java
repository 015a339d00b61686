package sn.nachrichtendarstellung;

import java.io.File;
import java.util.Vector;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Datensatz;
import sn.plausipruefung.SN_Feldart;

/**
 * Klasse zur Darstellung der Schadensnetz-Satzarten mit Registern und Struktur-Info 
 * als Baum im Fenster.<p>
 * Die Anzeige erfolgt über die Klasse <a href="SN_PanelTree.html">SN_PanelTree</a>.
 * </p>
 * <p>Die Textversion der Darstellung wird durch die Klasse <a href="SN_PrintStr.html">SN_PrintStr</a> 
 * ermöglicht, von der diese Klasse als Subklasse
 * abgeleitet ist.</p>
 */
public class SN_PrintTree extends SN_PrintDyn
   { 
    
  /**
   * <code>cvsId</code> enthält den CVS-Hinweis
   */
  public final static java.lang.String cvsId = "$Id: SN_PrintTree.java,v 1.4 1999/10/21 14:00:55 beneken Exp $";
  
  /**
   * init ist ein Flag, das anzeigt, das schon eine Instanz der Aufgabe existiert
   */
  private static boolean init = false;
  
  /**
    * Konstruktor 
    */
  public SN_PrintTree() 
    {
    // The panel is not built here but in the first Init.
    super();
    }
    /**
    * <code>Init</code> erzeugt einmalig ein SN_PanelTree als Anzeigeelement und setzt es in der Fabrik
    * @param nachrInfo enthält Informationen über die Nachricht
    * <a href="sn.hilfsklassen.Nachrichteninfo.html">SN_Nachrichteninfo</a>
    */
   public void Init(SN_Nachrichteninfo nachrInfo)
    { if (!init)
       { nachrInfo.setzeRefFelder(false);
         // Runs only on the first Init after start or after resetFenster, across all instances,
         // because init is static. Later calls neither store nachrInfo nor build a new panel, so
         // myNachrInfo and meinPanel keep their earlier values.
         myNachrInfo = nachrInfo;
         meinPanel = new SN_PanelTree(this);
         init = true;
       }
     // Runs on every call, so the factory gets the tree panel back even if another output has set
     // its own panel in the meantime.
     myNachrInfo .gibAFabrik().setzePanel(meinPanel);
     }
     
     /**
      * <code>printIt</code> ist in der Klasse SN_PrintTree leer
      * @param t1 ist der StringBuffer, der ins Register einzufügen wäre
      */ 
   public void printIt( StringBuffer t1)
     {  }   
   
    /**
    * <code>feldAusgabe</code> ist in der Klasse SN_PrintTree nur eine Methode zur Weiterreichung
    * an <a href="SN_PanelTree.html">SN_PanelTree</a>. 
    * @param t1 enthält das Namensfeld des auszugebenden Elements
    * @param t2 enthält die Nachrichteninformation
    * @param aktiv enthält die Länge des aktiven Teils des Feldes
    * @param werte enthält die möglichen Werte des Feldes
    * @param FLaenge enthält die Feldlänge (für Textfelder)
    * @param feldArt ermöglicht eine Unterscheidung zwischen 
    * Strukturelement/Wert über seine numerische Darstellung
    * @see SN_Feldart
    * @param istMuss enthält die Satzartzugehörigkeit
    * @param editierbar ist ein Flag um die Editierbarkeit des Feldes zu steuern
    * @param anzeigen ist ein Flag um die Anzeige des Feldes zu steuern
    */
  public void feldAusgabe(StringBuffer t1, 
                            StringBuffer t2, int aktiv, 
                            Vector werte, int FLaenge, 
                            SN_Feldart feldArt, boolean istMuss, boolean editierbar,
                            int anzeigen)
   { this.feldAusgabe(t1, 
                            t2, aktiv, 
                            werte,  FLaenge, 
                            feldArt, istMuss,  0, 0, editierbar,
                            anzeigen, 0);
     }
     
   /**
       * <code>feldAusgabe</code> reicht ein Element der Nachricht an das SN_PanelTree weiter:
       * ohne Werteliste mit Text und Feldlänge, sonst mit der Werteliste.
       * @param t1 enthält das Namensfeld des auszugebenden Elements
       * @param t2 enthält die Nachrichteninformation
       * @param aktiv enthält die Länge des aktiven Teils des Feldes
       * @param werte enthält die möglichen Werte des Feldes
       * @param FLaenge enthält die Feldlänge (für Textfelder)
       * @param feldArt enthält die Feldart
       * @see SN_Feldart
       * @param istMuss enthält die Satzartzugehörigkeit
       * @param teilSatzNr enthält die Nummer des Teilsatzes für Multiple Sätze (Textfelder)
       * @param feldnr enthält die Nummer des Feldes insgesamt
       * @param editierbar ist ein Flag um die Editierbarkeit des Feldes zu steuern
       * @param anzeigen ist ein Flag um die Anzeige des Feldes zu steuern
       * @param adrFeld enthält die Information über die Plazierung des Feldes im Tabbed Panel:
       * 0=Ausgabefeld, sonst Tree
       */
  public void feldAusgabe(StringBuffer t1, 
                            StringBuffer t2, 
                            int aktiv, 
                            Vector werte,
                            int FLaenge, 
                            SN_Feldart feldArt, 
                            boolean istMuss,  
                            int teilSatzNr,
                            int feldnr, boolean editierbar,
                            int anzeigen, int adrFeld)
    { if (werte == null)   
           ((SN_PanelTree)meinPanel).neuesFeld(t1.toString(), t2.toString(), FLaenge, feldArt, istMuss, teilSatzNr, feldnr,editierbar, anzeigen);
       else
        ((SN_PanelTree)meinPanel).neuesFeld(t1.toString(), aktiv, werte, feldArt, istMuss, teilSatzNr, feldnr,editierbar, anzeigen, adrFeld); 
    } 
   
     /**
      * <code>buttonErgaenzen</code> erzeugt Buttons im Kopfelement
      * @param name enthält den Standort, wo die Buttons hinzugefügt werden
      * @param nachrichtenInfo enthält Informationen über die Nachricht
      * <a href="sn.hilfsklassen.Nachrichteninfo.html">Nachrichteninfo</a>
      */
   public void buttonErgaenzen(String name, SN_Nachrichteninfo nachrichtenInfo) 
     { ((SN_PanelTree)meinPanel).buttonErgaenzen(name, nachrichtenInfo);
     } 
        
      /**
       * <code>display</code> setzt das Panel in der Fabrik und zeigt es an
       */  
   public void display()
     {  ApplFabrik a = myNachrInfo .gibAFabrik();
        // Other outputs call setzePanel on the factory in their Init, so the tree panel is set
        // again right before it is shown.
        a.setzePanel(meinPanel);
    	a.display();
     }    
    
      /**
       * <code>Abschluss</code> ist in der Klasse SN_PrintTree eine leere Methode
       */
    public void Abschluss()
      {}
    
   /**
    * <code>resetFenster</code> setzt die Fenster für neue Felder zurück
    * @param willSchliessen wird an SN_PanelTree weitergereicht
    */   
   public void resetFenster(boolean willSchliessen)
     {  ((SN_PanelTree)meinPanel).resetFenster(willSchliessen);
        // Cleared so that the next Init builds a new SN_PanelTree and stores the nachrInfo passed
        // to it.
        init = false;
     }
        /**
    * <code>neueSatzart</code> erzeugt im SN_PanelTree ein Register für die Satzart
    * @param reg enthält zwei Felder: Satzart und Schadennetz-Registerbedeutung
    * @param name enthält die Bezeichnung des Elements, das im Baum dargestellt werden soll
    * @param satz enthält die Werte des zu verarbeitenden Nachrichtensatzes
    * @see SN_Datensatz
    * @param nachrichtenInfo enthält die Nachrichteninformation
    * @see SN_Nachrichteninfo
    * @param blatt enthält die Nummer des Blattes
    * @param anfuegen ist ein Flag, ob die Daten angefügt werden
    * @param warten ist ein Flag, ob auf die Ausführung im Event-Thread gewartet wird
    */
   public void neueSatzart(final String reg,
                                final String name, final  SN_Datensatz satz, final  SN_Nachrichteninfo nachrichtenInfo,
                                final  int blatt,final boolean anfuegen, boolean warten)
	{   
	    // The parameters are final because the anonymous Runnables read them, while warten is only
	    // read here. With warten true, the call blocks until neuesRegister has run on the event
	    // dispatch thread. It must not be made from that thread, because invokeAndWait then throws
	    // an Error, which is not an Exception and is not caught here.
	    try {
        // With invokeAndWait, an exception thrown in neuesRegister arrives here wrapped in an
        // InvocationTargetException and is dropped, as is an interrupt. With invokeLater the call
        // returns at once, and such exceptions appear on the event dispatch thread instead.
        if (warten) javax.swing.SwingUtilities.invokeAndWait(new Runnable() {public void run() {
                   ((SN_PanelTree)meinPanel).neuesRegister(reg,
                            name, satz, nachrichtenInfo, blatt, anfuegen);
                          }});
       else javax.swing.SwingUtilities.invokeLater(new Runnable() {public void run() {
                   ((SN_PanelTree)meinPanel).neuesRegister(reg,
                            name, satz, nachrichtenInfo, blatt, anfuegen);
                          }});
        } catch (Exception eiw) {};
	}
   
    /**
     * <code>neuerTeilsatz</code> erzeugt die Register
     * für Daten eines multiplen Satzes.
     * @param satz der Teilsatz
     * @param blatt Nummer des Blattes
     */
   public void neuerTeilsatz(SN_Datensatz satz, int blatt)
   {  ((SN_PanelTree)meinPanel).neuerTeilsatz(satz,  blatt);
   }
   
   /**
    * <code>holeSatzart</code> erzeugt alle Informationen über die aktuelle Satzart
    * zur erneuten Anzeige
    * @param reg enthält zwei Felder: Satzart und Schadennetz-Registerbedeutung
    * @param name enthält die Bezeichnung des Elements, das im Baum dargestellt werden soll
    * @param satz enthält die Werte des zu verarbeitenden Nachrichtensatzes
    * @see SN_Datensatz
    * @param nachrichtenInfo enthält die Nachrichteninformation
    * @see SN_Nachrichteninfo
    * @param blatt ist ein Flag für die Entscheidung, ob eine neue Satzart angelegt werden muß
    */
   public void holeSatzart(String reg, String name, SN_Datensatz satz, SN_Nachrichteninfo nachrichtenInfo, boolean blatt)
     {  ((SN_PanelTree)meinPanel).holeRegister( reg,  name,  satz,  nachrichtenInfo,  blatt);
     }
   
    /**
     * <code>setzeNachrichtentyp</code> erzeugt den Typ der Nachricht
     * @param name enthält die Bezeichnung des Elements, das im Baum dargestellt werden soll
     */
   public void setzeNachrichtentyp(String name)
   { ((SN_PanelTree)meinPanel).setzeName(name);
   }
   
   /**
    * <code>neuerNachrichtentyp</code> bearbeitet den Typ der Nachricht
    * @param name enthält die Bezeichnung des Elements, das im Baum dargestellt werden soll
    * @param willErsetzen ist ein Flag, ob der bisherige Typ ersetzt wird
    */
    public void neuerNachrichtentyp(String name, boolean willErsetzen)
       {  ((SN_PanelTree)meinPanel).aendereTop(name, willErsetzen);
    }
    
    /**
     * Asks the panel, while the base class always answers true.
     */
    public boolean frageErsetzen()
        { return  ((SN_PanelTree)meinPanel).frageErsetzen();
        }
    /**
     * Delegates to the panel, whereas the base class does nothing.
     */
    public void waehleBlatt()
        { ((SN_PanelTree)meinPanel).waehleBlatt();  
        }
    
    
    /**
    * <code>fuelleAnhangInfo</code> reicht die Angaben zu einem Anhang an das SN_PanelTree weiter
    * @param pfad enthält den Pfad des Anhangs
    * @param datei ist die Datei des Anhangs
    * @param loeschbar ist ein Flag, ob der Anhang gelöscht werden darf
    */
    public void fuelleAnhangInfo(String pfad, File datei, boolean loeschbar)
       {  ((SN_PanelTree)meinPanel).fuelleAnhangInfo(pfad,datei,loeschbar);
    }
    
    /**
     * Delegated to the panel, as is gibContainerTyp, while the base class ignores the value and
     * returns null.
     */
    public void setzeContainerTyp(SN_NachrichtenContainerAnzeiger name)
    {((SN_PanelTree)meinPanel).setzeContainerTyp(name);
    }
    
    public SN_NachrichtenContainerAnzeiger gibContainerTyp()
    {
    return  ((SN_PanelTree)meinPanel).gibContainerTyp();
    }
    
    /**
     * Returns the tree panel, where the base class returns null.
     */
    public SN_PanelDyn gibPanel()
    { return meinPanel;
    }
  }
