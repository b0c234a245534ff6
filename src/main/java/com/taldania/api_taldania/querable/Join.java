/*
 * One JOIN clause; each field is pattern-checked when the query is built.
 */
package com.taldania.api_taldania.querable;

public class Join {
    public String tableName;
    public String alias;
    public String joinType;
    public String onCondition;
}
