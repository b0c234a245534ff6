/*
 * Creates a product from a JSON body. A new uppercase UUID serves as the new tag's id, and a
 * single transaction inserts the tag, links it to a component, then inserts the product pointing
 * at that tag. Three parameter objects are built from the body before the transaction, each
 * holding exactly the placeholder names its SQL uses. The reply carries the product's idx and
 * creation date, taken from the row the product insert outputs.
 */
package com.taldania.api_taldania.api.product.crud;

import com.taldania.api_taldania.api.GenericData;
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

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductCreate implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ProductCreate.class);
    private final Pool Db;

    public ProductCreate(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {


        // The same value goes into the tag id, the component link and the product's id_tag, which
        // keeps the three new rows tied together.
        String tagId = UUID.randomUUID().toString().toUpperCase();
        RequestBody dataIn = context.body();
        // The body must hold title {componentId, keyFrontView, tag {pt, umb, es, en}}, isActive
        // and imageUrl. If title is absent, getJsonObject returns null and the next call throws a
        // NullPointerException.
        JsonObject dataInput = dataIn.asJsonObject();

        JsonObject title = new JsonObject()
                .put("componentId", dataInput.getJsonObject("title").getString("componentId"))
                .put("keyFrontView", dataInput.getJsonObject("title").getString("keyFrontView"));

        JsonObject createProduct = new JsonObject()
                .put("tagId", tagId)
                .put("isActive", dataInput.getBoolean("isActive"))
                .put("imageUrl", dataInput.getString("imageUrl"));


        // Reuses the request's own title.tag object, which already holds pt, umb, es and en, and
        // adds the id, key and active placeholders to it.
        JsonObject createTag = dataInput.getJsonObject("title").getJsonObject("tag")
                .put("id", tagId)
                .put("keyFrontView", title.getString("keyFrontView"))
                .put("active", GenericData.toIntegerFromBoolean(dataInput.getBoolean("isActive")));

        JsonObject addTagFromTranslate = new JsonObject()
                .put("tagId", tagId)
                .put("componentId", title.getString("componentId"))
                .put("active", GenericData.toIntegerFromBoolean(dataInput.getBoolean("isActive")));

        // withTransaction commits only if the whole composed chain succeeds and rolls back
        // otherwise. A failed product insert therefore also undoes the tag and link inserts.
        Db.withTransaction(client ->

                SqlTemplate.forUpdate(client, QueriesProduct.createTag().toString())
                        .mapFrom(TupleMapper.jsonObject())
                        .execute(createTag)
                        .onFailure(DbResponse.errorHandler(context, "Failure to load data user  from db !"))
                        .compose(outInserted -> {

                            return SqlTemplate.forUpdate(client, QueriesProduct.addTagFromComponentTranslation().toString())
                                    .mapFrom(TupleMapper.jsonObject())
                                    .execute(addTagFromTranslate)
                                    .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !"));

                        })

                        .compose(insertTranslate -> {
                            // Uses forQuery rather than forUpdate because the OUTPUT clause
                            // returns a row, and the success handler reads its values.
                            return SqlTemplate.forQuery(client, QueriesProduct.createProduct().toString())
                                    .mapFrom(TupleMapper.jsonObject())
                                    .execute(createProduct)
                                    .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !"));
                        })
        ).onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !"))
                .onSuccess(e -> {
                    // The response is built from the OUTPUT row of the product insert, which
                    // carries idx and createdAt, once all three inserts are committed.
                    sendResponse(e.iterator().next().toJson(), context);
                });
    }

    /**
     * Expects createdAt as an ISO local date-time string, which LocalDateTime.parse requires. The
     * "id" sent back is the numeric idx, not the generated UUID.
     */
    public void sendResponse(JsonObject data, RoutingContext context) {
        JsonObject returnData = new JsonObject()
                .put("id", data.getInteger("idx"))
                .put("createdAt", LocalDateTime.parse(data.getString("createdAt")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));

               context.response()
                       .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                        .end(returnData.toBuffer());
    }
}
