/*
 * Tests authentication, and the order its calls need: a login takes no token and answers an access
 * token and a refresh token. Refreshing answers a new pair and retires the old refresh token, and
 * a token signed with another key is refused on a protected route. The refresh token is not stored
 * as sent; its SHA-256 hex digest is stored with the session id carried in the access token's
 * payload. Two handlers are mounted on their own routers and servers: publicSession, with a
 * production config to check the Origin rule, and StartSystem, whose token, key pair and session
 * rows are checked in the database.
 */
package com.taldania.api_taldania.api.auth;

import static com.taldania.api_taldania.Api.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.taldania.api_taldania.Api;
import com.taldania.api_taldania.config.BrokerConfig;
import com.taldania.api_taldania.config.ConfigLoader;
import com.taldania.api_taldania.config.auth.StartSystem;
import com.taldania.api_taldania.config.entity.SoftwareAuth;
import com.taldania.api_taldania.config.entity.SoftwareData;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.PubSecKeyOptions;
import io.vertx.ext.auth.authentication.TokenCredentials;
import io.vertx.ext.auth.jwt.JWTAuth;
import io.vertx.ext.auth.jwt.JWTAuthOptions;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.ext.web.client.WebClient;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class AuthApiTest {

  private static JsonObject login() {
    // Login goes out with no token and no body, and must answer 200.
    HttpResponse<?> response = Api.send(HttpMethod.POST, "/auth/login", null, null);
    assertEquals(200, response.statusCode());
    return response.bodyAsJsonObject();
  }

  private static HttpResponse<?> refresh(JsonObject body) {
    return Api.send(HttpMethod.POST, "/auth/refresh", null, body);
  }

  /**
   * GET /languages needs a valid token, so its status shows whether a token opens protected
   * routes.
   */
  private static int protectedStatus(String token) {
    return Api.send(HttpMethod.GET, "/languages", token, null).statusCode();
  }

  @Test
  void loginStoresTheSessionAndItsRefreshHashAndOpensProtectedRoutes() throws Exception {
    JsonObject login = login();
    // The second dot-separated part of the JWT is its payload, which is Base64url encoded.
    String payload = login.getString("accessToken").split("\\.")[1];
    // The payload is decoded as UTF-8 JSON, and its session_id claim names the stored session.
    String sessionId = new JsonObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)).getString("session_id");
    // Hashes the refresh token's UTF-8 bytes with SHA-256 and writes the digest as lowercase hex,
    // which is the form checked against token_hash.
    String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
        .digest(login.getString("refreshToken").getBytes(StandardCharsets.UTF_8)));

    // rows answers each matching value followed by ";", so a single stored session reads as its id
    // plus ";".
    assertEquals(sessionId + ";", rows("SELECT id FROM p_web.auth_public_session WHERE id = ?", sessionId));
    assertEquals(hash + ";", rows("SELECT token_hash FROM p_web.auth_refresh_token WHERE session_id = ?", sessionId));
    assertEquals(200, protectedStatus(login.getString("accessToken")));
  }

  @Test
  void tokenSignedWithAnotherKeyIsRefused() {
    // A separate JWTAuth with its own HS256 key, so the token it signs carries a valid shape but a
    // signature the server does not accept.
    JWTAuth other = JWTAuth.create(Api.VERTX, new JWTAuthOptions()
        .addPubSecKey(new PubSecKeyOptions().setAlgorithm("HS256").setBuffer("another-key")));
    assertEquals(401, protectedStatus(other.generateToken(new JsonObject().put("session_id", "x"))));
  }

  @Test
  void refreshRotatesThePair() {
    String oldRefresh = login().getString("refreshToken");
    // The first refresh with the login's refresh token must succeed and answer a different refresh
    // token.
    HttpResponse<?> response = refresh(new JsonObject().put("refreshToken", oldRefresh));
    assertEquals(200, response.statusCode());
    JsonObject pair = response.bodyAsJsonObject();
    assertNotEquals(oldRefresh, pair.getString("refreshToken"));
    assertEquals(200, protectedStatus(pair.getString("accessToken")));

    // Reusing the old refresh token after rotation is refused with 401 and its own message.
    HttpResponse<?> again = refresh(new JsonObject().put("refreshToken", oldRefresh));
    assertEquals(401, again.statusCode());
    assertEquals("Invalid refresh token", again.bodyAsJsonObject().getString("message"));
    // The rotated refresh token still works, so only the old one was retired.
    assertEquals(200, refresh(new JsonObject().put("refreshToken", pair.getString("refreshToken"))).statusCode());
  }

  @Test
  void refreshWithoutTokenIsABadRequest() {
    // A body without refreshToken is a 400 rather than a 401.
    HttpResponse<?> response = refresh(new JsonObject());
    assertEquals(400, response.statusCode());
    assertEquals("refreshToken is required", response.bodyAsJsonObject().getString("message"));
  }

  @Test
  void outsideDevelopmentOnlyThePortalOriginGetsASession() {
    // Builds a config whose environment is PRODUCTION, with a 15-minute JWT expiry and a
    // refreshTtl of 60_000.
    BrokerConfig production = BrokerConfig.builder()
        .soft(SoftwareData.builder().env("PRODUCTION").build())
        .dataAuthJWT(SoftwareAuth.builder().jwtExpirationMinutes(15).refreshTtl(60_000L).build())
        .build();
    JWTAuth jwt = JWTAuth.create(Api.VERTX, new JWTAuthOptions()
        .addPubSecKey(new PubSecKeyOptions().setAlgorithm("HS256").setBuffer("production-key")));
    Router router = Router.router(Api.VERTX);
    // Only publicSession is mounted, on the shared pool, so the Origin rule is tested without the
    // rest of the app's routes.
    router.post("/login").handler(new AuthApi(jwt, new RefreshTokenStore()).publicSession(Api.pool(), production));
    // Listening on port 0 takes a free port, so every request below is sent to actualPort.
    HttpServer server = Api.await(Api.VERTX.createHttpServer().requestHandler(router).listen(0));
    WebClient client = WebClient.create(Api.VERTX);
    try {
      // Three logins differ only in their Origin header: none, a foreign origin and the portal
      // origin.
      HttpResponse<?> none = Api.await(client.post(server.actualPort(), "localhost", "/login").send());
      HttpResponse<?> foreign = Api.await(client.post(server.actualPort(), "localhost", "/login")
          .putHeader("Origin", "https://elsewhere.example").send());
      HttpResponse<?> portal = Api.await(client.post(server.actualPort(), "localhost", "/login")
          .putHeader("Origin", "https://builder-portal.example").send());
      // The missing origin and the foreign one both get 401 with the same body.
      for (HttpResponse<?> refused : new HttpResponse<?>[] {none, foreign}) {
        assertEquals(401, refused.statusCode());
        assertEquals(new JsonObject().put("success", false).put("message", "Invalid origin"), refused.bodyAsJsonObject());
      }
      assertEquals(200, portal.statusCode());
    } finally {
      // Closed in finally, so a failing assert does not leave the server or the client open.
      server.close();
      client.close();
    }
  }

  /**
   * StartSystem has no operation in the contract: mounted here as a caller of the class would, on
   * the one-connection pool, so its statements must all run on its transaction.
   */
  @Test
  void startSystemStoresAKeyPairAndASessionAndAnswersItsToken() throws Exception {
    // Loads the application's config, so StartSystem and the token check below share the same
    // settings.
    BrokerConfig config = Api.await(ConfigLoader.load(Api.VERTX));
    Router router = Router.router(Api.VERTX);
    router.post("/start").handler(new StartSystem(Api.pool(), Api.VERTX, config));
    HttpServer server = Api.await(Api.VERTX.createHttpServer().requestHandler(router).listen(0));
    WebClient client = WebClient.create(Api.VERTX);
    try {
      HttpResponse<?> response = Api.await(client.post(server.actualPort(), "localhost", "/start").send());
      assertEquals(200, response.statusCode());
      String token = response.bodyAsJsonObject().getString("token");
      // The token is checked with JwtAuthConfig built from the same config; its principal gives
      // the id and KeyPublic claims.
      JsonObject claims = Api.await(JwtAuthConfig.create(Api.VERTX, config).authenticate(new TokenCredentials(token))).principal();
      String id = claims.getString("id");
      String publicKey = claims.getString("KeyPublic");
      // The public key from the token must be stored in keysPiar.
      assertEquals(publicKey + ";", rows("SELECT publicKey FROM keysPiar WHERE publicKey = ?", publicKey));
      // The session_up row for the token's id must hold the exact token answered.
      assertEquals(token + ";", rows("SELECT token FROM session_up WHERE id = ?", id));
      // The stored private key can be read back, and it is the one the public key belongs to.
      KeyFactory rsa = KeyFactory.getInstance("RSA");
      // Removing the ";" that rows appends leaves the stored Base64 private key.
      String privateKey = rows("SELECT privateKey FROM keysPiar WHERE publicKey = ?", publicKey).replace(";", "");
      RSAPrivateKey stored = (RSAPrivateKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
      RSAPublicKey issued = (RSAPublicKey) rsa.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
      // An RSA private and public key of one pair share their modulus, so equal moduli tie the
      // stored private key to the issued public key.
      assertEquals(issued.getModulus(), stored.getModulus());
    } finally {
      server.close();
      client.close();
    }
  }
}
