/*
 * Deletes a goal, given by its numeric idx in the path, together with the tags it links to, inside
 * one transaction. The steps run in sequence: look up the goal's UUID, list its linked tags,
 * delete each tag, then delete the goal row. The reply is sent only after commit.
 */
package com.taldania.api_taldania.api.goals.crud;

import com.taldania.api_taldania.api.QueriesGeneric;
import com.taldania.api_taldania.api.goals.QueriesGoals;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalsDelete implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(GoalsDelete.class);
    private final Pool Db;

    public GoalsDelete(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        String id = context.request().getParam("id");
        // A non-numeric id makes parseInt throw here, before any database work.
        int pathId = Integer.parseInt(id);
        // The three SQL strings are used in order. Index 0 takes the idx and yields the goal's id,
        // index 1 takes that id and yields the linked tag ids, and index 2 deletes one tag by id.
        String[] sqlDelete = QueriesGeneric.deleteTagsCascade("goals", "goals_tags", "id_goals");


        // If no goal has this idx, next() in step 2 throws. The chain then fails before any delete
        // is started, and the failure is answered.
        Db.withTransaction(client ->

                // 1. Get the record ID from the path id
                SqlTemplate
                        .forQuery(client, sqlDelete[0])
                        .mapFrom(TupleMapper.jsonObject())
                        .execute(new JsonObject().put("id", pathId)).onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                        .compose(e ->

                                // 2. Find all Tags referred in this Section!
                                SqlTemplate
                                        .forQuery(client, sqlDelete[1])
                                        .mapFrom(TupleMapper.jsonObject())
                                        .execute(new JsonObject().put("id", e.iterator().next().getString("id"))
                                        ).onFailure(DbResponse.errorHandler(context, "Fail find Ids !"))
                        ).compose(idsToDelete -> {

                            // 3. Delete every Tag found
                            List<Future<?>> deletes = new ArrayList<>();
                            // value() gives the row set of step 2 itself, and one delete is
                            // started for each linked tag.
                            for (Row row : idsToDelete.value()) {
                                // The step ends once every tag delete has.
                                deletes.add(SqlTemplate
                                        .forUpdate(client, sqlDelete[2])
                                        .mapFrom(TupleMapper.jsonObject())
                                        .execute(new JsonObject().put("id", row.getString("id"))
                                        ).onFailure(DbResponse.errorHandler(context, "Fail to Delete data !")));
                            }
                            // With no linked tags the list is empty and Future.all succeeds at
                            // once, so the goal is still deleted in step 4. If any tag delete
                            // fails, Future.all fails and the transaction rolls back.
                            return Future.all(deletes);
                        }).compose(delete -> {

                            // 4.Delete Goals section
                            return SqlTemplate
                                    .forUpdate(client, QueriesGoals.delete().toString())
                                    .mapFrom(TupleMapper.jsonObject())
                                    .execute(new JsonObject().put("id", pathId)).onFailure(DbResponse.errorHandler(context, "Fail to Delete data !"));

                        })
        ).onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                        .onSuccess(e -> {
                            // 5. Response, once the deletes are committed
                            JsonObject returnData = new JsonObject()
                                    .put("message", "Delete data Ok");
                            // The body is a fixed message and does not say how many rows were
                            // removed.
                            context.response()
                                    .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                    .end(returnData.toBuffer());

                        });
    }
}
