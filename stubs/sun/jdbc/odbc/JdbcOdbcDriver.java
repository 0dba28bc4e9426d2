/*
 * Stand-in for the JDBC-ODBC bridge that Java 8 removed. A connection to jdbc:odbc:NAME is handed
 * on to the JDBC URL in the system property odbc.NAME, the part that an ODBC data-source entry
 * plays.
 */
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {

  static final String PREFIX = "jdbc:odbc:";

  static {
    try {
      DriverManager.registerDriver(new JdbcOdbcDriver());
    }
    catch (SQLException e) { throw new ExceptionInInitializerError(e); }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) return null;
    String dataSource = url.substring(PREFIX.length());
    String target = System.getProperty("odbc." + dataSource);
    // A data source with no property fails here with this message, whereas the real bridge would
    // report the error from the system's ODBC driver manager.
    if (target == null) throw new SQLException("No ODBC data source " + dataSource + " (system property odbc." + dataSource + ")");
    return DriverManager.getConnection(target, info);
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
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
