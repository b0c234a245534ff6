/*
 * Operation ids from the OpenAPI contract that GoalsApi binds to the five goals handlers.
 */
package com.taldania.api_taldania.api.goals;

public class OPERATION_GOALS {
    public static final String CREATE = "createGoals",
            GET_ALL = "getAllGoals",
            GET_BY_ID = "getGoalsById",
            UPDATE = "updateGoals",
            DELETE = "deleteGoals";
}
