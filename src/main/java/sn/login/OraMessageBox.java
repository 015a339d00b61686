package sn.login;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 *  Diese Klasse ist für sich alleine genommen unnötig, d.h. sie ist nur ein Container, damit
 *  man nicht ständig einzelne Meldungstexte eintragen muß, sondern nur auf bestimmte
 *  statische Namen referenzieren muß.
 */

public class OraMessageBox
{
  /** einige statische Voraussetzungen */
  public static final String DB_CONNECTION = "DB-Connection";
  /**
   * OraConnection writes the same texts as literals, so changing them here does not change those
   * messages.
   */
  public static final String CONNECTION_FEHLER = "DB-Connection schlug fehl !";
  public static final String CONNECTION_FEHLT = "DB-Connection fehlt !";
  public static final String ROLLE_FEHLER = "Rolle konnte NICHT gesetzt werden !";
  public static final String SCHEMA_FEHLER = "Schema konnte NICHT gesetzt werden !";
  public static final String PASSWORT_FEHLER = "Passwort konnte NICHT geändert werden !";
  public static final String PASSWORT_OK = "Neues Passwort wurde gesetzt !";
  public static final String PASSWORT_UNGUELTIG = "Passwort ungültig !";
  public static final String PASSWORT_KONTROLLE = "Ungültige Eingabe !";
  public static final String CONNECTION_OK = "Connection hergestellt !";
  public static final String FEHLER_UNBEKANNT = "Fehler unbekannt !";
  public static final String PARAMETER_FEHLT = "Parameter nicht vorhanden !";
  /**** finale Konstanten ***
   *  ERROR_MESSAGE const Fehler-Meldung
   *  INFORMATION_MESSAGE const Informations-Meldung
   *  WARNING_MESSAGE const Warn-Meldung
   *  QUESTION_MESSAGE const Fragen-Meldung
   *  PLAIN_MESSAGE const Plain-Meldung => no icon
   **/
  public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;
  /**
   * Aliases of the JOptionPane message types, so callers can pass them without importing
   * JOptionPane.
   */
  public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
  public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
  public static final int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;
  public static final int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;

  /**
   *  Statische Methode, die an allen anderen FUC'n Ausgaben durchführen kann<br>
   *
    * @param dialog owning JDialog
    * @param titel Titel des Fensters
    * @param fehlerText Meldungstext
    * @param icon JOptionPane Icon
   */
  public static final void showMessage(JDialog dialog, String titel, String fehlerText, int icon)
  {

    // Modal: the call blocks until the user closes the box. With a null dialog, JOptionPane uses a
    // default frame as owner.
    JOptionPane.showMessageDialog(dialog,
      fehlerText,	
      titel,
      icon);
   }
}
