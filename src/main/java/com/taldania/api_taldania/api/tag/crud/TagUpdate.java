/*
 * Rewrites a tag's activity flag, front-view key and four translations, matched by the idx in the
 * id path parameter. It maps the request body onto the updateTag placeholders and passes them to
 * ImpRepoCRUD.update.
 */
package com.taldania.api_taldania.api.tag.crud;

import com.taldania.api_taldania.api.GenericData;
import com.taldania.api_taldania.api.tag.QueriesTag;
import com.taldania.api_taldania.repo.ImpRepoCRUD;

import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RequestBody;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagUpdate extends ImpRepoCRUD implements Handler<RoutingContext> {
    private static final Logger LOG = LoggerFactory.getLogger(TagUpdate.class);
    private final Pool Db;
    public TagUpdate(Pool db) {
        Db = db;
    }
    @Override
    public void handle(RoutingContext context) {
        String id = context.request().getParam("id");
        RequestBody dataIn = context.body();
        JsonObject inTag = dataIn.asJsonObject();
        JsonObject internationalization = inTag.getJsonObject("internationalization");
        JsonObject tags = internationalization.getJsonObject("tag");
        // Every column in the statement is set from this object, so a translation missing from the
        // body binds as null and overwrites the stored value. The placeholder for the key is named
        // key here, not keyFrontView as in the create query.
        JsonObject dataUpdate = new JsonObject()
                .put("active", GenericData.toIntegerFromBoolean(inTag.getBoolean("isActive")))
                .put("id",id)
                .put("key",internationalization.getString("keyFrontView"))
                .put("pt", tags.getString("pt"))
                .put("umb", tags.getString("umb"))
                .put("en", tags.getString("en"))
                .put("es", tags.getString("es"));

        ImpRepoCRUD repo = new ImpRepoCRUD();
        repo.update(QueriesTag.updateTag(),
                dataUpdate,
                context,
                Db

        );

    }

}
