/*
 * Updates a goal, given by its numeric idx in the path, and its name and description tags from a
 * JSON body. It builds one parameter object per statement and runs both tag updates and the goal
 * update in one transaction. It replies with a fixed message after commit. The tags keep their
 * existing ids, taken from the body.
 */
package com.taldania.api_taldania.api.goals.crud;

import com.taldania.api_taldania.api.QueriesGeneric;
import com.taldania.api_taldania.api.goals.QueriesGoals;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RequestBody;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalsUpdate implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(GoalsUpdate.class);
    private final Pool Db;

    public GoalsUpdate(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        String id = context.request().getParam("id");
        // A non-numeric id makes parseInt throw before any database work.
        int idInPath = Integer.parseInt(id);

        RequestBody dataIn = context.body();
        // The body must hold isActive, and name and description objects, each of which has tagId,
        // keyFrontView and a tag object.
        JsonObject dataInput = dataIn.asJsonObject();

        // goals body
        JsonObject goalsUpdate = new JsonObject()
                .put("id", idInPath)
                .put("isActive", dataInput.getBoolean("isActive"));


        // Update tag name
        JsonObject updateTag1 = dataInput.getJsonObject("name")
                .getJsonObject("tag")
                .put("id", dataInput
                        .getJsonObject("name").getString("tagId"))
                .put("key", dataInput
                        .getJsonObject("name").getString("keyFrontView")).put("active", 1);


        // Update tag description
        JsonObject updateTag2 = dataInput.getJsonObject("description")
                .getJsonObject("tag")
                .put("id", dataInput
                        .getJsonObject("description").getString("tagId"))
                .put("key", dataInput
                        .getJsonObject("description").getString("keyFrontView"))
                .put("active", 1);

        // Both tag parameter objects are the body's own nested tag objects, extended in place with
        // the tag's id, its key under the name key, and active 1. The name tag comes first, then
        // the description tag.
        JsonArray tagList = new JsonArray();
        tagList.add(updateTag1);
        tagList.add(updateTag2);

        // execute Query update Tag
        Db.withTransaction(client -> {
            List<Future<?>> updates = new ArrayList<>();
            tagList.forEach(item -> {
                // Tag updates are queued on the transaction's connection before the goal update
                // below, and the answer waits for all of them.
                if (item instanceof JsonObject tag) {
                    updates.add(SqlTemplate
                            .forUpdate(client, QueriesGeneric.updateTagFromInternationalization().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(tag)
                            .onFailure(DbResponse.errorHandler(context, "Fail to update Tag !")));

                }
            });


            // execute Query update Goals section
            updates.add(SqlTemplate
                    .forQuery(client, QueriesGoals.update().toString())
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(goalsUpdate));
            // Future.all fails as soon as any update fails, and withTransaction then rolls back
            // all of them. An idx that matches no goal makes the goal update change no rows, which
            // is not a failure, so the tag updates still commit.
            return Future.all(updates);
        }).onFailure(DbResponse.errorHandler(context, "Fail to Update Entity !"))
                .onSuccess(update -> {
                    // response
                    JsonObject returnData = new JsonObject()
                            .put("message", "Update data Ok");
                    // Sent once the goal and both tag updates are committed.
                    context.response()
                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                            .end(returnData.toBuffer());

                });
    }
}
