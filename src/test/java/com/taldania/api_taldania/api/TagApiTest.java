/*
 * Tests the /tags endpoints: a tag is created with a nested internationalization object (key,
 * component id and texts), read back by id and in the list, updated, deleted, and refused for bad
 * ids. The id that POST answers comes back from reads under "idx". A tag whose isActive is set to
 * false reads as LanguageApiTest.NOT_FOUND, the same answer a deleted tag gets. A failing
 * component link must leave no tag row behind.
 */
package com.taldania.api_taldania.api;

import static com.taldania.api_taldania.Api.delete;
import static com.taldania.api_taldania.Api.get;
import static com.taldania.api_taldania.Api.post;
import static com.taldania.api_taldania.Api.put;
import static com.taldania.api_taldania.Api.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taldania.api_taldania.Api;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;

import org.junit.jupiter.api.Test;

class TagApiTest {

  /** Creates a tag linked to a component and answers its idx. */
  static int create(String key, String componentId, String word) {
    JsonObject body = new JsonObject().put("isActive", true).put("internationalization",
        new JsonObject().put("keyFrontView", key).put("componentId", componentId).put("tag", texts(word)));
    return post("/tags", body).getInteger("id");
  }

  @Test
  void createThenReadById() {
    int id = create("home.title", "C-1", "Hello");
    // The read must hold "idx" before the asserts run; the id from create is then compared with
    // that idx.
    JsonObject tag = Api.eventually(() -> get("/tags/" + id), t -> t.containsKey("idx"));
    assertEquals(id, tag.getInteger("idx"));
    // The expected object leaves out componentId, and JsonObject equality fails on extra keys, so
    // a read must answer only keyFrontView and tag here.
    assertEquals(new JsonObject().put("keyFrontView", "home.title").put("tag", texts("Hello")), tag.getJsonObject("internationalization"));
  }

  @Test
  void listHoldsActiveLinkedTags() {
    int id = create("home.list", "C-2", "Listed");
    // Other tests add tags to the same table, so the condition searches the items for this id
    // instead of checking a fixed position.
    JsonObject all = Api.eventually(() -> get("/tags"), a -> a.getJsonArray("items").stream()
        .anyMatch(item -> ((JsonObject) item).getInteger("idx") == id));
    // The answer's "size" must equal the number of items it lists.
    assertEquals(all.getJsonArray("items").size(), all.getInteger("size"));
  }

  @Test
  void updateOverwritesKeyTextsAndActive() {
    int id = create("home.old", "C-3", "Old");
    // The update is sent only after the new tag can be read by id.
    Api.eventually(() -> get("/tags/" + id), t -> t.containsKey("idx"));
    // The update body carries no componentId, only the active flag, key and texts.
    JsonObject body = new JsonObject().put("isActive", true)
        .put("internationalization", new JsonObject().put("keyFrontView", "home.new").put("tag", texts("New")));
    assertEquals(new JsonObject().put("message", "Update data Ok"), put("/tags/" + id, body));
    assertEquals("home.new", get("/tags/" + id).getJsonObject("internationalization").getString("keyFrontView"));

    // body.put changes the same object, so this second update differs from the first only in
    // isActive.
    put("/tags/" + id, body.put("isActive", false));
    // A tag made inactive reads as not found, like a deleted one.
    assertEquals(LanguageApiTest.NOT_FOUND, get("/tags/" + id));
  }

  /** The component link fails (an id longer than the column): the tag does not stay either. */
  @Test
  void aFailingLinkStoresNoTag() {
    JsonObject body = new JsonObject().put("isActive", true).put("internationalization",
        new JsonObject().put("keyFrontView", "home.unlinked").put("componentId", "C".repeat(40)).put("tag", texts("Unlinked")));
    assertEquals(500, Api.send(HttpMethod.POST, "/tags", Api.token(), body).statusCode());
    // The tag row is looked up by its key directly in the database; the expected empty answer
    // means the tag insert did not stay once the link failed.
    assertEquals("", Api.rows("SELECT id FROM internationalization_tag WHERE key_front_view = ?", "home.unlinked"));
  }

  @Test
  void deleteRemovesTheTag() {
    int id = create("home.gone", "C-4", "Gone");
    assertEquals(new JsonObject().put("message", "Delete data Ok"), delete("/tags/" + id));
    assertEquals(LanguageApiTest.NOT_FOUND, get("/tags/" + id));
  }

  @Test
  void unknownAndMalformedIds() {
    assertEquals(LanguageApiTest.NOT_FOUND, get("/tags/987654"));
    // send answers the raw response, so both its status and its error body can be checked for the
    // non-numeric id.
    HttpResponse<?> response = Api.send(HttpMethod.GET, "/tags/abc", Api.token(), null);
    assertEquals(400, response.statusCode());
    assertEquals(new JsonObject().put("error", "Error from Payload.").put("status", 400), response.bodyAsJsonObject());
  }
}
