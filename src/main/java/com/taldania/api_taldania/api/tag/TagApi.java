/*
 * Wires the five tag operations of the OpenAPI router to their handlers, each built with the same
 * shared database pool. The operation IDs come from OPERATION_TAG and must match the operationIds
 * in the contract.
 */
package com.taldania.api_taldania.api.tag;

import com.taldania.api_taldania.api.tag.crud.TagCreate;
import com.taldania.api_taldania.api.tag.crud.TagDelete;
import com.taldania.api_taldania.api.tag.crud.TagGetById;
import com.taldania.api_taldania.api.tag.crud.TagUpdate;
import com.taldania.api_taldania.api.tag.crud.TagsGetAll;

import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagApi {
    private static final Logger LOG = LoggerFactory.getLogger(TagApi.class);

    /**
     * This only attaches handlers; requests reach them once the router is built from parentRouter.
     */
    public static void getEndPointTags(RouterBuilder parentRouter, Pool db) {
        parentRouter.operation(OPERATION_TAG.CREATE).handler(new TagCreate(db));
        parentRouter.operation(OPERATION_TAG.GET_ALL).handler(new TagsGetAll(db));
        parentRouter.operation(OPERATION_TAG.GET_BY_ID).handler(new TagGetById(db));
        parentRouter.operation(OPERATION_TAG.UPDATE).handler(new TagUpdate(db));
        parentRouter.operation(OPERATION_TAG.DELETE).handler(new TagDelete(db));
    }

}
