package com.selrilin.mail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import javax.mail.AuthenticationFailedException;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Port 0 lets GreenMail pick a free port. Tests read it back with getSmtp().getPort().
   */
  @Rule public GreenMailRule smtp = new GreenMailRule(new ServerSetup(0, "127.0.0.1", "smtp"))
      .withConfiguration(GreenMailConfiguration.aConfig().withUser("envios@selrilin.test", "envios", "clave"));

  @After public void clearMailProperties() {
    for (String p : new String[] {"host", "ssl.trust", "timeout", "ssl.enable", "starttls.enable", "starttls.required", "auth"})
      System.clearProperty("mail.smtp." + p);
  }

  static File write(File dir, String name, String text) throws Exception {
    File f = new File(dir, name);
    // Writes the bytes in ISO-8859-1, the encoding that config's XML header declares.
    Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
    return f;
  }

  /** The config file in the form the Mailer(File) javadoc shows, spaces around the values. */
  static File config(File dir, int port, String limits) throws Exception {
    // The values are padded with spaces, so loading must trim them. The security and
    // authentication attributes are left empty.
    return write(dir, "mail.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<!DOCTYPE mail>\n<mail>\n"
        + "<host security=\"\" authentication=\"\"> 127.0.0.1 </host>\n<port> " + port + " </port>\n" + limits
        + "<user> envios </user>\n<password> clave </password>\n</mail>\n");
  }

  @Test
  public void sendsEveryKindOfPartFromParameters() throws Exception {
    // A few bytes starting with the PNG signature, enough to compare the inline part byte for
    // byte.
    byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1};
    File logo = tmp.newFile("logo.png");
    Files.write(logo.toPath(), png);
    File adjunto = write(tmp.getRoot(), "adjunto.txt", "anexo");

    Mailer m = new Mailer("127.0.0.1", "envios", "clave");
    m.setPort(smtp.getSmtp().getPort());
    m.connect();
    m.createMessage();
    m.addFrom("Envios <envios@selrilin.test>");
    m.addTo("Ana Perez <ana@dest.test>");
    m.addTo("bob@dest.test");
    m.addCC("cc@dest.test");
    m.addBCC("oculto@dest.test");
    m.setAsunto("Resumen");
    m.addText("texto plano");
    m.addContent("<b>negrita</b>", "text/html");
    m.addAlternativeContent("<i>alt</i>", "text/html", "alt plano");
    // The related content takes a Vector of file paths. The HTML refers to the image as
    // cid:logo.png, and the image part's Content-ID is <logo.png>, as checked below.
    m.addRelatedContent("<img src=\"cid:logo.png\">", "text/html", new Vector<>(List.of(logo.getPath())));
    m.addAttachment(adjunto);
    m.sendMessage();
    m.disconnect();
    assertEquals(1, m.getSuccessfullySent());
    assertEquals(0, m.getNonSuccessfullySent());

    MimeMessage[] got = smtp.getReceivedMessages();
    assertEquals(4, got.length); // one copy per recipient, BCC included
    MimeMessage msg = got[0];
    assertEquals("Envios <envios@selrilin.test>", msg.getHeader("From", ","));
    assertEquals("Ana Perez <ana@dest.test>, bob@dest.test", msg.getHeader("To", ","));
    assertEquals("cc@dest.test", msg.getHeader("Cc", ","));
    // BCC recipients receive a copy, but the message carries no Bcc header.
    assertNull(msg.getHeader("Bcc"));
    assertEquals("Resumen", msg.getSubject());
    assertEquals("VVS-javamailer v1.0", msg.getHeader("X-Mailer", ","));

    MimeMultipart mixed = (MimeMultipart) msg.getContent();
    assertTrue(mixed.getContentType().startsWith("multipart/mixed"));
    // Each add call appends one part to the top-level multipart/mixed in call order: text, HTML,
    // alternative, related, attachment.
    assertEquals(5, mixed.getCount());
    assertEquals("texto plano", mixed.getBodyPart(0).getContent());
    assertTrue(mixed.getBodyPart(1).isMimeType("text/html"));
    assertEquals("<b>negrita</b>", mixed.getBodyPart(1).getContent());
    MimeMultipart alt = (MimeMultipart) mixed.getBodyPart(2).getContent();
    assertTrue(alt.getContentType().startsWith("multipart/alternative"));
    // Inside the alternative part, the plain text comes first and the HTML second.
    assertEquals("alt plano", alt.getBodyPart(0).getContent());
    assertEquals("<i>alt</i>", alt.getBodyPart(1).getContent());
    MimeMultipart rel = (MimeMultipart) mixed.getBodyPart(3).getContent();
    assertTrue(rel.getContentType().startsWith("multipart/related"));
    assertEquals("<img src=\"cid:logo.png\">", rel.getBodyPart(0).getContent());
    MimeBodyPart img = (MimeBodyPart) rel.getBodyPart(1);
    assertEquals("<logo.png>", img.getContentID());
    assertArrayEquals(png, img.getInputStream().readAllBytes());
    Part att = mixed.getBodyPart(4);
    assertEquals(Part.ATTACHMENT, att.getDisposition());
    assertEquals("adjunto.txt", att.getFileName());
    assertEquals("anexo", new String(att.getInputStream().readAllBytes()));
  }

  @Test
  public void fromItsConfigFileWaitsAtTheMailLimit() throws Exception {
    // With mailLimit 2 and waitTime 1, the second send triggers a pause, so the loop below takes
    // at least 1000 ms.
    Mailer m = new Mailer(config(tmp.getRoot(), smtp.getSmtp().getPort(),
        "<mailLimit> 2 </mailLimit>\n<waitTime> 1 </waitTime>\n"));
    m.connect();
    long start = System.currentTimeMillis();
    for (int i = 0; i < 2; i++) {
      m.createMessage();
      m.addFrom("envios@selrilin.test");
      m.addTo("ana@dest.test");
      m.setAsunto("n" + i);
      m.addText("t" + i);
      m.sendMessage();
    }
    assertTrue(System.currentTimeMillis() - start >= 1000); // paused after the second send
    m.disconnect();
    assertEquals(2, m.getSuccessfullySent());
    assertEquals(2, smtp.getReceivedMessages().length);
    assertEquals("n1", smtp.getReceivedMessages()[1].getSubject());
  }

  @Test
  public void notConnectedMissingUserAndWrongPassword() throws Exception {
    // No connect call here. sendMessage does not throw, but it counts the message as not sent.
    Mailer m = new Mailer("127.0.0.1", "envios", "clave");
    m.createMessage();
    m.addTo("ana@dest.test");
    m.sendMessage();
    assertEquals(0, m.getSuccessfullySent());
    assertEquals(1, m.getNonSuccessfullySent());

    // A config without <user> makes the File constructor fail with the message checked below.
    File noUser = write(tmp.getRoot(), "sin.xml", "<mail><host>127.0.0.1</host><password>x</password></mail>");
    try {
      new Mailer(noUser);
      fail();
    } catch (Exception e) {
      assertEquals("No se encuentra el tag requerido <user>.", e.getMessage());
    }

    Mailer bad = new Mailer("127.0.0.1", "envios", "mala");
    bad.setPort(smtp.getSmtp().getPort());
    try {
      bad.connect();
      fail();
    } catch (Exception e) {
      // A wrong password surfaces at connect as an exception that wraps JavaMail's
      // AuthenticationFailedException, and nothing is delivered.
      assertTrue(e.getCause() instanceof AuthenticationFailedException);
    }
    assertEquals(0, smtp.getReceivedMessages().length);
  }

  @Test
  public void securityReachesTheConnection() throws Exception {
    // A separate smtps server, started and stopped by hand, because the rule only runs plain SMTP.
    ServerSetup ssl = new ServerSetup(0, "127.0.0.1", "smtps");
    ssl.setServerStartupTimeout(10_000); // loading the certificate can be slow on a fresh JVM
    GreenMail smtps = new GreenMail(ssl)
        .withConfiguration(GreenMailConfiguration.aConfig().withUser("envios@selrilin.test", "envios", "clave"));
    smtps.start();
    System.setProperty("mail.smtp.ssl.trust", "127.0.0.1"); // GreenMail's self-signed certificate
    System.setProperty("mail.smtp.timeout", "5000");
    try {
      Mailer m = new Mailer("127.0.0.1", "envios", "clave");
      m.setPort(smtps.getSmtps().getPort());
      m.setSecurity(Mailer.SSL);
      m.setAuthentication(Mailer.YES);
      m.connect();
      m.createMessage();
      m.addFrom("envios@selrilin.test");
      m.addTo("ana@dest.test");
      m.addText("cifrado");
      m.sendMessage();
      m.disconnect();
      assertEquals(1, smtps.getReceivedMessages().length);
    } finally {
      smtps.stop();
    }

    // TLS is requested against the plain server, so connect must fail with an error that names
    // STARTTLS.
    Mailer tls = new Mailer("127.0.0.1", "envios", "clave");
    tls.setPort(smtp.getSmtp().getPort());
    tls.setSecurity(Mailer.TLS);
    tls.setAuthentication(Mailer.YES);
    try {
      tls.connect(); // this server offers no STARTTLS: the login must not go out in plain text
      fail();
    } catch (Exception e) {
      // The exception message is passed to assertTrue so that a failure shows what connect
      // reported.
      assertTrue(e.getMessage(), e.getMessage().contains("STARTTLS"));
    }
  }
}
