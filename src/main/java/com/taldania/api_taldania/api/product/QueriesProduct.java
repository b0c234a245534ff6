/*
 * Holds the SQL for product CRUD, written with SqlTemplate #{name} placeholders that are filled
 * from JSON objects or maps with the same key names. A product row points to an
 * internationalization_tag row through id_tag. The SELECTs join the two tables and alias columns
 * to the names EntityProduct reads. The inserts use an OUTPUT clause to return the new idx and
 * created_at as a result row.
 */
package com.taldania.api_taldania.api.product;

public class QueriesProduct {


    /**
     * Fills tagId, isActive and imageUrl from ProductCreate's createProduct object. The OUTPUT
     * row's idx and createdAt are what ProductCreate.sendResponse reads.
     */
    public static StringBuilder createProduct() {
        return new StringBuilder("INSERT INTO product (id_tag, isActive, image_url)" + "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " + "VALUES ( #{tagId}, #{isActive}, #{imageUrl} )");
    }

    public static StringBuilder createTag() {
        return new StringBuilder("INSERT INTO internationalization_tag ( id, key_front_view, pt, umb, es, en, isActive) " + "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " + "VALUES (#{id}, #{keyFrontView}, #{pt}, #{umb}, #{es},#{en}, #{active})");
    }

    /**
     * Links the new tag to a component by id_component, with the flag stored in isActive.
     */
    public static StringBuilder addTagFromComponentTranslation() {
        return new StringBuilder("INSERT INTO component_translate" + " (  id_tag, id_component, isActive) " + "VALUES ( #{tagId}, #{componentId},#{active})");
    }

    /**
     * The inner join leaves out any product whose id_tag has no matching tag row.
     */
    public static StringBuilder getAll() {
        return new StringBuilder("SELECT p.id AS idProduct, p.idx AS idxProduct, p.created_at AS createProduct, p.updated_at AS updateProduct,  p.image_url AS urlProduct," +
                " p.isActive AS activeProduct, it.id AS idTag, it.idx as idxTag, it.key_front_view AS keyTag, it.pt, it.umb, it.en, it.es" +
                " FROM product p" +
                " INNER JOIN internationalization_tag it ON p.id_tag = it.id " +
                " ORDER BY p.idx ASC ");
    }

    /**
     * Matches on the numeric idx column, not on the id column, so #{id} takes the integer from the
     * request path.
     */
    public static StringBuilder getById() {
        return new StringBuilder("SELECT p.id AS idProduct, p.idx AS idxProduct, p.created_at AS createProduct, p.updated_at AS updateProduct,  p.image_url AS urlProduct," +
                " p.isActive AS activeProduct, it.id AS idTag, it.idx as idxTag, it.key_front_view AS keyTag, it.pt, it.umb, it.en, it.es" +
                " FROM product p" +
                " INNER JOIN internationalization_tag it ON p.id_tag = it.id " +
                " WHERE p.idx =#{id} ");
    }

    /**
     * Returns two statements in a fixed order. The first reads the product's id_tag and aliases it
     * to id, the same name as the placeholder in the second, which deletes that tag row.
     */
    public static String[] deleteCascade() {
        String sql[] = new String[2];
        sql[0] = "SELECT id_tag  as id FROM product WHERE idx =#{id}"; // Get tag ID of the product

        sql[1] = "DELETE FROM internationalization_tag" + " WHERE id = #{id}";

        return sql;
    }

    /**
     * Changes only isActive and image_url; the tag text is changed separately through
     * updateTagFromInternationalization.
     */
    public static StringBuilder updateProduct() {
        return new StringBuilder(
                "UPDATE product " +
                        " SET isActive=#{isActive}, image_url=#{imageUrl} " +
                        "WHERE idx =#{id} "
        );
    }

    /**
     * The key column is filled from #{key} rather than keyFrontView, so the parameter object must
     * carry a "key" field, as ProductUpdate's tagUpdate does.
     */
    public static StringBuilder updateTagFromInternationalization() {
        return new StringBuilder(
                " UPDATE internationalization_tag " +
                        "SET key_front_view =#{key}, pt =#{pt}, umb =#{umb}, en =#{en}, es = #{es} " +
                        "WHERE id=#{id} ");
    }

    /**
     * Removes only the product row with the given idx; the tag row it points to is left in place.
     */
    public static StringBuilder delete() {
        return new StringBuilder("DELETE FROM product" + " WHERE idx=#{id} ");
    }

}
