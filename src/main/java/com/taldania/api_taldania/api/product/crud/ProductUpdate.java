/*
 * Updates a product and its tag in one transaction. The path id selects the product by idx, and
 * the body supplies isActive, imageUrl and title {tagId, keyFrontView, tag {pt, umb, en, es}}. Two
 * parameter objects are split from the body to match the placeholders of the two UPDATE
 * statements, and a fixed message is returned when both statements succeed.
 */
package com.taldania.api_taldania.api.product.crud;

import com.taldania.api_taldania.api.product.QueriesProduct;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RequestBody;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductUpdate implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ProductUpdate.class);
    private final Pool Db;

    public ProductUpdate(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {


        String id = context.request().getParam("id");
        int idInPath = Integer.parseInt(id);

        RequestBody dataIn = context.body();
        // The path id overwrites any id field the body carried.
        JsonObject sendData = dataIn.asJsonObject().put("id", idInPath);
        JsonObject productUpdate = new JsonObject()
                .put("id", idInPath)
                .put("isActive", sendData.getBoolean("isActive"))
                .put("imageUrl", sendData.getString("imageUrl"));

        // The tag row is found by the tagId sent in the body, not through the product's id_tag, so
        // the client must send the tag id that belongs to this product. The key is stored under
        // "key" to match the #{key} placeholder.
        JsonObject tagUpdate = sendData.getJsonObject("title").getJsonObject("tag")
                .put("id", sendData.getJsonObject("title").getString("tagId"))
                .put("key", sendData.getJsonObject("title").getString("keyFrontView"));


        // The product row is updated first, then its tag row, in one transaction.
        Db.withTransaction(client ->

                SqlTemplate.forUpdate(client, QueriesProduct.updateProduct().toString())
                        .mapFrom(TupleMapper.jsonObject())
                        .execute(productUpdate)

                .compose(productUpdated -> {
                    // Runs only after the product update succeeds. An update that matches no rows
                    // does not fail the future, so an unknown idx still reaches this step and the
                    // success reply.
                    return SqlTemplate.forUpdate(client, QueriesProduct.updateTagFromInternationalization().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(tagUpdate)
                            .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !"));
                })
        )
                .onFailure(DbResponse.errorHandler(context, "Failure Update data "))
                .onSuccess(update -> {
                    // The reply is the same fixed message whatever the number of rows the updates
                    // changed.
                    JsonObject returnData = new JsonObject().put("message", "Update data Ok");
                    context.response()
                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                            .end(returnData.toBuffer());
                });

    }
}
