/*
 * Reads every team with its name and job tags and replies with a JSON object holding the team
 * count and the team list.
 */
package com.taldania.api_taldania.api.team.crud;

import com.taldania.api_taldania.api.team.EntityTeam;
import com.taldania.api_taldania.api.team.QueriesTeam;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamGetAll implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(TeamGetAll.class);
    private final Pool Db;

    public TeamGetAll(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        // Borrows a connection, begins a transaction on it and runs the joined read;
        // EntityTeam.getAll shapes the rows in list mode and the result is sent as the response.
        // The connection is closed whether begin or the read succeeds or fails, and the outer
        // failure handler covers failing to get a connection.
        Db.getConnection()
                .flatMap(conn -> conn.begin()
                        .flatMap(tx -> conn.query(QueriesTeam.getAll().toString())
                                .execute()
                                .flatMap(result -> Future
                                        .succeededFuture(EntityTeam.getAll(result, true)))
                                .onFailure(DbResponse.errorHandler(context, "Failure to read all Teams !"))
                                .onSuccess(data -> context.response()
                                        .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                        .end(data.toBuffer())))
                        // Return the connection to the pool once the read is done
                        .onComplete(done -> conn.close()))
                .onFailure(DbResponse.errorHandler(context, "Failure to read all Teams !"));
    }


}
