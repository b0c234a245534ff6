/*
 * Turns component query results into the JSON bodies the component endpoints send. Plain lists
 * become {size, items}. The per-component tag views put the component's id, name and idx once at
 * the top, taken from the first row, with one item per row below. The menu view groups rows by
 * component. Dates are written as dd/MM/yyyy, and the numeric isActive flag becomes a boolean.
 */
package com.taldania.api_taldania.api.component;

import com.taldania.api_taldania.api.GenericData;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowSet;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntityComponent {

    public static JsonObject GetAll(RowSet<Row> rows) {

        // size is the number of rows returned, so it equals the length of items.
        final int size = rows.rowCount();

        final JsonArray items = new JsonArray();

        rows.iterator().forEachRemaining(row -> {
            // createdAt and updatedAt must be non-null because each is formatted directly;
            // isActive is true only when the column holds 1.
            items.add(new JsonObject()
                    .put("id", row.getString("id"))
                    .put("idx", row.getInteger("idx"))
                    .put("createdAt", row.getLocalDate("createdAt").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                    .put("updatedAt", row.getLocalDate("updatedAt").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                    .put("isActive", GenericData.toBooleanFromInteger(row.getBigDecimal("isActive")))
                    .put("name", row.getString("name"))
                    .put("description", row.getString("description"))
            );
        });

        return new JsonObject().put("size", size).put("items", items);
    }

    /**
     * CodeLang only sets the language label through getLangFromCode. The tag text comes from
     * whichever column the query selected as tag.
     */
    public static JsonObject GetAllTagFromComponentCodeLang(RowSet<Row> rows, int CodeLang) {

        final int size = rows.rowCount();

        final JsonArray items = new JsonArray();

        final JsonObject AllTagsFromComponent = new JsonObject();

        rows.iterator().forEachRemaining(row -> {
            items.add(
                    new JsonObject()
                            .put("keys", row.getString("keys"))
                            .put("tag", row.getString("tag"))
                            .put("language", GenericData.getLangFromCode(CodeLang))
            );
        });

        // Header fields come from the first row, so at least one row is required; an empty result
        // throws NoSuchElementException here.
        AllTagsFromComponent.put("componentId", rows.iterator().next().getString("component_id"))
                .put("componentName", rows.iterator().next().getString("component_name"))
                .put("idx", rows.iterator().next().getInteger("idx"))
                .put("items", items);

        return AllTagsFromComponent;
    }

    /**
     * Expects the columns of getDataComponentMenu. One entry per component, with idx the
     * component's own, holding its tags as GetAllTagFromComponentCodeLang gives them.
     */
    public static JsonObject buildMenuGroupedByParentId(RowSet<Row> rows, int CodeLang) {

        // LinkedHashMap keeps components in first-seen order, which under getDataComponentMenu's
        // ORDER BY is idx order. Example: rows (A,k1), (A,k2), (B,k3) give size 2, with two items
        // for A and one for B.
        final Map<String, JsonObject> components = new LinkedHashMap<>();

        rows.iterator().forEachRemaining(row -> {
            // A component's name and idx are taken from its first row only; later rows just append
            // their tag.
            components.computeIfAbsent(row.getString("component_id"), id -> new JsonObject()
                            .put("componentId", id)
                            .put("componentName", row.getString("component_name"))
                            .put("idx", row.getInteger("idx"))
                            .put("items", new JsonArray()))
                    .getJsonArray("items")
                    .add(new JsonObject()
                            .put("keys", row.getString("keys"))
                            .put("tag", row.getString("tag"))
                            .put("language", GenericData.getLangFromCode(CodeLang)));
        });

        // Here size counts components, not rows.
        return new JsonObject().put("size", components.size()).put("items", new JsonArray(new ArrayList<>(components.values())));
    }

    public static JsonObject GetAllTagFromComponent(RowSet<Row> rows) {

        final int size = rows.rowCount();

        final JsonArray items = new JsonArray();

        final JsonObject AllTagsFromComponent = new JsonObject();

        rows.iterator().forEachRemaining(row -> {
            // Each item carries all four translations, so this view does not depend on a language
            // code.
            items.add(
                    new JsonObject()
                            .put("tagId", row.getString("id"))
                            .put("tagIdx", row.getInteger("idx_tag"))
                            .put("keyFrontView", row.getString("keys"))
                            .put("tag", new JsonObject()
                                    .put("pt", row.getString("pt"))
                                    .put("umb", row.getString("umb"))
                                    .put("en", row.getString("en"))
                                    .put("es", row.getString("es"))
                            )
            );
        });

        // Same first-row rule as above, but idx here comes from idx_component, the component's own
        // idx, rather than the row's idx.
        AllTagsFromComponent.put("componentId", rows.iterator().next().getString("component_id"))
                .put("componentName", rows.iterator().next().getString("component_name"))
                .put("idx", rows.iterator().next().getInteger("idx_component"))
                .put("items", items);

        return AllTagsFromComponent;
    }

    public static JsonObject GetById(RowSet<Row> rows) {

        // Every rows.iterator() call starts a fresh iterator, so each field reads the first row;
        // an empty result throws.
        return new JsonObject()
                .put("id", rows.iterator().next().getString("id"))
                .put("idx", rows.iterator().next().getInteger("idx"))
                .put("createdAt", rows.iterator().next().getLocalDate("createdAt").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                .put("updatedAt", rows.iterator().next().getLocalDate("updatedAt").format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                .put("isActive", GenericData.toBooleanFromInteger(rows.iterator().next().getBigDecimal("isActive")))
                .put("name", rows.iterator().next().getString("name"))
                .put("description", rows.iterator().next().getString("description"));
    }

}
