/*
 * Returns every language record, ordered by idx, as a JSON object holding size and items. It takes
 * a connection from the pool, begins a transaction on it, runs the plain select, converts the row
 * set with EntityLanguage.getAll, and writes the response. Errors at either level are passed to
 * DbResponse.errorHandler.
 */
package com.taldania.api_taldania.api.language.crud;

import com.taldania.api_taldania.api.language.EntityLanguage;
import com.taldania.api_taldania.api.language.QueriesLanguage;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageGetAll implements Handler<RoutingContext>{

    private static final Logger LOG = LoggerFactory.getLogger(LanguageGetAll.class);

    private final Pool Db;

    public LanguageGetAll(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        // The onComplete is chained after begin and the query, so the connection goes back to the
        // pool whether the query succeeds or fails. The outer onFailure covers a failure to obtain
        // a connection, where no inner handler is attached.
        Db
                .getConnection()
                .flatMap(conn ->
                        conn.begin()
                                .flatMap(tx ->

                                        conn.query(QueriesLanguage.getAll().toString())
                                                .execute()
                                                .flatMap(result ->
                                                        Future.succeededFuture(EntityLanguage.getAll(result, true)))
                                                .onFailure(DbResponse.errorHandler(context,"Failure to read all Language!"))
                                                .onSuccess(data -> context
                                                        .response()
                                                        .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                                        .end(data.toBuffer())
                                                )
                                )
                                // Give the connection back to the pool
                                .onComplete(ar -> conn.close())

                ).onFailure(DbResponse.errorHandler(context,"Failure to read all Language!"));

    }
}
