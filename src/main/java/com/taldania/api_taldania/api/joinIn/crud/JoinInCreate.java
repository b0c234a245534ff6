/*
 * Creates an entry together with two new tags, a title and a description, taken from the request
 * body. Every id is generated up front, and each insert runs inside one transaction: the tag rows,
 * the component-translation links, the join_in row and the two join_in_tags links. The reply
 * carries the new row's integer idx and its creation date.
 */
package com.taldania.api_taldania.api.joinIn.crud;

import com.taldania.api_taldania.api.GenericData;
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

public class JoinInCreate implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger( JoinInCreate.class );

    private final Pool Db;

    public JoinInCreate(Pool db) { this.Db = db; }

    @Override
    public void handle(RoutingContext context) {

        // All three UUIDs are made here so that the link rows can reference the entry and tags
        // before any insert returns.
        String id = UUID.randomUUID().toString().toUpperCase();
        String tagId = UUID.randomUUID().toString().toUpperCase();
        String tagId2 = UUID.randomUUID().toString().toUpperCase();
        RequestBody dataIn = context.body();
        // The body must hold title and description objects, each with a nested tag object; without
        // them the lookups below throw before any database work starts.
        JsonObject dataInput = dataIn.asJsonObject();

        JsonObject createJoinIn = new JsonObject()
                .put("id", id)
                .put("isActive", dataInput.getBoolean("isActive"))
                .put("imageUrl", dataInput.getString("imageUrl"));

        // The title's language texts become the tag-insert parameters, with the new id, the key
        // and an active flag added; that flag is fixed at 1 whatever the body's isActive says.
        JsonObject createTag = dataInput.getJsonObject("title").getJsonObject("tag")
                .put("id", tagId)
                .put("keyFrontView", dataInput.getJsonObject("title").getString("keyFrontView"))
                .put("active", 1);

        JsonObject createTag2 = dataInput.getJsonObject("description").getJsonObject("tag")
                .put("id", tagId2)
                .put("keyFrontView", dataInput.getJsonObject("description").getString("keyFrontView"))
                .put("active", 1);

        // The insert loop below walks this list in order: title, then description.
        JsonArray tagList = new JsonArray();
        tagList.add(createTag);
        tagList.add(createTag2);

        // The title link comes first: the description link is inserted only once it is. Reads pair
        // rows by link idx and expect the title before the description.
        JsonObject joinTag0 = new JsonObject()
                .put("idJoin", id)
                .put("tagId", tagId)
                .put("isActive", 1);

        JsonObject joinTag1 = new JsonObject()
                .put("idJoin", id)
                .put("tagId", tagId2)
                .put("isActive", 1);

        // Each translation link ties one new tag to the body's componentId, and its active flag
        // follows isActive after conversion to an integer.
        JsonObject addTagFromTranslate = new JsonObject()
                .put("id", UUID.randomUUID().toString().toUpperCase())
                .put("tagId", tagId)
                .put("componentId", dataInput.getString("componentId"))
                .put("active", GenericData.toIntegerFromBoolean(dataInput.getBoolean("isActive")));

        JsonObject addTagFromTranslate2 = new JsonObject()
                .put("id", UUID.randomUUID().toString().toUpperCase())
                .put("tagId", tagId2)
                .put("componentId", dataInput.getString("componentId"))
                .put("active", GenericData.toIntegerFromBoolean(dataInput.getBoolean("isActive")));

        JsonArray transList = new JsonArray();
        transList.add(addTagFromTranslate);
        transList.add(addTagFromTranslate2);

        // Each statement is queued on the transaction's connection, so they run in turn and a failed
        // one rolls back the rest. The answer waits for all of them and comes from the join_in insert.
        Db.withTransaction(client -> {
            // Every statement future is collected here so that Future.all can wait on all of them
            // before the transaction commits.
            List<Future<?>> inserts = new ArrayList<>();
            tagList.forEach(item -> {
                if (item instanceof JsonObject tag) {
                    inserts.add(SqlTemplate
                            .forUpdate(client, QueriesGeneric.createTag().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(tag)
                            .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !")));
                }
            });

            transList.forEach(item -> {
                if (item instanceof JsonObject translate) { //ADD new tag from component
                    inserts.add(SqlTemplate
                            .forUpdate(client, QueriesGeneric.addTagFromComponentTranslation().toString())
                            .mapFrom(TupleMapper.jsonObject())
                            .execute(translate)
                            .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !")));
                }
            });

            // Kept in its own variable as well because its OUTPUT row is what the response is
            // built from.
            Future<RowSet<Row>> joinIn = SqlTemplate
                    .forQuery(client, QueriesJoinIn.createJoin().toString())
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(createJoinIn);
            inserts.add(joinIn);

            SqlTemplate<JsonObject, RowSet<Row>> joinTags = SqlTemplate //ADD new tags
                    .forQuery(client, QueriesJoinIn.createJoinTags().toString())
                    .mapFrom(TupleMapper.jsonObject());
            // If the title link fails, the compose skips the description link, and the failed
            // future reaches Future.all.
            inserts.add(joinTags
                    .execute(joinTag0)
                    .compose(first -> joinTags.execute(joinTag1))
                    .onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !")));
            // Future.all fails as soon as any statement fails, which makes withTransaction roll
            // back; on success it yields the join_in RowSet, whose first row is sent.
            return Future.all(inserts).map(all -> joinIn.result());
        }).onFailure(DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !"))
                .onSuccess(e -> sendResponse(e.iterator().next().toJson(), context));

    }

    /**
     * createdAt must be an ISO local date-time string, as Row.toJson gives it; the time part is
     * dropped and day/month/year is kept.
     */
    public void sendResponse(JsonObject data, RoutingContext context){

        // The id returned is the integer idx, the value the get-by-id, update and delete paths
        // take.
        JsonObject returnData = new JsonObject()
                .put("id", data.getInteger("idx"))
                .put("createdAt", LocalDateTime.parse(data.getString("createdAt")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));

        context
                .response()
                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                .end(returnData.toBuffer());
    }
}
