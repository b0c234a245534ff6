/*
 * Immutable login credentials and role list, built through Lombok's generated builder.
 */
package com.taldania.api_taldania.config.entity;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class AuthData {

  String user;
  String password;
  List<String> rol;

}
