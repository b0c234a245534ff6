/*
 * Wires the five service CRUD handlers into the OpenAPI router builder. Each operation id from
 * OPERATION_SERVICE is matched to a handler that shares the given pool.
 */
package com.taldania.api_taldania.api.service;

import com.taldania.api_taldania.api.service.crud.ServiceCreate;
import com.taldania.api_taldania.api.service.crud.ServiceDelete;
import com.taldania.api_taldania.api.service.crud.ServiceGetAll;
import com.taldania.api_taldania.api.service.crud.ServiceGetById;
import com.taldania.api_taldania.api.service.crud.ServiceUpdate;

import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceApi {
  private static final Logger LOG = LoggerFactory.getLogger(ServiceApi.class);

  /**
   * Must run before a router is created from parentRouter, because handlers are bound on the
   * builder.
   */
  public static void getEndPointService(final RouterBuilder parentRouter, final Pool db) {
    parentRouter.operation(OPERATION_SERVICE.CREATE).handler(new ServiceCreate(db));
    parentRouter.operation(OPERATION_SERVICE.GET_ALL).handler(new ServiceGetAll(db));
    parentRouter.operation(OPERATION_SERVICE.GET_BY_ID).handler(new ServiceGetById(db));
    parentRouter.operation(OPERATION_SERVICE.UPDATE).handler(new ServiceUpdate(db));
    parentRouter.operation(OPERATION_SERVICE.DELETE).handler(new ServiceDelete(db));
  }
}
