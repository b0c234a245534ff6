/*
 * SQL text for the join_in table and its join_in_tags links, written with #{name} placeholders
 * that SqlTemplate fills from matching JsonObject or map keys. Each method returns a new
 * StringBuilder, and callers convert it with toString. The inserts use an OUTPUT INSERTED clause
 * to return the generated idx and created_at in the same statement.
 */
package com.taldania.api_taldania.api.joinIn;

public class QueriesJoinIn {

    public static StringBuilder createJoin() {
        // Returns one row with idx and createdAt; JoinInCreate turns that row into its response.
        return new StringBuilder("INSERT INTO join_in (id, image_url, isActive)" +
                "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
                "VALUES ( #{id}, #{imageUrl}, #{isActive} )");
    }

    /**
     * Adds one link between an entry (by its UUID id) and a tag; JoinInCreate runs it twice, title
     * link first.
     */
    public static StringBuilder createJoinTags() {
        return new StringBuilder("INSERT INTO join_in_tags (id_join, id_tag, isActive)" +
                "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
                "VALUES ( #{idJoin}, #{tagId}, #{isActive} )");
    }

    /**
     * Ordering by the entry, then by link idx, keeps each entry's title and description rows next
     * to each other, with the title first. EntityJoinIn depends on this pairing.
     */
    public static StringBuilder getAll() {
        return new StringBuilder("SELECT st.id AS idJoin, st.idx AS idxJoin, st.created_at AS createJoin, st.updated_at AS updateJoin, " +
                " st.image_url AS urlJoin, st.isActive AS activeJoin, it.id AS idTag, it.idx as idxTag, it.key_front_view AS keyTag, it.pt, it.umb, it.en, it.es " +
                "FROM join_in_tags s " +
                "INNER JOIN internationalization_tag it ON s.id_tag = it.id " +
                "INNER JOIN join_in st ON st.id  = s.id_join " +
                "ORDER BY st.idx ASC, s.idx ASC");
    }

    /**
     * Filters on the integer idx, not the UUID id, and orders by link idx so the title row comes
     * before the description row, which single mode in EntityJoinIn relies on.
     */
    public static StringBuilder getById() {
        return new StringBuilder("SELECT st.id AS idJoin, st.idx AS idxJoin, st.created_at AS createJoin, st.updated_at AS updateJoin, " +
                " st.image_url AS urlJoin, st.isActive AS activeJoin, it.id AS idTag, it.idx as idxTag, it.key_front_view AS keyTag, it.pt, it.umb, it.en, it.es " +
                "FROM join_in_tags s " +
                "INNER JOIN internationalization_tag it ON s.id_tag = it.id " +
                "INNER JOIN join_in st ON st.id  = s.id_join " +
                "WHERE st.idx = #{id} " +
                "ORDER BY s.idx ASC");
    }

    /**
     * Keyed by idx; JoinInDelete runs it last, after the entry's linked tags are deleted.
     */
    public static StringBuilder deleteJoin() {
        return new StringBuilder("DELETE FROM join_in WHERE idx= #{id}");
    }


    public static StringBuilder updateJoin() {
        // Changes only the active flag and image URL; tag texts are updated by separate
        // statements.
        return new StringBuilder("UPDATE join_in SET isActive=#{isActive}, image_url=#{imageUrl} WHERE idx =#{id} ");
    }
}
