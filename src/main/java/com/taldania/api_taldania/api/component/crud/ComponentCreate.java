/*
 * Inserts a component from the JSON request body inside a transaction and answers with the new id
 * and creation date. TupleMapper.jsonObject binds the body's fields by name onto the named
 * parameters of QueriesComponent.create(), so the body keys must match that query's parameters.
 * The insert query must return a row holding idx and createdAt, which are read back after commit.
 */
package com.taldania.api_taldania.api.component.crud;

import com.taldania.api_taldania.api.component.QueriesComponent;
import com.taldania.api_taldania.config.db.DbResponse;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentCreate extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ComponentCreate.class);
    private final Pool Db;

    public ComponentCreate(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        RequestBody dataIn= context.body();
        JsonObject inComponent = dataIn.asJsonObject();
        // withTransaction commits when the inner future succeeds and rolls back when it fails, so
        // a failed insert leaves no row behind.
        Db.withTransaction(client ->
                        SqlTemplate
                                .forQuery(client, QueriesComponent.create().toString())
                                .mapFrom(TupleMapper.jsonObject())
                                .execute(inComponent))
                                .onFailure(DbResponse.errorHandler(context,"Failed Insert data "))
                                // Answered once the insert is committed.
                                .onSuccess(data -> {

                                    // Each iterator() call starts again at the first row, so both
                                    // reads take the same row, and an empty result would make
                                    // next() throw. createdAt is read as a LocalDate, so the reply
                                    // carries only day/month/year with slashes and no time.
                                    JsonObject returnData  = new JsonObject()
                                            .put("id", data.iterator().next().getInteger("idx"))
                                            .put("createdAt", data.iterator().next().getLocalDate("createdAt").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
                                    context.response()
                                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                            .end(returnData.toBuffer());
                                });

    }
}
