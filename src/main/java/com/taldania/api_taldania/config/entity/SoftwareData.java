package com.taldania.api_taldania.config.entity;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Entity para dados referente ao Software defina nesta entidade
 *
 */

@Value
@Builder
public class SoftwareData {

  String version;
  String host;
  String env;
  String jwtKey;
  List<String> protocol;
  List<String> cors;
  List<String> header;
  List<Integer> port;
  String openapi;

}
