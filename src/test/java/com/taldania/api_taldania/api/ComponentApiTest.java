/*
 * Exercises the /components routes end to end through the shared Api helper, including the tags a
 * component carries and the menu handler mounted on a router of its own. A component has two
 * handles: create answers a numeric idx used on /components/{idx}, while the string id read back
 * from that object is what tags and the tag routes use. All tests share one deployed verticle and
 * one database, so each creates its own rows under distinct names and looks for them instead of
 * checking exact totals.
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
import com.taldania.api_taldania.api.component.crud.ComponentMenu;

import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.client.WebClient;

import org.junit.jupiter.api.Test;

class ComponentApiTest {

  /**
   * Answers the numeric id from the create response, which the read route takes as its path id and
   * echoes back as idx.
   */
  static int create(String name) {
    return post("/components", new JsonObject().put("name", name).put("description", name + " page")).getInteger("id");
  }

  /**
   * An item without idx would throw here, because the null from getInteger is unboxed for the ==
   * comparison.
   */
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
    // This must be the first list read of the run: an earlier read would already have cached a
    // list without this component, and the holds check below would fail.
    int first = create("Cached");
    JsonObject list = get("/components");
    assertTrue(holds(list, first));
    // The second create is not in the repeated list, which shows that a create does not clear the
    // cached list.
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
    // The string id, not idx, is what the tag is linked to and what the component tag routes take
    // in their path.
    String componentId = get("/components/" + idx).getString("id");
    int tag = TagApiTest.create("about.title", componentId, "About");

    // The route answers without items until the tag insert has finished, so the read is repeated
    // until items appears.
    JsonObject all = eventually(() -> get("/components/" + componentId + "/tags"), a -> a.containsKey("items"));
    assertEquals("About", all.getString("componentName"));
    assertEquals(idx, all.getInteger("idx"));
    // The component is new, so its single tag is at index 0.
    JsonObject item = all.getJsonArray("items").getJsonObject(0);
    assertEquals(tag, item.getInteger("tagIdx"));
    assertEquals(texts("About"), item.getJsonObject("tag"));

    // The last path segment picks one language; the assertion shows that 3 gives the Spanish text
    // together with the language name.
    JsonObject spanish = get("/components/" + componentId + "/tags/3");
    assertEquals(new JsonArray().add(new JsonObject().put("keys", "about.title").put("tag", "About es").put("language", "Español")),
        spanish.getJsonArray("items"));
    // An unknown component id gets a 404-style body with message and statusCode, a different shape
    // from NOT_FOUND.
    assertEquals(new JsonObject().put("message", "not found").put("statusCode", 404), get("/components/none/tags"));
  }

  /** ComponentMenu has no operation in the contract: mounted here as a caller of the class would. */
  @Test
  void menuGroupsEachComponentsTagsInOneLanguage() {
    String first = get("/components/" + create("MenuA")).getString("id");
    String second = get("/components/" + create("MenuB")).getString("id");
    TagApiTest.create("menuA.one", first, "One");
    TagApiTest.create("menuA.two", first, "Two");
    TagApiTest.create("menuB.one", second, "Three");
    // The router is built here because no route in the deployed API serves ComponentMenu;
    // listen(0) takes any free port.
    Router router = Router.router(Api.VERTX);
    router.get("/menu/:codeLanguage").handler(new ComponentMenu(Api.pool()));
    HttpServer server = Api.await(Api.VERTX.createHttpServer().requestHandler(router).listen(0));
    WebClient client = WebClient.create(Api.VERTX);

    // Segment 4 gives the English texts; the read repeats until the second component's tags have
    // been stored.
    JsonObject menu = eventually(() -> Api.await(client.get(server.actualPort(), "localhost", "/menu/4").send()).bodyAsJsonObject(),
        m -> m.getJsonArray("items").stream().anyMatch(c -> ((JsonObject) c).getString("componentId").equals(second)));
    // size must match the number of components in items.
    assertEquals(menu.getJsonArray("items").size(), menu.getInteger("size"));
    JsonObject english = new JsonObject().put("language", "English");
    // The order of a component's items is part of the assertion: menuA.one comes before menuA.two,
    // in the order they were created.
    assertEquals(new JsonArray().add(english.copy().put("keys", "menuA.one").put("tag", "One en"))
            .add(english.copy().put("keys", "menuA.two").put("tag", "Two en")), items(menu, first, "MenuA"));
    assertEquals(new JsonArray().add(english.copy().put("keys", "menuB.one").put("tag", "Three en")), items(menu, second, "MenuB"));
  }

  /**
   * Finds the component by its string id, checks its name and answers its tag items; orElseThrow
   * fails the test when the component is missing.
   */
  private static JsonArray items(JsonObject menu, String componentId, String name) {
    JsonObject component = menu.getJsonArray("items").stream().map(JsonObject.class::cast)
        .filter(c -> c.getString("componentId").equals(componentId)).findFirst().orElseThrow();
    assertEquals(name, component.getString("componentName"));
    return component.getJsonArray("items");
  }
}
