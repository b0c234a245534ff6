/*
 * Updates a language record from the JSON body. It adds the "id" path parameter to the body and
 * passes the query, the data, the routing context and the pool to ImpRepoCRUD.update; this handler
 * sends no response itself.
 */
package com.taldania.api_taldania.api.language.crud;

import com.taldania.api_taldania.api.language.QueriesLanguage;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

import io.vertx.core.Handler;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageUpdate implements Handler<RoutingContext>{

    private static final Logger LOG = LoggerFactory.getLogger(LanguageUpdate.class);

    private final Pool Db;

    public LanguageUpdate(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        var id = context.request().getParam("id");

        var dataIn = context.body();

        // Here the id stays a string and overwrites any id in the body. The body needs name, tag,
        // tagRegion and code to fill the update query's placeholders.
        var lang = dataIn.asJsonObject()
                .put("id", id);

        ImpRepoCRUD repo = new ImpRepoCRUD();

        repo.update(QueriesLanguage.update(), lang,context, Db);

    }
}
