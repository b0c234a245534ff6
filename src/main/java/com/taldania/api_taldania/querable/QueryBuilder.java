/*
 * Assembles a parameterized SELECT from tables, columns, joins, nested filters, grouping, ordering
 * and paging. Identifiers, operators, join conditions and ORDER BY text are written into the SQL,
 * so checked() matches each against a fixed pattern and rejects a mismatch with
 * IllegalArgumentException. Filter values never enter the text; getParameters() returns them
 * separately. buildFilterClause and collectParams walk the filter tree through the same branches,
 * so the n-th placeholder pairs with the n-th parameter. buildQuery(SqlDialect) then numbers the
 * placeholders and appends the dialect's paging clause.
 */
package com.taldania.api_taldania.querable;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class QueryBuilder {

    public boolean distinct = false;

    /**
     * Comma-joined table list; until from() is called it is empty, leaving a bare FROM.
     */
    private String fromClause;

    private final List<String> selectFields = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private final List<Filter> filters = new ArrayList<>();
    private String orderBy;
    /**
     * A null limit or offset means that part of the paging clause is left out.
     */
    private Integer limit;
    private Integer offset;
    /**
     * Assigned by reference from the request; entries are checked only when the query is built.
     */
    public List<String> groupBy;

    // Names, operators and clauses from a request are written into the SQL text itself, so each
    // must have one of the plain forms below; values always go in as parameters.
    private static final String NAME = "[A-Za-z_][A-Za-z0-9_]*";
    private static final String COLUMN = NAME + "(\\." + NAME + ")?";
    private static final String COMPARE = COLUMN + "\\s*(=|<>|!=|<=|>=|<|>)\\s*" + COLUMN;
    /**
     * Also matches the empty string, so a table or join may have no alias.
     */
    private static final Pattern ALIAS = Pattern.compile("(" + NAME + ")?");
    private static final Pattern QUALIFIED = Pattern.compile(COLUMN);
    /**
     * Accepts one of three forms, each with an optional AS name: a column, a bare or qualified *,
     * or one function over a column or *. COUNT(*) AS total passes; a + b does not.
     */
    private static final Pattern FIELD = Pattern.compile(
            "(" + COLUMN + "|(" + NAME + "\\.)?\\*|" + NAME + "\\((" + COLUMN + "|\\*)\\))(\\s+AS\\s+" + NAME + ")?", Pattern.CASE_INSENSITIVE);
    private static final Pattern JOIN_TYPE = Pattern.compile("INNER|(LEFT|RIGHT|FULL)(\\s+OUTER)?", Pattern.CASE_INSENSITIVE);
    /**
     * Accepts one or more column-to-column comparisons joined by AND, such as o.user_id = u.id AND
     * o.x >= u.y; literals and OR are rejected.
     */
    private static final Pattern CONDITION = Pattern.compile(COMPARE + "(\\s+AND\\s+" + COMPARE + ")*", Pattern.CASE_INSENSITIVE);
    private static final Pattern ORDER = Pattern.compile(
            COLUMN + "(\\s+(ASC|DESC))?(\\s*,\\s*" + COLUMN + "(\\s+(ASC|DESC))?)*", Pattern.CASE_INSENSITIVE);
    private static final Pattern OPERATOR = Pattern.compile("=|<>|!=|<=|>=|<|>|(NOT\\s+)?LIKE|IN", Pattern.CASE_INSENSITIVE);


    public QueryBuilder() {
        fromClause = "";
    }

    /**
     * Replaces any earlier table list. Keys are checked as tables and values as aliases, and map
     * iteration order sets the table order: {users=u} gives users u.
     */
    public QueryBuilder from(Map<String, String> tablesWithAliases) {
        this.fromClause = tablesWithAliases.entrySet().stream()
                .map(e -> checked(QUALIFIED, e.getKey()) + " " + checked(ALIAS, e.getValue()))
                .collect(Collectors.joining(", "));
        return this;
    }

    /**
     * Splits on commas, so "id, COUNT(*) AS n" adds two fields; fromRequest calls this overload
     * for each list entry.
     */
    public QueryBuilder select(String fields) {
        String[] splitFields = fields.split(",");
        for (String field : splitFields) {
            this.selectFields.add(checked(FIELD, field.trim()));
        }
        return this;
    }

    public QueryBuilder select(String... fields) {

        for (String field : fields) {
            this.selectFields.add(checked(FIELD, field.trim()));
        }
        return this;
    }

    /**
     * Join parts are not checked here but in buildBaseQuery, so a bad join throws from buildQuery.
     */
    public QueryBuilder join(Join join) {
        joins.add(join);
        return this;
    }

    public QueryBuilder where(Filter filter) {
        filters.add(filter);
        return this;
    }

    public QueryBuilder where(List<Filter> filters) {
        this.filters.addAll(filters);
        return this;
    }

    public QueryBuilder orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public QueryBuilder limit(int limit) {
        this.limit = limit;
        return this;
    }

    public QueryBuilder offset(int offset) {
        this.offset = offset;
        return this;
    }

    // SQL estándar
    public String buildQuery() {
        // Keeps raw ? placeholders and always uses the OFFSET/FETCH form; with only a limit, the
        // offset is written as 0.
        StringBuilder sql = new StringBuilder(buildBaseQuery());

        if (offset != null || limit != null) {
            sql.append(" OFFSET ").append(offset != null ? offset : 0).append(" ROWS");
            if (limit != null) sql.append(" FETCH NEXT ").append(limit).append(" ROWS ONLY");
        }

        return sql.toString();
    }

    // Consulta sin paginación
    private String buildBaseQuery() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");

        if (distinct) {
            sql.append("DISTINCT ");
        }

        sql.append(selectFields.isEmpty() ? "*" : String.join(", ", selectFields))
                .append(" FROM ").append(fromClause);


        for (Join join : joins) {
            sql.append(" ")
                    .append(checked(JOIN_TYPE, join.joinType)).append(" JOIN ")
                    .append(checked(QUALIFIED, join.tableName)).append(" ").append(checked(ALIAS, join.alias))
                    .append(" ON ").append(checked(CONDITION, join.onCondition));
        }

        if (!filters.isEmpty()) {
            sql.append(" WHERE ");

             sql.append(buildFilterClause(filters, " AND "));
        }

        if (groupBy != null && !groupBy.isEmpty()) {
            sql.append(" GROUP BY ").append(groupBy.stream().map(g -> checked(QUALIFIED, g)).collect(Collectors.joining(", ")));
        }

        if (orderBy != null) sql.append(" ORDER BY ").append(checked(ORDER, orderBy));

        return sql.toString();
    }

    // Paginación según el dialecto recibido
    public String buildQuery(SqlDialect dialect) {
        // Each client binds numbered placeholders: @p1, @p2.. on SQL Server and $1, $2.. on
        // PostgreSQL, in the order getParameters() gives the values.
        int[] index = {0};
        // Only filter placeholders contain ?, since every other part of the text had to match a
        // pattern without it. Example: a = ? AND b IN (?, ?) becomes a = $1 AND b IN ($2, $3) on
        // PostgreSQL and @p1..@p3 otherwise; the $ is escaped because replaceAll reads it as a
        // group reference.
        String base = Pattern.compile("\\?").matcher(buildBaseQuery())
                .replaceAll(m -> (dialect == SqlDialect.POSTGRESQL ? "\\$" : "@p") + ++index[0]);
        StringBuilder sql = new StringBuilder(base);

        // PostgreSQL takes each clause on its own. SQL Server needs OFFSET before FETCH, so a lone
        // limit n becomes OFFSET 0 ROWS FETCH NEXT n ROWS ONLY. With limit 10 and offset 20: LIMIT
        // 10 OFFSET 20, or OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY. A null dialect gets no paging.
        if (dialect == SqlDialect.POSTGRESQL) {
            if (limit != null) sql.append(" LIMIT ").append(limit);
            if (offset != null) sql.append(" OFFSET ").append(offset);
        } else if (dialect == SqlDialect.SQL_SERVER) {
            if (limit != null || offset != null) {
                sql.append(" OFFSET ").append(offset != null ? offset : 0).append(" ROWS");
                if (limit != null) sql.append(" FETCH NEXT ").append(limit).append(" ROWS ONLY");
            }
        }

        return sql.toString();
    }

    /**
     * A non-empty orGroup wins over andGroup, and each group recurses inside parentheses: [a = ?,
     * orGroup[b < ?, c LIKE ?]] renders a = ? AND (b < ? OR c LIKE ?).
     */
    private String buildFilterClause(List<Filter> filters, String joiner) {
        return filters.stream()
                .map(f -> {
                    if (f.orGroup != null && !f.orGroup.isEmpty()) {
                        return "(" + buildFilterClause(f.orGroup, " OR ") + ")";
                    } else if (f.andGroup != null && !f.andGroup.isEmpty()) {
                        return "(" + buildFilterClause(f.andGroup, " AND ") + ")";
                    } else {
                        String alias = f.tableAlias != null ? checked(QUALIFIED, f.tableAlias) + "." : "";
                        String field = checked(QUALIFIED, f.field);

                        // A list value gets one ? per element, so [1, 2, 3] gives IN (?, ?, ?);
                        // collectParams expands the same list in the same order.
                        if ("IN".equalsIgnoreCase(f.operator) && f.value instanceof List<?> values) {
                            String placeholders = values.stream()
                                    .map(v -> "?")
                                    .collect(Collectors.joining(", "));
                            return alias + field + " IN (" + placeholders + ")";
                        } else {
                            return alias + field + " " + checked(OPERATOR, f.operator) + " ?";
                        }
                    }
                })
                .collect(Collectors.joining(joiner));
    }


    public List<Object> getParameters() {
        List<Object> params = new ArrayList<>();
        collectParams(filters, params);
        return params;
    }

    /**
     * Must take the same branches as buildFilterClause, or values would bind to the wrong
     * placeholders.
     */
    private void collectParams(List<Filter> filters, List<Object> params) {
        for (Filter f : filters) {
            if (f.orGroup != null && !f.orGroup.isEmpty()) {
                collectParams(f.orGroup, params);
            } else if (f.andGroup != null && !f.andGroup.isEmpty()) {
                collectParams(f.andGroup, params);
            } else {
                if ("IN".equalsIgnoreCase(f.operator) && f.value instanceof List<?> values) {
                    for (Object val : values) {
                        params.add(formatValue(val));
                    }
                } else {
                    params.add(formatValue(f.value));
                }
            }
        }
    }

    /**
     * Dates become yyyy-MM-dd HH:mm:ss strings, java.util.Date in the JVM default time zone; other
     * values reach the driver unchanged.
     */
    private Object formatValue(Object value) {
        if (value instanceof LocalDateTime dateTime) {
            return dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } else if (value instanceof Date date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        } else {
            return value;
        }
    }

    /**
     * Matches the whole string, so extra text such as a trailing space or semicolon fails; null
     * fails too.
     */
    private static String checked(Pattern form, String text) {
        if (text == null || !form.matcher(text).matches()) {
            throw new IllegalArgumentException("Valor no permitido en la consulta: " + text);
        }
        return text;
    }

    /**
     * Copies each set request field into a new builder. Tables and select fields are checked here,
     * so a bad one throws now; joins, grouping and ordering throw at build time.
     */
    public static QueryBuilder fromRequest(QueryRequest req) {
        QueryBuilder qb = new QueryBuilder();

        if (req.from != null) qb.from(req.from);

        if (req.select != null) {
            req.select.forEach(qb::select);
        }

        if (req.joins != null) {
            req.joins.forEach(qb::join);
        }

        if (req.filters != null) {
            qb.where(req.filters);
        }

        qb.distinct = req.distinct;
        qb.groupBy = req.groupBy;
        if (req.orderBy != null) qb.orderBy(req.orderBy);
        if (req.limit != null) qb.limit(req.limit);
        if (req.offset != null) qb.offset(req.offset);

        return qb;
    }

}
