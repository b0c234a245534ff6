/*
 * Small converters between database flags, language codes and JSON, used when mapping rows and
 * request data.
 */
package com.taldania.api_taldania.api;

import io.vertx.core.json.JsonObject;

import java.math.BigDecimal;

public class GenericData {

    /**
     * Compares the decimal's text with "1", so 1 is true, while 1.0, 0, 2 and null (which becomes
     * "null") are false.
     */
    public static boolean toBooleanFromInteger(BigDecimal value) {
        final String input = String.valueOf(value);

        boolean isActive = false;

        if (input.equals("1")) {
            isActive = true;
        }
        return isActive;
    }

    /**
     * Same rule for text: only exactly "1" is true, so " 1" and null give false.
     */
    public static boolean toBooleanFromInteger(String value) {

        final String input = String.valueOf(value);

        boolean isActive = false;

        if (input.equals("1")) {
            isActive = true;
        }
        return isActive;
    }

    /**
     * Maps true to 1 and false to 0; a null Boolean throws when it is unboxed.
     */
    public static int toIntegerFromBoolean(Boolean value) {
        int isActive = 0;

        if (value) {
            isActive = 1;
        }

        return isActive;
    }

    /**
     * Codes 1 to 4 give the tag column names. Any other value gives an empty string, and
     * getLangFromCode does the same.
     */
    public static String getCodeLangValue(int value) {
        String code = "";

        switch (value) {
            case 1 -> code = "pt";
            case 2 -> code = "umb";
            case 3 -> code = "es";
            case 4 -> code = "en";
        }

        return code;
    }

    public static String getLangFromCode(int value) {
        String code = "";

        switch (value) {
            case 1 -> code = "Portugues";
            case 2 -> code = "Umbundu";
            case 3 -> code = "Español";
            case 4 -> code = "English";
        }

        return code;
    }




    /**
     * Builds only the body; setting the HTTP status is left to the caller.
     */
    public static JsonObject NoFoundData() {
        return new JsonObject()
                .put("message", "not found")
                .put("statusCode", 404);
    }

}
