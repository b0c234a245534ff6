/*
 * Attaches the five product CRUD handlers to an OpenAPI RouterBuilder, binding each operation id
 * from OPERATION_PRODUCT to its handler. All five handlers share the given database pool. The
 * builder only routes to these handlers for requests matched to the same operation ids in its
 * loaded contract.
 */
package com.taldania.api_taldania.api.product;

import com.taldania.api_taldania.api.product.crud.ProductCreate;
import com.taldania.api_taldania.api.product.crud.ProductDelete;
import com.taldania.api_taldania.api.product.crud.ProductGetAll;
import com.taldania.api_taldania.api.product.crud.ProductGetById;
import com.taldania.api_taldania.api.product.crud.ProductUpdate;

import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectApi {
    private static final Logger LOG = LoggerFactory.getLogger(ProjectApi.class);
    /**
     * One handler instance is created per operation and reused for every request. This works
     * because each handler keeps only the pool in a field and holds all per-request data in
     * locals.
     */
    public static void getEndPointProduct(RouterBuilder parentRouter, Pool db) {

        parentRouter.operation(OPERATION_PRODUCT.CREATE)
                .handler(new ProductCreate(db));

        parentRouter.operation(OPERATION_PRODUCT.GET_ALL)
                .handler(new ProductGetAll(db));

        parentRouter.operation(OPERATION_PRODUCT.GET_BY_ID)
                .handler(new ProductGetById(db));

        parentRouter.operation(OPERATION_PRODUCT.UPDATE)
                .handler(new ProductUpdate(db));

        parentRouter.operation(OPERATION_PRODUCT.DELETE)
                .handler(new ProductDelete(db));

    }
}
