/*
 * Returns the tags of one component in a single language. GenericData.getCodeLangValue maps the
 * numeric codeLanguage parameter to a value that selects which query QueriesComponent builds,
 * while idComponent is bound as the named parameter id. EntityComponent converts matching rows
 * together with the same numeric code. An empty result gets an inline JSON object, and database
 * errors go to DbResponse's error handler.
 */
package com.taldania.api_taldania.api.component.crud;

import com.taldania.api_taldania.api.GenericData;
import com.taldania.api_taldania.api.component.EntityComponent;
import com.taldania.api_taldania.api.component.QueriesComponent;
import com.taldania.api_taldania.config.db.DbResponse;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentAllTagsByCodeLang extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(ComponentAllTagsByCodeLang.class);
    private final Pool Db;

    public ComponentAllTagsByCodeLang(Pool db) {
        Db = db;
    }

    @Override
    public void handle(RoutingContext context) {

        // This route reads idComponent, while ComponentAllTags reads componentId, so each route
        // must declare its parameter under exactly that name.
        String idComponent =  context.request().getParam("idComponent");
        String code = context.request().getParam("codeLanguage");
        // A missing or non-numeric code makes Integer.parseInt throw here, before any query runs.
        String pathCode=GenericData.getCodeLangValue(Integer.parseInt(code));
        SqlTemplate
                .forQuery(Db, QueriesComponent.getTagFromComponentIdLang(pathCode).toString())
                .execute(Collections.singletonMap("id", idComponent))
                .onFailure(DbResponse.errorHandler(context,"Failed to read entity for Id: " + idComponent))
                .onSuccess(res -> {
                    if (res.rowCount() == 0) {
                        // This reply is built inline with result 0 and a message, not through
                        // GenericData.NoFoundData as the all-languages handler does.
                        JsonObject message = new JsonObject()
                                .put("result", 0)
                                .put("message", "Not data Found!");
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(message.toBuffer());
                    } else {
                        // The code is parsed a second time so the mapper receives the number
                        // itself rather than the value derived from it.
                        JsonObject data = EntityComponent.GetAllTagFromComponentCodeLang(res,Integer.parseInt(code));
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(data.toBuffer());
                    }
                });
    }
}
