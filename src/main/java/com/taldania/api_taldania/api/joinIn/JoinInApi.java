/*
 * Binds the five join-in OpenAPI operation ids to their handlers, and all five handlers share the
 * one database pool passed in. It has to be called on the RouterBuilder before that builder
 * creates its router.
 */
package com.taldania.api_taldania.api.joinIn;

import com.taldania.api_taldania.api.joinIn.crud.JoinInCreate;
import com.taldania.api_taldania.api.joinIn.crud.JoinInDelete;
import com.taldania.api_taldania.api.joinIn.crud.JoinInGetAll;
import com.taldania.api_taldania.api.joinIn.crud.JoinInGetById;
import com.taldania.api_taldania.api.joinIn.crud.JoinInUpdate;

import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinInApi {

    private static final Logger LOG = LoggerFactory.getLogger(JoinInApi.class);

    public static void getEndPointJoinIn(RouterBuilder parentRouter, Pool Db){

        parentRouter.operation(OPERATION_JOIN_IN.CREATE).handler(new JoinInCreate(Db));
        parentRouter.operation(OPERATION_JOIN_IN.GET_ALL).handler(new JoinInGetAll(Db));
        parentRouter.operation(OPERATION_JOIN_IN.GET_BY_ID).handler(new JoinInGetById(Db));
        parentRouter.operation(OPERATION_JOIN_IN.UPDATE).handler(new JoinInUpdate(Db));
        parentRouter.operation(OPERATION_JOIN_IN.DELETE).handler(new JoinInDelete(Db));
    }
}
