/*
 * Serves the full component list and caches it as an encoded JSON string under the fixed key
 * getAllComponent. On a cache miss, getAllComponent borrows a pooled connection, runs the list
 * query, maps the rows through EntityComponent.GetAll, stores the encoding in CacheService and
 * returns the object. The handler then writes that object, or GenericData's no-data object when it
 * is empty. On a hit, the stored string is sent directly without touching the database. The
 * handler and the mapping step share the cache through KEY, so the entry is filled by the first
 * successful read.
 */
package com.taldania.api_taldania.api.component.crud;

import com.taldania.api_taldania.api.GenericData;
import com.taldania.api_taldania.api.component.EntityComponent;
import com.taldania.api_taldania.api.component.QueriesComponent;
import com.taldania.api_taldania.config.cache.CacheService;
import com.taldania.api_taldania.config.db.DbResponse;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentGetAll extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ComponentGetAll.class);
    private final Pool Db;
    /**
     * None of the create, update or delete handlers in this package touch this key.
     */
    private static final String KEY="getAllComponent";
    private final CacheService cacheService;
    public ComponentGetAll(Pool db, CacheService cache) {
        Db = db;
        this.cacheService = cache;
    }

    @Override
    public void handle(RoutingContext context) {
        // A null from get counts as a miss. On a hit, get is called again in the else branch, so
        // the value sent comes from a second read.
        if (cacheService.get(KEY) == null) {
            System.out.println("DATA FROM DATABASE ......");

            getAllComponent().compose(
                                    component -> {
                                        // A database failure skips this step and reaches
                                        // onFailure below.
                                        if (!component.isEmpty()) {
                                            // isEmpty is true when the mapped object has no
                                            // fields, which sends an empty result to the no-data
                                            // branch.
                                            context.response()
                                                    .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                                    .end(component.toString());
                                        } else {
                                            context.response()
                                                    .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                                    .end(GenericData.NoFoundData().toString());
                                        }
                                        // This step only completes the chain, since the response
                                        // has already been written above.
                                        return Future.succeededFuture();
                                    })
                    .onFailure(DbResponse.errorHandler(context, "Failure to load data user  from db !"));

        } else {
            System.out.println("DATA FROM CACHE ......");
            String data = cacheService.get(KEY);
            context.response()
                    .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                    .end(data);
        }
    }

    /**
     * Reads all rows on a pooled connection, maps them, caches the encoded result and returns it.
     * Any failure is logged and passed on.
     */
    private Future<JsonObject> getAllComponent() {

        // Closing the connection in onComplete returns it to the pool on success and failure
        // alike, before the mapping step runs.
        return Db.getConnection()
                .compose(conn ->
                        conn.query(QueriesComponent.getAll().toString())
                                .execute()
                                .onComplete(ar -> conn.close()))
                .map(rows -> {

                    JsonObject data = EntityComponent.GetAll(rows);
                    System.out.println("Adding data to cache");

                    // The cache holds the encoded string, so cache hits send it unchanged. A
                    // failure is never cached, because put runs only on the success path.
                    cacheService.put(KEY, data.encode());
                    return data;
                })
                .onSuccess(entries -> System.out.println(entries.encodePrettily()))
                .recover(err -> {
                    // The message is logged and the same error is failed again, so the handler's
                    // onFailure still receives it.
                    System.err.println("Error retrieving data: " + err.getMessage());
                    return Future.failedFuture(err);
                });
    }
}
