/*
 * Holds the tests shared by every area whose rows carry two tags; each subclass passes its path
 * and the two field names, and JUnit runs each test once for each subclass. A create posts both
 * tags, checks that the answer's createdAt equals LanguageApiTest.TODAY, and answers the id. Reads
 * go through eventually, with the condition that the row holds the second field. holds compares
 * only the tag texts of both fields, not their keys. The failing tests make the second tag's key
 * TOO_LONG and then check that nothing from that create or update stayed.
 */
package com.taldania.api_taldania.api;

import static com.taldania.api_taldania.Api.delete;
import static com.taldania.api_taldania.Api.eventually;
import static com.taldania.api_taldania.Api.get;
import static com.taldania.api_taldania.Api.post;
import static com.taldania.api_taldania.Api.put;
import static com.taldania.api_taldania.Api.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldania.api_taldania.Api;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;

import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/**
 * The areas whose rows carry two tags: services (name, description), teams (name, job), join-in
 * (title, description) and goals (name, description). A read pairs the two tags by link idx, so
 * each must come back under the field it was sent in.
 */
abstract class TaggedAreaTest {

  /** Longer than key_front_view holds, so the statement that writes it fails. */
  static final String TOO_LONG = "k".repeat(300);

  /**
   * Path of the area, such as /teams; the id is appended to it for reads, updates and deletes.
   */
  private final String path;
  /**
   * JSON field name of the first tag, such as "name".
   */
  private final String first;
  /**
   * JSON field name of the second tag, such as "job" or "description".
   */
  private final String second;

  TaggedAreaTest(String path, String first, String second) {
    this.path = path;
    this.first = first;
    this.second = second;
  }

  private static JsonObject tag(String word) {
    // The key is "key." plus the word, so tags sent with different words also get different keys.
    return new JsonObject().put("keyFrontView", "key." + word).put("tag", texts(word));
  }

  private JsonObject body(String a, String b) {
    // imageUrl takes the first word, and componentId is the same for every entry.
    return new JsonObject().put("isActive", true).put("imageUrl", "/img/" + a).put("componentId", "C-T")
        .put(first, tag(a)).put(second, tag(b));
  }

  private int create(String a, String b) {
    JsonObject body = body(a, b);
    JsonObject created = post(path, body);
    // Every create is checked for a createdAt equal to LanguageApiTest.TODAY before its id is
    // used.
    assertEquals(LanguageApiTest.TODAY, created.getString("createdAt"));
    return created.getInteger("id");
  }

  private JsonObject read(int id) {
    // The condition asks for the second field, so the row handed back holds its second tag.
    return eventually(() -> get(path + "/" + id), row -> row.containsKey(second));
  }

  private boolean holds(JsonObject row, String a, String b) {
    // Only the "tag" texts of both fields are compared; for a = "A2" and b = "B2", the row must
    // hold texts("A2") under first and texts("B2") under second.
    return texts(a).equals(row.getJsonObject(first).getJsonObject("tag")) && texts(b).equals(row.getJsonObject(second).getJsonObject("tag"));
  }

  /** Several entries in a row, so that a swap of the two tags between the fields shows. */
  @Test
  void createThenReadById() {
    // Creates four entries one after another; entry i holds "A1" + i and "B1" + i, so i = 2 gives
    // "A12" and "B12".
    int[] ids = IntStream.range(0, 4).map(i -> create("A1" + i, "B1" + i)).toArray();
    for (int i = 0; i < ids.length; i++) {
      JsonObject row = read(ids[i]);
      assertEquals(ids[i], row.getInteger("idx"));
      assertEquals(texts("A1" + i), row.getJsonObject(first).getJsonObject("tag"));
      assertEquals(texts("B1" + i), row.getJsonObject(second).getJsonObject("tag"));
    }
  }

  @Test
  void listHoldsTheRow() {
    int id = create("A2", "B2");
    // Other tests' rows share the list, so the condition looks for this idx, and for the second
    // field on that same row.
    JsonObject list = eventually(() -> get(path), all -> all.getJsonArray("items").stream().map(JsonObject.class::cast)
        .anyMatch(row -> row.getInteger("idx") == id && row.containsKey(second)));
    // The row is taken out of the answer that met the condition, and its two tags are checked.
    JsonObject row = list.getJsonArray("items").stream().map(JsonObject.class::cast)
        .filter(r -> r.getInteger("idx") == id).findFirst().orElseThrow();
    assertTrue(holds(row, "A2", "B2"));
  }

  @Test
  void updateRewritesBothTags() {
    int id = create("A3", "B3");
    JsonObject row = read(id);
    // Each tag's tagId comes from the read, so the update names the tag each field rewrites;
    // isActive goes to false.
    JsonObject body = new JsonObject().put("isActive", false).put("imageUrl", "/img/new")
        .put(first, tag("A4").put("tagId", row.getJsonObject(first).getString("tagId")))
        .put(second, tag("B4").put("tagId", row.getJsonObject(second).getString("tagId")));
    assertEquals(new JsonObject().put("message", "Update data Ok"), put(path + "/" + id, body));
    // Reads again until both new texts show, since the first read after the update may still hold
    // the old ones.
    JsonObject updated = eventually(() -> read(id), r -> holds(r, "A4", "B4"));
    assertTrue(holds(updated, "A4", "B4"));
    // Unlike a tag, an entry set inactive can still be read by id, and its isActive reads false.
    assertFalse(updated.getBoolean("isActive"));
  }

  /** The second tag fails: the answer says so, and neither the entry nor its first tag stays. */
  @Test
  void aFailingCreateStoresNothing() {
    JsonObject body = body("A6", "B6");
    // Only the second tag's key is too long, so the entry and its first tag are written before the
    // statement that fails.
    body.getJsonObject(second).put("keyFrontView", TOO_LONG);
    assertEquals(500, Api.send(HttpMethod.POST, path, Api.token(), body).statusCode());
    // No listed row may hold the first tag's text "A6", which shows that the first tag and the
    // entry were not kept.
    assertFalse(get(path).getJsonArray("items").stream().map(JsonObject.class::cast)
        .anyMatch(row -> texts("A6").equals(row.getJsonObject(first).getJsonObject("tag"))));
  }

  @Test
  void aFailingUpdateChangesNothing() {
    int id = create("A7", "B7");
    JsonObject row = read(id);
    JsonObject body = new JsonObject().put("isActive", false).put("imageUrl", "/img/new")
        .put(first, tag("A8").put("tagId", row.getJsonObject(first).getString("tagId")))
        .put(second, tag("B8").put("tagId", row.getJsonObject(second).getString("tagId")).put("keyFrontView", TOO_LONG));
    assertEquals(500, Api.send(HttpMethod.PUT, path + "/" + id, Api.token(), body).statusCode());
    JsonObject unchanged = read(id);
    // The old texts "A7" and "B7" are still read, so neither tag was rewritten.
    assertTrue(holds(unchanged, "A7", "B7"));
    // isActive is still true, although the failed body set it to false.
    assertTrue(unchanged.getBoolean("isActive"));
  }

  @Test
  void deleteRemovesTheTags() {
    int id = create("A5", "B5");
    // Waits until the row can be read, so the delete acts on a row that exists.
    read(id);
    assertEquals(new JsonObject().put("message", "Delete data Ok"), delete(path + "/" + id));
    // Reads again until the answer is not found, then checks that the answer equals NOT_FOUND.
    assertEquals(LanguageApiTest.NOT_FOUND, eventually(() -> get(path + "/" + id), LanguageApiTest.NOT_FOUND::equals));
    // An idx that names no row is answered too.
    assertEquals(500, Api.send(HttpMethod.DELETE, path + "/987654", Api.token(), null).statusCode());
  }
}
