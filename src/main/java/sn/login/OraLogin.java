/*
 * Modal login dialog that produces an OraConnection. The constructor ends with setVisible(true) on
 * a modal dialog, so it returns only after the dialog is closed; the caller then reads
 * getConnection() or getOraConnection(). Pressing Enter in either field or clicking OK tries to
 * connect. Success closes the dialog, and a failure leaves it open after OraConnection's error
 * box. The password button runs the change dialog and then closes, and Abbrechen ends the whole
 * program.
 */
package sn.login;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Diese Klasse ist für das Login zuständig.<br>
 * Zusätzlich wird bei Bedarf das Passwort geändert
 */
public class OraLogin extends JDialog
{
  /**
   * Holds this dialog so the listeners and OraPassword can use it as the owner window.
   */
  JDialog dialog = null;
  /**
   * Connection zur Datenbank
   */
  private OraConnection oraConnection = null;

  /**
   * Dialog zur Passwortänderung
   */
  private OraPassword oraPassword = null;

  /**
   * User
   */
  private JTextField txtUser = new JTextField("");

  /**
   *  Passwort
   */
  private JPasswordField txtPassword = new JPasswordField("");

  private static final String TITEL = "Datenbank-Anmeldung";
  private static final String EINGABEAUFFORDERUNG = "Bitte Benutzer und Passwort eingeben !";
  private static final String BENUTZER = "Benutzer: ";
  private static final String PASSWORT = "Passwort: ";
  
  public OraLogin(String dataBaseUrl, String driver)
  {
    dialog = this;
    oraConnection = new OraConnection(dataBaseUrl, driver, this);
    // A null layout means every component below is placed by its absolute setBounds rectangle.
    getContentPane().setLayout(null);
    setSize(new Dimension(455, 220));
    setTitle(TITEL);
    setModal(true);
    setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 125,
      Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 75);

    // Hinweisfeld
    JLabel lblHinweis = new JLabel(EINGABEAUFFORDERUNG);

    lblHinweis.setBounds(130, 20, 300, 20);
    getContentPane().add(lblHinweis);

    // Feld Benutzer
    JLabel lblUser = new JLabel(BENUTZER);

    lblUser.setBounds(20, 60, 160, 20);
    getContentPane().add(lblUser);
    txtUser.setBounds(100, 60, 260, 20);
    // Vordefinierten User übernehmen
    txtUser.setText(System.getProperty("user.name").toLowerCase());
    // On the first focus gain the field passes focus onward, so typing starts in the next field.
    // The resulting focusLost removes the listener, so later clicks into the user field keep
    // focus.
    txtUser.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
        txtUser.transferFocus();
      }

      public void focusLost(FocusEvent e)
      {
        txtUser.removeFocusListener(this);
      }
    });
    // Anmeldung per Enter-Taste ohne Mausklick
    txtUser.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
          newConnection();
      }
    });
    getContentPane().add(txtUser);
    // Feld Passwort
    JLabel lblPassword = new JLabel(PASSWORT);

    lblPassword.setBounds(20, 90, 160, 20);
    getContentPane().add(lblPassword);
    txtPassword.setBounds(100, 90, 260, 20);
    // Eingabe des Passwortes ohne Mausklick
    txtPassword.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
          newConnection();
      }
    });
    getContentPane().add(txtPassword);

    // Button OK
    JButton bOk = new JButton("OK");

    bOk.setBounds(20, 130, 135, 20);
    bOk.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        newConnection();
      }
    });
    getContentPane().add(bOk);

    // Button Neues Passwort
    JButton bPw = new JButton("Passwort ändern");

    bPw.setBounds(160, 130, 135, 20);
    bPw.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        changePassword();
        // The login dialog closes after the change dialog whatever its outcome, so getConnection()
        // reflects only what OraPassword left in the connection.
        endDialog();
      }
    });
    getContentPane().add(bPw);
   
    // Button Close
    JButton cmdClose = new JButton("Abbrechen");

    cmdClose.setBounds(300, 130, 135, 20);
    cmdClose.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Ends the JVM, not just the dialog.
        System.exit(0);
      }
    });
    getContentPane().add(cmdClose);

    setVisible(true);
  }

  /**
   *  Vergibt neue Connection
   */
  public void newConnection()
  {
    oraConnection.newConnection(txtUser.getText(), new String(txtPassword.getPassword()));
    // A non-null connection counts as a successful login; otherwise the dialog stays open for
    // another try.
    if (oraConnection.getConnection() != null)
    {
      // Wiederholung des Passwortes fordern, wenn Passwort bald abläuft
      if (oraConnection.gibWarnung())
      {
        // OraPassword gets the warning text and this dialog as owner; the OraConnection it returns
        // replaces the current one.
        oraPassword = new OraPassword(oraConnection,"ACHTUNG: Passwort läuft ab !", dialog);
        oraConnection = oraPassword.gibConnection();
      }
      endDialog();
    }
  }

  /**
   * Gibt Connection weiter
   */
  public Connection getConnection()
  {
    // Returns null as long as no login has succeeded on the current OraConnection.
    return (oraConnection.getConnection());
  }

  /**
   * Connection schließen
   */
  public void closeConnection()
  {
    oraConnection.closeConnection();
  }

  /**
   * Dialog für Passwortwechsel
   */
  private void changePassword()
  {
    // The typed credentials are copied first because setNewPassword uses the stored user and
    // password for its ALTER USER statement.
    oraConnection.setUser(txtUser.getText());
    oraConnection.setPassword(new String(txtPassword.getPassword()));
    oraPassword = new OraPassword(oraConnection,"", dialog);
    oraConnection = oraPassword.gibConnection();
  }

  /**
   * Dialog beenden
   */
  private void endDialog()
  {
    setVisible(false);
    dispose();    
  }

  /**
   * @return oraConnection OraConnections-Objekt
   */
  public OraConnection getOraConnection()
  {
    return oraConnection;
  }
}
