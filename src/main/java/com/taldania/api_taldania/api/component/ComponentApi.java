/*
 * Binds each component operationId from OPERATION_COMPONENT to its handler on the contract router
 * builder, and every handler shares the same pool. It must run before the builder creates its
 * router, because createRouter only picks up the handlers attached before it is called.
 */
package com.taldania.api_taldania.api.component;

import com.taldania.api_taldania.api.component.crud.ComponentAllTags;
import com.taldania.api_taldania.api.component.crud.ComponentAllTagsByCodeLang;
import com.taldania.api_taldania.api.component.crud.ComponentCreate;
import com.taldania.api_taldania.api.component.crud.ComponentDelete;
import com.taldania.api_taldania.api.component.crud.ComponentGetAll;
import com.taldania.api_taldania.api.component.crud.ComponentGetById;
import com.taldania.api_taldania.api.component.crud.ComponentUpdate;
import com.taldania.api_taldania.config.cache.CacheService;

import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentApi {

    private static final Logger LOG = LoggerFactory.getLogger(ComponentApi.class);

    public static void getAllEndPointComponent(RouterBuilder parentRouter, Pool db, CacheService cache) {
        // Each constant must match an operationId in the contract for its handler to be reachable.
        parentRouter.operation(OPERATION_COMPONENT.CREATE).handler(new ComponentCreate(db));
        // Only the list handler is given the cache; the other handlers receive just the pool.
        parentRouter.operation(OPERATION_COMPONENT.GET_ALL).handler(new ComponentGetAll(db, cache));
        parentRouter.operation(OPERATION_COMPONENT.GET_ALL_TAG_COMPONENT_BY_ID).handler(new ComponentAllTags(db));
        parentRouter.operation(OPERATION_COMPONENT.GET_BY_ID).handler(new ComponentGetById(db));
        parentRouter.operation(OPERATION_COMPONENT.GET_ALL_BY_CODE_LANG).handler(new ComponentAllTagsByCodeLang(db));
        parentRouter.operation(OPERATION_COMPONENT.UPDATE).handler(new ComponentUpdate(db));
        parentRouter.operation(OPERATION_COMPONENT.DELETE).handler(new ComponentDelete(db));
    }
}
