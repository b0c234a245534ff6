/*
 * Converts tag query results into JSON response bodies: allTags wraps every row in an items array
 * with a count, while tag builds a single object from the first row. Both expect the column
 * aliases produced by the QueriesTag select statements (idx_tag, keys, pt, umb, en, es,
 * created_at, updated_at) and nest the four translations under internationalization.tag.
 */
package com.taldania.api_taldania.api.tag;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;

import java.time.format.DateTimeFormatter;

public class EntityTag {
    public static JsonObject allTags(RowSet<Row> rows) {

        // For a select, rowCount is the number of rows returned, so size equals the length of
        // items; because the query is an inner join, a tag linked to two components appears twice.
        int size = rows.rowCount();
        JsonArray items = new JsonArray();
        for (Row row : rows) {
            items.add(
                    new JsonObject()
                            .put("id", row.getString("id"))
                            .put("idx", row.getInteger("idx_tag"))
                            .put("createdAt", row.getLocalDate("created_at").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                            .put("updatedAt", row.getLocalDate("updated_at").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                            .put("internationalization", new JsonObject()
                                    .put("keyFrontView", row.getString("keys"))
                                    .put("tag", new JsonObject()
                                            .put("pt", row.getString("pt"))
                                            .put("umb", row.getString("umb"))
                                            .put("en", row.getString("en"))
                                            .put("es", row.getString("es"))
                                    ))
            );

        }
        return new JsonObject()
                .put("size", size)
                .put("items", items);
    }

    public static JsonObject tag(RowSet<Row> rows) {
        // Each rows.iterator().next() call starts a new iterator and returns the first row again,
        // so every field comes from that same row; the row set must hold at least one row, or
        // next() throws.
        return new JsonObject()
                .put("id", rows.iterator().next().getString("id"))
                .put("idx", rows.iterator().next().getInteger("idx_tag"))
                .put("createdAt", rows.iterator().next().getLocalDate("created_at").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                .put("updatedAt", rows.iterator().next().getLocalDate("updated_at").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                .put("internationalization", new JsonObject()
                        .put("keyFrontView", rows.iterator().next().getString("keys"))
                        .put("tag", new JsonObject()
                                .put("pt", rows.iterator().next().getString("pt"))
                                .put("umb", rows.iterator().next().getString("umb"))
                                .put("en", rows.iterator().next().getString("en"))
                                .put("es", rows.iterator().next().getString("es"))
                        ));
    }

}
