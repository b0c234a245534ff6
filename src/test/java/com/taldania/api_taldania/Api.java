package com.taldania.api_taldania;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpRequest;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.ext.web.client.WebClient;

import java.util.concurrent.TimeUnit;

/**
 * Deploys RestApiVerticle by name as the Launcher does, once for the whole test run, and calls
 * the API over HTTP.
 */
public final class Api {

  public static final Vertx VERTX = Vertx.vertx();
  private static final WebClient CLIENT = WebClient.create(VERTX);
  private static String token;

  static {
    try {
      await(VERTX.deployVerticle(RestApiVerticle.class.getName()));
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private Api() {
  }

  public static <T> T await(Future<T> future) {
    try {
      return future.toCompletionStage().toCompletableFuture().get(30, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Sends a request under /v1, with the token as bearer when it is not null. */
  public static HttpResponse<Buffer> send(HttpMethod method, String path, String bearer, JsonObject body) {
    HttpRequest<Buffer> request = CLIENT.request(method, 8080, "localhost", "/v1" + path);
    if (bearer != null) {
      request.bearerTokenAuthentication(bearer);
    }
    return await(body == null ? request.send() : request.sendJsonObject(body));
  }
}
