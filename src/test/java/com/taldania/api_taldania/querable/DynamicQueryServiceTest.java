/*
 * Tests DynamicQueryService, which runs a QueryRequest (tables, select list, joins, filters with
 * nested and/or groups, grouping, distinct, order, offset and limit) and completes a Promise with
 * one JsonObject per row, keyed by the select aliases. Five tags, dq.a to dq.e, are written once
 * before all tests, each linked to component QX, QY, QX, QZ or QX. Each test starts from request()
 * and changes some of its fields before running it. A request without FROM must fail the future
 * with the validator's message.
 */
package com.taldania.api_taldania.querable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.taldania.api_taldania.Api;

import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sqlserver.SqlServerStandIn;

class DynamicQueryServiceTest {

  /**
   * One pool and one service are shared by every test in the class.
   */
  private static final Pool POOL = Api.pool();
  private static final DynamicQueryService SERVICE = new DynamicQueryService(POOL, SqlDialect.SQL_SERVER);

  @BeforeAll
  static void rows() throws Exception {
    try (Connection db = DriverManager.getConnection(SqlServerStandIn.URL); Statement statement = db.createStatement()) {
      String[][] rows = {{"dq.a", "QX"}, {"dq.b", "QY"}, {"dq.c", "QX"}, {"dq.d", "QZ"}, {"dq.e", "QX"}};
      for (String[] row : rows) {
        // Each key is both the tag's id and its key_front_view, and the link below joins on that
        // id.
        statement.execute("INSERT INTO internationalization_tag (id, key_front_view) VALUES ('" + row[0] + "', '" + row[0] + "')");
        statement.execute("INSERT INTO component_translate (id_tag, id_component) VALUES ('" + row[0] + "', '" + row[1] + "')");
      }
    }
  }

  private static Filter filter(String field, String alias, String operator, Object value) {
    Filter filter = new Filter();
    filter.field = field;
    filter.tableAlias = alias;
    filter.operator = operator;
    filter.value = value;
    return filter;
  }

  /** Keys a, b, c, d, of components QX or QY, by idx, from the second row on, two rows. */
  private static QueryRequest request() {
    Join join = new Join();
    join.tableName = "component_translate";
    join.alias = "ct";
    join.joinType = "INNER";
    join.onCondition = "t.id = ct.id_tag";
    Filter anyOf = new Filter();
    // An OR group: a row passes if its component is QX or QY.
    anyOf.orGroup = List.of(filter("id_component", "ct", "=", "QX"), filter("id_component", "ct", "=", "QY"));
    QueryRequest request = new QueryRequest();
    request.from = Map.of("internationalization_tag", "t");
    request.select = List.of("t.key_front_view AS k", "ct.id_component AS c");
    request.joins = List.of(join);
    // Both filters must hold: the keys a to d, with component QX or QY, leave a, b and c, since d
    // is QZ.
    request.filters = List.of(filter("key_front_view", "t", "IN", List.of("dq.a", "dq.b", "dq.c", "dq.d")), anyOf);
    request.orderBy = "t.idx";
    // Ordered by idx, offset 1 skips a and limit 2 keeps b and c; EXPECTED holds only if idx rises
    // in insertion order.
    request.offset = 1;
    request.limit = 2;
    return request;
  }

  private static final List<JsonObject> EXPECTED = List.of(
      new JsonObject().put("k", "dq.b").put("c", "QY"), new JsonObject().put("k", "dq.c").put("c", "QX"));

  @Test
  void queryWithParametersAnswersTheFilteredPage() {
    Promise<List<JsonObject>> result = Promise.promise();
    // queryWithParameter and queryOnly must answer the same page for one request.
    SERVICE.queryWithParameter(request(), result);
    assertEquals(EXPECTED, Api.await(result.future()));
  }

  @Test
  void queryOnlyAnswersTheSameRows() {
    Promise<List<JsonObject>> result = Promise.promise();
    SERVICE.queryOnly(request(), result);
    assertEquals(EXPECTED, Api.await(result.future()));
  }

  private static List<JsonObject> query(QueryRequest request) {
    Promise<List<JsonObject>> result = Promise.promise();
    SERVICE.queryWithParameter(request, result);
    return Api.await(result.future());
  }

  /** Key a, or keys of component QX that are also key e: a and e, not c. */
  @Test
  void anAndGroupInsideAnOrGroupStaysAnAnd() {
    Filter both = new Filter();
    // An AND group: component QX and key dq.e, which only e meets.
    both.andGroup = List.of(filter("id_component", "ct", "=", "QX"), filter("key_front_view", "t", "=", "dq.e"));
    Filter either = new Filter();
    either.orGroup = List.of(filter("key_front_view", "t", "=", "dq.a"), both);
    QueryRequest request = request();
    request.filters = List.of(either);
    // Without offset and limit every match comes back: a from the first branch and e from the AND
    // group; c is left out, although it is a QX key.
    request.offset = null;
    request.limit = null;
    assertEquals(List.of(new JsonObject().put("k", "dq.a").put("c", "QX"), new JsonObject().put("k", "dq.e").put("c", "QX")), query(request));
  }

  @Test
  void groupingDistinctAndALimitWithoutOffsetReachTheQuery() {
    QueryRequest grouped = request();
    grouped.select = List.of("ct.id_component AS c", "COUNT(*) AS n");
    // LIKE "dq.%" matches all five keys, so the counts are QX 3 (a, c, e), QY 1 and QZ 1.
    grouped.filters = List.of(filter("key_front_view", "t", "LIKE", "dq.%"));
    grouped.groupBy = List.of("ct.id_component");
    grouped.orderBy = "ct.id_component";
    grouped.offset = null;
    grouped.limit = null;
    // COUNT(*) comes back as a Long, so the expected counts are written 3L and 1L.
    assertEquals(List.of(new JsonObject().put("c", "QX").put("n", 3L), new JsonObject().put("c", "QY").put("n", 1L),
        new JsonObject().put("c", "QZ").put("n", 1L)), query(grouped));

    QueryRequest distinct = request();
    distinct.select = List.of("ct.id_component AS c");
    distinct.filters = grouped.filters;
    // distinct folds the five components into QX, QY and QZ; a limit of 2 with no offset keeps QX
    // and QY.
    distinct.distinct = true;
    distinct.orderBy = "ct.id_component";
    distinct.offset = null;
    distinct.limit = 2;
    assertEquals(List.of(new JsonObject().put("c", "QX"), new JsonObject().put("c", "QY")), query(distinct));
  }

  @Test
  void requestWithoutFromFailsWithTheValidatorsMessage() {
    QueryRequest request = request();
    request.from = null;
    Promise<List<JsonObject>> result = Promise.promise();
    SERVICE.queryWithParameter(request, result);
    // The failure arrives wrapped, so the validator's message is read two causes down.
    Exception failure = assertThrows(IllegalStateException.class, () -> Api.await(result.future()));
    assertEquals("La cláusula FROM no puede estar vacía.", failure.getCause().getCause().getMessage());
  }
}
