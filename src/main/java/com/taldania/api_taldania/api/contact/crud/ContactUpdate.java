/*
 * Replaces the name, phone, email and message of the contact whose idx is the path id, inside a
 * transaction. The path id is merged into the request JSON so that one object feeds every
 * placeholder of the Update statement. Failures go to DbResponse.errorHandler.
 */
package com.taldania.api_taldania.api.contact.crud;

import com.taldania.api_taldania.api.contact.QueriesContact;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RequestBody;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactUpdate implements Handler<RoutingContext> {

  private static final Logger LOG = LoggerFactory.getLogger(ContactUpdate.class);
  private final Pool Db;

  public ContactUpdate(Pool db){
    this.Db = db;
  }

  @Override
  public void handle(RoutingContext context) {

    String id = context.request().getParam("id");
    int idInPath = Integer.parseInt(id);

    // Json data request
    RequestBody dataIn = context.body();
    // put overwrites any id in the body, so the path always decides which row is updated; for
    // example, path 7 with body id 3 updates idx 7.
    JsonObject sendData = dataIn.asJsonObject().put("id",idInPath);

    Db
      .withTransaction( client -> SqlTemplate
        .forUpdate(client, QueriesContact.Update().toString())
        .mapFrom(TupleMapper.jsonObject())
        .execute(sendData)
      )
      .onFailure( DbResponse.errorHandler(context, "Failure Update data "))
      .onSuccess(update -> {

        // The affected-row count is not checked, so an id that matches no row still gets this
        // reply.
        JsonObject returnData = new JsonObject()
          .put("message", "Update data Ok");

        context
          .response()
          .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
          .end(returnData.toBuffer());
      });

  }

}
