/*
 * Reads one language record by the numeric idx in the "id" path parameter, running the
 * parameterised select directly on the pool through SqlTemplate. A database failure goes to
 * DbResponse.errorHandler with the id in the message. An empty result gets a JSON notice with
 * result 0. Otherwise the first row is returned as a single object via EntityLanguage.getAll with
 * isList false.
 */
package com.taldania.api_taldania.api.language.crud;

import com.taldania.api_taldania.api.language.EntityLanguage;
import com.taldania.api_taldania.api.language.QueriesLanguage;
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

public class LanguageGetById implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger(LanguageGetById.class);

    private final Pool Db;

    public LanguageGetById(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        var id = context.request().getParam("id");

        // parseInt throws NumberFormatException for a non-numeric id before the query runs. For
        // example, "7" becomes 7 and fills #{id}.
        int pathId = Integer.parseInt(id);


        // The singleton map supplies the one named parameter. Running on the Pool borrows and
        // returns a connection for this query, so no connection is opened or closed here.
        SqlTemplate.forQuery(Db, QueriesLanguage.getById().toString())
                .execute(Collections.singletonMap("id", pathId))
                .onFailure(DbResponse.errorHandler(context, "Failed to read entity for Id: " + pathId))
                .onSuccess(res -> {
                    // This check must come before EntityLanguage.getAll, which reads item 0 when
                    // isList is false. The not-found notice is sent with the default 200 status.
                    if (res.rowCount() == 0) {
                        var message = new JsonObject()
                                .put("result", 0)
                                .put("message", "Not data Found!");
                        context
                                .response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(message.toBuffer());
                    } else {
                        var data = EntityLanguage.getAll(res, false);
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(data.toBuffer());
                    }
                });

    }
}
