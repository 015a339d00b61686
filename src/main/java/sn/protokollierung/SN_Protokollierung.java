package sn.protokollierung;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import sn.SN_GDVNachrichtenverarbeiter;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.PwVerschluesselung;

/**
 * Schreibt Nachrichtendaten in eine Datenbank-Tabelle und liest einzelne Felder daraus wieder aus.
 * Die Klasse arbeitet transaktionslos.
 */
public class SN_Protokollierung {

  //+++ Versionsnummer +++
  public static final String cvsId =
    "$Id: SN_Protokollierung.java";
  //--- Versionsnummer ---

  //++++++++++++++++++++++++++++++++++++++++++ Konstanten +++++++++++++++++++++++++++++++++++++
  public static final int modulcode = 5;

  /** Die maximale Laenge f&uuml;r die Ordnungsnummer in der Tabelle */
  public static final int ORNUNGSNUMMER_MAX_LNG = 50;

  //++++++++++++++++++++++++++++++++++++++++ private Daten ++++++++++++++++++++++++++++++++++++++

  /**DB-Daten: Treiber*/
  String treiber= "";

  /**DB-Daten: Name der Eintrags-Tabelle*/
  String tabellenname = "";

  /**DB-Daten: URL*/
  String urlDB        = "";

  /**DB-Daten: Schema*/
  String schema   = "";

  /**DB-Daten: User*/
  String user         = "";

  /** DB-Daten: Passwort */
  String passwort = "";  

  /**DB-Verbindung*/
  Connection connection;

  /**DB-Verbindung der Anmeldung (setzeConnection), bleibt offen*/
  Connection anmeldung = null;

  /**erstellt Anweisungsobjekte*/
  Statement  statement = null;

  /** verfahren ist hier eine Abkürzung für SG, Sachgebiet (KFZ, LEB, ...) **/
  String verfahren  = " ";

  /**zur Identifizierung der Nachrichtendaten (an welchem Rechner wurde die Nachricht verarbeitet?)*/
  String ipNummer    = "000";   
  
  /** Feld 'USachgebiet' in GDV */
  String uSg   = " ";

  /** SEPA GDV-Teil-Protokollierung für die PB Senderadresse (MandantenNr) 
    *  und PB Empfängeradresse (hier: KVU) immer herausschreiben
    */
  boolean sseDLPNRprotImmer = false;

  //++++++++++++++++++++++++++++++++ Methoden public oeffentlich ++++++++++++++++++++++++++++++++
  /**
   * erzeugt ein Objekt der Klasse, zum Interface mit der Datenbank, ACHTUNG bei Schreiben in die DB
   *           ist auch bereits zu Beginn die Angabe der SG (wie LEB, FBD, ...) noetig!
   * @param   iniDatei Parameter aus aufrufender Klasse
   */
  public SN_Protokollierung(IniFile iniDatei) throws Exception
  {
        
    // hole alle relevanten Infos aus der ini-Datei
    tabellenname   = iniDatei.getValue("PROTOKOLLIERUNG", "TABELLENNAME"); 
    treiber        = iniDatei.getValue("PROTOKOLLIERUNG", "TREIBER");
    schema     = iniDatei.getValue("PROTOKOLLIERUNG", "SCHEMA");
    user           = iniDatei.getValue("PROTOKOLLIERUNG", "USER");
    
    String pw = iniDatei.getValue("PROTOKOLLIERUNG", "PASSWORT");
    PwVerschluesselung pwv = new PwVerschluesselung();
    passwort = pwv.entschluesseln(pw);   
           
    urlDB          = iniDatei.getValue("PROTOKOLLIERUNG", "URLDB");
    verfahren      = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "SG");    
    // verfahren and uSg start from the same SG entry. uSg is later replaced by the uSachgebiet
    // passed to aktualisiereEintrag.
    uSg            = iniDatei.getValue("GDVNACHRICHTENVERARBEITER", "SG");

    // SEPA GDV-Teil-Protokollierung für die PB Senderadresse (MandantenNr) 
    //  und PB Empfängeradresse (hier: KVU) immer herausschreiben ---------------------------------
    String s = iniDatei.getValue("PROTOKOLLIERUNG", "SSE_PROT_DLPNR");  
    // Any case of "ja" enables permanent DLPNR logging. Any other value leaves it off.
    if ("JA".equals(s.toUpperCase())) {
        sseDLPNRprotImmer = true;
    }
    
    // Missing configuration raises "0001". USER and PASSWORT are not checked here.
    if(urlDB.length() == 0||tabellenname.length() == 0||treiber.length() == 0||verfahren.length() == 0||
       schema.length() == 0)
    {
      Exception e = new Exception("0001");
      throw e;
    }
    // The SG value must be 1 to 4 characters long.
    if(verfahren.length() > 4 || verfahren.length() < 1)
    {
      Exception e = new Exception("0001");
      throw e;
    }

    // A failed connect raises "0002" after closing whatever was opened. ipNummer is only set once
    // the connection works.
    if(oeffneConnection() != 0)
    {
      schliesseConnection();
      Exception e = new Exception("0002");
      throw e;
    }

    ipNummer = SN_GDVNachrichtenverarbeiter.getIpAppNr();
  }

  /** erzeugt ein Objekt der Klasse ohne DB-Daten, nur mit der IP-Nummer */
  public SN_Protokollierung() throws Exception  {
    // Without ini data the DB fields stay empty and no connection exists. Only the IP number is
    // set.
    ipNummer = SN_GDVNachrichtenverarbeiter.getIpAppNr();
  }
    
    

  /**
   * erst einmal in die Datenbank den Anfangszustand schreiben, im Fehlerfall wird eine WarnMeldung geschrieben
   * @param   archivname  String  : Unikater Nachrichtenidentifier bei Einlieferung an GDV-NV
   * @param   datum       String  : Eingangsdatum an GDV-NV
   * @param   uhrzeit     String  : Eingangsuhrzeit an GDV-NV
   * @param   nachrichtentyp
   *                      int     : z.B. Antragseingang freie Dynamik   (100) aus gdv24
   * @param   absender    String  : Absender laut GDV (20-stellig)
   * @param   empfaenger  String  : EmpfaengerLaut GDV (20-stellig)
   * @param   ordnungsnummer
   *                      String  : für Info "OrdNu"
   * @param   status      int     : Status laut Wert BearbZustand in gdv24MetadatenEingang
   * @param   statusbeschreibung  : z.B. der Name der UMA, ....
   * @return  int         RC0     : okay, sonst Fehlernummer
   */
  public final int schreibeEintrag(String archivname, String datum, String uhrzeit, int nachrichtentyp,
                                   String absender, String empfaenger, String ordnungsnummer, int status,
                                   String statusbeschreibung)
  {
    String erstellung = " ";
    String fachlichAbsender = " ";
    String fachlichEmpfaenger = " ";
    String artanfr = " ";
    String release = " ";
    String sqlOrdnungsnummer = null;

    // Rueckgabe-Code wird auf unbedenklich angenommen
    int rueckgabewert = 0;

    // Validation runs on the raw arguments, before the blank replacement below. On failure the
    // connection is closed and 3 is returned.
    if(pruefeWertebereich(archivname, datum, uhrzeit, nachrichtentyp, absender, empfaenger, ordnungsnummer,
                          status, statusbeschreibung) != 0) {
      schliesseConnection();
      rueckgabewert = 3;
      return rueckgabewert;
    }

    // connection wird geöffnet
    oeffneConnection();

    try {
      // erzeuge Statementobjekt
      statement = connection.createStatement();
    } catch (Exception e) {
      System.out.println("FEHLER: SQL-Exception : '" + e + "'");
      schliesseConnection();
      rueckgabewert = 4;
      return rueckgabewert;
    }

    //NULL wird im SQL-Statement ggf. illegal
    if(verfahren == null) {
      verfahren = " ";
    }
    
    if(absender == null) {
      absender = " ";
    }
    
    if(absender.length() == 0) {
      absender = " ";
    }
    
    if(empfaenger == null) {
      empfaenger = " ";
    }
    
    if(empfaenger.length() == 0) {
      empfaenger = " ";
    }
    
    if(ordnungsnummer == null) {
      ordnungsnummer = " ";
    }
    
    if(ordnungsnummer.length() == 0) {
      ordnungsnummer = " ";
    }
    
    if(statusbeschreibung == null) {
      statusbeschreibung = " ";
    }
    
    if(statusbeschreibung.length() == 0) {
      statusbeschreibung = " ";
    }
    
    // Null or empty values were already turned into " ", so an absent ordnungsnummer always ends
    // as "- NICHT DEFINIERT -". konvertiereString keeps that marker unchanged, because '-' is
    // mapped to '-'.
    sqlOrdnungsnummer = pruefeOrdnungsnummer(ordnungsnummer);
    sqlOrdnungsnummer = konvertiereString(sqlOrdnungsnummer);
    statusbeschreibung = konvertiereString(statusbeschreibung);

    // die uebergebenen Texte werden als Parameter gesetzt
    String sql = "INSERT INTO " + schema + "." + tabellenname + " (" +
                 "Archivname, Datum, Uhrzeit, Nachrichtentyp, Absender, " +
                 "Empfaenger, Ordnungsnummer, Status, Statusbeschreibung, Verfahren, " +
                 "Laenge, IPAdresse, Erstellung, Dauer, FachlichAbsender, " +
                 "FachlichEmpfaenger, Artanfr, Release, Anzahl" + ") values ( " +
                 "?, ";
    sql += "?, ";
    sql += "?, ";
    sql += "" + nachrichtentyp + ", ";
    sql += "?, ";
    sql += "?, ";
    sql += "?, ";
    sql += "" + status + ", ";
    sql += "?, ";
    sql += "'" + verfahren + "', ";
    // Laenge, Dauer and Anzahl start at 0, and Erstellung and the fachlich/Artanfr/Release columns
    // start as " ". aktualisiereEintrag fills them in later.
    sql += "" + 0 + ", "; //Länge
    sql += "'" + ipNummer + "', ";
    sql += "'" + erstellung + "', ";
    sql += "" + 0 + ", "; //Dauer
    sql += "'" + fachlichAbsender + "', ";
    sql += "'" + fachlichEmpfaenger + "', ";
    sql += "'" + artanfr + "', ";
    sql += "'" + release + "', ";
    sql += "" + 0 + ")";

    try {
      // führe SQL-Statement aus
      statement.close();
      PreparedStatement preparedStatement = connection.prepareStatement(sql);
      statement = preparedStatement;
      preparedStatement.setString(1, archivname);
      preparedStatement.setString(2, datum);
      preparedStatement.setString(3, uhrzeit);
      preparedStatement.setString(4, absender);
      preparedStatement.setString(5, empfaenger);
      preparedStatement.setString(6, sqlOrdnungsnummer);
      preparedStatement.setString(7, statusbeschreibung);
      preparedStatement.executeUpdate();
    } catch(Exception e) {
      System.out.println("FEHLER: SQL-Exception : '" + e + "' bei SQL-Statement '" + sql + "'");
      // schließe Statement und Connection
      schliesseConnection();
      rueckgabewert = 4;
      return rueckgabewert;
    }

    // schließe Statement und Connection
    schliesseConnection();
    return rueckgabewert;
  }

  /**
   * in die Datenbank den Eintrag komplettieren (Endzustand der Fachbearbeitung), im Fehlerfall wird eine
   * WarnMeldung geschrieben
   * @param   archivname  String  : Unikater Nachrichtenidentifier bei Einlieferung an GDV-NV
   * @param   empfaenger  String  : EmpfaengerLaut GDV (hier gemeint als empfangende Nachr'zentrale)
   * @param   status      int     : Status laut Wert BearbZustand in gdv24MetadatenEingang
   * @param   statusbeschreibung
   *                      String  : z.B. 'Fachbearbeiter war nicht da'
   * @param   laenge      int     : L&auml;nge des Nachrichtencontainers
   * @param   dauer       long    : Dauer der Nachrichtenverarbeitung in Sekunden
   * @param   nachrichtentyp
   *                      int     : z.B. Antragseingang freie Dynamik   (100) aus gdv24
   * @param   ordnungsnummer
   *                      String  : für Info "OrdNu" oder "VersNrNeu" im Ausnahmefall (ist 'nice to have')
   * @param   erstellung  String  : aus dem Nachrichtencontainer
   * @param   fachlichAbsender
   *                      String  : aus dem Nachrichtencontainer
   * @param   fachlichEmpfaenger
   *                      String  : aus dem Nachrichtencontainer
   * @param   uSachgebiet String  : aus dem CopaContainer
   * @param   artanfr     String  : aus dem Nachrichtencontainer
   * @param   release     String  : aus dem Nachrichtencontainer
   * @param   anzahl      int     : aus dem Nachrichtencontainer
   * @param   senderDLPNR
   *                      String  : vollständig, bei SEPA wichtig
   * @param   empfaengerDLPNR String  : vollständig, bei SEPA wichtig
   * @param   abrechnungVunr String : vollständig, Bei SEPA wichtig
   * @return  int         RC0     : okay, sonst Fehlernummer
   */
  public final int aktualisiereEintrag(String archivname, String empfaenger, int status, String statusbeschreibung,
                                       int laenge, long dauer, int nachrichtentyp, String ordnungsnummer,
                                       String erstellung, String fachlichAbsender, String fachlichEmpfaenger,
                                       String uSachgebiet, String artanfr, String release, int anzahl,
                                       String senderDLPNR, String empfaengerDLPNR, String abrechnungVunr)
  {
    // Rueckgabe-Code wird auf unbedenklich angenommen
    int rueckgabewert = 0;
    String empf1 = null;
    String sqlOrdnungsnummer = null;

    // The text is cut before validation so a long description does not fail the 255 check.
    // Example: 300 characters become the first 254.
    if(statusbeschreibung != null && statusbeschreibung.length() > 255) {
      statusbeschreibung = statusbeschreibung.substring(0, 254);
    }

    // Return codes: 3 = value out of range, 4 = SQL error or no matching row, 0 = row updated.
    if(pruefeWertebereich(archivname, empfaenger, status, statusbeschreibung, laenge, dauer, nachrichtentyp,
                          ordnungsnummer, erstellung, fachlichAbsender, fachlichEmpfaenger, uSachgebiet,
                          artanfr, release, anzahl, senderDLPNR, empfaengerDLPNR,abrechnungVunr)!= 0) 
    {
      schliesseConnection();
      rueckgabewert = 3;
      return rueckgabewert;
    }

    empf1 = empfaenger;
    
    // Unlike schreibeEintrag, this method does not call oeffneConnection. The connection must
    // already be open, otherwise createStatement fails and 4 is returned.
    try {
      // erzeuge Statementobjekt
      statement = connection.createStatement();
    } catch(Exception e) {
      // schließe Statement und Connection

      schliesseConnection();
      rueckgabewert = 4;
      return rueckgabewert;
    }

    // uSg is an instance field and keeps the last non-null uSachgebiet across calls. It starts as
    // the SG value from the ini file. It is written to the verfahren column (parameter 2), while
    // the WHERE clause still matches on the configured verfahren. Later hole* lookups must use the
    // uSachgebiet value.
    if (uSachgebiet!= null) {
        uSg = uSachgebiet;
    }

    if(uSg == null) {
      uSg = " ";
    }

    if (artanfr == null) {
        artanfr = " ";
    }

    if(empf1 == null) {
      empf1 = " ";
    }
    
    if(empf1.length() == 0) {
      empf1 = " ";
    }
    
    if(statusbeschreibung == null) {
      statusbeschreibung = " ";
    }
    
    if(statusbeschreibung.length() == 0) {
      statusbeschreibung = " ";
    }
    
    statusbeschreibung = konvertiereString(statusbeschreibung);
    
    if(ordnungsnummer == null) {
      ordnungsnummer = " ";
    }
    
    if(ordnungsnummer.length() == 0) {
      ordnungsnummer = " ";
    }
    
    sqlOrdnungsnummer = pruefeOrdnungsnummer(ordnungsnummer);
    sqlOrdnungsnummer = konvertiereString(sqlOrdnungsnummer);

    if(erstellung == null) {
      erstellung = " ";
    }
    
    if(erstellung.length() == 0) {
      erstellung = " ";
    }
    
    if(fachlichAbsender == null) {
      fachlichAbsender = " ";
    }
    
    if(fachlichAbsender.length() == 0) {
      fachlichAbsender = " ";
    }
    
    if(fachlichEmpfaenger == null) {
      fachlichEmpfaenger = " ";
    }
    
    if(fachlichEmpfaenger.length() == 0) {
      fachlichEmpfaenger = " ";
    }
   
    // Gesteuerte Ausgabe für SEPA 
    // SEPA: bei allen Verfahren (außer SSE) NIE SEPA Adressen in Archiv-DB sichern
    // bei SSE: Sicherung nur, wenn keine KVU vorhanden oder per Steuerung ja (immer)
    if (!"SSE".equals(verfahren)) {
        senderDLPNR = null;
        empfaengerDLPNR = null;
        abrechnungVunr = null;
    } else {
        if (abrechnungVunr != null && abrechnungVunr.length() > 3 &&
            !sseDLPNRprotImmer) {
            // es liegt ein KVU vor und die Protokollierung ist nicht auf immer = ja gesetzt
            senderDLPNR = null;
            empfaengerDLPNR = null;
        }
    }

    // The null replacement runs after the SEPA branch, so fields blanked there are written as a
    // single space, never as SQL NULL.
    if (senderDLPNR == null) {
        senderDLPNR = " ";
    }

    if (empfaengerDLPNR == null) {
        empfaengerDLPNR = " ";
    }

    if (abrechnungVunr == null) {
        abrechnungVunr = " ";
    }

    if (release == null) {
        release = " ";
    }
    
    // die uebergebenen Texte werden als Parameter gesetzt
    String sql = "UPDATE " + schema + "." + tabellenname
                  + " SET Empfaenger = ?"
                  + ", Status = " + status + ""
                  + ", verfahren = ?"
                  + ", Statusbeschreibung = ?"
                  + ", Laenge = " + laenge + ""
                  + ", Artanfr = ?"
                  + ", Nachrichtentyp = " + nachrichtentyp + ""
                  + ", Ordnungsnummer = ?"
                  + ", Erstellung = ?"
                  + ", Dauer = " + dauer + ""
                  + ", FachlichAbsender = ?"
                  + ", FachlichEmpfaenger = ?"
                  + ", SenderDLPNR = ?"
                  + ", EmpfaengerDLPNR = ?"
                  + ", AbrechnungVunr = ?"
                  + ", Release = ?"
                  + ", Anzahl = '" + anzahl + "'"
                  + " WHERE Archivname = ?"
                  + " AND IPAdresse = '" + ipNummer + "'"
                  + " AND verfahren = '" + verfahren + "'"
                  + " AND status = '" + 0 + "'"; // nur Eintraege mit Status 0
                  
    try {
      // führe SQL-Statement aus und prüfe auf Existenz
      statement.close();
      PreparedStatement preparedStatement = connection.prepareStatement(sql);
      statement = preparedStatement;
      preparedStatement.setString(1, empf1);
      preparedStatement.setString(2, uSg);
      preparedStatement.setString(3, statusbeschreibung);
      preparedStatement.setString(4, artanfr);
      preparedStatement.setString(5, sqlOrdnungsnummer);
      preparedStatement.setString(6, erstellung);
      preparedStatement.setString(7, fachlichAbsender);
      preparedStatement.setString(8, fachlichEmpfaenger);
      preparedStatement.setString(9, senderDLPNR);
      preparedStatement.setString(10, empfaengerDLPNR);
      preparedStatement.setString(11, abrechnungVunr);
      preparedStatement.setString(12, release);
      preparedStatement.setString(13, archivname);
      // The WHERE clause matches only rows with status 0 written from this IP number for this
      // verfahren. The row's status is set to the new value here, so a second call for the same
      // archivname finds no row and returns 4. Each entry can therefore be completed only once.
      if (preparedStatement.executeUpdate() == 0) {
          // dann gibt es noch keinen Datensatz für die Protokollierung
          schliesseConnection();
          rueckgabewert = 4;
          return rueckgabewert;
      }
    } catch(Exception e) {
      System.out.println("FEHLER: SQL-Exception : '" + e + "' bei Statement '" + sql + "'");
      // schließe Statement und Connection
      schliesseConnection();
      rueckgabewert = 4;
      return rueckgabewert;
    }

    // schließe Statement und Connection
    schliesseConnection();
    return rueckgabewert;
  }

  /**
   * oeffnet die Connection zur DB
   * @return  int         RC0     : okay, 2 = keine Connection, 9999 = falscher Treiber
   */
  public final int oeffneConnection()
  {
    // Return codes: 0 = open, 2 = getConnection failed, 9999 = driver class not loadable.
    int rueckgabewert = 0;

    try
    {
      // A null connection throws here, and the empty catch below treats that like a closed one, so
      // a new connection is opened. An open connection is reused as is.
      if(connection.isClosed() == false)
      {
        return rueckgabewert;
      }
    }
    catch(Exception e)
    {}

    try
    {
      // Treiber laden
      Class.forName(treiber);
    }
    catch(Exception e)  //Fehler mit treiber
    {
      System.out.println("FEHLER: SQL-Exception : " + e);
      rueckgabewert = 9999;
      return rueckgabewert;
    }

    try
    {
      // Connection zu DB
      connection = DriverManager.getConnection(urlDB, user, passwort);
    }
    catch(Exception e)
    {
      System.out.println("FEHLER: SQL-Exception : " + e);
      rueckgabewert = 2;
      return rueckgabewert;
    }
    return rueckgabewert;
  }

  /**
   * Schließt Statement und Connection zur DB.
   * Keine Rückgabe; wenn etwas schief geht, dann bleibt die Connection offen
   */
  public final void schliesseConnection() {
    // The statement may be null or already closed. That failure is ignored so the connection is
    // still closed.
    try {
      statement.close();
    } catch (Exception e) {}

    try {
      if (connection.isClosed() == false && connection != anmeldung) {
        connection.close();
      }
    } catch (Exception e) {
      System.out.println("FEHLER: SQL-Exception : " + e);
    }
  }

  /**
   * @param   archivname  String  : Unikater Nachrichtenidentifier bei Einlieferung an GDV-NV
   * @param   datum       String  : Eingangsdatum an GDV-NV
   * @param   uhrzeit     String  : Eingangsuhrzeit an GDV-NV
   * @param   nachrichtentyp
   *                      int     : z.B. Antragseingang freie Dynamik   (100) aus gdv24
   * @param   absender    String  : Absender laut GDV (20-stellig)
   * @param   empfaenger  String  : EmpfaengerLaut GDV (20-stellig)
   * @param   ordnungsnummer
   *                      String  : f&uuml;r Info "OrdNu"
   * @param   status      int     : Status laut Wert BearbZustand in gdv24MetadatenEingang
   * @param   statusbeschreibung  : z.B. der Name der UMA, ....
   * @return  RC0         int     : Wertebereich ok, sonst -1
   */
  private final int pruefeWertebereich(String archivname, String datum, String uhrzeit, int nachrichtentyp,
                                       String absender, String empfaenger, String ordnungsnummer, int status,
                                       String statusbeschreibung)
  {
    int rueckgabewert = -1;

    // Insert rules: archivname 1 to 90 characters, datum exactly 8, uhrzeit exactly 8 with ':' at
    // positions 2 and 5 (e.g. "14:05:30"), absender and empfaenger at most 20, ordnungsnummer at
    // most 50, status -1 to 2, statusbeschreibung at most 255.
    if(archivname.length() > 90 || archivname.length() < 1) {
      return rueckgabewert;
    }
    
    if(datum.length() != 8) {
      return rueckgabewert;
    }
    
    if(uhrzeit.length() != 8) {
      return rueckgabewert;
    }
    
    if(uhrzeit.charAt(2) != ':' || uhrzeit.charAt(5) != ':') {
      return rueckgabewert;
    }

    if(absender != null && absender.length() > 20) {
      return rueckgabewert;
    }
    
    if(empfaenger != null && empfaenger.length() > 20) {
      return rueckgabewert;
    }
    
    if(ordnungsnummer != null && ordnungsnummer.length() > ORNUNGSNUMMER_MAX_LNG) {
      return rueckgabewert;
    }
    
    if(status < -1 || status > 2) {
      return rueckgabewert;
    }
    
    if(statusbeschreibung != null && statusbeschreibung.length() > 255) {
      return rueckgabewert;
    }

    rueckgabewert = 0;
    return rueckgabewert;
  }

  /**
   * @param   archivname  String  : Unikater Nachrichtenidentifier bei Einlieferung an GDV-NV
   * @param   empfaenger  String  : EmpfaengerLaut GDV (20-stellig)
   * @param   status      int     : Status laut Wert BearbZustand in gdv24MetadatenEingang
   * @param   statusbeschreibung  : z.B. der Name der UMA, ....
   * @param   laenge      int     : L&auml;nge des Nachrichtencontainers
   * @param   dauer       long    : Dauer der Nachrichtenverarbeitung in Sekunden
   * @param   nachrichtentyp
   *                      int     : z.B. Antragseingang freie Dynamik   (100) aus gdv24
   * @param   ordnungsnummer
   *                      String  : f&uuml;r Info "OrdNu" oder "VersNrNeu" im Ausnahmefall (ist 'nice to have')
   * @param   erstellung  String  : aus dem Nachrichtencontainer
   * @param   fachlichAbsender
   *                      String  : aus dem Nachrichtencontainer
   * @param   fachlichEmpfaenger
   *                      String  : aus dem Nachrichtencontainer
   * @return  RC0         int     : Wertebereich ok, sonst -1
   */
  private final int pruefeWertebereichXX(String archivname, String empfaenger, int status,
                                         String statusbeschreibung, int laenge, long dauer,
                                         int nachrichtentyp, String ordnungsnummer, String erstellung,
                                         String fachlichAbsender, String fachlichEmpfaenger)
  {
    // Same checks as the 18-argument pruefeWertebereich without the SEPA, uSachgebiet, artanfr and
    // release checks.
    int rueckgabewert = -1;

    if(archivname.length() > 90 || archivname.length() < 1)
      return rueckgabewert;
      
    if(empfaenger.length() > 20)
      return rueckgabewert;

    if(status < -2 || status > 1)
      return rueckgabewert;

    if(statusbeschreibung.length() > 255)
      return rueckgabewert;

    if(ordnungsnummer.length() > ORNUNGSNUMMER_MAX_LNG)
      return rueckgabewert;

    if(erstellung.length() > 30)
      return rueckgabewert;

    if(fachlichAbsender.length() > 30)
      return rueckgabewert;
              
    if(fachlichEmpfaenger.length() > 30)
      return rueckgabewert;

    rueckgabewert = 0;
    return rueckgabewert;
  }

  /**
   * @param   archivname  String  : Unikater Nachrichtenidentifier bei Einlieferung an GDV-NV
   * @param   empfaenger  String  : EmpfaengerLaut GDV (20-stellig)
   * @param   status      int     : Status laut Wert BearbZustand in gdv24MetadatenEingang
   * @param   statusbeschreibung  : z.B. der Name der UMA, ....
   * @param   laenge      int     : L&auml;nge des Nachrichtencontainers
   * @param   dauer       long    : Dauer der Nachrichtenverarbeitung in Sekunden
   * @param   nachrichtentyp
   *                      int     : z.B. Antragseingang freie Dynamik   (100) aus gdv24
   * @param   ordnungsnummer
   *                      String  : für Info "OrdNu" oder "VersNrNeu" im Ausnahmefall (ist 'nice to have')
   * @param   erstellung  String  : aus dem Nachrichtencontainer (erstellender Rechner)
   * @param   fachlichAbsender
   *                      String  : aus dem Nachrichtencontainer
   * @param   fachlichEmpfaenger
   *                      String  : aus dem Nachrichtencontainer
   * @param   uSachgebiet String  : aus dem CopaContainer
   * @param   artanfr     String  : aus dem Nachrichtencontainer
   * @param   release     String  : aus dem Nachrichtencontainer
   * @param   anzahl      int     : aus dem Nachrichtencontainer
   * @param   senderDLPNR
   *                      String  : vollständig, bei SEPA wichtig (voller DL_PR String)
   * @param   empfaengerDLPNR
   *                      String  : vollständig, bei SEPA wichtig (voller DL_PR String)
   * @param   abrechnungVunr String : vollständig, Bei SEPA wichtig, evtl gefuellt, wenn KVU
   * @return  RC0         int     : Wertebereich ok, sonst -1
   */
  private final int pruefeWertebereich(String archivname, String empfaenger, int status, String statusbeschreibung,
                                       int laenge, long dauer, int nachrichtentyp, String ordnungsnummer,
                                       String erstellung, String fachlichAbsender, String fachlichEmpfaenger,
                                       String uSachgebiet, String artanfr, String release, int anzahl,
                                       String senderDLPNR, String empfaengerDLPNR, String abrechnungVunr)
  {
    int rueckgabewert = -1;

    if(archivname.length() > 90 || archivname.length() < 1) {
      return rueckgabewert;
    }
    
    if(empfaenger != null && empfaenger.length() > 20) {
      return rueckgabewert;
    }
    
    // The allowed status range for an update is -2 to 1, unlike -1 to 2 for the insert.
    if(status < -2 || status > 1) {
      return rueckgabewert;
    }
    
    if(statusbeschreibung != null && statusbeschreibung.length() > 255) {
      return rueckgabewert;
    }
    
    if(ordnungsnummer != null && ordnungsnummer.length() > ORNUNGSNUMMER_MAX_LNG) {
      return rueckgabewert;
    }
    
    if(erstellung != null && erstellung.length() > 30) {
      return rueckgabewert;
    }
    
    if(fachlichAbsender != null && fachlichAbsender.length() > 30) {
      return rueckgabewert;
    }
    
    if(fachlichEmpfaenger != null && fachlichEmpfaenger.length() > 30) {
      return rueckgabewert;
    }

    // The SEPA fields, uSachgebiet, artanfr and release may be null. Their limits apply only when
    // a value is given.
    if(senderDLPNR != null && senderDLPNR.length() > 30) {
      return rueckgabewert;
    }
    
    if(empfaengerDLPNR != null && empfaengerDLPNR.length() > 30) {
      return rueckgabewert;
    }
    
    if (abrechnungVunr != null && abrechnungVunr.length() > 20) {
      return rueckgabewert;
    }
    
    // USachgebiet hat Länge 3
    if(uSachgebiet != null && uSachgebiet.length() != 3) {
      return rueckgabewert;
    }

    // artanfr hat Länge max. 2
    if (artanfr != null && artanfr.length() > 2) {
        return rueckgabewert;
    }

    //release hat Länge max. 4
    if (release != null && release.length() > 4 ) {
        return rueckgabewert;
    }

    rueckgabewert = 0;
    return rueckgabewert;
  }
  
  /**
   * null, "" and exactly one space are mapped to the marker. Two or more spaces are returned
   * unchanged.
   */
  private final String pruefeOrdnungsnummer(String ordnu)
  { // leere oder fehlende Ordnungsnummer wird als "- NICHT DEFINIERT -" eingetragen
    String sqlOrdnungsnummer = ordnu;
    
    if (ordnu == null)
    {
      sqlOrdnungsnummer =  "- NICHT DEFINIERT -";
      return sqlOrdnungsnummer;
    }
    if(ordnu.length() == 0)
    {
      sqlOrdnungsnummer =  "- NICHT DEFINIERT -";
      return sqlOrdnungsnummer;
    }
    if (ordnu.equals(" "))
    {
      sqlOrdnungsnummer =  "- NICHT DEFINIERT -";
      return sqlOrdnungsnummer;
    }
    return sqlOrdnungsnummer;
  }

  /**
   * Ersetzt alle Zeichen ausser Buchstaben, Ziffern und Leerraum durch '-'
   * @param   s          String
   * @return  RC0        String
   */
  public static String konvertiereString(String s)
  {
    String rueckgabewert = "";
    int laenge = s.length();
    char[] c;

    int zaehler = 0;

    if (laenge == 0)
    {
      return rueckgabewert;
    }

    c = new char[laenge];

    try {
      s.getChars(0, laenge, c, 0);
    } catch (Exception e) {
      // If copying the characters fails, the input is returned without replacement.
      return s;
    }

    for ( ; zaehler < laenge; zaehler++) {
      if (!Character.isLetterOrDigit(c[zaehler]) && !Character.isWhitespace(c[zaehler])) {
        c[zaehler] = '-';
      }
    }

    rueckgabewert = new String(c);
    return rueckgabewert;

  }

  /**
   * Getter fuer Treiber
   * @return  Treiber
   */
  public String gibTreiber() {
    return treiber;
  }
  
  /**
   * Getter fuer Datenbank-Url
   * @return  Datenbank-Url
   */
  public String gibDataBaseUrl() {
    return urlDB;
  }

  /**
   * Setter fuer die Connection
   * @param   con Connection
   */
  public void setzeConnection(Connection con) {
    connection = anmeldung = con;
  }

    /**
     * Liefert das Feld Artanfr (= Anfragenart) aus der Protokoll-Tabelle zurueck
     * Liefert 'T', 'P' oder ' ' für undefiniert zurueck
     */
public final String holeArtanfr(String dateiName, String verfahren) {
    // The connection is reopened only when it was closed. It is closed again only in that case, so
    // a connection opened by the caller stays open.
    boolean connectionClosedBefore = false;
    try {
        if (connection.isClosed()) {
            connectionClosedBefore = true;
            oeffneConnection();
        }
    } catch (SQLException e1) {
        e1.printStackTrace();
    }

    String artanfr = " ";

    // File names shorter than 41 characters return " " without a query.
    if (dateiName.isEmpty() || dateiName.length() < 41) {
        return artanfr;
    }
    String archivName = dateiName;

    try {
        // erzeuge Statementobjekt
        statement = connection.createStatement();
    } catch (Exception e) {
        if (connectionClosedBefore)
        schliesseConnection();
        return artanfr;
    }

    // Baue die SQL-Anweisung für ein Statement
    String selectSQL      = "SELECT Artanfr FROM " + schema + "." + tabellenname
                             + " WHERE Archivname = ?"
                             + " AND Verfahren = ?"
                             + " AND status = '" + 1 +"'";
  
    try {
        // führe SQL-Abfrage aus
        PreparedStatement preparedStatement =  connection.prepareStatement(selectSQL);
        preparedStatement.setString(1, archivName);
        preparedStatement.setString(2, verfahren);
      ResultSet rs =  preparedStatement.executeQuery();
                
        if (rs.next()) {
            artanfr = rs.getString("Artanfr");
        }
        rs.close();
        preparedStatement.close();
        statement.close();

    } catch (Exception e) {
      System.out.println("FEHLER: SQL-Exception : '" + e + "' bei Statement '" + selectSQL + "'");
      if (connectionClosedBefore) {
          schliesseConnection();
      }
      return " ";
    }
    if (connectionClosedBefore) {
        schliesseConnection();
    }
    // Only "T" or "P" (after trim) are passed on. NULL or any other value yields " ".
    if (artanfr != null && (artanfr.trim().equals("T") || artanfr.trim().equals("P"))) {
        return artanfr.trim();
    }

    return " ";
  }
    
    
    /**
     * Liefert das Feld "FachlichAbsender" aus der Protokoll-Tabelle ohne das erste Zeichen zurueck
     */
public final String holeFachlichenAbsender(String dateiName, String verfahren) {
    String fachlicherAbsenderAnfrage = "";

    // File names shorter than 41 characters return "" without a query.
    if (dateiName.isEmpty() || dateiName.length() < 41) {
        return fachlicherAbsenderAnfrage;
    }
    String archivName = dateiName;

    try {
        // erzeuge Statementobjekt
        statement = connection.createStatement();
    } catch (Exception e) {
        // schließe Statement und Connection
        schliesseConnection();
        return fachlicherAbsenderAnfrage;
    }

    // Baue die SQL-Anweisung für ein Statement
    String selectSQL      = "SELECT FachlichAbsender FROM " + schema + "." + tabellenname
                             + " WHERE Archivname = ?"
                             + " AND Verfahren = ?"
                             + " AND status = '" + 1 +"'";
  
    try {
        // führe SQL-Abfrage aus
        PreparedStatement preparedStatement =  connection.prepareStatement(selectSQL);
        preparedStatement.setString(1, archivName);
        preparedStatement.setString(2, verfahren);
      ResultSet rs =  preparedStatement.executeQuery();
        
        if (rs.next()) {
            fachlicherAbsenderAnfrage = rs.getString("FachlichAbsender");
        }
        rs.close();
        preparedStatement.close();

    } catch (Exception e) {
      System.out.println("FEHLER: SQL-Exception : '" + e + "' bei Statement '" + selectSQL + "'");
      // schließe Statement und Connection
      schliesseConnection();
      return "";
    }

    // schließe Statement und Connection
    schliesseConnection();
    // erstes Zeichen entfernen
    fachlicherAbsenderAnfrage = fachlicherAbsenderAnfrage.trim();
    // The first character of the trimmed value is dropped. Example: "X1234567" becomes "1234567".
    if (!fachlicherAbsenderAnfrage.isEmpty()) {
        fachlicherAbsenderAnfrage = fachlicherAbsenderAnfrage.substring(1);
    }
    return fachlicherAbsenderAnfrage;
  }
    
    
    
    /**
     * Liefert das Feld "Absender" (technischer Absender) aus der Protokoll-Tabelle ohne das erste Zeichen zurueck
     */
public final String holeTechnischenAbsender(String dateiName, String verfahren) {
    String technischerAbsenderAnfrage = "";

    // The minimum length here is 37, not 41, and null is accepted and returns "".
    if (dateiName == null || dateiName.isEmpty() || dateiName.length() < 37) {
        return technischerAbsenderAnfrage;
    }
    String archivName = dateiName;

    try {
        // erzeuge Statementobjekt
        statement = connection.createStatement();
    } catch (Exception e) {
        // schließe Statement und Connection
        schliesseConnection();
        return technischerAbsenderAnfrage;
    }

    // Baue die SQL-Anweisung für ein Statement
    String selectSQL      = "SELECT Absender FROM " + schema + "." + tabellenname
                             + " WHERE Archivname = ?"
                             + " AND Verfahren = ?"
                             + " AND status = '" + 1 +"'";
  
    try {
        // führe SQL-Abfrage aus
        PreparedStatement preparedStatement =  connection.prepareStatement(selectSQL);
        preparedStatement.setString(1, archivName);
        preparedStatement.setString(2, verfahren);
      ResultSet rs =  preparedStatement.executeQuery();
        
        if (rs.next()) {
            technischerAbsenderAnfrage = rs.getString("Absender");
        }
        rs.close();
        preparedStatement.close();

    } catch (Exception e) {
      System.out.println("FEHLER: SQL-Exception : '" + e + "' bei Statement '" + selectSQL + "'");
      // schließe Statement und Connection
      schliesseConnection();
      return "";
    }

    // schließe Statement und Connection
    schliesseConnection();
    // erstes Zeichen entfernen
    technischerAbsenderAnfrage = technischerAbsenderAnfrage.trim();
    // The first character of the trimmed value is dropped. Example: "9ABC" becomes "ABC".
    if (!technischerAbsenderAnfrage.isEmpty()) {
        technischerAbsenderAnfrage = technischerAbsenderAnfrage.substring(1);
    }
    return technischerAbsenderAnfrage;
  }
  
}
