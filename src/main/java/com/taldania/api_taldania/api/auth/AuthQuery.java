/*
 * Holds the two SQL Server INSERT statements used by AuthApi, with positional @pN placeholders
 * that each caller's Tuple order must follow and created_at filled by SYSUTCDATETIME(); each call
 * returns a new StringBuilder.
 */
package com.taldania.api_taldania.api.auth;

public class AuthQuery {
    public static StringBuilder initSession(){
        return new StringBuilder(
                "INSERT INTO p_web.auth_public_session ( id, session_code, client_type, client_ip, user_agent, origin_url, is_active, created_at, expires_at ) " +
                "VALUES (@p1, @p2, @p3, @p4, @p5, @p6, @p7, SYSUTCDATETIME(), @p8)"
        );
    }

    public static StringBuilder refreshToken(){
        return new StringBuilder(
                "INSERT INTO p_web.auth_refresh_token ( id, session_id, token_hash, token_family, is_active, is_revoked, created_at, expires_at) " +
                "VALUES (@p1, @p2, @p3, @p4, @p5, @p6, SYSUTCDATETIME(), @p7)"
        );
    }
}
