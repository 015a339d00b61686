package sn.javamail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**<b>Klasse EmailErzeugung</b>: versendet eine Fehlermail als Text ueber SMTP.
 * <p>Der Port kommt wie bei ForwardMail aus der Systemeigenschaft mail.smtp.port.
 */
public class EmailErzeugung {

  /**
   * Sendet eine Textmail; Fehler werden nur ausgegeben.
   * @param to Empfaenger
   * @param from Absender
   * @param subject Betreff
   * @param text Text
   * @param smtpHost SMTP-Server, bei "" wird nichts gesendet
   * @param debug "true" schaltet mail.debug ein
   * @return true, wenn die Mail versendet wurde
   */
  public static boolean emailSenden(String to, String from, String subject, String text,
                                    String smtpHost, String debug) {
    if (smtpHost == null || smtpHost.trim().length() == 0) {
      return false;
    }
    try {
      Properties props = new Properties();
      props.putAll(System.getProperties());
      props.put("mail.smtp.host", smtpHost.trim());
      props.put("mail.debug", debug);
      Session session = Session.getInstance(props);
      Message mail = new MimeMessage(session);
      mail.setFrom(new InternetAddress(from));
      mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
      mail.setSubject(subject);
      mail.setText(text);
      Transport.send(mail);
      return true;
    } catch (Exception e) {
      System.err.println("Email konnte nicht gesendet werden: " + e);
      return false;
    }
  }
}
