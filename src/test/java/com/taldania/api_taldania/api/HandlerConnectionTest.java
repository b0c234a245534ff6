/*
 * Mounts handler classes on a bare Router backed by a pool the test chooses, so their connection
 * use can be checked apart from the deployed API. status builds a fresh router and server on a
 * free port for each request, sends the request and closes both again. One test gives every
 * handler a pool with a single connection, where a statement run outside the transaction's own
 * connection would block until the request timeout. The other builds a pool on port 1, whose
 * connections fail, and expects the list routes to answer 500.
 */
package com.taldania.api_taldania.api;

import static com.taldania.api_taldania.Api.post;
import static com.taldania.api_taldania.Api.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taldania.api_taldania.Api;
import com.taldania.api_taldania.api.component.crud.ComponentCreate;
import com.taldania.api_taldania.api.goals.crud.GoalsDelete;
import com.taldania.api_taldania.api.goals.crud.GoalsGetAll;
import com.taldania.api_taldania.api.joinIn.crud.JoinInDelete;
import com.taldania.api_taldania.api.product.crud.ProductCreate;
import com.taldania.api_taldania.api.product.crud.ProductDelete;
import com.taldania.api_taldania.api.product.crud.ProductUpdate;
import com.taldania.api_taldania.api.service.crud.ServiceDelete;
import com.taldania.api_taldania.api.tag.crud.TagCreate;
import com.taldania.api_taldania.api.tag.crud.TagsGetAll;
import com.taldania.api_taldania.api.team.crud.TeamDelete;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.client.HttpRequest;
import io.vertx.ext.web.client.WebClient;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.mssqlclient.MSSQLBuilder;
import io.vertx.mssqlclient.MSSQLConnectOptions;
import io.vertx.sqlclient.Pool;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * Handlers mounted on a plain Router as a caller of the classes would, on a pool the test picks.
 */
class HandlerConnectionTest {

  /** Listens with the routes given, sends one request and answers its status. */
  private static int status(Consumer<Router> routes, HttpMethod method, String path, JsonObject body) {
    Router router = Router.router(Api.VERTX);
    // BodyHandler must come before the routes, or handlers reading a JSON body would get none.
    router.route().handler(BodyHandler.create());
    routes.accept(router);
    HttpServer server = Api.await(Api.VERTX.createHttpServer().requestHandler(router).listen(0));
    WebClient client = WebClient.create(Api.VERTX);
    try {
      // The 5-second timeout turns a handler that never answers into a failed request, instead of
      // waiting out the 30 seconds of await.
      HttpRequest<Buffer> request = client.request(method, server.actualPort(), "localhost", path).timeout(5000);
      return Api.await(body == null ? request.send() : request.sendJsonObject(body)).statusCode();
    } finally {
      // Closing in finally frees the port and client even when the request fails.
      server.close();
      client.close();
    }
  }

  /** With one connection, a statement that left the transaction's connection would wait for ever. */
  @Test
  void transactionsRunOnTheirOwnConnection() {
    Pool one = Api.pool();
    // title is reused as the tag payload and as the title of a product, and it is copied for each
    // area entry.
    JsonObject title = new JsonObject().put("componentId", "C-H").put("keyFrontView", "product.one").put("tag", texts("One"));
    JsonObject product = new JsonObject().put("isActive", true).put("imageUrl", "/img/one.png").put("title", title);
    Consumer<Router> routes = router -> {
      router.post("/components").handler(new ComponentCreate(one));
      router.post("/tags").handler(new TagCreate(one));
      router.post("/products").handler(new ProductCreate(one));
      router.put("/products/:id").handler(new ProductUpdate(one));
      router.delete("/products/:id").handler(new ProductDelete(one));
      router.delete("/goals/:id").handler(new GoalsDelete(one));
      router.delete("/join-in/:id").handler(new JoinInDelete(one));
      router.delete("/teams/:id").handler(new TeamDelete(one));
      router.delete("/services/:id").handler(new ServiceDelete(one));
    };
    assertEquals(200, status(routes, HttpMethod.POST, "/components", new JsonObject().put("name", "One").put("description", "d")));
    // The tag body reuses title with a different key, so it does not clash with the product's
    // title tag.
    assertEquals(200, status(routes, HttpMethod.POST, "/tags", new JsonObject().put("isActive", true)
        .put("internationalization", title.copy().put("keyFrontView", "home.one"))));
    assertEquals(200, status(routes, HttpMethod.POST, "/products", product));
    // The product to update and delete is created through the deployed API and its own pool; only
    // the update and delete run on the one-connection router.
    int id = post("/products", product).getInteger("id");
    assertEquals(200, status(routes, HttpMethod.PUT, "/products/" + id, product.copy().put("isActive", false)));
    assertEquals(200, status(routes, HttpMethod.DELETE, "/products/" + id, null));
    // Each row holds a route prefix and the two translatable fields that area's entries carry.
    String[][] areas = {{"/goals", "name", "description"}, {"/join-in", "title", "description"},
        {"/teams", "name", "job"}, {"/services", "name", "description"}};
    for (String[] area : areas) {
      JsonObject entry = new JsonObject().put("isActive", true).put("componentId", "C-H")
          .put(area[1], title.copy()).put(area[2], title.copy());
      // Each entry is created through the deployed API, then deleted through the router, so only
      // the delete handler runs on the single connection.
      assertEquals(200, status(routes, HttpMethod.DELETE, area[0] + "/" + post(area[0], entry).getInteger("id"), null));
    }
  }

  @Test
  void listsAnswerWhenTheDatabaseIsDown() {
    Pool down = MSSQLBuilder.pool()
        .connectingTo(new MSSQLConnectOptions().setHost("localhost").setPort(1).setDatabase("api").setUser("sa").setPassword("x"))
        .using(Api.VERTX)
        .build();
    Consumer<Router> routes = router -> {
      router.get("/goals").handler(new GoalsGetAll(down));
      router.get("/tags").handler(new TagsGetAll(down));
    };
    // The failed connection must come back as a 500 from the handler rather than leaving the
    // request unanswered until the timeout.
    assertEquals(500, status(routes, HttpMethod.GET, "/goals", null));
    assertEquals(500, status(routes, HttpMethod.GET, "/tags", null));
  }
}
