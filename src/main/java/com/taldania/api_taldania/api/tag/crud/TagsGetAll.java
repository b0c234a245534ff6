/*
 * Lists every active, component-linked tag in idx order by passing the getAllTags query to
 * ImpRepoCRUD.readAll together with the routing context.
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

public class TagsGetAll extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(TagsGetAll.class);
    private final Pool Db;

    public TagsGetAll(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {
        ImpRepoCRUD repo = new ImpRepoCRUD();
       // The getAllTags select has no #{...} placeholders, so there is nothing to bind from these
       // empty objects.
       repo.readAll(QueriesTag.getAllTags(),
                       new JsonObject(),
                       new JsonObject(),
               context,
               Db

               
                );

    }

}
