// Stand-in for the platform's database access: one in-memory H2 database (MSSQLServer mode) serves every route.
// It is opened on first use and filled from /metadata-schema.sql. The portable-dialect forms that H2 does not
// know are turned into H2 SQL here: "IF NOT EXISTS (query) statement", "EXEC p_AlterColumn ..." and the
// KSQL_USERTABLES / KSQL_USERCOLUMNS / KSQL_INDEXES catalog (views over INFORMATION_SCHEMA). TOP n,
// GETDATE(), NVARCHAR / NCLOB / DATETIME / BLOB and "DELETE FROM t as A" run as they are in this mode.
// Inside a TX scope the calls use its connection.
package kd.bos.db;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.h2.jdbcx.JdbcConnectionPool;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {
    private static final String URL = "jdbc:h2:mem:kdmeta;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private static final String CATALOG =
            "CREATE VIEW KSQL_USERTABLES AS SELECT CAST(TABLE_NAME AS VARCHAR_IGNORECASE) KSQL_TABNAME"
            + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE';\n"
            + "CREATE VIEW KSQL_USERCOLUMNS AS SELECT CAST(TABLE_NAME AS VARCHAR_IGNORECASE) KSQL_COL_TABNAME,"
            + " CAST(COLUMN_NAME AS VARCHAR_IGNORECASE) KSQL_COL_NAME FROM INFORMATION_SCHEMA.COLUMNS"
            + " WHERE TABLE_SCHEMA = 'PUBLIC';\n"
            + "CREATE VIEW KSQL_INDEXES AS SELECT CAST(INDEX_NAME AS VARCHAR_IGNORECASE) KSQL_INDNAME,"
            + " CAST(TABLE_NAME AS VARCHAR_IGNORECASE) KSQL_TABNAME FROM INFORMATION_SCHEMA.INDEXES"
            + " WHERE TABLE_SCHEMA = 'PUBLIC';\n";
    private static final Pattern IF_NOT_EXISTS = Pattern.compile("^IF\\s+NOT\\s+EXISTS\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern ALTER_COLUMN = Pattern.compile("^EXEC\\s+p_AlterColumn\\s+", Pattern.CASE_INSENSITIVE);
    private static final Pattern LITERAL = Pattern.compile("'((?:[^']|'')*)'");
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static volatile JdbcConnectionPool pool;

    private interface Work<T> {
        T run(Connection conn) throws Exception;
    }

    public static Connection newConnection() {
        if (pool == null) {
            synchronized (DB.class) {
                if (pool == null) {
                    JdbcConnectionPool p = JdbcConnectionPool.create(URL, "sa", "");
                    p.setMaxConnections(64);
                    try (Connection conn = p.getConnection()) {
                        runScript(conn, CATALOG);
                        InputStream in = DB.class.getResourceAsStream("/metadata-schema.sql");
                        if (in != null) {
                            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                                runScript(conn, r.lines().collect(Collectors.joining("\n")));
                            }
                        }
                    } catch (Exception e) {
                        p.dispose();
                        throw new KDException(e, BosErrorCode.sQL, "cannot open the database: " + e.getMessage());
                    }
                    pool = p;
                }
            }
        }
        try {
            return pool.getConnection();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    // Statements end with ';' at the end of a line; lines starting with "--" are comments.
    private static void runScript(Connection conn, String script) throws SQLException {
        StringBuilder stmt = new StringBuilder();
        for (String line : script.split("\n")) {
            if (line.trim().startsWith("--")) {
                continue;
            }
            stmt.append(line).append('\n');
            if (line.trim().endsWith(";")) {
                run(conn, stmt.toString(), null);
                stmt.setLength(0);
            }
        }
        if (!stmt.toString().isBlank()) {
            run(conn, stmt.toString(), null);
        }
    }

    private static <T> T withConnection(String sql, Work<T> work) {
        Connection tx = TXHandle.currentConnection();
        try {
            if (tx != null) {
                return work.run(tx);
            }
            try (Connection conn = newConnection()) {
                return work.run(conn);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage() + " [SQL: " + sql + "]");
        }
    }

    private static void run(Connection conn, String sql, Object[] params) throws SQLException {
        String s = sql.trim();
        while (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        Matcher m = IF_NOT_EXISTS.matcher(s);
        if (m.find()) {
            int end = closingParen(s, m.end() - 1);
            if (!exists(conn, s.substring(m.end(), end))) {
                run(conn, s.substring(end + 1), params);
            }
            return;
        }
        m = ALTER_COLUMN.matcher(s);
        if (m.find()) {
            alterColumn(conn, s.substring(m.end()));
            return;
        }
        try (PreparedStatement ps = conn.prepareStatement(s)) {
            bind(ps, params);
            ps.execute();
        }
    }

    private static int closingParen(String s, int open) {
        int depth = 0;
        boolean quoted = false;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')' && --depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("unbalanced parentheses: " + s);
    }

    private static boolean exists(Connection conn, String query) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
            return rs.next();
        }
    }

    // p_AlterColumn 'table', 'column', 'type', 'NULL | NOT NULL', 'flags', 'default expression': rows holding
    // NULL take the default first, so that the column can become NOT NULL.
    private static void alterColumn(Connection conn, String args) throws SQLException {
        List<String> a = new ArrayList<>();
        Matcher m = LITERAL.matcher(args);
        while (m.find()) {
            a.add(m.group(1).replace("''", "'"));
        }
        String def = a.size() > 5 && !a.get(5).isEmpty() ? a.get(5) : null;
        try (Statement st = conn.createStatement()) {
            if (def != null) {
                st.execute("UPDATE " + a.get(0) + " SET " + a.get(1) + " = " + def + " WHERE " + a.get(1) + " IS NULL");
            }
            st.execute("ALTER TABLE " + a.get(0) + " ALTER COLUMN " + a.get(1) + " " + a.get(2)
                    + (def == null ? "" : " DEFAULT " + def) + " " + a.get(3));
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object v = params[i];
            int type = Types.OTHER;
            if (v instanceof kd.bos.dataentity.SqlParameter) {
                type = ((kd.bos.dataentity.SqlParameter) v).getDbType();
                v = ((kd.bos.dataentity.SqlParameter) v).getValue();
            }
            if (v instanceof java.util.Date && !(v instanceof java.sql.Date || v instanceof java.sql.Time)) {
                v = new Timestamp(((java.util.Date) v).getTime());
            } else if (v instanceof Boolean) {
                v = (Boolean) v ? "1" : "0";
            } else if (v instanceof Character || v instanceof Enum) {
                v = v.toString();
            }
            if (v == null && type != Types.OTHER) {
                ps.setNull(i + 1, type);
            } else {
                ps.setObject(i + 1, v);
            }
        }
    }

    /** A column value with CLOB read as text and BLOB as bytes. */
    public static Object value(ResultSet rs, int column) throws SQLException {
        Object v = rs.getObject(column);
        if (v instanceof Clob) {
            return rs.getString(column);
        }
        return v instanceof Blob ? rs.getBytes(column) : v;
    }

    public static void execute(DBRoute route, String sql) {
        execute(route, sql, null);
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        withConnection(sql, conn -> {
            run(conn, sql, params);
            return null;
        });
    }

    public static void execute(DBRoute route, SqlBuilder sql) {
        execute(route, sql.getSql(), sql.getParams());
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        String s = sql.trim().replaceAll(";+$", "");
        return withConnection(sql, conn -> {
            try (PreparedStatement ps = conn.prepareStatement(s)) {
                for (Object[] row : params) {
                    bind(ps, row);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSql(), sql.getParams(), handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        String s = sql.trim().replaceAll(";+$", "");
        return withConnection(sql, conn -> {
            try (PreparedStatement ps = conn.prepareStatement(s)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return query(route, sql, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            String[] columns = new String[md.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = md.getColumnLabel(i + 1);
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = value(rs, i + 1);
                }
                rows.add(row);
            }
            return new DataSet(columns, rows);
        });
    }

    public static boolean exitsTable(DBRoute route, String table) {
        return query(route, "SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = ?", new Object[] {table}, ResultSet::next);
    }

    public static boolean exitsIndex(DBRoute route, String table, String index) {
        return query(route, "SELECT 1 FROM KSQL_INDEXES WHERE KSQL_TABNAME = ? AND KSQL_INDNAME = ?",
                new Object[] {table, index}, ResultSet::next);
    }

    public static long genGlobalLongId() {
        return IDS.incrementAndGet();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genGlobalLongId();
        }
        return ids;
    }

    public static long[] genLongIds(String table, int count) {
        return genGlobalLongIds(count);
    }

    // A string id is the next counter value in upper-case base 36.
    public static String genStringId(String table) {
        return Long.toString(genGlobalLongId(), 36).toUpperCase();
    }

    public static String[] genStringIds(String table, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genStringId(table);
        }
        return ids;
    }
}
