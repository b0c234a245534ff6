/*
 * Issues and rotates tokens for anonymous web clients. publicSession checks the request Origin,
 * inserts a session row, signs a 15-minute access JWT, registers a refresh token in the
 * RefreshTokenStore and stores that token's hash in a second table. refresh trades a live refresh
 * token for a new pair on the same session. Both handlers answer through respondJson and rely on
 * one shared store instance, because refresh looks tokens up only there.
 */
package com.taldania.api_taldania.api.auth;

import com.taldania.api_taldania.config.BrokerConfig;

import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.JWTOptions;
import io.vertx.ext.auth.jwt.JWTAuth;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.Tuple;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.UUID;

public class AuthApi {
    private final JWTAuth jwtAuth;
    private final RefreshTokenStore refreshStore;

    // 7 días en milisegundos
    private static final long REFRESH_TTL = 7L * 24 * 60 * 60 * 1000;

    public AuthApi(JWTAuth jwtAuth, RefreshTokenStore refreshStore) {
        this.jwtAuth = jwtAuth;
        this.refreshStore = refreshStore;
    }

    public Handler<RoutingContext> refresh(BrokerConfig conf) {
        return ctx -> {
            JsonObject body = ctx.body().asJsonObject();

            if (body == null || body.getString("refreshToken") == null) {
                respondJson(ctx, 400, new JsonObject().put("success", false).put("statusCode", 400).put("message", "refreshToken is required"));
                return;
            }
            String oldRefreshToken = body.getString("refreshToken");

            // isValid also deletes an expired entry, so an expired token gets 401 here and is gone
            // afterwards.
            if (!refreshStore.isValid(oldRefreshToken)) {
                respondJson(ctx, 401, new JsonObject().put("success", false).put("statusCode", 401).put("message", "Invalid refresh token"));
                return;
            }
            String sessionId = refreshStore.getSessionId(oldRefreshToken);

            // Rotación
            refreshStore.revoke(oldRefreshToken);
            // The old token is removed before the new pair is made, so replaying it afterwards
            // fails isValid with 401, while the new refresh token keeps the same sessionId.
            String newAccessToken = generateAccessToken(sessionId);
            String newRefreshToken = refreshStore.create(sessionId, conf.getDataAuthJWT().getRefreshTtl());

            // expiresInMinutes mirrors the 15 minutes set in generateAccessToken, so change both
            // together.
            JsonObject response = new JsonObject()
                    .put("success", true).put("statusCode", 200)
                    .put("tokenType", "Bearer").put("accessToken", newAccessToken)
                    .put("refreshToken", newRefreshToken)
                    .put("expiresInMinutes", 15)
                    .put("sessionId", sessionId);

            respondJson(ctx, 200, response);
        };
    }

    public Handler<RoutingContext> publicSession(Pool db, BrokerConfig conf) {
        return ctx -> {
            // 1. Obtener origen e IP del cliente
            String origin = ctx.request().getHeader("Origin");
            String userAgent = ctx.request().getHeader("User-Agent");
            String clientIp = ctx.request().remoteAddress().host();
            // The Origin check runs in every environment except DEVELOPMENT, and there a missing
            // Origin is accepted and inserted as null.
            if (!conf.getSoft().getEnv().equals("DEVELOPMENT")) {
                if (origin == null || !origin.contains("builder-portal.example")) {
                    respondJson(ctx, 401, new JsonObject().put("success", false).put("message", "Invalid origin"));
                    return;
                }
            }
            // sessionId becomes the session row id and the session_id claim, and sessionCode is
            // reused as the token_family of the refresh row.
            String sessionId = UUID.randomUUID().toString();
            String sessionCode = UUID.randomUUID().toString();
            // The same seven-day local expiry is written to both rows, while created_at comes from
            // the database's UTC clock.
            LocalDateTime expiresAt = LocalDateTime.now().plusDays(7);

            // Tuple order maps onto @p1..@p8 of AuthQuery.initSession; for example clientIp is @p4
            // into client_ip and expiresAt is @p8.
            Tuple paramsSession = Tuple.of(sessionId, sessionCode, "public_web",clientIp,userAgent,origin, true, expiresAt);
            // compose runs the refresh insert only after the session insert succeeds, and a
            // failure in either reaches onFailure as a 500 carrying the exception message.
            db.preparedQuery(AuthQuery.initSession().toString())
                    .execute(paramsSession)
                    .compose(insert -> {

                        String accessToken = generateAccessToken(sessionId);
                        // The store makes two UUIDs joined by "." (73 characters) that refresh()
                        // accepts, and only their SHA-256 hash is stored.
                        String rawRefreshToken = refreshStore.create(sessionId, conf.getDataAuthJWT().getRefreshTtl());
                        String refreshHash = sha256(rawRefreshToken);

                        Tuple paramsRefresh = Tuple.of(UUID.randomUUID().toString(),sessionId,refreshHash,sessionCode,true,false,expiresAt)  ;

                        return db.preparedQuery(AuthQuery.refreshToken().toString())
                                .execute(paramsRefresh)
                                .map(result -> new JsonObject().put("success", true).put("statusCode", 200).put("accessToken", accessToken)
                                            .put("refreshToken", rawRefreshToken)
                                            .put("expiresInMinutes", 15));
                    })
                    .onSuccess(response -> respondJson(ctx, 200, response))
                    .onFailure(error -> {
                        error.printStackTrace();
                        respondJson(ctx, 500, new JsonObject().put("success", false).put("message", error.getMessage()));
                    });
        };
    }

    /**
     * The claims carry session_id, scope public_api and client_type public_web, and the token is
     * signed HS256 with issuer builder-api and expires 15 minutes after issue.
     */
    private String generateAccessToken(String sessionId) {
        JsonObject claims = new JsonObject().put("session_id", sessionId).put("scope", "public_api")
                .put("client_type", "public_web");

        JWTOptions options = new JWTOptions().setAlgorithm("HS256").setExpiresInMinutes(15).setIssuer("builder-api");
        return jwtAuth.generateToken(claims, options);
    }
    /**
     * This ends the response, so callers return right after it, since writing to an ended response
     * throws.
     */
    private static void respondJson(RoutingContext ctx, int statusCode, JsonObject json) {
        ctx.response().setStatusCode(statusCode).putHeader("Content-Type", "application/json; charset=utf-8").end(json.encode());
    }

    /**
     * Returns the lowercase hex of the SHA-256 digest, 64 characters long; %02x prints each signed
     * byte as two unsigned digits, so -1 becomes ff and 10 becomes 0a.
     */
    private String sha256(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));

            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }

            return hex.toString();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
