/*
 * Immutable database connection settings with a Lombok builder and generated getters.
 */
package com.taldania.api_taldania.config;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class DbConfig {

  String host;
  Integer port;
  String database;
  String user;
  String password;

}
