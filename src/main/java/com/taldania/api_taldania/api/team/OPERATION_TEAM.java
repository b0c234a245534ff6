/*
 * Operation ids that TeamApi binds to the team handlers; each must match an operation id in the
 * API contract.
 */
package com.taldania.api_taldania.api.team;

public class OPERATION_TEAM {
    public static final String CREATE = "createTeam";
    public static final String UPDATE = "updateTeam";
    public static final String DELETE = "deleteTeam";
    public static final String GET_BY_ID = "getTeamById";
    public static final String GET_ALL = "getAllTeam";
}
