/*
 * Holds the OpenAPI operation ids that LanguageApi uses to attach each handler; a changed value
 * needs the same change in the API contract.
 */
package com.taldania.api_taldania.api.language;

public class OPERATION_LANGUAGE {

    public static final  String CREATE = "createLanguage";

    public static final String GET_ALL = "getAllLanguage";

    public static final String GET_BY_ID = "getLanguageById";

    public static final String UPDATE = "updateLanguage";

    public static final String DELETE = "deleteLanguage";


}
