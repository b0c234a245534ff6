/*
 * SQL text for the component endpoints, with #{name} placeholders. Lookups, updates and deletes
 * address a component by its numeric idx, while the tag joins take the component's id through
 * #{id}.
 */
package com.taldania.api_taldania.api.component;

public class QueriesComponent {

    public static StringBuilder getAll() {
        // Returns only active components, in idx order.
        return new StringBuilder("SELECT id, idx, created_at AS createdAt, updated_at AS updatedAt, name, description, isActive " +
                "FROM component WHERE isActive =1 ORDER BY idx ASC");
    }

    public static StringBuilder getById() {
        // #{id} is matched against idx; an inactive component yields no row.
        return new StringBuilder("SELECT id, idx, created_at AS createdAt, updated_at AS updatedAt, name, description, isActive " +
                "FROM component WHERE idx =#{id} AND isActive =1");
    }

    public static StringBuilder deleteById() {
        // Deletes by idx whether or not the component is active.
        return new StringBuilder("DELETE FROM component WHERE idx =#{id}");
    }

    public static StringBuilder create() {
        // Only name and description are supplied; OUTPUT returns the idx and created_at the
        // database assigns.
        return new StringBuilder("INSERT INTO component (name, description) " +
                "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
                "VALUES (#{name}, #{description})");
    }

    public static StringBuilder getTagFromComponentIdLang(String code) {
        // code is spliced in as a column name, so it has to be one of pt, umb, es or en, the
        // values getCodeLangValue gives; "es" selects it.es as tag. The idx column here is ct.idx,
        // the link row's own, not the component's.
        return new StringBuilder(
                "SELECT it.id, it.idx AS idx_tag, ct.id_component AS component_id, ct.idx, " +
                        " (SELECT  name FROM component WHERE id = ct.id_component) AS component_name, ct.created_at, ct.updated_at, it.key_front_view AS keys, it." + code + " as tag, " +
                        " it.isActive AS active " +
                        "FROM  internationalization_tag it INNER JOIN component_translate ct ON it.id  = ct.id_tag " +
                        "WHERE  ct.id_component = #{id} AND  it.isActive = 1 ORDER BY it.idx ASC"

        );
    }

    /**
     * The active tags of every active component in one language. code is spliced in as a column
     * name, as in getTagFromComponentIdLang. Rows come ordered by component, then by tag.
     */
    public static StringBuilder getDataComponentMenu(String code) {
        // The inner joins leave out components that have no active tag.
        return new StringBuilder(
                "SELECT c.id AS component_id, c.name AS component_name, c.idx, it.key_front_view AS keys, it." + code + " as tag " +
                        "FROM component c INNER JOIN component_translate ct ON c.id = ct.id_component " +
                        "INNER JOIN internationalization_tag it ON it.id = ct.id_tag " +
                        "WHERE c.isActive = 1 AND it.isActive = 1 ORDER BY c.idx ASC, it.idx ASC");
    }

    public static StringBuilder getAllTagFromComponent() {
        // Selects all four language columns, plus the component's name and idx through correlated
        // subqueries on ct.id_component.
        return new StringBuilder(
                "SELECT it.id, it.idx AS idx_tag, ct.id_component AS component_id, ct.idx, " +
                        "(SELECT  name FROM component WHERE id = ct.id_component) AS component_name, ct.created_at, " +
                        "(SELECT  idx FROM component WHERE id = ct.id_component) AS idx_component, " +
                        "ct.updated_at, it.key_front_view AS keys, pt, umb, es, en,  it.isActive AS active " +
                        "FROM  internationalization_tag it INNER JOIN component_translate ct ON it.id  = ct.id_tag " +
                        "WHERE  ct.id_component = #{id} AND  it.isActive = 1 ORDER BY it.idx ASC");

    }


    public static StringBuilder updateComponent() {
        // Matches by idx, so a missing idx updates no row.
        return new StringBuilder("UPDATE component SET name=#{name},description=#{description} WHERE idx =#{id}");
    }


}
