/*
 * Updates a service from the request body and the numeric idx in the path. It first sets the
 * service's active flag and image URL on service_type. It then updates the text of its name and
 * description tags through QueriesGeneric.updateTagFromInternationalization. The tag ids come from
 * the body's name.tagId and description.tagId, the same fields the GET endpoints return.
 */
package com.taldania.api_taldania.api.service.crud;

import com.taldania.api_taldania.api.QueriesGeneric;
import com.taldania.api_taldania.api.service.QueriesService;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RequestBody;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceUpdate implements Handler<RoutingContext> {
  private static final Logger LOG = LoggerFactory.getLogger(ServiceUpdate.class);

  private final Pool Db;

  public ServiceUpdate(final Pool db) {
    this.Db = db;
  }

  @Override
  public void handle(final RoutingContext context) {
    final String id = context.request().getParam("id");
    // A non-numeric id makes parseInt throw before any database work.
    final int idInPath = Integer.parseInt(id);

    final RequestBody dataIn = context.body();
    // The path idx overwrites any id in the body.
    final JsonObject sendData = dataIn.asJsonObject().put("id", idInPath);

    // Keys match updateService's #{...} names; id selects the row by idx.
    final JsonObject serviceUpdate =
        new JsonObject()
            .put("id", idInPath)
            .put("isActive", sendData.getBoolean("isActive"))
            .put("imageUrl", sendData.getString("imageUrl"));

    // put changes and returns the body's own name.tag object, so its language texts go into the
    // update with id, key and active added; key takes the body's keyFrontView.
    final JsonObject tagName =
        sendData
            .getJsonObject("name")
            .getJsonObject("tag")
            .put("id", sendData.getJsonObject("name").getString("tagId"))
            .put("key", sendData.getJsonObject("name").getString("keyFrontView"))
            .put("active", 1);

    // Same for the description tag, using description.tagId.
    final JsonObject tagDescription =
        sendData
            .getJsonObject("description")
            .getJsonObject("tag")
            .put("id", sendData.getJsonObject("description").getString("tagId"))
            .put("key", sendData.getJsonObject("description").getString("keyFrontView"))
            .put("active", 1);

    // The service update and then the two tag updates run in one transaction, and the response
    // waits for all three.
    this.Db.withTransaction(
            client ->
                SqlTemplate.forUpdate(
                        client, QueriesService.updateService().toString())
                    .mapFrom(TupleMapper.jsonObject())
                    .execute(serviceUpdate)
        .compose(
            updateName ->
              SqlTemplate.forUpdate(client, QueriesGeneric.updateTagFromInternationalization().toString())
                  .mapFrom(TupleMapper.jsonObject())
                  .execute(tagName)
                  .onFailure(
                      DbResponse.errorHandler(
                          context, "Fail to add Tag in ComponentTranslation !")))
        .compose(
            updateDesc ->
              SqlTemplate.forUpdate(client, QueriesGeneric.updateTagFromInternationalization().toString())
                  .mapFrom(TupleMapper.jsonObject())
                  .execute(tagDescription)
                  .onFailure(
                      DbResponse.errorHandler(
                          context, "Fail to add Tag in ComponentTranslation !"))))
        .onFailure(DbResponse.errorHandler(context, "Failure Update data "))
        .onSuccess(
            update -> {
              // Sent only after all three updates succeed and the transaction commits.
              final JsonObject returnData =
                  new JsonObject().put("message", "Update data Ok");
              context
                  .response()
                  .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
                  .end(returnData.toBuffer());
            });
  }
}
