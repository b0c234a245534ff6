/*
 * Runs the shared TaggedAreaTest checks on /goals, with fields name and description.
 */
package com.taldania.api_taldania.api;

class GoalsApiTest extends TaggedAreaTest {

  GoalsApiTest() {
    super("/goals", "name", "description");
  }
}
