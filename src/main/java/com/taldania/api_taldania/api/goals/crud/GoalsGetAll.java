/*
 * Reads every goal with its name and description tags and answers with {size, items}, as built by
 * EntityGoals in list mode.
 */
package com.taldania.api_taldania.api.goals.crud;

import com.taldania.api_taldania.api.goals.EntityGoals;
import com.taldania.api_taldania.api.goals.QueriesGoals;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalsGetAll implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(GoalsGetAll.class);
    private final Pool Db;

    public GoalsGetAll(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        // The query runs on a connection taken from the pool, with a transaction begun on it.
        // Failures to get the connection or to begin reach the outer error handler. A failed
        // query, or an exception thrown by EntityGoals inside flatMap, fails the inner future and
        // is answered there. The connection is closed in either case.
        Db.getConnection()
                .flatMap(conn -> conn.begin()
                        .flatMap(tx -> conn
                                .query(QueriesGoals.getAll().toString())
                                .execute()
                                .flatMap(result -> Future.succeededFuture(EntityGoals.getAll(result, true)))
                                .onFailure(DbResponse.errorHandler(context, "Failure to read all Goals !"))
                                .onSuccess(data -> context.response()
                                        .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                        .end(data.toBuffer())))
                        // give the connection back to the pool
                        .onComplete(ar -> conn.close()))
                .onFailure(DbResponse.errorHandler(context, "Failure to read all Goals !"));


    }

}
