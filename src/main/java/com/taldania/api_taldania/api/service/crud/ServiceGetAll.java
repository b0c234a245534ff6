/*
 * Answers the list endpoint. On a pooled connection it runs QueriesService.getAll and sends the
 * {size, items} JSON built by EntityService.getAll; query or connection failures go through
 * DbResponse.
 */
package com.taldania.api_taldania.api.service.crud;

import com.taldania.api_taldania.api.service.EntityService;
import com.taldania.api_taldania.api.service.QueriesService;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceGetAll implements Handler<RoutingContext> {
  private static final Logger LOG = LoggerFactory.getLogger(ServiceGetAll.class);

  private final Pool Db;

  public ServiceGetAll(final Pool db) {
    this.Db = db;
  }

  @Override
  public void handle(final RoutingContext context) {
    // The query runs inside a transaction begun with conn.begin(). onComplete closes the
    // connection whether begin or the read failed or succeeded, so the connection returns to the
    // pool on every path once getConnection has succeeded.
    this.Db.getConnection()
        .flatMap(
            conn ->
                conn.begin()
                    .flatMap(
                        tx ->
                            conn.query(QueriesService.getAll().toString())
                                .execute()
                                .flatMap(
                                    result -> Future.succeededFuture(EntityService.getAll(result, true)))
                                .onFailure(
                                    DbResponse.errorHandler(context, "Failure to read all Service!"))
                                .onSuccess(
                                    data ->
                                        context
                                            .response()
                                            .putHeader(
                                                HttpHeaders.CONTENT_TYPE,
                                                HttpHeaderValues.APPLICATION_JSON)
                                            .end(data.toBuffer())))
                    // Give the connection back to the pool
                    .onComplete(ar -> conn.close()))
        .onFailure(DbResponse.errorHandler(context, "Failure to read all Service!"));
  }
}
