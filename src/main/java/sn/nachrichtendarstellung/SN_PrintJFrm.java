package sn.nachrichtendarstellung;

import sn.hilfsklassen.SN_Data_CONST;
import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * Ausgabeklasse für die interaktive Erzeugung einer Schadennetz-Nachricht auf Bildschirm.<br>
 * Hier wird eine Fabrik für ein Ausgabefenster gestartet.
 */
public class SN_PrintJFrm extends SN_PrintStr
  {
  
   /**
     * <code>cvsId</code> enthält den CVS-Hinweis
     */
  public final static java.lang.String cvsId = "$Id: PrintJFrm.java,v 1.4 1999/10/21 14:00:55 beneken Exp $";
  
  /**
  * Konstruktor
  */
  public SN_PrintJFrm()
    { }

  /**
   * <code>Init</code> ruft die Fabrik zum Aufbau eines Fensters auf
   * @param nachrInfo enthält die Nachrichteninformation
   * @see SN_Nachrichteninfo
   */
  public void Init(SN_Nachrichteninfo nachrInfo)
    { nachrInfo.setzeRefFelder(true);
      // This passes true where the other shown outputs pass false. Dest stays false and printIt is
      // overridden, so nothing is written to a file or to the console.
      myNachrInfo = nachrInfo; 
      SN_Panel SNP;
      SNP = new SN_Panel();
      ApplFabrik AFabrik;
      // validate, display and Abschluss reach this factory again through myNachrInfo. Abschluss
      // and resetFenster cast its panel to SN_Panel, so the panel set here must still be in place
      // then.
      AFabrik = nachrInfo.gibAFabrik();
      AFabrik.setzePanel(SNP);
    } 

   /**
    * <code>printIt</code> schreibt ein Element der Nachricht in den Textpuffer der Fabrik,
    * der in <code>Abschluss</code> in das TextArea der Klasse {@link SN_Panel SN_Panel} übernommen wird.
    * Der StringBuffer mit dem Element wird um ein CR und einen Zeilenvorschub erweitert
    * @param t1 ist der StringBuffer, der übernommen werden soll 
    */
  public void printIt(StringBuffer t1)
    { t1.append(SN_Data_CONST.CR);
      // Both CR and LF are appended, and t1 is changed for the caller.
      t1.append(SN_Data_CONST.LF);
      // Text only collects in the factory buffer myText. It reaches the text area in Abschluss,
      // which replaces the whole content.
      myNachrInfo.gibAFabrik().myText.append(t1);
    } 
    
   /**
    * <code>validate</code> ruft die Validierungsmethode der Fabrik auf
    */
   public void validate()
     { myNachrInfo.gibAFabrik().validate(); 
     }
       
     /**
      * <code>display</code> zeigt das angelegte Panel
      * @see SN_Panel
      */
   public void display()
     { myNachrInfo.gibAFabrik().display(); 
     }
         
    /**
     * <code>Abschluss</code> beendet das Schreiben in das TextArea für die Nachricht
     */
   public void Abschluss()
     { ((SN_Panel)myNachrInfo.gibAFabrik().gibPanel()).jNachricht.setEditable(false);
       ((SN_Panel)myNachrInfo.gibAFabrik().gibPanel()).jNachricht.setText(myNachrInfo.gibAFabrik().myText.toString());
     }     
   
   /**
    * <code>resetFenster</code> löscht den gesammelten Nachrichtentext der Fabrik,
    * wenn das TextArea des <a href="SN_Panel.html">SN_Panel</a> nicht leer ist
    */ 
   public void resetFenster(boolean willSchliessen)
     {  if (((SN_Panel)myNachrInfo.gibAFabrik().gibPanel()).jNachricht.getText().length()>0)
          myNachrInfo.gibAFabrik().myText.delete(0, ((SN_Panel)myNachrInfo.gibAFabrik().gibPanel()).jNachricht.getText().length());
     }
   
 } // end class
