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

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

class ComponentApiTest {

  static int create(String name) {
    return post("/components", new JsonObject().put("name", name).put("description", name + " page")).getInteger("id");
  }

  private static boolean holds(JsonObject list, int idx) {
    return list.getJsonArray("items").stream().anyMatch(item -> ((JsonObject) item).getInteger("idx") == idx);
  }

  @Test
  void createThenReadById() {
    int id = create("Home");
    JsonObject component = get("/components/" + id);
    assertEquals(id, component.getInteger("idx"));
    assertEquals("Home", component.getString("name"));
    assertEquals("Home page", component.getString("description"));
    assertTrue(component.getBoolean("isActive"));
  }

  @Test
  void listIsReadOnceThenServedFromTheCache() {
    int first = create("Cached");
    JsonObject list = get("/components");
    assertTrue(holds(list, first));
    int second = create("Later");
    JsonObject again = get("/components");
    assertEquals(list, again);
    assertFalse(holds(again, second));
  }

  @Test
  void updateChangesNameAndDescription() {
    int id = create("Old");
    assertEquals(new JsonObject().put("message", "Update data Ok"),
        put("/components/" + id, new JsonObject().put("name", "New").put("description", "New page")));
    JsonObject component = get("/components/" + id);
    assertEquals("New", component.getString("name"));
    assertEquals("New page", component.getString("description"));
  }

  @Test
  void deleteRemovesTheRow() {
    int id = create("Gone");
    assertEquals(new JsonObject().put("message", "Delete data Ok"), delete("/components/" + id));
    assertEquals(LanguageApiTest.NOT_FOUND, get("/components/" + id));
  }

  @Test
  void tagsOfAComponentInAllLanguagesAndInOne() {
    int idx = create("About");
    String componentId = get("/components/" + idx).getString("id");
    int tag = TagApiTest.create("about.title", componentId, "About");

    JsonObject all = eventually(() -> get("/components/" + componentId + "/tags"), a -> a.containsKey("items"));
    assertEquals("About", all.getString("componentName"));
    assertEquals(idx, all.getInteger("idx"));
    JsonObject item = all.getJsonArray("items").getJsonObject(0);
    assertEquals(tag, item.getInteger("tagIdx"));
    assertEquals(texts("About"), item.getJsonObject("tag"));

    JsonObject spanish = get("/components/" + componentId + "/tags/3");
    assertEquals(new JsonArray().add(new JsonObject().put("keys", "about.title").put("tag", "About es").put("language", "Español")),
        spanish.getJsonArray("items"));
    assertEquals(new JsonObject().put("message", "not found").put("statusCode", 404), get("/components/none/tags"));
  }
}
