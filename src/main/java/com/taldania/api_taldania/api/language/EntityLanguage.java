/*
 * Converts a SQL row set of language records into JSON: either an envelope with a row count and an
 * item array, or just the first record. Each row becomes an object with camelCase keys, and its
 * dates become text.
 */
package com.taldania.api_taldania.api.language;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;

import java.time.format.DateTimeFormatter;

public class EntityLanguage {

    /**
     * With isList false, the result is item 0. LanguageGetById calls it that way only after
     * checking that the row set has rows.
     */
    public static JsonObject getAll(RowSet<Row> rows, boolean isList) {

        int size = rows.rowCount();

        JsonArray items = new JsonArray();


        for (Row row : rows) {
            items.add(new JsonObject()
                    .put("id", row.getString("id"))
                    .put("idx", row.getInteger("idx"))
                    .put("createdAt", row.getLocalDate("created_at")
                            .format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                    .put("updatedAt", row.getLocalDate("updated_at")
                    .format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                    .put("language",row.getString("language"))
                    .put("tag", row.getString("tag"))
                    .put("tagRegion", row.getString("tag_region"))
                    .put("code", row.getInteger("code"))
            );

        }

        if (isList) {
            return new JsonObject().put("size", size).put("items", items);
        } else {
            return items.getJsonObject(0);
        }

    }

}
