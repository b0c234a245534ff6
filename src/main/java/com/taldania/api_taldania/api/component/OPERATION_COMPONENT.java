package com.taldania.api_taldania.api.component;

/**
 * Operation ids that must match the operationId values in the OpenAPI contract; ComponentApi
 * attaches a handler to each of them.
 */
public class OPERATION_COMPONENT {

    public static final String GET_ALL = "getAllComponent";
    public static final String GET_BY_ID = "getComponentById";
    public static final String CREATE = "createComponent";
    public static final String UPDATE = "updateComponent";
    public static final String DELETE = "deleteComponent";
    public static final String GET_ALL_TAG_COMPONENT_BY_ID = "getAllTagComponentById";
    public static final String GET_ALL_BY_CODE_LANG = "getAllTagComponentByCodeLag";
}
