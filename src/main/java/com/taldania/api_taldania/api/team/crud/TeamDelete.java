/*
 * Deletes a team, found by its numeric idx, together with its linked tags, using three statements
 * from QueriesGeneric.deleteTagsCascade run in one transaction. The first statement turns the idx
 * into the team's string id, the second lists the ids to remove for that team, and the third is
 * run once per listed id. A JSON message is sent after the transaction commits.
 */
package com.taldania.api_taldania.api.team.crud;

import com.taldania.api_taldania.api.QueriesGeneric;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamDelete implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(TeamDelete.class);
    private final Pool Db;

    public TeamDelete(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        String id = context.request().getParam("id");
        // A non-numeric id throws NumberFormatException here, before any query runs.
        int pathId = Integer.parseInt(id);

        // Three SQL strings used strictly in order, built for the team table, its team_tags link
        // table and the id_team link column.
        final String[] sqlDelete = QueriesGeneric.deleteTagsCascade("team", "team_tags", "id_team");

        // Only the first row's string id from the first statement is used. If no team has this
        // idx, next() throws and the transaction fails.
        Db.withTransaction(client -> SqlTemplate.forQuery(client, sqlDelete[0])
                .mapFrom(TupleMapper.jsonObject())
                .execute(new JsonObject()
                        .put("id", pathId))
                .onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                .compose(selectIds -> SqlTemplate.forQuery(client, sqlDelete[1])
                        .mapFrom(TupleMapper.jsonObject())
                        .execute(new JsonObject().put("id", selectIds.iterator().next().getString("id")))
                        .onFailure(DbResponse.errorHandler(context, "Fail find Ids !")))
                .compose(idsToDelete -> {
                    final RowSet<Row> rows = idsToDelete.value();
                    final List<Future<?>> deletes = new ArrayList<>();
                    // One delete runs per returned row; with no rows the list stays empty and
                    // Future.all succeeds at once.
                    for (final Row row : rows) {
                        // Each delete is chained into the returned future, so the success response
                        // below waits for them.
                        deletes.add(SqlTemplate
                                .forUpdate(client, sqlDelete[2])
                                .mapFrom(TupleMapper.jsonObject())
                                .execute(new JsonObject().put("id", row.getString("id")))
                                .onFailure(DbResponse.errorHandler(context, "Fail to Delete data !")));
                    }
                    return Future.all(deletes);
                })).onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                // Answered once the deletes are committed.
                .onSuccess(delete -> {
                    JsonObject returnData = new JsonObject()
                            .put("message", "Delete data Ok");
                    context.response()
                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                            .end(returnData.toBuffer());
                });
    }
}
