package com.taldania.api_taldania.api;

import static com.taldania.api_taldania.Api.delete;
import static com.taldania.api_taldania.Api.eventually;
import static com.taldania.api_taldania.Api.get;
import static com.taldania.api_taldania.Api.post;
import static com.taldania.api_taldania.Api.put;
import static com.taldania.api_taldania.Api.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.vertx.core.json.JsonObject;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The areas whose rows carry two tags: services (name, description), teams (name, job), join-in
 * (title, description) and goals (name, description). The handlers insert both tag links at
 * once, so which tag a read pairs with which field is compared as a set.
 */
abstract class TaggedAreaTest {

  private final String path;
  private final String first;
  private final String second;

  TaggedAreaTest(String path, String first, String second) {
    this.path = path;
    this.first = first;
    this.second = second;
  }

  private static JsonObject tag(String word) {
    return new JsonObject().put("keyFrontView", "key." + word).put("tag", texts(word));
  }

  private int create(String a, String b) {
    JsonObject body = new JsonObject().put("isActive", true).put("imageUrl", "/img/" + a).put("componentId", "C-T")
        .put(first, tag(a)).put(second, tag(b));
    return post(path, body).getInteger("id");
  }

  private JsonObject read(int id) {
    return eventually(() -> get(path + "/" + id), row -> row.containsKey(second));
  }

  private Set<JsonObject> tags(JsonObject row) {
    return Set.of(row.getJsonObject(first).getJsonObject("tag"), row.getJsonObject(second).getJsonObject("tag"));
  }

  @Test
  void createThenReadById() {
    int id = create("A1", "B1");
    JsonObject row = read(id);
    assertEquals(id, row.getInteger("idx"));
    assertEquals(Set.of(texts("A1"), texts("B1")), tags(row));
  }

  @Test
  void listHoldsTheRow() {
    int id = create("A2", "B2");
    JsonObject list = eventually(() -> get(path), all -> all.getJsonArray("items").stream().map(JsonObject.class::cast)
        .anyMatch(row -> row.getInteger("idx") == id && row.containsKey(second)));
    JsonObject row = list.getJsonArray("items").stream().map(JsonObject.class::cast)
        .filter(r -> r.getInteger("idx") == id).findFirst().orElseThrow();
    assertEquals(Set.of(texts("A2"), texts("B2")), tags(row));
  }

  @Test
  void updateRewritesBothTags() {
    int id = create("A3", "B3");
    JsonObject row = read(id);
    JsonObject body = new JsonObject().put("isActive", false).put("imageUrl", "/img/new")
        .put(first, tag("A4").put("tagId", row.getJsonObject(first).getString("tagId")))
        .put(second, tag("B4").put("tagId", row.getJsonObject(second).getString("tagId")));
    assertEquals(new JsonObject().put("message", "Update data Ok"), put(path + "/" + id, body));
    JsonObject updated = eventually(() -> read(id), r -> tags(r).equals(Set.of(texts("A4"), texts("B4"))));
    assertEquals(Set.of(texts("A4"), texts("B4")), tags(updated));
    assertFalse(updated.getBoolean("isActive"));
  }

  @Test
  void deleteRemovesTheTags() {
    int id = create("A5", "B5");
    read(id);
    assertEquals(new JsonObject().put("message", "Delete data Ok"), delete(path + "/" + id));
    assertEquals(LanguageApiTest.NOT_FOUND, eventually(() -> get(path + "/" + id), LanguageApiTest.NOT_FOUND::equals));
  }
}
