/*
 * Deletes one component by the numeric id path parameter. It hands the query, the id wrapped in a
 * JSON object, the routing context and the pool to ImpRepoCRUD.delete; this handler writes no
 * response itself.
 */
package com.taldania.api_taldania.api.component.crud;

import com.taldania.api_taldania.api.component.QueriesComponent;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentDelete extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ComponentDelete.class);
    private final Pool Db;
    public ComponentDelete(Pool db) {
        Db = db;
    }
    @Override
    public void handle(RoutingContext context) {
        ImpRepoCRUD repo = new ImpRepoCRUD();
        String id = context.request().getParam("id");
        // A non-numeric id throws NumberFormatException here, so delete is never reached.
        int pathId=Integer.parseInt(id);

        repo.delete(QueriesComponent.deleteById(), new JsonObject().put("id", pathId), context,Db);
    }
}
