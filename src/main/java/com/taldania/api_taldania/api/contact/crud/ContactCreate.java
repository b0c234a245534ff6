/*
 * Handles contact creation: the JSON request body is inserted inside a transaction, the generated
 * key and creation date are returned, and a notification mail built from the same body is sent.
 * The body keys name, email, phone and message feed the insert placeholders through
 * TupleMapper.jsonObject. Any failure of the transaction is turned into an error response by
 * DbResponse.errorHandler.
 */
package com.taldania.api_taldania.api.contact.crud;

import com.taldania.api_taldania.api.contact.QueriesContact;
import com.taldania.api_taldania.config.BrokerConfig;
import com.taldania.api_taldania.config.db.DbResponse;
import com.taldania.api_taldania.config.mail.SendMail;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RequestBody;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactCreate implements Handler<RoutingContext> {

  private static final Logger LOG = LoggerFactory.getLogger(ContactCreate.class);
  private final Pool Db;
  /**
   * vertx and config are used only to send the notification mail.
   */
  private Vertx vertx;
  private BrokerConfig config;

  public ContactCreate(Pool db, Vertx vertx, BrokerConfig config){
    this.Db = db;
    this.vertx = vertx;
    this.config = config;
  }

  @Override
  public void handle(RoutingContext context) {

    // Json data request
    RequestBody dataIn = context.body();
    // The body must be a JSON object, since its keys supply both the insert parameters and the
    // mail content.
    JsonObject inContact = dataIn.asJsonObject();

    Db
      .withTransaction( client -> SqlTemplate
        .forQuery(client, QueriesContact.Create().toString())
        .mapFrom(TupleMapper.jsonObject())
        .execute(inContact))
        .onFailure(DbResponse.errorHandler(context, "Failed Insert data "))
        .onSuccess(data -> {
          // The OUTPUT clause yields one row, and createdAt is read as a LocalDate and formatted
          // as day, month and four-digit year separated by slashes, so any time part is dropped.
          JsonObject returnData = new JsonObject()
            .put("id", data.iterator().next().getInteger("idx"))
            .put("createdAt",data.iterator().next().getLocalDate("createdAt").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));

          // The mail goes out only after the insert is committed, and before the response is written.
          SendMail.Mail(vertx, inContact, config.getMail());
          context
            .response()
            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
            .end(returnData.toBuffer());
        });

  }

}
