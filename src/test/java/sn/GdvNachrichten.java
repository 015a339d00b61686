package sn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.function.Executable;

/** Test messages in the layouts of conf/gdv/datensaetze.ini (records of 256 bytes, ISO-8859-1). */
final class GdvNachrichten {

  static final String[] RELEASES = {"2000", "2003", "2013"};

  /** A 256-byte record: pairs of 1-based column and text, blanks elsewhere. */
  static String satz(Object... spalteText) {
    char[] s = new char[256];
    Arrays.fill(s, ' ');
    for (int i = 0; i < spalteText.length; i += 2) {
      String t = (String) spalteText[i + 1];
      t.getChars(0, t.length(), s, (Integer) spalteText[i] - 1);
    }
    return new String(s);
  }

  /** A record with the common key in columns 8-69 (VU-Nummer, VSNR, Schadennummer, Aktenzeichen with an umlaut). */
  static String daten(Object... spalteText) {
    Object[] a = Arrays.copyOf(new Object[] {8, "12345", 13, "VS-1", 30, "SN-1", 50, "AZ-\u00fc1"}, 8 + spalteText.length);
    System.arraycopy(spalteText, 0, a, 8, spalteText.length);
    return satz(a);
  }

  static String vorsatz(String rel, String nt) {
    if (rel.equals("2000"))
      return satz(1, "4001002", 8, nt, 11, "12345", 16, "567", 19, "01", 21, "DLP1", 71, "D", 74, "M-AB 123",
          86, "ON-1", 116, "24122000", 124, "123000", 256, "1");
    if (rel.equals("2003"))
      return satz(1, "4001003", 8, "0098", 12, "1234 567", 68, "0001", 72, "DLP1", 98, "ON-1", 128, "D",
          131, "M-AB 123", 143, "VS-1", 168, "REF", 193, "24122003", 201, "123000", 207, "06", 209, "2003", 213, "1");
    return daten(1, "4001004", 70, "1", 71, "0098", 75, "1234 567", 131, "0001", 135, "DLP1", 161, "ON-1",
        195, "D", 198, "M-AB 123", 210, "VS-1")
        + daten(1, "4001004", 70, "2", 71, "REF", 96, "24122013", 104, "123000", 110, "06", 113, "2013", 147, "0");
  }

  static String schadendaten(String rel, String datum, String polizei) {
    if (rel.equals("2013"))
      return daten(1, "4200002", 70, "1", 71, "D", 74, "50667", 79, "K\u00f6ln", 109, "Domplatz", 139, "1a",
          149, polizei, 150, datum, 158, "101500");
    return daten(1, "4200001", 70, "1", 71, "D", 74, "50667", 79, "K\u00f6ln", 109, "Domplatz", 139, polizei,
        140, datum, 148, "101500");
  }

  static String anhang(String rel, int nr, boolean letzter, int offset, int laenge) {
    String n = String.format("%03d", nr), l = letzter ? "1" : "0";
    String o = String.format("%010d", offset), g = String.format("%010d", laenge);
    if (rel.equals("2000"))
      return daten(1, "4900001", 70, n, 73, l, 74, "txt", 78, "Bericht", 98, "bericht" + nr + ".txt", 158,
          "b" + nr, 170, o, 180, g);
    return daten(1, "4900002", 70, n, 73, l, 74, "txt", 78, "Bericht", 98, "24122003", 106,
        "bericht" + nr + ".txt", 166, "b" + nr, 178, o, 188, "+", 189, g, 199, "+");
  }

  /** A 4950 as SN_FNErzeugung writes it. */
  static String fehlerbeschreibung(String rel, int nr, String letzter) {
    int d = rel.equals("2000") ? -3 : rel.equals("2003") ? 0 : 1;
    return daten(1, "4950" + vorsatz(rel, "").substring(4, 7), 70, "000" + nr, 74, letzter, 75, d < 0 ? "" : "001",
        78 + Math.min(d, 0), "4200", 82 + Math.min(d, 0), "0001", 88 + d, "12", 90 + d, "ON-1", 120 + d, "Wertemenge \u00e4");
  }

  static String nachsatz(String rel, int anzahl) {
    return satz(1, rel.equals("2000") ? "4999002" : "4999003", 8, String.format("%010d", anzahl), 18, "1");
  }

  /** The 4052 of a Nachrichtentyp (none in release 2000, where the Vorsatz carries it). */
  static String le(String rel, String nt) {
    return rel.equals("2000") ? "" : daten(1, "4052001", 70, "1", 71, nt);
  }

  /**
   * Vorsatz, the given parts and a Nachsatz counting the records between them; attachments among the
   * parts must be shorter than a record.
   */
  static byte[] nachricht(String rel, String nt, String... saetze) {
    StringBuilder b = new StringBuilder(vorsatz(rel, nt));
    for (String s : saetze)
      b.append(s);
    int vorsaetze = rel.equals("2013") ? 2 : 1;
    return b.append(nachsatz(rel, b.length() / 256 - vorsaetze)).toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  /** A Schadenmeldung with one 4900 per attachment text; the texts, together shorter than a record, follow the last. */
  static byte[] schadenmeldung(String rel, String... anhaenge) {
    int n = anhaenge.length, offset = 1;
    String[] teile = Arrays.copyOf(new String[] {le(rel, "001"), schadendaten(rel, "24122003", "1")}, 2 + 2 * n);
    for (int i = 0; i < n; i++) {
      teile[2 + i] = anhang(rel, i + 1, i == n - 1, offset, anhaenge[i].length());
      offset += anhaenge[i].length();
    }
    System.arraycopy(anhaenge, 0, teile, 2 + n, n);
    return nachricht(rel, "001", teile);
  }

  /** Runs a program and returns what it printed; System.out and System.err are restored afterwards. */
  static String ausgabe(Executable programm) throws Throwable {
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setOut(new PrintStream(b, true, "ISO-8859-1"));
    try {
      programm.execute();
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return b.toString("ISO-8859-1");
  }

  static Path schreibe(Path datei, byte[] inhalt) throws Exception {
    Files.createDirectories(datei.getParent());
    return Files.write(datei, inhalt);
  }

  private GdvNachrichten() {
  }
}
