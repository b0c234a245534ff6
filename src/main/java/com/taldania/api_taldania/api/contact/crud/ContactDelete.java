/*
 * Deletes a contact by the numeric id in the request path, handing execution and the response to
 * ImpRepoCRUD.delete.
 */
package com.taldania.api_taldania.api.contact.crud;

import com.taldania.api_taldania.api.contact.QueriesContact;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactDelete implements Handler<RoutingContext> {

  private static final Logger LOG = LoggerFactory
    .getLogger(ContactDelete.class);
  private final Pool Db;

  public ContactDelete(Pool db) {
    this.Db = db;
  }

  @Override
  public void handle(RoutingContext context) {

    ImpRepoCRUD repo = new ImpRepoCRUD();

    String id = context.request().getParam("id");
    // A non-numeric id throws NumberFormatException here, before any database work.
    int pathId = Integer.parseInt(id);

    // The key id matches the #{id} placeholder in DeleteById.
    repo.delete(
      QueriesContact.DeleteById(),
      new JsonObject().put("id",pathId),
      context,
      Db
    );

  }

}
