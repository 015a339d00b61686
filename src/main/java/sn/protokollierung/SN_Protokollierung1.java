package sn.protokollierung;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import sn.hilfsklassen.IniFile;

/**
 * Protokollierung fuer SN_Konverter: wie SN_Protokollierung, dazu das Lesen der Eintraege
 * eines Archivnamens.
 */
public class SN_Protokollierung1 extends SN_Protokollierung {

  public SN_Protokollierung1(IniFile iniDatei) throws Exception {
    super(iniDatei);
  }

  /**
   * Liest alle Eintraege der Protokoll-Tabelle zu einem Archivnamen.
   * @param   archivname String : Archivname der gesuchten Eintraege
   * @return  ResultSet der Eintraege, null bei Fehler
   */
  public ResultSet leseEintrag(String archivname) {
    oeffneConnection();

    String selectSQL = "SELECT * FROM " + schema + "." + tabellenname
                       + " WHERE Archivname = ?";

    try {
      PreparedStatement preparedStatement = connection.prepareStatement(selectSQL);
      statement = preparedStatement;
      preparedStatement.setString(1, archivname);
      return preparedStatement.executeQuery();
    } catch (Exception e) {
      System.out.println("FEHLER: SQL-Exception : '" + e + "' bei Statement '" + selectSQL + "'");
      schliesseConnection();
      return null;
    }
  }
}
