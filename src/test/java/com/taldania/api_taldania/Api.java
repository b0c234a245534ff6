package com.taldania.api_taldania;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpRequest;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.ext.web.client.WebClient;
import io.vertx.mssqlclient.MSSQLBuilder;
import io.vertx.mssqlclient.MSSQLConnectOptions;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.PoolOptions;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import smtp.SmtpStandIn;
import sqlserver.SqlServerStandIn;

/**
 * Starts the stand-ins on the ports config.json names, deploys RestApiVerticle by name as the
 * Launcher does, once for the whole test run, and calls the API over HTTP.
 */
public final class Api {

  public static final Vertx VERTX = Vertx.vertx();
  public static final SmtpStandIn SMTP;
  private static final WebClient CLIENT = WebClient.create(VERTX);
  private static String token;

  static {
    try {
      new SqlServerStandIn(1433, SqlServerStandIn.resource("db/schema.sql"));
      SMTP = new SmtpStandIn(2525, Path.of("stubs/smtp/keystore.p12"), "changeit".toCharArray());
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

  /**
   * A pool on the SQL Server stand-in, as the API makes one from config.json, with one connection:
   * a handler that asked for a second one inside its transaction would wait for ever.
   */
  public static Pool pool() {
    return MSSQLBuilder.pool()
        .with(new PoolOptions().setMaxSize(1))
        .connectingTo(new MSSQLConnectOptions().setHost("localhost").setPort(1433).setDatabase("api").setUser("sa").setPassword("x"))
        .using(VERTX)
        .build();
  }

  /** The first column of the rows sql finds with value as its one parameter, each followed by ';'. */
  public static String rows(String sql, String value) {
    try (Connection db = DriverManager.getConnection(SqlServerStandIn.URL);
         PreparedStatement statement = db.prepareStatement(sql)) {
      statement.setString(1, value);
      try (ResultSet rows = statement.executeQuery()) {
        StringBuilder found = new StringBuilder();
        while (rows.next()) {
          found.append(rows.getString(1)).append(';');
        }
        return found.toString();
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  /** An access token from POST /v1/auth/login, taken once. */
  public static synchronized String token() {
    if (token == null) {
      token = send(HttpMethod.POST, "/auth/login", null, null).bodyAsJsonObject().getString("accessToken");
    }
    return token;
  }

  public static JsonObject get(String path) {
    return send(HttpMethod.GET, path, token(), null).bodyAsJsonObject();
  }

  public static JsonObject post(String path, JsonObject body) {
    return send(HttpMethod.POST, path, token(), body).bodyAsJsonObject();
  }

  public static JsonObject put(String path, JsonObject body) {
    return send(HttpMethod.PUT, path, token(), body).bodyAsJsonObject();
  }

  public static JsonObject delete(String path) {
    return send(HttpMethod.DELETE, path, token(), null).bodyAsJsonObject();
  }

  /**
   * Several handlers answer before the inserts they started have finished, so a read is retried
   * until it shows what the test waits for.
   */
  public static <T> T eventually(Supplier<T> read, Predicate<T> until) {
    T value = read.get();
    for (int i = 0; i < 50 && !until.test(value); i++) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      value = read.get();
    }
    return value;
  }

  /** The four language texts the tag objects carry, derived from one word. */
  public static JsonObject texts(String word) {
    return new JsonObject().put("pt", word + " pt").put("umb", word + " umb").put("es", word + " es").put("en", word + " en");
  }
}
