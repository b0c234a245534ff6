/*
 * Turns a joined entry/tag result set into JSON entries, two consecutive rows per entry. The first
 * row of a pair starts a new entry with its own fields and a title tag. The second row supplies
 * the description tag for that same entry. Callers pick the shape with isList: a wrapper holding
 * size and items, or the first entry alone, so rows must arrive title first, as the read queries
 * order them.
 */
package com.taldania.api_taldania.api.joinIn;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;

import java.time.format.DateTimeFormatter;

public class EntityJoinIn {

    public static JsonObject getAll(RowSet<Row> result, boolean isList){

        // Entry count is half the row count, using integer division: 6 rows give 3, and an odd
        // leftover row is not counted.
        int size = result.rowCount() / 2;
        // One-based position of the current row; its parity decides whether the row opens an entry
        // or completes one.
        int rowCount = 0;
        JsonArray dataList = new JsonArray();
        // Starts empty so that nothing is added to the list before the first odd row builds an
        // entry.
        JsonObject entity = new JsonObject();
        JsonObject descriptionTitle;

        // Rows come in pairs: odd rows carry the title tag, even rows the description tag
        for (Row row : result) {
            descriptionTitle = new JsonObject();
            rowCount=rowCount+1;

            if (rowCount % 2 != 0){
                entity = new JsonObject();
                // Dates are formatted as two-digit day, two-digit month and four-digit year,
                // separated by slashes; both date columns must be non-null or format throws.
                entity
                        .put("id", row.getString("idJoin"))
                        .put("idx", row.getInteger("idxJoin"))
                        .put("createdAt", row.getLocalDate("createJoin").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                        .put("updatedAt", row.getLocalDate("updateJoin").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                        .put("isActive", row.getBoolean("activeJoin"))
                        .put("imageUrl", row.getString("urlJoin"))
                        .put("title", new JsonObject()
                                .put("tagId", row.getString("idTag"))
                                .put("keyFrontView", row.getString("keyTag"))
                                .put("tag", new JsonObject()
                                        .put("pt", row.getString("pt"))
                                        .put("umb", row.getString("umb"))
                                        .put("en", row.getString("en"))
                                        .put("es", row.getString("es"))));
            }

            // The description goes onto the entity object started on the previous row.
            if (rowCount % 2 == 0){
                descriptionTitle
                        .put("tagId", row.getString("idTag"))
                        .put("keyFrontView", row.getString("keyTag"))
                        .put("tag", new JsonObject()
                                .put("pt", row.getString("pt"))
                                .put("umb", row.getString("umb"))
                                .put("en", row.getString("en"))
                                .put("es", row.getString("es")));
                entity.put("description", descriptionTitle);
                // Resetting to an empty object makes the check below skip this row, so each entry
                // is added to the list once, on its title row.
                entity = new JsonObject();
            }
            // Holds only right after an odd row, because even rows leave entity empty.
            if (!entity.isEmpty() ){
                dataList.add(entity);
            }
        }

        // List mode, used by JoinInGetAll, wraps the entries together with the pair count.
        if (isList){
            return new JsonObject()
                    .put("size", size)
                    .put("items", dataList);
        }

        // Single mode needs at least one row or this index lookup throws; JoinInGetById checks for
        // zero rows before calling.
        return dataList.getJsonObject(0);
    }
}
