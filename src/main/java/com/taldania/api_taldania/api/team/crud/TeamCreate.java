/*
 * Handles a create-team request by writing, in one database transaction, the team, its name and
 * job tags, their links to the team, and their links to a component. The request body supplies the
 * active flag, the image URL, the component id and, for both name and job, a tag object of
 * translations plus a front-view key. Ids are generated up front so every row can reference the
 * others before any insert runs. Once the transaction commits, the team insert's returned idx and
 * creation date are sent back as JSON.
 */
package com.taldania.api_taldania.api.team.crud;

import com.taldania.api_taldania.api.GenericData;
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
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamCreate implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(TeamCreate.class);
    private final Pool Db;

    public TeamCreate(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        // Uppercase random UUIDs for the team and its two tags; the link rows and translation rows
        // below refer to these same values.
        var id = UUID.randomUUID().toString().toUpperCase();
        var tagId = UUID.randomUUID().toString().toUpperCase();
        var tagId2 = UUID.randomUUID().toString().toUpperCase();
        RequestBody dataIn = context.body();
        final JsonObject dataInput = dataIn.asJsonObject();
        final JsonObject createTeam = new JsonObject()
                .put("id", id)
                .put("isActive", dataInput.getBoolean("isActive"))
                .put("imageUrl", dataInput.getString("imageUrl"));

        // The request's name.tag object itself gets the id, key and active flag added, since put
        // returns the same object. That object then becomes the insert parameters for the tag
        // query.
        final JsonObject createTag = dataInput.getJsonObject("name")
                .getJsonObject("tag").put("id", tagId)
                .put("keyFrontView", dataInput.getJsonObject("name").getString("keyFrontView"))
                .put("active", 1);


        final JsonObject createTag2 = dataInput.getJsonObject("job")
                .getJsonObject("tag").put("id", tagId2)
                .put("keyFrontView", dataInput.getJsonObject("job").getString("keyFrontView"))
                .put("active", 1);

        final JsonArray tagList = new JsonArray();
        tagList.add(createTag);
        tagList.add(createTag2);

        // Two link rows tie the team's string id to each tag id, with active set to 1.
        final JsonObject teamTag0 = new JsonObject()
                .put("idTeam", id)
                .put("tagId", tagId)
                .put("isActive", 1);

        final JsonObject teamTag1 = new JsonObject()
                .put("idTeam", id)
                .put("tagId", tagId2)
                .put("isActive", 1);

        // Each tag is also tied to the request's componentId; the team's boolean active flag is
        // turned into an integer for this row.
        final JsonObject addTagFromTranslate = new JsonObject()
                .put("id", UUID.randomUUID().toString().toUpperCase())
                .put("tagId", tagId)
                .put("componentId", dataInput.getString("componentId"))
                .put("active", GenericData.toIntegerFromBoolean(dataInput.getBoolean("isActive")));
        final JsonObject addTagFromTranslate2 = new JsonObject()
                .put("id", UUID.randomUUID().toString().toUpperCase())
                .put("tagId", tagId2)
                .put("componentId", dataInput.getString("componentId"))
                .put("active", GenericData.toIntegerFromBoolean(dataInput.getBoolean("isActive")));

        final JsonArray transList = new JsonArray();
        transList.add(addTagFromTranslate);
        transList.add(addTagFromTranslate2);

        // These inserts are queued in turn on the transaction's connection, so a failed one rolls
        // back the rest, and the response waits for all of them.
        Db.withTransaction(client -> {
            final List<Future<?>> inserts = new ArrayList<>();
            tagList.forEach(item -> {
                // Only JsonObject entries are inserted; the pattern test also casts them for
                // execute.
                if (item instanceof JsonObject tag) {
                    inserts.add(SqlTemplate
                            .forUpdate(client, QueriesGeneric.createTag().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(tag)
                            .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !")));
                }
            });

            transList.forEach(item -> {
                if (item instanceof JsonObject translate) {
                    inserts.add(SqlTemplate
                            .forUpdate(client, QueriesGeneric.addTagFromComponentTranslation().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(translate)
                            .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !")));
                }
            });

            // The response is sent from this insert's OUTPUT row, with the generated idx and
            // createdAt.
            final Future<RowSet<Row>> team = SqlTemplate
                    .forQuery(client, QueriesTeam.createTeam().toString())
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(createTeam);
            // Adding the team future to the list makes the Future.all below wait for it as well.
            inserts.add(team);

            // Links both tags to the team by its string id, not its idx. Reads pair the rows by link
            // idx, so the job link is inserted only once the name link is.
            var teamTags = SqlTemplate
                    .forQuery(client, QueriesTeam.createTeamTags().toString())
                    .mapFrom(TupleMapper.jsonObject());
            inserts.add(teamTags
                    .execute(teamTag0)
                    .compose(first -> teamTags.execute(teamTag1))
                    .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !")));
            // Future.all succeeds only when every insert succeeds. It is then mapped to the team
            // insert's OUTPUT rows, so withTransaction commits and hands those rows on; any
            // failure rolls the transaction back.
            return Future.all(inserts).map(all -> team.result());
        }).onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !"))
                .onSuccess(e -> this.sendResponse(e.iterator().next().toJson(), context));
    }

    /**
     * The reply's id is the numeric idx, which the get-by-id, update and delete handlers take as
     * their path id. createdAt arrives as an ISO date-time string and is reformatted as
     * day/month/year.
     */
    public void sendResponse(JsonObject data, RoutingContext context) {
        var returnData = new JsonObject()
                .put("id", data.getInteger("idx"))
                .put("createdAt", LocalDateTime.parse(data.getString("createdAt")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));

        context.response()
                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                .end(returnData.toBuffer());
    }
}
