/*
 * Handles tag creation by inserting the tag and its component link in one transaction, then
 * replying with the tag's generated idx and creation date. The request body supplies
 * internationalization.tag (the four translations), keyFrontView, componentId and isActive. One
 * parameter object is built for each insert, and the link insert runs only after the tag insert
 * succeeds.
 */
package com.taldania.api_taldania.api.tag.crud;

import com.taldania.api_taldania.api.GenericData;
import com.taldania.api_taldania.api.tag.QueriesTag;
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

import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagCreate implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(TagCreate.class);
    private final Pool Db;

    public TagCreate(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        // These are two separate uppercase UUIDs. tagId is the new tag's key and is reused as the
        // link row's tagId, while compIdSys identifies the component_translate row.
        String tagId = UUID.randomUUID().toString().toUpperCase();
        String compIdSys = UUID.randomUUID().toString().toUpperCase();
        RequestBody dataIn = context.body();
        JsonObject inTag = dataIn.asJsonObject();
        // If the body lacks internationalization or its tag object, getJsonObject returns null and
        // the next statement throws before any database work.
        JsonObject internationalization = inTag.getJsonObject("internationalization");
        // The translations object itself becomes the insert parameters, so its pt, umb, es and en
        // keys fill the matching placeholders next to the added id, keyFrontView and active.
        JsonObject dataSend = internationalization.getJsonObject("tag")
                .put("id", tagId)
                .put("keyFrontView", internationalization.getString("keyFrontView"))
                .put("componentId", internationalization.getString("componentId"))
                .put("active", GenericData.toIntegerFromBoolean(inTag.getBoolean("isActive")));
        JsonObject addTranslate = new JsonObject()
                .put("id", compIdSys)
                .put("tagId", tagId)
                .put("componentId", internationalization.getString("componentId"))
                .put("active", GenericData.toIntegerFromBoolean(inTag.getBoolean("isActive")));


        // withTransaction commits only if the composed future succeeds; if either insert fails,
        // both are rolled back, so no tag is left without its link.
        Db.withTransaction(client ->
                SqlTemplate.forQuery(client, QueriesTag.createTag().toString())
                .mapFrom(TupleMapper.jsonObject())
                .execute(dataSend)
                .onFailure(DbResponse.errorHandler(context, "Failure to load data user  from db !"))
                .compose(outInserted -> {

                    // The response is built from the tag insert's OUTPUT rows, once the link
                    // insert has succeeded too.
                    return SqlTemplate.forUpdate(client, QueriesTag.addTagFromComponentTranslation().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(addTranslate)
                            .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !"))
                            .map(outInserted);

                }))


                // Answered once both inserts are committed.
                .onFailure(DbResponse.errorHandler(context, "Failed Insert data "))
                .onSuccess(tag -> {

                    // The reply's id is the numeric idx from the OUTPUT clause, the value that the
                    // get, update and delete routes take in their path.
                    JsonObject returnData = new JsonObject()
                            .put("id", tag.iterator().next().getInteger("idx"))
                            .put("createdAt", tag.iterator().next().getLocalDate("createdAt").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));

                    context.response()
                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                            .end(returnData.toBuffer());

                });

    }


}
