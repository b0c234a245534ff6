package com.taldania.api_taldania.config;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class ConfigLoader {

  /**
   * Reads config.json through the Vert.x file system, so a file in the working directory wins over
   * the one on the classpath.
   */
  public static Future<BrokerConfig> load(Vertx vertx) {
    return vertx.fileSystem()
        .readFile("config.json")
        .map(buffer -> BrokerConfig.from(buffer.toJsonObject()));
  }
}
