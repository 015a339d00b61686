/*
 * Runs the mail forwarding and mail analysis programs end to end. Each test starts a fresh
 * GreenMail server with an uhd@localhost mailbox and delivers crafted messages into it. It then
 * launches the program in a child JVM, pointed at the server's ports and at a temporary copy of
 * the shipped configuration. Results are checked by reading the per-address inboxes straight from
 * GreenMail's store and by counting rows in snprot.mailhash. Every subject carries the random id,
 * so the cleanup after each test removes only the hash rows that carry it.
 */
package sn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

/** ForwardMail and AnalyseUhdMails with the shipped conf/mail against GreenMail on free ports. */
class MailToolsTest {

  /**
   * JUnit gives each test its own directory; it receives the mail log and every generated property
   * file.
   */
  @TempDir
  Path dir;

  GreenMail gm;
  GreenMailUser uhd;
  /**
   * The first eight characters of a random UUID, appended to subjects so this test's database rows
   * can be found and deleted without touching rows of other runs.
   */
  String id = UUID.randomUUID().toString().substring(0, 8);

  @BeforeEach
  void start() {
    // dynamicPort lets GreenMail pick free ports for SMTP, POP3 and IMAP; run() reads the chosen
    // ports back and hands them to the child JVM.
    gm = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3_IMAP));
    gm.start();
    // Creates the mailbox the programs read from; login and password are both "uhd".
    uhd = gm.setUser("uhd@localhost", "uhd", "uhd");
  }

  @AfterEach
  void stop() throws Exception {
    gm.stop();
    // LIKE with the id wrapped in % also matches subjects that carry a prefix before the "UHD"
    // part, such as the "AW: " case.
    try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
        "delete from snprot.mailhash where betreff like ?")) {
      ps.setString(1, "%" + id + "%");
      ps.executeUpdate();
    }
  }

  static Connection db() throws Exception {
    return DriverManager.getConnection(SachgebieteTest.URL, "sn", "sn");
  }

  /**
   * Headers are separated by CRLF and closed by an empty line before the body; the fixed Date
   * header gives every such mail a date.
   */
  MimeMessage mail(String subject, String body) {
    return GreenMailUtil.newMimeMessage("From: absender@localhost\r\nTo: uhd@localhost\r\n"
        + "Date: Mon, 3 Jun 2024 10:00:00 +0200\r\nSubject: " + subject + "\r\n\r\n" + body + "\r\n");
  }

  /** The shipped conf/mail/forwardmail.properties with a log file in the temp directory. */
  String conf(String... overrides) throws Exception {
    // Overrides come as key/value pairs applied after loading, and a null value removes the key.
    // For example, conf("mailSignalisierung", null) produces a file without that key. An odd
    // number of arguments makes overrides[i + 1] run past the array end.
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream("conf/mail/forwardmail.properties")) {
      p.load(in);
    }
    p.setProperty("mailLogdatei", dir.resolve("mail.log").toString());
    for (int i = 0; i < overrides.length; i += 2) {
      if (overrides[i + 1] == null) {
        p.remove(overrides[i]);
      } else {
        p.setProperty(overrides[i], overrides[i + 1]);
      }
    }
    // A random file name lets one test generate several configurations, as the missing-key test
    // does.
    Path f = dir.resolve("mail" + UUID.randomUUID() + ".properties");
    try (FileOutputStream out = new FileOutputStream(f.toFile())) {
      p.store(out, null);
    }
    return f.toString();
  }

  /** Runs a program in a child JVM (its mail session is the JVM's default one) with the ports as in the README. */
  String run(int rc, String... args) throws Exception {
    // The child uses the same java binary and class path as the test. The ports go in as
    // mail.*.port system properties, which the child's default mail session picks up.
    List<String> cmd = new ArrayList<>(Arrays.asList(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dmail.smtp.port=" + gm.getSmtp().getPort(), "-Dmail.imap.port=" + gm.getImap().getPort(),
        "-Dmail.pop3.port=" + gm.getPop3().getPort(), "-cp", System.getProperty("java.class.path")));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Output is read to the end before waitFor, so the child cannot block on a full pipe; stderr
    // is merged into it.
    String out = new String(p.getInputStream().readAllBytes());
    // A wrong exit code fails with the child's whole output as the message.
    assertEquals(rc, p.waitFor(), out);
    return out;
  }

  void forward(String... overrides) throws Exception {
    // The shipped VU address file is passed unchanged as the second argument.
    run(0, "sn.ForwardMail", conf(overrides), "conf/mail/forwardmail-vu.properties");
  }

  List<MimeMessage> inbox(String address) throws Exception {
    List<MimeMessage> r = new ArrayList<>();
    GreenMailUser u = gm.getUserManager().getUserByEmail(address);
    // An address with no GreenMail user yields an empty list rather than an error.
    if (u != null) {
      for (StoredMessage m : gm.getManagers().getImapHostManager().getInbox(u).getMessages()) {
        r.add(m.getMimeMessage());
      }
    }
    return r;
  }

  List<String> subjects(String address) throws Exception {
    List<String> r = new ArrayList<>();
    for (MimeMessage m : inbox(address)) {
      r.add(m.getSubject());
    }
    return r;
  }

  int hashes(String subject) throws Exception {
    try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
        "select count(*) from snprot.mailhash where betreff = ?")) {
      ps.setString(1, subject);
      ResultSet rs = ps.executeQuery();
      // count(*) always returns exactly one row, so next() needs no check.
      rs.next();
      return rs.getInt(1);
    }
  }

  @ParameterizedTest
  @ValueSource(strings = {"imap", "pop3"})
  void forwardMailSendsEachMailToTheAddressOfItsVu(String protocol) throws Exception {
    // From the start of "UHD", characters 30 to 33 (counting from 1) are "1234": "UHD
    // Schadenmeldung 2024-0001 " is 29 characters long. The assertions show 1234 maps to
    // vu1234@localhost, while 9999 has no address.
    String known = "UHD Schadenmeldung 2024-0001 1234 M-AB 123 " + id;
    String unknown = "UHD Schadenmeldung 2024-0002 9999 M-CD 456 " + id;
    uhd.deliver(mail(known, "Meldung 1"));
    uhd.deliver(mail(unknown, "Meldung 2"));
    forward("mailProtocol", protocol);

    // A forwarded copy gets "WG: " before the subject and uhd@localhost as sender. The UHD inbox
    // ends up empty, and only the mail that reached a VU leaves a hash row.
    assertEquals(List.of("WG: " + known), subjects("vu1234@localhost"));
    assertEquals("Meldung 1", GreenMailUtil.getBody(inbox("vu1234@localhost").get(0)).trim());
    assertEquals("uhd@localhost", inbox("vu1234@localhost").get(0).getFrom()[0].toString());
    assertEquals(List.of("WG: " + unknown), subjects("fehler@localhost"));
    assertEquals(List.of(), subjects("uhd@localhost"));
    assertEquals(1, hashes(known));
    assertEquals(0, hashes(unknown));
  }

  @Test
  void aMailWithoutDateDoesNotStopTheRun() throws Exception {
    String undated = "UHD Schadenmeldung 2024-0010 1234 M-AB 123 " + id;
    String dated = "UHD Schadenmeldung 2024-0011 1234 M-AB 123 " + id;
    uhd.deliver(GreenMailUtil.newMimeMessage("From: absender@localhost\r\nTo: uhd@localhost\r\n"
        + "Subject: " + undated + "\r\n\r\nOhne Datum\r\n"));
    uhd.deliver(mail(dated, "Mit Datum"));
    forward("mailProtocol", "pop3"); // GreenMail's IMAP gives the arrival date for a missing Date header
    // The undated mail is forwarded as well, and both arrive in delivery order.
    assertEquals(List.of("WG: " + undated, "WG: " + dated), subjects("vu1234@localhost"));
  }

  @Test
  void analyseUhdMailsPrintsTheSizeOfEachMail() throws Exception {
    uhd.deliver(mail("UHD kurz " + id, "x"));
    // The two subjects have the same length, so the mails differ only by these 100 extra
    // characters. The two printed sizes must therefore differ by exactly 100.
    char[] more = new char[100];
    Arrays.fill(more, 'y');
    uhd.deliver(mail("UHD lang " + id, "x" + new String(more)));
    String out = run(0, "sn.AnalyseUhdMails", conf());
    // Each number printed after this label is collected in output order, which follows the
    // delivery order.
    Matcher m = Pattern.compile("Anzahl an EMails: (\\d+)").matcher(out);
    List<Integer> sizes = new ArrayList<>();
    while (m.find()) {
      sizes.add(Integer.parseInt(m.group(1)));
    }
    assertEquals(2, sizes.size(), out);
    assertEquals(100, sizes.get(1) - sizes.get(0));
    // Analysing leaves both mails in the mailbox.
    assertEquals(2, inbox("uhd@localhost").size());
  }

  @Test
  void theVuIsCharacters30To33OfTheSubjectFromStartSubjectOn() throws Exception {
    // The "AW: " prefix shifts the subject, yet the VU 5678 is still found. The assertions show it
    // reaches both vu5678@localhost and vu5678b@localhost.
    String prefixed = "AW: UHD Schadenmeldung 2024-0003 5678 M-EF 789 " + id;
    String shortSubject = "UHD Schadenmeldung 2024-0004 1234 M";
    String noStart = "Schadenmeldung 2024-0005 1234 M-AB 123 " + id;
    String bodyOnly = "UHD Schadenmeldung 2024-0006 xxxx M-AB 123 " + id;
    uhd.deliver(mail(prefixed, "a"));
    uhd.deliver(mail(shortSubject, "b"));
    uhd.deliver(mail(noStart, "c"));
    // The subject carries "xxxx" where the VU belongs; a valid subject line inside the body does
    // not rescue it.
    uhd.deliver(mail(bodyOnly, "UHD Schadenmeldung 2024-0006 1234 M-AB 123"));
    forward();

    assertEquals(List.of("WG: " + prefixed), subjects("vu5678@localhost"));
    assertEquals(List.of("WG: " + prefixed), subjects("vu5678b@localhost"));
    assertEquals(List.of(), subjects("vu1234@localhost"));
    // The short subject, the subject without the leading "UHD" and the body-only case all reach
    // the error address, in delivery order.
    assertEquals(List.of("WG: " + shortSubject, "WG: " + noStart, "WG: " + bodyOnly),
        subjects("fehler@localhost"));
    assertEquals(1, hashes(prefixed));
  }

  @Test
  void aMailWhoseHashIsKnownIsNotForwardedToTheVuAgain() throws Exception {
    String subject = "UHD Schadenmeldung 2024-0007 1234 M-AB 123 " + id;
    MimeMessage original = mail(subject, "Meldung");
    uhd.deliver(original);
    forward();
    // Delivering the same message object again gives an identical mail, so its hash matches the
    // row written by the first run.
    uhd.deliver(original);
    forward();
    assertEquals(1, subjects("vu1234@localhost").size());
    assertEquals(List.of("WG: " + subject), subjects("fehler@localhost"));
    // The error mail is multipart, and its first part holds the notice text.
    Multipart mp = (Multipart) inbox("fehler@localhost").get(0).getContent();
    assertTrue(GreenMailUtil.getBody(mp.getBodyPart(0)).startsWith(
        "Mail in INBOX wurde scheinbar nicht gel"), GreenMailUtil.getBody(mp.getBodyPart(0)));
    assertEquals(1, hashes(subject));

    // mailSignalisierung=Nein: the mail stays in the mailbox and nothing is sent
    uhd.deliver(original);
    forward("mailSignalisierung", "Nein");
    assertEquals(1, inbox("uhd@localhost").size());
    assertEquals(1, subjects("vu1234@localhost").size());
    assertEquals(1, subjects("fehler@localhost").size());
  }

  @Test
  void validMailsKeepTheirContentFaultyOnesGoAttachedBehindTheErrorText() throws Exception {
    String valid = "UHD Schadenmeldung 2024-0008 1234 M-AB 123 " + id;
    String faulty = "UHD Schadenmeldung 2024-0009 9999 M-AB 123 " + id;
    // A multipart mail with a text part and a base64 attachment named a.bin.
    uhd.deliver(GreenMailUtil.newMimeMessage("From: absender@localhost\r\nTo: uhd@localhost\r\n"
        + "Date: Mon, 3 Jun 2024 10:00:00 +0200\r\nSubject: " + valid + "\r\nMIME-Version: 1.0\r\n"
        + "Content-Type: multipart/mixed; boundary=\"B\"\r\n\r\n--B\r\nContent-Type: text/plain\r\n\r\n"
        + "Text\r\n--B\r\nContent-Type: application/octet-stream; name=\"a.bin\"\r\n"
        + "Content-Transfer-Encoding: base64\r\n\r\nAAECAwQ=\r\n--B--\r\n"));
    uhd.deliver(mail(faulty, "Meldung"));
    forward();

    // The forwarded copy keeps the original multipart structure, the attachment's file name and
    // its decoded bytes.
    MimeMessage copy = inbox("vu1234@localhost").get(0);
    assertTrue(copy.isMimeType("multipart/mixed"));
    Multipart mp = (Multipart) copy.getContent();
    assertEquals(2, mp.getCount());
    assertEquals("a.bin", mp.getBodyPart(1).getFileName());
    assertEquals("[0, 1, 2, 3, 4]",
        Arrays.toString(mp.getBodyPart(1).getInputStream().readAllBytes()));

    // The faulty mail arrives as a text part with the error message, followed by the original
    // attached as message/rfc822.
    mp = (Multipart) inbox("fehler@localhost").get(0).getContent();
    assertEquals(2, mp.getCount());
    assertEquals("Es konnte keine Mailadresse ermittelt werden. ", mp.getBodyPart(0).getContent());
    assertTrue(mp.getBodyPart(1).isMimeType("message/rfc822"));
    MimeMessage attached = (MimeMessage) mp.getBodyPart(1).getContent();
    assertEquals(faulty, attached.getSubject());
    assertEquals("Meldung", GreenMailUtil.getBody(attached).trim());
  }

  @Test
  void aMissingOrEmptyKeyStopsBothProgramsWithTheirMessage() throws Exception {
    String vu = "conf/mail/forwardmail-vu.properties";
    // A removed key and a value of only a space both end the run with exit code 1, and the output
    // starts with the same message. AnalyseUhdMails behaves the same when mailFolder is missing.
    assertTrue(run(1, "sn.ForwardMail", conf("mailSignalisierung", null), vu).startsWith(
        "Eine notwendige Variable in der Konfig-Propertiesdatei ist leer !"));
    assertTrue(run(1, "sn.ForwardMail", conf("mailAdresseFehler", " "), vu).startsWith("Eine notwendige"));
    assertTrue(run(1, "sn.AnalyseUhdMails", conf("mailFolder", null)).startsWith("Eine notwendige"));
  }
}
