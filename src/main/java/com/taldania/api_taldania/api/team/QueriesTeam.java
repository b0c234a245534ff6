/*
 * Builds the SQL text for the team handlers, each call returning a fresh StringBuilder that
 * callers turn into a string. The #{name} placeholders are filled by SqlTemplate from JSON or map
 * keys of the same name. Reads join team_tags to team and internationalization_tag, giving one row
 * per linked tag, which EntityTeam folds back into teams.
 */
package com.taldania.api_taldania.api.team;

public class QueriesTeam {
    /**
     * The OUTPUT clause returns the new row's idx and created_at as createdAt, so the caller runs
     * this as a query and reads that row to build its reply.
     */
    public static StringBuilder createTeam() {
        return new StringBuilder(
                "INSERT INTO team (id,  isActive, image_url)" +
                        "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
                        "VALUES ( #{id}, #{isActive}, #{imageUrl} )"
        );
    }

    /**
     * Links one tag to a team through the team's string id, returning the link's idx and createdAt
     * in the same way.
     */
    public static StringBuilder createTeamTags() {
        return new StringBuilder(
                "INSERT INTO team_tags (id_team, id_tag, isActive)" +
                        "OUTPUT INSERTED.idx, INSERTED.created_at as createdAt " +
                        "VALUES ( #{idTeam}, #{tagId}, #{isActive} )"
        );
    }

    /**
     * EntityTeam.getAll pairs rows by position, so each team's name tag row must come directly
     * before its job tag row: rows are ordered by team, then by link idx.
     */
    public static StringBuilder getAll() {
        return new StringBuilder(
                "SELECT " +
                        "st.id AS idTeam, " +
                        "st.idx AS idxTeam, " +
                        "st.created_at AS createTeam, " +
                        "st.updated_at AS updateTeam,  " +
                        "st.image_url AS urlTeam, " +
                        "st.isActive AS activeTeam, " +
                        "it.id AS idTag, " +
                        "it.idx as idxTag, " +
                        "it.key_front_view AS keyTag, " +
                        "it.pt, " +
                        "it.umb, " +
                        "it.en, " +
                        "it.es " +
                        "FROM " +
                        "team_tags s " +
                        "INNER JOIN internationalization_tag it ON s.id_tag = it.id " +
                        "INNER JOIN team st ON st.id  = s.id_team " +
                        "ORDER BY st.idx ASC, s.idx ASC"
        );
    }


    /**
     * Same columns as getAll but for one team, matched on its numeric idx rather than its string
     * id; ordering by link idx keeps the name row ahead of the job row.
     */
    public static StringBuilder getById() {
        return new StringBuilder(
                "SELECT " +
                        "st.id AS idTeam, " +
                        "st.idx AS idxTeam, " +
                        "st.created_at AS createTeam, " +
                        "st.updated_at AS updateTeam,  " +
                        "st.image_url AS urlTeam, " +
                        "st.isActive AS activeTeam, " +
                        "it.id AS idTag, " +
                        "it.idx as idxTag, " +
                        "it.key_front_view AS keyTag, " +
                        "it.pt, " +
                        "it.umb, " +
                        "it.en, " +
                        "it.es " +
                        "FROM " +
                        "team_tags s " +
                        "INNER JOIN internationalization_tag it ON s.id_tag = it.id " +
                        "INNER JOIN team st ON st.id  = s.id_team " +
                        "WHERE st.idx = #{id} " +
                        "ORDER BY s.idx ASC"
        );
    }

    /**
     * Removes the link rows whose id_tag equals the bound id.
     */
    public static StringBuilder deleteTeamTags() {
        return new StringBuilder(
                "DELETE FROM " +
                        "team_tags " +
                        "WHERE id_tag = #{id}"
        );
    }

    /**
     * Changes only the active flag and image URL of the team matched by idx; its tags are updated
     * separately.
     */
    public static StringBuilder updateTeam() {
        return new StringBuilder(
                "UPDATE team SET " +
                        "isActive=#{isActive}, " +
                        "image_url=#{imageUrl} " +
                        "WHERE idx =#{id} "
        );
    }
}
