/*
 * Supplies SQL Server statements for the form_contacto table as SqlTemplate text, whose #{...}
 * placeholders are bound by name from the JSON object or map the handlers pass.
 */
package com.taldania.api_taldania.api.contact;

public class QueriesContact {

  public static StringBuilder Create() {
    // OUTPUT returns the generated idx and created_at in the same round trip, and ContactCreate
    // reads them as idx and createdAt.
    return new StringBuilder("INSERT INTO form_contacto " +
      " (name, email, phone, message ) " +
      "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
      "VALUES (#{name},#{email},#{phone},#{message})");
  }

  public static StringBuilder GetAll() {
    return new StringBuilder(
      "SELECT idx, name, email, phone, message " +
        "FROM form_contacto  " +
        "ORDER BY created_at ASC "
    );
  }

  public static StringBuilder GetById(){
    // The placeholder is named id but filters on idx, so callers bind the path id under the key
    // id.
    return new StringBuilder("SELECT id, idx, name, email, phone, message " +
      "FROM form_contacto  " +
      "WHERE idx =#{id} "
    );
  }

  public static StringBuilder DeleteById(){
    return new StringBuilder("DELETE " +
      "FROM  form_contacto  " +
      "WHERE idx =#{id} "
    );
  }

  public static StringBuilder Update(){
    return new StringBuilder("UPDATE form_contacto " +
      "SET " +
      "name=#{name}," +
      "phone=#{phone}," +
      "email=#{email}," +
      "message=#{message}  " +
      "WHERE idx =#{id} "
    );
  }

}
