/*
 * Contract for generic SQL CRUD helpers. Each operation takes the SQL text, its input JSON, the
 * HTTP request context and the pool, and answers the request itself instead of handing data back.
 */
package com.taldania.api_taldania.repo;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import java.util.List;

public interface IRepoCRUD {

    /**
     * Create is the only operation that returns a Future, and it takes lists of statements and
     * payloads rather than single values.
     */
    Future<JsonObject> create(List<StringBuilder> sql, List<JsonObject> data, RoutingContext context, Pool Db);

    void read(StringBuilder sql, JsonObject data, RoutingContext context, Pool Db);

    void readAll(StringBuilder sql, JsonObject filter, JsonObject toMapObject, RoutingContext context, Pool Db);

    void update(StringBuilder sql, JsonObject data, RoutingContext context, Pool Db);

    void delete(StringBuilder sql, JsonObject data, RoutingContext context, Pool Db);

    void deleteCascade(String sqlFindId, String sqlDeleteRow, JsonObject dataInput, RoutingContext context, Pool Db);

}
