/*
 * Holds a single error message and exposes it through the SN_PlausipruefungI_Fehler interface. The
 * constructor takes the error's kind, number, record type, record number, address marker, partner
 * reference, field number and texts. When an SN_Nachrichteninfo is given, it also copies that
 * message's identifying values; otherwise those values stay as empty strings and type 0. Setters
 * allow the record location to be changed later, and gibBeschreibung joins the fields into one
 * line of text.
 */
package sn.hilfsklassen;

import sn.external_interface.SN_PlausipruefungI_Fehler;

/**
 * SN_Fehler ist eine Klasse, die die Fehlernachrichten kapselt
 * 
*/
public class SN_Fehler implements SN_PlausipruefungI_Fehler
{
  public static final String cvsId = "$Id: SN_Fehler.java,v 1.4 1999/07/25 12:20:05 jdoe Exp $";

protected int fehlerNummer;
protected int feldNummer;
protected String erklaerenderText;
protected String fehlerText;
protected String fehlerArt; // Art des Fehlers, z.B. ERROR
protected String satzartBezeichner; // Satzart als String
protected int satzNummer; // Satznummer im Datensatz
protected int datensatzNummer; // wird in dieser Klasse nicht gesetzt
protected String adressKennzeichen;
protected String partnerReferenz;

protected String vuNummerFehlerhafteNachricht ="";
protected String versicherungsscheinNummer ="";
protected String schadennummerVU ="";
protected String aktenzeichenDLP ="";
protected int nachrichtenTyp =0;


  /**
   * Being protected, the constructor can only be called from this package or from a subclass.
   */
  protected SN_Fehler(String fA, int flrNum, String sA, int sNum, String aK,
      String pR, int fldNum, String fT, String eT, SN_Nachrichteninfo nInfo)
  {
    fehlerArt = fA;
    fehlerNummer = flrNum;
    fehlerText = fT;
    satzartBezeichner = sA;
    satzNummer = sNum;
    feldNummer = fldNum;
    erklaerenderText = eT;
    adressKennzeichen = aK;
    partnerReferenz = pR;

    // When nInfo is null, the five message fields keep their initial values "" and 0. When it is
    // given, they take whatever its getters return, and that may include null.
    if (nInfo !=null)
    {
      vuNummerFehlerhafteNachricht =nInfo.gibVUNummer();
      versicherungsscheinNummer= nInfo.gibVersicherungsscheinnummer();

      schadennummerVU= nInfo.gibSchadennummer();
      aktenzeichenDLP = nInfo.gibAktenzeichen();
      nachrichtenTyp =nInfo.gibNachrichtentyp();
    }
  }// Konstruktor

  @Override
  public int gibFehlerNummer(){
    return fehlerNummer;
  }// gibFehlerNummer()

  @Override
  public String gibFehlerArt(){
    return fehlerArt;
  }// gibFehlerArt()

  public void setzeSatzart(String sA){
    satzartBezeichner = sA;
  }//setzeSatzart()

  @Override
  public String gibSatzart(){
    // The getters for satzart, explanatory text, address marker and partner reference turn null
    // into "", whereas gibFehlerArt and gibFehlerText return the stored value unchanged.
    if (satzartBezeichner != null)
      return satzartBezeichner;
    else
      return "";
  }// gibSatzart()

  public void setzeSatzNummer(int sA){
    satzNummer = sA;
  }//setzeSatzNummer()

  @Override
  public int gibSatzNummer(){
    return satzNummer;
  }// gibSatzNummer()

  public void setzeErklaerendenText(String text){
    erklaerenderText = text;
  }// setzeErklaerendenText()

  @Override
  public String gibErklaerendenText(){
    if (erklaerenderText!= null)
      return erklaerenderText;
    else
      return "";
  }// gibErklaerendenText()

  public void setzeAdressKennzeichen(String ak){
    adressKennzeichen = ak;
  }//setzeAdressKennzeichen()

  @Override
  public String gibAdressKennzeichen(){
    if (adressKennzeichen != null)
      return adressKennzeichen;
    else
      return "";
  }// gibAdressKennzeichen()

  public void setzePartnerReferenz(String pr){
    partnerReferenz = pr;
  }//setzePartnerReferenz()

  @Override
  public String gibPartnerReferenz(){
    if (partnerReferenz != null)
      return partnerReferenz;
    else
      return "";
  }// gibPartnerReferenz()

  public void setzeFeldNummer(int fldNum){
    feldNummer = fldNum;
  }//setzeFeldNummer()

  @Override
  public int gibFeldNummer(){
    return feldNummer;
  }// gibFeldNummer()

  @Override
  public String gibFehlerText(){
    return fehlerText;
  }// gibFehlerText()

  /* Liefert eine Beschreibung der Fehlermeldung aus Fehlerart, Fehlernummer,
     Satzart, Adresskennzeichen, Feldnummer und den Texten.
	*/
  @Override
  public String gibBeschreibung(){
    // fehlerArt must not be null, because new StringBuffer(null) throws NullPointerException. For
    // example, ERROR, 12, satzart 4200, satznummer 3, no address marker, field 0 and text X give
    // "ERROR 12: Satzart: 4200 Satznummer: 3  X".
    StringBuffer buf = new StringBuffer (fehlerArt);

    buf.append(" ");
    buf.append(fehlerNummer);
    buf.append(":");

    // The record number is printed only together with a set satzart, so a record number without a
    // satzart does not appear in the text.
    if (satzartBezeichner != null)
    {
      buf.append(" Satzart: ");
      buf.append(satzartBezeichner);

      buf.append (" Satznummer: ");
      buf.append (satzNummer);
    }

    // partnerReferenz appears only when adressKennzeichen is set, even if the reference itself is
    // non-null.
    if (adressKennzeichen != null){
      buf.append (" Adresskennzeichen: ");
      buf.append (adressKennzeichen);
      if (partnerReferenz != null){
        buf.append (" ");
        buf.append (partnerReferenz);
      }
    }

    if (feldNummer > 0){ // nur gesetzte Feldnummern ausgeben

      buf.append (" Feldnummer: ");
      buf.append (feldNummer);
    }
    buf.append ("  ");
    // fehlerText is appended without a null check, so an unset text shows up as "null".
    buf.append (fehlerText);
    // This tests the raw field for null rather than the "" that the getter substitutes, so an
    // empty explanatory text still adds two trailing spaces.
    if (erklaerenderText != null){
      buf.append ("  ");
      buf.append(erklaerenderText);
    }

    return buf.toString();
  }//gibBeschreibung()

  /**  Gibt die VUNummerFehlerhafteNachricht im Klartext zurück. */
  @Override
  public String gibVUNummer()
  {
	  
    return vuNummerFehlerhafteNachricht;
  }

  /**  Gibt die Versicherungsscheinnummer im Klartext zurück. */
  @Override
  public String gibVersicherungsscheinNummer()
  {
	  
    return versicherungsscheinNummer;
  }

  /**  Gibt die Schadennummer im Klartext zurück. */
  @Override
  public String gibSchadenNummer()
  {
	  
    return schadennummerVU;
  }
  /**  Gibt das Aktenzeichen im Klartext zurück.
	  	 */
  @Override
  public String gibAktenzeichen()
  {
    return aktenzeichenDLP;
  }

  /**  Gibt den Nachrichtentyp der fehlerhaften Nachricht
	       * zurück.
	       */
  @Override
  public int gibNachrichtenTyp()
  {
	  
    return nachrichtenTyp;
  }//gibNachrichtenTyp()


}// class SN_Fehler
