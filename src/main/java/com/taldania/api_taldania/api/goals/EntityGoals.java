/*
 * Turns the joined goal-and-tag rows from QueriesGoals into JSON goal objects. Each object holds
 * the goal's id, idx, dates formatted day/month/year and active flag, plus name and description
 * tags carrying pt, umb, en and es texts. Rows are read in pairs, so each goal's name row must
 * come directly before its description row.
 */
package com.taldania.api_taldania.api.goals;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;

import java.time.format.DateTimeFormatter;

public class EntityGoals {
    /**
     * In list mode the result is {size, items}; otherwise it is only the first goal, so the rows
     * must not be empty. size is half the row count: six rows give size 3.
     */
    public static JsonObject getAll(RowSet<Row> rows, boolean isList) {
        int size = rows.rowCount() / 2;
        JsonArray items = new JsonArray();
        int i = 0;
        JsonObject data = new JsonObject();
        // Rows come in pairs: odd rows hold the name tag, even rows the description tag
        for (Row row : rows) {
            JsonObject desc = new JsonObject();
            i++;
            if ((i % 2) != 0) {
                data = new JsonObject();
                data
                        .put("id", row.getString("idGoals"))
                        .put("idx", row.getInteger("idxGoals"))
                        .put("createdAt", row.getLocalDate("createGoals").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                        .put("updatedAt", row.getLocalDate("updateGoals").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                        .put("isActive", row.getBoolean("activeGoals"))
                        .put("name", new JsonObject()
                                .put("tagId", row.getString("idTag"))
                                .put("keyFrontView", row.getString("keyTag"))
                                .put("tag", new JsonObject()
                                        .put("pt", row.getString("pt"))
                                        .put("umb", row.getString("umb"))
                                        .put("en", row.getString("en"))
                                        .put("es", row.getString("es"))));
            }

            if ((i % 2) == 0) {
                desc
                        .put("tagId", row.getString("idTag"))
                        .put("keyFrontView", row.getString("keyTag"))
                        .put("tag", new JsonObject()
                                .put("pt", row.getString("pt"))
                                .put("umb", row.getString("umb"))
                                .put("en", row.getString("en"))
                                .put("es", row.getString("es")));
                data.put("description", desc);
                data = new JsonObject();
            }

            // A goal is added to items on its first (odd) row, while data still refers to it. The
            // even row then puts the description into that same object and resets data to empty,
            // so the goal is not added a second time. Rows 1 and 2 make one item, and rows 3 and 4
            // make the next.
            if (!data.isEmpty()) {
                items.add(data);
            }


        }
        if (isList) {
            return new JsonObject().put("size", size).put("items", items);
        } else {
            return items.getJsonObject(0);
        }
    }
}
