/*
 * Deletes a product by the numeric id in the path. The two statements from
 * QueriesProduct.deleteCascade go, in their array order, to ImpRepoCRUD.deleteCascade, together
 * with an {"id": n} parameter, the routing context and the pool.
 */
package com.taldania.api_taldania.api.product.crud;

import com.taldania.api_taldania.api.product.QueriesProduct;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductDelete implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ProductDelete.class);
    private final Pool Db;

    public ProductDelete(Pool db) {
        this.Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        ImpRepoCRUD repo = new ImpRepoCRUD();

        String id = context.request().getParam("id");
         // A missing or non-numeric id makes parseInt throw a NumberFormatException before any
         // database work starts.
         int pathId = Integer.parseInt(id);

        repo.deleteCascade(
                QueriesProduct.deleteCascade()[0],
                QueriesProduct.deleteCascade()[1],
                new JsonObject().put("id", pathId),
                context,
                Db);
    }
}
