/*
 * Turns contact query results into the JSON bodies the handlers send back: getAll wraps every row
 * in an items array alongside a count, and getById flattens a single row.
 */
package com.taldania.api_taldania.api.contact;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;

public class EntityContact {

  public static JsonObject getAll(RowSet<Row> rows){

    // rowCount comes from the same result set, so size equals the number of items added below.
    int size = rows.rowCount();
    JsonArray items = new JsonArray();
    for(Row row : rows){
      items.add(new JsonObject()
        .put("idx",row.getInteger("idx"))
        .put("name", row.getString("name"))
        .put("phone", row.getString("phone"))
        .put("email", row.getString("email"))
        .put("message", row.getString("message"))
      );
    }
    return new JsonObject()
      .put("size", size)
      .put("items", items);
  }

  public static JsonObject getById(RowSet<Row> rows){
    // Each iterator() call starts over, so every field comes from the first row, and the caller
    // must ensure at least one row exists or next() throws.
    return new JsonObject()
      .put("id",rows.iterator().next().getString("id"))
      .put("idx",rows.iterator().next().getInteger("idx"))
      .put("name",rows.iterator().next().getString("name"))
      .put("phone",rows.iterator().next().getString("phone"))
      .put("email",rows.iterator().next().getString("email"))
      .put("message",rows.iterator().next().getString("message"));
  }

}
