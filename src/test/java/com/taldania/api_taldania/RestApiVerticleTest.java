/*
 * Checks that a protected route without a bearer token gets 401 and a fixed JSON error body, and
 * that the server keeps answering after refusing it.
 */
package com.taldania.api_taldania;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;

import org.junit.jupiter.api.Test;

class RestApiVerticleTest {

  private static final JsonObject UNAUTHORIZED = new JsonObject().put("error", "Unauthorized access.").put("status", 401);

  @Test
  void protectedRouteWithoutTokenIsRefusedAndServerKeepsRunning() {
    // Two rounds, because a refusal that broke the verticle would show up only on the second
    // request.
    for (int i = 0; i < 2; i++) {
      HttpResponse<?> response = Api.send(HttpMethod.GET, "/tags", null, null);
      assertEquals(401, response.statusCode());
      assertEquals(UNAUTHORIZED, response.bodyAsJsonObject());
    }
  }
}
