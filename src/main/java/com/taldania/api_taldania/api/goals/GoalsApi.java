/*
 * Wires the goals operations of the OpenAPI router builder to their handlers, with one handler
 * instance per operation and all of them sharing the given connection pool.
 */
package com.taldania.api_taldania.api.goals;

import com.taldania.api_taldania.api.goals.crud.GoalsCreate;
import com.taldania.api_taldania.api.goals.crud.GoalsDelete;
import com.taldania.api_taldania.api.goals.crud.GoalsGetAll;
import com.taldania.api_taldania.api.goals.crud.GoalsGetById;
import com.taldania.api_taldania.api.goals.crud.GoalsUpdate;

import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoalsApi {
    private static final Logger LOG = LoggerFactory.getLogger(GoalsApi.class);

    /**
     * Each id from OPERATION_GOALS must name an operation in the contract the builder was loaded
     * from. The handler objects made here serve every request for their operation, and they keep
     * only the pool and a logger in fields.
     */
    public static void getEndPointGoals(RouterBuilder parentRouter, Pool db) {
        parentRouter
                .operation(OPERATION_GOALS.CREATE)
                .handler(new GoalsCreate(db));

        parentRouter
                .operation(OPERATION_GOALS.GET_ALL)
                .handler(new GoalsGetAll(db));

        parentRouter
                .operation(OPERATION_GOALS.GET_BY_ID)
                .handler(new GoalsGetById(db));

        parentRouter
                .operation(OPERATION_GOALS.UPDATE)
                .handler(new GoalsUpdate(db));

        parentRouter
                .operation(OPERATION_GOALS.DELETE)
                .handler(new GoalsDelete(db));
    }
}
