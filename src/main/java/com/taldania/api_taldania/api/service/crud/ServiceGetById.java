/*
 * Reads one service by the numeric idx in the path and answers its nested JSON, or a not-found
 * message when no row matches.
 */
package com.taldania.api_taldania.api.service.crud;

import com.taldania.api_taldania.api.service.EntityService;
import com.taldania.api_taldania.api.service.QueriesService;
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

public class ServiceGetById implements Handler<RoutingContext> {
  private static final Logger LOG = LoggerFactory.getLogger(ServiceGetById.class);

  private final Pool Db;

  public ServiceGetById(final Pool db) {
    this.Db = db;
  }

  @Override
  public void handle(final RoutingContext context) {
    final String id = context.request().getParam("id");
    // parseInt throws on a non-numeric id; the int is bound to #{id} through the singleton map.
    final int pathId = Integer.parseInt(id);
    SqlTemplate.forQuery(this.Db, QueriesService.getById().toString())
        .execute(Collections.singletonMap("id", pathId))
        .onFailure(DbResponse.errorHandler(context, "Failed to read entity for Id: " + pathId))
        .onSuccess(
            res -> {
              // No rows means no service has that idx; the reply still goes out with the default
              // status, carrying a result of 0.
              if (res.rowCount() == 0) {
                final JsonObject message =
                    new JsonObject().put("result", 0).put("message", "Not data Found!");
                context
                    .response()
                    .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                    .end(message.toBuffer());
              } else {
                // Single mode returns the first assembled object; the row check above keeps it
                // from reading an empty list.
                final JsonObject data = EntityService.getAll(res, false);
                context
                    .response()
                    .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                    .end(data.toBuffer());
              }
            });
  }
}
