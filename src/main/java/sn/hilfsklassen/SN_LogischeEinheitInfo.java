package sn.hilfsklassen;

import java.util.Vector;

/**
 * Hilfsklasse zum Transport von Informationen über eine logische Einheit.
 *
 */

public class SN_LogischeEinheitInfo
{
  private int    laenge    = 0;
  private int    offset    = 0;
  private Vector anhangInfos = null;

/**
 * Konstruktor.
 *
 * @param offset         offset der logischen Einheit im Dateispeicher
 * @param laenge         laenge der logischen Einheit
 * @param anhangInfos    ggf. verknuepfte Anhaenge
 */
  public SN_LogischeEinheitInfo(int offset, int laenge, Vector anhangInfos)
  {
  	this.offset = offset;
    this.laenge = laenge;
    // The vector is cloned so later changes to the caller's vector do not alter this object. The
    // clone is shallow, so the elements are shared. A null argument throws NullPointerException.
    this.anhangInfos = (Vector)anhangInfos.clone();
  }

  public int gibOffset()
  {
    return offset;
  }

  public int gibLaenge()
  {
    return laenge;
  }

  public Vector gibAnhangInfos()
  {
    return anhangInfos;
  }
}
