/*
 * Supplies SQL text for the internationalization_lang table. SqlTemplate fills the #{...}
 * placeholders by name from a JSON object or a map. Each call returns a new StringBuilder, which
 * callers turn into a String.
 */
package com.taldania.api_taldania.api.language;

public class QueriesLanguage {

    /**
     * The #{name} parameter fills the language column. The OUTPUT clause returns the generated idx
     * and created_at, renamed createdAt, which LanguageCreate reads from the result row.
     */
    public static StringBuilder create() {
        return new StringBuilder("INSERT INTO " +
                "internationalization_lang (id, language, tag, tag_region, code) " +
                "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
                "VALUES (#{id}, #{name},#{tag},#{tagRegion}, #{code}) ");
    }

    public static StringBuilder getAll() {
        return new StringBuilder("SELECT * FROM internationalization_lang ORDER BY idx ASC");
    }


    /**
     * Lookup, delete and update match the numeric idx column rather than the UUID id column, even
     * though the parameter is named id.
     */
    public static StringBuilder getById() {
        return new StringBuilder("SELECT * FROM internationalization_lang WHERE idx =#{id}");
    }


    public static StringBuilder delete() {
        return new StringBuilder("DELETE FROM internationalization_lang WHERE idx =#{id}");
    }

    public static StringBuilder update() {
        return new StringBuilder("UPDATE internationalization_lang " +
                " SET language =#{name}, tag=#{tag}, tag_region=#{tagRegion}, code=#{code} WHERE idx =#{id} ");
    }
}
