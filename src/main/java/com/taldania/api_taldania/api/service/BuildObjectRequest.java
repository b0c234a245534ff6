/*
 * Turns a request body into the two tag objects for a service's name and description. Each is the
 * body's nested tag object with an id, keyFrontView and an active flag of 1 added.
 */
package com.taldania.api_taldania.api.service;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RequestBody;
import io.vertx.ext.web.RoutingContext;

public class BuildObjectRequest {
  public static JsonArray TAG(final RoutingContext context) {
    final RequestBody dataIn = context.body();
    final JsonObject dataInput = dataIn.asJsonObject();
    // JsonObject.put returns the same object, so the body's own name.tag object gains these fields
    // and is what goes into the list. The ids are the fixed strings "tagId" and "tagId2".
    final JsonObject createTag =
        dataInput
            .getJsonObject("name")
            .getJsonObject("tag")
            .put("id", "tagId")
            .put("keyFrontView", dataInput.getJsonObject("name").getString("keyFrontView"))
            .put("active", 1);
    final JsonObject createTag2 =
        dataInput
            .getJsonObject("description")
            .getJsonObject("tag")
            .put("id", "tagId2")
            .put("keyFrontView", dataInput.getJsonObject("description").getString("keyFrontView"))
            .put("active", 1);
    final JsonArray tagList = new JsonArray();
    tagList.add(createTag);
    tagList.add(createTag2);
    return tagList;
  }
}
