/*
 * Immutable mail server settings and subject, built through Lombok's generated builder.
 */
package com.taldania.api_taldania.config.entity;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class MailData {

  String host;
  Integer port;
  String userName;
  String password;
  String subject;

}
