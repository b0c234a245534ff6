/*
 * Operation-id strings used to bind handlers; each must equal an operationId in the OpenAPI
 * contract that the RouterBuilder loaded.
 */
package com.taldania.api_taldania.api.joinIn;

public class OPERATION_JOIN_IN {

    //CRUD
    public static final String CREATE = "createJoinIn";
    public static final String GET_ALL = "getAllJoinIn";
    public static final String GET_BY_ID = "getJoinInById";
    public static final String UPDATE = "updateJoinIn";
    public static final String DELETE = "deleteJoinIn";
}
