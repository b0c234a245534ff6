/*
 * Deprecated factory for pooled SQL Server clients. Each pool overload narrows its arguments step
 * by step: a URI becomes MSSQLConnectOptions through fromUri, and a single options object is
 * wrapped in a SingletonSupplier. A list goes through Utils.roundRobinSupplier, and overloads
 * without a Vert.x instance pass null in its place. All of them end in
 * MSSQLDriver.INSTANCE.createPool, whose result is cast to MSSQLPool.
 */
package io.vertx.mssqlclient;

import io.vertx.codegen.annotations.Fluent;
import io.vertx.codegen.annotations.GenIgnore;
import io.vertx.codegen.annotations.VertxGen;
import io.vertx.core.Context;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.mssqlclient.spi.MSSQLDriver;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.PoolOptions;
import io.vertx.sqlclient.SqlConnection;
import io.vertx.sqlclient.impl.SingletonSupplier;
import io.vertx.sqlclient.impl.Utils;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

@VertxGen
@Deprecated
public interface MSSQLPool extends Pool {

  /**
   * Default PoolOptions are used when none are given.
   */
  static MSSQLPool pool(String connectionUri) {
    return pool(connectionUri, new PoolOptions());
  }

  static MSSQLPool pool(String connectionUri, PoolOptions options) {
    return pool(MSSQLConnectOptions.fromUri(connectionUri), options);
  }

  static MSSQLPool pool(Vertx vertx, String connectionUri) {
    return pool(vertx, MSSQLConnectOptions.fromUri(connectionUri), new PoolOptions());
  }

  static MSSQLPool pool(Vertx vertx, String connectionUri, PoolOptions options) {
    return pool(vertx, MSSQLConnectOptions.fromUri(connectionUri), options);
  }

  /**
   * Passes null for Vert.x; the list and supplier forms below do the same when the instance is
   * omitted.
   */
  static MSSQLPool pool(MSSQLConnectOptions database, PoolOptions options) {
    return pool(null, database, options);
  }

  static MSSQLPool pool(Vertx vertx, MSSQLConnectOptions database, PoolOptions options) {
    return pool(vertx, SingletonSupplier.wrap(database), options);
  }

  static MSSQLPool pool(List<MSSQLConnectOptions> databases, PoolOptions options) {
    return pool(null, databases, options);
  }

  /**
   * The list is handed to Utils.roundRobinSupplier, which produces the options supplier the driver
   * consumes.
   */
  static MSSQLPool pool(Vertx vertx, List<MSSQLConnectOptions> databases, PoolOptions options) {
    return (MSSQLPool) MSSQLDriver.INSTANCE.createPool(vertx, Utils.roundRobinSupplier(databases), options);
  }

  @GenIgnore(GenIgnore.PERMITTED_TYPE)
  static MSSQLPool pool(Supplier<Future<MSSQLConnectOptions>> databases, PoolOptions options) {
    return pool(null, databases, options);
  }

  @GenIgnore(GenIgnore.PERMITTED_TYPE)
  static MSSQLPool pool(Vertx vertx, Supplier<Future<MSSQLConnectOptions>> databases, PoolOptions options) {
    // The driver calls the supplier for connection options, and the cast relies on the driver
    // returning an MSSQLPool.
    return (MSSQLPool) MSSQLDriver.INSTANCE.createPool(vertx, databases, options);
  }

  /**
   * Overridden only to narrow the return type to MSSQLPool.
   */
  @Override
  MSSQLPool connectHandler(Handler<SqlConnection> handler);

  @Override
  @Fluent
  MSSQLPool connectionProvider(Function<Context, Future<SqlConnection>> provider);
}
