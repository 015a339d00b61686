package sn;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**<b>Klasse ValidationErrorHandler</b>: gibt jede Meldung der Schema-Validierung mit Zeile und
 * Spalte auf der Standardausgabe aus und setzt die Validierung fort (nur fatale Fehler brechen ab).
 */
public class ValidationErrorHandler implements ErrorHandler {

  public void warning(SAXParseException e) {
    melde("Warnung", e);
  }

  public void error(SAXParseException e) {
    melde("Fehler", e);
  }

  public void fatalError(SAXParseException e) {
    melde("Fataler Fehler", e);
  }

  private void melde(String art, SAXParseException e) {
    System.out.println(art + " in Zeile " + e.getLineNumber() + ", Spalte " + e.getColumnNumber()
        + (e.getSystemId() == null ? "" : " (" + e.getSystemId() + ")") + ": " + e.getMessage());
  }
}
