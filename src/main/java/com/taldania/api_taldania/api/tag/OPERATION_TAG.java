/*
 * Operation identifiers that TagApi looks up in the OpenAPI contract to attach each tag handler.
 */
package com.taldania.api_taldania.api.tag;

public class OPERATION_TAG {
    public static final String CREATE = "createTag";
    public static final String GET_ALL = "getAllTag";
    public static final String GET_BY_ID = "getTagById";
    public static final String UPDATE = "updateTag";
    public static final String DELETE = "deleteTag";
}
