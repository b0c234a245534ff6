/*
 * Describes one query: tables with aliases, fields, joins, filters, grouping, order and page.
 * QueryBuilder.fromRequest copies its non-null fields.
 */
package com.taldania.api_taldania.querable;

import java.util.List;
import java.util.Map;

public class QueryRequest {

    public boolean distinct = false;
    public Map<String, String> from;
    public List<String> select;

    public List<Join> joins;
    public List<Filter> filters;

    public String orderBy;
    public Integer limit;
    public Integer offset;

    public List<String> groupBy;
}
