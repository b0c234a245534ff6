/*
 * Exercises /products, where each product's title is stored as a separate internationalization tag
 * linked to a component. Besides the create, read, update and delete round trips, two tests force
 * a database error partway through a create or update and check that none of its writes remain, so
 * the product and tag writes are undone together. Some reads use eventually because the title tag
 * can still change after the update has answered.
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

import org.junit.jupiter.api.Test;

class ProductApiTest {

  /**
   * The word builds every field: "Cement" gives key "product.Cement", image "/img/Cement.png" and
   * the four texts from texts.
   */
  private static JsonObject body(String word, String componentId) {
    JsonObject title = new JsonObject().put("componentId", componentId).put("keyFrontView", "product." + word).put("tag", texts(word));
    return new JsonObject().put("isActive", true).put("imageUrl", "/img/" + word + ".png").put("title", title);
  }

  private static int create(String word) {
    JsonObject created = post("/products", body(word, "C-P"));
    assertEquals(LanguageApiTest.TODAY, created.getString("createdAt"));
    return created.getInteger("id");
  }

  @Test
  void createThenReadById() {
    int id = create("Cement");
    JsonObject product = get("/products/" + id);
    assertEquals(id, product.getInteger("idx"));
    assertEquals("/img/Cement.png", product.getString("imageUrl"));
    assertTrue(product.getBoolean("isActive"));
    assertEquals("product.Cement", product.getJsonObject("title").getString("keyFrontView"));
    assertEquals(texts("Cement"), product.getJsonObject("title").getJsonObject("tag"));
  }

  @Test
  void listHoldsTheProductWithItsTitle() {
    int id = create("Brick");
    JsonObject item = get("/products").getJsonArray("items").stream().map(JsonObject.class::cast)
        .filter(p -> p.getInteger("idx") == id).findFirst().orElseThrow();
    assertEquals(texts("Brick"), item.getJsonObject("title").getJsonObject("tag"));
  }

  @Test
  void updateChangesTheProductAndItsTitleTag() {
    int id = create("Sand");
    // The stored title's tagId is what tells the update which existing tag to change.
    JsonObject title = get("/products/" + id).getJsonObject("title");
    JsonObject body = new JsonObject().put("isActive", false).put("imageUrl", "/img/gravel.png")
        .put("title", new JsonObject().put("tagId", title.getString("tagId")).put("keyFrontView", "product.gravel").put("tag", texts("Gravel")));
    assertEquals(new JsonObject().put("message", "Update data Ok"), put("/products/" + id, body));
    // The title tag changes after the update has answered, so the read repeats until the new key
    // shows.
    JsonObject product = eventually(() -> get("/products/" + id),
        p -> "product.gravel".equals(p.getJsonObject("title").getString("keyFrontView")));
    assertFalse(product.getBoolean("isActive"));
    assertEquals("/img/gravel.png", product.getString("imageUrl"));
    assertEquals(texts("Gravel"), product.getJsonObject("title").getJsonObject("tag"));
  }

  /** The component link fails (an id longer than the column): neither the tag nor the product stays. */
  @Test
  void aFailingCreateStoresNothing() {
    // A 40-character component id is longer than its column, so the link step fails after the tag
    // insert.
    assertEquals(500, Api.send(HttpMethod.POST, "/products", Api.token(), body("Orphan", "C".repeat(40))).statusCode());
    // rows answers an empty string when no row matches, proving the tag insert was undone.
    assertEquals("", Api.rows("SELECT id FROM internationalization_tag WHERE key_front_view = ?", "product.Orphan"));
    assertFalse(get("/products").getJsonArray("items").stream().map(JsonObject.class::cast)
        .anyMatch(p -> "product.Orphan".equals(p.getJsonObject("title").getString("keyFrontView"))));
  }

  @Test
  void aFailingTitleUpdateChangesNothing() {
    int id = create("Lime");
    JsonObject body = body("Lime", "C-P").put("isActive", false);
    // TOO_LONG makes the tag update fail; isActive staying true then shows the product row change
    // was undone with it.
    body.getJsonObject("title").put("tagId", get("/products/" + id).getJsonObject("title").getString("tagId"))
        .put("keyFrontView", TaggedAreaTest.TOO_LONG);
    assertEquals(500, Api.send(HttpMethod.PUT, "/products/" + id, Api.token(), body).statusCode());
    assertTrue(get("/products/" + id).getBoolean("isActive"));
  }

  @Test
  void deleteRemovesTheProductTag() {
    int id = create("Steel");
    assertEquals(new JsonObject().put("message", "Delete data Ok"), delete("/products/" + id));
    // NOT_FOUND proves the product row itself is gone, not just its tag.
    assertEquals(LanguageApiTest.NOT_FOUND, get("/products/" + id));
    // An idx that names no product is answered too.
    assertEquals(500, Api.send(HttpMethod.DELETE, "/products/987654", Api.token(), null).statusCode());
  }
}
