/*
 * Rejects a request before it is built. FROM must name at least one table, paging needs an ORDER
 * BY, and each plain filter needs a field and an operator. Every failure throws
 * IllegalArgumentException.
 */
package com.taldania.api_taldania.querable;

import java.util.List;

public class QueryRequestValidator {
    public static void validate(QueryRequest req) {
        if (req.from == null || req.from.isEmpty()) {
            throw new IllegalArgumentException("La cláusula FROM no puede estar vacía.");
        }
        // Checked for both dialects, so a PostgreSQL request with only a limit is rejected too.
        if ((req.limit != null || req.offset != null) && (req.orderBy == null || req.orderBy.isEmpty())) {
            throw new IllegalArgumentException("SQL Server requiere ORDER BY si se usa OFFSET/FETCH.");
        }

        // Verificar que cada filtro tenga campos válidos
        if (req.filters != null) {
            validateFilters(req.filters);
        }
    }

    private static void validateFilters(List<Filter> filters) {
        for (Filter f : filters) {
            // A group is descended into rather than checked itself; when both are set, only
            // orGroup is visited.
            if (f.orGroup != null) {
                validateFilters(f.orGroup);
            } else if (f.andGroup != null) {
                validateFilters(f.andGroup);
            } else if (f.field == null || f.operator == null) {
                throw new IllegalArgumentException("Cada filtro debe tener 'field' y 'operator'.");
            }
        }
    }
}
