/*
 * Declares the SQL Server connection type of the Vert.x SQL client. The static connect overloads
 * open a single connection from either a URI or an options object, and all of them end in
 * MSSQLConnectionImpl.connect. The fluent overrides narrow the return type, so chained calls keep
 * the SQL Server type.
 */
package io.vertx.mssqlclient;

import io.vertx.codegen.annotations.Fluent;
import io.vertx.codegen.annotations.VertxGen;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.mssqlclient.impl.MSSQLConnectionImpl;
import io.vertx.sqlclient.PreparedStatement;
import io.vertx.sqlclient.SqlConnection;

@VertxGen
public interface MSSQLConnection extends SqlConnection {

  /**
   * With a null handler the connection is still attempted, but its outcome is not reported to the
   * caller.
   */
  static void connect(Vertx vertx, MSSQLConnectOptions connectOptions, Handler<AsyncResult<MSSQLConnection>> handler) {
    Future<MSSQLConnection> fut = MSSQLConnectionImpl.connect(vertx, connectOptions);
    if (handler != null) {
      fut.onComplete(handler);
    }
  }

  static Future<MSSQLConnection> connect(Vertx vertx, MSSQLConnectOptions connectOptions) {
    return MSSQLConnectionImpl.connect(vertx, connectOptions);
  }

  /**
   * The URI is turned into options by MSSQLConnectOptions.fromUri and then follows the same path
   * as the options overload.
   */
  static void connect(Vertx vertx, String connectionUri, Handler<AsyncResult<MSSQLConnection>> handler) {
    connect(vertx, MSSQLConnectOptions.fromUri(connectionUri), handler);
  }

  static Future<MSSQLConnection> connect(Vertx vertx, String connectionUri) {
    return connect(vertx, MSSQLConnectOptions.fromUri(connectionUri));
  }

  @Override
  @Fluent
  MSSQLConnection prepare(String sql, Handler<AsyncResult<PreparedStatement>> handler);

  @Override
  @Fluent
  MSSQLConnection exceptionHandler(Handler<Throwable> handler);

  @Override
  @Fluent
  MSSQLConnection closeHandler(Handler<Void> handler);

  @Fluent
  MSSQLConnection infoHandler(Handler<MSSQLInfo> handler);

  /**
   * A plain cast, so passing a connection from another driver raises ClassCastException.
   */
  static MSSQLConnection cast(SqlConnection sqlConnection) {
    return (MSSQLConnection) sqlConnection;
  }
}
