/*
 * Runs the shared two-tag tests on /teams, where the tags are "name" and "job". One more test
 * writes two teams, their tags and their links straight into the database over JDBC, interleaving
 * the links. It then reads /teams and checks that each team's name and job hold its own texts.
 */
package com.taldania.api_taldania.api;

import static com.taldania.api_taldania.Api.get;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vertx.core.json.JsonObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.jupiter.api.Test;

import sqlserver.SqlServerStandIn;

class TeamApiTest extends TaggedAreaTest {

  /**
   * Team ids begin with "IL-", so the list can be narrowed to these rows.
   */
  private static final String[] TEAMS = {"IL-1", "IL-2"};

  TeamApiTest() {
    super("/teams", "name", "job");
  }

  /** Two teams whose links were written in turn, as two creates at once write them. */
  @Test
  void interleavedLinksStayWithTheirTeam() throws Exception {
    try (Connection db = DriverManager.getConnection(SqlServerStandIn.URL);
         PreparedStatement team = db.prepareStatement("INSERT INTO team (id) VALUES (?)");
         PreparedStatement tag = db.prepareStatement("INSERT INTO internationalization_tag (id, key_front_view, pt) VALUES (?, 'k', ?)");
         PreparedStatement link = db.prepareStatement("INSERT INTO team_tags (id_team, id_tag) VALUES (?, ?)")) {
      for (String id : TEAMS) {
        team.setString(1, id);
        team.execute();
      }
      // Fields are the outer loop, so the links are written as IL-1 name, IL-2 name, IL-1 job,
      // IL-2 job, with each team's two links split apart.
      for (String field : new String[] {"name", "job"}) {
        for (String id : TEAMS) {
          // The tag id and its pt text are both team id plus field, such as "IL-1name", so a read
          // shows which tag landed in which field.
          tag.setString(1, id + field);
          tag.setString(2, id + field);
          tag.execute();
          link.setString(1, id);
          link.setString(2, id + field);
          link.execute();
        }
      }
    }
    List<JsonObject> teams = get("/teams").getJsonArray("items").stream().map(JsonObject.class::cast)
        .filter(team -> team.getString("id").startsWith("IL-")).toList();
    assertEquals(TEAMS.length, teams.size());
    for (JsonObject team : teams) {
      // For IL-1 the name must read "IL-1name" and the job "IL-1job"; a swap between teams or
      // between fields fails here.
      assertEquals(team.getString("id") + "name", team.getJsonObject("name").getJsonObject("tag").getString("pt"));
      assertEquals(team.getString("id") + "job", team.getJsonObject("job").getJsonObject("tag").getString("pt"));
    }
  }
}
