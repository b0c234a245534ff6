/*
 * Reads one entry by the integer idx in the path and replies with it as a single JSON object. The
 * query runs on the pool directly, with no explicit transaction. When nothing matches it replies
 * with result 0 and a message instead of calling the entity builder.
 */
package com.taldania.api_taldania.api.joinIn.crud;

import com.taldania.api_taldania.api.joinIn.EntityJoinIn;
import com.taldania.api_taldania.api.joinIn.QueriesJoinIn;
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

public class JoinInGetById implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger( JoinInGetById.class );

    private final Pool Db;

    public JoinInGetById(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        String id = context.request().getParam("id");
        // A non-numeric id throws here, before the query is issued.
        int pathId = Integer.parseInt(id);

        // The map key "id" fills the #{id} placeholder, so no tuple mapper is needed.
        SqlTemplate
                .forQuery(Db, QueriesJoinIn.getById().toString())
                .execute(Collections.singletonMap("id", pathId))
                .onFailure(DbResponse.errorHandler(context, "Failed to read entity for Id: " + pathId))
                .onSuccess(res -> {
                    // This guard is required because single mode in EntityJoinIn reads the first
                    // entry and would throw on an empty result; the not-found reply keeps the
                    // default status.
                    if (res.rowCount() == 0) {
                        JsonObject message = new JsonObject()
                                .put("result", 0)
                                .put("message", "Not data Found!");
                        context
                                .response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(message.toBuffer());
                    } else {

                        // Single mode returns the first paired entry, with title and description;
                        // it relies on the query's link-idx order.
                        JsonObject data = EntityJoinIn.getAll(res, false);

                        context
                                .response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(data.toBuffer());
                    }
                });
    }
}
