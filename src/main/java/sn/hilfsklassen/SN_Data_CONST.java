/*
 * Collects the viewer's shared constant values as public static fields of a class with no methods
 * and no instance state. The values are status codes for message handling and editing, supplier
 * type codes, key words and file names, file suffixes, partner data keys, message types, record
 * type codes with their text labels, and release identifiers. The final primitive and String
 * fields are compile-time constants, so javac inlines them into every class that reads them, and a
 * changed value needs those classes recompiled. SN_Datei.gibSystemzeitHandle uses MILLIS as its
 * busy-wait time in milliseconds before it builds a second timestamped name when the first file
 * already exists. Several int groups reuse the same numbers, so a value only has meaning together
 * with the group it came from.
 */
package sn.hilfsklassen;

/**
 * Konstanten ViewApp
 */
public class SN_Data_CONST{

  /**
   * No other int constant in this class has the value 9999, so comparing a status against it
   * cannot match another code by accident.
   */
  public static final int SN_UNERWARTETER_FEHLER = 9999;

  /**************************************************
   * Konstanten fuer Nachrichtenhandling
   **************************************************/
  public static final int SN_NACHRICHT_IN_ARBEIT            =  0; // Es ist akzeptiert, wird aber noch nicht versendet
  /**
   * The sign carries the outcome of these three codes: negative means rejected, zero means
   * accepted but pending, and positive means accepted and sent.
   */
  public static final int SN_NACHRICHT_ZURUECKGESCHICKT     = -1; // Es ist nicht akzeptiert, wird nicht versendet
  public static final int SN_NACHRICHT_WEITERGELEITET       =  1; // Es ist akzeptiert, wird versendet

  /**
   * This is -1, the same as SN_NACHRICHT_ZURUECKGESCHICKT and SN_NACHRICHT_GEAENDERT, so an int
   * holding -1 can only be read correctly if it is known which group it belongs to.
   */
  public static final int SN_NACHRICHT_NT_UNLESBAR    = -1;
  public static final String SN_NACHRICHT_ON_UNLESBAR = "-UNLESBAR-";
  /**
   * Both unknown markers are the same single hyphen, so an unknown EM cannot be told apart from an
   * unknown SB by its content alone.
   */
  public static final String SN_NACHRICHT_EM_UNBEKANNT = "-";
  public static final String SN_NACHRICHT_SB_UNBEKANNT = "-";

  /**************************************************
   *  Konstanten fuer DatenLieferanten
   **************************************************/
  public static final int SN_VTyp_KH  = 1;
  /**
   * The three VTyp codes are 0, 1 and 2, and VSV takes 0, which is also the default value of an
   * int field that was never set.
   */
  public static final int SN_VTyp_KF  = 2;
  public static final int SN_VTyp_VSV = 0;
  /**
   * -99 lies outside the VTyp range of 0 to 2, so an empty-queue result cannot be mistaken for a
   * type code.
   */
  public static final int SN_Queue_leer = -99; // Queue ist leer
  /**************************************************
   *  VU/DL Kennzeichen
   **************************************************/
  public static final char SN_istVU = 'V'; 
  /**
   * These flags are char values and compare with ==, not with equals; VUK further down is the
   * String "VU" and is not interchangeable with them.
   */
  public static final char SN_istDL = 'D';

  /**************************************************
   * Wartezeit fuer eindeutige Dateinamen
   **************************************************/
  public static final int MILLIS = 1000; // sonst wird u.U. dieselbe Dateinr. vergeben!

  /**
   * CR and LF hold the character codes 13 and 10. Unlike the other fields they are not final, so
   * they are not inlined and are read at run time.
   */
  public static char CR = 13; // Carriage Return (CR)
  public static char LF = 10; // Line Feed (LF)

  /**************************************************
   * File-Names
   **************************************************/
  public static final String paramDateiName = "ViewApp.ini";
  /**
   * Neither name has a directory part, so a File built from one alone resolves against the working
   * directory.
   */
  public static final String vuDateiName = "vu.ini";

  /**************************************************
   * Schluesselbegriffe
   **************************************************/
  public static final String ANHANGLOESCH   = "ANHANG-LOESCH";
  /**
   * ANHANGLOESCH begins with the same text as ARBANH, so a startsWith test for ARBANH also matches
   * it; only an exact comparison keeps the two apart.
   */
  public static final String ARBEIN   = "EINGABE";
  public static final String ARBANH   = "ANHANG";
  public static final String ARBAUS   = "AUSGABE";
  public static final String ARBSEND   = "SENDEN";
  public static final String AT = "Antworttypen";
  public static final String BETRACHTER = "BETRACHTER";
  public static final String DATENSAETZE = "DATENSAETZE";
  public static final String DATEIPLATZ = "%datei%"; // Platzhalter fuer den Dateinamen
  public static final String INIT = "INIT";
  public static final String JA = "JA";
  public static final String KOMMANDO = "KOMMANDO";
  /**
   * The leading space lets a count be joined directly, so 5 + LEERSTELLEN gives "5 Leerstellen".
   */
  public static final String LEERSTELLEN = " Leerstellen";
  public static final String LANGNAME = "LANGNAME";
  public static final String LEER = "<leer>";
  public static final String MENUE = "MENUE";
  public static final String NEIN = "NEIN";
  public static final String NT = "Nachrichtentypen";
  public static final String PARAM = "PARAM";
  public static final String PARTNERROLLE = "Partnerrolle";
  public static final String PFADE   = "PFADE";
  public static final String PROGNAME = "GDV-Schadennetz-Viewer";
  public static final String SATZART = "Satzart";
  public static final String SATZARTEN = "Satzarten";
  public static final String LOGISCHE = "Logische";
  public static final String PARTNER_TXT = "Partner";
  public static final String EINHEIT_TXT = "Einheit";
  public static final String UPERST = "UPErst";
  public static final String UPFOLGE = "UPFolge";
  public static final String SG = "SG";
  public static final String STRUKTUR = "STRUKTUR";

  /**
   * The suffixes include their leading dot and can be passed as the postfix of
   * SN_Datei.gibSystemzeitHandle or gibKsaHandle, which append it after the timestamp or the UUID.
   */
  public static final String SUFFIXN = ".snn";
  public static final String SUFFIXX = ".snx";
  public static final String SUFFIXXML  = ".xml";
  public static final String SYS = "SYS";
  public static final String TYP = "TYP";
  public static final String USER = "USER";
  public static final String WERTE = "WERTE";
  /**
   * This value contains a non-ASCII umlaut, so the source encoding used at compile time decides
   * the characters it holds.
   */
  public static final String WAEHLEN = "Auswählen";
  public static final String ZEIGEN = "Anzeigen";
  public static final String RELEASE = "Release";
  /**
   * USERK has the same value as USER, so equals cannot tell the two keys apart.
   */
  public static final String USERK = "USER";

  /*****************************************************
   * Konst. fuer Partnerdaten
   *******************************************************/
  public static final String ANREDE = "ANREDE";
  public static final String NAME2 = "NAME2";
  public static final String NAME3 = "NAME3";

  /**
   * The KOMTYP and KOMNR keys form four pairs, each pair sharing its trailing digit.
   */
  public static final String KOMTYP1 = "KOMTYP1";
  public static final String KOMNR1 = "KOMNR1";
  public static final String KOMTYP2 = "KOMTYP2";
  public static final String KOMNR2 = "KOMNR2";
  public static final String KOMTYP3 = "KOMTYP3";
  public static final String KOMNR3 = "KOMNR3";
  public static final String KOMTYP4 = "KOMTYP4";
  public static final String KOMNR4 = "KOMNR4";
  public static final String EMAIL1 = "EMAIL1";
  public static final String EMAIL2 = "EMAIL2";
  public static final String ADRESS = "ADRESS";
  public static final String VUK = "VU";
  public static final String VUDL = "VUDL";

  public static final String GSTDLP = "GSTDLP";
  public static final String NAME1 = "NAME1";
  public static final String PLZ = "PLZ";
  public static final String ORT = "ORT";
  public static final String STRASSE = "STRASSE";
  public static final String POSTFACH = "POSTFACH";


  // Bearbeitungsstatus einer Nachricht

  public static final int SN_NACHRICHT_GEAENDERT  = -1;
  /**
   * The editing status reuses the values -1, 0 and 1 of the message handling codes above; only the
   * field holding a value shows which meaning applies.
   */
  public static final int SN_NACHRICHT_GESPEICHERT     = 0;
  public static final int SN_NACHRICHT_FREIGEGEBEN      = 1;

  /*************************************************************
   * Nachrichtentypen
   *************************************************************/

  public static final String SCHADENMELDUNG = "Schadenmeldung";
  /**
   * Some message types are int codes and others are String names, so the int ones compare with ==
   * and the String ones with equals.
   */
  public static final int ZUFREIENVERWENDUNG_VD = 19;
  public static final int ZUFREIENVERWENDUNG_DV = 119;
  public static final int GRUENEKARTE = 45;
  public static final String REPARATURFREIGABE = "Reparaturfreigabe";
  public static final String KOSTENUEBERNAHME = "Kostenuebernahme";

  public static final String FEHLERMELDUNG = "Fehlermeldung";
  public static final String STEUERUNG = "Steuerung";
  public static final String PRODUKTION = "Produktion";
  public static final String TEST = "Test";
  public static final String ENTWICKLUNG = "Entwicklung";

  /************************************************************************
   * Satzartencodes als Konstanten mit ihren Bezeichnungen (_TXT)
   *************************************************************************/

  public static final String K_4001 = "4001";
  /**
   * Each record type code is a four-digit String followed by its _TXT label. The codes compare
   * with equals, and only K_4900 also has an int counterpart.
   */
  public static final String K_4001_TXT = "Vorsatz";

  public static final String K_4052 = "4052";
  public static final String K_4052_TXT = "BeschreibungLogischeEinheit";

  public static final String K_4100 = "4100";
  public static final String K_4100_TXT = "Partnerdaten";

  public static final String K_4200 = "4200";
  public static final String K_4200_TXT = "AllgemeineSchadendaten";

  public static final String K_4210 = "4210";
  public static final String K_4210_TXT = "Kfz-Daten";

  public static final String K_4211 = "4211";
  public static final String K_4211_TXT = "Kfz-Ausstattung";

  public static final String K_4212 = "4212";
  public static final String K_4212_TXT = "KfzGK";

  public static final String K_4220 = "4220";
  public static final String K_4220_TXT = "Vertragsmerkmale";

  public static final String K_4221 = "4221";
  public static final String K_4221_TXT = "VertragsmerkmaleSach";

  public static final String K_4230 = "4230";
  public static final String K_4230_TXT = "BeschaedigteSache";

  public static final String K_4231 = "4231";
  public static final String K_4231_TXT = "SVErgebnisSach";

  public static final String K_4240 = "4240";
  public static final String K_4240_TXT = "Regress";

  public static final String K_4250 = "4250";
  public static final String K_4250_TXT = "RechtsschutzMeldung";

  public static final String K_4280 = "4280"; 
  public static final String K_4280_TXT = "SachSchadendatenFeuer";

  public static final String K_4281 = "4281"; 
  public static final String K_4281_TXT = "SachSchadendatenBlitz";

  public static final String K_4282 = "4282"; 
  public static final String K_4282_TXT = "SachSchadendatenDiebstahl";

  public static final String K_4283 = "4283"; 
  public static final String K_4283_TXT = "SachSchadendatenLwElementar";

  public static final String K_4284 = "4284"; 
  public static final String K_4284_TXT = "SachSchadendatenTechnisch";

  public static final String K_4300 = "4300";
  public static final String K_4300_TXT = "Kalkulation";

  public static final String K_4301 = "4301";
  public static final String K_4301_TXT = "Bewertung";

  public static final String K_4302 = "4302";
  public static final String K_4302_TXT = "Leistungabrechnung";

  public static final String K_4303 = "4303";
  public static final String K_4303_TXT = "KalkulationRechnungSach";

  public static final String K_4304 = "4304";
  public static final String K_4304_TXT = "KalkulationVergleichbareSache";

  public static final String K_4307 = "4307";
  public static final String K_4307_TXT = "AngebotRechnungsrahmendaten";

  public static final String K_4308 = "4308";
  public static final String K_4308_TXT = "AngebotRechnungseinzelpositionen";

  public static final String K_4310 = "4310";
  public static final String K_4310_TXT = "Rechnung-SV";

  public static final String K_4311 = "4311";
  public static final String K_4311_TXT = "Rechnung-MW";

  public static final String K_4350 = "4350";
  public static final String K_4350_TXT = "ReservierungInfoUeberAnmietung";


  public static final String K_4400 = "4400";
  public static final String K_4400_TXT = "Anfrage-RWB";

  public static final String K_4410 = "4410";
  public static final String K_4410_TXT = "Angebot-RWB";

  public static final String K_4420 = "4420";
  public static final String K_4420_TXT = "Wiederbeschaffung-RWB";

  public static final String K_4500 = "4500";                
  public static final String K_4500_TXT = "BeschaedigungenFahrzeug";

  public static final String K_4501 = "4501";                
  public static final String K_4501_TXT = "ErgebnisdatenSach";

  public static final String K_4502 = "4502";                
  public static final String K_4502_TXT = "LeckageMessprotokoll";

  public static final String K_4510 = "4510";                
  public static final String K_4510_TXT = "Panne";

  public static final String K_4520 = "4520";                
  public static final String K_4520_TXT = "Unfall";

  public static final String K_4530 = "4530";
  public static final String K_4530_TXT = "Versichereranfrage";

  public static final String K_4540 = "4540";
  public static final String K_4540_TXT = "Versichererermittlung";

  public static final String K_4600 = "4600";
  public static final String K_4600_TXT = "Ermittlungen";

  public static final String K_4700 = "4700";
  public static final String K_4700_TXT = "Schadenhergang";

  public static final String K_4710 = "4710";          
  public static final String K_4710_TXT = "Kommentar";

  public static final String K_4720 = "4720";
  public static final String K_4720_TXT = "WetterdatenAllgemein";

  public static final String K_4721 = "4721";
  public static final String K_4721_TXT = "WetterdatenBlitz";

  public static final String K_4722 = "4722";
  public static final String K_4722_TXT = "WetterdatenHagel";

  public static final String K_4723 = "4723";
  public static final String K_4723_TXT = "WetterdatenSchnee";

  public static final String K_4724 = "4724";
  public static final String K_4724_TXT = "WetterdatenStarkregen";

  public static final String K_4725 = "4725";
  public static final String K_4725_TXT = "WetterdatenTemperatur";

  public static final String K_4726 = "4726";
  public static final String K_4726_TXT = "WetterdatenWind";


  public static final String K_4800 = "4800";
  /**
   * This label is the same text as the message type name REPARATURFREIGABE, so a String equal to
   * it may stand for either.
   */
  public static final String K_4800_TXT = "Reparaturfreigabe"; 

  public static final String K_4801 = "4801";
  public static final String K_4801_TXT = "Behebungsauftrag";

  public static final String K_4810 = "4810";
  public static final String K_4810_TXT = "Beauftragung-SV";

  public static final String K_4811 = "4811";
  public static final String K_4811_TXT = "Wetterdatenauftrag";

  public static final String K_4812 = "4812";
  public static final String K_4812_TXT = "SachverstaendigenAuftragSach";

  public static final String K_4820 = "4820";
  public static final String K_4820_TXT = "BeauftragungZurSchadenregulierung";

  public static final String K_4840 = "4840";
  public static final String K_4840_TXT = "MandatsBeauftragung";

  public static final String K_4850 = "4850";
  public static final String K_4850_TXT = "Quittungsdaten";

  public static final String K_4860 = "4860";
  public static final String K_4860_TXT = "Rueckmeldung";

  public static final String K_4900 = "4900";
  /**
   * This is the int form of K_4900: Integer.parseInt(K_4900) gives the same 4900.
   */
  public static final int K_4900_INT = 4900;
  public static final String K_4900_TXT = "Anhang";


  public static final String K_4910 = "4910";
  public static final String K_4910_TXT = "SatzartZurFreienVerfuegung";


  // Fehler

  public static final String K_4950 = "4950";
  public static final String K_4950_TXT = "Fehlerbeschreibung";

  public static final String K_4999 = "4999";
  public static final String K_4999_TXT = "Nachsatz";

  // weitere Satzarten

  public static final String K_4201 = "4201";                
  public static final String K_4201_TXT = "Schadenmanagement";

  public static final String K_4260 = "4260";                
  public static final String K_4260_TXT = "Personenschaden";

  public static final String K_4261 = "4261";                
  public static final String K_4261_TXT = "Gebaeudeschaden";

  public static final String K_4262 = "4262";                
  public static final String K_4262_TXT = "Schadenverzeichnis";

  public static final String K_4271 = "4271";                
  public static final String K_4271_TXT = "HaftSpezifischeSchadendaten";

  public static final String K_4272 = "4272";                
  public static final String K_4272_TXT = "UnfallSpezifischeSchadendaten";

  public static final String K_4285 = "4285";                
  public static final String K_4285_TXT = "SachSchadendatenTransport";

  public static final String K_4305 = "4305";                
  public static final String K_4305_TXT = "ErgebnisPruefung";

  public static final String K_4822 = "4822";                
  public static final String K_4822_TXT = "VermittlungsauftragWerkstatt";

  public static final String K_4870 = "4870";                
  public static final String K_4870_TXT = "Stornierung";


  /***********************************************************************
   *  Konstanten fuer GDV-Releases
   ***********************************************************************/
  public static final String K_RELEASE_2000 = "2000";
  /**
   * All release values have four digits, so String.compareTo orders them the same way as their
   * numeric values would, for example "2003" before "2013".
   */
  public static final String K_RELEASE_2003 = "2003";
  public static final String K_RELEASE_2013 = "2013";

  public static final String CHARACTERSETGET = "CHARACTERSETGET";
  

}
