/*
 * Builds an error message (FNE) as a chain of fixed-width records for release 2000, 2003 or 2013
 * and stores it as ISO-8859-1 bytes in fn. The public entry method rejects overlong error lists,
 * picks the release through SN_Release.pruefeRelease and calls private record builders in a fixed
 * order: 4001 header record(s), for 2003/2013 a 4052 record, one 4950 record per error up to
 * MAX_FEHLER, and a 4999 trailer with a count. Every builder clears and refills the same
 * caller-owned StringBuffer from SN_FNE_Feld fields, so the caller must append its content before
 * the next builder call. On success the chosen release is written back into nInfo.
 */
package sn.fehlernachrichtenerzeugung;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.hilfsklassen.SN_Release;
import sn.steuerung.SN_UtilSG;

/**
 * Klasse SN_FNErzeugung.
 * <p>
 * Erzeugen einer Fehlernachricht (FNE) für die Releases 2000, 2003 und 2013.
 * <p>
 */
public class SN_FNErzeugung {
public static final String cvsId = "$Id: SN_FNErzeugung.java,v 1.16 1999/11/07 13:43:32 entwickler Exp $";
/**
 * Modulcode des SN_FNErzeugung
 */
public static int      modulcode    = 8;
/**
 * Caps the number of 4950 records: with seven errors only errors 0 to 4 are written and the rest
 * are dropped without notice.
 */
public static final int MAX_FEHLER = 5;

/**
 * OK erzeugen einer Fehlernachricht hat geklappt.
 */
public static final int OK                      =    0;
/**
 * die Fehlerliste ist nicht vom Typ 1 und enthält mehr als einen Fehler
 */
public static final int FEHLERLISTE_ZU_LANG     =    1;
/**
 * Fehler interner Systemfehler
 */
public static final int INTERNER_FEHLER         = 9999;
/**
 * -1 means the record length has not been fetched yet; it is read once from SN_UtilSG on the first
 * call and only used as the initial capacity of the record buffer.
 */
private static int satzLaenge = -1;



    // METHODEN ******************************************************************

/**
 * Erzeugt eine Fehlernachricht (nur FNE) für eine laufende Kommunikation.
 * Die fertige FNE-Nachricht wird in das Bytearray von fn geschrieben.
 * <p>Es ist sicher gestellt, dass eine Fehlerliste, die nicht vom Typ 1 ist,
 * auch nur verarbeitet bzw. auf eine FNE abgebildet wird,
 * wenn ihre Größe < = 1 beträgt!
 * <p>
 * @param         fn Referenz auf das leere Parameter-Bytearray, das ggf.
 *                (abhängig von folgenden Rückgabewerten) zurückgegeben
 *                wird.
 * @param         nInfo Referenz auf die Informationsstruktur für die zu
 *                bearbeitende Nachricht. Sie wird weiter ausgefüllt, z. B.
 *                Releaseinformationen.
 * @param         fehlerListe  Referenz auf die zu bearbeitende Liste der zu codierenden Fehler
 * @param         technischerEmpfaenger VUDL des technischen Empfänger der FN
 * @return        <p>Folgende Rückgabewerte sind möglich:
 *                <ul>
 *                  <li>OK               0, FN OK
 *                  <li>FEHLERLISTE_ZU_LANG       1  Fehlerliste ist nicht vom Typ 1 und enthält mehr als einen Fehler
 *                  <li>INTERNER_FEHLER  9999,  Interner (unbekannter) Systemfehler
 *                </ul>
 * <p>Im Fall ungleich 0, bleiben die Parameterdaten unbeeinflusst!
 */
public static int erzeugeFehlernachricht(SN_Data_Bytearray fn,
  SN_Nachrichteninfo nInfo, SN_FehlerListe fehlerListe
  , SN_Data_VUDL technischerEmpfaenger) {
  // Only when isSSEorSSE2 is true can anGdvSSE2 become non-null; otherwise the 2003/2013 headers
  // use their fixed values.
  boolean isSSE = nInfo.isSSEorSSE2();

  // Bei SSE: technischer Empfänger der Form "D2?98" liefert die vierstellige Kennung anGdvSSE2
  String anGdvSSE2 = null;
  if (isSSE) {
    // Example: "D2198" loses the leading D, leaving "2198", which has four characters, starts with
    // 2 and ends with 98, so anGdvSSE2 becomes "2198"; "D0098" gives "0098", which fails the check
    // and leaves anGdvSSE2 null.
    String checkVUDL = technischerEmpfaenger.vudl.toString();
    if (checkVUDL.startsWith("D")) {
      checkVUDL = checkVUDL.substring(1);
      if (   checkVUDL.length() == 4
          && checkVUDL.startsWith("2") && checkVUDL.endsWith("98")) {
        anGdvSSE2 = checkVUDL;
      }
    }
  }

  // Number of 4950 records to write, set per release branch to the list size capped at MAX_FEHLER.
  int max_fehler = 0;
  StringBuffer fehlernachricht = new StringBuffer();
  if (satzLaenge == -1) satzLaenge  = SN_UtilSG.gibSLaenge();
  // One buffer is reused for every record; each builder resets its length to 0 before filling it,
  // so the capacity is only a sizing hint.
  StringBuffer datensatz = new StringBuffer(satzLaenge);
  // The check runs before any record is built, so a rejected list leaves fn and nInfo unchanged. A
  // list of type 1 may hold any number of errors; other types pass only with zero or one error.
  if (    fehlerListe.gibFehlerart() != 1
       && fehlerListe.gibGroesse() > 1) {
	return FEHLERLISTE_ZU_LANG;
  }
  // Any normalized release other than 2000, 2003 or 2013 skips all three branches and ends in the
  // final INTERNER_FEHLER.
  String release = SN_Release.pruefeRelease(nInfo.gibRelease());
  if (release.equals("2000")) {
    // Each branch reads error max_fehler-1 (and 2003/2013 also error 0), so the list is expected
    // to hold at least one error; any exception while building is turned into INTERNER_FEHLER.
    try {
	  erzeugeDatensatz4001R2000(datensatz, nInfo);
	  fehlernachricht.append(datensatz);
	  if (fehlerListe.gibGroesse() > MAX_FEHLER) {
        max_fehler = MAX_FEHLER;
      }
      else {
        max_fehler = fehlerListe.gibGroesse();
      }
	  // All errors but the last get numbers 1 to max_fehler-1 with the last-error flag false; the
	  // call after the loop writes the last one with flag true. Example: three errors give numbers
	  // 1 and 2 with "0" and number 3 with "1".
	  for (int i = 0; i < max_fehler-1; i++) {
	    erzeugeDatensatz4950R2000(datensatz, nInfo, fehlerListe.gibFehler(i)
		  , i+1, false);
	    fehlernachricht.append(datensatz);
      }
	  erzeugeDatensatz4950R2000(datensatz, nInfo
	    , fehlerListe.gibFehler(max_fehler-1), max_fehler, true);
	  fehlernachricht.append(datensatz);
	  // In release 2000 the trailer count is max_fehler itself, e.g. three errors give 3.
	  erzeugeDatensatz4999R2000(datensatz, max_fehler);
	  fehlernachricht.append(datensatz);
	  // fn is assigned only after every record has been built, so an exception part way through
	  // leaves its byte array untouched; ISO-8859-1 maps each character to one byte.
	  fn.bytearray = fehlernachricht.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	  nInfo.setzeRelease("2000");
  	  return OK;
	}
	catch (Exception e) {
	  return INTERNER_FEHLER;
	}
  }
  if (release.equals("2003")) {
    try {
	  erzeugeDatensatz4001R2003(datensatz, nInfo, technischerEmpfaenger
	     , anGdvSSE2);
	  fehlernachricht.append(datensatz);
	  if (fehlerListe.gibGroesse() > MAX_FEHLER) {
        max_fehler = MAX_FEHLER;
	  }
      else {
        max_fehler = fehlerListe.gibGroesse();
	  }
	  // The 4052 record is always built from the first error, whatever max_fehler is.
	  erzeugeDatensatz4052R2003(datensatz, nInfo, fehlerListe.gibFehler(0));
	  fehlernachricht.append(datensatz);
	  for (int i = 0; i < max_fehler-1; i++) {
	    erzeugeDatensatz4950R2003(datensatz, nInfo, fehlerListe.gibFehler(i)
		  , i+1, false);
	    fehlernachricht.append(datensatz);
      }
	  erzeugeDatensatz4950R2003(datensatz, nInfo
	    , fehlerListe.gibFehler(max_fehler-1), max_fehler, true);
	  fehlernachricht.append(datensatz);
	  // Here the count is one more than the number of 4950 records, e.g. three errors give 4.
	  erzeugeDatensatz4999R2003(datensatz, max_fehler+1);
	  fehlernachricht.append(datensatz);
	  fn.bytearray = fehlernachricht.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	  nInfo.setzeRelease("2003");
  	  return OK;
	}
	catch (Exception e) {
	  return INTERNER_FEHLER;
	}
  }
  if (release.equals("2013")) {
    try {
	  // Release 2013 writes two 4001 records, both filled from the first error and distinguished
	  // by a part digit inside the record.
	  erzeugeDatensatz4001_1_R2013(datensatz, nInfo, technischerEmpfaenger
	    , fehlerListe.gibFehler(0), anGdvSSE2);
	  fehlernachricht.append(datensatz);
	  erzeugeDatensatz4001_2_R2013(datensatz, nInfo, technischerEmpfaenger
	    , fehlerListe.gibFehler(0));
	  fehlernachricht.append(datensatz);
	  if (fehlerListe.gibGroesse() > MAX_FEHLER) {
        max_fehler = MAX_FEHLER;
	  }
      else {
        max_fehler = fehlerListe.gibGroesse();
	  }
	  // Release 2013 reuses the 2003 builders for the 4052 record and, below, for the 4999
	  // trailer.
	  erzeugeDatensatz4052R2003(datensatz, nInfo, fehlerListe.gibFehler(0));
	  fehlernachricht.append(datensatz);
	  for (int i = 0; i < max_fehler-1; i++) {
	    erzeugeDatensatz4950R2013(datensatz, nInfo, fehlerListe.gibFehler(i)
		  , i+1, false);
	    fehlernachricht.append(datensatz);
      }
	  erzeugeDatensatz4950R2013(datensatz, nInfo
	    , fehlerListe.gibFehler(max_fehler-1), max_fehler, true);
	  fehlernachricht.append(datensatz);
	  erzeugeDatensatz4999R2003(datensatz, max_fehler+1);
	  fehlernachricht.append(datensatz);
	  fn.bytearray = fehlernachricht.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	  nInfo.setzeRelease("2013");
  	  return OK;
	}
	catch (Exception e) {
	  return INTERNER_FEHLER;
	}
  }
  // Reached only for an unsupported release.
  return INTERNER_FEHLER;
}

/**
 * Builds the release 2000 header record; the declared field widths add up to 256 characters.
 * Sender type 3 puts the sender's VUDL and VUGDLP first; any other type puts the receiver's there.
 * Like every builder it returns OK, and the caller ignores the result.
 */
private static int erzeugeDatensatz4001R2000(StringBuffer datensatz
  , SN_Nachrichteninfo nInfo) {
  SN_FNE_Feld feld = new SN_FNE_Feld();
  datensatz.setLength(0);
  feld.erzeuge("n",4);
  feld.belege("4001");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("2");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("3");
  datensatz.append(feld.gibString());
  if (nInfo.gibSendertyp() == 3) {
    feld.erzeuge("an",5);
    feld.belege(nInfo.gibSenderVUDL());
    datensatz.append(feld.gibString());
    feld.erzeuge("an",3);
    feld.belege(nInfo.gibSenderVUGDLP());
    datensatz.append(feld.gibString());
    feld.erzeuge("an",2);
    feld.belege(nInfo.gibEmpfaengerVUDL());
    datensatz.append(feld.gibString());
    feld.erzeuge("an",20);
    feld.belege(nInfo.gibEmpfaengerVUGDLP());
    datensatz.append(feld.gibString());
  }
  else { // anderer Sendertyp: Empfänger und Sender vertauscht
    feld.erzeuge("an",5);
    feld.belege(nInfo.gibEmpfaengerVUDL());
    datensatz.append(feld.gibString());
    feld.erzeuge("an",3);
    feld.belege(nInfo.gibEmpfaengerVUGDLP());
    datensatz.append(feld.gibString());
    feld.erzeuge("an",2);
    feld.belege(nInfo.gibSenderVUDL());
    datensatz.append(feld.gibString());
    feld.erzeuge("an",20);
    feld.belege(nInfo.gibSenderVUGDLP());
    datensatz.append(feld.gibString());
  }
  // A 30-character field that is created but never assigned.
  feld.erzeuge("an",30);
  datensatz.append(feld.gibString());
  feld.erzeuge("an",3);
  feld.belege(nInfo.gibLaenderkennzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",12);
  feld.belege(nInfo.gibKennzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",30);
  feld.belege(nInfo.gibOriginalOrdnungsnummer());
  datensatz.append(feld.gibString());
  // Date and time are formatted from one Calendar instant so both fields describe the same moment;
  // each SimpleDateFormat gets the Calendar's "ECT" zone, as it would otherwise format in the JVM
  // default zone.
  Calendar calendar = Calendar.getInstance
                                  (TimeZone.getTimeZone("ECT"));
  calendar.setTime(new Date());
  feld.erzeuge("d8",8);
  SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
  sdf.setTimeZone(calendar.getTimeZone());
  feld.belege(sdf.format(calendar.getTime()));
  datensatz.append(feld.gibString());
  feld.erzeuge("u6",6);
  sdf = new SimpleDateFormat("HHmmss");
  sdf.setTimeZone(calendar.getTimeZone());
  feld.belege(sdf.format(calendar.getTime()));
  datensatz.append(feld.gibString());
  // Unassigned 126-character filler before the closing "1" field.
  feld.erzeuge("an",126);
  datensatz.append(feld.gibString());
  feld.erzeuge("n",1);
  feld.belege("1");
  datensatz.append(feld.gibString());
  return OK;
}

/**
 * Builds one release 2000 error record from one SN_Fehler. fehlerNummer is the 1-based position
 * set by the caller and letzterFehler sets the flag field to "1" or "0". Field widths add up to
 * 256 characters.
 */
private static int erzeugeDatensatz4950R2000(StringBuffer datensatz
  , SN_Nachrichteninfo nInfo, SN_Fehler fehler, int fehlerNummer
  , boolean letzterFehler) {
  SN_FNE_Feld feld = new SN_FNE_Feld();
  datensatz.setLength(0);
  feld.erzeuge("n",4);
  feld.belege("4950");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("2");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",5);
  feld.belege(fehler.gibVUNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",17);
  feld.belege(fehler.gibVersicherungsscheinNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20);
  feld.belege(fehler.gibSchadenNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20);
  feld.belege(fehler.gibAktenzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  // The number goes into a four-digit numeric field, e.g. error 3 is passed as "3".
  feld.belege(String.valueOf(fehlerNummer));
  datensatz.append(feld.gibString());
  feld.erzeuge("an",1);
  if (letzterFehler) {
    feld.belege("1");
  }
  else {
    feld.belege("0");
  }
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  feld.belege(fehler.gibSatzart());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  feld.belege(String.valueOf(fehler.gibSatzNummer()));
  datensatz.append(feld.gibString());
  feld.erzeuge("an",2);
  feld.belege(fehler.gibAdressKennzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",2);
  feld.belege(String.valueOf(fehler.gibFeldNummer()));
  datensatz.append(feld.gibString());
  feld.erzeuge("an",30); // Ordnungsnummer
  feld.belege(nInfo.gibOriginalOrdnungsnummer());
  datensatz.append(feld.gibString());
  // The error text gets the remaining 140 characters of the record.
  feld.erzeuge("an",140);
  feld.belege(fehler.gibBeschreibung());
  datensatz.append(feld.gibString());
  return OK;
}

/**
 * Builds the closing 4999 record for release 2000; anzahlSaetze is written into a ten-digit field,
 * followed by a fixed "1" and a 238-character filler, 256 characters in all.
 */
private static int erzeugeDatensatz4999R2000(StringBuffer datensatz
  , int anzahlSaetze) {
  SN_FNE_Feld feld = new SN_FNE_Feld();
  datensatz.setLength(0);
  feld.erzeuge("n",4);
  feld.belege("4999");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("2");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",10);
  feld.belege(String.valueOf(anzahlSaetze));
  datensatz.append(feld.gibString());
  feld.erzeuge("n",1);
  feld.belege("1");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",238);
  datensatz.append(feld.gibString());
  return OK;
}

/**
 * Builds the release 2003 header with fixed sender values "0098" and "GDV". The receiver part
 * depends on whether the technical receiver's VUDL starts with 'V' and on anGdvSSE2; every variant
 * takes 30 characters, so the later fields keep the same offsets. Widths add up to 256 characters.
 */
private static int erzeugeDatensatz4001R2003(StringBuffer datensatz
  , SN_Nachrichteninfo nInfo, SN_Data_VUDL technischerEmpfaenger
  , String anGdvSSE2) {
  SN_FNE_Feld feld = new SN_FNE_Feld();
  datensatz.setLength(0);
  feld.erzeuge("n",4);
  feld.belege("4001");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("3");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",4);
  feld.belege("0098");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",26);
  feld.belege("GDV");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",30); // reserviert
  datensatz.append(feld.gibString());
  // An empty vudl makes charAt(0) throw, which the caller turns into INTERNER_FEHLER.
  if (technischerEmpfaenger.vudl.charAt(0) == 'V') {
    feld.erzeuge("an",4);
    if (anGdvSSE2 != null) {
      feld.belege(anGdvSSE2);
    }
    else {
      feld.belege("0098");
    }
    datensatz.append(feld.gibString());
    feld.erzeuge("an",5);
    feld.belege(nInfo.gibEmpfaengerVUDL());
    datensatz.append(feld.gibString());
    feld.erzeuge("an",21);
    feld.belege(nInfo.gibAbsDO());
    datensatz.append(feld.gibString());
  }
  else {
    // With an SSE code the receiver VUDL fills one 4-character field; without it, "00" plus a
    // 2-character field also make 4 characters.
    if (anGdvSSE2 != null) {
      feld.erzeuge("an",4);
      feld.belege(nInfo.gibEmpfaengerVUDL());
      datensatz.append(feld.gibString());
    }
    else {
      feld.erzeuge("an",2);
      feld.belege("00");
      datensatz.append(feld.gibString());
      feld.erzeuge("an",2);
      feld.belege(nInfo.gibEmpfaengerVUDL());
      datensatz.append(feld.gibString());
    }
    feld.erzeuge("an",26);
    feld.belege(nInfo.gibEmpfaengerVUGDLP());
    datensatz.append(feld.gibString());
  }
  feld.erzeuge("an",30); // Ordnungsnummer
  feld.belege(nInfo.gibOriginalOrdnungsnummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",3);
  feld.belege(nInfo.gibLaenderkennzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",12);
  feld.belege(nInfo.gibKennzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",25);
  feld.belege(nInfo.gibVSNR());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",25);
  feld.belege(nInfo.gibVUReferenz());
  datensatz.append(feld.gibString());
  Calendar calendar = Calendar.getInstance
                                  (TimeZone.getTimeZone("ECT"));
  calendar.setTime(new Date());
  feld.erzeuge("d8",8);
  SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
  sdf.setTimeZone(calendar.getTimeZone());
  feld.belege(sdf.format(calendar.getTime()));
  datensatz.append(feld.gibString());
  feld.erzeuge("u6",6);
  sdf = new SimpleDateFormat("HHmmss");
  sdf.setTimeZone(calendar.getTimeZone());
  feld.belege(sdf.format(calendar.getTime()));
  datensatz.append(feld.gibString());
  // Fixed values "06", the release "2003" and "1" follow the timestamp, then a 43-character
  // filler.
  feld.erzeuge("an",2);
  feld.belege("06");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  feld.belege("2003");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",1);
  feld.belege("1");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",43);
  datensatz.append(feld.gibString());
  return OK;
}

/**
 * Builds the 4052 record from the given error's identifying numbers plus the fixed values "1" and
 * "003" and a 183-character filler, 256 characters in all.
 */
private static int erzeugeDatensatz4052R2003(StringBuffer datensatz
  , SN_Nachrichteninfo nInfo, SN_Fehler fehler) {
  SN_FNE_Feld feld = new SN_FNE_Feld();
  datensatz.setLength(0);
  feld.erzeuge("n",4);
  feld.belege("4052");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("1");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",5);
  feld.belege(fehler.gibVUNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",17);
  feld.belege(fehler.gibVersicherungsscheinNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20);
  feld.belege(fehler.gibSchadenNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20);
  feld.belege(fehler.gibAktenzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",1);
  feld.belege("1");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",3);
  feld.belege("003");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",183);
  datensatz.append(feld.gibString());
  return OK;
}

/**
 * Same layout as the release 2000 error record, plus a three-digit message type field; the
 * description shrinks from 140 to 137 characters, so the record stays at 256.
 */
private static int erzeugeDatensatz4950R2003(StringBuffer datensatz
  , SN_Nachrichteninfo nInfo, SN_Fehler fehler, int fehlerNummer
  , boolean letzterFehler) {
  SN_FNE_Feld feld = new SN_FNE_Feld();
  datensatz.setLength(0);
  feld.erzeuge("n",4);
  feld.belege("4950");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("3");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",5);
  feld.belege(fehler.gibVUNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",17);
  feld.belege(fehler.gibVersicherungsscheinNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20); // SN
  feld.belege(fehler.gibSchadenNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20); // AZ
  feld.belege(fehler.gibAktenzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  feld.belege(String.valueOf(fehlerNummer));
  datensatz.append(feld.gibString());
  feld.erzeuge("an",1);
  if (letzterFehler) {
    feld.belege("1");
  }
  else {
    feld.belege("0");
  }
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  // gibNachrichtenTyp is converted with String.valueOf before it is written into the three-digit
  // field.
  feld.belege(String.valueOf(fehler.gibNachrichtenTyp()));
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  feld.belege(fehler.gibSatzart());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  feld.belege(String.valueOf(fehler.gibSatzNummer()));
  datensatz.append(feld.gibString());
  feld.erzeuge("an",2);
  feld.belege(fehler.gibAdressKennzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",2);
  feld.belege(String.valueOf(fehler.gibFeldNummer()));
  datensatz.append(feld.gibString());
  feld.erzeuge("an",30); // Ordnungsnummer
  feld.belege(nInfo.gibOriginalOrdnungsnummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",137);
  feld.belege(fehler.gibBeschreibung());
  datensatz.append(feld.gibString());
  return OK;
}

/**
 * Release 2003 trailer, laid out like the release 2000 one apart from the version value "3" in the
 * second field.
 */
private static int erzeugeDatensatz4999R2003(StringBuffer datensatz
  , int anzahlSaetze) {
  SN_FNE_Feld feld = new SN_FNE_Feld();
  datensatz.setLength(0);
  feld.erzeuge("n",4);
  feld.belege("4999");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("3");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",10);
  feld.belege(String.valueOf(anzahlSaetze));
  datensatz.append(feld.gibString());
  feld.erzeuge("n",1);
  feld.belege("1");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",238);
  datensatz.append(feld.gibString());
  return OK;
}

/**
 * Builds the first of the two release 2013 header records: the error's identifying numbers, part
 * digit "1", the fixed sender "0098"/"GDV" and the receiver block, chosen the same way as in
 * erzeugeDatensatz4001R2003. Widths add up to 256 characters.
 */
private static int erzeugeDatensatz4001_1_R2013(StringBuffer datensatz
  , SN_Nachrichteninfo nInfo, SN_Data_VUDL technischerEmpfaenger
  , SN_Fehler fehler, String anGdvSSE2) {
  SN_FNE_Feld feld = new SN_FNE_Feld();
  datensatz.setLength(0);
  feld.erzeuge("n",4);
  feld.belege("4001");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("4");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",5);
  feld.belege(fehler.gibVUNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",17);
  feld.belege(fehler.gibVersicherungsscheinNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20); // SN
  feld.belege(fehler.gibSchadenNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20); // AZ
  feld.belege(fehler.gibAktenzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",1);
  feld.belege("1");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",4);
  feld.belege("0098");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",26);
  feld.belege("GDV");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",30); // reserviert
  datensatz.append(feld.gibString());
  // Both receiver variants take 30 characters: 4+5+21 when the VUDL starts with 'V', otherwise 4
  // (or 2+2) plus 26.
  if (technischerEmpfaenger.vudl.charAt(0) == 'V') {
    if (anGdvSSE2 != null) {
      feld.erzeuge("an",4);
      feld.belege(anGdvSSE2);
      datensatz.append(feld.gibString());
    }
    else {
      feld.erzeuge("an",4);
      feld.belege("0098");
      datensatz.append(feld.gibString());
    }
    feld.erzeuge("an",5);
    feld.belege(nInfo.gibEmpfaengerVUDL());
    datensatz.append(feld.gibString());
    feld.erzeuge("an",21);
    feld.belege(nInfo.gibAbsDO());
    datensatz.append(feld.gibString());
  }
  else {
    if (anGdvSSE2 != null) {
      feld.erzeuge("an",4);
      feld.belege(nInfo.gibEmpfaengerVUDL());
      datensatz.append(feld.gibString());
    }
    else {
      feld.erzeuge("an",2);
      feld.belege("00");
      datensatz.append(feld.gibString());
      feld.erzeuge("an",2);
      feld.belege(nInfo.gibEmpfaengerVUDL());
      datensatz.append(feld.gibString());
    }
    feld.erzeuge("an",26);
    feld.belege(nInfo.gibEmpfaengerVUGDLP());
    datensatz.append(feld.gibString());
  }
  feld.erzeuge("an",30); // Ordnungsnummer
  feld.belege(nInfo.gibOriginalOrdnungsnummer());
  datensatz.append(feld.gibString());
  // A 4-character field that is created but never assigned.
  feld.erzeuge("an",4);
  datensatz.append(feld.gibString());
  feld.erzeuge("an",3);
  feld.belege(nInfo.gibLaenderkennzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",12);
  feld.belege(nInfo.gibKennzeichen());
  datensatz.append(feld.gibString());
  // The VSNR gets 35 characters here, against 25 in the release 2003 header.
  feld.erzeuge("an",35);
  feld.belege(nInfo.gibVSNR());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",12);
  datensatz.append(feld.gibString());
  return OK;
}

/**
 * Builds the second 2013 header record: the same identifying numbers with part digit "2", then the
 * VU reference, a timestamp formatted as in the other headers, "06", the release "2013" and a flag
 * "0", padded to 256 characters.
 */
private static int erzeugeDatensatz4001_2_R2013(StringBuffer datensatz
  , SN_Nachrichteninfo nInfo, SN_Data_VUDL technischerEmpfaenger
  , SN_Fehler fehler) {
  SN_FNE_Feld feld = new SN_FNE_Feld();
  datensatz.setLength(0);
  feld.erzeuge("n",4);
  feld.belege("4001");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("4");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",5);
  feld.belege(fehler.gibVUNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",17);
  feld.belege(fehler.gibVersicherungsscheinNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20); // SN
  feld.belege(fehler.gibSchadenNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20); // AZ
  feld.belege(fehler.gibAktenzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",1);
  feld.belege("2");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",25);
  feld.belege(nInfo.gibVUReferenz());
  datensatz.append(feld.gibString());
  Calendar calendar = Calendar.getInstance
                                  (TimeZone.getTimeZone("ECT"));
  calendar.setTime(new Date());
  feld.erzeuge("d8",8);
  SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
  sdf.setTimeZone(calendar.getTimeZone());
  feld.belege(sdf.format(calendar.getTime()));
  datensatz.append(feld.gibString());
  feld.erzeuge("u6",6);
  sdf = new SimpleDateFormat("HHmmss");
  sdf.setTimeZone(calendar.getTimeZone());
  feld.belege(sdf.format(calendar.getTime()));
  datensatz.append(feld.gibString());
  feld.erzeuge("an",2);
  feld.belege("06");
  datensatz.append(feld.gibString());
  // A 1-character field between "06" and the release, left unassigned.
  feld.erzeuge("an",1);
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  feld.belege("2013");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",30);
  datensatz.append(feld.gibString());
  feld.erzeuge("an",1);
  feld.belege("0");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",109);
  datensatz.append(feld.gibString());
  return OK;
}

/**
 * Release 2013 error record: like the 2003 version plus a 1-character partner reference after the
 * address code. The description shrinks to 136 characters, so the record stays at 256.
 */
private static int erzeugeDatensatz4950R2013(StringBuffer datensatz
  , SN_Nachrichteninfo nInfo, SN_Fehler fehler, int fehlerNummer
  , boolean letzterFehler) {
  SN_FNE_Feld feld = new SN_FNE_Feld();
  datensatz.setLength(0);
  feld.erzeuge("n",4);
  feld.belege("4950");
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege("4");
  datensatz.append(feld.gibString());
  feld.erzeuge("an",5);
  feld.belege(fehler.gibVUNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",17);
  feld.belege(fehler.gibVersicherungsscheinNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20);
  feld.belege(fehler.gibSchadenNummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",20); // AZ
  feld.belege(fehler.gibAktenzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  feld.belege(String.valueOf(fehlerNummer));
  datensatz.append(feld.gibString());
  feld.erzeuge("an",1);
  if (letzterFehler) {
    feld.belege("1");
  }
  else {
    feld.belege("0");
  }
  datensatz.append(feld.gibString());
  feld.erzeuge("n",3);
  feld.belege(String.valueOf(fehler.gibNachrichtenTyp()));
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  feld.belege(fehler.gibSatzart());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",4);
  feld.belege(String.valueOf(fehler.gibSatzNummer()));
  datensatz.append(feld.gibString());
  feld.erzeuge("an",2);
  feld.belege(fehler.gibAdressKennzeichen());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",1);
  feld.belege(fehler.gibPartnerReferenz());
  datensatz.append(feld.gibString());
  feld.erzeuge("n",2);
  feld.belege(String.valueOf(fehler.gibFeldNummer()));
  datensatz.append(feld.gibString());
  feld.erzeuge("an",30); // Ordnungsnummer
  feld.belege(nInfo.gibOriginalOrdnungsnummer());
  datensatz.append(feld.gibString());
  feld.erzeuge("an",136);
  feld.belege(fehler.gibBeschreibung());
  datensatz.append(feld.gibString());
  return OK;
}

}
