/*
 * Tests the Zentralruf lookup over TCP: before each test a server thread answers from
 * conf/zentralruf/zentralruf.txt on a free port, and a copy of the shipped ini is pointed at that
 * port and at a log inside the temp directory. The tests drive the command-line main, the lookup
 * method ermittleVUNummer and SN_Steuerung.zentralrufanbindung. Return codes follow: 1 found, 0
 * not valid on the date, -1 bad date, -2 no usable connection.
 */
package sn.zentralrufanbindung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sn.SN_Zentralrufanbinder;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_FehlerListe;
import sn.hilfsklassen.SN_Data_String;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.steuerung.SN_Steuerung;
import zentralruf.ZentralrufServer;

/** Zentralruf lookup against the stand-in in stubs/zentralruf with the shipped data and ini. */
class ZentralrufTest {

  @TempDir
  Path dir;
  ServerSocket server;
  String ini;

  @BeforeEach
  void starte() throws Exception {
    // Port 0 lets the system choose a free port; the stop method closes the socket, which ends the
    // server thread's wait for connections.
    server = new ServerSocket(0);
    Thread t = new Thread(() -> ZentralrufServer.bediene(server, Path.of("conf/zentralruf/zentralruf.txt")));
    t.setDaemon(true);
    t.start();
    ini = dir.resolve("za.ini").toString();
    // The replace only takes effect if the shipped ini contains exactly "PORT=4711"; otherwise the
    // copy keeps the old port and every lookup misses the server.
    Files.writeString(Path.of(ini), Files.readString(Path.of("conf/zentralruf/zentralruf.ini"))
        .replace("PORT=4711", "PORT=" + server.getLocalPort())
        .replace("run/zentralruf_fehler.log", dir.resolve("fehler.log").toString()));
  }

  @AfterEach
  void stoppe() throws Exception {
    server.close();
  }

  private String anbinder(String... args) {
    PrintStream alt = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // main prints its result, so System.out is captured; the finally block restores it even when
    // main throws.
    System.setOut(new PrintStream(out, true));
    try {
      SN_Zentralrufanbinder.main(args);
    } finally {
      System.setOut(alt);
    }
    return out.toString();
  }

  @Test
  void anbinderFindetHalterUndFahrerUndMeldetUnbekanntesKennzeichen() {
    // The fourth argument picks the entry: 1 gives V1234 for the plate, 2 gives V5678; a plate
    // missing from the data gives the "kein VU gefunden" text.
    assertTrue(anbinder("M-AB 123", "D", "15062024", "1", ini).contains("ermittelte: V1234 001"));
    assertTrue(anbinder("M-AB 123", "D", "15062024", "2", ini).contains("ermittelte: V5678 002"));
    assertTrue(anbinder("X-YZ 1", "D", "15062024", "1", ini).contains("kein VU gefunden"));
  }

  private int frage(String kz, String datum, SN_Data_String vu, IniFile ini) {
    return SN_Zentralrufanbindung.ermittleVUNummer(kz, "D", datum, 1, vu, new SN_Data_String(), ini);
  }

  @Test
  void kennzeichenWirdNormiertUndDatumGegenGueltigkeitGeprueft() {
    IniFile i = new IniFile(ini, false);
    SN_Data_String vu = new SN_Data_String();
    // Lower case and hyphens still reach the entry of "M-AB 123" (1234), yet "MAB123" without
    // separators resolves to a different entry (2222).
    assertEquals(1, frage("m-ab-123", "15062024", vu, i));
    assertEquals("1234", vu.s);
    assertEquals(1, frage("MAB123", "15062024", vu, i));
    assertEquals("2222", vu.s);
    assertEquals(1, frage("TÜ-X 77", "15062024", vu, i));
    assertEquals("4711", vu.s);
    // The same plate resolves with a 2021 date (1) but not with a 2024 date (0), so validity
    // periods are checked. A seven-digit date is rejected with -1.
    assertEquals(1, frage("B C 1", "15062021", vu, i));
    assertEquals(0, frage("B C 1", "15062024", vu, i));
    assertEquals(-1, frage("B C 1", "1506202", vu, i));
  }

  private SN_Nachrichteninfo steuerung(String kz, boolean ast, SN_Data_FehlerListe fehler) {
    SN_Nachrichteninfo info = new SN_Nachrichteninfo("SSE");
    info.setzeKennzeichen(kz);
    info.setzeLaenderkennzeichen("D");
    info.setzeSchadendatum("15062024");
    info.setzeAst(ast);
    // A fresh error list per call, so the keineFehler checks see only that call's errors.
    fehler.fl = new SN_FehlerListe();
    assertEquals(0, SN_Steuerung.zentralrufanbindung(info, fehler, new IniFile(ini, false)));
    return info;
  }

  @Test
  void hubNimmtFahrerVorHalterAusserMitAstUndMeldetOhneTreffer() {
    SN_Data_FehlerListe fehler = new SN_Data_FehlerListe();
    // Without the ast flag the driver's insurer (5678) wins over the holder's (1234); with it, the
    // holder's is used.
    assertEquals("5678", steuerung("M AB 123", false, fehler).gibEmpfaengerVUDL());
    assertEquals("1234", steuerung("M AB 123", true, fehler).gibEmpfaengerVUDL());
    SN_Nachrichteninfo nurFahrer = steuerung("K ZZ 9", false, fehler);
    assertEquals("8888", nurFahrer.gibEmpfaengerVUDL());
    assertEquals("003", nurFahrer.gibVUGDLPZA());
    assertTrue(fehler.fl.keineFehler());
    // With ast set and only a driver entry, the recipient stays empty and an error is recorded,
    // while the call still returns 0.
    assertEquals("", steuerung("K ZZ 9", true, fehler).gibEmpfaengerVUDL());
    assertFalse(fehler.fl.keineFehler());
  }

  @Test
  void ohneAntwortOderOhneServerFehlerUndVerbindungWirdGeschlossen() throws Exception {
    IniFile i = new IniFile(ini, false);
    i.setValue("VERSICHERERDATENZUGRIFF", "TIMEOUT", "1");
    try (ServerSocket stumm = new ServerSocket(0)) {
      i.setValue("VERSICHERERDATENZUGRIFF", "PORT", "" + stumm.getLocalPort());
      // The silent socket never accepts during the call, so the connection sits in the backlog;
      // the request is sent, no answer comes within the TIMEOUT of 1, and the result is -2.
      assertEquals(-2, frage("M AB 123", "15062024", new SN_Data_String(), i));
      try (Socket s = stumm.accept()) {
        s.setSoTimeout(5000);
        // readAllBytes returns only at end of stream, so getting the whole request, ending in
        // </Request>, proves the client closed its side. The 5000 ms limit stops the test from
        // hanging otherwise.
        assertTrue(new String(s.getInputStream().readAllBytes(), "ISO-8859-1").endsWith("</Request>"));
      }
    }
    // The socket is bound but never listens, so connecting is refused and the lookup must again
    // give -2.
    try (Socket belegt = new Socket()) { // bound, not listening: the port refuses connections
      belegt.bind(new java.net.InetSocketAddress(0));
      i.setValue("VERSICHERERDATENZUGRIFF", "PORT", "" + belegt.getLocalPort());
      assertEquals(-2, frage("M AB 123", "15062024", new SN_Data_String(), i));
    }
  }
}
