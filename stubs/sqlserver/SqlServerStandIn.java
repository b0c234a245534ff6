/*
 * Serves SQL Server's TDS protocol on the loopback address from an in-memory H2 database. The
 * acceptor thread starts one thread per connection, and each Client reads whole messages and
 * answers PRELOGIN, LOGIN7, SQL batches and three prepared-statement RPCs. Each Client runs every
 * statement through toH2 on its own JDBC connection and encodes the result rows as TDS tokens.
 */
package sqlserver;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQL Server, for development and tests only. It speaks the part of TDS 7.4 that
 * vertx-mssql-client uses (PRELOGIN without encryption, LOGIN7, SQL batches and the RPCs
 * sp_prepexec, sp_execute and sp_unprepare) and hands every statement to an in-memory H2 database
 * in MSSQLServer mode. T-SQL that H2 lacks (INSERT ... OUTPUT, SYSUTCDATETIME) is rewritten here.
 */
public class SqlServerStandIn implements AutoCloseable {

  /**
   * Unlike SQL Server, the data lives only in memory: DB_CLOSE_DELAY=-1 and the keepAlive
   * connection keep it for the life of the JVM, and it is rebuilt from the schema script on each
   * start.
   */
  public static final String URL = "jdbc:h2:mem:api;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;"
      + "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

  private static final int PRELOGIN = 0x12, LOGIN7 = 0x10, SQL_BATCH = 0x01, RPC = 0x03, REPLY = 0x04;
  private static final int COLMETADATA = 0x81, ROW = 0xD1, RETURNVALUE = 0xAC, ERROR = 0xAA, LOGINACK = 0xAD,
      ENVCHANGE = 0xE3, DONE = 0xFD, DONEPROC = 0xFE;
  private static final int DONE_ERROR = 0x02, DONE_COUNT = 0x10;
  private static final int SP_EXECUTE = 12, SP_PREPEXEC = 13, SP_UNPREPARE = 15;
  private static final LocalDate DAY_ZERO = LocalDate.of(1, 1, 1);
  private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};

  private static final Pattern OUTPUT = Pattern.compile(
      "(?is)^\\s*(INSERT\\s+INTO\\s+[^\\s(]+\\s*\\([^)]*\\))\\s*OUTPUT\\s+(.+?)\\s+(VALUES\\s*\\(.*\\))\\s*$");
  private static final Pattern PARAM = Pattern.compile("'(?:[^']|'')*'|@[Pp](\\d+)");

  private final ServerSocket server;
  private final Connection keepAlive;

  /**
   * Creates the database from the given T-SQL script and listens on localhost.
   */
  public SqlServerStandIn(int port, String schema) throws IOException, SQLException {
    keepAlive = DriverManager.getConnection(URL);
    try (Statement statement = keepAlive.createStatement()) {
      for (String sql : schema.replaceAll("(?m)^\\s*(GO\\s*|--.*)$", "").split(";")) {
        if (!sql.isBlank()) {
          statement.execute(toH2(sql, List.of(), new ArrayList<>()));
        }
      }
    }
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread acceptor = new Thread(this::accept, "sqlserver-stand-in");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  private void accept() {
    while (!server.isClosed()) {
      try {
        Socket socket = server.accept();
        Thread thread = new Thread(() -> new Client(socket).run(), "sqlserver-client");
        thread.setDaemon(true);
        thread.start();
      } catch (IOException closed) {
        return;
      }
    }
  }

  @Override
  public void close() throws IOException, SQLException {
    server.close();
    keepAlive.close();
  }

  /**
   * Rewrites T-SQL into H2 SQL and binds @Pn placeholders, by number, to the given values.
   */
  static String toH2(String tsql, List<Object> values, List<Object> bound) {
    String sql = tsql.replaceAll("(?i)SYSUTCDATETIME\\(\\)", "CAST(CURRENT_TIMESTAMP AT TIME ZONE 'UTC' AS TIMESTAMP)");
    Matcher output = OUTPUT.matcher(sql);
    if (output.matches()) {
      sql = "SELECT " + output.group(2).replaceAll("(?i)\\bINSERTED\\.", "")
          + " FROM FINAL TABLE (" + output.group(1) + " " + output.group(3) + ")";
    }
    Matcher param = PARAM.matcher(sql);
    StringBuilder out = new StringBuilder();
    while (param.find()) {
      if (param.group(1) != null) {
        bound.add(values.get(Integer.parseInt(param.group(1)) - 1));
        param.appendReplacement(out, "?");
      }
    }
    param.appendTail(out);
    return out.toString();
  }

  /**
   * One client connection, served on its own thread with its own JDBC connection.
   */
  private static class Client {
    private final Socket socket;
    private final Map<Integer, String> prepared = new HashMap<>();
    private int nextHandle = 1;
    private int packetSize = 4096;
    private Connection db;

    Client(Socket socket) {
      this.socket = socket;
    }

    void run() {
      try (socket; Connection connection = DriverManager.getConnection(URL)) {
        db = connection;
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        ByteBuf message = Unpooled.buffer();
        while (true) {
          int type = readPacket(in, message);
          if (type < 0) {
            return;
          }
          if (type == 0) {
            continue;
          }
          ByteBuf reply = Unpooled.buffer();
          switch (type) {
            case PRELOGIN -> preLogin(reply);
            case LOGIN7 -> login(message, reply);
            case SQL_BATCH -> batch(message, reply);
            case RPC -> rpc(message, reply);
            default -> done(reply, DONE, 0, 0);
          }
          message.clear();
          write(out, reply);
        }
      } catch (IOException closed) {
        // the client went away
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /** Appends one packet's payload; answers its type once the message is complete, 0 before. */
    private int readPacket(DataInputStream in, ByteBuf message) throws IOException {
      int type = in.read();
      if (type < 0) {
        return -1;
      }
      int status = in.readUnsignedByte();
      int length = in.readUnsignedShort();
      in.skipNBytes(4);
      message.writeBytes(in.readNBytes(length - 8));
      return (status & 0x01) != 0 ? type : 0;
    }

    private void write(OutputStream out, ByteBuf reply) throws IOException {
      int id = 1;
      do {
        int length = Math.min(reply.readableBytes(), packetSize - 8);
        boolean last = length == reply.readableBytes();
        out.write(new byte[] {REPLY, (byte) (last ? 1 : 0), (byte) ((length + 8) >> 8), (byte) (length + 8), 0, 0, (byte) id++, 0});
        out.write(take(reply, length));
      } while (reply.isReadable());
      out.flush();
    }

    private static byte[] take(ByteBuf buf, int length) {
      byte[] bytes = new byte[length];
      buf.readBytes(bytes);
      return bytes;
    }

    private void preLogin(ByteBuf reply) {
      // VERSION at offset 11 (6 bytes), ENCRYPTION at offset 17 (1 byte): not supported.
      reply.writeByte(0).writeShort(11).writeShort(6);
      reply.writeByte(1).writeShort(17).writeShort(1);
      reply.writeByte(0xFF);
      reply.writeBytes(new byte[] {16, 0, 0, 0, 0, 0});
      reply.writeByte(2);
    }

    /**
     * Credentials in LOGIN7 are never checked, unlike SQL Server: every login succeeds, and only
     * the requested packet size at offset 8 is read and taken as is.
     */
    private void login(ByteBuf message, ByteBuf reply) {
      int requested = message.getIntLE(8);
      String programName = "H2 stand-in";
      reply.writeByte(LOGINACK).writeShortLE(1 + 4 + 1 + 2 * programName.length() + 4);
      reply.writeByte(1).writeInt(0x74000004);
      bVarchar(reply, programName);
      reply.writeBytes(new byte[] {16, 0, 0, 0});
      String newSize = String.valueOf(requested), oldSize = String.valueOf(packetSize);
      reply.writeByte(ENVCHANGE).writeShortLE(3 + 2 * (newSize.length() + oldSize.length()));
      reply.writeByte(4);
      bVarchar(reply, newSize);
      bVarchar(reply, oldSize);
      done(reply, DONE, 0, 0);
      packetSize = requested;
    }

    private void batch(ByteBuf message, ByteBuf reply) {
      message.skipBytes(message.readIntLE() - 4); // ALL_HEADERS
      String sql = message.readCharSequence(message.readableBytes(), StandardCharsets.UTF_16LE).toString().trim();
      try {
        // Transaction control is recognised only as these exact statements, and any other batch
        // text goes to H2 as a single prepared statement, whereas SQL Server runs a batch of
        // several statements.
        switch (sql.toUpperCase().replaceAll("\\s+", " ")) {
          case "BEGIN TRANSACTION", "BEGIN TRAN" -> db.setAutoCommit(false);
          case "COMMIT", "COMMIT TRANSACTION" -> {
            db.commit();
            db.setAutoCommit(true);
          }
          case "ROLLBACK", "ROLLBACK TRANSACTION" -> {
            db.rollback();
            db.setAutoCommit(true);
          }
          default -> {
            done(reply, DONE, DONE_COUNT, execute(reply, sql, List.of()));
            return;
          }
        }
        done(reply, DONE, 0, 0);
      } catch (SQLException e) {
        error(reply, e);
        done(reply, DONE, DONE_ERROR, 0);
      }
    }

    private void rpc(ByteBuf message, ByteBuf reply) {
      message.skipBytes(message.readIntLE() - 4); // ALL_HEADERS
      while (message.isReadable()) {
        // Unlike SQL Server, a procedure given by name rather than by id is not recognised,
        // because these two bytes are skipped unread.
        message.skipBytes(2); // 0xFFFF: the procedure is named by its id
        int procedure = message.readUnsignedShortLE();
        message.skipBytes(2); // option flags
        List<Object> params = new ArrayList<>();
        while (message.isReadable() && message.getUnsignedByte(message.readerIndex()) != 0xFF) {
          params.add(readParam(message));
        }
        if (message.isReadable()) {
          message.skipBytes(1); // batch separator
        }
        call(procedure, params, reply);
      }
    }

    private void call(int procedure, List<Object> params, ByteBuf reply) {
      try {
        long count = 0;
        if (procedure == SP_PREPEXEC) {
          // The handle and parameter-definition arguments of sp_prepexec are ignored, so bound
          // values keep the types they arrived with, and the handle comes from a per-connection
          // counter.
          String sql = (String) params.get(2);
          count = execute(reply, sql, params.subList(3, params.size()));
          int handle = nextHandle++;
          prepared.put(handle, sql);
          reply.writeByte(RETURNVALUE).writeShortLE(0).writeByte(0).writeByte(1).writeIntLE(0).writeShortLE(0);
          reply.writeByte(0x26).writeByte(4).writeByte(4).writeIntLE(handle);
        } else if (procedure == SP_EXECUTE) {
          String sql = prepared.get((Integer) params.get(0));
          if (sql == null) {
            throw new SQLException("Could not find prepared statement with handle " + params.get(0), "S0001", 8179);
          }
          count = execute(reply, sql, params.subList(1, params.size()));
        } else if (procedure == SP_UNPREPARE) {
          prepared.remove((Integer) params.get(0));
        } else {
          // Any procedure other than the three prepared-statement ones is refused with error 2812,
          // where SQL Server would run it.
          throw new SQLException("Procedure " + procedure + " is not served by this stand-in", "S0001", 2812);
        }
        done(reply, DONEPROC, DONE_COUNT, count);
      } catch (SQLException e) {
        error(reply, e);
        done(reply, DONEPROC, DONE_ERROR, 0);
      }
    }

    /** Runs one statement; writes its rows, if any, and answers the row count. */
    private long execute(ByteBuf reply, String tsql, List<Object> values) throws SQLException {
      List<Object> bound = new ArrayList<>();
      try (PreparedStatement statement = db.prepareStatement(toH2(tsql, values, bound))) {
        for (int i = 0; i < bound.size(); i++) {
          statement.setObject(i + 1, bound.get(i));
        }
        if (!statement.execute()) {
          return Math.max(0, statement.getUpdateCount());
        }
        try (ResultSet rows = statement.getResultSet()) {
          return writeRows(reply, rows);
        }
      }
    }

    private long writeRows(ByteBuf reply, ResultSet rows) throws SQLException {
      ResultSetMetaData meta = rows.getMetaData();
      int columns = meta.getColumnCount();
      int[] types = new int[columns];
      reply.writeByte(COLMETADATA).writeShortLE(columns);
      for (int c = 0; c < columns; c++) {
        reply.writeIntLE(0).writeShortLE(0x09); // user type; flags: nullable, updatable unknown
        // Decimals always report precision 38 and every column is flagged nullable, where SQL
        // Server reports each column's declared type; H2 types not listed below go out as
        // NVARCHAR(max).
        types[c] = "UUID".equals(meta.getColumnTypeName(c + 1)) ? Types.OTHER : meta.getColumnType(c + 1);
        switch (types[c]) {
          case Types.TINYINT, Types.SMALLINT, Types.INTEGER -> reply.writeByte(0x26).writeByte(4);
          case Types.BIGINT -> reply.writeByte(0x26).writeByte(8);
          case Types.BOOLEAN, Types.BIT -> reply.writeByte(0x68).writeByte(1);
          case Types.DECIMAL, Types.NUMERIC -> reply.writeByte(0x6A).writeByte(17).writeByte(38).writeByte(meta.getScale(c + 1));
          case Types.REAL, Types.FLOAT, Types.DOUBLE -> reply.writeByte(0x6D).writeByte(8);
          case Types.DATE -> reply.writeByte(0x28);
          case Types.TIMESTAMP -> reply.writeByte(0x2A).writeByte(7);
          case Types.OTHER -> reply.writeByte(0x24).writeByte(16);
          default -> reply.writeByte(0xE7).writeShortLE(0xFFFF).writeBytes(COLLATION);
        }
        bVarchar(reply, meta.getColumnLabel(c + 1));
      }
      long count = 0;
      while (rows.next()) {
        count++;
        reply.writeByte(ROW);
        for (int c = 0; c < columns; c++) {
          writeValue(reply, types[c], rows, c + 1, meta.getScale(c + 1));
        }
      }
      return count;
    }

    private void writeValue(ByteBuf reply, int type, ResultSet rows, int column, int scale) throws SQLException {
      Object value = rows.getObject(column);
      if (value == null) {
        if (family(type) == Types.VARCHAR) {
          reply.writeLongLE(-1);
        } else {
          reply.writeByte(0);
        }
        return;
      }
      switch (type) {
        case Types.TINYINT, Types.SMALLINT, Types.INTEGER -> reply.writeByte(4).writeIntLE(rows.getInt(column));
        case Types.BIGINT -> reply.writeByte(8).writeLongLE(rows.getLong(column));
        case Types.BOOLEAN, Types.BIT -> reply.writeByte(1).writeBoolean(rows.getBoolean(column));
        case Types.DECIMAL, Types.NUMERIC -> {
          BigDecimal decimal = rows.getBigDecimal(column).setScale(scale, RoundingMode.HALF_UP);
          byte[] magnitude = decimal.unscaledValue().abs().toByteArray();
          reply.writeByte(17).writeByte(decimal.signum() < 0 ? 0 : 1);
          for (int i = 0; i < 16; i++) {
            reply.writeByte(i < magnitude.length ? magnitude[magnitude.length - 1 - i] : 0);
          }
        }
        case Types.REAL, Types.FLOAT, Types.DOUBLE -> reply.writeByte(8).writeDoubleLE(rows.getDouble(column));
        case Types.DATE -> reply.writeByte(3).writeMediumLE(days(rows.getObject(column, LocalDate.class)));
        case Types.TIMESTAMP -> {
          LocalDateTime dateTime = rows.getObject(column, LocalDateTime.class);
          long ticks = dateTime.toLocalTime().toNanoOfDay() / 100;
          reply.writeByte(8).writeIntLE((int) ticks).writeByte((int) (ticks >>> 32)).writeMediumLE(days(dateTime.toLocalDate()));
        }
        case Types.OTHER -> {
          UUID uuid = rows.getObject(column, UUID.class);
          long msb = uuid.getMostSignificantBits();
          reply.writeByte(16).writeIntLE((int) (msb >> 32)).writeShortLE((short) (msb >> 16)).writeShortLE((short) msb)
              .writeLong(uuid.getLeastSignificantBits());
        }
        default -> {
          byte[] text = rows.getString(column).getBytes(StandardCharsets.UTF_16LE);
          reply.writeLongLE(text.length);
          if (text.length > 0) {
            reply.writeIntLE(text.length).writeBytes(text);
          }
          reply.writeIntLE(0);
        }
      }
    }

    /** Reads one RPC parameter as the client encodes it, and answers its Java value. */
    private Object readParam(ByteBuf in) {
      in.skipBytes(2 * in.readUnsignedByte()); // name
      in.skipBytes(1); // status flags
      int type = in.readUnsignedByte();
      switch (type) {
        case 0x1F: // NULL
          return null;
        case 0x26: { // INTN
          in.skipBytes(1);
          int length = in.readUnsignedByte();
          return switch (length) {
            case 0 -> null;
            case 1 -> (int) in.readUnsignedByte();
            case 2 -> (int) in.readShortLE();
            case 4 -> in.readIntLE();
            default -> in.readLongLE();
          };
        }
        case 0x68: // BITN
          in.skipBytes(1);
          return in.readUnsignedByte() == 0 ? null : in.readBoolean();
        case 0x6A, 0x6C: { // DECIMALN, NUMERICN
          in.skipBytes(2);
          int scale = in.readUnsignedByte();
          int length = in.readUnsignedByte();
          if (length == 0) {
            return null;
          }
          boolean positive = in.readUnsignedByte() == 1;
          byte[] magnitude = new byte[length - 1];
          for (int i = magnitude.length - 1; i >= 0; i--) {
            magnitude[i] = in.readByte();
          }
          return new BigDecimal(new BigInteger(positive ? 1 : -1, magnitude), scale);
        }
        case 0x6D: { // FLTN
          in.skipBytes(1);
          int length = in.readUnsignedByte();
          return length == 0 ? null : length == 4 ? (double) in.readFloatLE() : in.readDoubleLE();
        }
        case 0x28: // DATEN
          return in.readUnsignedByte() == 0 ? null : DAY_ZERO.plusDays(in.readUnsignedMediumLE());
        case 0x2A: { // DATETIME2N, scale 7
          in.skipBytes(1);
          if (in.readUnsignedByte() == 0) {
            return null;
          }
          long ticks = in.readUnsignedIntLE() + ((long) in.readUnsignedByte() << 32);
          return LocalDateTime.of(DAY_ZERO.plusDays(in.readUnsignedMediumLE()), LocalTime.ofNanoOfDay(ticks * 100));
        }
        case 0x24: { // GUID
          in.skipBytes(1);
          if (in.readUnsignedByte() == 0) {
            return null;
          }
          long msb = (in.readUnsignedIntLE() << 32) | ((long) in.readUnsignedShortLE() << 16) | in.readUnsignedShortLE();
          return new UUID(msb, in.readLong());
        }
        case 0xE7: { // NVARCHAR
          int maxLength = in.readUnsignedShortLE();
          in.skipBytes(5);
          if (maxLength != 0xFFFF) {
            int length = in.readUnsignedShortLE();
            return length == 0xFFFF ? null : in.readCharSequence(length, StandardCharsets.UTF_16LE).toString();
          }
          if (in.readLongLE() == -1) {
            return null;
          }
          ByteBuf text = Unpooled.buffer();
          for (int chunk = in.readIntLE(); chunk > 0; chunk = in.readIntLE()) {
            text.writeBytes(in, chunk);
          }
          return text.toString(StandardCharsets.UTF_16LE);
        }
        default:
          // An unlisted parameter type throws here, and run catches it and ends the connection
          // without a reply, whereas SQL Server answers with an error token.
          throw new IllegalArgumentException("Parameter type 0x" + Integer.toHexString(type) + " is not served");
      }
    }

    /** Answers the type family the TDS encoding follows; text for every type not listed. */
    private static int family(int type) {
      return switch (type) {
        case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.BOOLEAN, Types.BIT, Types.DECIMAL,
            Types.NUMERIC, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.DATE, Types.TIMESTAMP, Types.OTHER -> type;
        default -> Types.VARCHAR;
      };
    }

    private static int days(LocalDate date) {
      return (int) ChronoUnit.DAYS.between(DAY_ZERO, date);
    }

    private static void bVarchar(ByteBuf buf, String value) {
      buf.writeByte(value.length()).writeCharSequence(value, StandardCharsets.UTF_16LE);
    }

    private static void done(ByteBuf reply, int token, int status, long count) {
      reply.writeByte(token).writeShortLE(status).writeShortLE(0).writeLongLE(count);
    }

    private static void error(ByteBuf reply, SQLException e) {
      String message = String.valueOf(e.getMessage());
      String server = "stand-in";
      reply.writeByte(ERROR).writeShortLE(4 + 1 + 1 + 2 + 2 * message.length() + 1 + 2 * server.length() + 1 + 4);
      reply.writeIntLE(e.getErrorCode()).writeByte(1).writeByte(16);
      reply.writeShortLE(message.length()).writeCharSequence(message, StandardCharsets.UTF_16LE);
      bVarchar(reply, server);
      reply.writeByte(0).writeIntLE(1);
    }
  }

  /** Reads a text resource from the classpath. */
  public static String resource(String name) throws IOException {
    try (InputStream in = SqlServerStandIn.class.getClassLoader().getResourceAsStream(name)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
