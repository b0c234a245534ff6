/*
 * Builds SQL statement text with #{name} placeholders for storing key pairs and for reading and
 * inserting session tokens; each method returns a new StringBuilder, so callers may append to it
 * freely.
 */
package com.taldania.api_taldania.config.encryptData;

public class SqlKeys {

  public static StringBuilder createKeys() {

    // OUTPUT INSERTED hands back the generated id and created_at (as createdAt) in the insert's
    // own result, so no second query is needed.
    return new StringBuilder("INSERT INTO keysPiar ")
        .append("(code, publicKey, privateKey)")
        .append(" ")
        .append("OUTPUT INSERTED.id, INSERTED.created_at as createdAt")
        .append(" ")
        .append("VALUES (#{code}, #{publicKey},#{privateKey})");
  }

  public static StringBuilder haveTokenSql() {
    // TOP 1 without ORDER BY yields one row, with no fixed choice among several.
    return new StringBuilder("SELECT TOP 1 * FROM session_up");
  }

  public static StringBuilder haveTokenSqlById() {
    return new StringBuilder("SELECT * FROM session_up WHERE id = #{id}");
  }

  public static StringBuilder createToken() {

    return new StringBuilder("INSERT INTO session_up ")
        .append("(id, token)")
        .append(" ")
        .append("OUTPUT INSERTED.id, INSERTED.created_at as createdAt")
        .append(" ")
        .append("VALUES (#{id}, #{token})");
  }
}
