/*
 * Returns every product with its tag as {"size", "items"} JSON. It borrows a connection from the
 * pool, begins a transaction and runs QueriesProduct.getAll. The rows are turned into JSON by
 * EntityProduct.getAll and written to the response, and the connection is then closed whatever the
 * outcome.
 */
package com.taldania.api_taldania.api.product.crud;

import com.taldania.api_taldania.api.product.EntityProduct;
import com.taldania.api_taldania.api.product.QueriesProduct;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductGetAll implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ProductGetAll.class);
    private final Pool Db;

    public ProductGetAll(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        // If no connection can be obtained, the outer onFailure reports it. Query and conversion
        // failures are reported by the inner onFailure.
        Db.getConnection().flatMap(conn ->
                conn.begin()
                        .flatMap(tx ->
                                conn
                                        .query(QueriesProduct.getAll().toString())
                                        .execute()
                                        .flatMap(result -> Future.succeededFuture(EntityProduct.getAll(result)))
                                        .onFailure(DbResponse.errorHandler(context, "Failure to read all Products!"))
                                        .onSuccess(data ->
                                                context.response()
                                                        .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                                        .end(data.toBuffer())
                                         )
                        )
                        // Give the connection back to the pool
                        .onComplete(ar -> conn.close())
        ).onFailure(DbResponse.errorHandler(context, "Failure to read all Products!"));

    }
}
