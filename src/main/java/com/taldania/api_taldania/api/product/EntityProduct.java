/*
 * Turns rows from the product/tag join query into response JSON. getAll wraps every row in a list
 * alongside the row count, and getById builds a single object from the first row. Both read the
 * column aliases set by the SELECT statements in QueriesProduct. Both nest the tag id, idx and key
 * under "title" and the four translations under "title.tag". Created and updated dates come out as
 * two-digit day, two-digit month and four-digit year, separated by slashes.
 */
package com.taldania.api_taldania.api.product;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;

import java.time.format.DateTimeFormatter;

public class EntityProduct {

    /**
     * Returns {"size": n, "items": [...]} with one item per row, in the order the query returned
     * them (product idx ascending for QueriesProduct.getAll). For a SELECT, size comes from
     * rowCount, so it equals the items length. A null created or updated date makes format throw a
     * NullPointerException, which fails the whole conversion.
     */
    public static JsonObject getAll(RowSet<Row> rows) {
        int size = rows.rowCount();
        JsonArray items = new JsonArray();
        for (Row row:rows) {
            items.add(
                    new JsonObject()
                            .put("id", row.getString("idProduct"))
                            .put("idx", row.getInteger("idxProduct"))
                            .put("createdAt", row.getLocalDate("createProduct").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                            .put("updatedAt", row.getLocalDate("updateProduct").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                            .put("isActive", row.getBoolean("activeProduct"))
                            .put("imageUrl", row.getString("urlProduct"))
                            .put("title", new JsonObject()
                                    .put("tagId", row.getString("idTag"))
                                    .put("tagIdx", row.getInteger("idxTag"))
                                    .put("keyFrontView", row.getString("keyTag"))
                                    .put("tag", new JsonObject()
                                            .put("pt", row.getString("pt"))
                                            .put("umb", row.getString("umb"))
                                            .put("en",row.getString("en"))
                                            .put("es", row.getString("es"))
                                    )
                            )
            );
        }

        return new JsonObject()
                .put("size", size)
                .put("items", items);

    }

    /**
     * The caller must pass a non-empty result, since next() on an empty result throws;
     * ProductGetById checks rowCount first. Each rows.iterator().next() starts a fresh iterator,
     * so every field comes from the first row and any further rows are ignored.
     */
    public static JsonObject getById(RowSet<Row> rows) {
        return new JsonObject()
                .put("id", rows.iterator().next().getString("idProduct"))
                .put("idx", rows.iterator().next().getInteger("idxProduct"))
                .put("createdAt",  rows.iterator().next().getLocalDate("createProduct").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                .put("updatedAt",  rows.iterator().next().getLocalDate("updateProduct").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                .put("isActive",   rows.iterator().next().getBoolean("activeProduct"))
                .put("imageUrl", rows.iterator().next().getString("urlProduct"))
                .put("title", new JsonObject()
                        .put("tagId", rows.iterator().next().getString("idTag"))
                        .put("tagIdx", rows.iterator().next().getInteger("idxTag"))
                            .put("keyFrontView", rows.iterator().next().getString("keyTag"))
                            .put("tag", new JsonObject()
                                    .put("pt", rows.iterator().next().getString("pt"))
                                    .put("umb", rows.iterator().next().getString("umb"))
                                    .put("en", rows.iterator().next().getString("en"))
                                    .put("es", rows.iterator().next().getString("es"))
                            )
                );

    }
}
