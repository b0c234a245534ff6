import sqlserver.SqlServerStandIn;

/**
 * Starts the development stand-ins where config.json points: SQL Server on localhost:1433.
 * Runs until stopped.
 */
public class StandIns {

  public static void main(String[] args) throws Exception {
    new SqlServerStandIn(1433, SqlServerStandIn.resource("db/schema.sql"));
    System.out.println("SQL Server stand-in on localhost:1433");
    Thread.currentThread().join();
  }
}
