/*
 * Serves a menu for the language given in the codeLanguage path parameter. The number is mapped
 * through GenericData to a code that builds the query, and EntityComponent groups the rows by
 * parent id before they are sent as JSON.
 */
package com.taldania.api_taldania.api.component.crud;

import com.taldania.api_taldania.api.GenericData;
import com.taldania.api_taldania.api.component.EntityComponent;
import com.taldania.api_taldania.api.component.QueriesComponent;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentMenu implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger(ComponentMenu.class);
    private final Pool Db;

    public ComponentMenu(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        // A missing or non-numeric codeLanguage makes Integer.parseInt throw before any database
        // work starts.
        String code =  context.request().getParam("codeLanguage");
        String pathCode = GenericData.getCodeLangValue(Integer.parseInt(code));
          // Runs on a pooled connection inside a begun transaction. Query failures are answered
          // through DbResponse and logged, and the outer handler covers failures to get a
          // connection or begin.
          Db.getConnection()
            .flatMap(conn -> conn
               .begin()
                .flatMap(tx -> conn
                           .query(QueriesComponent.getDataComponentMenu(pathCode).toString())
                           .execute()
                            .flatMap(result -> Future.succeededFuture(EntityComponent.buildMenuGroupedByParentId(result,Integer.parseInt(code))))
                             .onFailure(DbResponse.errorHandler(context, "Failure to read a all Tags!"))
                             .onFailure(e -> LOG.error(e.getMessage()))
                             .onSuccess(tag-> {
                                 context.response()
                                         .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                         .end(tag.toBuffer());
                             })
                )
                // Devolver la conexión al pool
                .onComplete(done -> conn.close()))
            .onFailure(DbResponse.errorHandler(context, "Failure to read a all Tags!"));

    }
}
