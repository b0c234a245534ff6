/*
 * Builds the SQL text for tag CRUD; each method returns a new StringBuilder whose #{name}
 * placeholders are filled by Vert.x SqlTemplate from JsonObject keys of the same name, so callers
 * must supply exactly those keys.
 */
package com.taldania.api_taldania.api.tag;

public class QueriesTag {
    public static StringBuilder getAllTags(){
        // Only active tags with at least one component_translate link are returned, ordered by the
        // tag's numeric idx; the idx_tag alias keeps the tag's idx apart from the link table's own
        // idx column.
        return new StringBuilder("SELECT it.id, it.idx AS idx_tag, ct.id_component AS component_id, ct.idx, "
                + "ct.created_at, ct.updated_at, it.key_front_view AS keys, it.pt, it.umb, it.es, it.en, "
                + "it.isActive AS active " +
                "FROM "+
                " internationalization_tag it INNER JOIN component_translate ct ON it.id  = ct.id_tag " +
                "WHERE it.isActive = 1 " +
                "ORDER BY it.idx ASC");
    }
    /**
     * Matches on the tag's numeric idx rather than its UUID id, so #{id} must carry the idx taken
     * from the request path.
     */
    public static StringBuilder getTagById(){
        return new StringBuilder("SELECT " +
                " it.id, it.idx AS idx_tag, ct.id_component AS component_id, ct.idx, "+
                "ct.created_at, ct.updated_at, it.key_front_view AS keys, it.pt, it.umb, it.es, it.en, "+
                "it.isActive AS active " +
                "FROM "+
                " internationalization_tag it INNER JOIN component_translate ct ON it.id  = ct.id_tag " +
                "WHERE "+
                " it.isActive = 1 AND it.idx=#{id} ");
    }

    /**
     * The SQL Server OUTPUT clause returns the generated idx and created_at (as createdAt), which
     * TagCreate reads to build its response.
     */
    public static StringBuilder createTag(){
        return new StringBuilder("INSERT INTO internationalization_tag "+
                "( id, key_front_view, pt, umb, es, en, isActive) "+
                "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
                "VALUES " +
                "(#{id}, #{keyFrontView}, #{pt}, #{umb}, #{es},#{en}, #{active})");
    }
    public static StringBuilder deleteTag(){
        return new StringBuilder("DELETE FROM internationalization_tag WHERE idx = #{id}");
    }
    public static StringBuilder updateTag(){
        return new StringBuilder("UPDATE internationalization_tag SET " +
                "isActive = #{active}, "+
                "key_front_view =#{key}, "+
                "pt =#{pt}, " +
                "umb =#{umb}, " +
                "en =#{en}, " +
                "es = #{es} " +
                "WHERE idx = #{id}");
    }

    public static StringBuilder addTagFromComponentTranslation(){
        return new StringBuilder("INSERT INTO component_translate "+
                "( id, id_tag, id_component, isActive) "+
                "VALUES " +
                "( #{id}, #{tagId}, #{componentId},#{active})");
    }
}
