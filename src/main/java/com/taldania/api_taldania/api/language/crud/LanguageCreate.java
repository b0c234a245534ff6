/*
 * Handles a create request. It adds a new uppercase UUID to the JSON body, inserts the result in a
 * transaction through SqlTemplate, and replies with the generated idx and the creation date.
 * Insert failures go to DbResponse.errorHandler. On success, the reply is built from the row
 * returned by the OUTPUT clause.
 */
package com.taldania.api_taldania.api.language.crud;

import com.taldania.api_taldania.api.language.QueriesLanguage;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageCreate implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger(LanguageCreate.class);

    private final Pool Db;
    public LanguageCreate(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        // The UUID fills the id column, but clients later address the record by idx, which the
        // reply returns under the key "id".
        var id = UUID.randomUUID().toString().toUpperCase();

        var dataIn = context.body();
        // The body must be a JSON object with name, tag, tagRegion and code. put overwrites any id
        // the client sent. TupleMapper.jsonObject maps these keys onto the query's placeholders.
        var lang = dataIn.asJsonObject()
                .put("id", id);

        Db.withTransaction(client -> SqlTemplate.forQuery(client, QueriesLanguage.create().toString())
                .mapFrom(TupleMapper.jsonObject())
                .execute(lang))
                .onFailure(DbResponse.errorHandler(context, "Failed Insert data "))
                .onSuccess(tag -> {

                    // Both values are read from the first row of the insert's result, the one row
                    // produced by the OUTPUT clause, and the date is formatted as day/month/year.
                    var returnData = new JsonObject()
                            .put("id", tag.iterator().next().getInteger("idx"))
                            .put("createdAt",
                                    tag.iterator().next().getLocalDate("createdAt").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));

                    context.response()
                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                            .end(returnData.toBuffer());
                });
    }
}
