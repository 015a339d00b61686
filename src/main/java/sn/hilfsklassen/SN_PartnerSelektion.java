/*
 * Reads address rows from a database table over JDBC and turns each into an SN_PartnerInfo. The
 * constructor takes table name, driver, user, password and URL from the ADRESSDATEN section of the
 * IniFile, fails if any of them is empty, and opens a connection to check it. holeAVUDaten uses
 * that connection if it is still open, runs the query, appends the results to the caller's Vector
 * and closes the connection, so later calls open a fresh one. oeffneConnection and
 * schliesseConnection share the connection and statement fields.
 */
package sn.hilfsklassen;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import sn.nachrichtengenerierung.SN_PartnerInfo;

/**
 * Klasse, die Partneradressdaten aus der Datenbank liest
 *
 *
 */

public class SN_PartnerSelektion {

    String treiber="";
    String tabellenname="";
    String urlDB = "";
    String user = "";
    String passwort="";
    /**
     * Null until oeffneConnection succeeds; shared by all methods of the class.
     */
    Connection connection;
    /**
     * Created for each query in holeAVUDaten and still null if no query has been prepared, a state
     * that schliesseConnection tolerates.
     */
    Statement statement = null;
    IniFile iniDatei ;


/**
 * Konstruktor fuer die Selektion der Partneradressdaten aus der Datenbank.
 * In dieser Funktion kommunikationsrelevante Daten geholt,
 * die fuer die DB-Connection benoetigt werden:
 * Tabellenname, Treiber, DBURL, User, Passwort
 */
  public SN_PartnerSelektion(IniFile iniDatei) throws Exception
  {
	this.iniDatei = iniDatei;
	tabellenname = iniDatei.getValue("ADRESSDATEN", "TABELLENNAME");
	treiber = iniDatei.getValue("ADRESSDATEN", "TREIBER");
	user = iniDatei.getValue("ADRESSDATEN", "USER");
	// The PASSWORT entry is passed through PwVerschluesselung.entschluesseln before use, and the
	// empty check below applies to that result.
	String pw = iniDatei.getValue("ADRESSDATEN", "PASSWORT");
	PwVerschluesselung pwv = new PwVerschluesselung();
	passwort = pwv.entschluesseln(pw);
	urlDB = iniDatei.getValue("ADRESSDATEN", "URLDB");

	// All five settings are checked before any connection attempt, so a missing entry fails with
	// this exception and not with a driver error.
	if (urlDB.length()==0 || tabellenname.length()==0 || treiber.length()==0 || user.length()==0 || passwort.length()==0)
    {
      Exception e = new Exception("Fehler in SN_PartnerSelektion: Parameter fehlen");
      throw e;
    }

	// The connection opened here stays open for the first holeAVUDaten call; if it cannot be
	// opened, it is closed and the constructor throws.
	if (oeffneConnection() != 0)
	{
	  schliesseConnection();
	  Exception e = new Exception("Fehler in SN_PartnerSelektion: oeffne Connection");
      throw e;
	}

  }

/**
 * Funktion fuer die Selektion der Partneradressdaten aus der Tabelle.
 * Liefert den uebergebenen Vector zurueck, ergaenzt um je ein
 * SN_PartnerInfo fuer jede Person mit VUD-Kennung.
 */

  public Vector holeAVUDaten(Vector v) throws Exception
  {
	// Returns at once if the connection is still open; after an earlier call closed it, a new
	// connection is opened here.
	if (oeffneConnection() != 0)
	{
	  schliesseConnection();
	  Exception e = new Exception("Fehler in SN_PartnerSelektion: oeffne Connection");
      throw e;
	}
    try
    {
      statement = connection.createStatement();
    }
    catch (Exception e)
    {
      System.out.println("FEHLER: SQL-Exception : " + e);
   	  schliesseConnection();
      throw e;
    }
	// The table name comes from the ini file and is joined into the SQL text; only rows whose
	// personen_id starts with the three characters VUD are selected.
	String sqlAnweisung = "SELECT * FROM "
			    		  +tabellenname
			    		  +" WHERE substr(personen_id,1,3) = 'VUD'";

	try
    {
      ResultSet rs = statement.executeQuery( sqlAnweisung );
      ResultSetMetaData rsmd = rs.getMetaData();
      rsmd.getColumnCount();
      while (rs.next()) // Vorschub zur nächsten Datenzeile
      {
        // Lesen einer Partneradresse aus der Tabelle
        String vunr     	= rs.getString("vunr");
        // Each column is read by name; null becomes an empty string and any other value is
        // trimmed, so SN_PartnerInfo never receives null for any of these sixteen fields.
        if (vunr == null)
        {
          vunr = "";
        }
 	else
        {
          vunr = vunr.trim ();
        }
        String kurzbez 		= rs.getString("kurzbez");
        if (kurzbez == null)
        {
          kurzbez = "";
        }
 	else
        {
          kurzbez = kurzbez.trim ();
        }
        String name1   		=rs.getString("name1");
        if (name1 == null)
        {
          name1 = "";
        }
 	else
        {
          name1 = name1.trim ();
        }
        String name2   		=rs.getString("name2");
        if (name2 == null)
        {
          name2 = "";
        }
 	else
        {
          name2 = name2.trim ();
        }
        String name3   		= rs.getString("name3");
        if (name3 == null)
        {
          name3 = "";
        }
 	else
        {
          name3 = name3.trim ();
        }
        String strasse  	= rs.getString("strasse");
        if (strasse == null)
        {
          strasse = "";
        }
 	else
        {
          strasse = strasse.trim ();
        }
        String plz 	    	= rs.getString("plz");
        if (plz == null)
        {
          plz = "";
        }
 	else
        {
          plz = plz.trim ();
        }
        String ort 	    	= rs.getString("ort");
        if (ort == null)
        {
          ort = "";
        }
 	else
        {
          ort= ort.trim ();
        }
        String land 		= rs.getString("land");
        if (land == null)
        {
          land = "";
        }
 	else
        {
          land = land.trim ();
        }
        String postfach 	= rs.getString("postfach");
        if (postfach == null)
        {
          postfach = "";
        }
 	else
        {
          postfach = postfach.trim ();
        }
        String plz_pfgk 	= rs.getString("plz_pfgk");
        if (plz_pfgk == null)
        {
          plz_pfgk = "";
        }
 	else
        {
          plz_pfgk = plz_pfgk.trim ();
        }
        String ort_pfgk 	= rs.getString("ort_pfgk");
        if (ort_pfgk == null)
        {
          ort_pfgk = "";
        }
 	else
        {
          ort_pfgk = ort_pfgk.trim ();
        }
        String telefon1 	= rs.getString("telefon1");
        if (telefon1 == null)
        {
          telefon1 = "";
        }
 	else
        {
          telefon1 = telefon1.trim ();
        }
        String telefon2 	= rs.getString("telefon2");
        if (telefon2 == null)
        {
          telefon2 = "";
        }
 	else
        {
          telefon2 = telefon2.trim ();
        }
        String telefax1 	= rs.getString("telefax1");
        if (telefax1 == null)
        {
          telefax1 = "";
        }
 	else
        {
          telefax1 = telefax1.trim ();
        }
        String telefax2 	= rs.getString("telefax2");
        if (telefax2 == null)
        {
          telefax2 = "";
        }
 	else
        {
          telefax2 = telefax2.trim ();
        }

        // Eintragen der gelesenen Partneradresse in den Vektor
        v.addElement(	new SN_PartnerInfo (vunr,
        									kurzbez,
                                            name1,
                                            name2,
                                            name3,
                                            strasse,
                                            plz,
                                            ort,
                                            land,
                                            postfach,
				                            plz_pfgk,
				                            ort_pfgk,
				                            telefon1,
				                            telefon2,
                                            telefax1,
                                            telefax2));
      }

      // The connection is closed on success as well, so it does not stay open between calls.
      rs.close ();
      schliesseConnection();
    }

    catch(Exception e)
    {
      // Read errors are logged, the connection is closed and the exception is rethrown, so the
      // caller does not receive a partial result.
      e.printStackTrace();
      System.out.println("FEHLER: SQL-Exception : " + e);
      schliesseConnection();
      throw e;
    }

    // The result is the argument v itself, with one entry added per row after any entries it
    // already held.
    return v;
  }

  // Hilfsfunktion zum Oeffnen der Connection
  public final int oeffneConnection()
  {
    // 0 means connected and any other value means an error; the callers here only test for a
    // non-zero value.
    int rueckgabewert = 0;
    try
    {
      // While connection is still null, isClosed throws and the empty catch lets the code go on to
      // open a new connection; an open connection is reused as it is.
      if (!connection.isClosed())
      {
        return rueckgabewert;
      }
    }
    catch (Exception e)
    {
    }
    try
    {
      // Loads the driver class named in the ini file before DriverManager is asked for a
      // connection.
      Class.forName(treiber);
    }
    catch (Exception e)
    {
      System.out.println("FEHLER: ClassNotFoundException : " + e);
      rueckgabewert = 9999;
      return rueckgabewert;
    }

    try
    {
      connection = DriverManager.getConnection(urlDB, user, passwort);
    }
    catch (Exception e)
    {
      System.out.println("FEHLER: SQL-Exception : " + e);
      rueckgabewert = 2;
      return rueckgabewert;
    }

    return rueckgabewert;
  }

  // Hilfsfunktion zum Schliessen der Connection
  public final void schliesseConnection() {
    try
    {
      // statement is null when no query was prepared; the exception is ignored, so this method can
      // be called in any state.
      statement.close();
    }
    catch (Exception e)
    {}

    try
    {
      // connection is null when oeffneConnection never succeeded; the resulting exception is only
      // logged.
      if (!connection.isClosed())
      {
        connection.close();
      }
    }
    catch (Exception e)
    {
      System.out.println("FEHLER: SQL-Exception : " + e);
    }
  }

}
