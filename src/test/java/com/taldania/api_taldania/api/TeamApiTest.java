package com.taldania.api_taldania.api;

class TeamApiTest extends TaggedAreaTest {

  TeamApiTest() {
    super("/teams", "name", "job");
  }
}
