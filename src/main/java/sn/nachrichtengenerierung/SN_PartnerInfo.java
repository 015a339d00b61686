package sn.nachrichtengenerierung;

/**
 * Objekte der Klasse enthalten gesammelte Infos über Partner
 * der SchadennachrichtenMittlerung. Sie sind, sortiert nach der VU-Nr.
 * mit der Methode compareTo(), vergleichbar.
 */

public class SN_PartnerInfo implements Comparable
{
  /**
   * The constructor rejects null, so after construction no field is ever null and compareTo and
   * toString need no null checks.
   */
  private String            vuNr = "";
  private String            kurzbez = "";
  private String            name1 = "";
  private String            name2 = "";
  private String            name3 = "";
  private String            strasse = "";
  private String            plz = "";
  private String            ort = "";
  private String            land = "";
  private String            postfach = "";
  private String            plz_pfgk = "";
  private String            ort_pfgk = "";
  private String            telefon1 = "";
  private String            telefon2 = "";
  private String            telefax1 = "";
  private String            telefax2 = "";

  //---------------------------------------------------------------
  /**
   * Alle Parameter müssen ungleich null sein, sonst wird eine
   * NullPointerException geworfen.
   */
  public SN_PartnerInfo(String vuNr, String kurzbez, String name1,
                        String name2, String name3, String strasse,
                        String plz, String ort, String land, String postfach,
                        String plz_pfgk, String ort_pfgk, String telefon1,
                        String telefon2, String telefax1, String telefax2)
  {
    // All sixteen arguments are checked before any field is assigned; a single null aborts
    // construction.
    if( vuNr == null || kurzbez == null || name1 == null || name2 == null || 
        name3 == null || strasse == null || plz == null || ort == null ||
        land == null || postfach == null || plz_pfgk == null || 
        ort_pfgk == null || telefon1 == null || telefon2 == null ||
        telefax1 == null || telefax2 == null )
      throw new NullPointerException();

    // There are no setters, so vuNr and kurzbez never change and the sort key stays stable while
    // the object sits in a sorted list.
    this.vuNr = vuNr;
    this.kurzbez = kurzbez;
    this.name1 = name1;
    this.name2 = name2;
    this.name3 = name3;
    this.strasse = strasse;
    this.plz = plz;
    this.ort = ort;
    this.land = land;
    this.postfach = postfach;
    this.plz_pfgk = plz_pfgk;
    this.ort_pfgk = ort_pfgk;
    this.telefon1 = telefon1;
    this.telefon2 = telefon2;
    this.telefax1 = telefax1;
    this.telefax2 = telefax2;
  }


  //#####################################################################
  //                   METHODEN (PUBLIC)                               #
  //#####################################################################
  /**
   * VU-Nummer gibt VU-Nummer.
   */
  public String gibVuNr()
  {
    // Primary sort key; SN_PartnerGenerierung also uses it as the key in the VU-Nummern section.
    return vuNr;
  }

  //---------------------------------------------------------------
  /**
   * Kurzname gibt Kurzname.
   */
  public String gibKurzbez()
  {
    // Secondary sort key; SN_PartnerGenerierung writes it as the value for the VU number.
    return kurzbez;
  }

  //---------------------------------------------------------------
  /**
   * Name1 gibt Name 1 des Partners.
   */
  public String gibName1()
  {
    return name1;
  }

  //---------------------------------------------------------------
  /**
   * Name2 gibt Name 2 des Partners.
   */
  public String gibName2()
  {
    return name2;
  }

  //---------------------------------------------------------------
  /**
   * Name3 gibt Name 3 des Partners.
   */
  public String gibName3()
  {
    return name3;
  }

  //---------------------------------------------------------------
  /**
   * Strasse gibt Strasse des Partners.
   */
  public String gibStrasse()
  {
    return strasse;
  }

  //---------------------------------------------------------------
  /**
   * PLZ gibt Postleitzahl des Partners.
   */
  public String gibPlz()
  {
    return plz;
  }

  //---------------------------------------------------------------
  /**
   * Ort gibt Ort des Partners.
   */
  public String gibOrt()
  {
    return ort;
  }

  //---------------------------------------------------------------
  /**
   * Land gibt Land des Partners.
   */
  public String gibLand()
  {
    return land;
  }

  //---------------------------------------------------------------
  /**
   * Postfach gibt Postfachnummer des Partners.
   */
  public String gibPostfach()
  {
    return postfach;
  }

  //---------------------------------------------------------------
  /**
   * Plz_Pfgk gibt PLZ der Postfachadresse des Partners.
   */
  public String gibPlz_Pfgk()
  {
    return plz_pfgk;
  }

  //---------------------------------------------------------------
  /**
   * Ort_Pfgk gibt Ort der Postfachadresse des Partners.
   */
  public String gibOrt_Pfgk()
  {
    return ort_pfgk;
  }

  //---------------------------------------------------------------
  /**
   * Telefon1 gibt Telefon 1 des Partners.
   */
  public String gibTelefon1()
  {
    return telefon1;
  }

  //---------------------------------------------------------------
  /**
   * Telefon2 gibt Telefon 2 des Partners.
   */
  public String gibTelefon2()
  {
    return telefon2;
  }

  //---------------------------------------------------------------
  /**
   * Telefax1 gibt Telefax 1 des Partners.
   */
  public String gibTelefax1()
  {
    return telefax1;
  }

  //---------------------------------------------------------------
  /**
   * Telefax2 gibt Telefax 2 des Partners.
   */
  public String gibTelefax2()
  {
    return telefax2;
  }

  //---------------------------------------------------------------
  /**
   * Liefert VU-Nummer und Kurzbezeichnung, durch ein Leerzeichen getrennt.
   */
  public String toString()
  {
    StringBuilder builder = new StringBuilder();

    // Empty fields still yield the separator: vuNr "12345" with empty kurzbez gives "12345 ".
    builder.append(vuNr).append(" ").append(kurzbez);

    return builder.toString();
  }

  //---------------------------------------------------------------
  /**
   * vergleicht SN_PartnerInfo-Objekte mit vuNr und bei Gleichheit
   * dann mit Kurzbezeichnung
   * vergleicht nur mit anderen Objekten von Klasse SN_PartnerInfo.
   *
   * @param anderesObj das zu vergleichende Objekt
   * @return negativ, wenn this vor anderesObj eingereiht werden muss<br>
   *          0, wenn this und anderesObj gleichwertig sind<br>
   *          positiv, wenn this hinter anderesObj eingereiht werden muss
   */
  public int compareTo( Object anderesObj )
  {
    // Only SN_PartnerInfo can be compared: another type throws ClassCastException, null throws
    // NullPointerException.
    SN_PartnerInfo andererPartner = (SN_PartnerInfo) anderesObj;
		
    // String comparison goes by character, not by number: "9" sorts after "10" because '9' > '1'.
    int lastCmp = vuNr.compareTo(andererPartner.vuNr);

    // kurzbez decides only on equal VU numbers; 0 results only when both fields are equal.
    return (lastCmp != 0 ? lastCmp : kurzbez.compareTo(andererPartner.kurzbez));
  } 

}
