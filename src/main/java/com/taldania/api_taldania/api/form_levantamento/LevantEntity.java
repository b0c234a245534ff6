/*
 * Declares an empty public class that has no fields or methods.
 */
package com.taldania.api_taldania.api.form_levantamento;

public class LevantEntity {

}
