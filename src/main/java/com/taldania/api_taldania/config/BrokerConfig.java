/*
 * Holds the application's settings as one immutable value and builds it from a Vert.x JSON
 * configuration. from reads the AUTH, MAIL, SOFTWARE, DATABASE and AUTH_JWT sub-objects and hands
 * each to its own static parser, which copies named keys into the builder of the matching settings
 * type. parseDbConfig instead reads flat DB_-prefixed keys from the object it is given. Lombok
 * generates the builder, the getters, equals, hashCode and toString.
 */
package com.taldania.api_taldania.config;

import com.taldania.api_taldania.config.entity.AuthData;
import com.taldania.api_taldania.config.entity.DbData;
import com.taldania.api_taldania.config.entity.MailData;
import com.taldania.api_taldania.config.entity.SoftwareAuth;
import com.taldania.api_taldania.config.entity.SoftwareData;

import io.vertx.core.json.JsonObject;

import java.util.Collections;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.ToString;
import lombok.Value;

@Builder
@Value
@ToString

public class BrokerConfig {

  int serverPort;

  DbConfig dbConfig;

  AuthData auth;

  MailData mail;

  SoftwareData soft;

  DbData db;

  SoftwareAuth dataAuthJWT;

  public static DbConfig parseDbConfig(JsonObject config){

    return DbConfig.builder()
      .host(config.getString("DB_HOST"))
      .port(config.getInteger("DB_PORT"))
      .database(config.getString("DB_DATABASE"))  
      .user(config.getString("DB_USER"))
      .password(config.getString("DB_PASSWORD"))
      .build();
  }

  public static DbData db( JsonObject config){

    return DbData.builder()
          .user(config.getString("user"))
          .password(config.getString("password"))
          .database(config.getString("database"))
          .host(config.getString("host"))
          .port(config.getInteger("port"))
          .build(); 
  }

  public static AuthData auth(JsonObject config){

    // rol must be a JSON array; each element becomes its string form, so ["admin", 3] gives
    // ["admin", "3"], and a missing array makes the stream call fail.
    return AuthData.builder()
          .user(config.getString("user"))
          .password(config.getString("password"))
          .rol(config.getJsonArray("rol").stream().map(Object::toString).collect(Collectors.toList()))
          .build();

  }

  public static MailData mail( JsonObject config){

    return MailData.builder()
          .host(config.getString("host"))
          .port(config.getInteger("port"))
          .userName(config.getString("username"))
          .password(config.getString("password"))
          .subject(config.getString("subject"))
          .build();
  }

  public static SoftwareData soft( JsonObject config){

    // protocol is one string wrapped in a one-element list, while port, cors and header must be
    // JSON arrays; port elements are read as numbers and cut to int, so [8080, 8443.5] gives
    // [8080, 8443], and cors and header elements are kept as strings.
    return SoftwareData.builder()
          .version(config.getString("version"))
          .host(config.getString("host"))
          .env(config.getString("env"))
          .jwtKey(config.getString("jwtKey"))
          .openapi(config.getString("openapiUrl"))
          .protocol(Collections.singletonList(config.getString("protocol")))
          .port(config.getJsonArray("port").stream().map(o-> ((Number) o).intValue()).collect(Collectors.toList()))
          .cors(config.getJsonArray("cors").stream().map(Object::toString).collect(Collectors.toList()))
          .header(config.getJsonArray("header").stream().map(Object::toString).collect(Collectors.toList()))
          .build();
    }

  public static SoftwareAuth authJwt( JsonObject config){

    return SoftwareAuth.builder()
          .jwtExpirationMinutes(config.getInteger("jwtExpirationMinutes"))
          .refreshTtl(config.getLong("refreshTtl"))
          .build();
  }

  public static BrokerConfig from( JsonObject config){

    return BrokerConfig.builder()
          .auth(auth(config.getJsonObject("AUTH")))
          .mail(mail(config.getJsonObject("MAIL")))
          .soft(soft(config.getJsonObject("SOFTWARE")))
          .db(db(config.getJsonObject("DATABASE")))
          .dataAuthJWT(authJwt(config.getJsonObject("AUTH_JWT")))
          .build();
  }


}
