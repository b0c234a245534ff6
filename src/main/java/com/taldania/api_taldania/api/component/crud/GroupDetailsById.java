/*
 * Returns the tag details of one component for one language. The id and codeLanguage path
 * parameters select rows through a SqlTemplate query built for the mapped language code, and
 * EntityComponent turns those rows into JSON.
 */
package com.taldania.api_taldania.api.component.crud;

import com.taldania.api_taldania.api.GenericData;
import com.taldania.api_taldania.api.component.EntityComponent;
import com.taldania.api_taldania.api.component.QueriesComponent;
import com.taldania.api_taldania.config.db.DbResponse;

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

public class GroupDetailsById implements Handler<RoutingContext> {

    private static final Logger LOG = LoggerFactory.getLogger(GroupDetailsById.class);
    private final Pool Db;

    public GroupDetailsById(Pool Db) {
        this.Db = Db;
    }

    @Override
    public void handle(RoutingContext context){
        String pathId =  context.request().getParam("id");
        String code =  context.request().getParam("codeLanguage");
        // Integer.parseInt throws on a missing or non-numeric codeLanguage before the query runs,
        // while id is passed on unchanged as a string.
        String pathCode = GenericData.getCodeLangValue(Integer.parseInt(code));
        // The map key id must match the named parameter inside the template text, and a query
        // failure is answered by DbResponse with the id in its message.
        SqlTemplate
                .forQuery(Db, QueriesComponent.getTagFromComponentIdLang(pathCode).toString())
                .execute(Collections.singletonMap("id", pathId))
                .onFailure(DbResponse.errorHandler(context, "Failure to read a all Details Group for Id: " + pathId))
                .onSuccess(res -> {
                    // No rows still answers with the default 200 status, carrying result 0 and a
                    // message rather than an error code.
                    if ( res.rowCount() == 0)
                    {
                        JsonObject message = new JsonObject()
                                .put("result", 0)
                                .put("message", "Not data Found!");
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(message.toBuffer());

                    }else
                    {

                        // The builder gets the raw language number again, the same value that was
                        // mapped to pathCode above.
                        JsonObject dataDetails = EntityComponent.GetAllTagFromComponentCodeLang(res,Integer.parseInt(code));
                        context.response()
                                .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                                .end(dataDetails.toBuffer());
                    };

                }) ;
    }
}
