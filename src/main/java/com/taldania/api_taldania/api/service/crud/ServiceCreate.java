/*
 * Creates a service from a request body. It builds a service row, two tag rows (name and
 * description), two link rows and two component-translation rows, then inserts them all in one
 * transaction. The UUIDs generated up front tie these rows together, so each key must stay shared
 * as shown. Once every insert has finished, the first OUTPUT row of the service insert becomes a
 * short JSON reply with the new idx and creation date.
 */
package com.taldania.api_taldania.api.service.crud;

import com.taldania.api_taldania.api.GenericData;
import com.taldania.api_taldania.api.QueriesGeneric;
import com.taldania.api_taldania.api.service.QueriesService;
import com.taldania.api_taldania.config.db.DbResponse;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RequestBody;
import io.vertx.ext.web.RoutingContext;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;
import io.vertx.sqlclient.templates.SqlTemplate;
import io.vertx.sqlclient.templates.TupleMapper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceCreate implements Handler<RoutingContext> {
  private static final Logger LOG = LoggerFactory.getLogger(ServiceCreate.class);

  private final Pool Db;

  public ServiceCreate(final Pool db) {
    this.Db = db;
  }

  @Override
  public void handle(final RoutingContext context) {
    // Uppercase random UUIDs: id keys the service, tagId its name tag and tagId2 its description
    // tag. Each one reappears in the link and translation rows below.
    final String id = UUID.randomUUID().toString().toUpperCase();
    final String tagId = UUID.randomUUID().toString().toUpperCase();
    final String tagId2 = UUID.randomUUID().toString().toUpperCase();
    final RequestBody dataIn = context.body();
    final JsonObject dataInput = dataIn.asJsonObject();

    // Keys match the #{...} names in createSer; the service row keeps only the name tag's id.
    final JsonObject createService =
        new JsonObject()
            .put("id", id)
            .put("tagId", tagId)
            .put("isActive", dataInput.getBoolean("isActive"))
            .put("imageUrl", dataInput.getString("imageUrl"));

    // put adds to and returns the body's own name.tag object, so the language texts sent there
    // become the tag row, with the generated id added.
    final JsonObject createTag =
        dataInput
            .getJsonObject("name")
            .getJsonObject("tag")
            .put("id", tagId)
            .put("keyFrontView", dataInput.getJsonObject("name").getString("keyFrontView"))
            .put("active", 1);
    // Same for the description, keyed by tagId2.
    final JsonObject createTag2 =
        dataInput
            .getJsonObject("description")
            .getJsonObject("tag")
            .put("id", tagId2)
            .put("keyFrontView", dataInput.getJsonObject("description").getString("keyFrontView"))
            .put("active", 1);
    final JsonArray tagList = new JsonArray();
    tagList.add(createTag);
    tagList.add(createTag2);

    // The link rows tie the service to both tags; their isActive is fixed at 1, whatever the body
    // says.
    final JsonObject serviceSub1 =
        new JsonObject().put("idServiceType", id).put("tagId", tagId).put("isActive", 1);
    final JsonObject serviceSub2 =
        new JsonObject().put("idServiceType", id).put("tagId", tagId2).put("isActive", 1);

    // Translation rows link each tag to the body's componentId; active follows the body's
    // isActive, converted by GenericData.toIntegerFromBoolean.
    final JsonObject addTagFromTranslate =
        new JsonObject()
            .put("id", UUID.randomUUID().toString().toUpperCase())
            .put("tagId", tagId)
            .put("componentId", dataInput.getString("componentId"))
            .put("active", GenericData.toIntegerFromBoolean(dataInput.getBoolean("isActive")));
    final JsonObject addTagFromTranslate2 =
        new JsonObject()
            .put("id", UUID.randomUUID().toString().toUpperCase())
            .put("tagId", tagId2)
            .put("componentId", dataInput.getString("componentId"))
            .put("active", GenericData.toIntegerFromBoolean(dataInput.getBoolean("isActive")));
    final JsonArray transList = new JsonArray();
    transList.add(addTagFromTranslate);
    transList.add(addTagFromTranslate2);
    // The inserts below are queued in turn on the transaction's connection, so a failed one rolls
    // back the rest. Each failure goes to DbResponse.errorHandler.
    this.Db.withTransaction(
            client -> {
              // Collects every insert so that the transaction's result waits for all of them.
              final List<Future<?>> inserts = new ArrayList<>();
              tagList.forEach(
                  item -> {
                    // The instanceof checks skip any entry that is not an object; both lists here
                    // hold only objects.
                    if (item instanceof JsonObject tag) {
                      inserts.add(
                          SqlTemplate.forUpdate(client, QueriesGeneric.createTag().toString())
                              .mapFrom(TupleMapper.jsonObject())
                              .execute(tag)
                              .onFailure(
                                  DbResponse.errorHandler(
                                      context, "Fail to add Tag in ComponentTranslation !")));
                    }
                  });
              transList.forEach(
                  item -> {
                    if (item instanceof JsonObject translate) {
                      inserts.add(
                          SqlTemplate.forUpdate(
                                  client, QueriesGeneric.addTagFromComponentTranslation().toString())
                              .mapFrom(TupleMapper.jsonObject())
                              .execute(translate)
                              .onFailure(
                                  DbResponse.errorHandler(
                                      context, "Fail to add Tag in ComponentTranslation !")));
                    }
                  });

              // The response comes from this insert: its first OUTPUT row supplies idx and createdAt.
              final Future<RowSet<Row>> service =
                  SqlTemplate.forQuery(client, QueriesService.createSer().toString())
                      .mapFrom(TupleMapper.jsonObject())
                      .execute(createService);
              // Added to the list as well, so Future.all also waits on it before its rows are
              // read.
              inserts.add(service);

              // The GET queries join through these link rows, so a service without them is not
              // listed. They pair the rows by link idx, so the description link is inserted only once
              // the name link is.
              final SqlTemplate<JsonObject, RowSet<Row>> serviceTags =
                  SqlTemplate.forQuery(client, QueriesService.createSerTags().toString())
                      .mapFrom(TupleMapper.jsonObject());
              inserts.add(
                  serviceTags
                      .execute(serviceSub1)
                      .compose(first -> serviceTags.execute(serviceSub2))
                      .onFailure(
                          DbResponse.errorHandler(
                              context, "Fail to add Tag in ComponentTranslation !")));
              // withTransaction commits only if this future succeeds. Mapping to service.result()
              // hands the OUTPUT rows of createSer on to onSuccess, which takes the first one.
              return Future.all(inserts).map(all -> service.result());
            })
        .onFailure(
            DbResponse.errorHandler(context, "Fail to add Tag in ComponentTranslation !"))
        .onSuccess(e -> this.sendResponse(e.iterator().next().toJson(), context));
  }

  /**
   * The response id is the numeric idx, not the UUID. createdAt is answered as dd/MM/yyyy.
   */
  public void sendResponse(final JsonObject data, final RoutingContext context) {
    // For an OUTPUT row with idx 42, the reply is {"id":42,"createdAt":...} with the date
    // reformatted. createdAt must parse as an ISO local date-time, or LocalDateTime.parse throws.
    final JsonObject returnData =
        new JsonObject()
            .put("id", data.getInteger("idx"))
            .put("createdAt", LocalDateTime.parse(data.getString("createdAt")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
    context
        .response()
        .putHeader(HttpHeaders.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON)
        .end(returnData.toBuffer());
  }
}
