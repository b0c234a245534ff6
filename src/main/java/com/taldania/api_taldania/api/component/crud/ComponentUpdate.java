/*
 * Updates one component inside a transaction. The JSON body plus the numeric id from the path are
 * bound by field name onto the named parameters of QueriesComponent.updateComponent(). Success is
 * answered with a fixed confirmation message, and failures go to DbResponse's error handler.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentUpdate extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ComponentUpdate.class);
    private final Pool Db;
    public ComponentUpdate(Pool db) {
        Db = db;
    }
    @Override
    public void handle(RoutingContext context) {
        String id = context.request().getParam("id");
        int idInPath=Integer.parseInt(id);

        RequestBody dataIn= context.body();
        // put replaces any id already in the body, so the path decides which row changes; for
        // example, path 7 with body id 9 binds 7.
        JsonObject sendData = dataIn.asJsonObject()
                                        .put("id",idInPath);

        // withTransaction commits only if the update succeeds; otherwise it rolls back and
        // onFailure runs.
        Db.withTransaction(client ->
                        SqlTemplate
                                .forUpdate(client, QueriesComponent.updateComponent().toString())
                                .mapFrom(TupleMapper.jsonObject())
                                .execute(sendData))
                .onFailure(DbResponse.errorHandler(context,"Failure Update data "))
                .onSuccess(update -> {
                    // The affected-row count is not read, so an id that matches no row still
                    // receives this confirmation.
                    JsonObject returnData  = new JsonObject()
                            .put("message", "Update data Ok");
                    context.response()
                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                            .end(returnData.toBuffer());
                });
    }
}
