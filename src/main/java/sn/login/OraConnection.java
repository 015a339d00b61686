/*
 * Opens and manages one Oracle JDBC connection for the login dialogs. newConnection loads the
 * driver class, connects with the given credentials and notes whether the server warned that the
 * password will expire. Failures are shown as message dialogs instead of being thrown, so callers
 * test getConnection() for null. The stored user and password feed setNewPassword, which issues
 * ALTER USER on the open connection. setRole and setSchema also need that connection, and like
 * setNewPassword they return 0 for success and 1 for failure.
 */
package sn.login;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import sn.hilfsklassen.PwVerschluesselung;

/**
 *  Diese Klasse ist für das Erstellen der Datenbank-Connection zuständig.
 */
public class OraConnection
{
  /** Connection **/
  private String dataBaseUrl = "";
  private String driver = "";
  private Statement statement = null;
  private Connection connection = null;
  /**
   * True after a login whose first warning carried error code 28002 or 28011, which the code
   * treats as a password-expiry warning; every newConnection resets it.
   */
  private boolean bGrace = false;
  private JDialog dialog;
  private String password;
  private String user;

  public OraConnection(String dataBaseUrl, String driver, JDialog dialog)
  {
    this.dataBaseUrl = dataBaseUrl;
    this.driver = driver;
    this.dialog = dialog;
  }

  public OraConnection(String dataBaseUrl, String driver, String user, String password)
  {
    this(dataBaseUrl, driver, null);
  }

  /**
   *  Connection aufbauen
   *
   *  @param user Benutzer (eingeloggt)
   *  @param password Passwort für User (eingeloggt)
   */
  public void newConnection(String user, String password)
  {
    this.user = user;
    this.password = password;
    bGrace = false;

    try
    {
      // Loading the driver class registers it with DriverManager; a missing class ends in the
      // ClassNotFoundException branch below.
      Class.forName(driver);
      connection = DriverManager.getConnection(dataBaseUrl, user, password);

      // Warnung zum Passwortablauf prüfen
      SQLWarning sqlw = connection.getWarnings();
      // Only the first warning of the chain is inspected.
      if (sqlw != null)
        if (sqlw.getErrorCode() == 28002 || sqlw.getErrorCode() == 28011)
          bGrace = true;
    } catch (SQLException e)
    {
      // Error code 1017 is reported as a wrong user/password pair, and every other SQLException
      // shows the driver's message. In both cases the connection field keeps its previous value.
      if (e.getErrorCode() == 1017)
        OraMessageBox.showMessage(dialog, "DB-Connection", "Falsche Benutzer/Passwort-Kombination.\nBitte korrigieren Sie die Eingabe.",
          JOptionPane.ERROR_MESSAGE);
      else
        OraMessageBox.showMessage(dialog, "DB-Connection", "DB-Connection schlug fehl !" + "\n" + e.getMessage(),
          JOptionPane.ERROR_MESSAGE);
    } catch (ClassNotFoundException e)
    {
      OraMessageBox.showMessage(dialog, "DB-Connection", e.getMessage(), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   *  Connection erfragen
   */
  public Connection getConnection()
  {
    return (connection);
  }

  /**
   *  Neues Passwort setzen
   *
    * @param newPassword neues Passwort
    * @return int Return-Code: 0=ok, 1=nok
   */
  public int setNewPassword(String newPassword)
  {
    int rc = 0;

    // With an empty stored user or password, nothing is executed and 0 is returned.
    if (user.equals("") || password.equals(""))
      return(rc);

    // Connection fehlt ?
    if (connection == null)
    {
      OraMessageBox.showMessage(dialog, "DB-Connection", "DB-Connection fehlt !", JOptionPane.ERROR_MESSAGE);
      return(1);
    }

    // Oracle erlaubt keine doppelten Anführungszeichen in Benutzernamen und Passwörtern
    if (enthaeltAnfuehrungszeichen(user) || enthaeltAnfuehrungszeichen(newPassword)
        || enthaeltAnfuehrungszeichen(password))
    {
      OraMessageBox.showMessage(dialog, "DB-Connection", "Passwort ungültig !", JOptionPane.ERROR_MESSAGE);
      return(1);
    }

    try (Statement statement = connection.createStatement())
    {
      // Quoted Oracle identifiers are case-sensitive, so the user name is upper-cased, with
      // Locale.ROOT so a Turkish default locale cannot map 'i' to a dotted capital; REPLACE hands
      // over the current password.
      String sql = "ALTER USER \"" + user.toUpperCase(Locale.ROOT) + "\" IDENTIFIED BY \"" + newPassword + "\" REPLACE \"" + password + "\"";

      statement.execute(sql);
      OraMessageBox.showMessage(dialog, "DB-Connection", "Neues Passwort wurde gesetzt !", JOptionPane.INFORMATION_MESSAGE);
      // The stored password changes only after the statement succeeded, so a later reconnect uses
      // the new one.
      setPassword(newPassword);
    } catch (Exception e)
    {
      // After a failure the connection is closed, so the caller must log in again before any
      // further call.
      schliesseConnection();
      OraMessageBox.showMessage(dialog, "DB-Connection", e.toString(), JOptionPane.ERROR_MESSAGE);
      return(1);
    }

    return(rc);
  }

  private static boolean enthaeltAnfuehrungszeichen(String s)
  {
    return (s != null && s.indexOf('"') >= 0);
  }

  /**
   *  Schliesst die aktuelle Connection spätestens beim Beenden des Programms
   */
  public void schliesseConnection()
  {
    try
    {
      if (statement != null)
        statement.close();
      // Any exception here, including one from a connection that was never opened, is swallowed
      // without a message.
      if (!connection.isClosed())
        connection.close();
    }
    // bewusst keine Fehlerausgabe
    catch (Exception e){}
  }

  /**
   *  Gibt einen Hinweis zurück, ob es im Grace Period ist
   *
    * @return boolean Ablaufwarnung
   */
  public boolean gibWarnung()
  {
    return(bGrace);
  }

  public String getDataBaseUrl()
  {
    return dataBaseUrl;
  }

  public String getPassword()
  {
    return password;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public void closeConnection()
  {
    if (connection != null)
    {
      try
      {
        connection.close();
      } catch (SQLException e)
      {
        OraMessageBox.showMessage(dialog, "DB-Connection", e.toString(), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   *  Setzt die Oracle-Rolle, bei vorhandenem Passwort mit dessen entschlüsselter Form
   *
    * @param role Name der Rolle
    * @param atvRoleDialogPasswort verschlüsseltes Passwort der Rolle
    * @return int Return-Code: 0=ok, 1=nok
   */
  public int setRole(String role, String atvRoleDialogPasswort)
  {
    if (connection == null)
    {
      return(1);
    }

    try (Statement statement = connection.createStatement())
    {
      PwVerschluesselung pwv = new PwVerschluesselung();
      String sql;
      String pwe = pwv.entschluesseln(atvRoleDialogPasswort);

      // With an empty decrypted password, the statement is issued without IDENTIFIED BY.
      if (pwe.equals(""))
        sql = "SET ROLE " + role;
      else
        sql = "SET ROLE " + role + " IDENTIFIED BY " + pwe;
      statement.executeUpdate(sql);
      return(0);
    } catch (Exception e)
    {
      OraMessageBox.showMessage(dialog, "DB-Connection", e.toString(), JOptionPane.ERROR_MESSAGE);
      return(1);
    }
  }

  /**
   *  Ändert das Schema
   */
  public int setSchema(String schema)
  {    
    if (connection == null)
    {
      return(1);
    }
    
    try (Statement statement = connection.createStatement())
    {
      // Changes only the default schema for unqualified object names in this session; the
      // logged-in user stays the same.
      String sql = "ALTER SESSION SET CURRENT_SCHEMA = " + schema;
      statement.executeUpdate(sql);
      return(0);
    } catch (Exception e)
    {
      OraMessageBox.showMessage(dialog, "DB-Connection", e.toString(), JOptionPane.ERROR_MESSAGE);
      return(1);
    }
    
  }
}
