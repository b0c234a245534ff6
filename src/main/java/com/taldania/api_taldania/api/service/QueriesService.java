/*
 * Builds the SQL text for the service endpoints; a Vert.x SqlTemplate fills each #{name}
 * placeholder from the same-named key of the JsonObject or map the handler passes.
 */
package com.taldania.api_taldania.api.service;

public class QueriesService {
  /**
   * Joins through service_type_tags, so each service yields one row per linked tag. EntityService
   * pairs these rows by position, ordered by service, then by the link's idx.
   */
  public static StringBuilder getAll() {
    return new StringBuilder(""
        + "SELECT st.id AS idService, st.idx AS idxService, st.created_at AS createService, st.updated_at AS updateService, "
        + " st.image_url AS urlService, st.isActive AS activeService, it.id AS idTag, it.idx as idxTag, it.key_front_view AS keyTag, it.pt, it.umb, it.en, it.es "
        + "FROM service_type_tags s "
        + "INNER JOIN internationalization_tag it ON s.id_tag = it.id "
        + "INNER JOIN service_type st ON st.id  = s.id_service_type "
        + "ORDER BY st.idx ASC, s.idx ASC");
  }

  /**
   * Same columns as getAll, narrowed to one service by its numeric idx, which is the id the
   * handlers parse from the path.
   */
  public static StringBuilder getById() {
    return new StringBuilder(""
        + "SELECT st.id AS idService, st.idx AS idxService, st.created_at AS createService, st.updated_at AS updateService, "
        + " st.image_url AS urlService, st.isActive AS activeService, it.id AS idTag, it.idx as idxTag, it.key_front_view AS keyTag, it.pt, it.umb, it.en, it.es "
        + "FROM service_type_tags s "
        + "INNER JOIN internationalization_tag it ON s.id_tag = it.id "
        + "INNER JOIN service_type st ON st.id  = s.id_service_type "
        + "WHERE st.idx = #{id} ORDER BY s.idx ASC");
  }

  /**
   * The OUTPUT clause returns the new row's idx and created_at, which ServiceCreate reads to build
   * its reply; id_tag holds the name tag's id.
   */
  public static StringBuilder createSer() {
    return new StringBuilder(""
        + "INSERT INTO service_type (id, id_tag, isActive, image_url)"
        + "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt "
        + "VALUES ( #{id}, #{tagId}, #{isActive}, #{imageUrl} )");
  }

  /**
   * One link row per tag. The read queries order a service's tags by this table's idx, which
   * decides which tag counts as name and which as description.
   */
  public static StringBuilder createSerTags() {
    return new StringBuilder(""
        + "INSERT INTO service_type_tags (id_service_type, id_tag, isActive)"
        + "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt "
        + "VALUES ( #{idServiceType}, #{tagId}, #{isActive} )");
  }

  /**
   * Only isActive and image_url change here, selected by idx; ServiceUpdate updates the tag texts
   * with separate statements.
   */
  public static StringBuilder updateService() {
    return new StringBuilder("" +
        "UPDATE service_type "
        + "SET "
        + "isActive=#{isActive}, "
        + "image_url=#{imageUrl} "
        + "WHERE idx =#{id} ");
  }


  /**
   * Returns two statements in order: one selecting a service's tag id by idx, and one deleting a
   * tag by id.
   */
  public static String[] deleteTagsCascade(String tableName) {
    String[] sql = new String[2];
    sql[0] = "SELECT id_tag  as id FROM service_type WHERE idx =#{id}";
    sql[1] = "DELETE FROM internationalization_tag WHERE id = #{id}";
    return sql;
  }

  /**
   * Removes every link row that points at the given tag id.
   */
  public static StringBuilder deleteServSub() {
    return new StringBuilder(
        "DELETE FROM service_type_tags " + "WHERE id_tag = #{id}");
  }

}
