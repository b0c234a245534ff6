/*
 * Deletes a tag by the numeric idx taken from the id path parameter, passing the query and its
 * single parameter to ImpRepoCRUD.delete along with the routing context.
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

public class TagDelete extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(TagDelete.class);
    private final Pool Db;
    public TagDelete(Pool db) {
        Db = db;
    }
    @Override
    public void handle(RoutingContext context) {
        ImpRepoCRUD repo = new ImpRepoCRUD();
        String id = context.request().getParam("id");
        // A non-numeric id makes parseInt throw NumberFormatException before any query is sent.
        int pathId = Integer.parseInt(id);
        repo.delete(QueriesTag.deleteTag(), new JsonObject()
                        .put("id", pathId)
                ,context,Db

        );

    }

}
