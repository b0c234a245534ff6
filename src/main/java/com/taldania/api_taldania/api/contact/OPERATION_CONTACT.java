/*
 * Holds the operationIds the router looks up, so each value must match an operationId in the
 * loaded OpenAPI contract.
 */
package com.taldania.api_taldania.api.contact;

public class OPERATION_CONTACT {

  public static final String CREATE = "createContact";
  public static final String GET_BY_ID = "getContactById";
  public static final String GET_ALL = "getAllContact";
  public static final String UPDATE = "updateContact";
  public static final String DELETE = "deleteContact";

}
