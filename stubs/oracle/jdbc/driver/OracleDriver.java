/*
 * Stand-in for the Oracle JDBC driver, which cannot run here (no Oracle server). Loading this class
 * registers a java.sql.Driver that accepts only "jdbc:oracle:" URLs and hands each connection on to
 * an H2 in-memory database in Oracle mode, one database per SID (the text after the URL's last ':'
 * or '/'), kept for the life of the process. User and password are not checked.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String sid = url.substring(Math.max(url.lastIndexOf(':'), url.lastIndexOf('/')) + 1);
        return DriverManager.getConnection("jdbc:h2:mem:" + sid + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:oracle:");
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
