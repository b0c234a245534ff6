/*
 * Immutable authentication and transport settings, created through a Lombok builder.
 */
package com.taldania.api_taldania.config.entity;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class SoftwareAuth {
    private final String jwtKey;
    private final int jwtExpirationMinutes;
    /**
     * Boxed Long, so it stays null if the builder omits it, while omitted int and boolean fields
     * default to 0 and false.
     */
    private final Long refreshTtl;
    private final boolean sessionActive;
    private final int bcryptRounds;
    private final boolean corsEnabled;
    private final boolean sslEnabled;
}
