/*
 * Binds the loginAuth operation of the OpenAPI router to publicSession and refreshAuth to refresh
 * on one AuthApi. Both share the single RefreshTokenStore created here, so a token issued at login
 * can be found on refresh.
 */
package com.taldania.api_taldania.api.auth;

import com.taldania.api_taldania.config.BrokerConfig;

import io.vertx.core.Vertx;
import io.vertx.ext.auth.jwt.JWTAuth;
import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

public class ManagerAuthApi {
    public static void getAllEndPointAuth(RouterBuilder parentRouter, Pool db, Vertx vertx, BrokerConfig configuration, JWTAuth jwtAuth){

        RefreshTokenStore refreshStore = new RefreshTokenStore();
        AuthApi authApi = new AuthApi(jwtAuth,refreshStore);

        parentRouter.operation("loginAuth").handler(authApi.publicSession(db,configuration));
        parentRouter.operation("refreshAuth").handler(authApi.refresh(configuration));

    }
}
