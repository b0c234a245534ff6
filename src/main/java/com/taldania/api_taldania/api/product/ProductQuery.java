/*
 * Returns SQL SELECT statements over p_web's tag, tags_to_groups and groups tables, with the same
 * text as the statements in GroupTagQuery.
 */
package com.taldania.api_taldania.api.product;

public class ProductQuery {

    /**
     * Inner joins through tags_to_groups return one row per group link of each active tag, sorted
     * by idx in ascending order.
     */
    public static StringBuilder getAllProduct(){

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
     * Looks up an active tag by its idx column through the #{id} placeholder, with no join.
     */
    public static StringBuilder getProductById(String id){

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
