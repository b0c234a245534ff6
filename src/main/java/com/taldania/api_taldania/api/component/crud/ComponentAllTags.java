/*
 * Answers a request for every tag linked to one component. The componentId path parameter is bound
 * as the named parameter id of a templated query. Matching rows are turned into JSON by
 * EntityComponent, and an empty result is replaced by GenericData's no-data object. Both outcomes
 * end the response with a JSON content type, while database errors go to DbResponse's shared error
 * handler.
 */
package com.taldania.api_taldania.api.component.crud;

import com.taldania.api_taldania.api.GenericData;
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

public class ComponentAllTags extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ComponentAllTags.class);
    private final Pool Db;
    private static final String KEY = "getAllTagComponentById";

    public ComponentAllTags(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        // The id stays a string and is bound exactly as received, without being parsed to a
        // number.
        String idComponent =  context.request().getParam("componentId");
        SqlTemplate
                .forQuery(Db, QueriesComponent.getAllTagFromComponent().toString())
                .execute(Collections.singletonMap("id", idComponent))
                .onFailure(DbResponse.errorHandler(context,"Failed to read entity for Id: " + idComponent))
                .onSuccess(res -> {
                    // Zero rows is answered with a normal response rather than an error status, so
                    // callers must read the body to tell "no tags" apart from real data.
                    if (res.rowCount() == 0) {
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(GenericData.NoFoundData().toBuffer());
                    } else {
                        JsonObject data = EntityComponent.GetAllTagFromComponent(res);
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(data.toBuffer());
                    }
                });
    }
}
