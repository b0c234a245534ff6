/*
 * Deletes one entry, named by its integer idx, together with the tags linked to it, in one
 * transaction. The three statements from deleteTagsCascade run in sequence. The first maps the idx
 * to the entry's id, the second lists the tag ids linked to that id, and the third is run once per
 * listed id. The join_in row itself is deleted last, and the reply is a fixed message sent only
 * after commit.
 */
package com.taldania.api_taldania.api.joinIn.crud;

import com.taldania.api_taldania.api.QueriesGeneric;
import com.taldania.api_taldania.api.joinIn.QueriesJoinIn;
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

public class JoinInDelete implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger(JoinInDelete.class);

    private final Pool Db;

    public JoinInDelete(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        String id = context.request().getParam("id");
        // A non-numeric path id throws here, before any transaction begins.
        int pathId = Integer.parseInt(id);

        // Index 0 resolves the entry id, index 1 lists linked tag ids, and index 2 deletes one tag
        // by id; the steps below use them in that order.
        String [] sqlDelete = QueriesGeneric.deleteTagsCascade("join_in", "join_in_tags", "id_join");

        // next() on the first result assumes the idx exists; an unknown idx makes it throw, which
        // fails the transaction.
        Db.withTransaction(client -> SqlTemplate
                        .forQuery(client, sqlDelete[0])
                        .mapFrom(TupleMapper.jsonObject())
                        .execute(new JsonObject().put("id", pathId))
                        .onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                        .compose(selectIds -> SqlTemplate
                                        .forQuery(client, sqlDelete[1])
                                        .mapFrom(TupleMapper.jsonObject())
                                        .execute(new JsonObject().put("id", selectIds.iterator().next().getString("id")))
                                        .onFailure(DbResponse.errorHandler(context, "Fail find Ids !")))
                        .compose(idsToDelete -> {
                            // Every row returned by the second statement carries an id column, and
                            // that id is deleted through the third statement.
                            RowSet<Row> rows = idsToDelete.value();
                            List<Future<?>> deletes = new ArrayList<>();
                            // When no tags are linked the list stays empty, and Future.all of
                            // nothing succeeds at once, so the entry delete still runs.
                            for (Row row : rows) {
                                deletes.add(SqlTemplate
                                        .forUpdate(client, sqlDelete[2])
                                        .mapFrom(TupleMapper.jsonObject())
                                        .execute(new JsonObject().put("id", row.getString("id")))
                                        .onFailure(DbResponse.errorHandler(context, "Fail to Delete data !")));
                            }
                            // Goes on once every per-row delete has succeeded.
                            return Future.all(deletes);
                        })

                        .compose(tagsDeleted -> {

                            // Runs only after every tag delete has succeeded, so the entry row is
                            // removed last.
                            return SqlTemplate
                                    .forUpdate(client, QueriesJoinIn.deleteJoin().toString())
                                    .mapFrom(TupleMapper.jsonObject())
                                    .execute(new JsonObject().put("id", pathId))
                                    .onFailure(DbResponse.errorHandler(context, "Fail to Delete data !"));

                        })).onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                        // Answered once the deletes are committed.
                        .onSuccess(delete -> {
                            JsonObject returnData = new JsonObject()
                                    .put("message", "Delete data Ok");

                            context
                                    .response()
                                    .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                    .end(returnData.toBuffer());
                        });

    }
}
