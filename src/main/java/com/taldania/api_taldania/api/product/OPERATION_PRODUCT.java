/*
 * Holds the operation ids under which ProjectApi attaches each product CRUD handler to the OpenAPI
 * router builder.
 */
package com.taldania.api_taldania.api.product;

public class OPERATION_PRODUCT {

    public final static String CREATE = "createProduct";
    public final static String GET_ALL = "getAllProduct";
    public final static String GET_BY_ID = "getProductById";
    public final static String UPDATE = "updateProduct";
    public final static String DELETE = "deleteProduct";
}
