/*
 * Runs MassiveMailer end to end against a GreenMail SMTP server. A correos.xml file names a mailer
 * configuration, the sender, the subject and an HTML template. Each <correo> child gives
 * recipients, an optional attachment and values for the template's %name% placeholders. run()
 * sends one message per correo. The tests then check the filled bodies, inline files, attachments
 * and counters. Related files come either from the relatedData attribute or from addRelatedContent
 * calls made before run().
 */
package com.selrilin.mail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MassiveMailerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  @Rule public GreenMailRule smtp = new GreenMailRule(new ServerSetup(0, "127.0.0.1", "smtp"))
      .withConfiguration(GreenMailConfiguration.aConfig().withUser("envios@selrilin.test", "envios", "clave"));

  /**
   * Clears the mail.smtp.host system property after each test so it does not carry over to the
   * next.
   */
  @After public void clearHost() { System.clearProperty("mail.smtp.host"); }

  /** Writes the mailer config, the templates and correos.xml (DIR stands for the folder). */
  private File correos(String attributes, String correos) throws Exception {
    File dir = tmp.getRoot();
    MailerTest.config(dir, smtp.getSmtp().getPort(), "");
    MailerTest.write(dir, "plantilla.html", "<p>Hola %nombre%, saldo %saldo%</p><img src=\"cid:logo.png\">");
    MailerTest.write(dir, "alt.txt", "Hola %nombre%");
    MailerTest.write(dir, "logo.png", "PNG");
    MailerTest.write(dir, "adjunto.txt", "anexo");
    // The replace runs over the whole text, including the attributes and correos passed in, so
    // every DIR becomes the temporary folder.
    return MailerTest.write(dir, "correos.xml", ("<correos mailerConfiguration=\"DIR/mail.xml\" from=\"envios@selrilin.test\""
        + " subject=\"Saldo\" template=\"DIR/plantilla.html\" " + attributes + ">" + correos + "</correos>")
        .replace("DIR", dir.getPath()));
  }

  /** Received messages by their To header. */
  private Map<String, MimeMessage> byTo() throws Exception {
    Map<String, MimeMessage> map = new HashMap<>();
    // Keyed by the To header. Bob's cc copy has the same To header as his own copy, so it replaces
    // that identical entry.
    for (MimeMessage m : smtp.getReceivedMessages())
      map.put(m.getHeader("To", ","), m);
    return map;
  }

  @Test
  public void sendsOneFilledMailPerCorreo() throws Exception {
    MassiveMailer mm = new MassiveMailer(correos("relatedData=\"DIR/logo.png\"",
        "<correo to=\"ana@dest.test\" attachment=\"DIR/adjunto.txt\"><nombre>Ana</nombre><saldo>10</saldo></correo>"
        + "<correo to=\"bob@dest.test\" cc=\"cc@dest.test\"><nombre>Bob</nombre><saldo>20</saldo></correo>"
        + "<correo to=\"eva@dest.test\"><nombre>Eva</nombre></correo>"));
    mm.run();
    assertEquals(3, mm.getTotalCorreos());
    assertEquals(3, mm.getSuccessfullySent());
    // Four deliveries for three correos, because Bob's message also goes to his cc address.
    assertEquals(4, smtp.getReceivedMessages().length);

    Map<String, MimeMessage> got = byTo();
    String[][] expected = {{"ana@dest.test", "Ana, saldo 10"}, {"bob@dest.test", "Bob, saldo 20"},
        {"eva@dest.test", "Eva, saldo %saldo%"}}; // no <saldo>: the placeholder stays
    for (String[] e : expected) {
      MimeMessage m = got.get(e[0]);
      assertEquals("Saldo", m.getSubject());
      MimeMultipart mixed = (MimeMultipart) m.getContent();
      // With a template and related data, the message is multipart/mixed. Its first part is
      // multipart/related, with the HTML first and then the image.
      MimeMultipart rel = (MimeMultipart) mixed.getBodyPart(0).getContent();
      assertEquals("<p>Hola " + e[1] + "</p><img src=\"cid:logo.png\">", rel.getBodyPart(0).getContent());
      assertEquals("<logo.png>", ((MimeBodyPart) rel.getBodyPart(1)).getContentID());
      // Only Ana's correo has an attachment, so only her mixed multipart has a second part.
      assertEquals(e[0].startsWith("ana") ? 2 : 1, mixed.getCount());
    }
    assertEquals("adjunto.txt", ((MimeMultipart) got.get("ana@dest.test").getContent()).getBodyPart(1).getFileName());
    assertEquals("cc@dest.test", got.get("bob@dest.test").getHeader("Cc", ","));
  }

  @Test
  public void altTemplateWithRelatedFilesAddedByMethod() throws Exception {
    // altTemplate makes the top level multipart/alternative: the filled plain text first, then the
    // related HTML.
    MassiveMailer mm = new MassiveMailer(correos("altTemplate=\"DIR/alt.txt\"",
        "<correo to=\"ana@dest.test\"><nombre>Ana</nombre><saldo>1</saldo></correo>"
        + "<correo to=\"bob@dest.test\"><nombre>Bob</nombre><saldo>2</saldo></correo>"
        + "<correo to=\"eva@dest.test\"><nombre>Eva</nombre><saldo>3</saldo></correo>"));
    // Related files can be given as a File or as a path. Each becomes an inline part whose
    // Content-ID is its file name, in the order added.
    mm.addRelatedContent(new File(tmp.getRoot(), "logo.png"));
    mm.addRelatedContent(new File(tmp.getRoot(), "adjunto.txt").getPath());
    mm.run();
    assertEquals(3, mm.getTotalCorreos());
    assertEquals(3, mm.getSuccessfullySent());

    Map<String, MimeMessage> got = byTo();
    assertEquals(3, got.size());
    MimeMultipart alt = (MimeMultipart) got.get("bob@dest.test").getContent();
    assertTrue(alt.getContentType().startsWith("multipart/alternative"));
    assertEquals("Hola Bob", alt.getBodyPart(0).getContent());
    MimeMultipart rel = (MimeMultipart) alt.getBodyPart(1).getContent();
    assertEquals("<p>Hola Bob, saldo 2</p><img src=\"cid:logo.png\">", rel.getBodyPart(0).getContent());
    assertEquals("<logo.png>", ((MimeBodyPart) rel.getBodyPart(1)).getContentID());
    assertEquals("<adjunto.txt>", ((MimeBodyPart) rel.getBodyPart(2)).getContentID());
  }
}
