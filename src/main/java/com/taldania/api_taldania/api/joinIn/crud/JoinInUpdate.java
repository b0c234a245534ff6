/*
 * Updates an entry named by its integer idx. The title and description tag texts go through the
 * shared internationalization update, and the entry's active flag and image URL go to join_in. All
 * three statements run in one transaction, and the reply is a fixed message sent after commit.
 */
package com.taldania.api_taldania.api.joinIn.crud;

import com.taldania.api_taldania.api.QueriesGeneric;
import com.taldania.api_taldania.api.joinIn.QueriesJoinIn;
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

public class JoinInUpdate implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger(JoinInUpdate.class);

    private final Pool Db;

    public JoinInUpdate(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        String id = context.request().getParam("id");
        // A non-numeric path id throws here, before any database work.
        int idInPath = Integer.parseInt(id);
        RequestBody dataIn = context.body();
        JsonObject dataInput = dataIn.asJsonObject();

        // Its keys match the placeholders of the join_in update statement.
        JsonObject joinInUpdate = new JsonObject()
                .put("id", idInPath)
                .put("isActive", dataInput.getBoolean("isActive"))
                .put("imageUrl", dataInput.getString("imageUrl"));

        // The tag id comes from the body's title.tagId, not from a lookup by entry, so the client
        // must send back the ids it was given; the key travels as "key" here, not as
        // "keyFrontView" as it does in create.
        JsonObject updateTag1 = dataInput.getJsonObject("title").getJsonObject("tag")
                .put("id", dataInput.getJsonObject("title").getString("tagId"))
                .put("key", dataInput.getJsonObject("title").getString("keyFrontView"))
                .put("active", 1);

        // Same shape as the title update, built from the description object; active is again fixed
        // at 1.
        JsonObject updateTag2 = dataInput.getJsonObject("description").getJsonObject("tag")
                .put("id", dataInput.getJsonObject("description").getString("tagId"))
                .put("key", dataInput.getJsonObject("description").getString("keyFrontView"))
                .put("active", 1);

        JsonArray tagList = new JsonArray();
        tagList.add(updateTag1);
        tagList.add(updateTag2);

        // The tag updates and the entry update run in one transaction, and the response waits
        // for all of them.
        Db.withTransaction(client -> {
            List<Future<?>> updates = new ArrayList<>();
            // Each tag update runs on the transaction's connection and reports its own failure.
            tagList.forEach(item -> {
                if (item instanceof JsonObject tag) {
                    updates.add(SqlTemplate
                            .forUpdate(client, QueriesGeneric.updateTagFromInternationalization().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(tag)
                            .onFailure(DbResponse.errorHandler(context, "Fail to update Tag !")));
                }
            });

            // This update has no handler of its own, so its failure reaches only the outer one.
            updates.add(SqlTemplate
                    .forQuery(client, QueriesJoinIn.updateJoin().toString())
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(joinInUpdate));
            // Any failed update fails Future.all and rolls back the transaction; success commits
            // it before the reply is sent.
            return Future.all(updates);
        }).onFailure(DbResponse.errorHandler(context, "Fail to Update Entity !"))
                .onSuccess(update -> {
                    JsonObject returnData = new JsonObject()
                            .put("message", "Update data Ok");

                    context
                            .response()
                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                            .end(returnData.toBuffer());
                });
    }
}
