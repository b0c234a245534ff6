/*
 * Immutable database connection values, built through Lombok's generated builder and getters.
 */
package com.taldania.api_taldania.config.entity;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class DbData {

  String user;
  String password;
  String database;
  String host;
  Integer port;

}
