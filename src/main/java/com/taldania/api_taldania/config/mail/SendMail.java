/*
 * Sends one fixed HTML confirmation email through the Vert.x mail client. Mail builds an SMTP
 * configuration from the MailData settings, reads the recipient from the "email" key of the
 * JsonObject and takes its HTML from bodyMail. Sending is asynchronous, so Mail returns before the
 * outcome is known. The result is only printed to the console, and the client is closed inside the
 * completion handler.
 */
package com.taldania.api_taldania.config.mail;

import com.taldania.api_taldania.config.entity.MailData;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.mail.MailClient;
import io.vertx.ext.mail.MailConfig;
import io.vertx.ext.mail.MailMessage;
import io.vertx.ext.mail.StartTLSOptions;

/**
 * Holds only static methods and keeps no state between sends, so each call to Mail sets everything
 * up again.
 */
public class SendMail {


  /**
   * The Vertx instance must still be running when the send completes, since the handler runs later
   * on it. The sender address is the configured user name, so the From address is the account that
   * logs in to the SMTP server.
   */
  public static void Mail(Vertx vertx, JsonObject data, MailData mail){

    // STARTTLS is required, so the send fails if the server does not offer it, and
    // setTrustAll(false) keeps the server certificate under normal checking instead of accepting
    // any. Host, port and credentials all come from the MailData passed in.
    MailConfig config = new MailConfig()
        .setHostname(mail.getHost())
        .setPort(mail.getPort())
        .setStarttls(StartTLSOptions.REQUIRED)
        .setTrustAll(false)
        .setUsername(mail.getUserName())
        .setPassword(mail.getPassword());

    // A shared client is obtained on every call and released again in the send handler below, so
    // nothing from one call is held for later ones.
    MailClient mailClient = MailClient.createShared(vertx, config);

    // The recipient is printed before the message is built. If data has no "email" key, getString
    // gives null and that null is printed.
    System.out.println("EMail TO Send ==> "+data.getString("email"));

    // The HTML is rebuilt by bodyMail on every call, and no plain-text alternative is set, so
    // clients that do not render HTML have no other content to show.
    MailMessage message = new MailMessage()
        .setFrom(mail.getUserName())
        .setTo(data.getString("email"))
        .setSubject(mail.getSubject())
        .setHtml(bodyMail().toString());

    // This handler runs once the SMTP exchange ends. By then Mail has already returned, and
    // nothing about the result reaches its caller.
    mailClient.sendMail(message, result -> {
      if (result.succeeded()) {
        System.out.println("✅ Send mail OK!: ");
      } else {
        // On failure only the cause's message goes to standard error; no retry is attempted.
        System.err.println("❌ Error to send mail ): " + result.cause().getMessage());
      }
      // Closes this mail client after success and failure alike. The Vertx instance passed in
      // stays open for the caller.
      mailClient.close();
    });

  }

  /**
   * Takes no input and builds the whole HTML document anew each time, so every recipient gets the
   * same text. Fragments are joined with single spaces, which HTML treats as plain whitespace
   * between tags.
   */
  public static StringBuilder bodyMail() {

    // The three social profile addresses are kept in locals and spliced into the footer's anchor
    // tags further down.
    String facebook = "https://facebook.com/profile.php?id=00000000000000";
    String linkedIn = "https://linkedin.com/company/acme-servicos-gerais/about/?viewAsMember=true";
    String instagram = "https://instagram.com/acmeservicos/?hl=pt-pt";

    StringBuilder body = new StringBuilder()
        .append("<!doctype html>")
        .append(" ").append("<html lang=\"en\">")
        .append(" ").append("<head>")
        .append(" ").append("<meta charset=\"utf-8\">")
        .append(" ").append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,shrink-to-fit=no\">")
        .append(" ").append("<link rel=\"stylesheet\" href=\"https://cdn.jsdelivr.net/npm/bootstrap@4.4.1/dist/css/bootstrap.min.css\" integrity=\"sha384-Vkoo8x4CGsO3+Hhxv8T/Q5PaXtkKtu6ug5TOeNV6gBiFeWPGFN9MuhOf23Q9Ifjh\" crossorigin=\"anonymous\">")
        .append(" ").append("<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/6.2.0/css/all.min.css\">")
        .append(" ").append("<style>")
        .append(" ").append(".iconStyle { color: #151548 }")
        .append(" ").append(".card2Style { padding-left: 60px; padding-right: 60px }")
        .append(" ").append(".foot { font-size: .6em; text-align: justify }")
        .append(" ").append(".message { font-size: 1em; text-align: justify }")
        .append(" ").append(".imgHead { height: 160px; width: 100% }")
        .append(" ").append(".title { color: #25254b; font-size: 1.4em; font-weight: 700; font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif }")
        .append(" ").append("@media (-webkit-min-device-pixel-ratio:2), (min-resolution:192dpi) { .imgHead { height: 90px } .title { font-size: .8em } .message { font-size: .7em } }")
        .append(" ").append("</style>")
        .append(" ").append("</head>")
        .append(" ").append("<title>Mail</title>")
        .append(" ").append("<body>")
        .append(" ").append("<div class=\"card text-center\">")
        .append(" ").append("<div class=\"card-header\"></div>")
        .append(" ").append("<div class=\"card-body\">")
        .append(" ").append("<div class=\"container\">")
        .append(" ").append("<div class=\"row\">")
        .append(" ").append("<div class=\"col-md-6 offset-md-3\">")
        .append(" ").append("<div class=\"col mb-4\">")
        .append(" ").append("<div class=\"card\"><img class=\"imgHead\" src=\"https://acme-servicos.example/media/img/headMail.png\" class=\"card-img-top\" alt=\"Encabeçado\">")
        .append(" ").append("<div class=\"card-body\">")
        .append(" ").append("<p class=\"title\">Consulta enviada com Sucesso!</p>")
        .append(" ").append("<p class=\"message\">Apreciado utente.</p>")
        .append(" ").append("<p class=\"card-text message\">Lhe comunicamos que recebemos a sua consulta, em breve se há de por em contacto um especialista para clarificar questões exposta e em caso de ser necessário, se marcará um encontro presencial em nossas instalações.</p>")
        .append(" ").append("<p class=\"message\">Que tenha um opimo dia.</p>")
        .append(" ").append("</div>")
        .append(" ").append("</div>")
        .append(" ").append("</div>")
        .append(" ").append("</div>")
        .append(" ").append("</div>")
        .append(" ").append("</div>")
        .append(" ").append("<div class=\"card-footer text-muted\">")
        .append(" ").append("<p class=\"container-xl foot\">----<br>")
        .append("Em conformidade com a Lei 22/11 de 17 de junho, Lei da Proteção de Dados Pessoais – LPDP aprovada pela Assembleia Nacional de Angola nos termos nº 2 do art. 165º línea d) do nº 2 do art. 166º, ambos da constituição da República. Seus dados pessoais serão tratados pela Empresa <a href=\"https://acme-servicos.example/\" target=\"_blank\" class=\"mylink\"><strong>Acme Serviços Gerais</strong></a> conhecida como <a href=\"https://acme-servicos.example/\" target=\"_blank\" class=\"mylink\"><strong>Acme</strong></a>")
        .append(" ").append("com o NIF: 5000000000 com a finalidade única e exclusivamente para contacta-lo dentro da solicitação de informação que nos dirigiu.")
        .append(" ").append("Em cumprimento da normativa mencionada, os dados pessoa em questão, está sujeito a atualização ou a eliminação total de seus dados pessoas sempre e quando se solicita enviando-nos um correio eletrónico na seguinte direção:")
        .append(" ").append("<a href=\"mailto:info@acme-servicos.example\">info@acme-servicos.example</a> informado do mesmo. </p>")
        .append(" ").append("<a href=").append(facebook).append("><img src=\"https://acme-servicos.example/media/social/facebook.svg\" height=\"20px\"> Facebook</a>")
        .append(" ").append("<a href=").append(linkedIn).append("><img src=\"https://acme-servicos.example/media/social/linkedin.svg\" height=\"20px\"> Linkendin</a>")
        .append(" ").append("<a href=").append(instagram).append("><img src=\"https://acme-servicos.example/media/social/instagram.svg\" height=\"20px\"> Instagram</a><br>")
        .append(" ").append("<a href=\"https://acme-servicos.example/\"><img src=\"https://acme-servicos.example/media/logo/logo.png\" height=\"70px\"></a>")
        .append(" ").append("<p>Copyright © Todos os Direitos Reservados</p>")
        .append(" ").append("</div>")
        .append(" ").append("</div>")
        .append(" ").append("</div>")
        .append(" ").append("<script src=\"https://code.jquery.com/jquery-3.4.1.slim.min.js\" integrity=\"sha384-J6qa4849blE2+poT4WnyKhv5vZF5SrPo0iEjwBvKU7imGFAV0wwj1yYfoRSJoZ+n\" crossorigin=\"anonymous\"></script>")
        .append(" ").append("<script src=\"https://cdn.jsdelivr.net/npm/popper.js@1.16.0/dist/umd/popper.min.js\" integrity=\"sha384-Q6E9RHvbIyZFJoft+2mJbHaEWldlvI9IOYy5n3zV9zzTtmI3UksdQRVvoxMfooAo\" crossorigin=\"anonymous\"></script>")
        .append(" ").append("<script src=\"https://cdn.jsdelivr.net/npm/bootstrap@4.4.1/dist/js/bootstrap.min.js\" integrity=\"sha384-wfSDF2E50Y2D1uUdj0O3uMBJnjuUD4Ih7YwaYd1iqfktj0Uod8GCExl3Og8ifwB6\" crossorigin=\"anonymous\"></script>")
        .append(" ").append("</body>")
        .append(" ").append("</html>");

    // Mail turns this builder into the HTML string with toString; nothing else changes it after it
    // is returned.
    return body;

  }

}
