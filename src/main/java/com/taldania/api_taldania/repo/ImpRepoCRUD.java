/*
 * Runs parameterised SQL against a Vert.x pool and writes the JSON answer straight to the HTTP
 * response of the given routing context. Create, update, delete and cascading delete run inside
 * Pool.withTransaction, so the statement commits before the success message is sent, and failures
 * go to DbResponse.errorHandler. Reads use SqlTemplate or a raw query and turn rows into JSON
 * through EntityTag. Write statements take #{name} placeholders that TupleMapper.jsonObject()
 * fills from the matching keys of the input JSON.
 */
package com.taldania.api_taldania.repo;

import com.taldania.api_taldania.api.tag.EntityTag;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImpRepoCRUD implements IRepoCRUD {

    private static final Logger LOG = LoggerFactory.getLogger(ImpRepoCRUD.class);


    @Override
    public Future<JsonObject> create(List<StringBuilder> sql, List<JsonObject> data, RoutingContext context, Pool Db) {

        // Only the first statement and the first payload are used. For example, sql [A, B] with
        // data [x, y] executes A with the fields of x as named parameters, and an empty list
        // raises IndexOutOfBoundsException from get(0).
        Db.withTransaction(client -> {
            return SqlTemplate.forUpdate(client, sql.get(0).toString())
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(data.get(0));

        }).onFailure(DbResponse.errorHandler(context, "Failure to Create data "))
                .onSuccess(insert -> {

                    JsonObject returnData = new JsonObject()
                            .put("message", "Create data Ok");

                    context.response()
                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                            .end(returnData.toBuffer());

                });

        // The returned future is already succeeded when the method returns, before the insert
        // finishes; the outcome reaches the client only through the HTTP response written in the
        // callbacks above.
        return Future.succeededFuture();
    }


    @Override
    public void read(StringBuilder sql, JsonObject data, RoutingContext context, Pool Db) {

        // The SQL must use an #{id} placeholder whose value is the integer under "id" in the
        // input; if that key is absent, getInteger yields null and the query runs with a null id.
        SqlTemplate.forQuery(Db, sql.toString())
                .execute(Collections.singletonMap("id", data.getInteger("id")))
                .onFailure(DbResponse.errorHandler(context,
                        "Failed to read entity for Id: " + data.getInteger("id")))
                .onSuccess(res -> {

                    // No matching row still ends the response normally, with a body of
                    // {"result":0,"message":"Not data Found!"} and no error status.
                    if (res.rowCount() == 0) {
                        JsonObject result = new JsonObject()
                                .put("result", 0)
                                .put("message", "Not data Found!");

                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(result.toBuffer());
                    } else {

                        // The shape of the body is set by EntityTag.tag, not by this method.
                        var tag = EntityTag.tag(res);

                        var resp = context.response();
                        resp.putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(tag.toBuffer());
                    }

                });
    }

    @Override
    public void readAll(StringBuilder sql, JsonObject filter, JsonObject toMapObject, RoutingContext context, Pool Db) {

        // The SQL is sent as a plain query with no parameter binding, and the whole result set
        // becomes a single JSON body.
        Db.getConnection().flatMap(conn -> {
            // Transaction must use a connection
            return conn
                    .begin()
                    .flatMap(tx -> conn
                            // All statements must be executed on the SqlConnection to be part of the current transaction
                            .query(sql.toString())
                            .execute()
                            .flatMap(result -> {

                                // EntityTag.allTags turns the full row set into the response JSON;
                                // wrapping it in a succeeded future lets the failure and success
                                // handlers below attach to the same chain.
                                return Future.succeededFuture(EntityTag.allTags(result));
                            }).onFailure(DbResponse.errorHandler(context, "Failure to read a all Tags!"))
                            .onSuccess(tag -> {
                                context.response().putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                        .end(tag.toBuffer());
                            }))
                    // Give the connection back to the pool
                    .onComplete(ar -> conn.close());
        }).onFailure(DbResponse.errorHandler(context, "Failure to read a all Tags!"));
    }

    @Override
    public void update(StringBuilder sql, JsonObject data, RoutingContext context, Pool Db) {

        // Every key of the input object is available as a named parameter, so for input
        // {"id":3,"name":"x"} the SQL may reference #{id} and #{name}.
        Db.withTransaction(client -> {
            return SqlTemplate.forUpdate(client, sql.toString())
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(data);

        }).onFailure(DbResponse.errorHandler(context, "Failure Update data "))
                .onSuccess(update -> {

                    JsonObject returnData = new JsonObject()
                            .put("message", "Update data Ok");

                    context.response()
                            .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                            .end(returnData.toBuffer());

                });
    }

    @Override
    public void delete(StringBuilder sql, JsonObject data, RoutingContext context, Pool Db) {

        // Other fields of the input are dropped here; only #{id} is filled from it.
        Db.withTransaction(client -> {
            // The response is sent once the statement succeeds and its transaction is
            // committed.
            return SqlTemplate.forUpdate(client, sql.toString())
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(new JsonObject().put("id",data.getInteger("id")));
        }).onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                        .onSuccess(delete -> {
                            JsonObject returnData = new JsonObject()
                                    .put("message", "Delete data Ok");

                            context
                                    .response()
                                    .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                    .end(returnData.toBuffer());

                        });
    }
    
    @Override
    public void deleteCascade(String sqlFindId, String sqlDeleteRow, JsonObject dataInput, RoutingContext context, Pool Db){
        // Two steps share one transaction. sqlFindId selects by the input id, and the "id" column
        // of its first row, read as a string, becomes the parameter of sqlDeleteRow. Because both
        // run on the same transaction client, a failure in either step rolls back both.
        Db.withTransaction(client -> {      
            
            
            return SqlTemplate
                    .forQuery(client, sqlFindId)
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(new JsonObject().put("id", dataInput.getInteger("id")))
                    .onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                    
                    .compose(idToDelete -> {
                        // If the lookup returns no rows, iterator().next() throws
                        // NoSuchElementException inside compose. That fails the chain, so the
                        // transaction does not commit and no success message is sent.
                        return SqlTemplate
                                .forUpdate(client, sqlDeleteRow)
                                .mapFrom(TupleMapper.jsonObject())
                                .execute(new JsonObject().put("id", idToDelete.iterator().next().getString("id")))
                                        .onFailure(DbResponse.errorHandler(context, "Fail to Delete data !"));
                    });
        }).onFailure(DbResponse.errorHandler(context, "Failure delete data "))
                    .onSuccess(delete -> {
                        // This runs only after both the lookup and the delete have succeeded and
                        // are committed.
                        JsonObject returnData = new JsonObject()
                                .put("message", "Delete data Ok");
                        
                        // The body does not report how many rows were removed; every successful
                        // commit gets the same fixed message.
                        context
                                .response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(returnData.toBuffer());
                        
                    });
    }
            
            
            

}
