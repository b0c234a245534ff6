package com.taldania.api_taldania.api;

import static com.taldania.api_taldania.Api.delete;
import static com.taldania.api_taldania.Api.eventually;
import static com.taldania.api_taldania.Api.get;
import static com.taldania.api_taldania.Api.post;
import static com.taldania.api_taldania.Api.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldania.api_taldania.Api;
import com.taldania.api_taldania.config.mail.SendMail;

import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import smtp.SmtpStandIn;

class ContactApiTest {

  private static JsonObject contact(String name) {
    return new JsonObject().put("name", name).put("email", name.toLowerCase() + "@example.com").put("phone", "900000000")
        .put("message", "Quero um orçamento");
  }

  private static int create(String name) {
    return post("/contacts", contact(name)).getInteger("id");
  }

  private static List<SmtpStandIn.Mail> mailTo(String address) {
    return Api.SMTP.received().stream().filter(mail -> mail.to().equals(address)).collect(Collectors.toList());
  }

  @Test
  void createStoresTheContactAndMailsTheAcknowledgement() {
    int id = create("Ana");
    JsonObject stored = get("/contacts/" + id);
    // The string id is dropped and idx is checked on its own, so what remains must equal the
    // posted fields exactly.
    stored.remove("id");
    assertEquals(id, stored.remove("idx"));
    assertEquals(contact("Ana"), stored);

    // The mail leaves after create has answered, so the read repeats until it arrives; exactly one
    // proves it was not sent twice.
    List<SmtpStandIn.Mail> mails = eventually(() -> mailTo("ana@example.com"), list -> !list.isEmpty());
    assertEquals(1, mails.size());
    assertEquals("Consulta recebida", mails.get(0).subject());
    // The body is trimmed because the received body can carry trailing line breaks from transport.
    assertEquals(SendMail.bodyMail().toString(), mails.get(0).body().trim());
    assertTrue(get("/languages").containsKey("items"), "the API still answers after the mail");
  }

  @Test
  void listHoldsTheContact() {
    int id = create("Bruno");
    assertTrue(get("/contacts").getJsonArray("items").stream().map(JsonObject.class::cast)
        .anyMatch(item -> item.getInteger("idx") == id && "bruno@example.com".equals(item.getString("email"))));
  }

  @Test
  void updateOverwritesTheFields() {
    int id = create("Carla");
    // "Clara" changes the derived email as well, which is the field read back below.
    assertEquals(new JsonObject().put("message", "Update data Ok"), put("/contacts/" + id, contact("Clara")));
    assertEquals("clara@example.com", get("/contacts/" + id).getString("email"));
  }

  @Test
  void deleteRemovesTheContact() {
    int id = create("Duarte");
    assertEquals(new JsonObject().put("message", "Delete data Ok"), delete("/contacts/" + id));
    assertEquals(LanguageApiTest.NOT_FOUND, get("/contacts/" + id));
  }
}
