/*
 * Supplies the SSE record layout and the routing of one message through the queues. The layout
 * comes as Point pairs of offset and length, some fixed and some chosen by release, in 256-byte
 * header records, plus display rules for header fields. The static steuereMQS drives the pipeline:
 * nachrichtenabholung reads a message, it is archived and logged, checked, and fuelleNI fills the
 * message info by handing this instance to SN_Vorsatzlesung. extrahiereEmpfaengerQVUDL then picks
 * the target queue, and nachrichtenVersendung, fehlerVersenden or quittungVersenden send. Results
 * travel as int codes, and the protocol entry is collected in the static db* fields inherited from
 * SN_UtilSG until aktualisierePEintrag writes it. steuereFile, steuereTC and
 * nachrichtenUebermittlungFile send a byte array that is already given, skipping the receive
 * steps.
 */
package sn.steuerung;

import java.awt.Point;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import sn.SN_GDVNachrichtenverarbeiter;
import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Array;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_FehlerListe;
import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;
import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachricht;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.hilfsklassen.SN_Release;
import sn.mqshilfsklassen.SN_MQSManager;
import sn.nachrichtendarstellung.SN_Panel;
import sn.nachrichtenuebertragung.SN_AuslesungsFehler;
import sn.nachrichtenuebertragung.SN_Nachrichtenauslesung;
import sn.nachrichtenuebertragung.SN_Nachrichtenversendung;
import sn.nachrichtenuebertragung.SN_VersendungsFehler;
import sn.plausipruefung.SN_NachrichtenTypFabrik;
import sn.plausipruefung.SN_Plausipruefung;
import sn.plausipruefung.SN_SatzartenFabrik;
import sn.plausipruefung.SN_StrukturFehler;
import sn.satzlesung.SN_Vorsatzlesung;


public class SN_UtilKSN extends SN_UtilSG
{
  public static final String cvsId = "$Id: SN_UtilKSN.java,v 1.4 1999/10/21 14:00:55 mmuster Exp $";
  /**
   * Ten-character prefix that pruefeKommandoNachricht compares with the first 10 characters of the
   * Aktenzeichen; its length must stay 10 to match substring(0, 10) there.
   */
  private final static String ENDE = "ENDE-SSE: ";


  public final static int SAVANT = 21;
  public final static int SAVAF = 9;

  public final static int SAAVANT = 22;
  public final static int SAAVAF = 3;

  /**
   * Per-release tables read by gibFeldNummer with pFeld as index. Each holds 18 entries, so valid
   * indexes are 0 to 17 and anything else throws ArrayIndexOutOfBoundsException.
   */
  private static final int feldNummer2000[] = { 10, 4, 4, 5, 9, 13, 14, 15, 16, 13, 3, 8, 13, 14, 11, 12, 9, 7  };
  private static final int feldNummer2003[] = { 10, 7, 4, 5, 9, 13, 14, 15, 16, 13, 3, 8, 14, 16, 12, 13, 9, 7  };
  private static final int feldNummer2013[] = { 16, 9, 4, 5, 9, 13, 14, 15, 16, 14, 3, 8, 14, 16, 12, 13, 9, 7  };

  boolean Anhang = false;
  int Anh_Anz = 0;
  StringBuffer [] AT_Name;
  int [] AT_Laenge;

  /**
   * Queue names already reported as holding a non-persistent message. Being static, the list lives
   * as long as the class, so each queue is warned about once per process.
   */
  private static Vector<String> notPersistentQueues = new Vector<String>();
  StringBuffer tmp;
  /**
   * Sets the layout inherited from SN_UtilSG: 256-byte records, key at position 1 with length 7,
   * and nTFeld 3. The static methods below read satzLaenge and sachGebiet, so both are static
   * fields of SN_UtilSG, and each construction overwrites them for all users. The release-2013
   * offsets that add satzLaenge assume the 256 set here.
   */
  public SN_UtilKSN ()
  {
    keyPos= 1;
    keyLaenge= 7;
    satzLaenge= 256;
    nTFeld= 3;
    cTitel= "Schadennetz-Viewer";
    sachGebiet= "SSE";
  }

  public SN_UtilKSN (String name)
  {
    // Runs the default setup first, so only the subject area differs from the no-argument form.
    this();
    sachGebiet= name;
  }
  /**
   * Builds a lookup key from pBez. pArt 4 appends the part number and then the version, pArt 3
   * appends only the version, and pArt 2 or less returns pBez unchanged. For example ("4001", any,
   * 2, "003", 4) gives "4001.2.003", and the same call with pArt 3 gives "4001.003".
   */
  public String
  gibSchluessel (String pBez, String pDeck, int pTeilDatensatzNr, String pVersionsNr, int pArt)
  {

    StringBuffer buf= new StringBuffer(pBez);
    if (pArt==4)
    {
      buf.append(".").append(pTeilDatensatzNr);
    }

    if (pArt>2)
    {
      buf.append(".").append(pVersionsNr);
    }

    return buf.toString();
  }

  /**
   * Copies the content of Vorsatz fields 3, 5, 6 and 9 into the matching text fields of the
   * display panel; other field numbers are ignored. The frame's content pane must be an SN_Panel,
   * otherwise the cast throws ClassCastException.
   */
  private void F4_4001(SN_Nachrichteninfo pInfo, StringBuffer pInhalt, int pNr)
  {
    SN_Panel h= (SN_Panel)pInfo.gibAFabrik().gibFrame().getContentPane();

    switch (pNr)
    {
      case 3: h.jVU.setText(pInhalt.toString()); break;
      case 5: h.jDL.setText(pInhalt.toString()); break;
      case 6: h.jDLP.setText(pInhalt.toString()); break;
      case 9: h.jAkz.setText(pInhalt.toString()); break;
      default:break;
    }
  }

  /**
   * Decides visibility for fields of record types other than Vorsatz and Nachsatz, returning 2 to
   * show, 0 to hide, or the negated field number. Fields 2 and 6 are shown only in system mode.
   * Fields 3 to 5 are hidden when pTeilsatzNr is 0 or less and not all parts are shown; otherwise
   * they return -pNr, so field 4 of part 2 yields -4. All other fields default to 2.
   */
  private int F4_Nutz(SN_Nachrichteninfo pInfo, String pFeldname, StringBuffer pInhalt, int pNr, int pTeilsatzNr, boolean pRefFelder, boolean pAlleTeilsaetze)
  {
    int zeige = 2;
    switch (pNr)
    {
      case 2:
      case 6: zeige = (pInfo.gibSys()) ? 2 : 0; break;
      case 3:
      case 4:
      case 5: zeige = (pTeilsatzNr <= 0 && !pAlleTeilsaetze) ? 0 : -pNr; break;
      default:break;
    }

    String tmp = pInfo.gibDarstellung();
    // This view rule runs after the switch and overrides it. In the three views named here, fields
    // numbered 1 or below and the field named " Leerstellen" (with a leading blank) follow system
    // mode. The switch only handles 2 to 6, so among its results only the " Leerstellen" field can
    // be overridden.
    if ((tmp.equals("Dynamisch") || tmp.equals("Baumstruktur") || tmp.equals("Druck"))
        && (pNr <= 1 || pFeldname.equals(" Leerstellen")))
    {
      zeige = (pInfo.gibSys()) ? 2 : 0;
    }

    // Fields 3, 4 and 5 fill the panel regardless of the return value.
    if (pRefFelder)
    {
      SN_Panel h= (SN_Panel)pInfo.gibAFabrik().gibFrame().getContentPane();
      switch (pNr)
      {
        case 3: h.jVsnr.setText(pInhalt.toString()); break;
        case 4: h.jSnr.setText(pInhalt.toString()); break;
        case 5: h.jAZ.setText(pInhalt.toString()); break;
        default:break;
      }
    }

    return zeige;
  }

  /**
   * Returns 2 to show a field and 0 to hide it; other record types can also get -pNr from F4_Nutz.
   * Vorsatz fields 3, 5, 6 and 9 fill the panel when pRefFelder is set. In the Dynamisch,
   * Baumstruktur and Druck views, Vorsatz fields above 1 other than " Leerstellen" are always
   * shown. All other Vorsatz and Nachsatz fields are shown only in system mode.
   */
  public int headerNoetig(SN_Nachrichteninfo pInfo, String pFeldname, StringBuffer pInhalt, String pSart, int pNr, int pTeilsatznr, boolean pRefFelder, boolean pAlleTeilsaetze)
  {
    if (pSart.startsWith(SN_SatzartenFabrik.vorsatz))
    {
      // Panel fields are filled before any visibility decision, so they are set even when the
      // field is then hidden.
      if (pRefFelder) F4_4001(pInfo, pInhalt, pNr);

      String tmp = pInfo.gibDarstellung();
      if (tmp.equals("Dynamisch") || tmp.equals("Baumstruktur") || tmp.equals("Druck") )
      {
        if(pNr>1 && !pFeldname.equals(" Leerstellen"))
          return 2;

        return (pInfo.gibSys()) ? 2 : 0;
      }
      return (pInfo.gibSys()) ? 2 : 0;
    }
    // Nachsatz fields are not written to the panel and are visible only in system mode.
    if (pSart.startsWith(SN_SatzartenFabrik.nachsatz))
    {
      return (pInfo.gibSys()) ? 2 : 0;
    }

    // Every other record type goes to F4_Nutz, which can also return the negative field number.
    return F4_Nutz(pInfo, pFeldname, pInhalt, pNr, pTeilsatznr, pRefFelder, pAlleTeilsaetze);
  }

  /**
   * Hides Nachsatz lines unless system mode is on; every other line is shown.
   */
  public boolean satzartNoetig(SN_Nachrichteninfo pInfo, String pZeile)
  {
    boolean zeigen = true;
    if(pZeile.startsWith(SN_SatzartenFabrik.nachsatz)){
      zeigen = pInfo.gibSys();
    }
    return zeigen;
  }


  /**
   * Record type code in the first 4 characters of a record. As in every coordinate method here,
   * the Point carries the offset in x and the length in y, not screen coordinates.
   */
  public Point gibSartKoord()
  {
    int offset= 0;
    int laenge= 4;
    return new Point(offset,laenge);
  }

  /**
   * The version number follows the record type directly, at characters 4 to 6.
   */
  public Point gibVersNKoord()
  {
    int offset= 4;
    int laenge= 3;
    return new Point (offset,laenge);
  }


  /**
   * Three-character message type: at 7 for release 2000, and at 70 for 2003 and 2013. Any other
   * release yields the empty span (0, 0). gibRelease must not return null, since equals is called
   * on its result, as in every release-dependent method below.
   */
  public Point gibNTKoord(SN_Nachrichteninfo pInfo)
  {
    int offset= 0;
    int laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2000")){
      offset = 7;
      laenge = 3;
      return new Point(offset,laenge);
    }

    if(release.equals("2003")){
      offset = 70;
      laenge = 3;
      return new Point(offset,laenge);
    }

    if(release.equals("2013")){
      offset = 70;
      laenge = 3;
      return new Point(offset,laenge);
    }

    else return new Point(offset,laenge);
  }


  /**
   * Four-character release number: at 208 for 2000 and 2003. For 2013 it lies in the second
   * record, so satzLaenge is added: 2 * 56 + 256 = 368.
   */
  public Point gibReleaseKoord(SN_Nachrichteninfo pInfo)
  {
    int offset= 0;
    int laenge= 0;
    String release = pInfo.gibRelease();
    if (release.equals("2000"))
    {
      offset= 208;
      laenge= 4;
      return new Point(offset, laenge);
    }
    if (release.equals("2003"))
    {
      offset= 208;
      laenge= 4;
      return new Point(offset, laenge);
    }

    if(release.equals("2013"))
    {
      offset= 2*56;
      offset+= satzLaenge;
      laenge= 4;
      return new Point(offset,laenge);

    }
    else return new Point(offset,laenge);
  }

  /**
   * Returns the empty span (0, 0) on every call.
   */
  public Point gibDeckKoord()
  {
    int offset= 0;
    int laenge= 0;
    return new Point(offset,laenge);
  }

  /**
   * VU number at 10 to 14. With the next three methods it forms one gapless block: 15 to 17, then
   * 18 to 19, then 20 to 39. None of the four reads its boolean parameter, so sender and receiver
   * get the same position.
   */
  public Point gibVUNKoord (boolean willAbsender)
  {
    int offset= 10;
    int laenge= 5;
    return new Point (offset,laenge);
  }

  public Point gibGSNKoord (boolean pWillAbsender)
  {
    int offset= 15;
    int laenge= 3;
    return new Point (offset,laenge);
  }

  public Point gibDLNKoord (boolean pWillAbsender)
  {
    int offset= 18;
    int laenge= 2;
    return new Point (offset,laenge);
  }

  public Point gibDLPNKoord (boolean pWillAbsender)
  {
    int offset= 20;
    int laenge= 20;
    return new Point (offset,laenge);
  }

  /**
   * Sender DL number, 4 characters: at 7 for release 2003 and at 70 for 2013. Release 2000 and
   * others get (0, 0).
   */
  public Point gibAbsenderDLKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;

    String release = pInfo.gibRelease();

    if(release.equals("2003")){
      offset = 7;
      laenge = 4;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset = 70;
      laenge = 4;
      return new Point(offset,laenge);
    }
    else return new Point(offset,laenge);
  }


  /**
   * Sender DO, 26 characters directly after the sender DL: 11 to 36 in 2003, 74 to 99 in 2013. The
   * 2013 sender, ON and receiver offsets are the 2003 ones plus 63: 7 to 70, 11 to 74, 37 to 100,
   * 67 to 130, 71 to 134.
   */
  public Point gibAbsenderDOKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2003")){
      offset = 11;
      laenge = 26;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset = 74;
      laenge = 26;
      return new Point(offset,laenge);
    }
    else return new Point(offset,laenge);
  }



  /**
   * Receiver DL number, 4 characters, right after the 30-character ON field: 37 + 30 = 67 in 2003,
   * and 130 in 2013.
   */
  public Point gibEmpfaengerDLKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2003")){
      offset = 67;
      laenge = 4;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset = 130;
      laenge = 4;
      return new Point(offset,laenge);
    }
    else return new Point(offset,laenge);
  }

  /**
   * Receiver DO, 26 characters right after the receiver DL: 71 in 2003, 134 in 2013.
   */
  public Point gibEmpfaengerDOKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2003")){
      offset = 71;
      laenge = 26;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset = 134;
      laenge = 26;
      return new Point(offset,laenge);
    }
    else return new Point(offset,laenge);
  }

  /**
   * Three-character LKZ field, directly followed in every release by the 12-character AKZ field:
   * 70 and 73 in 2000, 127 and 130 in 2003, 194 and 197 in 2013.
   */
  public Point gibLKZKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2000")){
      offset = 70;
      laenge = 3;
      return new Point(offset, laenge);
    }
    if(release.equals("2003")){
      offset = 127;
      laenge = 3;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset = 194;
      laenge = 3;
      return new Point(offset,laenge);
    }
    else return new Point(offset,laenge);
  }

  /**
   * The AKZ field is 12 characters long. In 2000 it is followed by the ON field at 73 + 12 = 85;
   * in 2003 it is followed by the VSNR at 130 + 12 = 142.
   */
  public Point gibAKZKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2000")){
      offset = 73;
      laenge = 12;
      return new Point(offset, laenge);
    }
    if(release.equals("2003")){
      offset = 130;
      laenge = 12;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset = 197;
      laenge = 12;
      return new Point(offset, laenge);
    }

    else return new Point(offset,laenge);
  }

  /**
   * VSNR: 25 characters at 142 in 2003 and 35 characters at 209 in 2013. Release 2000 has no
   * position here and gets (0, 0).
   */
  public Point gibVSNRKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2003")){
      offset = 142;
      laenge = 25;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset = 209;
      laenge = 35;
      return new Point(offset, laenge);
    }
    else return new Point(offset,laenge);
  }

  /**
   * VU reference, 25 characters: at 167 in 2003, right after the VSNR (142 + 25). In 2013 it lies
   * in the second record, at 70 + 256 = 326.
   */
  public Point gibVURefKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2003")){
      offset = 167;
      laenge = 25;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset =  70;
      offset += satzLaenge;
      laenge = 25;
      return new Point(offset,laenge);
    }
    else return new Point(offset,laenge);
  }

  /**
   * Thirty-character ON field: at 85 in 2000, at 37 in 2003 (after the sender DO, 11 + 26), and at
   * 100 in 2013.
   */
  public Point gibONKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2000")){
      offset = 85;
      laenge = 30;
      return new Point(offset, laenge);
    }
    if(release.equals("2003")){
      offset = 37;
      laenge = 30;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset = 100;
      laenge = 30;
      return new Point(offset,laenge);
    }
    else return new Point(offset,laenge);
  }

  /**
   * Release-independent span, characters 8 to 17.
   */
  public Point gibAnzSatzKoord()
  {
    int offset= 8;
    int laenge= 10;
    return new Point(offset,laenge);
  }

  /**
   * Release-independent spans that follow each other without gaps: 7 to 11 here, then 12 to 28
   * with 17 characters, then 29 to 48 and 49 to 68 with 20 each in the next three methods.
   */
  public Point gibVUNummerKoord()
  {
    int offset= 7;
    int laenge= 5;
    return new Point(offset,laenge);
  }

  public Point gibVersnummerKoord()
  {
    int offset= 12;
    int laenge= 17;
    return new Point(offset,laenge);
  }

  public Point gibSchadennummerKoord()
  {
    int offset= 29;
    int laenge= 20;
    return new Point(offset,laenge);
  }

  public Point gibAktenzeichenKoord()
  {
    int offset= 49;
    int laenge= 20;
    return new Point(offset,laenge);
  }
  /**
   * Eight-character creation date: at 115 in 2000 and at 192 in 2003 (after the VU reference, 167
   * + 25). For 2013 it lies in the second record, at 32 + 63 + 256 = 351.
   */
  public Point gibErstDatumKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2000")){
      offset = 115;
      laenge = 8;
      return new Point(offset, laenge);
    }
    if(release.equals("2003")){
      offset = 192;
      laenge = 8;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset = 32+63;
      offset += satzLaenge;
      laenge = 8;
      return new Point(offset,laenge);
    }
    else return new Point(offset,laenge);
  }
  /**
   * Six-character creation time, always 8 after the date: 123 in 2000, 200 in 2003, and 40 + 63 +
   * 256 = 359 in 2013.
   */
  public Point gibErstUhrzeitKoord(SN_Nachrichteninfo pInfo)
  {
    int     offset= 0;
    int     laenge= 0;
    String release = pInfo.gibRelease();

    if(release.equals("2000")){
      offset = 123;
      laenge = 6;
      return new Point(offset, laenge);
    }
    if(release.equals("2003")){
      offset = 200;
      laenge = 6;
      return new Point(offset, laenge);
    }
    if(release.equals("2013")){
      offset = 40 + 63;
      offset += satzLaenge;
      laenge = 6;
      return new Point(offset,laenge);
    }
    else return new Point(offset,laenge);
  }

  /**
   * Only release 2013 carries this one-character flag, at 45 + 101 + 256 = 402 in the second
   * record. Every other release gets (0, 0), and fuelleNI reads the flag only for 2013.
   */
  public Point gibQuittungErwuenschtKoord(SN_Nachrichteninfo pInfo)
  {
    int offset = 0;
    int laenge = 0;
    String release = pInfo.gibRelease();
    if (release.equals("2013"))
    {
      offset = 45 + 101;
      offset += satzLaenge;
      laenge = 1;
      return new Point(offset, laenge);
    }
    else return new Point(offset, laenge);
  }

  /**
   * True for the 22 listed message types. For headers that are neither 2003 nor 2013, fuelleNI
   * uses this to make the DL side the sender and the VU side the receiver. Any type not listed
   * gives false, including the -1 fuelleNI keeps for an unparsable type.
   */
  public boolean istSenderichtungDLVU(int pNachrichtentyp)
  {
    if (pNachrichtentyp==1
    ||  pNachrichtentyp==10
    ||  pNachrichtentyp==5
    ||  pNachrichtentyp==6
    ||  pNachrichtentyp==9
    ||  pNachrichtentyp==11
    ||  pNachrichtentyp==104
    ||  pNachrichtentyp==26
    ||  pNachrichtentyp==119
    ||  pNachrichtentyp==45
    ||  pNachrichtentyp==41
    ||  pNachrichtentyp==42
    ||  pNachrichtentyp==43
    ||  pNachrichtentyp==44
    ||  pNachrichtentyp==29
    ||  pNachrichtentyp==30
    ||  pNachrichtentyp==31
    ||  pNachrichtentyp==33
    ||  pNachrichtentyp==34
    ||  pNachrichtentyp==36
    ||  pNachrichtentyp==17
    ||  pNachrichtentyp==18)
    {
      return true;
    }
      return false;

  }

  /**
   * Always false here. nachrichtenabholung passes this value to every queue read as its conversion
   * switch.
   */
  public boolean
  istKonvertierbar ()
  {
    return false;
  }


  /**
   * Returns 0 for a command message and 1 otherwise. For an Aktenzeichen longer than 14
   * characters, characters 0 to 9 are compared with ENDE and characters 10 to 14 become ipAppNr;
   * "ENDE-SSE: 12345..." gives ipAppNr "12345" and result 0. A non-matching prefix clears ipAppNr,
   * while a null or shorter Aktenzeichen leaves it unchanged. steuereMQS turns 0 into 999 and then
   * compares ipAppNr.
   */
  public
  int pruefeKommandoNachricht (SN_Nachrichteninfo pInfo, IniFile pIniDatei)
  {
    String aktenzeichen = pInfo.gibAktenzeichen ();
    SN_GDVNachrichtenverarbeiter.getIpAppNr();

    if (aktenzeichen!=null && aktenzeichen.length () > 14)
    {
      String ende = aktenzeichen.substring(0, 10);
      ipAppNr = aktenzeichen.substring(10, 15);

      if (ende.equals(ENDE))
        return 0;
      else
        ipAppNr="";
    }
    return 1;
  }

  /**
   * Writes the receiver queue name into pVudl according to the receiver type. Type 3 gives a "V"
   * name and type 4 a "D" name; type 2 and any other type return -1 and leave pVudl unchanged. In
   * both accepted cases the INI section EMPFANGSVUDL can map the built name to another one, and an
   * empty value counts as no mapping. Exceptions are printed, and the result is then still 0.
   */
  public int extrahiereEmpfaengerQVUDL(SN_Data_VUDL pVudl, IniFile pIniDatei, SN_Nachrichteninfo pNachrInfo, SN_Data_VUDL pTechnischerAbsender)
  {
    int rueckgabewert 	= 0;
    String absender			= "";
    String neuVU				= "";

    try{

      if(pNachrInfo.gibEmpfaengertyp() == 2)
      {
        rueckgabewert 	= -1;
      }
      else
      {
        pNachrInfo.gibNachrichtentyp();

        if(pNachrInfo.gibEmpfaengertyp() == 3)
        {
          pVudl.vudl = "";
          // Type 3 builds "V" plus the trimmed VU number, then "G" plus the trimmed VUGDLP value.
          // The "G" is dropped when that value is empty, so "1234" and "567" give "V1234G567".
          String v = "V" + pNachrInfo.gibEmpfaengerVUDL().trim();
          String g = "G" + pNachrInfo.gibEmpfaengerVUGDLP().trim();
          if(g.length() == 1)
          {
            g = "";
          }

          absender = "";
          absender = pNachrInfo.gibSenderVUDL().trim();

          pVudl.vudl = v + g;
          // vudlOrg keeps the ZA-based name. After a successful send, steuereMQS writes it as the
          // protocol status text.
          pVudl.vudlOrg = pNachrInfo.gibVUDLZA() + pNachrInfo.gibVUGDLPZA();
          neuVU = "";
          neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);
          if(neuVU.length() != 0)
          {
            pVudl.vudl = neuVU;
          }
          else
          {
            // Without a mapping for the full name, the first five characters are tried next. If
            // those have no mapping either, the name is cut to them, so "V1234G567" becomes
            // "V1234".
            if(pVudl.vudl.length() > 4)
            {
              neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl.substring(0,5));
              if(neuVU.length() != 0)
              {
                pVudl.vudl = neuVU;
              }
              else
              {
                pVudl.vudl = pVudl.vudl.substring(0,5);
              }
            }
            else
            {
              pVudl.vudl = pVudl.vudl.substring(0,5);
            }
          }

          rueckgabewert 	= 0;
        }
        else if(pNachrInfo.gibEmpfaengertyp() == 4)
        {
          // For type 4, a technical SSE2 receiver of exactly 4 characters takes precedence over
          // the receiver VU number; either one gets the prefix "D".
          if ((pNachrInfo.gibTechnischerEmfaengerSSE2() != null) && (pNachrInfo.gibTechnischerEmfaengerSSE2().trim().length() == 4))
          {
            pVudl.vudl = "D" + pNachrInfo.gibTechnischerEmfaengerSSE2().trim();
          }
          else
            pVudl.vudl = "D" + pNachrInfo.gibEmpfaengerVUDL().trim();

          String dldirekt = pIniDatei.getValue("DIREKTANBINDUNG", pVudl.vudl);
          // A non-empty DIREKTANBINDUNG entry together with a non-empty VUGDLP appends that value
          // to the name, and the result also becomes vudlOrg. Otherwise vudlOrg is the ZA VU
          // number.
          if(!dldirekt.equals("") && pNachrInfo.gibEmpfaengerVUGDLP().length() > 0)
          {
            pVudl.vudl = pVudl.vudl + pNachrInfo.gibEmpfaengerVUGDLP();
            pVudl.vudlOrg = pVudl.vudl;
          }
          else
          {
            pVudl.vudlOrg = pNachrInfo.gibVUDLZA();
          }

          neuVU = "";
          // Unlike type 3, there is no five-character fallback: an unmapped name stays as built.
          neuVU = pIniDatei.getValue("EMPFANGSVUDL", pVudl.vudl);
          if(neuVU.length() != 0)
          {
            pVudl.vudl = neuVU;
          }

          rueckgabewert 	= 0;
        }
        else
        {
          rueckgabewert 	= -1;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return rueckgabewert;
  }

  /**
   * Instance entry point that passes every argument on to the static steuereMQS and returns its
   * code.
   */
  public int steuerVerarbeitung(SN_Data_Array pVudl, String pGdvNetzServer, String pDlNetzServer,
                                String pGdvNetzQMgrName, String pDlNetzQMgrName, int pGdvNetzQMgrPort,
                                int pDlNetzQMgrPort, String pGdvNetzChannel, String pDlNetzChannel,
                                String pGdvNetzPrefix, String pId, SN_Nachrichteninfo pNachrInfo,
                                IniFile pIniDatei)
  {
    int rc= steuereMQS(pVudl, pGdvNetzServer, pDlNetzServer, pGdvNetzQMgrName, pDlNetzQMgrName, pGdvNetzQMgrPort, pDlNetzQMgrPort, pGdvNetzChannel,
                       pDlNetzChannel, pGdvNetzPrefix, pId, pNachrInfo, pIniDatei);

    return rc;
  }

  /**
   * Sends a message file directly. It reads pDatei into bytes, stores them as the current message
   * and converts it to GDV format. It then runs the plausibility check with the structure, record
   * and value files named in section PLAUSIPRUEFUNG and hands over to steuereFile. A read failure,
   * or an exception from creating or running the check, prints a message and returns -1.
   */
  public int steuerEinstellen(String pVudl,
                              byte[] pBytearray,
                              SN_Nachrichteninfo pNachrichtenInfo,
                              String pGdvNetzServer,
                              String pDlNetzServer,
                              String pGdvNetzQMgrName,
                              String pDlNetzQMgrName,
                              int pGdvNetzQMgrPort,
                              int pDlNetzQMgrPort,
                              String pGdvNetzChannel,
                              String pDlNetzChannel,
                              String pGdvNetzPrefix,
                              IniFile pIniDatei, boolean pEmulator,
                              String pId,
                              String pSachGebiet,
                              SN_Datei pDatei)
  {
    String strukturDatei= pIniDatei.getValue("PLAUSIPRUEFUNG", "STRUKTUR");
    String datensatzDatei= pIniDatei.getValue("PLAUSIPRUEFUNG", "DATENSAETZE");

    String werteDatei= pIniDatei.getValue("PLAUSIPRUEFUNG", "WERTE");

    try
    {
        SN_UtilSG uS = pNachrichtenInfo.gibUFabrik();
        // The pBytearray parameter is replaced by the file content before any use, so the caller's
        // array is not what gets sent.
        pBytearray= uS.leseDateiInArray(pDatei, pDatei.gibLaenge());
    }
    catch (Exception e)
    {
      System.out.println("FEHLER - Die Datei "+"'"+pDatei.gibName()+"'");
      System.out.println("lies sich nicht lesen!");
      return -1;
    }

    SN_Data_Bytearray ba= pNachrichtenInfo.gibNachricht();
    ba.bytearray= pBytearray;

    SN_Steuerung.konvertiereInGDV (pNachrichtenInfo);

    SN_Plausipruefung pp;
    try
    {
      pp= new SN_Plausipruefung(strukturDatei, datensatzDatei, werteDatei, pNachrichtenInfo.gibUFabrik());
    }
    catch (SN_Exception e)
    {
      System.out.println("FEHLER -  Plausipruefung konnte nicht erzeugt werden: ");
      System.out.println(e.toString());
      return -1;
    }

    try {pp.pruefe(pNachrichtenInfo);}
    catch (SN_Exception e)
    {
      System.out.println("FEHLER "+ e.gibExceptionNummer()+" bei Durchf"+"\u00FC"+"hrung der Plausipr"+"\u00FC"+"fung ");
      System.out.println(e.toString());
      return -1;
    }

    // pEmulator becomes pSollInSchreiben and pSollExist is false, so a missing receiver queue
    // comes back as 1 rather than as an error.
    int versendungsFehler =

    steuereFile( pVudl
                , pBytearray
                , pNachrichtenInfo
                , pGdvNetzServer
                , pDlNetzServer
                , pGdvNetzQMgrName
                , pDlNetzQMgrName
                , pGdvNetzQMgrPort
                , pDlNetzQMgrPort
                , pGdvNetzChannel
                , pDlNetzChannel
                , pGdvNetzPrefix
                , pIniDatei
                , pEmulator
                , false
                , pId
                , pSachGebiet
                , pDatei
                , pDatei.gibLaenge()
                );

    return versendungsFehler;
  }

  /**
   * Sends a file to pVuNr through a single queue manager and returns the log line it printed.
   * pManager serves as both target managers in steuereTC. pSollExist is true, so a missing queue
   * counts as an error, and any nonzero code becomes an SN_Exception naming the file.
   */
  public String versendeDateiVU(SN_Datei pDatei,
                                String pVuNr,
                                SN_MQSManager pManager,
                                String pGdvNetzPrefix,
                                IniFile pIniDat,
                                SN_Nachrichteninfo pInfo) throws SN_Exception
  {
    SN_Nachricht nachricht= new SN_Nachricht();
    nachricht.setzeInhalt (leseDateiInArray(pDatei, pDatei.gibLaenge()));
    String ausgabe= "---> Sende Datei '"+pDatei.gibPfad()+"'";
    System.out.println(ausgabe);
    int rc= steuereTC(pVuNr, nachricht.gibInhalt(), pInfo, pManager, pGdvNetzPrefix, pIniDat, true, true, null, sachGebiet, pDatei, pDatei.gibLaenge());
    if (rc!=0)
    {
      throw new SN_Exception("Fehler bei der \u00DCbersendung der Datei "+pDatei.gibName());
    }
    return ausgabe;
  }


  /**
   * Processes one inbound message end to end. It returns 0 on success, 999 for an accepted end
   * message, 998 for an end message with another application number, or an error code. The
   * managers from erzeugeQmgr are, in order, the GDV and DL sources and the GDV and DL targets;
   * null returns -1 before any protocol entry. Whether the labeled block ends normally, by break
   * or by a caught exception, the protocol entry is then updated and the managers are closed.
   */
  public static int steuereMQS(SN_Data_Array pVudl,
                               String pGdvNetzServer,
                               String pDlNetzServer,
                               String pGdvNetzQMgrName,
                               String pDlNetzQMgrName,
                               int pGdvNetzQMgrPort,
                               int pDlNetzQMgrPort,
                               String pGdvNetzChannel,
                               String pDlNetzChannel,
                               String pGdvNetzPrefix,
                               String pId,
                               SN_Nachrichteninfo pNachrInfo,
                               IniFile pIniDatei)
  {
    int rueckgabewert 								= 0;
    String sendeDatum																		= "";
    String sendeUhrzeit																	= "";
    SN_Data_FehlerListe fehlerliste     								= new SN_Data_FehlerListe();
    SN_Data_Bytearray fehlernachricht   								= new SN_Data_Bytearray();
    SN_Data_Bytearray quittungnachricht   							= new SN_Data_Bytearray();
    SN_Data_VUDL technischerAbsender 										= new SN_Data_VUDL ();
    SN_Data_String eindeutigerDateiname = new SN_Data_String ();
    SN_Data_String protokollDatum       = new SN_Data_String ();
    SN_Data_String protokollZeit        = new SN_Data_String ();
    SN_Data_VUDL empfaenger = new SN_Data_VUDL ();

    SN_MQSManager[] mTab = erzeugeQmgr(pGdvNetzServer, pDlNetzServer, pGdvNetzQMgrName, pDlNetzQMgrName,
                                       pGdvNetzQMgrPort, pDlNetzQMgrPort, pGdvNetzChannel, pDlNetzChannel,
                                       pGdvNetzPrefix, pId, pIniDatei);
    if (mTab==null) return -1;

    SN_MQSManager qMgrGDV= mTab[0];
    SN_MQSManager qMgrDL= mTab[1];
    SN_MQSManager qMgrZielGDV= mTab[2];
    SN_MQSManager qMgrZielDL= mTab[3];
    try
    {
      // Jeder Abbruch springt zum Protokollieren und Schliessen der Queuemanager am Ende
      verarbeitung:
      {
      boolean konvertierungsfehler;
      // Fetch result: 0 means a message was read, 1 means it was read but the code-page conversion
      // failed, and -1 means no usable message. The 1 case is saved right away because
      // rueckgabewert is reused on the next step.
      rueckgabewert= nachrichtenabholung(pNachrInfo, technischerAbsender, pVudl, qMgrGDV, qMgrDL, pGdvNetzPrefix, pId, pIniDatei);
      konvertierungsfehler  = (rueckgabewert==1) ? true : false;
      int rueckNachhol= rueckgabewert;

      // The unique file name and the protocol date and time are needed even after a failed fetch,
      // because both branches below write a protocol entry.
      rueckgabewert= SN_Namensgebung.gibEindeutigenDateinamen(technischerAbsender, eindeutigerDateiname, protokollDatum, protokollZeit);
      if (rueckgabewert != 0)
        break verarbeitung;

      // On a failed fetch the entry is written under the name "Systemfehler" without archiving.
      // Then -1 is restored, so the status becomes SYSTEMFEHLER further down.
      if(rueckNachhol == -1)
      {
        eindeutigerDateiname.s = "Systemfehler";

        clearDbVariable();
        dbarchivname = eindeutigerDateiname.s;

        rueckgabewert= SN_Steuerung.schreibePEintrag(pNachrInfo, eindeutigerDateiname, protokollDatum, protokollZeit, technischerAbsender, pIniDatei);
        if (rueckgabewert!=0)
          break verarbeitung;

        rueckgabewert = rueckNachhol;
      }
      else
      {
        // Reorders an 8-character date from parts 0-3, 4-5, 6-7 to 6-7, 4-5, 0-3, so "12345678"
        // becomes "78561234". Any other length leaves the send date empty.
        if( protokollDatum.s.length( ) == 8)
        {
          sendeDatum = protokollDatum.s.substring(6,8) + protokollDatum.s.substring(4,6) +
                       protokollDatum.s.substring(0,4);
        }

        // Drops the separators from an 8-character time, so "12:34:56" becomes "123456".
        if(protokollZeit.s.length( ) == 8 )
        {
          sendeUhrzeit = protokollZeit.s.substring(0, 2) + protokollZeit.s.substring(3,5) +
                         protokollZeit.s.substring(6,8);
        }

        pNachrInfo.setzeSendeDatumUhrzeit(sendeDatum, sendeUhrzeit);

        // Archiving happens before the protocol entry and before any check, so rejected messages
        // are archived too.
        rueckgabewert= SN_Steuerung.archivierung(pNachrInfo, eindeutigerDateiname, pIniDatei);
        if (rueckgabewert!=0)
          break verarbeitung;

        clearDbVariable();
        dbarchivname = eindeutigerDateiname.s;

        rueckgabewert= SN_Steuerung.schreibePEintrag(pNachrInfo, eindeutigerDateiname, protokollDatum, protokollZeit, technischerAbsender, pIniDatei);
        if (rueckgabewert!=0)
          break verarbeitung;

        // An unreadable message is answered with an error message of kind 4 to the technical
        // sender. The protocol then shows status -1 with the error text, and the result is 0.
        if (konvertierungsfehler)
        {
          System.out.print("Codepage-Konvertierung: nicht lesbare Nachricht von " + technischerAbsender.vudl);
          SN_AuslesungsFehler vFehler = new SN_AuslesungsFehler("Codepage-Konvertierung der Nachricht misslungen.", pNachrInfo);
          fehlerliste.fl= new SN_FehlerListe();
          fehlerliste.fl.setzeFehlerart (4);
          fehlerliste.fl.hinzufuegenFehler (vFehler);
          rueckgabewert= fehlerVersenden (technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, sachGebiet, pIniDatei);
          if (rueckgabewert!=0)
            break verarbeitung;

          dbstatus = -1;
          dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString ();
          rueckgabewert= 0;
          break verarbeitung;
        }
        // Must run on the bytes as received, before konvertiereInGDV, because it looks for an XML
        // prolog and removes the SSE2 receipt marker from the message bytes. The flag is kept in a
        // local variable and stored on the message info only just before fuelleNI.
        boolean sse2QuittungErwuenschtR2003 = SN_UtilKSN.pruefeQuittungErwuenschtFromSSE2R2003(technischerAbsender, pNachrInfo);

        // A failed XML conversion is answered the same way as the code-page error: an error
        // message of kind 4, status -1 and result 0.
        int konv= SN_Steuerung.konvertiereInGDV (pNachrInfo);
        if (konv!=0)
        {
          SN_AuslesungsFehler vFehler = new SN_AuslesungsFehler("Parserfehler: XML-Konvertierung der Nachricht misslungen.", pNachrInfo);
          fehlerliste.fl= new SN_FehlerListe();
          fehlerliste.fl.setzeFehlerart (4);
          fehlerliste.fl.hinzufuegenFehler (vFehler);
          rueckgabewert= fehlerVersenden (technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, sachGebiet, pIniDatei);
          if (rueckgabewert!=0)
            break verarbeitung;

          dbstatus = -1;
          dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString ();
          rueckgabewert= 0;
          break verarbeitung;
        }

        // Only a nonzero return aborts here. Errors found in the message are collected in
        // fehlerliste and acted on after fuelleNI.
        rueckgabewert= SN_Steuerung.plausipruefung(pNachrInfo, fehlerliste, pIniDatei);
        if (rueckgabewert!=0)
          break verarbeitung;

        SN_UtilSG utilFabrik = pNachrInfo.gibUFabrik();
        pNachrInfo.setQuittungErwuenschtR2003SSE2(sse2QuittungErwuenschtR2003);
        // fuelleNI runs on the message info's own util factory, which can be another SN_UtilSG
        // than this class; the version in this class always returns 0.
        rueckgabewert = utilFabrik.fuelleNI(pNachrInfo);
        if (rueckgabewert!=0)
          break verarbeitung;

        dbnachrichtentyp = pNachrInfo.gibNachrichtentyp();
        dbordnungsnummer = pNachrInfo.gibOrdnungsnummer();

        if (rueckgabewert==0)
        {
          // An end command is not forwarded. The result 999 skips every later step, and the
          // protocol records type 0 with "Ende-Nachricht".
          if (pNachrInfo.gibUFabrik().pruefeKommandoNachricht(pNachrInfo, pIniDatei)==0)
          {
            rueckgabewert= 999;
            dbnachrichtentyp= 0;
            dbordnungsnummer= "Ende-Nachricht";
          }
          else if ( fehlerliste.fl.keineFehler() == false)
          {
            rueckgabewert= fehlerVersenden (technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, sachGebiet, pIniDatei);
            if (rueckgabewert!=0)
              break verarbeitung;

            dbstatus = -1;
            dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
            rueckgabewert= 0;
            break verarbeitung;
          }
          else
          {
            // ZA values are filled before the date and AKZ checks use them. If a GST is needed and
            // the AKZ or the damage date is still empty after setzeSchadendatum, setzeFhlQueue
            // gets "F30" and GstNoetig becomes 2.
            pNachrInfo.fuelleZAWerte(pIniDatei);
            if ( pNachrInfo.gibGstNoetig() !=0 && pNachrInfo.gibSchadendatum().equals("") )
            {
              pNachrInfo.setzeSchadendatum();
            }

            if ( pNachrInfo.gibGstNoetig() !=0 && (pNachrInfo.gibKennzeichen().equals("") || pNachrInfo.gibSchadendatum().equals("")))
            {
              pNachrInfo.setzeFhlQueue("F30");
              pNachrInfo.setzeGstNoetig(2);
            }

            // zentralrufanbindung runs only when ZA is needed or GstNoetig is nonzero, and never
            // for senders whose trimmed VUDL is "05", "19" or "95". A message that skips it gets
            // its own receiver as ZA receiver.
            boolean zapruef = true;
            if( !pNachrInfo.gibZaNoetig() && pNachrInfo.gibGstNoetig() == 0 )
            zapruef = false;
            else{
              if (pNachrInfo.gibSenderVUDL().trim().equals("05") ||
                  pNachrInfo.gibSenderVUDL().trim().equals("19") ||
                  pNachrInfo.gibSenderVUDL().trim().equals("95"))
                zapruef  = false;
            }

            if(zapruef)
            {
              rueckgabewert= SN_Steuerung.zentralrufanbindung(pNachrInfo, fehlerliste, pIniDatei);
              if (rueckgabewert!=0)
                break verarbeitung;

              if ( fehlerliste.fl.keineFehler() == false)
              {
                rueckgabewert= fehlerVersenden (technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, sachGebiet, pIniDatei);
                if (rueckgabewert!=0)
                  break verarbeitung;

                dbstatus = -1;
                dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                rueckgabewert= 0;
                break verarbeitung;
              }
            }
            else
                pNachrInfo.setzeEmpfaengerZA (pNachrInfo.gibEmpfaengerVUDL(), pNachrInfo.gibEmpfaengerVUGDLP());

            // zustellerlaubnis adds to the same fehlerliste, and any entry there triggers the
            // error reply.
            rueckgabewert= SN_Steuerung.zustellerlaubnis(pNachrInfo, fehlerliste, technischerAbsender, pIniDatei);
            if (rueckgabewert!=0)
              break verarbeitung;

            if ( fehlerliste.fl.keineFehler() == false)
            {
              rueckgabewert= fehlerVersenden (technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, sachGebiet, pIniDatei);
              if (rueckgabewert!=0)
                break verarbeitung;

              dbstatus = -1;
              dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString ();
              rueckgabewert= 0;
              break verarbeitung;
            }

            empfaenger.vudl = "";
            // Receiver resolution runs through the info's util factory. A nonzero result is logged
            // and ends processing with -1, without an error reply.
            rueckgabewert= pNachrInfo.gibUFabrik().extrahiereEmpfaengerQVUDL(empfaenger, pIniDatei, pNachrInfo, null);

            if(rueckgabewert != 0)
            {
              SN_Fehlerbehandlung.behandleFehler(2,
                                   9999,
                                   "Die Nachricht enth\u00E4lt einen unbekannten Empfaengertyp! ",
                                   pIniDatei);
              rueckgabewert = -1;
              break verarbeitung;
            }

            dbempfaenger = empfaenger.vudl;

            int teilnehmerFehler = 0;

            // A receiver missing from the participant data gets an error reply; if that reply
            // fails, its code stays in rueckgabewert. teilnehmerFehler then keeps the release
            // check and the send from running.
            if( !pNachrInfo.gibTeilnehmerDaten().istTeilnehmer(empfaenger.vudl) )
            {
              teilnehmerFehler = 1;
              SN_Fehler fehler = null;
              fehler = new SN_VersendungsFehler("Empfaenger ist kein Teilnehmer!"
              , pNachrInfo);
              fehlerliste.fl.setzeFehlerart(3);
              fehlerliste.fl.hinzufuegenFehler(fehler);
              SN_Fehlerbehandlung.behandleFehler(2,
                   9999,
                   "Die Nachricht enth\u00E4lt einen unbekannten Empfaenger " + empfaenger.vudl + " !",
                   pIniDatei);

              rueckgabewert = fehlerVersenden (technischerAbsender,
                                           fehlernachricht,
                                           fehlerliste,
                                           pNachrInfo,
                                           qMgrZielGDV,
                                           qMgrZielDL,
                                           pGdvNetzPrefix,
                                           pId,
                                           sachGebiet,
                                           pIniDatei);

              if (rueckgabewert==0)
              {
                dbstatus = -1;
                dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                rueckgabewert= 0;
              }
            }
            if(teilnehmerFehler == 0)
            {
              int releaseFehler = 0;

              // Each message type in the message needs a release entry for this receiver. The key
              // is the receiver padded with blanks and cut to 10 characters, followed by the type
              // and the release; "V1234" gives "V1234     " plus type and release. The first
              // missing entry produces one error reply and ends the loop.
              for (int i = 0; i < pNachrInfo.gibSizeNtypen(); ++i)
              {
                String empf = empfaenger.vudl  ;
                if (empfaenger.vudl.length() != 0 && ( empfaenger.vudl.charAt(0) == 'V' || empfaenger.vudl.charAt(0) == 'D') )
                  try
                  {
                    empf = empfaenger.vudl.substring(0, empfaenger.vudl.length( ));
                  }
                  catch( Exception e )
                  {}

                // Empfaenger auf 10 Stellen auffuellen
                empf =  empf + "          ";
                empf = empf.substring(0, 10);

                String key = empf + pNachrInfo.gibElementNtypen(i) + pNachrInfo.gibRelease();
                if(pNachrInfo.gibParamVUDL().releasePruefung(key) == false)
                {
                  SN_Fehler fehler = null;
                  releaseFehler = 1;
                  fehler = new SN_StrukturFehler(40,SN_SatzartenFabrik.vorsatz,pNachrInfo);
                  fehler.setzeSatzNummer(1);
                  fehlerliste.fl.hinzufuegenFehler(fehler);

                  SN_Fehlerbehandlung.behandleFehler(2,
                                       40,
                                       "Bitte pr\u00FCfen, ob Releaseeintrag " + key + " erzeugt werden soll " + "(Absender " + technischerAbsender.vudl + ")!",
                                       pIniDatei);

                  rueckgabewert = fehlerVersenden (technischerAbsender,
                                                   fehlernachricht,
                                                   fehlerliste,
                                                   pNachrInfo,
                                                   qMgrZielGDV,
                                                   qMgrZielDL,
                                                   pGdvNetzPrefix,
                                                   pId,
                                                   sachGebiet,
                                                   pIniDatei);

                  if (rueckgabewert==0)
                  {
                    dbstatus = -1;
                    dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString();
                    rueckgabewert= 0;
                  }
                  break;
                }
              }

              if(releaseFehler == 0)
              {
                // The message is sent with pSollExist false and group status 0, so a missing
                // target queue comes back as 1.
                rueckgabewert= nachrichtenVersendung(empfaenger, pNachrInfo.gibNachricht ().bytearray, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, sachGebiet, pIniDatei, false, false, 0, false);

                if (rueckgabewert==0)
                {
                  dbstatus = 1;
                  dbstatusbeschreibung = empfaenger.vudlOrg;
                  // A receipt goes back to the technical sender when the header flag is "1" or the
                  // SSE2 release-2003 marker was found. Its result becomes the overall result,
                  // while dbstatus stays 1.
                  if( pNachrInfo.gibQuittungErwuenscht().equals("1") || pNachrInfo.isQuittungErwuenschtR2003SSE2() )
                  {
                    rueckgabewert= quittungVersenden(technischerAbsender, quittungnachricht, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, sachGebiet, pIniDatei);
                  }
                }
                else if (rueckgabewert == -2 || rueckgabewert == -3)
                {
                  SN_Fehler fehler = null;
                  if (rueckgabewert == -2)
                    fehler = new SN_VersendungsFehler("Nachricht ist fuer EmpfaengerQueue zu gross !", pNachrInfo);
                  else
                    fehler = new SN_VersendungsFehler("Fehler bei der XML-Konvertierung / Falsche Satzart!", pNachrInfo);

                  fehlerliste.fl.setzeFehlerart (3);
                  fehlerliste.fl.hinzufuegenFehler (fehler);

                  rueckgabewert= fehlerVersenden (technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId,
                                                  sachGebiet, pIniDatei);
                  if (rueckgabewert==0)
                  {
                    dbstatus = -1;
                    dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString ();
                    rueckgabewert= 0;
                  }
                }
                else if (rueckgabewert != -1)
                {
                  SN_VersendungsFehler vFehler = new SN_VersendungsFehler("Der angegebene Empfaenger ist kein SN-Teilnehmer!", pNachrInfo);

                  fehlerliste.fl.setzeFehlerart (3);
                  fehlerliste.fl.hinzufuegenFehler (vFehler);

                  rueckgabewert= fehlerVersenden (technischerAbsender, fehlernachricht, fehlerliste, pNachrInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId,
                                                  sachGebiet, pIniDatei);
                  if (rueckgabewert==0)
                  {
                    dbstatus = -1;
                    dbstatusbeschreibung = fehlerliste.fl.erzeugeDBString ();
                    rueckgabewert= 0;
                  }
                }
              }
            }
          }
        }
      }
      }
    }
    catch (Exception e)
    {
      SN_Fehlerbehandlung.behandleFehler(2,
                           9999,
                           "!!!Unerwartete Exception in der Steuerung: "+e,
                           pIniDatei);
      e.printStackTrace();
      rueckgabewert= -1;
    }


    // An end message counts only for this process. If the ipAppNr taken from the Aktenzeichen
    // differs from SN_GDVNachrichtenverarbeiter's application number, 999 becomes 998 and the
    // protocol notes an ignored end message.
    if(rueckgabewert ==999 &&
       !ipAppNr.equals(SN_GDVNachrichtenverarbeiter.getIpAppNr()))
      rueckgabewert = 998;

    int rc= rueckgabewert;

    // verarbflag is true only for 0 and 999 and is passed on to schliesseQmgr. Every other nonzero
    // code except 998 is logged as SYSTEMFEHLER with status -2.
    boolean verarbflag = (rueckgabewert==0 || rueckgabewert==999);
    if (rc!=0 && rc!=999)
      if (rc==998)
      {
        dbstatus = 0;
        dbstatusbeschreibung = "Ignorierte Ende-Nachricht";
      }
      else
      {
        dbstatus = -2;
        dbstatusbeschreibung = "SYSTEMFEHLER";
      }
    // Length and duration are read and then cleared on the message info, so they do not carry over
    // to the next message.
    dblaenge           = pNachrInfo.gibNachrichtenLaenge();
    pNachrInfo.loescheNachrichtenLaenge();
    dbdauer              = pNachrInfo.gibVerarbeitungsDauer();
    pNachrInfo.loescheStartZeit();
    dberstellung = (pNachrInfo.gibErstDatum() + pNachrInfo.gibErstUhrzeit()).trim();


    // For message types 21 and 22, a successful send stores getVuVersAnfr as the status text
    // instead of vudlOrg.
    if (dbnachrichtentyp==21 || dbnachrichtentyp==22)
    {
      if(dbstatus == 1)
      {
        dbstatusbeschreibung = pNachrInfo.getVuVersAnfr();

      }
    }


    int rc1= 0;

    // A failed protocol update sets verarbflag to false before the managers are closed.
    rc1= SN_Steuerung.aktualisierePEintrag(pNachrInfo, dbarchivname, dbempfaenger, dbstatus, dbstatusbeschreibung, dblaenge, dbdauer, dbnachrichtentyp, dbordnungsnummer, dberstellung, pIniDatei, null, null);
    if (rc1!=0)
      verarbflag = false;

    rueckgabewert= schliesseQmgr(pIniDatei, qMgrGDV, qMgrDL, qMgrZielGDV, qMgrZielDL, verarbflag);

    // Return precedence: the processing code first, then the protocol update code, then the close
    // result. So 999 and 998 reach the caller even though the managers were already closed.
    if (rc!=0)
      return rc;
    if (rc1!=0)
      return rc1;
    return rueckgabewert;
  }

  /**
   * Sends the current message to pVudl through two target queue managers that it creates and
   * closes itself. The bytes are taken from the message info, not from pBytearray, so the caller
   * must store them there first, as steuerEinstellen does. A failed connection to either manager
   * returns -1. Send codes -1 and -2 become -1, 1 and -3 are returned as they are, and 0 returns
   * 0.
   */
  public static final int steuereFile(  String pVudl
                                      , byte[] pBytearray
                                      , SN_Nachrichteninfo pNachrichtenInfo
                                      , String pGdvNetzServer
                                      , String pDlNetzServer
                                      , String pGdvNetzQMgrName
                                      , String pDlNetzQMgrName
                                      , int pGdvNetzQMgrPort
                                      , int pDlNetzQMgrPort
                                      , String pGdvNetzChannel
                                      , String pDlNetzChannel
                                      , String pGdvNetzPrefix
                                      , IniFile pIniDatei
                                      , boolean pSollInSchreiben
                                      , boolean pSollExist
                                      , String pId
                                      , String pSachGebiet
                                      , SN_Datei pDatei
                                      , int pDateiLaenge)
  {
    int rueckgabewert 								      = 0;

    SN_Data_VUDL empf 		= new SN_Data_VUDL ();
    empf.vudl	= pVudl;

    // A null id is replaced by an empty string before it is handed to the managers.
    if (pId==null)
      pId= "";

    SN_MQSManager qMgrZielGDV= null;
    SN_MQSManager qMgrZielDL= null;

    try
    {
      try
      {
        qMgrZielGDV= new SN_MQSManager(pGdvNetzServer, pGdvNetzQMgrName, pGdvNetzQMgrPort, pGdvNetzChannel, pGdvNetzPrefix, pId);
      }
      catch (Exception e)
      {
        SN_Fehlerbehandlung.behandleFehler(2,
                             1,
                             "Die Verbindung zum Queuemanager '"+pGdvNetzQMgrName+"' liess sich nicht erzeugen!",
                             pIniDatei);

        rueckgabewert= -1;
        return rueckgabewert;
      }
      try
      {
        qMgrZielDL= new SN_MQSManager(pDlNetzServer, pDlNetzQMgrName, pDlNetzQMgrPort, pDlNetzChannel, pGdvNetzPrefix, pId);
      }
      catch (Exception e)
      {
        // The GDV manager is already open at this point, so it is closed before the error is
        // reported.
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(), false);
        SN_Fehlerbehandlung.behandleFehler(2,
                             1,
                             "Die Verbindung zum Queuemanager '"+pDlNetzQMgrName+"' liess sich nicht erzeugen!",
                             pIniDatei);

        rueckgabewert= -1;
        return rueckgabewert;
      }

      rueckgabewert= nachrichtenVersendung(empf, pNachrichtenInfo.gibNachricht ().bytearray, pNachrichtenInfo, qMgrZielGDV, qMgrZielDL, pGdvNetzPrefix, pId, pSachGebiet, pIniDatei,
                                           pSollInSchreiben, pSollExist, 1);

      if ( rueckgabewert == -1 || rueckgabewert == -2)
      {
        SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueueManager(), false);
        SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueueManager(), false);
        return -1;
      }
      // Other codes (1 or -3) close both managers with false and are returned at this point.
      if (rueckgabewert != 0)
      {
        schliesseZielQMgr(qMgrZielGDV, qMgrZielDL);
        return rueckgabewert;
      }

      // On success, queue and manager of both targets are closed with true.
      SN_MQSManager.schliesseQMgr(qMgrZielGDV.gibQueue(), qMgrZielGDV.gibQueueManager(), true);
      SN_MQSManager.schliesseQMgr(qMgrZielDL.gibQueue(), qMgrZielDL.gibQueueManager(), true);

      rueckgabewert= 0;
      return rueckgabewert;
    }
    catch (Exception e)
    {
      schliesseZielQMgr(qMgrZielGDV, qMgrZielDL);
      SN_Fehlerbehandlung.behandleFehler(2,
                           9999,
                           "!!!Unerwartete Exception in der Steuerung: "+e,
                           pIniDatei);
      rueckgabewert= -1;
    }
    return rueckgabewert;
  }

  /**
   * Sends pDateiBytearray to pEmpfaengerName with pQMgrZiel as both the GDV and the DL target and
   * group status 1. Send codes -1 and -2, or an exception, give -1; codes 1 and -3 are returned as
   * they are; otherwise the result is 0. The manager is not closed here.
   */
  private int steuereTC (String pEmpfaengerName,
                         byte[] pDateiBytearray,
                         SN_Nachrichteninfo pNachrichtenInfo,
                         SN_MQSManager pQMgrZiel,
                         String pGdvNetzPrefix,
                         IniFile pIniDatei,
                         boolean pSollInSchreiben,
                         boolean pSollExist,
                         String pId,
                         String pSachGebiet,
                         SN_Datei pDatei,
                         int pDateiLaenge)
  {
    int rueckgabewert= 0;
    if (pId==null) pId= "";

    SN_Data_VUDL empf 		= new SN_Data_VUDL ();
    empf.vudl	= pEmpfaengerName;

    try
    {
      rueckgabewert= nachrichtenVersendung(empf, pDateiBytearray, pNachrichtenInfo, pQMgrZiel, pQMgrZiel, pGdvNetzPrefix, null, pSachGebiet, pIniDatei,
                                           pSollInSchreiben, pSollExist, 1);

      if ( rueckgabewert == -1 || rueckgabewert == -2)
        return -1;
      if (rueckgabewert != 0)
        return rueckgabewert;
    }
    catch (Exception e)
    {
      SN_Fehlerbehandlung.behandleFehler(2, 9999,
              "!!!Unerwartete Exception in der Steuerung: "+e, pIniDatei);
      rueckgabewert= -1;
      return rueckgabewert;
    }

    rueckgabewert= 0;
    return rueckgabewert;
  }


  /**
   * Polls the inbound queues of the senders in pVudlArray in turn until a read returns a code
   * other than 4, and leaves the sender read last in pTechnischerAbsender. It returns 0 for a
   * message and 1 for read code 6, which steuereMQS treats as a code-page error. Other codes
   * return -1 after analysiereEmpfangsFehler, and an interrupted wait also returns -1.
   */
  public static final int nachrichtenabholung(SN_Nachrichteninfo pNachrichtenInfo, SN_Data_VUDL pTechnischerAbsender,
                                              SN_Data_Array pVudlArray, SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL,
                                              String pGdvNetzPrefix, String pId, IniFile pIniDatei)
  {
    int rueckgabewert               = 0;
    int fehler                      = 0;
    boolean nachrichtGeholtOderFehler = false;
    String absender                 = "";
    int start                       = 0;
    int ende                        = pVudlArray.gibArray().length;
    // NOMESSAGEMTW gives the pause in milliseconds. An empty value means 0, while a non-numeric
    // value throws NumberFormatException out of this method.
    String mtw =  pIniDatei.getValue ("GDVNACHRICHTENVERARBEITER", "NOMESSAGEMTW");
    // PERSPRUEFUNG is compared case-insensitively with "EIN" to switch on the persistence warning.
    String persPruefung = pIniDatei.getValue ("GDVNACHRICHTENVERARBEITER", "PERSPRUEFUNG").toUpperCase();
    int millisToWait = 0;
    if(!mtw.isEmpty())
      millisToWait = Integer.parseInt(mtw);
    int letztesSignal = 0;
    while(!nachrichtGeholtOderFehler)
    {
      pTechnischerAbsender.vudl = pVudlArray.gibArrayElement(pVudlArray.gibPos());
      pVudlArray.naechstePos();
      // The queue name is prefix, sender and "IN" joined by dots; prefix "P" and sender "V1234"
      // give "P.V1234.IN".
      absender = pGdvNetzPrefix + "."  + pTechnischerAbsender.vudl + "." + "IN";
      fehler = SN_UtilSG.NO_ERROR;
      // Nach einem vollen Durchlauf ueber alle Absender wird gewartet
      if(start < ende)
      {
        start++;
      }
      else
      {
        try
        {
          // After one read per sender the loop pauses before the next round: with 3 senders, the
          // 4th read waits millisToWait first. An interrupt ends the read with -1.
          Thread.sleep( millisToWait );
        }
        catch(InterruptedException ex)
        {
          Thread.currentThread().interrupt();
          return -1;
        }
        start = 1;
      }
      // Reset to 1 before each read, so a 0 seen after the read refers to this message; the field
      // is static in SN_Nachrichtenauslesung.
      SN_Nachrichtenauslesung.persistent = 1;

      int characterSetGet = 0;
      try
      {
        // Per-sender CHARACTERSETGET entry; a missing or non-numeric value falls back to 0.
        characterSetGet = Integer.parseInt(pIniDatei.getValue("CHARACTERSETGET", pTechnischerAbsender.vudl));
      }
      catch(Exception e)
      {
        characterSetGet = 0;
      }
      fehler = SN_Nachrichtenauslesung.liesNachricht(absender, pNachrichtenInfo.gibNachricht(), pQMgrGDV.gibQueueManager(), pNachrichtenInfo.gibUFabrik().istKonvertierbar(), characterSetGet);
      // Codes 1 and 2 from the GDV manager retry the same queue on the DL manager, and only the
      // second result counts.
      if ( fehler == 1 ||
          fehler == 2)
      {
        fehler = SN_UtilSG.NO_ERROR;
        fehler = SN_Nachrichtenauslesung.liesNachricht(absender, pNachrichtenInfo.gibNachricht(), pQMgrDL.gibQueueManager(), pNachrichtenInfo.gibUFabrik().istKonvertierbar(), characterSetGet);
      }

      if(fehler == SN_UtilSG.NO_ERROR)
      {
        pNachrichtenInfo.setzeNachrichtenLaenge();
        pNachrichtenInfo.setzeStartZeit();

        if(SN_Nachrichtenauslesung.persistent == 0 && !notPersistentQueues.contains(absender) && persPruefung.equals("EIN"))
        {
          notPersistentQueues.add(absender);
          SN_Fehlerbehandlung.behandleFehler(2, 9999,
              "Eine Nachricht in folgender Queue ist nicht persistent: " + absender, pIniDatei);

        }
      }

      // Code 4 moves on to the next sender; every other code ends the loop.
      if(fehler != 4)
        nachrichtGeholtOderFehler = true;

    }

    if(fehler == SN_UtilSG.NO_ERROR)
      rueckgabewert = 0;
    else if(fehler == 6)
      rueckgabewert = 1;
    else
    {
      analysiereEmpfangsFehler(fehler, pTechnischerAbsender.vudl, pQMgrGDV, pQMgrDL, pIniDatei);
      rueckgabewert = -1;
    }

    return rueckgabewert;
  }

  /**
   * Stores pBytearray as the current message and sends it with group status 0. Send codes -1 and
   * -2 close queue and manager of both targets with false and return -1. Every other code is
   * returned with the managers left open.
   */
  public static int nachrichtenUebermittlungFile(String pVudl, byte[] pBytearray, SN_Nachrichteninfo pNachrichtenInfo,
                                                 SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL,
                                                 SN_MQSManager pQMgrZielGDV, SN_MQSManager pQMgrZielDL,
                                                 String pGdvNetzPrefix, String pId, String pSachGebiet, IniFile pIniDatei,
                                                 boolean pSollInSchreiben, boolean pSollExist, SN_Datei Datei,
                                                 int pAb, int pGroesse )
  {
    int      rueckgabewert               = 0;
    boolean  nachrichtGeholtOderFehler   = false;

    SN_Data_Bytearray ba= pNachrichtenInfo.gibNachricht();
    ba.bytearray= pBytearray;

    SN_Data_VUDL empf 		= new SN_Data_VUDL ();
    empf.vudl	= pVudl;

    rueckgabewert= nachrichtenVersendung(empf, pNachrichtenInfo.gibNachricht ().bytearray, pNachrichtenInfo, pQMgrZielGDV, pQMgrZielDL, pGdvNetzPrefix, pId, pSachGebiet, pIniDatei,
                              pSollInSchreiben, pSollExist, 0);

    if ( rueckgabewert == -1 || rueckgabewert == -2)
    {
      SN_MQSManager.schliesseQMgr(pQMgrZielGDV.gibQueue(), pQMgrZielGDV.gibQueueManager(), false);
      SN_MQSManager.schliesseQMgr(pQMgrZielDL.gibQueue(), pQMgrZielDL.gibQueueManager(), false);

      return -1;
    }
    else
    {
      return rueckgabewert;
    }
  }


  /**
   * Same as the full form with isQuittungR2013 false.
   */
  public static int nachrichtenVersendung( SN_Data_VUDL pVudl, byte[] pBytearray, SN_Nachrichteninfo pNnachrichteninfo, SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL,
                                           String pGdvNetzPrefix, String pId, String pSachGebiet, IniFile pIniDatei, boolean pSollInSchreiben,
                                           boolean pSollExist, int pGrpStatus)
  {
      return nachrichtenVersendung(pVudl, pBytearray, pNnachrichteninfo, pQMgrGDV, pQMgrDL, pGdvNetzPrefix,
                                   pId, pSachGebiet, pIniDatei, pSollInSchreiben, pSollExist, pGrpStatus, false);
  }

  /**
   * Maps the code from SN_Nachrichtenversendung. NO_ERROR gives 0, 4 gives 1 when pSollExist is
   * false, and -3 is returned as is without analysis. 6 gives -2, and anything else, including 4
   * when pSollExist is true, gives -1. Only the -2 and -1 cases call analysiereVersendeFehler.
   */
  public static int nachrichtenVersendung( SN_Data_VUDL pVudl, byte[] pBytearray, SN_Nachrichteninfo pNnachrichteninfo, SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL,
                                           String pGdvNetzPrefix, String pId, String pSachGebiet, IniFile pIniDatei, boolean pSollInSchreiben,
                                           boolean pSollExist, int pGrpStatus, boolean isQuittungR2013)
  {

    int rueckgabewert = 0;
    int fehler        = SN_Nachrichtenversendung.versendeNachricht(pVudl, pBytearray, pNnachrichteninfo, pQMgrGDV, pQMgrDL,
                                                                   pGdvNetzPrefix, pIniDatei, pSollInSchreiben, pId, pSachGebiet, pGrpStatus, isQuittungR2013);
    if (fehler==SN_UtilSG.NO_ERROR)
      rueckgabewert= 0;
    else if (fehler== 4 && !pSollExist)
      rueckgabewert= 1;
    else if (fehler== -3)
      return fehler;
    else
    {
      if ((fehler== 6))
            rueckgabewert= -2;
      else
            rueckgabewert= -1;

      analysiereVersendeFehler(fehler, pVudl.vudl, pQMgrGDV, pQMgrDL, pIniDatei);
    }

    return rueckgabewert;
  }

  /**
   * Builds an error message from pFehlerliste and sends it to pVudl with pSollExist true. The
   * first error decides the direction: unless it is number 30 on record type "4001", sender and
   * receiver in pNachrInfo are swapped first. After fnErzeugung succeeds, the message info's
   * content is replaced by the error message, so the original bytes are no longer in pNachrInfo.
   */
  public static int fehlerVersenden(SN_Data_VUDL pVudl, SN_Data_Bytearray pFehlernachricht, SN_Data_FehlerListe pFehlerliste,
                                    SN_Nachrichteninfo pNachrInfo, SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL,
                                    String pGdvNetzPrefix, String pId, String pSachGebiet, IniFile pIniDatei)
  {
    // An empty list gives error number 0 and record type "", which leads to the swap.
    SN_Fehler fehl = pFehlerliste.fl.gibFehler(0);
    int fn = 0;
    String saBez = "";
    if(fehl != null)
    {
      fn = fehl.gibFehlerNummer();
      saBez = fehl.gibSatzart();
    }
    if(saBez == null)
      saBez = "";

    pNachrInfo.isSenderAusSSE2();

    if( !((fn == 30) && saBez.equals("4001")) )
      pNachrInfo.tauscheAbsEmpf(pVudl,pIniDatei);

    int rueckgabewert = SN_Steuerung.fnErzeugung(pFehlernachricht, pNachrInfo, pFehlerliste, pIniDatei, pVudl);
    if (rueckgabewert!=0)
      return rueckgabewert;

    pNachrInfo.clearAnhangInfos();
    pNachrInfo.clearLogischeEinheitInfos();
    // The new message becomes one logical unit starting at 0 with the byte length minus one
    // record; 1024 bytes give 1024 - 256 = 768.
    pNachrInfo.setzeLogischeEinheitInfo(0, pFehlernachricht.bytearray.length - satzLaenge);

    pNachrInfo.gibNachricht().bytearray= pFehlernachricht.bytearray;

    rueckgabewert= nachrichtenVersendung(pVudl, pFehlernachricht.bytearray, pNachrInfo, pQMgrGDV, pQMgrDL,
            pGdvNetzPrefix, pId, pSachGebiet, pIniDatei, false, true, 0);

    return rueckgabewert;
  }

  /**
   * Builds a receipt for pVudl and sends it with isQuittungR2013 and pSollExist both true. The
   * receipt bytes are set on pNachrInfo before cloning, and attachment and logical-unit data are
   * cleared only on the clone. If quittErzeugung fails, its code is returned without sending.
   */
  public static int quittungVersenden(SN_Data_VUDL pVudl, SN_Data_Bytearray pQuittungnachricht, SN_Nachrichteninfo pNachrInfo,
                                      SN_MQSManager pQMgrGDV, SN_MQSManager pQMgrDL, String pGdvNetzPrefix,
                                      String pId, String pSachGebiet, IniFile pIniDatei)
  {
    int rueckgabewert= SN_Steuerung.quittErzeugung(pQuittungnachricht, pNachrInfo, pIniDatei, pVudl);
    if (rueckgabewert!=0)
      return rueckgabewert;

    pNachrInfo.gibNachricht().bytearray= pQuittungnachricht.bytearray;

    SN_Nachrichteninfo pNachrInfoQ = pNachrInfo.clone();
    pNachrInfoQ.clearAnhangInfos();
    pNachrInfoQ.clearLogischeEinheitInfos();
    pNachrInfoQ.setzeLogischeEinheitInfo(0, pQuittungnachricht.bytearray.length - satzLaenge);

    rueckgabewert= nachrichtenVersendung(pVudl, pQuittungnachricht.bytearray, pNachrInfoQ, pQMgrGDV, pQMgrDL,
                                         pGdvNetzPrefix, pId, pSachGebiet, pIniDatei, false, true, 0, true);

    return rueckgabewert;
  }


  /**
   * Reads the header of the current message and fills the sender, receiver, VSNR, reference, ON,
   * order number, LKZ, AKZ, date and time fields of pNachrInfo. Releases 2003 and 2013 take DL and
   * DO fields for both sides; other releases derive the sides from the message type. Exceptions
   * are swallowed and the result is always 0. If the version number cannot be read, nothing is
   * filled.
   */
  public int fuelleNI(SN_Nachrichteninfo pNachrInfo)
  {
    int rueckgabewert = 0;

    try
    {
      SN_Data_String hilfsString = new SN_Data_String();
      int nachrichtentyp = -1;
      boolean absenderSSE2 = false;
      boolean empfaengerSSE2 = false;
      // Both SSE2 prefixes default to "20" and are replaced by the first two characters of an SSE2
      // DL number.
      String SSE2prefixAbsender = "20";
      String SSE2prefixEmpfaenger = "20";

      if(SN_Vorsatzlesung.holeVersionsNummer(this, pNachrInfo.gibNachricht().bytearray, hilfsString) == SN_UtilSG.NO_ERROR)
      {
        String release = SN_Release.getReleaseVorsatz(hilfsString.s);
        if(release.equals("2003") || release.equals("2013"))
        {
          SN_Data_String absenderDL = new SN_Data_String();
          SN_Data_String absenderDO = new SN_Data_String( );
          SN_Data_String empfaengerDL = new SN_Data_String();
          SN_Data_String empfaengerDO = new SN_Data_String();
          SN_Vorsatzlesung.holeAbsenderDL(pNachrInfo,  this, pNachrInfo.gibNachricht().bytearray, absenderDL);
          SN_Vorsatzlesung.holeAbsenderDO(pNachrInfo, this, pNachrInfo.gibNachricht().bytearray, absenderDO);
          SN_Vorsatzlesung.holeEmpfaengerDL(pNachrInfo, this, pNachrInfo.gibNachricht().bytearray, empfaengerDL);
          SN_Vorsatzlesung.holeEmpfaengerDO(pNachrInfo, this, pNachrInfo.gibNachricht().bytearray, empfaengerDO);



          // An SSE2 participant has a 4-character DL starting with "2". For DL "2105",
          // getGdvDlNummer gives "2198" and the prefix becomes "21".
          if(isNachrichtTeilnehmerSSE2(absenderDL.s))
          {
            absenderSSE2 = true;
            String gdvdlAbsender = getGdvDlNummer(absenderDL.s);
            SSE2prefixAbsender = gdvdlAbsender.substring(0, 2);
          }
          if(isNachrichtTeilnehmerSSE2(empfaengerDL.s))
          {
            empfaengerSSE2 = true;
            String gdvdlEmpfaenger = getGdvDlNummer(empfaengerDL.s);
            SSE2prefixEmpfaenger = gdvdlEmpfaenger.substring(0, 2);
          }

          // Non-SSE2 4-character DL numbers are cut to their last two characters, so "0098"
          // becomes "98"; SSE2 numbers keep all four.
          if(absenderDL.s.length( ) == 4 && (absenderSSE2 == false))
            absenderDL.s = absenderDL.s.substring(2, 4);

          if(empfaengerDL.s.length( ) == 4 && (empfaengerSSE2 == false))
            empfaengerDL.s = empfaengerDL.s.substring(2, 4);


          // A sender DL of "98", or prefix plus "98" for SSE2, makes the VU the sender (type 3),
          // with VU number and Gst taken from the DO field. Any other DL makes the DL the sender
          // (type 4).
          if(absenderDL.s.equals("0098") || absenderDL.s.equals(SSE2prefixAbsender + "98") || absenderDL.s.equals("98") )
          {
            if (absenderSSE2 == true)
            {
              String   absenderGdvSSE2 = SSE2prefixAbsender + "98";
              pNachrInfo.setzeSenderSSE2(3, gibVuNr(absenderDO.s), gibGst(absenderDO.s), gibVuNr(absenderDO.s), absenderGdvSSE2);
            }
            else
            {
              pNachrInfo.setzeSender(3, gibVuNr(absenderDO.s), gibGst(absenderDO.s));
              pNachrInfo.setzeAbsDO(absenderDO.s);
            }
          }
          else{
            pNachrInfo.setzeSender(4, absenderDL.s, absenderDO.s);
          }

          // The receiver side checks only the plain "98" forms, so an SSE2 receiver such as "2198"
          // becomes type 4 with its SSE2 data.
          if(empfaengerDL.s.equals("0098") || empfaengerDL.s.equals("98"))
          {
            pNachrInfo.setzeEmpfaenger(3, gibVuNr(empfaengerDO.s), gibGst(empfaengerDO.s));
          }
          else{
            if (empfaengerSSE2 == true)
            {
              String   empfaengerGdvSSE2 = SSE2prefixEmpfaenger + "98";
              pNachrInfo.setzeEmpfaengerSSE2(4, empfaengerDL.s, empfaengerDO.s, empfaengerDL.s, empfaengerGdvSSE2);
            }
            else
            {
              pNachrInfo.setzeEmpfaenger(4, empfaengerDL.s, empfaengerDO.s);
            }
          }

          hilfsString.s = "";
          if(SN_Vorsatzlesung.holeVSNR(pNachrInfo, this, pNachrInfo.gibNachricht ().bytearray, hilfsString) == SN_UtilSG.NO_ERROR)
            {pNachrInfo.setzeVSNR(hilfsString.s);}

          hilfsString.s = "";
          if(SN_Vorsatzlesung.holeVUReferenz(pNachrInfo, this, pNachrInfo.gibNachricht ().bytearray, hilfsString) == SN_UtilSG.NO_ERROR)
            {pNachrInfo.setzeVUReferenz(hilfsString.s);}

        }
        else
        {
          // For other releases, the type number is parsed from the header. A non-numeric value
          // leaves nachrichtentyp at -1 and the info's type unchanged.
          if(SN_Vorsatzlesung.holeNachrichtentyp(this, pNachrInfo.gibNachricht().bytearray, hilfsString, pNachrInfo) == SN_UtilSG.NO_ERROR)
          {
            try
            {
              nachrichtentyp = Integer.parseInt(hilfsString.s);
              pNachrInfo.setzeNachrichtentyp(nachrichtentyp);
            }
            catch(Exception e)
            {
              nachrichtentyp = -1;
            }
          }

          String nT = null;
          try
          {
            // The type name is looked up from the raw string. A failed lookup or an exception
            // leaves nT null, which sets both sides to type 2 with "-".
            nT = SN_NachrichtenTypFabrik.findeNachrichtenTypName(hilfsString.s);
          }
          catch(Exception e)
          {
          }

          if(nT != null)
          {
            SN_Data_String vunummer = new SN_Data_String();
            SN_Data_String gsnummer = new SN_Data_String();
            SN_Data_String dlnummer = new SN_Data_String();
            SN_Data_String dlpnummer = new SN_Data_String();
            SN_Vorsatzlesung.holeVUNummer(this, pNachrInfo.gibNachricht().bytearray, vunummer);
            SN_Vorsatzlesung.holeGSNummer(this, pNachrInfo.gibNachricht().bytearray, gsnummer);
            SN_Vorsatzlesung.holeDLNummer(this, pNachrInfo.gibNachricht().bytearray, dlnummer);
            SN_Vorsatzlesung.holeDLPNummer(this, pNachrInfo.gibNachricht().bytearray, dlpnummer);

            // The direction list decides which side sends: listed types go from DL to VU, all
            // others from VU to DL.
            if(istSenderichtungDLVU(nachrichtentyp))
            {
              pNachrInfo.setzeSender(4, dlnummer.s, dlpnummer.s);
              pNachrInfo.setzeEmpfaenger(3, vunummer.s, gsnummer.s);
            }
            else
            {
              pNachrInfo.setzeSender(3, vunummer.s, gsnummer.s);
              pNachrInfo.setzeEmpfaenger(4, dlnummer.s, dlpnummer.s);
            }
          }
          else
          {
            pNachrInfo.setzeSender(2, "-", "-");
            pNachrInfo.setzeEmpfaenger(2, "-", "-");
          }
        }
          // The receipt flag is read only for release 2013 and only when the receiver is not SSE2.
          if(release.equals("2013"))
          {
            hilfsString.s = "";
            if(!empfaengerSSE2)
            {
              if(SN_Vorsatzlesung.holeQuittungErwuenscht(this,
                                                           pNachrInfo.gibNachricht().bytearray,
                                                           hilfsString,
                                                           pNachrInfo) == SN_UtilSG.NO_ERROR)
                pNachrInfo.setzeQuittungErwuenscht(hilfsString.s);
            }
          }

          hilfsString.s = "";
          if(SN_Vorsatzlesung.holeON(this, pNachrInfo.gibNachricht().bytearray, hilfsString, pNachrInfo) == SN_UtilSG.NO_ERROR)
            pNachrInfo.setzeOriginalOrdnungsnummer(hilfsString.s);
           // The order number is built from the creation date and time; "12345678" and "123456"
           // give "12345678 123456". If neither can be read, it is not set.
           String ordNr = "";
           if (SN_Vorsatzlesung.holeErstDatum(this, pNachrInfo.gibNachricht().bytearray, hilfsString, pNachrInfo ) == SN_UtilSG.NO_ERROR)
             ordNr = hilfsString.s;
           hilfsString.s = "";
           if (SN_Vorsatzlesung.holeErstUhrzeit(this, pNachrInfo.gibNachricht().bytearray, hilfsString, pNachrInfo) == SN_UtilSG.NO_ERROR)
             ordNr += " " + hilfsString.s;
           if( !ordNr.trim().isEmpty() )
             pNachrInfo.setzeOrdnungsnummer( ordNr );


          hilfsString.s = "";
          if(SN_Vorsatzlesung.holeLKZ(this, pNachrInfo.gibNachricht().bytearray, hilfsString, pNachrInfo) == SN_UtilSG.NO_ERROR)
            pNachrInfo.setzeLaenderkennzeichen(hilfsString.s);

          hilfsString.s = "";
          if(SN_Vorsatzlesung.holeAKZ(this, pNachrInfo.gibNachricht().bytearray, hilfsString, pNachrInfo) == SN_UtilSG.NO_ERROR)
            pNachrInfo.setzeKennzeichen(hilfsString.s);

          hilfsString.s = "";
          if(SN_Vorsatzlesung.holeErstDatum(this, pNachrInfo.gibNachricht().bytearray, hilfsString,  pNachrInfo ) == SN_UtilSG.NO_ERROR)
            pNachrInfo.setzeErstDatum(hilfsString.s);

          hilfsString.s = "";
          if(SN_Vorsatzlesung.holeErstUhrzeit(this, pNachrInfo.gibNachricht().bytearray, hilfsString, pNachrInfo) == SN_UtilSG.NO_ERROR)
            pNachrInfo.setzeErstUhrzeit(hilfsString.s);

      }
    }
    catch(Exception e)
    {
    }

    return rueckgabewert;
  }



  /**
   * Chooses the table by release: "2000", "2003", or the 2013 table for any other value.
   */
  public int gibFeldNummer(int pFeld, String pRelease)
  {
    if (pRelease.equals("2000"))
         return feldNummer2000[pFeld];
    if (pRelease.equals("2003"))
         return feldNummer2003[pFeld];
    else return feldNummer2013[pFeld];

  }

  /**
   * First 4 characters of a DO value, or four blanks when it is shorter.
   */
  public String gibVuNr(String pAedo)
  {
    String vunr = "    ";
    if( pAedo.length( ) < 4 ) return vunr;
    else return pAedo.substring(0, 4);

  }

  /**
   * Characters 5 to 7 of a DO value, skipping index 4; three blanks when it is shorter than 8.
   * "ABCD-EFG" gives "EFG" here and "ABCD" from gibVuNr.
   */
  public String gibGst(String pAedo)
  {
    String gst = "   ";

    if( pAedo.length( ) < 8 ) return gst;
    else return pAedo.substring(5, 8);

  }

  /**
   * True for a non-null 4-character number starting with "2", such as "2105"; "0098" and "98" give
   * false.
   */
  public static boolean isNachrichtTeilnehmerSSE2(String teilnehmer)
  {
      if( (teilnehmer != null) && (teilnehmer.length()==4) && (teilnehmer.startsWith("2")) )
      {
          return true;
      }
      else
      {
          return false;
      }
  }

  /**
   * True for SSE2 numbers that end in "98", such as "2198".
   */
  public static boolean isNachrichtSSE2gdvDl(String teilnehmer)
  {
      if( isNachrichtTeilnehmerSSE2(teilnehmer) && (teilnehmer.endsWith("98")) )
      {
          return true;
      }
      else
      {
          return false;
      }
  }

  /**
   * Maps an SSE2 number to its first two characters plus "98", so "2105" gives "2198"; any other
   * input, null included, gives "98".
   */
  public static String getGdvDlNummer(String teilnehmer)
  {
      if(isNachrichtTeilnehmerSSE2(teilnehmer)){
          return teilnehmer.substring(0,2) + "98";
      }
      else
      {
          return "98";
      }
  }

  /**
   * Finds and removes the SSE2 release-2003 receipt marker. It returns true only when four checks
   * pass: the technical sender, after a 5-character name loses its leading "D", is an SSE2 number
   * ending in "98"; the first 100 bytes contain "<?xml" in any case; the ReleaseNummer element
   * holds "2003"; and the escaped Attr marker is present. In that case the marker is cut out of
   * the message bytes.
   */
  public static final boolean pruefeQuittungErwuenschtFromSSE2R2003(SN_Data_VUDL pTechnischerAbsender
                                                            ,SN_Nachrichteninfo nachrichtenInfo)
	{
  	String absender = pTechnischerAbsender.vudl;
		if (
        (absender != null) && (absender.length( )==5) && (absender.startsWith("D"))
      )
    {
    	absender = absender.substring(1);
		}

    if( !isNachrichtSSE2gdvDl(absender) )
  	{
    	return false;
		}

    byte[] testArr = nachrichtenInfo.gibNachricht().bytearray;
    // Only a prefix of at most 100 bytes is decoded for the XML test, using the platform default
    // charset.
    String test = new String(testArr, 0, testArr.length > 100 ? 100 : testArr.length);

    if(test.toLowerCase().indexOf("<?xml") == -1)
    {
    	return false;
		}


    test = new String(testArr);
    String release = "2000";

    int beginn = -1;
    int ende = -1;
    // 15 is the length of "<ReleaseNummer>". A missing start or end tag keeps the default "2000",
    // which makes the method return false.
    beginn = test.indexOf("<ReleaseNummer>");
    if(beginn != -1)
    {
	    ende = test.indexOf("</ReleaseNummer>");
  	  if(ende != -1)
    	{
	    	release = new String(test.substring(beginn + 15, ende));
			}
    }

    if(!"2003".equals(release))
    {
    	return false;
		}

    beginn = -1;
    ende = -1;
    boolean quittungErwuenscht = false;
    // The marker is searched for in escaped form, with &lt; and &gt;, as text inside the message.
    String quittungErwuenschtXml = "&lt;Attr content=\"@onlySSE2toCLASSIC/VERSANDQUITTUNG_ERWUENSCHT_R2003\"&gt;1&lt;/Attr&gt;";
    String nachrichtgesamt = new String(testArr, StandardCharsets.ISO_8859_1);
		beginn = nachrichtgesamt.indexOf(quittungErwuenschtXml);
    if( beginn != -1 )
    {
    	quittungErwuenscht = true;
      nachrichtgesamt = nachrichtgesamt.substring(0, beginn)+nachrichtgesamt.substring(beginn+quittungErwuenschtXml.length( ));
	      // Decoding and re-encoding both use ISO-8859-1, which keeps every other byte as it was.
	      nachrichtenInfo.gibNachricht(). bytearray = nachrichtgesamt.getBytes(StandardCharsets.ISO_8859_1);
    }

    return quittungErwuenscht;
  }

}
