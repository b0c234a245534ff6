/*
 * Reads one goal by the numeric idx in the path and answers with that goal's JSON, or with a
 * result 0 message when no rows come back.
 */
package com.taldania.api_taldania.api.goals.crud;

import com.taldania.api_taldania.api.goals.EntityGoals;
import com.taldania.api_taldania.api.goals.QueriesGoals;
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

public class GoalsGetById implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(GoalsGetById.class);
    private final Pool Db;

    public GoalsGetById(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        String id = context.request().getParam("id");
        // A non-numeric id makes parseInt throw before the query runs.
        int pathId = Integer.parseInt(id);

        // The template runs on the pool itself, which lends a connection for this one query. With
        // no mapFrom, it takes its parameters as a map, which here holds only id.
        SqlTemplate
                .forQuery(Db, QueriesGoals.getById().toString())
                .execute(Collections.singletonMap("id", pathId))
                .onFailure(DbResponse.errorHandler(context, "Failed to read entity for Id: " + pathId))
                .onSuccess(res -> {

                    // No rows means no goal has this idx or the goal has no tag links, and this is
                    // answered as an ordinary JSON body, not an error. The check also keeps
                    // EntityGoals from being asked for the first of zero goals.
                    if (res.rowCount() == 0) {
                        JsonObject message = new JsonObject()
                                .put("result", 0).put("message", "Not data Found!");
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(message.toBuffer());

                    } else {

                        JsonObject data = EntityGoals.getAll(res, false);
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON).end(data.toBuffer());
                    }


                });
    }
}
