/*
 * Looks up one contact by the numeric id in the path and writes it as JSON. The query runs
 * directly on the pool without a transaction. An empty result is answered with a result 0 message
 * instead of an error, and a query failure goes to DbResponse.errorHandler with the id in its
 * message.
 */
package com.taldania.api_taldania.api.contact.crud;

import com.taldania.api_taldania.api.contact.EntityContact;
import com.taldania.api_taldania.api.contact.QueriesContact;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactGetById implements Handler<RoutingContext> {

  private static final Logger LOG = LoggerFactory.getLogger(ContactGetById.class);
  private final Pool Db;

  public ContactGetById(Pool db) {
    this.Db = db;
  }

  @Override
  public void handle(RoutingContext context) {

    String id = context.request().getParam("id");
    // A non-numeric id throws NumberFormatException before the query runs.
    int pathId = Integer.parseInt(id);

    SqlTemplate.forQuery(Db, QueriesContact.GetById().toString())
      .execute(Collections.singletonMap("id",pathId))
      .onFailure( DbResponse.errorHandler(context,
        "Failed to read entity for Id: " + pathId))
      .onSuccess( res -> {

        // check the response of data
        if(res.rowCount() == 0){

          //If there is no record
          JsonObject message = new JsonObject()
            .put("result", 0)
            .put("message", "Not data Found!");

          // No status is set, so the not-found reply goes out with the default status rather than
          // an error code.
          context
            .response()
            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
            .end(message.toBuffer());

        }else {

          // select ok
          JsonObject data = EntityContact.getById(res);
          context
            .response()
            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
            .end(data.toBuffer());
        }

      });

  }

}
