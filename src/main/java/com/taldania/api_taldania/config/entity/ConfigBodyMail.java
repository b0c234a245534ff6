/*
 * Immutable value built through its Lombok builder, carrying social link lists plus the image and
 * style settings for a mail body.
 */
package com.taldania.api_taldania.config.entity;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Lombok makes the class final with getters, equals, hashCode and toString; fields the builder
 * omits stay null.
 */
@Value
@Builder
public class ConfigBodyMail {
    private final List<String> facebookLinks;
    private final List<String> instagramLinks;
    private final List<String> linkedInLinks;
    private final String bannerImg;
    private final String companyIcon;
    private final String bootstrapStyles;
    private final String integrityStyle;
    private final String fontStyle;
}
