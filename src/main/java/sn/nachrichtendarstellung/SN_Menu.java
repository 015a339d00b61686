/*
 * Builds the application's menu bar with the menus Datei, Bearbeiten, Nachricht and Hilfe, all in
 * one font sized from the message info object, and routes each item's action to a handler method
 * through small adapter classes or an anonymous listener. The handlers pass most work to objects
 * reached through SN_Nachrichteninfo: opening and closing a message, starting display and print
 * threads, showing dialogs and running commands listed in the INI section MENUE. Opening and
 * closing keep the item states in step: a successful open enables print, preview, close and the
 * answer item, and closing disables them again. The edit items work on the AWT TextComponent that
 * holds focus in the main frame, through the system clipboard, with this class as clipboard owner.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.transport.MQSDlg;

/**
 * <p>Beschreibung:Bietet die notwendigen Funktionen fuer das Menue-Element an.</p>
 **/
public final class SN_Menu extends JMenuBar
implements ClipboardOwner {
    /**
     * Version identifier passed as the second argument to every error dialog this class shows.
     */
    public static final String    cvsId =
    "$Id: SN_Menu.java,v 1.4 1999/10/21 14:00:55 autor1 Exp $";
    /**
     * System clipboard, fetched once in jbInit and shared by cut, copy and paste.
     */
    private  Clipboard            clipboard;
    /**
     * Page format kept between uses of the printer setup item; null until that item is first
     * chosen.
     */
    private  PageFormat           pageFormat;
    /**
     * Display built on each successful open; preview and print use it first.
     */
    private SN_Datenanzeigung dAnz;
    /**
     * Fallback display for preview and print when dAnz is null.
     */
    private SN_Datenanzeigung dErf;
    /**
     * Decides whether the answer item is enabled after a successful open; starts as true and
     * changes only through setzeZeigeAntwort.
     */
    private boolean           antwortStatus = true;

    JMenuItem menuItem1 = new JMenuItem();
    JMenuItem mIOpen = new JMenuItem();
    JMenuItem mISpeicher = new JMenuItem();
    JMenuItem menuItem4 = new JMenuItem();
    JMenuItem mIPrtPar = new JMenuItem();
    JMenuItem mIQuit = new JMenuItem();
    JMenuItem menuItem8 = new JMenuItem();
    JMenuItem menuItem9 = new JMenuItem();
    JMenuItem mICut = new JMenuItem();
    JMenuItem mICopy = new JMenuItem();
    JMenuItem mIPaste = new JMenuItem();
    JMenuItem menuItem13 = new JMenuItem();
    JMenuItem mIDel = new JMenuItem();
    JMenuItem mIParam = new JMenuItem();
    JMenuItem menuItem16 = new JMenuItem();
    JMenuItem menuItem17 = new JMenuItem();
    JMenuItem menuItem18 = new JMenuItem();
    JMenuItem menuItem19 = new JMenuItem();
    JMenu mDatei = new JMenu();
    JMenu mBearb = new JMenu();
    JMenu mHilfe = new JMenu();
    SN_Nachrichteninfo meineNachrInfo;
    JMenuItem mIAustausch = new JMenuItem();
    JMenu mNachricht = new JMenu();
    JMenuItem mINachricht = new JMenuItem();
    JMenuItem mIAbs = new JMenuItem();
    JMenuItem mIDrucken = new JMenuItem();
    JMenuItem mIVorschau = new JMenuItem();
    JMenuItem mIAntwort = new JMenuItem();
    /**
     * Shared font for the bar, its menus and items; it is built in the constructor before jbInit
     * so every setFont call gets a real font.
     */
    Font schrift = null;
    JMenuItem mISchliessen = new JMenuItem();

    /**
     * Any exception during setup is printed and shown in an error dialog rather than thrown, so
     * the caller always gets an object, possibly with a partly built bar.
     */
    public SN_Menu(SN_Nachrichteninfo nachrInfo) {
        try {
            meineNachrInfo = nachrInfo;
            schrift = new Font( "Dialog", Font.PLAIN, nachrInfo.gibFontGroesse());
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            errorDlg.zeigeFehlerdialog(ex.getMessage(), cvsId );
        }
    }

    /**
     * Items disabled here stay disabled until a handler enables them; only the open handler
     * enables print, preview and close, and nothing here enables Neu, undo, redo, cut, copy,
     * paste, search or delete.
     */
    private void jbInit()  throws Exception {
        clipboard = getToolkit().getSystemClipboard();
        mDatei.setText("Datei");
        mDatei.setFont(schrift);
        mBearb.setText("Bearbeiten");
        mBearb.setFont(schrift);
        mNachricht.setText("Nachricht");
        mNachricht.setFont(schrift);
        mHilfe.setText("Hilfe");
        mHilfe.setFont(schrift);
        mDatei.setMnemonic('D');
        mBearb.setMnemonic('B');
        mNachricht.setMnemonic('N');
        mHilfe.setMnemonic('H');
        menuItem1.setText("Neu");
        menuItem1.setFont(schrift);
        menuItem1.setEnabled(false);
        menuItem1.setMnemonic('N');
        mIOpen.setText("Öffnen");
        mIOpen.setFont(schrift);
        mIOpen.addActionListener(new SN_Menu_mIOpen_actionAdapter(this));
        mIOpen.setMnemonic('f');

        mIPrtPar.setText("Druckereinstellungen");
        mIPrtPar.setFont(schrift);
        mIPrtPar.setMnemonic('i');
        mIPrtPar.addActionListener(new SN_Menu_mIPrtPar_actionAdapter(this));

        mIQuit.setText("Beenden");
        mIQuit.setFont(schrift);
        mIQuit.addActionListener(new SN_Menu_mIQuit_actionAdapter(this));
        mIQuit.setMnemonic('B');
        menuItem8.setText("Rückgängig");
        menuItem8.setFont(schrift);
        menuItem8.setEnabled(false);
        menuItem8.setMnemonic('R');
        menuItem9.setText("Widerrufen");
        menuItem9.setFont(schrift);
        menuItem9.setEnabled(false);
        menuItem9.setMnemonic('W');

        mICut.setText("Ausschneiden");
        mICut.setFont(schrift);
        mICut.addActionListener(new SN_Menu_mICut_actionAdapter(this));
        mICut.setEnabled(false);
        mICut.setMnemonic('A');
        mICopy.setText("Kopieren");
        mICopy.setFont(schrift);
        mICopy.setEnabled(false);
        mICopy.setMnemonic('K');
        mICopy.addActionListener(new SN_Menu_mICopy_actionAdapter(this));
        mIPaste.setText("Einfügen");
        mIPaste.setFont(schrift);
        mIPaste.setEnabled(false);
        mIPaste.setMnemonic('E');
        mIPaste.addActionListener(new SN_Menu_mIPaste_actionAdapter(this));
        menuItem13.setText("Suchen");
        menuItem13.setFont(schrift);
        menuItem13.setEnabled(false);
        menuItem13.setMnemonic('S');
        mIDel.setText("Löschen");
        mIDel.setFont(schrift);
        mIDel.setEnabled(false);
        mIDel.setMnemonic('L');
        mIDel.addActionListener(new SN_Menu_mIDel_actionAdapter(this));

        mIParam.setText("Optionen...");
        mIParam.setFont(schrift);
        mIParam.addActionListener(new SN_Menu_mIParam_actionAdapter(this));

        menuItem19.setText("Info");
        menuItem19.setFont(schrift);
        menuItem19.setMnemonic('I');
        menuItem19.addActionListener(new SN_Menu_mIInfo_actionAdapter(this));

        mIAbs.setText("Absender..");
        mIAbs.setFont(schrift);
        mIAbs.addActionListener(new SN_Menu_mIAbs_actionAdapter(this));
        mIDrucken.setEnabled(false);
        mIDrucken.setMnemonic('D');
        mIDrucken.setText("Drucken");
        mIDrucken.setFont(schrift);
        mIDrucken.addActionListener(new SN_Menu_mIDrucken_actionAdapter(this));
        // The bar itself gets the shared font as well.
        setFont(schrift);
        menuItem18.setFont(schrift);
        menuItem17.setFont(schrift);
        menuItem16.setFont(schrift);
        mIVorschau.setText("Druckvorschau");
        mIVorschau.setFont(schrift);
        mIVorschau.addActionListener(new SN_Menu_mIVorschau_actionAdapter(this));
        mIVorschau.setEnabled(false);
        mISchliessen.setEnabled(false);
        mISchliessen.setText("Schliessen");
        mISchliessen.setFont(schrift);
        // Close forwards through an anonymous listener instead of an adapter class; both routes
        // end in a handler method of this class.
        mISchliessen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mISchliessen_actionPerformed(e);
            }
        });
        //Menue zusammensetzen
        mDatei.add(menuItem1);
        mDatei.add(mIOpen);
        mDatei.add(mISchliessen);
        mDatei.add(menuItem4);
        mDatei.addSeparator();
        mDatei.add(mIDrucken);
        mDatei.add(mIVorschau);
        mDatei.add(mIPrtPar);
        mDatei.addSeparator();
        mDatei.add(mIQuit);
        mBearb.add(menuItem8);
        mBearb.add(menuItem9);
        mBearb.addSeparator();
        mBearb.add(mICut);
        mBearb.add(mICopy);
        mBearb.add(mIPaste);
        mBearb.addSeparator();
        mBearb.add(menuItem13);
        mBearb.add(mIDel);
        mBearb.add(mIParam);
        mNachricht.add(mIAbs);
        mNachricht.addSeparator();
        // Items after the separator come from the INI file, so this menu's length depends on the
        // MENUE section.
        eintragenKdo(mNachricht);
        mHilfe.add(menuItem19);
        add(mDatei);
        add(mBearb);
        add(mNachricht);
        add(mHilfe);
    }

    // Zur Ankopplung an die IniFile. Hier erfolgt die Erzeugung der Eintraege ins
    // Menue. Das Programm, das dem Menueeintrag zugeordnet ist, wird als string
    // uebergeben und dann im Hauptprogramm ausgefuehrt.
    public void eintragenKdo(JMenu menue) {
        // Each key of section MENUE becomes one item: its label is the key's value and its action
        // command is the key itself, so mIKdo_actionPerformed gets the key back. Example: key
        // "prog1" with value "Liste" shows "Liste", and choosing it calls starteKdo("prog1"). An
        // empty key array adds no items.
        IniFile iDat = meineNachrInfo.gibParamFile();
        String eintrag[] = iDat.getVariables("MENUE");   /* Alle Eintraege abfragen */
        for(int i=0; i<eintrag.length; i++) {
            JMenuItem  menuItem     = new JMenuItem();
            menuItem.setText(iDat.getValue("MENUE",eintrag[i]));
            menuItem.setFont(schrift);
            menuItem.addActionListener(new SN_Menu_miKdo_actionAdapter(this));
            menuItem.setActionCommand(eintrag[i]);               /* Eintrag als ActionCommand weiterreichen */
            menue.add(menuItem);
        }
    }

    private void schliessen(boolean willSchliessen) {
        // The save question runs first, while the current message is still in place, before the
        // title is restored and the window is reset.
        meineNachrInfo.gibMeister().frageSpeichern(true);
        meineNachrInfo.gibAFabrik().gibFrame().setTitle(
        meineNachrInfo.gibUFabrik().cTitel);
        meineNachrInfo.gibPFabrik().resetFenster(willSchliessen);
        // These items apply only to an open message, so they are disabled in every close, whether
        // from the close item or from opening another message.
        mISpeicher.setEnabled(false);
        mIDrucken.setEnabled(false);
        mIVorschau.setEnabled(false);
        mIAntwort.setEnabled(false);
        mISchliessen.setEnabled(false);
    }

    public void mIOpen_actionPerformed(ActionEvent e) {
        // Closing first means the user is asked to save the current message before openFile
        // replaces it.
        schliessen(false);
        boolean ok = meineNachrInfo.gibMeister().openFile();
        // Items are enabled and a display is built only when openFile reports success; on failure
        // the items stay as schliessen left them.
        if(ok) {
            // The answer item follows the flag set through setzeZeigeAntwort rather than always
            // being enabled.
            mIAntwort.setEnabled(this.antwortStatus);
            mIDrucken.setEnabled(true);
            mIVorschau.setEnabled(true);
            mISchliessen.setEnabled(true);
            try {
                // If building the display fails, the error is shown but the items enabled above
                // stay enabled.
                dAnz = new SN_Datenanzeigung(meineNachrInfo.gibStruktName(),
                meineNachrInfo.gibDatenName(),
                meineNachrInfo.gibWerteName(),
                meineNachrInfo.gibUFabrik());
                // The display runs on its own thread, which also calls Abschluss when it is done.
                AnzThread aT = new AnzThread(dAnz, meineNachrInfo);
                aT.start();
            }
            catch(Exception ex) {
                ex.printStackTrace();
                errorDlg.zeigeFehlerdialog(ex.getMessage(), cvsId );
            }
        }
    }

    //optionen einstellen
    void mIParam_actionPerformed(ActionEvent e) {
        // Modal dialog owned by the main frame, centred on the screen before it is shown.
        SN_PrintArtDlg PrintArtDlg = new SN_PrintArtDlg(
        meineNachrInfo.gibAFabrik().gibFrame(), "Optionen", true);
        Toolkit t = Toolkit.getDefaultToolkit();
        Dimension d = t.getScreenSize();
        // Centring example: a screen 1024 wide and a dialog 400 wide give x = (1024 - 400) / 2 =
        // 312; y is found the same way.
        PrintArtDlg.setLocation((d.width - PrintArtDlg.getSize().width) / 2,
        (d.height - PrintArtDlg.getSize().height) / 2);
        // Values are set before setVisible because a modal dialog blocks in setVisible until it is
        // closed.
        PrintArtDlg.setzeVal(this.meineNachrInfo);
        PrintArtDlg.setVisible(true);
    }

    void mIQuit_actionPerformed(ActionEvent e) {
        meineNachrInfo.gibMeister().beendeProg();
    }

    public void mIInfo_actionPerformed(ActionEvent e) {
        meineNachrInfo.gibMeister().ueberDialog(true);
    }

    //ausschneiden
    void mICut_actionPerformed(ActionEvent e) {
        // The focus owner is cast to java.awt.TextComponent, so cut works only while an AWT text
        // field or text area holds focus.
        TextComponent tc = (TextComponent) meineNachrInfo.gibAFabrik().gibFrame().getFocusOwner();
        StringSelection contents = new StringSelection(tc.getSelectedText());
        clipboard.setContents(contents, this);
        StringBuffer sb = new StringBuffer(tc.getText());
        // The text is rebuilt without the selected range. Example: "abcdef" with selection 2 to 4
        // puts "cd" on the clipboard and leaves "abef".
        sb.delete(tc.getSelectionStart(), tc.getSelectionEnd());
        tc.setText(sb.toString());
    }

    //kopieren
    void mICopy_actionPerformed(ActionEvent e) {
        // Copy uses the same focus-owner cast as cut but changes only the clipboard, not the text.
        StringSelection contents =
        new StringSelection(((TextComponent) meineNachrInfo.gibAFabrik().gibFrame().getFocusOwner()).
        getSelectedText());
        clipboard.setContents(contents, this);
    }

    //einfuegen
    void mIPaste_actionPerformed(ActionEvent e) {
        String st = "";
        // This object is passed as the requestor when the clipboard contents are fetched.
        Transferable contents = clipboard.getContents(this);
        try {
            // If the clipboard holds no string, the error is reported and the field stays as it is.
            st = (String) contents.getTransferData(DataFlavor.stringFlavor);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            errorDlg.zeigeFehlerdialog(ex.getMessage(), cvsId );
            return;
        }
        // The text goes in at the caret, in place of the selection if there is one.
        TextComponent tc = (TextComponent) meineNachrInfo.gibAFabrik().gibFrame().getFocusOwner();
        StringBuffer sb = new StringBuffer(tc.getText());
        // Example: text "abef" with the caret at 2 and no selection (start = end = 2); pasting
        // "cd" gives "abcdef".
        sb.replace(tc.getSelectionStart(), tc.getSelectionEnd(), st);
        tc.setText(sb.toString());
    }

    //loeschen
    void mIDel_actionPerformed(ActionEvent e) {
        // Delegates to cut, so the removed selection also lands on the clipboard.
        mICut_actionPerformed(e);
    }

    // ClipboardOwner-Schnittstelle
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    // Dialog fuer den Meldungsaustausch anzeigen
    void mIAustausch_actionPerformed(ActionEvent e) {
        // The exchange dialog is modal and owned by the main frame; unlike the other dialogs here
        // it is shown without being centred.
        MQSDlg mD = new MQSDlg(this.meineNachrInfo.gibAFabrik().gibFrame(),"Meldungsaustausch",true);
        mD.setVisible(true);
    }

    public void zeigeSpeicher(boolean b) {
        // Enables or disables the save item from outside this class.
        mISpeicher.setEnabled(b);
    }

    public void setzeZeigeAntwort(boolean b) {
        // Only the stored flag changes; the answer item's current state stays as it is until the
        // next successful open reads the flag.
        antwortStatus = b;
    }

    public boolean gibZeigeAntwort() {
        // Returns the flag that the next successful open uses for the answer item.
        return antwortStatus;
    }

    // Ruft das mit Aktion-Command uebergebene Programm auf
    void mIKdo_actionPerformed(ActionEvent e) {
        // The action command is the MENUE key set in eintragenKdo, not the visible label, so
        // starteKdo receives the key.
        meineNachrInfo.starteKdo(e.getActionCommand());
    }

    //absender ändern
    void mIAbs_actionPerformed(ActionEvent e) {
        SN_PartnerDlg partnerDlg = new SN_PartnerDlg(
        meineNachrInfo.gibAFabrik().gibFrame(),
        "Absenderdaten pflegen", true, meineNachrInfo);
        Toolkit t = Toolkit.getDefaultToolkit();
        Dimension d = t.getScreenSize();
        partnerDlg.setLocation((d.width - partnerDlg.getSize().width) / 2,
        (d.height - partnerDlg.getSize().height) / 2);
        partnerDlg.setzeVal(this.meineNachrInfo);
        partnerDlg.setVisible(true);
    }

    //Druckereinstellungen
    void mIPrtPar_actionPerformed(ActionEvent e) {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        // The first use starts from the printer job's default page; later uses start from the last
        // chosen format.
        if(pageFormat == null)
        pageFormat = printJob.defaultPage();
        // pageDialog returns the original format when the user cancels, so a cancel keeps the
        // previous setting.
        pageFormat = printJob.pageDialog(pageFormat);
    }

    // Ausgabe //
    // Druckvorschau
    void mIVorschau_actionPerformed(ActionEvent e) {
        // Preview uses the display from the last open, falling back to dErf; the thread gets true
        // for preview.
        SN_Datenanzeigung dX = dAnz;
        if(dX == null) {
            dX = dErf;
        }
        DruckThread aT = new DruckThread(dX, meineNachrInfo,true);
        aT.start();
    }

    // drucken
    void mIDrucken_actionPerformed(ActionEvent e) {
        // Printing picks its display the same way as preview but passes false to the thread.
        SN_Datenanzeigung dX = dAnz;
        if(dX == null) {
            dX = dErf;
        }
        DruckThread aT = new DruckThread(dX, meineNachrInfo,false);
        aT.start();
    }

    void mISchliessen_actionPerformed(ActionEvent e) {
        // Closing from the menu passes true to the window reset, while the close done before an
        // open passes false.
        schliessen(true);
    }
}
