package sn;

/**<b>Klasse XsdValidationLoggingErrorHandler</b>: Fehlerausgabe von XsdValidation,
 * wie ValidationErrorHandler: jede Meldung mit Zeile und Spalte, die Validierung laeuft weiter.
 */
public class XsdValidationLoggingErrorHandler extends ValidationErrorHandler {
}
