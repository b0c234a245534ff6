/*
 * Operation ids that ServiceApi looks up in the OpenAPI contract, so each must match an
 * operationId there.
 */
package com.taldania.api_taldania.api.service;

public class OPERATION_SERVICE {
  public static final String CREATE = "createService";
  public static final String UPDATE = "updateService";
  public static final String GET_ALL = "getAllService";
  public static final String GET_BY_ID = "getServiceById";
  public static final String DELETE = "deleteService";
}
