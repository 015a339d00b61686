/*
 * Checks the routing rules of the subject areas by calling their factory objects directly. Most
 * cases build an SN_Nachrichteninfo for a subject area, put raw message bytes into it, run
 * pruefeKommandoNachricht and fuelleNI, then extrahiereEmpfaengerQVUDL, and compare message type,
 * recipient and sender. The helper info() does the first two steps after planting the technical
 * sender in a static field of the factory class, and leaves fuelleNI's result in the shared field
 * rc for the caller to check. The PAK test also sends through the MQ classes under a temporary
 * directory set by mq.root and reads the group back.
 */
package sn.steuerung;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_VUDL;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.hilfsklassen.SN_TeilnehmerDaten;

/** The rules the subject areas route by: recipient extraction, permission and participant checks, PAK groups. */
class SachgebietRegelnTest {
  /**
   * A fresh directory per test, so ini files, the error log and the queue directories of one test
   * never reach another.
   */
  @TempDir Path dir;

  /** Message type and recipient queue id each XML subject area reads from a message of a technical sender. */
  @Test
  void xmlSubjectAreasTakeTypeAndRecipientFromTheMessage() throws Exception {
    String bat = "<N><AbsenderId>%s</AbsenderId><EmpfaengerId>%s</EmpfaengerId></N>";
    // %1$s reuses the first argument, so the closing tag always matches the root element name.
    String mdf = "<%s><Daten><KdNr>%s</KdNr>%s</Daten></%1$s>";
    String ris = "<R><Header meGd=\"%s\" anbieter=\"1234\" erstDat=\"20240101\"%s/><Daten/></R>";
    // Each row holds the subject area, the technical sender, the message, and the expected "type
    // recipient" text; the recipient keeps its V or D prefix, e.g. the first row's EmpfaengerId
    // D0001 must come back as "70 D0001".
    String[][] faelle = {
        {"BAT", "V1234", String.format(bat, "V1234", "D0001"), "70 D0001"},
        {"BAT", "D0001", String.format(bat, "D0001", "V1234"), "71 V1234"},
        {"BAT", "V1234", String.format(bat, "V1234", "V5678"), "72 V5678"},
        {"BAT", "D0001", String.format(bat, "D0001", "D70"), "73 D70"},
        {"VVR", "V1234", "<VVRInMessage><CreateTime>2024</CreateTime></VVRInMessage>", "70 D72"},
        {"VVR", "D72", "<p:VVROutMessage xmlns:p=\"u\" p:RouteToVU=\"1234\"><p:CreateTime>2024</p:CreateTime></p:VVROutMessage>", "71 V1234"},
        {"MDF", "V1234", String.format(mdf, "MZ01Meldung", "1234", "<DtErstAkt>x</DtErstAkt>"), "70 D70"},
        {"MDF", "D70", String.format(mdf, "MZ01Meldung", "1234", "<FehlerDaten>f</FehlerDaten>"), "80 V1234"},
        {"MDF", "D70", "<IM01Meldung><KdNr>0212000038</KdNr><Daten><KdNr>4711</KdNr></Daten></IM01Meldung>", "72 V4711"},
        {"RIS", "V1234", String.format(ris, "AZ01", ""), "70 D70"},
        {"RIS", "D70", String.format(ris, "ZA01", ""), "71 V1234"},
        {"RIS", "D70", String.format(ris, "AZ01", " fehler=\"1\""), "80 V1234"},
    };
    for (String[] f : faelle) {
      SN_Nachrichteninfo info = info(f[0], f[1], f[2]);
      // The message is the assertion text, so a failure names the row that broke.
      assertEquals(0, rc, f[2]);
      SN_Data_VUDL empf = new SN_Data_VUDL();
      // A null ini path is used here; only the next test supplies an EMPFANGSVUDL section that
      // redirects recipients.
      assertEquals(0, info.gibUFabrik().extrahiereEmpfaengerQVUDL(empf, new IniFile(null, false), info, null), f[2]);
      assertEquals(f[3], info.gibNachrichtentyp() + " " + empf.vudl, f[2]);
    }
    // no recipient to be read: BAT answers the technical sender, VVR reports an unknown structure
    SN_Nachrichteninfo info = info("BAT", "V1234", "<N><AbsenderId>V1234</AbsenderId></N>");
    assertEquals("-1 3 1234 3 1234", rc + " " + info.gibEmpfaengertyp() + " " + info.gibEmpfaengerVUDL() + " "
        + info.gibSendertyp() + " " + info.gibSenderVUDL());
    // Without a p:RouteToVU attribute the VVROutMessage has no recipient, which fuelleNI reports
    // as 1 rather than -1.
    info("VVR", "D72", "<VVROutMessage><CreateTime>2024</CreateTime></VVROutMessage>");
    assertEquals(1, rc);
  }

  /** An EMPFANGSVUDL entry redirects the queue; the protocol keeps the recipient the message named. */
  @Test
  void redirectedRecipientKeepsTheNamedOneForTheProtocol() throws Exception {
    Path ini = dir.resolve("t.ini");
    // D0001 is redirected to D0002 and V1234 to D0003; the loop's rows are named recipient,
    // technical sender, expected queue id.
    Files.writeString(ini, "[EMPFANGSVUDL]\nD0001=D0002\nV1234=D0003\n");
    for (String[] f : new String[][] {{"D0001", "V1234", "D0002"}, {"V1234", "D0001", "D0003"}}) {
      SN_Nachrichteninfo info = info("BAT", f[1], "<N><AbsenderId>" + f[1] + "</AbsenderId><EmpfaengerId>" + f[0] + "</EmpfaengerId></N>");
      SN_Data_VUDL empf = new SN_Data_VUDL();
      info.gibUFabrik().extrahiereEmpfaengerQVUDL(empf, new IniFile(ini.toString(), false), info, null);
      // vudl carries the redirected queue id and vudlOrg the id the message named, e.g. "D0002
      // D0001".
      assertEquals(f[2] + " " + f[0], empf.vudl + " " + empf.vudlOrg);
    }
  }

  @Test
  void participantsAreTheListedQueuesTheFaultyOnesAndTheRedirectedIds() throws Exception {
    Path ini = dir.resolve("tn.ini");
    // V1234 is written with surrounding spaces, so the true result shows the value is trimmed.
    // D0001 only appears in TEILNEHMERFEHL, and D0002 only as a key of EMPFANGSVUDL.
    Files.writeString(ini, "[TEILNEHMER]\nT1= V1234 \n[TEILNEHMERFEHL]\nF1=D0001\n[EMPFANGSVUDL]\nD0002=D0001\n");
    SN_TeilnehmerDaten tD = new SN_TeilnehmerDaten(new IniFile(ini.toString(), false));
    // V5555 and D0003 appear nowhere in the ini and must be refused; D0003 is not a key of this
    // file's EMPFANGSVUDL.
    assertEquals("true true true false false", tD.istTeilnehmer("V1234") + " " + tD.istTeilnehmer("D0001") + " "
        + tD.istTeilnehmer("D0002") + " " + tD.istTeilnehmer("V5555") + " " + tD.istTeilnehmer("D0003"));
  }

  /** The 348-byte header names sender (DLP) and recipient (VU); the service provider D590533311 sends to VUs. */
  @Test
  void pakHeaderFieldsGiveSenderRecipientAndEndMessage() throws Exception {
    // Columns are the technical sender, the DLP field, the VU field and the expected "type
    // recipient sender". With VU field 590533311 the recipient becomes D590533311; from that
    // sender, VU 1234 becomes recipient V1234.
    String[][] faelle = {{"D0001", "0001", "590533311", "70 D590533311 V0001"}, {"D590533311", "590533311", "1234", "71 V1234 D590533311"}};
    for (String[] f : faelle) {
      SN_Nachrichteninfo info = new SN_Nachrichteninfo("PAK");
      info.gibNachricht().bytearray = pakHeader(f[1], f[2], "20240102030405");
      SN_UtilSG pkv = info.gibUFabrik();
      assertEquals(0, pkv.fuelleNI(info));
      assertEquals(1, pkv.pruefeKommandoNachricht(info, null));
      SN_Data_VUDL technisch = new SN_Data_VUDL();
      technisch.vudl = f[0];
      SN_Data_VUDL empf = new SN_Data_VUDL();
      assertEquals(0, pkv.extrahiereEmpfaengerQVUDL(empf, new IniFile(null, false), info, technisch));
      assertEquals(f[3], info.gibNachrichtentyp() + " " + empf.vudl + " " + (info.gibSendertyp() == 3 ? "V" : "D") + info.gibSenderVUDL().trim());
      // The ordering number is read from the 14 characters written at offset 115.
      assertEquals("20240102030405", info.gibOrdnungsnummer());
    }
    SN_Nachrichteninfo ende = new SN_Nachrichteninfo("PAK");
    ende.gibNachricht().bytearray = pakHeader("0001", "ENDE-PAK: 7  /3", "x");
    ende.gibUFabrik().fuelleNI(ende);
    assertEquals(0, ende.gibUFabrik().pruefeKommandoNachricht(ende, null));
    // ipAppNr is static, so its value persists after this test; the inner spaces of "7  /3"
    // survive.
    assertEquals("7  /3", SN_UtilSG.ipAppNr);
  }

  /** Header first, then the rest in parts of at most 4194128 bytes; only the last part ends the group. */
  @Test
  void pakSendsHeaderAndPartsAsOneGroupInOrder() throws Exception {
    // The MQ classes keep queues as directories below mq.root/<queue manager>/<queue>, so both the
    // target queue and ALL.DLQ must exist before sending.
    System.setProperty("mq.root", dir.resolve("mq").toString());
    Files.createDirectories(dir.resolve("mq/QM1/PAK.D0001.OUT"));
    Files.createDirectories(dir.resolve("mq/QM1/ALL.DLQ"));
    // 348 + maxGroesse + 1000 bytes must split into exactly three messages: the header, one full
    // part and a 1000-byte rest.
    byte[] nachricht = new byte[348 + SN_UtilPKV.maxGroesse + 1000];
    Arrays.fill(nachricht, (byte) 'k');
    System.arraycopy(pakHeader("0001", "1", "x"), 0, nachricht, 0, 348);
    SN_Nachrichteninfo info = new SN_Nachrichteninfo("PAK");
    info.gibNachricht().bytearray = nachricht;
    Path ini = dir.resolve("f.ini");
    Files.writeString(ini, "[FEHLERBEHANDLUNG]\nFEHLERDATEI=" + dir.resolve("f.log") + "\nEMAIL=NEIN\n");
    assertEquals(0, SN_UtilPKV.steuereFile("D0001", nachricht, info, "localhost", "localhost", "QM1", "QM1", 1414, 1414, "C", "C",
        "PAK", new IniFile(ini.toString(), false), false, true, "", "PAK", null, nachricht.length));
    // Open option 1 is MQOO_INPUT_AS_Q_DEF; the default get options below match any id, so
    // messages come back in put order.
    MQQueue q = new MQQueueManager("QM1").accessQueue("PAK.D0001.OUT", 1, null, null, null);
    List<String> teile = new ArrayList<>();
    byte[] gruppe = null;
    int gesamt = 0;
    for (int i = 0; i < 3; i++) {
      MQMessage m = new MQMessage();
      q.get(m, new MQGetMessageOptions());
      byte[] b = new byte[m.getMessageLength()];
      m.readFully(b);
      if (i == 0) {
        // Only the first message is compared byte for byte; its group id becomes the one the other
        // two must share.
        assertArrayEquals(Arrays.copyOf(nachricht, 348), b);
        gruppe = m.groupId;
      }
      assertArrayEquals(gruppe, m.groupId);
      gesamt += b.length;
      teile.add(b.length + "/" + m.messageFlags);
    }
    // Flags 8 mark a message inside a group and 16 the last one, so only the 1000-byte rest closes
    // the group.
    assertEquals(List.of("348/8", SN_UtilPKV.maxGroesse + "/8", "1000/16"), teile);
    // The part lengths add up to the whole input, so no byte was lost or repeated in the split.
    assertEquals(nachricht.length, gesamt);
    assertEquals(0, new SN_UtilPKV().setzeFlags(4));
  }

  /** An SSE2 release-2003 XML message from the GDV service loses its receipt attribute and keeps every other byte. */
  @Test
  void sse2ReceiptAttributeIsRemovedAndTheOtherBytesStay() throws Exception {
    // Köln encodes to a single byte in ISO-8859-1, so any re-encoding along the way would change
    // the expected array.
    String rest = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><N><ReleaseNummer>2003</ReleaseNummer><Ort>K\u00f6ln</Ort>";
    String attr = "&lt;Attr content=\"@onlySSE2toCLASSIC/VERSANDQUITTUNG_ERWUENSCHT_R2003\"&gt;1&lt;/Attr&gt;";
    SN_Nachrichteninfo info = new SN_Nachrichteninfo("SSE");
    info.gibNachricht().bytearray = (rest + attr + "</N>").getBytes(StandardCharsets.ISO_8859_1);
    SN_Data_VUDL absender = new SN_Data_VUDL();
    absender.vudl = "D2198";
    assertTrue(SN_UtilKSN.pruefeQuittungErwuenschtFromSSE2R2003(absender, info));
    // The expected bytes are exactly the input without the escaped Attr element, including the XML
    // declaration and the umlaut.
    assertArrayEquals((rest + "</N>").getBytes(StandardCharsets.ISO_8859_1), info.gibNachricht().bytearray);
  }

  /**
   * Written only by info(); each caller must read it right after its own info() call, before the
   * next one overwrites it.
   */
  private int rc;

  /** Parses the message and fills the info as the control does (result in rc), with the given technical sender. */
  private SN_Nachrichteninfo info(String sg, String technisch, String xml) throws Exception {
    SN_Nachrichteninfo info = new SN_Nachrichteninfo(sg);
    info.gibNachricht().bytearray = xml.getBytes(StandardCharsets.UTF_8);
    SN_UtilSG u = info.gibUFabrik();
    // getDeclaredField looks at the concrete factory class, so each subject area's class must
    // declare technischerAbsender itself; an inherited field would not be found. set(null, …)
    // works because the field is static.
    Field f = u.getClass().getDeclaredField("technischerAbsender");
    f.setAccessible(true);
    SN_Data_VUDL v = new SN_Data_VUDL();
    v.vudl = technisch;
    f.set(null, v);
    // A result above 0 marks an ordinary message; 0 would mean a command message, as the PAK end
    // message shows.
    assertTrue(u.pruefeKommandoNachricht(info, null) > 0, xml);
    rc = u.fuelleNI(info);
    return info;
  }

  private static byte[] pakHeader(String dlp, String vu, String on) {
    // The header is 348 spaces with fields at offsets 47 (DLP), 77 (VU) and 115 (ordering number).
    // A field running past byte 348 makes arraycopy throw.
    byte[] h = " ".repeat(348).getBytes(StandardCharsets.ISO_8859_1);
    System.arraycopy(dlp.getBytes(StandardCharsets.ISO_8859_1), 0, h, 47, dlp.length());
    System.arraycopy(vu.getBytes(StandardCharsets.ISO_8859_1), 0, h, 77, vu.length());
    System.arraycopy(on.getBytes(StandardCharsets.ISO_8859_1), 0, h, 115, on.length());
    return h;
  }
}
