/*
 * Returns every contact, oldest first, as a JSON object with size and items. A connection is
 * borrowed from the pool and a transaction is begun on it. The query then runs and
 * EntityContact.getAll shapes its rows before the response is written. The connection is closed
 * once that chain completes, whatever its outcome.
 */
package com.taldania.api_taldania.api.contact.crud;

import com.taldania.api_taldania.api.contact.EntityContact;
import com.taldania.api_taldania.api.contact.QueriesContact;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactGetAll implements Handler<RoutingContext> {

  private static final Logger LOG = LoggerFactory
    .getLogger(ContactGetAll.class);
  private final Pool Db;

  public ContactGetAll(Pool db) {
    this.Db = db;
  }

  @Override
  public void handle(RoutingContext context) {

    // The outer failure handler covers a failure to obtain a connection, which never reaches the
    // inner chain.
    Db.getConnection()
      .flatMap(conn -> conn
        .begin()
        .flatMap(tx -> conn
          .query(QueriesContact.GetAll().toString())
          .execute()
          .flatMap(result -> Future.succeededFuture(
            EntityContact.getAll(result)))
          .onFailure(
            DbResponse.errorHandler(context, "Failure to read all Components!"))
          .onSuccess(data -> context
            .response()
            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
            .end(data.toBuffer())
          )
        )
        // return the connection to the pool
        .onComplete(ar -> conn.close())
      ).onFailure(DbResponse.errorHandler(context, "Failure to read all Components!"));
  }

}
