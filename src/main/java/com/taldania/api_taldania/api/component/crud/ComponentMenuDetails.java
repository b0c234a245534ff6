/*
 * Declares a Vert.x Web request handler that keeps the database Pool given to its constructor,
 * alongside a class logger.
 */
package com.taldania.api_taldania.api.component.crud;

import io.vertx.core.Handler;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentMenuDetails  implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ComponentMenuDetails.class);
    private final Pool Db;

    public ComponentMenuDetails(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

    }
}
