/*
 * Keeps refresh tokens in a thread-safe in-memory map from token string to session id and absolute
 * expiry in epoch milliseconds. create adds an entry, isValid checks it and deletes it once
 * expired, getSessionId reads it and revoke removes it, so entries last only as long as this
 * object.
 */
package com.taldania.api_taldania.api.auth;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RefreshTokenStore {
        private static class TokenData {
            String sessionId;
            long expiresAt;

            TokenData(String sessionId, long expiresAt) {
                this.sessionId = sessionId;
                this.expiresAt = expiresAt;
            }
        }

        private final Map<String, TokenData> tokens = new ConcurrentHashMap<>();

        public String create(String sessionId, long ttlMillis) {
            String refreshToken = UUID.randomUUID().toString() + "." + UUID.randomUUID().toString();
            long expiresAt = System.currentTimeMillis() + ttlMillis;
            tokens.put(refreshToken, new TokenData(sessionId, expiresAt));
            return refreshToken;
        }

        public boolean isValid(String refreshToken) {
            TokenData data = tokens.get(refreshToken);
            if (data == null) return false;
            // The test is strict, so a token whose expiresAt equals the current millisecond still
            // passes.
            if (data.expiresAt < System.currentTimeMillis()) {
                tokens.remove(refreshToken);
                return false;
            }
            return true;
        }

        public String getSessionId(String refreshToken) {
            TokenData data = tokens.get(refreshToken);
            // Returns null for an unknown or already removed token.
            return data != null ? data.sessionId : null;
        }

        public void revoke(String refreshToken) {
            tokens.remove(refreshToken);
        }

}
