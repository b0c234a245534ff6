/*
 * Registers the five team handlers on the OpenAPI router by operation id, all sharing one database
 * pool.
 */
package com.taldania.api_taldania.api.team;

import com.taldania.api_taldania.api.team.crud.TeamCreate;
import com.taldania.api_taldania.api.team.crud.TeamDelete;
import com.taldania.api_taldania.api.team.crud.TeamGetAll;
import com.taldania.api_taldania.api.team.crud.TeamGetById;
import com.taldania.api_taldania.api.team.crud.TeamUpdate;

import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamApi {
    private static final Logger LOG = LoggerFactory.getLogger(TeamApi.class);

    /**
     * Each handler is created once here and then serves every request for its operation, so none
     * of them may hold per-request state in fields.
     */
    public static void getEndPointTeam(RouterBuilder parentRouter, Pool db) {
        parentRouter.operation(OPERATION_TEAM.CREATE).handler(new TeamCreate(db));
        parentRouter.operation(OPERATION_TEAM.GET_ALL).handler(new TeamGetAll(db));
        parentRouter.operation(OPERATION_TEAM.GET_BY_ID).handler(new TeamGetById(db));
        parentRouter.operation(OPERATION_TEAM.UPDATE).handler(new TeamUpdate(db));
        parentRouter.operation(OPERATION_TEAM.DELETE).handler(new TeamDelete(db));
    }
}
