/*
 * Chooses placeholder style and paging syntax in QueryBuilder.buildQuery(SqlDialect).
 */
package com.taldania.api_taldania.querable;

public enum SqlDialect {
    POSTGRESQL,
    SQL_SERVER
}
