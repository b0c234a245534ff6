/*
 * Deletes a language record by the numeric idx taken from the "id" path parameter. The query, the
 * parameter object, the routing context and the pool are passed to ImpRepoCRUD.delete; this
 * handler writes no response itself.
 */
package com.taldania.api_taldania.api.language.crud;

import com.taldania.api_taldania.api.language.QueriesLanguage;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageDelete implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger(LanguageDelete.class);

    private final Pool Db;
    public LanguageDelete(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        ImpRepoCRUD repo = new ImpRepoCRUD();
        var id = context.request().getParam("id");

        // Integer.parseInt throws NumberFormatException for a missing or non-numeric id before any
        // database call. For example, "12" becomes 12 and fills #{id}.
        int pathId = Integer.parseInt(id);


        repo.delete(QueriesLanguage.delete(),new JsonObject()
                .put("id", pathId), context ,Db);

    }
}
