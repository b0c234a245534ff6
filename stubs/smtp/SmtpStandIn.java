/*
 * Receives mail over SMTP on the loopback address only, requires STARTTLS, and keeps each parsed
 * message in an in-memory list that received() exposes, instead of relaying or delivering it as a
 * real mail server would.
 */
package smtp;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.server.SMTPServer;

/**
 * Stand-in for the mail server, for development and tests only. An SMTP server on SubEthaSMTP
 * that requires STARTTLS with the self-signed localhost certificate in stubs/smtp/keystore.p12,
 * and keeps every message it receives in memory.
 */
public class SmtpStandIn implements AutoCloseable {

  /** One received message: envelope sender and recipient, subject and decoded body. */
  public record Mail(String from, String to, String subject, String body) {
  }

  private final List<Mail> received = new CopyOnWriteArrayList<>();
  private final SMTPServer server;

  public SmtpStandIn(int port, Path keyStore, char[] password) throws Exception {
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keyStore)) {
      keys.load(in, password);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keyManagers.getKeyManagers(), null, null);
    server = SMTPServer.port(port)
        .bindAddress(InetAddress.getLoopbackAddress())
        .hostName("localhost")
        .requireTLS()
        .startTlsSocketFactory(tls)
        .messageHandler((context, from, to, data) -> {
          try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
            received.add(new Mail(from, to, message.getSubject(), String.valueOf(message.getContent())));
            System.out.println("SMTP stand-in: mail from " + from + " to " + to + ", subject \"" + message.getSubject() + "\"");
          } catch (Exception e) {
            throw new RejectException(554, "Unreadable message: " + e.getMessage());
          }
        })
        .build();
    server.start();
  }

  public List<Mail> received() {
    return received;
  }

  @Override
  public void close() {
    server.stop();
  }
}
