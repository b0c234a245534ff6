/*
 * Runs every test inherited from TaggedAreaTest against /services, with the two tags under "name"
 * and "description".
 */
package com.taldania.api_taldania.api;

class ServiceApiTest extends TaggedAreaTest {

  ServiceApiTest() {
    super("/services", "name", "description");
  }
}
