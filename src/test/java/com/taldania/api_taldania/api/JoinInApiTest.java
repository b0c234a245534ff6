/*
 * Runs the shared TaggedAreaTest checks on /join-in, with fields title and description.
 */
package com.taldania.api_taldania.api;

class JoinInApiTest extends TaggedAreaTest {

  JoinInApiTest() {
    super("/join-in", "title", "description");
  }
}
