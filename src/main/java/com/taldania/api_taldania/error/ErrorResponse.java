/*
 * Immutable pair of an error code and a human-readable message.
 */
package com.taldania.api_taldania.error;

public record ErrorResponse(String code, String message) {}
