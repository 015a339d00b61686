package sn.plausipruefung;

import diverse.errorDlg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.nachrichtendarstellung.SN_JPanel;
import sn.nachrichtendarstellung.SN_SatzInfo;
import sn.nachrichtengenerierung.SN_PartnerInfo;
import sn.steuerung.SN_UtilSG;

/**
* Klasse zur Beschreibung von Saetzen aus der entsprechenden
* Definitionsdatei
*/
public class SN_Satzart
{
  public static final String cvsId =
    "$Id: SN_Satzart.java,v 1.6 1999/08/24 12:54:49 hweber Exp $";

  SN_DatenFeld[] datenFelder;
  String bezeichner;
  String vollstaendigerBezeichner;
  String versionsNr;
  int teilDatensatzNr;
  int feldAdressKennzeichen;
  int feldPartnerReferenz;
  int feldSatzNummer;
  int anzahlTeilDatensaetze;
  private int satzLaenge=-1;

  /**
   * Konstruktor, der den Satz mit seinen Datenfeldern aus den uebergebenen
   * Parameter aufbaut
   * @param bez Bezeichner des Satzes
   * @param deck Deckblattreferenzwert
   * @param tDsNr Nummer des Teildatensatzes
   * @param vNr Versionsnummer dieses Satzes
   * @param werte Datenfelder im Stringformat
   * @param utilSG Utility UtilSG zur Schluesselgenerierung
   * @exception SN_Exception bei Ueberschneidungen oder unvollstaendiger
   *            Ueberdeckung der Datenfelder
   */
  public SN_Satzart(String bez, String deck, int tDsNr, String vNr,
                    String[] werte, SN_UtilSG utilSG)
  throws SN_Exception
  {
    // satzLaenge is always -1 for a new instance, so every set takes its byte length from
    // SN_UtilSG.gibSLaenge(). testFeld is sized from it.
    if (satzLaenge == -1) satzLaenge =  SN_UtilSG.gibSLaenge();
    bezeichner = bez;
    versionsNr = vNr;
    teilDatensatzNr = tDsNr;

    vollstaendigerBezeichner = utilSG.gibSchluessel(bez, deck,
                                                tDsNr, vNr, 4);
    feldAdressKennzeichen = 0;
    feldPartnerReferenz = 0;
    feldSatzNummer = 0;
    // This starts out as the own part-record number and keeps that value until
    // setzeAnzahlTeilDatensaetze replaces it.
    anzahlTeilDatensaetze = tDsNr;

    // Ueberdeckung nachvollziehen
    boolean[] testFeld = new boolean[satzLaenge];
    int neuesFeldStart;
    int neuesFeldEnde;
    int i=0,j=0;

    for(i=0;i<satzLaenge;i++)
      testFeld[i] = false;

    // Nun die Datenfelder:
    datenFelder = new SN_DatenFeld [werte.length];
    try
    {
      for(i=0;i<werte.length;i++)
      {
        SN_DatenFeld neuesFeld;
        neuesFeld = new SN_DatenFeld(werte[i]);
        datenFelder[i] = neuesFeld;
        neuesFeldStart = neuesFeld.gibAdresse();
        neuesFeldEnde = neuesFeld.gibAnzahlBytes() + neuesFeldStart;

        for(j=neuesFeldStart;j<neuesFeldEnde; j++)
        {
          if(j<0 || j>=satzLaenge)
          {
            throw new SN_DatensatzDateiException(
              "Datenfeld ausserhalb der Satzlaenge in Satzart " +
              bezeichner + " im Byte " + j,
              bezeichner);
          }
          if(testFeld[j])
          {
            // Each byte of the set may belong to only one field. For example, with fields at 0 (4
            // bytes) and 4 (6 bytes), a third field at 8 (2 bytes) is rejected with byte 8 named
            // in the message.
            throw new SN_DatensatzDateiException(
              "Ueberschneidung von Datenfeldern in Satzart " +
              bezeichner + " im Byte " + j,
              bezeichner);
          }
          testFeld[j] = true;
        }
      }
    }
    catch(SN_IniFileException in_ex)
    {
      // An SN_IniFileException raised while building or checking a field gets this set's
      // bezeichner as its group before it is rethrown.
      in_ex.setzeGruppe(bezeichner);
      throw in_ex;
    }
    // This check runs only after every field is registered. Any byte from 0 to satzLaenge-1 that
    // no field covers rejects the whole set. An empty werte therefore fails whenever satzLaenge is
    // greater than 0.
    for(i=0;i<satzLaenge;i++)
    {
      if(!testFeld[i])
      {
        throw new SN_DatensatzDateiException(
          "Keine vollstaendige Ueberdeckung mit Datenfeldern in Satzart " +
          bezeichner,
          bezeichner);
      }
    }
  }

  /**
   * Prueft alle Datenfelder des Satzes.
   * @param nInfo gesamte Nachrichteninfo
   * @param fehlerListe Fehler werden in dieser Liste gespeichert
   * @return true, wenn alles ok, false wenn ein Fehler in mind. einem Feld
   */
  public boolean pruefe(SN_Nachrichteninfo nInfo, int offset,
                        SN_FehlerListe fehlerListe)
  {
    boolean rueckgabe = true;
    SN_DatenFeldFehler fehler;
    // Every field is checked even after an error, so the list collects all faulty fields.
    for(int i=0; i<datenFelder.length; i++)
    {
      fehler = datenFelder[i].pruefe(nInfo,offset,fehlerListe);
      if(fehler!=null)
      {
        // Field numbers count from 1, matching gibDatenFeld.
        fehler.setzeFeldNummer(i + 1);
        fehler.setzeSatzart(bezeichner);
        rueckgabe = false;
      }
    }
    return rueckgabe;
  }

  /**
   * Liefert das Datenfeld mit der angegebenen Nummer zurueck
   * @param feldNr Gesuchte FeldNummer (>=1)
   * @return Das Datenfeld mit der FeldNummer, oder null wenn FeldNummer
   *         ausserhalb des Bereichs ist
   */
  public SN_DatenFeld gibDatenFeld(int feldNr)
  {
    // Nummer ist zu gross oder zu klein ?
    if (feldNr < 1 || feldNr > datenFelder.length)
    {
      System.out.println("Datensatz " + this.vollstaendigerBezeichner +
                         ",  FeldNummer " + feldNr + " nicht vorhanden, "+
                         "bis " + datenFelder.length + " erlaubt");
      return null;
    }
    return datenFelder[feldNr - 1];
  }

  /**
   * @return Bezeichner ohne TeildatensatzNr, Deckblattschluessel und
   * Versionsnummer
   */
  public String gibBezeichner()
  {
    return bezeichner;
  }

  /**
   * @return Nummer des Teildatensatzes
   */
  public int gibTeilDatensatzNummer()
  {
    return teilDatensatzNr;
  }

  /**
   * @return Der zur Satzartfabrik eindeutige Bezeichner
   */
  public String gibVollstBezeichner()
  {
    return vollstaendigerBezeichner;
  }

  /**
   * @return getestete Satznummer, wenn Feldnummer vorhanden, <0 sonst
   */
  public int gibSatzNummer(byte[] nachricht,int offset) throws SN_Exception
  {
    int ergebnis = 0;
    // With feldSatzNummer still at 0, gibDatenFeld prints a message and returns null, so the
    // result is -1.
    SN_DatenFeld satzNummer = gibDatenFeld(feldSatzNummer);
    if(satzNummer==null)
    return -1;
    String wert = satzNummer.gibWert(nachricht,offset);

    try{
       // parseInt does not trim, so a value padded with spaces is not parsed and -1 is returned. A
       // stored -1 cannot be told apart from these cases.
       ergebnis = Integer.parseInt(wert);
    }
    catch (NumberFormatException ex){
      return -1;
    }
    return ergebnis;
  }

  /**
   * Liest das AdressKennzeichen an der oben gesetzten Nummer zurueck
   * @return Wert des Adresskennzeichens, null wenn kein Feld dafuer
   *         gesetzt ist
   */
  public String gibAdressKennzeichen(byte[] nachricht, int offset)
  {
    String adressKennz = null;
    // The guard only skips the lookup while no field number is set.
    if (feldAdressKennzeichen > 0)
    {
      SN_DatenFeld adressKennzeichen = gibDatenFeld(feldAdressKennzeichen);
      adressKennz = adressKennzeichen.gibWert(nachricht,offset);
    }
    return adressKennz;
  }

  /**
   * Liest das Referenzfeld an oben gesetzter Nummer zurueck
   * @return Wert der Partnerreferenz, null wenn kein Feld dafuer
   *         gesetzt ist
   */
  public String gibPartnerReferenz(byte[] nachricht, int offset)
  {
    String partnerRef = null;

    if (feldPartnerReferenz > 0)
    {
      SN_DatenFeld partnerReferenz = gibDatenFeld(feldPartnerReferenz);
      partnerRef = partnerReferenz.gibWert(nachricht,offset);
    }
    return partnerRef;
  }

  /**
   * Gibt das Feld zurueck, in dem das Adresskennzeichen gespeichert ist
   * @return 0 wenn nicht vorhanden, >0 sonst
   */
  public int gibFeldAdressKennzeichen()
  {
    return feldAdressKennzeichen;
  }

  /**
   * Gibt das Feld zurueck, in dem der Partner steht
   * @return 0 wenn nicht vorhanden, >0 sonst
   */
  public int gibFeldPartnerReferenz()
  {
    return feldPartnerReferenz;
  }

  /**
   * Notiert, an welcher Stelle (Feldnummer >0) die Satznummer verwaltet wird
   *            (Default 0: keine Satznummer)
   */
  public void setzeFeldSatzNummer(int sNr)
  {
    feldSatzNummer=sNr;
  }

  /**
   * Notiert, an welcher Stelle (Feldnummer >0) die Adresse verwaltet wird
   *            (Default 0: kein Adresskennzeichen)
   */
  public void setzeFeldAdressKennzeichen(int aKNr)
  {
    feldAdressKennzeichen=aKNr;
  }


  /**
   *  Notiert, an welcher Stelle (Feldnummer >0) der Partner verwaltet wird
   *             (Default 0: keine Partnerreferenz)
   *
   */
  public void setzeFeldPartnerReferenz(int pRNr)
  {
    feldPartnerReferenz=pRNr;
  }

  /**
   * Setzt die Anzahl der Teildatensaetze
   * @param aTDS Anzahl der Teildatensaetze der Satzart
   */
  public void setzeAnzahlTeilDatensaetze(int aTDS)
  {
    anzahlTeilDatensaetze=aTDS;
  }

  /**
   * Liest die aktuell eingestellte Anzahl der Teildatensaetze zurueck
   * @return Anzahl der TDS, deren Deckblattreferenz diese Satzart beschreibt
   */
  public int gibAnzahlTeilDatensaetze()
  {
    return anzahlTeilDatensaetze;
  }

  /**
   * Liest den Anhangsnamen aus dem Anhangsbeschreibungssatz aus
   * @return StringBuffer mit dem Anhangsnamen samt Erweiterung
   *         oder null falls ungueltige Feldnummern
   */
  public StringBuffer gibAnhangName(byte[] nachricht,int offset,SN_Nachrichteninfo nachrichtenInfo)
  throws SN_Exception
  {
    SN_DatenFeld nameFeld = null;
    // Which field numbers hold the name and the extension depends on the release. gibLang()
    // chooses between the long and the short name field. If a looked-up number lies outside the
    // field range, gibDatenFeld returns null and so does this method.
    if (nachrichtenInfo.gibLang()) nameFeld = gibDatenFeld(nachrichtenInfo.gibUFabrik().gibFeldNummer(14,nachrichtenInfo.gibRelease())); // Langer Anhangsname
    else nameFeld = gibDatenFeld(nachrichtenInfo.gibUFabrik().gibFeldNummer(15,nachrichtenInfo.gibRelease())); // Kurzer Anhangsname
    SN_DatenFeld extFeld = gibDatenFeld(nachrichtenInfo.gibUFabrik().gibFeldNummer(16,nachrichtenInfo.gibRelease()));
    if(nameFeld==null || extFeld==null) return null;

    // The extension is appended only if ".ext" does not already appear somewhere in the name,
    // ignoring case. With the name "bild" and extension "jpg" the result is "bild.jpg". "BILD.JPG"
    // and "a.jpg.txt" stay unchanged, because the match is not tied to the end of the name.
    StringBuffer name = new StringBuffer(nameFeld.gibWert(nachricht,offset));

    // Erweiterung nur anhaengen, wenn sie nicht schon im Namen steht
    if(name.toString().toUpperCase().indexOf(("." + extFeld.gibWert(nachricht,offset)).toUpperCase())==-1)
      name.append("." + extFeld.gibWert(nachricht,offset));
    return name;
  }

  /**
   * Zeigt alle Datenfelder des Satzes an. Bei einer Anhangsbeschreibung
   * wird zusaetzlich der Anhangsname in die Knopfleiste eingetragen.
   */
  public boolean zeige(SN_Nachrichteninfo nachrichtenInfo, byte[] nachricht,int offset,
                       SN_FehlerListe fehlerListe)
  {

    boolean rueckgabe=true;
    SN_DatenFeld dF;
    int adrFeld=0; // Wert wird vom Anzeigefeld genutzt, wenn ueber Adressverweisfeld dargestellt wird.

    for(int i=0; i<datenFelder.length; i++)
    {
       // From the address field on, every following field gets the negated address field number,
       // because adrFeld is never reset. This applies only in part record 1 and only when the
       // address field is not the first field.
       if(((i+1)==feldAdressKennzeichen)&&(i>0)&&(teilDatensatzNr==1))
       {
         adrFeld= -feldAdressKennzeichen;
       }
       dF = datenFelder[i];
       dF.zeige(nachrichtenInfo,nachricht,offset,bezeichner,i,teilDatensatzNr,adrFeld,fehlerListe);
    }
    // Only the attachment description set adds a button. If gibAnhangName throws SN_Exception, the
    // button gets the name buffer as first built.
    if (bezeichner.equals(SN_SatzartenFabrik.anhangsbeschreibung))
    {
         StringBuffer name=new StringBuffer(offset);
         try
         {
           StringBuffer anhangName=gibAnhangName(nachricht,offset,nachrichtenInfo);
           name=(anhangName==null) ? null : nachrichtenInfo.gibAnhangName(anhangName.toString());
           // A missing name is replaced by a single space, so the button never receives a null
           // name.
           if (name==null) name = new StringBuffer(" ");
         }
         catch (SN_Exception ex){
         }

         // Eintrag in die Knopfleiste: Name des Anhangs im Kontext-Button
         nachrichtenInfo.gibPFabrik().buttonErgaenzen(name.toString(),
                                                         nachrichtenInfo);
    }
    return rueckgabe;
  }

  /**
  * Druckt alle Datenfelder des Satzes, bis ein Feld einen negativen
  * Wert liefert.
  * @return Rueckgabewert des zuletzt gedruckten Datenfeldes
  */
  public int drucke(SN_Nachrichteninfo nachrichtenInfo, byte[] nachricht,int offset,boolean sollDrucken,
                                    SN_FehlerListe fehlerListe)
  {
    int rueckgabe=-1;
    for(int i=0; i<datenFelder.length; i++)
    {
      rueckgabe = datenFelder[i].drucke(nachrichtenInfo,nachricht,offset, bezeichner, i, teilDatensatzNr, sollDrucken, fehlerListe);
      // Printing stops at the first negative result, and that value is returned. If the set has no
      // fields, the result stays -1.
      if(rueckgabe<0) break;
    }
    if (bezeichner.equals(SN_SatzartenFabrik.anhangsbeschreibung))
    {
      StringBuffer name = new StringBuffer(offset);
      try
      {
        name=this.gibAnhangName(nachricht,offset,nachrichtenInfo);
      }
      catch (SN_Exception ex){
      }
    }
    return rueckgabe;
  }

  /**
   * Nimmt die betroffene Feldinformation aus der uebergebenen Maske und stopft
   * sie in das uebergebene Informationsobjekt
   * @param satzInfo Objekt, das die uebergebenen Informationen speichert
   * @return immer true
   */
  public boolean hole(SN_SatzInfo satzInfo)
  {

    boolean rueckgabe = true;

    satzInfo.gibRegister();
    SN_Nachrichteninfo nachrInfo=satzInfo.gibInfo();
    SN_DatenFeld dF;        // Datenfeld
    // Eintragen der Daten in das Object
    for(int i=0; i<datenFelder.length; i++)
    {
       dF = datenFelder[i];
       // headerNoetig receives the zero-based part record number here. A negative result is passed
       // to hole as the index in place of the field position i.
       int zeigen = nachrInfo.gibUFabrik().headerNoetig(
                nachrInfo, dF.gibBezeichnung(), null,
                bezeichner, i, teilDatensatzNr - 1,
                nachrInfo.gibRefFelder(), false);
            if (zeigen < 0) {
      	       dF.hole(satzInfo, teilDatensatzNr - 1, zeigen);
            } else {
      	      dF.hole(satzInfo, teilDatensatzNr - 1, i);
            }
    }
    return rueckgabe;
  }


  /**
   * Setzt die Standardwerte TDS-bezogen, positionsgerecht
   * eingetragen. Dabei wird datenfelderweise durchgegangen.
   * @param satzInfo Objekt, das die uebergebenen Informationen speichert
   * @return immer true
   */
  public boolean setzeStandardwerte(SN_SatzInfo satzInfo)
  {

    SN_JPanel reg = satzInfo.gibRegister();
    SN_Nachrichteninfo nachrInfo=satzInfo.gibInfo();
    SN_DatenFeld dF;        // Datenfeld
    // Eintragen der Daten in das Object
    for(int i=0; i<datenFelder.length; i++)
    {
      dF = datenFelder[i];
      // Nur fuer diejenigen ausfuehren, die einen Standardwert enthalten
      // haben
      int zeigen = nachrInfo.gibUFabrik().headerNoetig(
                nachrInfo, dF.gibBezeichnung(), null,
                bezeichner, i, teilDatensatzNr,
                nachrInfo.gibRefFelder(), true);
      // Only fields for which headerNoetig returns a negative value take a default, and only when
      // the register holds a value for them.
      if (zeigen < 0) {
                String s = reg.gibFeldWert(teilDatensatzNr - 1, zeigen);

      	if((s!=null))
      	{
      	  // Each part record starts one satzLaenge further into the buffer. With satzLaenge 256,
      	  // part record 3 is written from offset 512.
      	  dF.fuelle(satzInfo, s, (teilDatensatzNr-1) * satzLaenge, null);
      	}
      }
    }
    return true;
  }





  /**
   * Fuellt die Kopffelder des Nutzsatzes (Bezeichner, Version, VUDL,
   * Versicherungsscheinnummer, Schadennummer, Aktenzeichen) und ggf. die
   * Satznummer. Eingefuellt werden die Inhalte direkt im Original-Puffer.
   */
  public boolean fuelleOrgNutz(SN_Nachrichteninfo nachrInfo, int offset,
                               SN_FehlerListe fehlerListe)
  {
    boolean rueckgabe = true;
    // All fields are initialised before the fixed fields are filled, so fields that are never
    // filled keep their initial content. The fixed indexes 0 to 5 require at least six fields.
    for(int i=0; i<datenFelder.length; i++)
    {
      datenFelder[i].initialisiere(nachrInfo, offset, fehlerListe);
    }

    datenFelder[0].fuelle(nachrInfo, bezeichner, offset, fehlerListe);
    datenFelder[1].fuelle(nachrInfo, versionsNr, offset, fehlerListe);
    datenFelder[2].fuelle(nachrInfo, nachrInfo.gibIniWert(true,"VUDL"), offset, fehlerListe);
    datenFelder[3].fuelle(nachrInfo, nachrInfo.gibVersicherungsscheinnummer(),
                          offset, fehlerListe);
    datenFelder[4].fuelle(nachrInfo, nachrInfo.gibSchadennummer(), offset, fehlerListe);
    datenFelder[5].fuelle(nachrInfo, nachrInfo.gibAktenzeichen(), offset, fehlerListe);
    // SatzNummer
    if(feldSatzNummer>0)
      datenFelder[feldSatzNummer -1].fuelle(nachrInfo, (new Integer(teilDatensatzNr)).toString(), offset, fehlerListe);
    return rueckgabe;
  }

  /**
   * Notiert festgelegte, notwendige Fuellungen im VorsatzDS-Teil.
   * Eingefuellt werden die entsprechenden Inhalte direkt im Original-Puffer.
   * Bei einer Antwort werden die Senderdaten der beantworteten Nachricht
   * uebernommen.
   */
  public boolean fuelleVorsatz(SN_Nachrichteninfo nachrInfo, int offset,
                               SN_FehlerListe fehlerListe)
  {
    boolean rueckgabe = true;
    // Initialisation runs outside the try block, so its exceptions are not caught here.
    for(int i=0; i<datenFelder.length; i++)
    {
      datenFelder[i].initialisiere(nachrInfo, offset, fehlerListe);
    }
    try{
    datenFelder[0].fuelle(nachrInfo, bezeichner, offset, fehlerListe);
    datenFelder[1].fuelle(nachrInfo, versionsNr, offset, fehlerListe);
    datenFelder[2].fuelle(nachrInfo, SN_NachrichtenTypFabrik.findeNachrichtenTypNr(nachrInfo.gibErfNT())
                  , offset, fehlerListe);
    datenFelder[3].fuelle(nachrInfo, nachrInfo.gibIniWert(true,"VUDL"), offset, fehlerListe);
    datenFelder[4].fuelle(nachrInfo, nachrInfo.gibIniWert(true,"GSTDLP"), offset, fehlerListe);
    // Date and time come from the same Calendar instance, so both fields describe the same moment.
    // The date is written as eight digits (day, month, four-digit year) and the time as six
    // digits.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("ECT"));
    calendar.setTime(new Date());
    SimpleDateFormat datumFormat = new SimpleDateFormat("ddMMyyyy");
    datumFormat.setTimeZone(calendar.getTimeZone());
    SimpleDateFormat zeitFormat = new SimpleDateFormat("HHmmss");
    zeitFormat.setTimeZone(calendar.getTimeZone());
    datenFelder[11].fuelle(nachrInfo,datumFormat.format(calendar.getTime()), offset, fehlerListe);
    datenFelder[12].fuelle(nachrInfo,zeitFormat.format(calendar.getTime()), offset, fehlerListe);


    // Teste ob nach Antwort...
    if(nachrInfo.gibErfAntwort())
    {
      // Sender-VUDL
      datenFelder[5].fuelle(nachrInfo, nachrInfo.gibSenderVUDL(), offset, fehlerListe);
      // Sender-VUGDLP
      datenFelder[6].fuelle(nachrInfo, nachrInfo.gibSenderVUGDLP(), offset, fehlerListe);
      // Laenderkennzeichen
      datenFelder[8].fuelle(nachrInfo, nachrInfo.gibLaenderkennzeichen(), offset, fehlerListe);
      // Kennzeichen
      datenFelder[9].fuelle(nachrInfo, nachrInfo.gibKennzeichen(), offset, fehlerListe);
      // Ordnungsnummer
      datenFelder[10].fuelle(nachrInfo, nachrInfo.gibOrdnungsnummer(), offset, fehlerListe);
    }
    if(feldSatzNummer>0)
      datenFelder[feldSatzNummer -1].fuelle(nachrInfo, (new Integer(teilDatensatzNr)).toString(), offset, fehlerListe);
    }
    catch (Exception kerl)
    {
      kerl.printStackTrace();
      errorDlg.zeigeFehlerdialog(kerl.getMessage(),cvsId);
    }
    return rueckgabe;
  }

  /**
   * Notiert festgelegte, notwendige Fuellungen im NachsatzDS-Teil.
   * Eingefuellt werden die entsprechenden Inhalte direkt im Original-Puffer.
   */
  public boolean fuelleNachsatz(SN_Nachrichteninfo nachrInfo, int offset, SN_FehlerListe fehlerListe)
  {
    boolean rueckgabe = true;
    for(int i=0; i<datenFelder.length; i++)
    {
      datenFelder[i].initialisiere(nachrInfo, offset, fehlerListe);
    }
        try{
    datenFelder[0].fuelle(nachrInfo, bezeichner, offset, fehlerListe);
    datenFelder[1].fuelle(nachrInfo, versionsNr, offset, fehlerListe);
    if(feldSatzNummer>0)
      datenFelder[feldSatzNummer -1].fuelle(nachrInfo, (new Integer(teilDatensatzNr)).toString(), offset, fehlerListe);
    }
    catch (Exception kerl)
    {
  	kerl.printStackTrace();
        errorDlg.zeigeFehlerdialog(kerl.getMessage(),cvsId);
    }
    return rueckgabe;
  }

  /**
   * Writes the count into the third field (index 2). This overload takes the set information, the
   * one below takes the message information.
   */
  public boolean fuelleSatzAnz(SN_SatzInfo satzInfo, int offset, SN_FehlerListe fehlerListe,int anz)
  {
   boolean rueckgabe = true;
   try {
     datenFelder[2].fuelle(satzInfo, (new Integer(anz)).toString(), offset, fehlerListe);
   }
   catch (Exception kerl)
    {
  	kerl.printStackTrace();
        errorDlg.zeigeFehlerdialog(kerl.getMessage(),cvsId);
    }
   return rueckgabe;
  }

  public boolean fuelleSatzAnz(SN_Nachrichteninfo info, int offset, SN_FehlerListe fehlerListe,int anz)
  {
    boolean rueckgabe = true;
   try {
    datenFelder[2].fuelle(info, (new Integer(anz)).toString(), offset, fehlerListe);
   }
   catch (Exception kerl)
    {
  	kerl.printStackTrace();
        errorDlg.zeigeFehlerdialog(kerl.getMessage(),cvsId);
    }
   return rueckgabe;
  }


  /**
   * Notiert festgelegte, notwendige Fuellungen im PartnerDS-Teil.
   * Eingefuellt werden die entsprechenden Inhalte direkt im Original-Puffer.
   */
  public boolean fuellePartner(SN_Nachrichteninfo nachrInfo, int offset, SN_FehlerListe fehlerListe)
  {
    boolean rueckgabe = true;

       // Extrahiere die (hier bloss prinzipiell genannten)Empfaengerdaten
       switch(teilDatensatzNr)
       {
         case 1:

           datenFelder[8].fuelle(nachrInfo, nachrInfo.gibIniWert(true,"NAME1"), offset, fehlerListe);
           datenFelder[13].fuelle(nachrInfo, nachrInfo.gibIniWert(true,"PLZ"), offset, fehlerListe);
           datenFelder[14].fuelle(nachrInfo, nachrInfo.gibIniWert(true,"ORT"), offset, fehlerListe);

           datenFelder[15].fuelle(nachrInfo, nachrInfo.gibIniWert(true,"STRASSE"), offset, fehlerListe);

           datenFelder[16].fuelle(nachrInfo, nachrInfo.gibIniWert(true,"POSTFACH"), offset, fehlerListe);
           datenFelder[7].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"ANREDE"), offset, fehlerListe);
           datenFelder[9].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"NAME2"), offset, fehlerListe);
           datenFelder[10].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"NAME3"), offset, fehlerListe);
           datenFelder[17].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"ADRESS"), offset, fehlerListe);
           break;

           // Extrahiere die (hier bloss prinzipiell genannten)Telekommunikationsdaten
         case 2:
           datenFelder[13].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"KOMTYP1"), offset, fehlerListe);
           datenFelder[14].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"KOMNR1"), offset, fehlerListe);
           datenFelder[15].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"KOMTYP2"), offset, fehlerListe);
           datenFelder[16].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"KOMNR2"), offset, fehlerListe);
           datenFelder[17].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"KOMTYP3"), offset, fehlerListe);
           datenFelder[18].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"KOMNR3"), offset, fehlerListe);
           datenFelder[19].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"KOMTYP4"), offset, fehlerListe);
           datenFelder[20].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"KOMNR4"), offset, fehlerListe);
           break;

           // Extrahiere die (hier bloss prinzipiell genannten)Emaildaten
         case 3:
           datenFelder[9].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"EMAIL1"), offset, fehlerListe);
           datenFelder[10].fuelle(nachrInfo, nachrInfo.gibIniWert(false,"EMAIL2"), offset, fehlerListe);
           break;
        }


    // SatzNummer
    if(feldSatzNummer>0)
      datenFelder[feldSatzNummer -1].fuelle(nachrInfo, (new Integer(teilDatensatzNr)).toString(), offset, fehlerListe);
    return rueckgabe;
  }

  /**
   * Notiert die Daten des Partners im Adresssatz, abhaengig von der
   * Teildatensatznummer (Anschrift, Telekommunikation, Referenz).
   * @param partner Objekt, das die Partnerdaten traegt
   * @param fehlerListe Fehlerliste fuer das Satznummernfeld
   */
  public boolean fuelleAdresse(SN_Nachrichteninfo nachrInfo, SN_PartnerInfo partner, int offset, SN_FehlerListe fehlerListe)
  {
    boolean rueckgabe = true;
    switch(teilDatensatzNr)
    {
    case 1:
      // The fills pass null instead of fehlerListe, so only a failure on the set number field can
      // be recorded in the list.
      datenFelder[2].fuelle(nachrInfo, "98", offset, null);
      datenFelder[3].fuelle(nachrInfo, partner.gibVuNr(), offset, null);
      datenFelder[4].fuelle(nachrInfo, "4", offset, null);
      datenFelder[7].fuelle(nachrInfo, partner.gibName1(), offset, null);
      datenFelder[8].fuelle(nachrInfo, partner.gibName2(), offset, null);
      datenFelder[9].fuelle(nachrInfo, partner.gibName3(), offset, null);
      datenFelder[11].fuelle(nachrInfo, partner.gibLand(), offset, null);
      datenFelder[12].fuelle(nachrInfo, partner.gibPlz(), offset, null);
      datenFelder[13].fuelle(nachrInfo, partner.gibOrt(), offset, null);
      datenFelder[14].fuelle(nachrInfo, partner.gibStrasse(), offset, null);
      String pru;
      pru = partner.gibPostfach();
      // Vorangestelltes "Postfach"/"Postbus " entfernen, danach alle Leerzeichen
      if(pru.length()>8)
      {
           // The prefix is removed only when the value is longer than eight characters. "Postfach"
           // has eight letters, so nine characters are skipped to drop the separator as well,
           // while "Postbus " already contains its space. All remaining spaces are then removed,
           // so "Postfach 12 34" becomes "1234".
           String pf = pru.substring(0,8);
           if(pf.equals("Postfach")||pf.equals("Postbus "))
           {
           int pfint;
           if (pf.equals("Postfach")) pfint=9;
            else pfint=8;
            pru = pru.substring(pfint,pru.length());
               pru.trim();
           String erg = "";
           for(int i=0;i<pru.length();i++)
           {
             if(pru.charAt(i)!=' ')
              erg+=pru.charAt(i);
           }
               pru = erg;

           }
      }
      datenFelder[15].fuelle(nachrInfo, pru, offset, null);
      datenFelder[16].fuelle(nachrInfo, partner.gibPlz_Pfgk(), offset, null);
      datenFelder[17].fuelle(nachrInfo, partner.gibOrt_Pfgk(), offset, null);
       break;
    case 2:
      // Telekommunikationsdaten
      datenFelder[2].fuelle(nachrInfo, "98", offset, null);
      datenFelder[3].fuelle(nachrInfo, partner.gibVuNr(), offset, null);
      // Entries are written as pairs of type code and number, starting at index 4. k advances only
      // for non-empty entries, so empty telephone or fax values leave no gaps. Four entries use
      // indexes 4 to 11.
      int k=4;
      // zuerst Telefon
      if(!partner.gibTelefon1().equals(""))
      {
        datenFelder[k].fuelle(nachrInfo, "20", offset, null);
        k++;
        datenFelder[k].fuelle(nachrInfo, partner.gibTelefon1(), offset, null);
        k++;
      }
      if(!partner.gibTelefon2().equals(""))
      {
        datenFelder[k].fuelle(nachrInfo, "20", offset, null);
        k++;
        datenFelder[k].fuelle(nachrInfo, partner.gibTelefon2(), offset, null);
        k++;
      }
      if(!partner.gibTelefax1().equals(""))
      {
        datenFelder[k].fuelle(nachrInfo, "50", offset, null);
        k++;
        datenFelder[k].fuelle(nachrInfo, partner.gibTelefax1(), offset, null);
        k++;
      }
      if(!partner.gibTelefax2().equals(""))
      {
        datenFelder[k].fuelle(nachrInfo, "50", offset, null);
        k++;
        // No k++ after the last pair, since nothing follows it.
        datenFelder[k].fuelle(nachrInfo, partner.gibTelefax2(), offset, null);
      }
      break;
    case 3:
      datenFelder[2].fuelle(nachrInfo, "98", offset, null);
      datenFelder[3].fuelle(nachrInfo, partner.gibVuNr(), offset, null);
      break;
    }

    // SatzNummer
    if(feldSatzNummer>0)
      datenFelder[feldSatzNummer -1].fuelle(nachrInfo, (new Integer(teilDatensatzNr)).toString(), offset, fehlerListe);
    return rueckgabe;
  }

  /**
   * Schreibt die Anhangsdaten (Nummer, Letzter-Kennzeichen, relative
   * Position, Laenge) in den Anhangsatz.
   * @param satzInfo Die Nachrichten-Daten
   */
  public void speicherAnhang(SN_SatzInfo satzInfo, int offset, SN_FehlerListe fehlerListe, int laenge, int relPos, int anzAnhang, boolean letzter)
  {
    // Daten aktualisieren....
    datenFelder[6].fuelle(satzInfo, String.valueOf(anzAnhang+1), offset, fehlerListe);
    // "1" marks the last attachment and "0" any other.
    datenFelder[7].fuelle(satzInfo, (letzter ? "1" : "0"), offset, fehlerListe);
    // Die Position von aktuellem Anhang relativ zu letztem Anhang
    datenFelder[12].fuelle(satzInfo, String.valueOf(relPos), offset, fehlerListe);
    // Laenge des aktuellen Anhangs
    datenFelder[13].fuelle(satzInfo, String.valueOf(laenge), offset, fehlerListe);
  }
}
