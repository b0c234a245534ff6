/*
 * Fetches an active tag by the numeric idx in the id path parameter, passing the query, its
 * parameter and the routing context to ImpRepoCRUD.read.
 */
package com.taldania.api_taldania.api.tag.crud;

import com.taldania.api_taldania.api.tag.QueriesTag;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagGetById extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(TagGetById.class);
    private final Pool Db;
    public TagGetById(Pool db) {
        Db = db;
    }
    @Override
    public void handle(RoutingContext context) {
        String id = context.request().getParam("id");
        // A non-numeric id makes parseInt throw NumberFormatException, and a tag with several
        // component links matches several rows.
        int pathId = Integer.parseInt(id);
        ImpRepoCRUD repo = new ImpRepoCRUD();
        repo.read(QueriesTag.getTagById(), new JsonObject()
                        .put("id", pathId)
                ,context,Db

     );

    }

}
