/*
 * SQL templates for tags, written with #{name} placeholders that are bound by name and returned as
 * StringBuilders so callers can extend them.
 */
package com.taldania.api_taldania.api;

public class QueriesGeneric {

    public static StringBuilder createTag() {
        // OUTPUT returns the generated idx and created_at of the new row as the insert's result.
        return new StringBuilder("INSERT INTO internationalization_tag ( id, key_front_view, pt, umb, es, en, isActive) OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
                "VALUES (#{id}, #{keyFrontView}, #{pt}, #{umb}, #{es},#{en}, #{active})");

    }

    public static StringBuilder addTagFromComponentTranslation() {
        return new StringBuilder("INSERT INTO component_translate ( id, id_tag, id_component, isActive) " +
                "VALUES ( #{id}, #{tagId}, #{componentId},#{active})");
    }

    public static StringBuilder updateTagFromInternationalization() {
        return new StringBuilder(""+
                " UPDATE internationalization_tag " +
                "SET key_front_view =#{key}, pt =#{pt}, umb =#{umb}, en =#{en}, es = #{es} WHERE id=#{id} "
        );
    }


    /**
     * The three statements chain. The first gets the entity's id from its idx, the second lists
     * the tag ids linked to that parent through columnParent, and the third deletes one tag by id.
     * Table and column names are spliced in as given.
     */
    public static String[] deleteTagsCascade(String tableName, String tableParent, String columnParent) {

        String[] sql = new String[3];

        sql[0] = "SELECT id FROM " + tableName + " WHERE idx =#{id}";
        sql[1] = "SELECT id_tag AS id FROM " + tableParent + " WHERE " + columnParent + " =#{id}";
        sql[2] = "DELETE FROM internationalization_tag WHERE id = #{id}";

        return sql;
    }

}
