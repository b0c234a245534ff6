/*
 * Creates a goal with a name tag and a description tag from a JSON request body. It makes UUIDs
 * for the goal and both tags and builds a parameter object for each statement. It then runs all of
 * them in one transaction: two tag inserts, two component-translation rows, the goal insert and
 * the two goal-tag links. The reply holds the new goal's numeric idx and its creation date as
 * day/month/year.
 */
package com.taldania.api_taldania.api.goals.crud;

import com.taldania.api_taldania.api.GenericData;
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

public class GoalsCreate implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(GoalsCreate.class);
    private final Pool Db;

    public GoalsCreate(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        // Ids are made here rather than by the database, so the tag, translation and link rows can
        // all refer to them before any insert has run.
        String id = UUID.randomUUID().toString().toUpperCase();
        String tagId = UUID.randomUUID().toString().toUpperCase();
        String tagId2 = UUID.randomUUID().toString().toUpperCase();

        RequestBody dataIn = context.body();
        // The body must be a JSON object with isActive, componentId, and name and description
        // objects, each of which holds keyFrontView and a tag object.
        JsonObject dataInput = dataIn.asJsonObject();

        // Create Goals body
        JsonObject createGoals = new JsonObject()
                .put("id", id)
                .put("isActive", dataInput.getBoolean("isActive"));


        // Create Tag
        JsonObject createTag = dataInput.getJsonObject("name")
                .getJsonObject("tag")
                .put("id", tagId)
                .put("keyFrontView", dataInput.getJsonObject("name").getString("keyFrontView"))
                .put("active", 1);


        // As with the name tag above, this is the body's own nested tag object, extended in place
        // with the new id, the key and active 1. The language texts it already holds go into the
        // tag insert as they are.
        JsonObject createTag2 = dataInput.getJsonObject("description")
                .getJsonObject("tag")
                .put("id", tagId2)
                .put("keyFrontView", dataInput.getJsonObject("description").getString("keyFrontView"))
                .put("active", 1);

        JsonArray tagList = new JsonArray();
        tagList.add(createTag);
        tagList.add(createTag2);

        // Create tag from Goals
        JsonObject goalsTag0 = new JsonObject()
                .put("idGoals", id)
                .put("tagId", tagId)
                .put("isActive", 1);


        JsonObject goalsTag1 = new JsonObject()
                .put("idGoals", id)
                .put("tagId", tagId2)
                .put("isActive", 1);


        // add tag in component translation
        JsonObject addTagFromTranslate = new JsonObject()
                .put("id", UUID.randomUUID().toString().toUpperCase())
                .put("tagId", tagId)
                .put("componentId", dataInput.getString("componentId"))
                .put("active", GenericData.toIntegerFromBoolean(dataInput.getBoolean("isActive")));

        // Each tag also gets a row tying it to the request's componentId. The tags and links are
        // always active, but these rows take the goal's isActive, turned into an integer by
        // GenericData.
        JsonObject addTagFromTranslate2 = new JsonObject()
                .put("id", UUID.randomUUID().toString().toUpperCase())
                .put("tagId", tagId2)
                .put("componentId", dataInput.getString("componentId"))
                .put("active", GenericData.toIntegerFromBoolean(dataInput.getBoolean("isActive")));

        JsonArray transList = new JsonArray();
        transList.add(addTagFromTranslate);
        transList.add(addTagFromTranslate2);


        // withTransaction runs the lambda on one connection and commits only if the future the
        // lambda returns succeeds.
        Db.withTransaction(client -> {
            // Holds the future of every statement, so the transaction's result can wait for all of
            // them.
            List<Future<?>> inserts = new ArrayList<>();

            // execute Query add tag in internationalization
            tagList.forEach(item -> {
                // Each insert is queued on the transaction's connection, so they run in turn and a
                // failed insert rolls back the rest.
                if (item instanceof JsonObject tag) {
                    inserts.add(SqlTemplate
                            .forUpdate(client, QueriesGeneric.createTag().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(tag)
                            .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !")));

                }
            });


            // execute Query Create tag in translate from sections
            transList.forEach(item -> {
                // Only JsonObject entries are used, and the list holds exactly the two built
                // above.
                if (item instanceof JsonObject translate) {

                    inserts.add(SqlTemplate
                            .forUpdate(client, QueriesGeneric.addTagFromComponentTranslation().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(translate)
                            .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !")));

                }

            });

            // execute Query create Goals section
            Future<RowSet<Row>> goal = SqlTemplate
                    .forQuery(client, QueriesGoals.create().toString())
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(createGoals);
            // The goal's future is also kept on its own, since its OUTPUT row becomes the reply.
            inserts.add(goal);

            // execute Query join Goals section with tags
            // EntityGoals reads the lower link idx of each pair as the name, so the description
            // link waits for the name link.
            SqlTemplate<JsonObject, RowSet<Row>> goalsTags = SqlTemplate
                    .forQuery(client, QueriesGoals.createJoinTags().toString())
                    .mapFrom(TupleMapper.jsonObject());
            inserts.add(goalsTags
                    .execute(goalsTag0)
                    .compose(first -> goalsTags.execute(goalsTag1))
                    .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !")));

            // The answer waits for every insert and comes from the goal's OUTPUT row.
            return Future.all(inserts).map(all -> goal.result());
        }).onFailure(DbResponse.errorHandler(context, "Fail to Create Goals !"))
                .onSuccess(e -> sendResponse(e.iterator().next().toJson(), context));
    }


    /**
     * Expects the goal insert's first OUTPUT row as JSON. Its idx becomes id in the reply.
     * createdAt must be an ISO local date-time string for LocalDateTime.parse, and it is then
     * written as day/month/year.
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
