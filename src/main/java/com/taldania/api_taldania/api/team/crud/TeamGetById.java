/*
 * Reads one team by the numeric idx in the request path and replies with that team's JSON object,
 * or with a not-found message when no rows match.
 */
package com.taldania.api_taldania.api.team.crud;

import com.taldania.api_taldania.api.team.EntityTeam;
import com.taldania.api_taldania.api.team.QueriesTeam;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamGetById implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(TeamGetById.class);
    private final Pool Db;

    public TeamGetById(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        String id = context.request().getParam("id");
        // A non-numeric path id throws NumberFormatException before the query is sent.
        int pathId = Integer.parseInt(id);
        // Runs straight on the pool without a transaction; the singleton map supplies the #{id}
        // placeholder.
        SqlTemplate.forQuery(Db, QueriesTeam.getById().toString())
                .execute(Collections.singletonMap("id", pathId))
                .onFailure(DbResponse.errorHandler(context, "Failed to read entity for Id: " + pathId))
                .onSuccess(res -> {
                    // Zero rows is not treated as a failure: the not-found body goes out with the
                    // default status and result 0.
                    if (res.rowCount() == 0) {
                        JsonObject message = new JsonObject()
                                .put("result", 0)
                                .put("message", "Not data Found!");
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(message.toBuffer());
                    } else {
                        // With isList false, only the first team built from the rows is returned.
                        final JsonObject data = EntityTeam.getAll(res, false);
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(data.toBuffer());
                    }
                });
    }
}
