/*
 * Declares an empty class in the product package that has no members.
 */
package com.taldania.api_taldania.api.product;

public class ProductApi {
}
