/*
 * Stand-in for the Oracle JDBC driver (oracle.jdbc.driver.OracleDriver), which can't run here.
 * It accepts jdbc:oracle:thin: URLs and opens a PostgreSQL connection instead: the address comes
 * from system property sn.pg.url, else environment SN_PG_URL, else
 * jdbc:postgresql://127.0.0.1:5432/sn (host, port and service of the Oracle URL are ignored);
 * user and password pass through. The Oracle-only statements and calls the programs use are
 * turned into their PostgreSQL form:
 *   ALTER SESSION SET CURRENT_SCHEMA = x        -> SET search_path TO x
 *   ALTER USER "U" IDENTIFIED BY "n" REPLACE "o" -> ALTER USER u PASSWORD 'n', after the old
 *       password has been checked by a login with it (as strict as pg_hba makes logins; under
 *       trust any old password passes); a failed check gives vendor code 28008
 *   ResultSet.getBlob on a bytea column         -> a Blob of the column's bytes
 *   login refused (SQLState 28P01/28000)        -> SQLException with vendor code 1017
 * Everything else reaches PostgreSQL unchanged.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialBlob;

public class OracleDriver implements Driver {

  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private static final Pattern SCHEMA = Pattern.compile(
      "(?is)\\s*ALTER\\s+SESSION\\s+SET\\s+CURRENT_SCHEMA\\s*=\\s*(\\S+?)\\s*;?\\s*");
  private static final Pattern PASSWORT = Pattern.compile(
      "(?is)\\s*ALTER\\s+USER\\s+\"?([^\"\\s]+)\"?\\s+IDENTIFIED\\s+BY\\s+\"?([^\"\\s]*)\"?"
      + "\\s+REPLACE\\s+\"?([^\"\\s]*)\"?\\s*;?\\s*");

  static String pgUrl() {
    String url = System.getProperty("sn.pg.url");
    if (url == null || url.isEmpty()) {
      url = System.getenv("SN_PG_URL");
    }
    return url == null || url.isEmpty() ? "jdbc:postgresql://127.0.0.1:5432/sn" : url;
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith("jdbc:oracle:thin:");
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    return (Connection) wrap(Connection.class, anmelden(info == null ? new Properties() : info));
  }

  /** Opens the PostgreSQL connection; a refused login carries Oracle's code 1017. */
  private static Connection anmelden(Properties info) throws SQLException {
    try {
      return DriverManager.getConnection(pgUrl(), info);
    } catch (SQLException e) {
      String state = e.getSQLState();
      if ("28P01".equals(state) || "28000".equals(state)) {
        throw new SQLException("ORA-01017: invalid username/password; logon denied ("
            + e.getMessage() + ")", state, 1017, e);
      }
      throw e;
    }
  }

  /** The PostgreSQL form of an Oracle-only statement; other SQL is returned unchanged. */
  static String uebersetze(String sql) throws SQLException {
    Matcher m = SCHEMA.matcher(sql);
    if (m.matches()) {
      return "SET search_path TO " + m.group(1);
    }
    m = PASSWORT.matcher(sql);
    if (m.matches()) {
      // Oracle folds unquoted names to upper case, PostgreSQL to lower case.
      String user = m.group(1).toLowerCase(java.util.Locale.ROOT);
      Properties alt = new Properties();
      alt.setProperty("user", user);
      alt.setProperty("password", m.group(3));
      try {
        anmelden(alt).close();
      } catch (SQLException e) {
        throw new SQLException("ORA-28008: invalid old password", "28P01", 28008, e);
      }
      return "ALTER USER \"" + user + "\" PASSWORD '" + m.group(2).replace("'", "''") + "'";
    }
    return sql;
  }

  /** Wraps connections, statements and result sets so the translations above apply. */
  private static Object wrap(Class<?> type, Object target) {
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type},
        new Handler(target));
  }

  private static final class Handler implements InvocationHandler {
    private final Object target;

    Handler(Object target) {
      this.target = target;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String name = method.getName();
      if (args != null && args.length > 0 && args[0] instanceof String
          && (name.startsWith("execute") || name.startsWith("prepare") || name.equals("addBatch"))) {
        args[0] = uebersetze((String) args[0]);
      }
      Object result;
      try {
        if (target instanceof ResultSet && name.equals("getBlob")) {
          byte[] bytes = args[0] instanceof String ? ((ResultSet) target).getBytes((String) args[0])
              : ((ResultSet) target).getBytes((Integer) args[0]);
          return bytes == null ? null : new SerialBlob(bytes);
        }
        result = method.invoke(target, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
      Class<?> type = method.getReturnType();
      if (result != null && (type == Statement.class || type == PreparedStatement.class
          || type == CallableStatement.class || type == ResultSet.class)) {
        return wrap(type, result);
      }
      return result;
    }
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
