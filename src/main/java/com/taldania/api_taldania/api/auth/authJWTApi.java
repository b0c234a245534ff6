/*
 * Wires the authentication endpoints: it builds the JWT configuration from vertx and config and
 * passes it, with the pool, to ManagerAuthApi.
 */
package com.taldania.api_taldania.api.auth;

import com.taldania.api_taldania.config.BrokerConfig;
import com.taldania.api_taldania.config.cache.CacheService;

import io.vertx.core.Vertx;
import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

public class authJWTApi {


        public static void getConfigJWT(RouterBuilder parentRouter, Pool db, CacheService cache, Vertx vertx, BrokerConfig config) {
            ManagerAuthApi.getAllEndPointAuth(parentRouter, db, vertx, config, JwtAuthConfig.create(vertx, config));
        }


}
