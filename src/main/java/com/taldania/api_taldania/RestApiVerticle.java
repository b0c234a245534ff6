/*
 * Boots the HTTP API: it loads configuration, opens a SQL Server pool, builds a router from the
 * OpenAPI contract with JWT bearer checks and the handlers OrchestratorAPIs attaches, mounts it
 * under /v1 behind a CORS handler and a JSON error handler, and listens on the configured port.
 * Each step runs only after the previous future succeeds. A failure at any point fails the start
 * promise, so the verticle is not deployed. The server field set during start is the one stop
 * later closes.
 */
package com.taldania.api_taldania;

import com.taldania.api_taldania.config.BrokerConfig;
import com.taldania.api_taldania.config.ConfigLoader;
import com.taldania.api_taldania.config.cache.CacheService;
import com.taldania.api_taldania.config.entity.DbData;
import com.taldania.api_taldania.orquestador.OrchestratorAPIs;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.PubSecKeyOptions;
import io.vertx.ext.auth.jwt.JWTAuth;
import io.vertx.ext.auth.jwt.JWTAuthOptions;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.CorsHandler;
import io.vertx.ext.web.handler.JWTAuthHandler;
import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.ext.web.openapi.RouterBuilderOptions;
import io.vertx.mssqlclient.MSSQLBuilder;
import io.vertx.mssqlclient.MSSQLConnectOptions;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.PoolOptions;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestApiVerticle extends AbstractVerticle {

    private static final Logger LOG = LoggerFactory.getLogger(RestApiVerticle.class);

    /**
     * Assigned only after the router is built; stop closes this instance.
     */
    HttpServer server;

    /**
     * Created once per start and handed to the handlers through OrchestratorAPIs, so those
     * handlers share one cache.
     */
    private CacheService cacheService;

    @Override
    public void start(Promise<Void> startPromise) {

        // Configuration must load first, because the pool, contract location, JWT key, CORS
        // origins, headers and port all come from it.
        ConfigLoader.load(vertx)
                .onFailure(startPromise::fail)
                .onSuccess(configuration -> {


                    startHttpServerAndAttachRouter(startPromise, configuration);
                });
    }

    private void startHttpServerAndAttachRouter(Promise<Void> startPromise, BrokerConfig configuration) {

        // One pool per verticle, built before the contract is read and shared by every handler
        // registered below.
        final Pool db = createDbPool(configuration.getDb());

        cacheService = new CacheService();


        // Reads the OpenAPI contract from the configured location; a missing or invalid contract
        // fails this future and with it the start.
        RouterBuilder.create(vertx, configuration.getSoft().getOpenapi())

                .flatMap(routerBuilder -> {

                    // A security scheme in the contract with no registered handler is not rejected
                    // at build time. Responses get their Content-Type from the media type the
                    // operation declares.
                    RouterBuilderOptions factoryOptions = new RouterBuilderOptions()
                            .setRequireSecurityHandlers(false)
                            .setMountResponseContentTypeHandler(true);
                    routerBuilder.setOptions(factoryOptions);
                    // Tokens are verified as HS256 with the shared secret from configuration; a
                    // token signed with another key or algorithm is refused.
                    final JWTAuthOptions jwt = new JWTAuthOptions()
                            .addPubSecKey(new PubSecKeyOptions()
                                    .setAlgorithm("HS256")
                                    .setBuffer(configuration.getSoft().getJwtKey()));

                    final JWTAuth provider = JWTAuth.create(vertx, jwt);
                    final JWTAuthHandler handler = JWTAuthHandler.create(provider);
                    // The name must equal the security scheme name in the contract, or operations
                    // that use bearerAuth get no token check.
                    routerBuilder.securityHandler("bearerAuth", handler);


                    // Mounts event-bus services declared through contract extensions, before the
                    // explicit handlers below are attached.
                    routerBuilder.mountServicesFromExtensions();


                    // Handlers must be attached before createRouter, which builds the router from
                    // the operations configured so far.
                    OrchestratorAPIs.allEndPoint(routerBuilder, db, cacheService, vertx, configuration);

                    return Future.succeededFuture(routerBuilder.createRouter());
                })

                .flatMap(openapiRouter -> {

                    final Router router = Router.router(vertx);

                    // Copied into a set because allowedHeaders takes a Set; duplicates in the
                    // configured list collapse.
                    final Set<String> allowedHeaders = new HashSet<>(configuration.getSoft().getHeader());

                    // Registered for every path and ahead of the sub-router, so CORS headers are
                    // added and preflight OPTIONS requests are answered before any API route runs.
                    router.route()
                            .handler(CorsHandler.create()
                                    .addRelativeOrigins(configuration.getSoft().getCors())
                                    .allowedMethods(Set.of(
                                            HttpMethod.GET,
                                            HttpMethod.POST,
                                            HttpMethod.PUT,
                                            HttpMethod.OPTIONS,
                                            HttpMethod.DELETE)
                                    )
                                    .allowedHeaders(allowedHeaders)
                                    .allowCredentials(true)
                            );


                    // Every path that starts with /v1 is handed to the contract router.
                    router.route("/v1*").subRouter(openapiRouter);

                    // Turns failed requests into the JSON bodies built by handleError instead of
                    // the default error response.
                    router.route().failureHandler(this::handleError);


                    // Only the first configured port is used. An empty list throws here, which
                    // fails this step and so the start.
                    server = vertx.createHttpServer(new HttpServerOptions().setPort(configuration.getSoft().getPort().get(0)));
                    server.requestHandler(router);

                    return server.listen().onSuccess(server -> LOG.info("HTTP server started [V1.0.0] on Port {} ", server.actualPort()));
                })
                .onSuccess(server -> startPromise.complete())
                .onFailure(startPromise::fail);
    }

    private Pool createDbPool(DbData myConfig) {

        // Builds the SQL Server connection settings from the db section of the configuration; the
        // connect timeout is in milliseconds.
        MSSQLConnectOptions connectionOptions = new MSSQLConnectOptions()
                .setHost(myConfig.getHost())
                .setPort(myConfig.getPort())
                .setDatabase(myConfig.getDatabase())
                .setUser(myConfig.getUser())
                .setPassword(myConfig.getPassword())
                .setIdleTimeout(10)
                .setConnectTimeout(5000);


        // At most 20 open connections and 50 waiting requests, each waiting at most 30 s. Once the
        // queue is full, further acquisitions fail instead of waiting.
        PoolOptions poolOptions = new PoolOptions()
                .setConnectionTimeout(30000)
                .setConnectionTimeoutUnit(TimeUnit.MILLISECONDS)
                .setIdleTimeout(10)
                .setMaxWaitQueueSize(50)
                .setMaxSize(20);


        return MSSQLBuilder.pool()
                .with(poolOptions)
                .connectingTo(connectionOptions)
                .using(vertx)
                .build();
    }

    /**
     * ctx.statusCode() is -1 when the failure came from an exception rather than ctx.fail(code),
     * and that case maps to 500. Example: a request without a token fails with 401 and gets
     * {"error":"Unauthorized access.","status":401}. A 403 keeps its code but gets the generic
     * message.
     */
    private void handleError(RoutingContext ctx) {

        int statusCode = ctx.statusCode() > 0 ? ctx.statusCode() : 500;

        String message = switch (statusCode) {
            case 401 -> "Unauthorized access.";
            case 400 -> "Error from Payload.";
            case 404 -> "Not Found.";
            default -> "Something went wrong : (";
        };

        sendError(ctx.response(), statusCode, message);
    }


    /**
     * Sends the given status with a two-field JSON body and ends the response, so it can run only
     * once per request.
     */
    private void sendError(HttpServerResponse response, int statusCode, String message) {
        response.setStatusCode(statusCode)
                .putHeader("Content-Type", "application/json")
                .end(new JsonObject()
                        .put("error", message)
                        .put("status", statusCode)
                        .toBuffer());
    }


    @Override
    public void stop(Promise<Void> stopPromise) {
        // Completes the stop promise only after the listening server has closed.
        server.close()
                .onSuccess(server -> stopPromise.complete())
                .onFailure(stopPromise::fail);
    }

}
