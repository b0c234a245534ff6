/*
 * Wires every REST resource of the service into one shared OpenAPI RouterBuilder. The single
 * static entry point hands the builder to each resource class in turn, along with the shared
 * collaborators that class needs. Every class gets the SQL pool. Components and authentication
 * also get the cache, and contact and authentication also get the Vert.x instance and the broker
 * configuration.
 */
package com.taldania.api_taldania.orquestador;

import com.taldania.api_taldania.api.auth.authJWTApi;
import com.taldania.api_taldania.api.component.ComponentApi;
import com.taldania.api_taldania.api.contact.ContactApi;
import com.taldania.api_taldania.api.form_levantamento.LevantApi;
import com.taldania.api_taldania.api.goals.GoalsApi;
import com.taldania.api_taldania.api.joinIn.JoinInApi;
import com.taldania.api_taldania.api.language.LanguageApi;
import com.taldania.api_taldania.api.product.ProjectApi;
import com.taldania.api_taldania.api.service.ServiceApi;
import com.taldania.api_taldania.api.tag.TagApi;
import com.taldania.api_taldania.api.team.TeamApi;
import com.taldania.api_taldania.config.BrokerConfig;
import com.taldania.api_taldania.config.cache.CacheService;

import io.vertx.core.Vertx;
import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrchestratorAPIs {

    private static final Logger LOG = LoggerFactory.getLogger(OrchestratorAPIs.class);

    /**
     * The same pool, cache, Vert.x instance and configuration objects are passed to every
     * registration call below.
     */
    public static void allEndPoint(RouterBuilder routerBuilder, Pool db, CacheService cache, Vertx vertx, BrokerConfig conf) {

        TagApi.getEndPointTags(routerBuilder, db);

        ComponentApi.getAllEndPointComponent(routerBuilder, db, cache);

        ContactApi.getEndPointContact(routerBuilder, db, vertx, conf);

        ProjectApi.getEndPointProduct(routerBuilder, db);

        ServiceApi.getEndPointService(routerBuilder, db);

        TeamApi.getEndPointTeam(routerBuilder, db);

        //JoinIn Entity
        JoinInApi.getEndPointJoinIn(routerBuilder, db);

        //Goals Entity
        GoalsApi.getEndPointGoals(routerBuilder, db);

        LanguageApi.getEndPointLanguage(routerBuilder, db);

        LevantApi.getAllEndPointLevantamento(routerBuilder, db);

        // Authentication is the only registration that receives all five arguments.
        authJWTApi.getConfigJWT(routerBuilder, db, cache, vertx, conf);

        // Logged once, after every registration call above has returned; it does not mean the
        // router itself has been built.
        LOG.info("Start All APIs");
    }

}
