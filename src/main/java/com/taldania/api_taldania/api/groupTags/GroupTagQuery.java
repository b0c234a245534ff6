/*
 * Returns the SQL SELECT statements that read active tags from schema p_web, either through their
 * group links or singly by idx. Each call returns a new StringBuilder.
 */
package com.taldania.api_taldania.api.groupTags;

/**
 * <p> THIS A QUERY A CLASS THAT COMPILED ALL THE QUERY NECESSARY TO RETURN A TUPLES (GROUP AND TAGS</p>
 */
public class GroupTagQuery {

    /**
     * The two inner joins keep only tags that have a tags_to_groups row with an existing group. A
     * tag linked to two groups comes back twice, and because no group column is selected those
     * rows look the same. Only is_active = 1 rows are returned, ordered by idx.
     */
    public static StringBuilder getAllGroupTag(){

        return new StringBuilder(
                " SELECT it.id, it.idx AS idx_tag,  " +
                        "it.created_at,  it.updated_at, it.key_label AS keys, " +
                        "it.pt, it.umb, it.es, it.en, it.is_active, it.img_url  " +
                        " FROM  p_web.tags_to_groups ttg " +
                        " INNER JOIN p_web.tag it ON ttg.tag_id = it.id " +
                        " INNER JOIN p_web.groups g ON  ttg.groups_id = g.id " +
                        " WHERE it.is_active = 1 " +
                        " ORDER BY it.idx ASC"
        );
    }

    /**
     * Reads p_web.tag directly, with no group join, and matches on it.idx through the #{id}
     * placeholder. Results use the aliases idx_tag and keys.
     */
    public static StringBuilder getGroupTagById(String id){

        return new StringBuilder(
                " SELECT it.id, it.idx AS idx_tag,  " +
                        "it.created_at,  it.updated_at, it.key_label AS keys, " +
                        "it.pt, it.umb, it.es, it.en, it.is_active, it.img_url  " +
                        " FROM  p_web.tag it " +
                        " WHERE it.is_active = 1 AND it.idx=#{id} " +
                        " ORDER BY it.idx ASC"
        );
    }


}
