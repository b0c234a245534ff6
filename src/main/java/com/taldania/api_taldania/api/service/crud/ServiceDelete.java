/*
 * Deletes a service and its tags inside one transaction, identified by the numeric idx in the
 * path. It runs statements from QueriesGeneric.deleteTagsCascade in order. The first result row's
 * id feeds the second statement, and every row the second returns gives an id to the third.
 * deleteSubService then removes the link rows for that id. A failed step rolls the transaction
 * back; success answers a fixed message.
 */
package com.taldania.api_taldania.api.service.crud;

import com.taldania.api_taldania.api.QueriesGeneric;
import com.taldania.api_taldania.api.service.QueriesService;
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
import io.vertx.sqlclient.SqlClient;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDelete implements Handler<RoutingContext> {
  private static final Logger LOG = LoggerFactory.getLogger(ServiceDelete.class);

  private final Pool Db;

  public ServiceDelete(final Pool db) {
    this.Db = db;
  }

  @Override
  public void handle(final RoutingContext context) {
    final String id = context.request().getParam("id");
    // A non-numeric id makes parseInt throw NumberFormatException before any database work.
    final int pathId = Integer.parseInt(id);
    // Entries 0 to 2 of the returned array are used, in that order.
    final String[] sqlDelete =
        QueriesGeneric.deleteTagsCascade(
            "service_type", "service_type_tags", "id_service_type");
    // If the first statement finds no row for pathId, next() throws inside compose, so the
    // transaction fails and rolls back.
    this.Db.withTransaction(
            client ->
                SqlTemplate.forQuery(client, sqlDelete[0])
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(new JsonObject().put("id", pathId))
                    .onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                    .compose(
                        selectIds ->
                            SqlTemplate.forQuery(client, sqlDelete[1])
                                .mapFrom(TupleMapper.jsonObject())
                                .execute(
                                    new JsonObject()
                                        .put("id", selectIds.iterator().next().getString("id")))
                                .onFailure(
                                    DbResponse.errorHandler(context, "Fail find Ids !")))
                    .compose(
                        idsToDelete -> {
                          // value() gives this step's RowSet; each of its rows is one id to
                          // remove.
                          final RowSet<Row> rows = idsToDelete.value();
                          final Iterator<Row> iterator = rows.iterator();
                          // If the second statement returned no rows, this list stays empty and
                          // Future.all succeeds at once.
                          final List<Future<?>> deletes = new ArrayList<>();
                          while (iterator.hasNext()) {
                            final Row row = iterator.next();

                            // For each id the third statement runs first, and only after it
                            // succeeds are the service_type_tags rows pointing at that id removed.
                            deletes.add(
                                SqlTemplate.forUpdate(client, sqlDelete[2])
                                    .mapFrom(TupleMapper.jsonObject())
                                    .execute(new JsonObject().put("id", row.getString("id")))
                                    .onFailure(
                                        DbResponse.errorHandler(context, "Fail to Delete data !"))
                                    .compose(
                                        ok ->
                                            this.deleteSubService(
                                                client,
                                                QueriesService.deleteServSub().toString(),
                                                row.getString("id"),
                                                context)));
                          }
                          // Completes once every delete started in the loop has.
                          return Future.all(deletes);
                        }))
        .onFailure(DbResponse.errorHandler(context, "Failure delete data "))
        .onSuccess(
            delete -> {
              final JsonObject returnData =
                  new JsonObject().put("message", "Delete data Ok");
              context
                  .response()
                  .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                  .end(returnData.toBuffer());
            });
  }

  /**
   * Runs sql with the id bound to #{id} and returns the future so the caller can chain on it;
   * failures are also reported through DbResponse.
   */
  public Future<RowSet<Row>> deleteSubService(
      final SqlClient client, final String sql, final String id, final RoutingContext context) {
    return SqlTemplate.forQuery(client, sql)
        .mapFrom(TupleMapper.jsonObject())
        .execute(new JsonObject().put("id", id))
        .onFailure(DbResponse.errorHandler(context, "Failure delete data "));
  }
}
