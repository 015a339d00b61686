package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

import sn.SN_GDVViewer;
import sn.hilfsklassen.SN_FileDlg;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.hilfsklassen.SN_Threading;

/**
 * Hauptklasse zum anzeigen einer Struktur- und/oder Nachrichtendatei
 */
public class SN_GDVNachrichtenanzeiger extends JApplet {
	public static final String cvsId = "$Id: SN_Nachrichtenanzeiger.java,v 1.9 2000/07/13 09:01:49 entwickler_c Exp $";

  /**
   * Filled by the constructor, so they stay null until an instance exists.
   */
  public static Cursor curWait, curDef;

  public SN_Frame viewFrame;

  boolean isStandalone = false;
  SN_Nachrichteninfo nachrInfo = null;
  /**
   * SN_Frame and SN_JPanel read these static images, so this class must be instantiated before
   * those are built.
   */
  public static Image ausrufImage=null, viewerImage=null;

  String file="";
  SN_AboutDlg abDlg = null;
  SN_Menu meinMenu;

  /**
   * If the system look and feel cannot be set, the Swing default stays in place.
   */
  static
  {
    try {
      // System-Look&Feel einsetzen
      UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
    }
    catch( Exception e )
    {}
  }

  /**
   * Konstruktor des Applet
   */

  public SN_GDVNachrichtenanzeiger()
  {
    // Any failure here is ignored and leaves the affected static fields null.
    try
    {
      ausrufImage = Toolkit.getDefaultToolkit().createImage(SN_GDVNachrichtenanzeiger.class.getResource("ausruf.gif"));
      viewerImage = Toolkit.getDefaultToolkit().createImage(SN_GDVNachrichtenanzeiger.class.getResource("viewer.gif"));
      curWait = new Cursor(Cursor.WAIT_CURSOR);
      curDef = new Cursor(Cursor.DEFAULT_CURSOR);
    }
    catch(Exception e)
    {}
  } // Konstruktor

  /**
   * wird bei Ladung des Applet ausgefuehrt
   */

  public void init()
  {
    nachrInfo = new SN_Nachrichteninfo(this, null);
    nachrInfo.setzeAFabrik(new AppletFabrik(nachrInfo));  //Standard-AFabrik

    SN_Panel SNP = new SN_Panel();
    setContentPane(SNP);
    setSize(SN_Frame.w, SN_Frame.h);
    Toolkit.getDefaultToolkit().getScreenSize();
    setVisible(false);

    getContentPane().setLayout( new GridBagLayout() );

    // Im Init werden die ersten grundlegenden Sachen vorgenommen:

    // 1. Initialisierung des Default-Verzeichnisses unter dem der Viewer-Daten lebt
    nachrInfo.paramLesen(getParameter("INI"));
    nachrInfo.setzeWunschFile(getParameter("DATEI"));

    // Built after paramLesen, because the frame reads the title from the UFabrik.
    viewFrame = new SN_Frame(nachrInfo);
    abDlg = ueberDialog(false);

    nachrInfo.setzeMenuBar(meinMenu = new SN_Menu(nachrInfo));
    setJMenuBar(nachrInfo.gibMenuBar());
    starteAppli();
  } // init

  /**
   * wird bei Aktivierung des Applet ausgefuehrt.
   */
  public void start()
  {
  } // start

  /**
   *wird bei Deaktivierung des Applets ausgefuehrt
   */
  public void stop()
  {
  } //stop

  /**
   * wird wenn das Applet aus dem Speicher entfernt wird ausgefuehrt
   */
  public void destroy()
  {
    nachrInfo.gibPFabrik().Abschluss();
  } // destroy

  public void beendeProg()
  {
    // The work files are deleted first, then PFabrik is closed and the frame disposed; System.exit
    // then ends the JVM regardless of other open windows.
    frageSpeichern(true);
    destroy();
    nachrInfo.gibAFabrik().gibFrame().dispose();
    System.exit(0);
  } // beendeProg

  public void frageSpeichern(boolean willBeenden)
  {
    int auswahl=-1;

    /**
      ist ein Public mit "Extrakt" zu beenden, so werden dessen
      Arbeitsfiles geloescht
    */
    if (willBeenden)
    {
      // Work files are only deleted when the program is ending.
      nachrInfo.loescheAnhProz();
    }

  } // frageSpeichern

  /**
   * liefert eine Beschreibung ueber einige wichtige Parameter des Applet
   */
  public String getAppletInfo()
  {
    String line;
    StringBuffer version = new StringBuffer();
    InputStream eingabe ;
    BufferedReader br;

    try
    {
      // The resource is looked up relative to SN_GDVViewer. A missing file or any read error
      // yields a single space.
      eingabe = SN_GDVViewer.class.getResourceAsStream("a_SN_GDVNachrichtenanzeiger.txt");
      br = new BufferedReader(new InputStreamReader(eingabe));
      while ((line = br.readLine()) != null)
      {
        version.append (line+"\n");
      }
      br.close();
    }
    catch(Exception ex)
    {
      return (" ");
    }

    return (version.toString());
  } //getAppletInfo

  public String getSubversionInfo()
  {
    String line;
    StringBuffer subversion = new StringBuffer();
    InputStream eingabe ;
    BufferedReader br;
    
    // A missing resource gives a null stream, whose failure is caught inside the try and yields a
    // single space.
    eingabe = SN_GDVViewer.class.getResourceAsStream("a_Subversion.txt");
    try
    {
      br = new BufferedReader(new InputStreamReader(eingabe));
      while ((line = br.readLine()) != null)
      {
        subversion.append (line+"\n");
      }
      br.close();
    }
    catch(Exception ex)
    {
      return (" ");
    }
    return (subversion.toString());
  }
  /**
   * liefert die Beschreibung der ueber das HTML-Dokument uebergebenen Werte
   */
  public String[][] getParameterInfo()
  {
    // This table is only for display; parameters are looked up by the plain names, such as "INI".
    String[][] pinfo =
    {
      {"INI    ", "String", "Pfad der Ini-Datei"},
      {"DATEI  ", "String", "Name der anzuzeigenden Datei"},
      {"EDIT   ", "String", "ob Editieren m\u00f6glich sein soll (JA) oder nicht (NEIN)"}
    };
    return pinfo;
  } // getParameterInfo

  // liefert Verweis auf die geschuetzte Information
  public SN_Nachrichteninfo gibSNInfo()
  {
    return nachrInfo;
  }

  public SN_Menu gibMenu()
  {
    return meinMenu;
  }

  // Anwendung starten
  public void starteAppli()
  {
    try
    {
      // PFabrik must exist before its Init, and Init must run before the thread starts and before
      // any file is opened.
      nachrInfo.setzePFabrik(); //erzeuge default PFabrik (= dyn. Anzeigung)

      jbInit();
      
      nachrInfo.gibPFabrik().Init(nachrInfo);

      // Info weg...
      abDlg.dispose();

      starteThread();

      // A file named on the command line is opened at once through the menu's open handler.
      if( nachrInfo.gibWunschFile() != null )
      {
        // Datei laden, da im Commandline speziell angegeben
        meinMenu.mIOpen_actionPerformed(null);
        nachrInfo.setzeWunschFile(null);
      }
    } // try
    catch(Exception ex)
    {
      /** wenigstens mal den Stacktrace kriegen **/
      ex.printStackTrace();
      // Startup errors are only printed, and the program keeps running.
      System.out.println(ex.getMessage()+" "+cvsId);
    }

  } // Anwendung starten

  /**
   * This is the standalone entry. The AFabrik is set before the frame and the about dialog,
   * because both use it.
   */
  public void main1(String pfad, String filename, String editStatus)
  {
    boolean status = true;
    nachrInfo = new SN_Nachrichteninfo(this, null);
	nachrInfo.paramLesen(pfad + File.separator);
    isStandalone = true;

    nachrInfo.setzeAFabrik(new AppliFabrik(nachrInfo));  //Standard-AFabrik
    nachrInfo.setzePFabrik(); //erzeuge default PFabrik (= dyn. Anzeigung)
    viewFrame = new SN_Frame(nachrInfo);

    // The about dialog is shown non-modally at startup and disposed in starteAppli.
    abDlg = ueberDialog(false);

    meinMenu = new SN_Menu(nachrInfo);

    if (filename != null)
    {
      nachrInfo.setzeWunschFile(filename);
      if (editStatus != null)
      {
        // Only "NEIN", in any case, turns answer display off; null, "EXTRAKT" and every other
        // value keep it on.
        status = editStatus.equalsIgnoreCase("NEIN")?false:true;
      }
      // In EXTRAKT mode the file is loaded, its attachment is extracted, and the JVM exits with 0,
      // or with 1 if loading or extraction threw; the menu is never attached.
      if (editStatus != null && editStatus.equalsIgnoreCase("EXTRAKT"))
      {
        nachrInfo.setzePFabrik();
        nachrInfo.gibPFabrik().Init(nachrInfo);
        try
        {
          if (nachrInfo.gibWunschFile() != null)
          {
            openFile();
          }
          SN_Datenanzeigung dAnz = new SN_Datenanzeigung(nachrInfo.gibStruktName(),
                                             nachrInfo.gibDatenName(),
                                             nachrInfo.gibWerteName(),
                                             nachrInfo.gibUFabrik());
          dAnz.extrahiereAnhang(nachrInfo);
        }
        catch(Exception e)
        {
          System.out.print("was soll hier passieren?");
          e.printStackTrace();
          System.exit(1);
        }
        System.exit(0);
      }
    }

    nachrInfo.setzeMenuBar(meinMenu);
    viewFrame.setJMenuBar(meinMenu);

    gibMenu().setzeZeigeAntwort(status);

  } // main

  //Component initialization
  private void jbInit() throws Exception
  {
    setSize(new Dimension(SN_Frame.w, SN_Frame.h));
  } // jbInit


  //liefert Info-Dialog ueber die Anwendung
  public SN_AboutDlg ueberDialog(boolean modal)
  {
    SN_AboutDlg abDlg = new SN_AboutDlg(nachrInfo.gibAFabrik().gibFrame(),
                                         "\u00dcber GDV-Schadennetz-Viewer", modal);
    abDlg.setzeText(getAppletInfo()+"\n"+getSubversionInfo());
    abDlg.setVisible(true);
    return abDlg;
  } //ueberDialog

  /**
    Datei zum oeffnen waehlen
  */
  public boolean openFile()
  {
    byte[] datArray = null;
    String tmpname = nachrInfo.gibWunschFile();
    String filename;
    // The file dialog appears only when no file was given in advance.
    if (tmpname == null)
    {
      SN_FileDlg fD = new SN_FileDlg("Datei oeffnen", new MeinFFilter(),
                                          nachrInfo.gibWPfad(0), "\u00d6ffnen");
      if(fD.showOpenDialog(nachrInfo.gibAFabrik().gibFrame()) == JFileChooser.APPROVE_OPTION)
      {
        // Zuerst mal den Pfad speichern
        String p = fD.getCurrentDirectory().getPath();
        // The dialog opens in path slot 0, and the chosen directory is stored in slot 1.
        nachrInfo.setzeWPfad(p, 1);
        filename = p + File.separator + fD.getSelectedFile().getName();
      }
      else
      {
        filename=null;
      }
    }
    else
    {
      filename = tmpname ;
    }

    boolean Ok=false ;
    boolean lesen ;

    if (filename != null)
    {
      File f = new File(filename);
      // canRead is also false for a file that does not exist, so that case gets the read-protected
      // message too.
      lesen = f.canRead();
      if (lesen)
      {
        nachrInfo.gibAFabrik().gibFrame().setCursor(curWait);
        try
        {
          datArray = leseDatei(filename);
          // The source receives the raw bytes, the parent directory and the bare name from
          // splitFileName.
          nachrInfo.setzeSource(datArray, f.getParent(), splitFileName(filename));
          nachrInfo.gibAFabrik().gibFrame().setTitle(nachrInfo.gibUFabrik().cTitel+"    "+filename);//non applet
          Ok = true;
        }
        catch(IOException e)
        {
          errorDlg.zeigeFehlerdialog("Lese-Fehler: "+e.getMessage(), cvsId);
        }
      }
      else
      {
        errorDlg.zeigeFehlerdialog("Datei Read-gesch\u00fctzt !", cvsId);
      } //else
    } //if

    if (!Ok) {
      return false ;
    } else return true ;
  } // openFile

  /**
   * liest die eingewaehlte Datei
   * 
   * @param filename : Der Dateiname
   * @return das gefuellte byte[]-Array
   * @throws IOException
   */
  public byte[] leseDatei(String filename) throws IOException
  {
    File nachrichtenDatei = new File(filename);

    // The whole file is held in memory, in an array sized from File.length().
    byte[] datArray = new byte[(int)nachrichtenDatei.length()];

    FileInputStream fIS = new FileInputStream(nachrichtenDatei);
      new DataInputStream(fIS).readFully(datArray);
    fIS.close();
    return datArray;
  } // leseDatei

  /**
   * Drops everything up to the last separator, then everything from the first dot on. For example,
   * "in/msg.v1.txt" becomes "msg" and ".cfg" becomes "".
   */
  public static String splitFileName(String s)
  {
    StringBuffer sB = new StringBuffer(s);
    int ort;
    for (ort = sB.toString().indexOf(File.separatorChar);
         ort != -1;
         ort = sB.toString().indexOf(File.separatorChar))
    {
      sB = sB.delete(0, ort + 1);
    }
    ort = sB.toString().indexOf('.');
    if (ort != -1)
    {
      sB = sB.delete(ort, sB.length());
    }
    return sB.toString();
  } // splitFileName


  /**
   * Thread starten
   */
  private void starteThread()
  {
    // Thread erzeugen ...
    Date d = new Date();
    // The thread receives path slot 0 and the current time in milliseconds.
    SN_Threading t = new SN_Threading(this, nachrInfo.gibWPfad(0), d.getTime());
    t.start();
  } // starteThread


} // applet
