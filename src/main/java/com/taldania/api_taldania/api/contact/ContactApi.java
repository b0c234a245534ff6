/*
 * Wires the five contact operations of an OpenAPI-driven router to their handlers, which all share
 * one database pool. Each handler is bound by its operationId constant from OPERATION_CONTACT.
 * Only the create handler also receives Vertx and the broker configuration, which it needs to send
 * mail after an insert.
 */
package com.taldania.api_taldania.api.contact;

import com.taldania.api_taldania.api.contact.crud.ContactCreate;
import com.taldania.api_taldania.api.contact.crud.ContactDelete;
import com.taldania.api_taldania.api.contact.crud.ContactGetAll;
import com.taldania.api_taldania.api.contact.crud.ContactGetById;
import com.taldania.api_taldania.api.contact.crud.ContactUpdate;
import com.taldania.api_taldania.config.BrokerConfig;

import io.vertx.core.Vertx;
import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactApi {

  private static final Logger LOG = LoggerFactory.getLogger(ContactApi.class);

  /**
   * Each call builds fresh handler instances that hold the pool and are reused for every request
   * on their operation.
   */
  public static void getEndPointContact(RouterBuilder parentRouter, Pool db, Vertx vertx, BrokerConfig conf){

    parentRouter
      .operation(OPERATION_CONTACT.CREATE)
      .handler(new ContactCreate(db, vertx, conf));

    parentRouter
      .operation(OPERATION_CONTACT.GET_ALL)
      .handler(new ContactGetAll(db));

    parentRouter
      .operation(OPERATION_CONTACT.GET_BY_ID)
      .handler(new ContactGetById(db));

    parentRouter
      .operation(OPERATION_CONTACT.UPDATE)
      .handler(new ContactUpdate(db));

    parentRouter
      .operation(OPERATION_CONTACT.DELETE)
      .handler(new ContactDelete(db));

  }

}
