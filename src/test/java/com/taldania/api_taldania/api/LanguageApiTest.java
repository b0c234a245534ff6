/*
 * Covers the /languages routes through the deployed API, including a failing insert and
 * connections being given back across repeated list reads. create also checks that each new row is
 * stamped with the current UTC date. NOT_FOUND and TODAY are shared with the other API tests in
 * this package.
 */
package com.taldania.api_taldania.api;

import static com.taldania.api_taldania.Api.delete;
import static com.taldania.api_taldania.Api.get;
import static com.taldania.api_taldania.Api.post;
import static com.taldania.api_taldania.Api.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldania.api_taldania.Api;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

class LanguageApiTest {

  /**
   * The body that read handlers send with status 200 when no row matches, as GroupDetailsById
   * does.
   */
  static final JsonObject NOT_FOUND = new JsonObject().put("result", 0).put("message", "Not data Found!");
  /**
   * Day, month and four-digit year separated by slashes, taken in UTC, matching the createdAt text
   * of create responses.
   */
  static final String TODAY = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

  private static int create(String name) {
    JsonObject created = post("/languages", new JsonObject().put("name", name).put("tag", "pt").put("tagRegion", "pt-AO").put("code", 1));
    assertEquals(TODAY, created.getString("createdAt"));
    return created.getInteger("id");
  }

  @Test
  void createThenReadById() {
    int id = create("Portugues");
    JsonObject language = get("/languages/" + id);
    assertEquals(id, language.getInteger("idx"));
    assertEquals("Portugues", language.getString("language"));
    assertEquals("pt-AO", language.getString("tagRegion"));
    assertEquals(1, language.getInteger("code"));
  }

  @Test
  void listHoldsTheCreatedLanguage() {
    int id = create("Umbundu");
    JsonObject all = get("/languages");
    assertEquals(all.getJsonArray("items").size(), all.getInteger("size"));
    assertTrue(all.getJsonArray("items").stream().map(JsonObject.class::cast)
        .anyMatch(item -> item.getInteger("idx") == id && "Umbundu".equals(item.getString("language"))));
  }

  @Test
  void updateOverwritesTheFields() {
    int id = create("Espanol");
    JsonObject changed = new JsonObject().put("name", "Español").put("tag", "es").put("tagRegion", "es-ES").put("code", 3);
    assertEquals(new JsonObject().put("message", "Update data Ok"), put("/languages/" + id, changed));
    JsonObject language = get("/languages/" + id);
    assertEquals("Español", language.getString("language"));
    assertEquals("es-ES", language.getString("tagRegion"));
    assertEquals(3, language.getInteger("code"));
  }

  @Test
  void deleteRemovesTheRow() {
    int id = create("English");
    assertEquals(new JsonObject().put("message", "Delete data Ok"), delete("/languages/" + id));
    assertEquals(NOT_FOUND, get("/languages/" + id));
  }

  @Test
  void aFailingInsertAnswers500WithTheCause() {
    // A non-numeric code makes the database insert fail, which the error handler reports as a 500.
    HttpResponse<?> response = Api.send(HttpMethod.POST, "/languages", Api.token(),
        new JsonObject().put("name", "Kimbundu").put("tag", "kmb").put("tagRegion", "kmb-AO").put("code", "one"));
    assertEquals(500, response.statusCode());
    JsonObject body = response.bodyAsJsonObject();
    assertEquals(500, body.getInteger("statusCode"));
    // The message keeps its trailing space, so it has to match exactly; the error text carries the
    // rejected value.
    assertEquals("Failed Insert data ", body.getString("message"));
    assertTrue(body.getString("error").contains("one"), body.getString("error"));
  }

  @Test
  void listsGiveTheirConnectionBack() {
    // The pool holds 20 connections; a list that kept one would stall the 21st until the socket
    // idles out after 10 seconds.
    assertTimeoutPreemptively(Duration.ofSeconds(8), () -> {
      for (int i = 0; i < 25; i++) {
        assertTrue(get("/languages").containsKey("items"));
      }
    });
  }
}
