package com.taldania.api_taldania.config.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of encoded responses, shared by the handlers of one verticle.
 */
public class CacheService {

  private final Map<String, String> cache = new ConcurrentHashMap<>();

  public String get(String key) {
    return cache.get(key);
  }

  public void put(String key, String value) {
    cache.put(key, value);
  }
}
