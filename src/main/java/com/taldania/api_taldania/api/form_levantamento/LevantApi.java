/*
 * Registers request handlers on two OpenAPI operations of the given RouterBuilder, one for
 * creation and one for the detail read, and builds each handler over the same database pool. The
 * static method keeps no state and returns nothing.
 */
package com.taldania.api_taldania.api.form_levantamento;

import com.taldania.api_taldania.api.form_levantamento.crud.LevantCreate;
import com.taldania.api_taldania.api.form_levantamento.crud.LevantGetById;

import io.vertx.ext.web.openapi.RouterBuilder;
import io.vertx.sqlclient.Pool;

public class LevantApi {

    public static void getAllEndPointLevantamento(RouterBuilder parentRouter, Pool db) {
            
            // CREATE Levantamento
            parentRouter.operation("createLevantamento")
                .handler(new LevantCreate(db));

            // READ- Leitura do registo detalhe
            parentRouter.operation("getLevantamentoDetalhe")
                .handler(new LevantGetById(db));

    }

}
