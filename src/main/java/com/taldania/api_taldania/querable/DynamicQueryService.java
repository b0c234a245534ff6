/*
 * Runs a query request against a Vert.x SQL pool. The request is validated, then QueryBuilder
 * turns it into dialect-specific SQL and an ordered parameter list. It runs as a prepared query,
 * and each result row becomes a JsonObject. Results and failures, including validation and
 * building errors, reach the caller through the handler. queryOnly also returns a future that
 * settles after the handler has run. The pool and dialect are fixed at construction and shared by
 * every call.
 */
package com.taldania.api_taldania.querable;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;
import io.vertx.sqlclient.Tuple;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class DynamicQueryService {

    private final Pool sqlClient;
    /**
     * Decides placeholder style and paging syntax for every query this service builds.
     */
    private final SqlDialect dialect;

    public DynamicQueryService(Pool sqlClient, SqlDialect dialect) {
        this.sqlClient = sqlClient;
        this.dialect = dialect;
        System.out.println("SQL LLL");

    }

    /**
     * Reports only through the handler: the row list on success, the cause otherwise.
     */
    public void queryWithParameter(QueryRequest request, Handler<AsyncResult<List<JsonObject>>> handler) {
        try {
            System.out.println("SQL OK");
            QueryRequestValidator.validate(request);
            System.out.println("BAD");
            QueryBuilder qb = QueryBuilder.fromRequest(request);
            String sql = qb.buildQuery(dialect);
            // The list order matches the numbered placeholders in sql, so Tuple.from binds each
            // value to its own filter.
            List<Object> params = qb.getParameters();

            sqlClient
                    .preparedQuery(sql)
                    .execute(Tuple.from(params), ar -> {
                        if (ar.succeeded()) {
                            RowSet<Row> rows = ar.result();
                            // Row::toJson keys each column value by its column name; the list
                            // keeps the order the database returned.
                            List<JsonObject> list = StreamSupport.stream(rows.spliterator(), false)
                                    .map(Row::toJson)
                                    .collect(Collectors.toList());

                            handler.handle(Future.succeededFuture(list));
                        } else {
                            System.out.println("ERRRORs");
                            handler.handle(Future.failedFuture(ar.cause()));
                        }
                    });

        } catch (Exception ex) {
            // A bad request makes validation or building throw IllegalArgumentException, which
            // becomes a failed result here instead of escaping to the caller.
            handler.handle(Future.failedFuture(ex));
        }
    }


    /**
     * Same validate, build and execute steps as queryWithParameter; the returned future fails with
     * the same cause the handler receives.
     */
    public Future<Void> queryOnly(QueryRequest request,
                                  Handler<AsyncResult<List<JsonObject>>> handler)
    {
        // Completes with the query, so a caller of the returned future sees its outcome too.
        Promise<Void> done = Promise.promise();
        try {

            QueryRequestValidator.validate(request);

            QueryBuilder qb = QueryBuilder.fromRequest(request);

            String sql = qb.buildQuery(dialect);
            List<Object> params = qb.getParameters();



            sqlClient
                    .preparedQuery(sql)
                    .execute(Tuple.from(params), ar -> {

                        if (ar.succeeded()) {

                            List<JsonObject> result =
                                    StreamSupport.stream(ar.result().spliterator(), false)
                                            .map(Row::toJson)
                                            .collect(Collectors.toList());

                            handler.handle(Future.succeededFuture(result));
                            // Completed only after the handler runs, so anything chained on the
                            // future sees the handler's effects.
                            done.complete();

                        } else {
                            handler.handle(Future.failedFuture(ar.cause()));
                            done.fail(ar.cause());
                        }

                    });

        } catch (Exception ex) {
            handler.handle(Future.failedFuture(ex));
            done.fail(ex);
        }
        return done.future();
    }

}
