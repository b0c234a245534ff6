/*
 * Folds the flat rows of the service queries into nested JSON, taking each consecutive pair of
 * rows as one service. The odd row supplies the service fields and its name tag, and the even row
 * its description tag. Pairing holds only when rows are ordered by service and then by link idx,
 * with two linked tags per service as ServiceCreate inserts.
 */
package com.taldania.api_taldania.api.service;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;

import java.time.format.DateTimeFormatter;
import java.util.Iterator;

public class EntityService {

  public static JsonObject getAll(final RowSet<Row> rows, final boolean isList) {
    // Counts pairs of rows: 6 rows give a size of 3.
    final int size = rows.rowCount() / 2;
    final JsonArray items = new JsonArray();
    int i = 0;
    JsonObject data = new JsonObject();
    final Iterator<Row> iterator = rows.iterator();
    while (iterator.hasNext()) {
      final Row row = iterator.next();
      final JsonObject desc = new JsonObject();
      i++;
      // Rows 1, 3, 5 and so on start a new service object; both dates are written as dd/MM/yyyy.
      if (i % 2 != 0) {
        data = new JsonObject();
        data.put("id", row.getString("idService"))
            .put("idx", row.getInteger("idxService"))
            .put(
                "createdAt",
                row.getLocalDate("createService").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
            .put(
                "updatedAt",
                row.getLocalDate("updateService").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
            .put("isActive", row.getBoolean("activeService"))
            .put("imageUrl", row.getString("urlService"))
            .put(
                "name",
                new JsonObject()
                    .put("tagId", row.getString("idTag"))
                    .put("keyFrontView", row.getString("keyTag"))
                    .put(
                        "tag",
                        new JsonObject()
                            .put("pt", row.getString("pt"))
                            .put("umb", row.getString("umb"))
                            .put("en", row.getString("en"))
                            .put("es", row.getString("es"))));
      }
      // Even rows carry only tag columns, so only the description is read from them.
      if (i % 2 == 0) {
        desc.put("tagId", row.getString("idTag"))
            .put("keyFrontView", row.getString("keyTag"))
            .put(
                "tag",
                new JsonObject()
                    .put("pt", row.getString("pt"))
                    .put("umb", row.getString("umb"))
                    .put("en", row.getString("en"))
                    .put("es", row.getString("es")));
        data.put("description", desc);
        data = new JsonObject();
      }

      // A new service object is non-empty right after its odd row, so it is added to items then.
      // The even row later puts the description into that same object, and the reset to an empty
      // object keeps it from being added twice. A trailing odd row still yields an item, with no
      // description.
      if (!data.isEmpty()) {
        items.add(data);
      }
    }
    if (isList) {
      return new JsonObject().put("size", size).put("items", items);
    } else {
      // Single mode returns the first service; the caller must ensure at least one row, since
      // getJsonObject(0) on an empty array throws.
      return items.getJsonObject(0);
    }
  }
}
