/*
 * Updates a team, matched by the numeric idx in the path, together with the translations of its
 * name and job tags, all in one transaction. For both name and job, the body must carry the tagId
 * and keyFrontView as the read endpoints return them, plus a tag object of translations. A fixed
 * JSON message is sent after the transaction commits.
 */
package com.taldania.api_taldania.api.team.crud;

import com.taldania.api_taldania.api.QueriesGeneric;
import com.taldania.api_taldania.api.team.QueriesTeam;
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

public class TeamUpdate implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(TeamUpdate.class);
    private final Pool Db;

    public TeamUpdate(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        final String id = context.request().getParam("id");
        // A non-numeric path id throws NumberFormatException before any database work.
        final int idInPath = Integer.parseInt(id);
        final RequestBody dataIn = context.body();
        final JsonObject dataInput = dataIn.asJsonObject();
        // The idx from the path binds #{id} in the team update, along with the active flag and
        // image URL from the body.
        final JsonObject updateTeam = new JsonObject()
                .put("id", idInPath)
                .put("isActive", dataInput.getBoolean("isActive"))
                .put("imageUrl", dataInput.getString("imageUrl"));

        // Reuses the request's name.tag object as the update parameters, adding the existing tag
        // id and putting the front-view key under the name key rather than keyFrontView as on
        // create.
        final JsonObject updateTag1 = dataInput.getJsonObject("name")
                .getJsonObject("tag").put("id", dataInput.getJsonObject("name").getString("tagId"))
                .put("key", dataInput.getJsonObject("name").getString("keyFrontView"))
                .put("active", 1);


        final JsonObject updateTag2 = dataInput.getJsonObject("job")
                .getJsonObject("tag").put("id", dataInput.getJsonObject("job").getString("tagId"))
                .put("key", dataInput.getJsonObject("job").getString("keyFrontView"))
                .put("active", 1);


        final JsonArray tagList = new JsonArray();
        tagList.add(updateTag1);
        tagList.add(updateTag2);

        // Tag updates run in the same transaction as the team row update.
        Db.withTransaction(client -> {
            final List<Future<?>> updates = new ArrayList<>();
            tagList.forEach(item -> {
                // Non-object entries are skipped; both built tags are objects, so two tag updates
                // are queued.
                if (item instanceof JsonObject nowTag) {
                    updates.add(SqlTemplate.forUpdate(client, QueriesGeneric.updateTagFromInternationalization().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(nowTag)
                            .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !")));
                }
            });

            // The reply is sent once the team row and both tags are updated.
            updates.add(SqlTemplate
                    .forQuery(client, QueriesTeam.updateTeam().toString())
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(updateTeam));
            // Future.all fails as soon as any update fails, which rolls back the transaction;
            // otherwise withTransaction commits.
            return Future.all(updates);
        }).onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !"))
                .onSuccess(update -> {
                    JsonObject returnData = new JsonObject()
                            .put("message", "Update data Ok");
                    context.response()
                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                            .end(returnData.toBuffer());
                });
    }
}
