/*
 * Wraps a DynamicQueryService built from the pool and dialect given to its constructor.
 */
package com.taldania.api_taldania.querable;

import io.vertx.sqlclient.Pool;

public class QueryRestHandler {

    private final DynamicQueryService service;

    public QueryRestHandler(Pool client, SqlDialect dialect) {
        this.service = new DynamicQueryService(client, dialect);
    }


}
