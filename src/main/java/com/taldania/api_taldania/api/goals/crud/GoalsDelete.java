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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes a goal, its tags and its links, chosen by the numeric idx in the path.
 */
public class GoalsDelete implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(GoalsDelete.class);
    private final Pool Db;

    public GoalsDelete(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        String id = context.request().getParam("id");
        // A non-numeric id makes parseInt throw before any query runs.
        int pathId = Integer.parseInt(id);
        // The three statements are used by array index in the steps below.
        String[] sqlDelete = QueriesGeneric.deleteTagsCascade("goals", "goals_tags", "id_goals");


        // If no goal has this idx, next() in step 2 throws. The chain then fails before any delete
        // is started.
        Db.withTransaction(client ->

                // 1. Get the record ID from the path id
                SqlTemplate
                        .forQuery(Db, sqlDelete[0])
                        .mapFrom(TupleMapper.jsonObject())
                        .execute(new JsonObject().put("id", pathId)).onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                        .compose(e ->

                                // 2. Find all Tags referred in this Section!
                                SqlTemplate
                                        .forQuery(Db, sqlDelete[1])
                                        .mapFrom(TupleMapper.jsonObject())
                                        .execute(new JsonObject().put("id", e.iterator().next().getString("id"))
                                        ).onFailure(DbResponse.errorHandler(context, "Fail find Ids !"))
                        ).compose(idsToDelete -> {

                            // 3. Delete every Tag found
                            for (Row row : idsToDelete.value()) {
                                // Each tag delete is started but not awaited. The step succeeds at
                                // once, so step 4 may begin before these finish.
                                SqlTemplate
                                        .forUpdate(Db, sqlDelete[2])
                                        .mapFrom(TupleMapper.jsonObject())
                                        .execute(new JsonObject().put("id", row.getString("id"))
                                        ).onFailure(DbResponse.errorHandler(context, "Fail to Delete data !"));
                            }
                            return Future.succeededFuture();
                        }).compose(delete -> {

                            // 4.Delete Goals section
                            SqlTemplate
                                    .forUpdate(Db, QueriesGoals.deleteD().toString())
                                    .mapFrom(TupleMapper.jsonObject())
                                    .execute(new JsonObject().put("id", pathId)).onFailure(DbResponse.errorHandler(context, "Fail to Delete data !"));
                            // Returns without waiting for the goal delete, so the response in step
                            // 5 does not depend on its result.
                            return Future.succeededFuture();

                        }).onSuccess(e -> {
                            // 5. Response
                            JsonObject returnData = new JsonObject()
                                    .put("message", "Delete data Ok");
                            context.response()
                                    .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                    .end(returnData.toBuffer());

                        })
        );
    }
}
