package com.taldania.api_taldania.api.joinIn.crud;

import com.taldania.api_taldania.api.joinIn.EntityJoinIn;
import com.taldania.api_taldania.api.joinIn.QueriesJoinIn;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinInGetAll implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger( JoinInGetAll.class );

    private final Pool Db;

    public JoinInGetAll(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        // Borrows a connection and begins a transaction on it; the query runs on that same
        // connection.
        Db
                .getConnection()
                .flatMap(conn -> conn
                        .begin()
                        .flatMap(tx -> conn
                                        .query(QueriesJoinIn.getAll().toString())
                                        .execute()
                                        .flatMap(result -> {
                                            // List mode wraps the entries as size plus items; rows
                                            // arrive ordered by entry, then by link idx, as the
                                            // pairing needs.
                                            JsonObject joinInAllEntity = EntityJoinIn.getAll(result, true );
                                            // A failure in the query or in the shaping step goes
                                            // to the inner error handler, and the connection is
                                            // still closed afterwards.
                                            return Future.succeededFuture(joinInAllEntity);
                                        })
                                        .onFailure(DbResponse.errorHandler(context, "Failure to read all Teams !"))
                                        .onSuccess(data -> {
                                                    // Sent only when the query and the shaping both
                                                    // succeeded.
                                                    context
                                                            .response()
                                                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                                            .end(data.toBuffer());
                                                }))
                        // Give the connection back to the pool
                        .onComplete(ar -> conn.close()))
                .onFailure(DbResponse.errorHandler(context, "Failure to read all Teams !"));
    }
}
