// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;

/**
 * SQL on H2 in-memory databases, one per route name. On its first use a route runs every
 * classpath resource {@code schema/<route>.sql} (the platform's tables from the stand-in, the app's from its parts).
 */
public class DB {
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();
    private static final AtomicLong STRING_IDS = new AtomicLong(System.currentTimeMillis());

    public static Connection connection(DBRoute route) {
        return CONNECTIONS.computeIfAbsent(route.getRouteKey(), DB::open);
    }

    private static Connection open(String route) {
        try {
            // Each route gets its own H2 in-memory database in SQL Server mode, built from
            // classpath schema scripts, where the platform runs the SQL on the database configured
            // for that route.
            Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + route.replaceAll("\\W", "_")
                    + ";MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1");
            Enumeration<URL> schemas = DB.class.getClassLoader().getResources("schema/" + route + ".sql");
            while (schemas.hasMoreElements()) {
                try (InputStream in = schemas.nextElement().openStream()) {
                    for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                        if (!statement.isBlank()) {
                            conn.createStatement().execute(statement);
                        }
                    }
                }
            }
            return conn;
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("cannot open route " + route, e);
        }
    }

    /** Host side: empties every database; each is made anew from its schema on its next use. */
    public static void reset() {
        for (Connection conn : CONNECTIONS.values()) {
            try {
                conn.createStatement().execute("drop all objects");
                conn.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        CONNECTIONS.clear();
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object... params) {
        try (PreparedStatement ps = prepare(route, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = meta.getColumnLabel(i + 1).toLowerCase();
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                rows.add(values);
            }
            return new DataSet(names, rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSQL(), sql.getParams());
    }

    public static boolean execute(DBRoute route, String sql, Object... params) {
        update(route, sql, params);
        return true;
    }

    public static int update(DBRoute route, String sql, Object... params) {
        try (PreparedStatement ps = prepare(route, sql, params)) {
            ps.execute();
            return Math.max(ps.getUpdateCount(), 0);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    public static boolean exitsTable(DBRoute route, String tableName) {
        try (ResultSet rs = connection(route).getMetaData().getTables(null, null, tableName.toLowerCase(), null)) {
            return rs.next();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String[] genStringIds(String type, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Long.toString(STRING_IDS.incrementAndGet(), 36).toUpperCase();
        }
        return ids;
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection(route).prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
