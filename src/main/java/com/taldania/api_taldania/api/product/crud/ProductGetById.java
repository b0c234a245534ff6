/*
 * Returns one product by the numeric id in the path. It runs QueriesProduct.getById on the pool
 * and writes either the object from EntityProduct.getById or, when no row matches, a {"result": 0,
 * "message": ...} body.
 */
package com.taldania.api_taldania.api.product.crud;

import com.taldania.api_taldania.api.product.EntityProduct;
import com.taldania.api_taldania.api.product.QueriesProduct;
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

public class ProductGetById implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger(ProductGetById.class);
    private final Pool Db;

    public ProductGetById(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        String id = context.request().getParam("id");
        // A missing or non-numeric id makes parseInt throw a NumberFormatException before the
        // query runs.
        int pathId = Integer.parseInt(id);

        // With the pool passed directly, SqlTemplate borrows and releases a connection for this
        // single query, with no transaction. The singleton map supplies #{id}.
        SqlTemplate.forQuery(Db, QueriesProduct.getById().toString())
                .execute(Collections.singletonMap("id", pathId))
                .onFailure(DbResponse.errorHandler(context, "Failed to read entity for Id: " + pathId))
                .onSuccess(res -> {

                    // This check has to come before EntityProduct.getById, which reads the first
                    // row unconditionally. The not-found reply keeps the default success status.
                    if (res.rowCount() == 0) {
                        JsonObject message = new JsonObject().put("result", 0).put("message", "Not data Found!");
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(message.toBuffer());
                    } else {
                        JsonObject data = EntityProduct.getById(res);
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(data.toBuffer());
                    }
                });

    }
}
