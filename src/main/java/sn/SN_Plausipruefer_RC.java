/*
 * Carries the outcome of one plausibility check to callers through SN_PlausipruefungI_Ergebnis:
 * two flags, an optional exception, the error list, and the captured output and error text. The
 * constructor sets all six values. The two protected setters let SN_Plausipruefer, in the same
 * package, replace the text fields after the check has run.
 */
package sn;

import sn.external_interface.SN_PlausipruefungI_Ergebnis;
import sn.external_interface.SN_PlausipruefungI_FehlerListe;
import sn.hilfsklassen.SN_FehlerListe;

/**
 * Rueckgabeelemente der Plausi-Prüfung
 */
public class SN_Plausipruefer_RC implements SN_PlausipruefungI_Ergebnis {
  
  // Pruefergebnis: fehlerfrei oder nicht
  private boolean fehlerfrei;
  
  // Abbruch wegen irgendwelcher Fehler 
  private boolean abbruch;
  
  // Optionale gefangene Exception
  private Exception thrownException;
  
  // Prüffehler
  private SN_FehlerListe fehlerliste;
  
  // Plausiprüfer-Output
  private String outString;
  
  // Plausiprüfer-Error
  private String errString;

  /**
   * Rückgabeelemente der Plausi-Prüfung
   */
  public SN_Plausipruefer_RC(boolean fehlerfrei,
             boolean abbruch,
             Exception thrownException,
             SN_FehlerListe fehlerliste,
             String outString,
             String errString) {
    super();
    
    this.fehlerfrei = fehlerfrei;
    this.abbruch = abbruch;
    this.thrownException = thrownException;
    this.fehlerliste = fehlerliste;
    this.outString = outString;
    this.errString = errString;
  }

  @Override
  public boolean isFehlerfrei() {
    return fehlerfrei;
  }

  @Override
  public boolean isAbbruch() {
    return abbruch;
  }

  @Override
  public Exception getThrownException() {
    return thrownException;
  }

  @Override
  public SN_PlausipruefungI_FehlerListe getFehlerliste() {
    // Null when the check stopped before an error list was produced.
    return fehlerliste;
  }

  @Override
  public String getOutString() {
    return outString;
  }

  @Override
  public String getErrString() {
    return errString;
  }

  /**
   * Called after construction, so the text captured during the check overrides the value given to
   * the constructor.
   */
  protected void setOutString(String outString) {
    this.outString = outString;
  }

  protected void setErrString(String errString) {
    this.errString = errString;
  }

}
