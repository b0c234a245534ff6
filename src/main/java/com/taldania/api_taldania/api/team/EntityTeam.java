/*
 * Turns the joined team/tag rows into JSON teams, two rows per team. Rows are walked in order: an
 * odd-numbered row opens a new team object holding the team columns and its name tag, and the next
 * even-numbered row adds the job tag to it. List callers get the teams wrapped with a count, and
 * single callers get only the first team.
 */
package com.taldania.api_taldania.api.team;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;

import java.time.format.DateTimeFormatter;

public class EntityTeam {

    public static JsonObject getAll(RowSet<Row> rs, boolean isList) {
        // Each team spans two rows, so 6 rows give a size of 3; integer division drops an unpaired
        // trailing row from the count.
        final var size = rs.rowCount() / 2;
        var items = new JsonArray();
        int i = 0;
        JsonObject entry = new JsonObject();
        // Each team comes as two consecutive rows: the name tag first, then the job tag
        for (Row row : rs) {
            var item = new JsonObject();
            i++;

            // Odd rows (1st, 3rd, ...) carry the team columns and the name tag; both dates are
            // formatted as day/month/year.
            if (i % 2 != 0) {
                entry = new JsonObject();
                entry.put("id", row.getString("idTeam"))
                        .put("idx", row.getInteger("idxTeam"))
                        .put("createdAt", row.getLocalDate("createTeam").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                        .put("updatedAt", row.getLocalDate("updateTeam").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                        .put("isActive", row.getBoolean("activeTeam"))
                        .put("imageUrl", row.getString("urlTeam"))
                        .put("name", new JsonObject()
                                .put("tagId", row.getString("idTag"))
                                .put("keyFrontView", row.getString("keyTag"))
                                .put("tag", new JsonObject()
                                        .put("pt", row.getString("pt"))
                                        .put("umb", row.getString("umb"))
                                        .put("en", row.getString("en"))
                                        .put("es", row.getString("es"))
                                )
                        );
            }
            // The job goes into the entry that the preceding odd row already added to items. The
            // entry is then reset to empty so the check below does not add it a second time.
            if (i % 2 == 0) {
                item.put("tagId", row.getString("idTag"))
                        .put("keyFrontView", row.getString("keyTag"))
                        .put("tag", new JsonObject()
                                .put("pt", row.getString("pt"))
                                .put("umb", row.getString("umb"))
                                .put("en", row.getString("en"))
                                .put("es", row.getString("es"))
                        );
                entry.put("job", item);
                entry = new JsonObject();
            }
            if (!entry.isEmpty()) {
                items.add(entry);
            }
        }
        if (isList) {
            return new JsonObject().put("size", size).put("items", items);
        }
        // Callers passing isList false must supply at least one row, since an empty items array
        // has no index 0; TeamGetById checks for zero rows first.
        return items.getJsonObject(0);
    }
}
