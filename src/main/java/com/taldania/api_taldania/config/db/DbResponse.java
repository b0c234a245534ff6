package com.taldania.api_taldania.config.db;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbResponse {

  private static final Logger LOG = LoggerFactory.getLogger(DbResponse.class);

  /**
   * Answers 500 with the message and the cause. Some chains attach it twice to one request, so
   * only the first failure writes the response.
   */
  public static Handler<Throwable> errorHandler(RoutingContext context, String message) {
    return error -> {
      LOG.error("{}", message, error);
      if (context.response().ended()) {
        return;
      }
      context.response()
          .setStatusCode(500)
          .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
          .end(new JsonObject()
              .put("statusCode", 500)
              .put("message", message)
              .put("error", error.getMessage())
              .toBuffer());
    };
  }
}
