/*
 * SQL text for the goals table and its goal-to-tag links, written as Vert.x SqlTemplate strings
 * whose #{name} placeholders are filled from JSON keys of the same name. Each method returns a new
 * StringBuilder, which callers turn into a string.
 */
package com.taldania.api_taldania.api.goals;

public class QueriesGoals {
    /**
     * The OUTPUT clause returns the generated idx and created_at (as createdAt) of the new row,
     * and GoalsCreate reads both for its reply. The id is a UUID made by the caller.
     */
    public static StringBuilder create() {
        return new StringBuilder("INSERT INTO goals (id, isActive)" +
                "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
                "VALUES ( #{id}, #{isActive} )");
    }

    /**
     * Called twice per goal, first for the name tag and then for the description tag, so the link
     * idx keeps them in that order.
     */
    public static StringBuilder createJoinTags() {
        return new StringBuilder("INSERT INTO goals_tags (id_goals, id_tag, isActive)" +
                "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
                "VALUES ( #{idGoals}, #{tagId}, #{isActive} )");
    }

    /**
     * Gives one row per goal-tag link, ordered by goal, then by link idx. EntityGoals needs each
     * goal's name link to come right before its description link.
     */
    public static StringBuilder getAll() {
        return new StringBuilder("SELECT st.id AS idGoals, " +
                "st.idx AS idxGoals, " +
                "st.created_at AS createGoals, " +
                "st.updated_at AS updateGoals, " +
                "st.isActive AS activeGoals, " +
                "it.id AS idTag, " +
                "it.idx as idxTag, " +
                "it.key_front_view AS keyTag, " +
                "it.pt, " +
                "it.umb, " +
                "it.en, " +
                "it.es " +
                "FROM goals_tags s " +
                "INNER JOIN internationalization_tag it ON s.id_tag = it.id " +
                "INNER JOIN goals st ON st.id  = s.id_goals " +
                "ORDER BY st.idx ASC, s.idx ASC");
    }

    /**
     * Selects by the goal's numeric idx, not its UUID id. Because of the inner joins, a goal with
     * no tag links gives no rows.
     */
    public static StringBuilder getById() {
        return new StringBuilder("SELECT st.id AS idGoals, " +
                "st.idx AS idxGoals, " +
                "st.created_at AS createGoals, " +
                "st.updated_at AS updateGoals, " +
                "st.isActive AS activeGoals, " +
                "it.id AS idTag, " +
                "it.idx as idxTag, " +
                "it.key_front_view AS keyTag, " +
                "it.pt, " +
                "it.umb, " +
                "it.en, " +
                "it.es " +
                "FROM goals_tags s " +
                "INNER JOIN internationalization_tag it ON s.id_tag = it.id " +
                "INNER JOIN goals st ON st.id  = s.id_goals " +
                "WHERE st.idx =#{id} ORDER BY s.idx ASC ");
    }

    /**
     * Only the active flag changes, and the goal is found by idx.
     */
    public static StringBuilder update() {
        return new StringBuilder("UPDATE goals " +
                "SET isActive=#{isActive} " +
                "WHERE idx =#{id} ");
    }

    /**
     * GoalsDelete runs this last, after the goal's tags are deleted.
     */
    public static StringBuilder delete() {
        return new StringBuilder("DELETE FROM goals WHERE idx= #{id} ");
    }
}
