/*
 * Builds the JWTAuth provider from the configured JWT key as a symmetric HS256 secret, the same
 * algorithm AuthApi names when signing, so one key both signs and verifies.
 */
package com.taldania.api_taldania.api.auth;

import com.taldania.api_taldania.config.BrokerConfig;

import io.vertx.core.Vertx;
import io.vertx.ext.auth.PubSecKeyOptions;
import io.vertx.ext.auth.jwt.JWTAuth;
import io.vertx.ext.auth.jwt.JWTAuthOptions;

public class JwtAuthConfig {
    public static JWTAuth create(Vertx vertx, BrokerConfig configuration) {

        JWTAuthOptions options = new JWTAuthOptions()
                .addPubSecKey(new PubSecKeyOptions()
                        .setAlgorithm("HS256")
                        .setBuffer(configuration.getSoft().getJwtKey()));
        return JWTAuth.create(vertx, options);
    }
}
