/*
 * Attaches the five language operations of an OpenAPI router builder to their handlers, giving
 * each handler the same database pool. The operation ids come from OPERATION_LANGUAGE and must
 * match the operationIds in the contract the builder was created from.
 */
package com.taldania.api_taldania.api.language;

import com.taldania.api_taldania.api.language.crud.LanguageCreate;
import com.taldania.api_taldania.api.language.crud.LanguageDelete;
import com.taldania.api_taldania.api.language.crud.LanguageGetAll;
import com.taldania.api_taldania.api.language.crud.LanguageGetById;
import com.taldania.api_taldania.api.language.crud.LanguageUpdate;

import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageApi {

    private static final Logger LOG = LoggerFactory.getLogger(LanguageApi.class);



    /**
     * Must run before the router is built from parentRouter. Each call creates new handler
     * instances that share db.
     */
    public static void getEndPointLanguage(RouterBuilder parentRouter, Pool db) {
        parentRouter.operation(OPERATION_LANGUAGE.CREATE).handler(new LanguageCreate(db));
        parentRouter.operation(OPERATION_LANGUAGE.GET_ALL).handler(new LanguageGetAll(db));
        parentRouter.operation(OPERATION_LANGUAGE.GET_BY_ID).handler(new LanguageGetById(db));
        parentRouter.operation(OPERATION_LANGUAGE.UPDATE).handler(new LanguageUpdate(db));
        parentRouter.operation(OPERATION_LANGUAGE.DELETE).handler(new LanguageDelete(db));

    }

}
