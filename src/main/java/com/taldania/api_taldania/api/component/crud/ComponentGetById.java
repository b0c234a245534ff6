/*
 * Looks up one component by the numeric id path parameter and returns it as JSON. The id is bound
 * as the named parameter id of QueriesComponent.getById(). A non-empty result is converted by
 * EntityComponent.GetById, and an empty one gets an inline object with result 0 and a message.
 * Database errors go to DbResponse's error handler with the id in the message.
 */
package com.taldania.api_taldania.api.component.crud;

import com.taldania.api_taldania.api.component.EntityComponent;
import com.taldania.api_taldania.api.component.QueriesComponent;
import com.taldania.api_taldania.config.db.DbResponse;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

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

public class ComponentGetById extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ComponentGetById.class);
    private final Pool Db;
    public ComponentGetById(Pool db) {
        Db = db;
    }
    @Override
    public void handle(RoutingContext context) {
        String id = context.request().getParam("id");
        // Parsing first means an id such as "abc" throws before the query, while "42" is bound as
        // the integer 42.
        int pathId=Integer.parseInt(id);
        SqlTemplate
                .forQuery(Db, QueriesComponent.getById().toString())
                .execute(Collections.singletonMap("id", pathId))
                .onFailure(DbResponse.errorHandler(context,"Failed to read entity for Id: " + pathId))
                .onSuccess(res -> {
                    // No match is answered with the default 200 status and the same inline body
                    // shape that ComponentAllTagsByCodeLang uses.
                    if (res.rowCount() == 0) {
                        JsonObject message = new JsonObject()
                                .put("result", 0)
                                .put("message", "Not data Found!");
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(message.toBuffer());
                    } else {
                        JsonObject tag = EntityComponent.GetById(res);
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(tag.toBuffer());
                    }
                });
    }
}
