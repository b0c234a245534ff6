import java.nio.file.Path;

import smtp.SmtpStandIn;
import sqlserver.SqlServerStandIn;

/**
 * Starts the development stand-ins where config.json points: SQL Server on localhost:1433 and
 * the SMTP server on localhost:2525. Runs until stopped.
 */
public class StandIns {

  public static void main(String[] args) throws Exception {
    new SqlServerStandIn(1433, SqlServerStandIn.resource("db/schema.sql"));
    new SmtpStandIn(2525, Path.of("stubs/smtp/keystore.p12"), "changeit".toCharArray());
    System.out.println("SQL Server stand-in on localhost:1433, SMTP stand-in on localhost:2525");
    Thread.currentThread().join();
  }
}
