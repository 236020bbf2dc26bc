// Stand-in for the platform's table manager: copies a table's structure (columns, primary key, indexes) to a new
// table in the same database. Copied index names get "_<suffix>" appended, since index names are schema-wide.
package kd.bos.archive.tablemanager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.archive.tablemanager.meta.Imeta;
import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.xdb.tablemanager.meta.Column;
import kd.bos.xdb.tablemanager.meta.IndexColumnString;

/**
 * Builds one CREATE TABLE from the source's column definitions and primary key, runs it, then
 * recreates each non-generated index of the source on the new table, one statement per index with
 * its columns in ordinal order. A source with no columns raises SQLException before anything is
 * created.
 */
public class TableManager {
    private static final TableManager INSTANCE = new TableManager();

    public static TableManager get() {
        return INSTANCE;
    }

    public void copyStructureTable(DBRoute route, String newTable, String srcTable, String suffix) throws SQLException {
        Imeta meta = MetaFactory.getMeta(route);
        List<Column> columns = meta.queryColumns(route, srcTable);
        if (columns.isEmpty()) {
            throw new SQLException("table " + srcTable + " does not exist");
        }
        StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(newTable).append(" (");
        for (Column column : columns) {
            ddl.append(column.getColumnName()).append(' ').append(column.getDefinition()).append(", ");
        }
        List<String> pk = new ArrayList<>();
        for (IndexColumnString c : meta.queryPkInfo(route, srcTable).getColumnNameList()) {
            pk.add(c.getColumn());
        }
        if (pk.isEmpty()) {
            ddl.setLength(ddl.length() - 2);
        } else {
            ddl.append("CONSTRAINT PK_").append(newTable).append(" PRIMARY KEY (").append(String.join(",", pk)).append(')');
        }
        DB.execute(route, ddl.append(')').toString());
        String sql = "SELECT I.INDEX_NAME, I.INDEX_TYPE_NAME, C.COLUMN_NAME, C.ORDERING_SPECIFICATION"
                + " FROM INFORMATION_SCHEMA.INDEXES I JOIN INFORMATION_SCHEMA.INDEX_COLUMNS C"
                + " ON C.INDEX_SCHEMA = I.INDEX_SCHEMA AND C.INDEX_NAME = I.INDEX_NAME"
                + " WHERE I.TABLE_SCHEMA = 'PUBLIC' AND UPPER(I.TABLE_NAME) = UPPER(?) AND I.IS_GENERATED = FALSE"
                + " ORDER BY I.INDEX_NAME, C.ORDINAL_POSITION";
        Map<String, String> indexes = DB.query(route, sql, new Object[] {srcTable}, rs -> {
            Map<String, String> map = new LinkedHashMap<>();
            while (rs.next()) {
                String head = ("UNIQUE INDEX".equals(rs.getString(2)) ? "CREATE UNIQUE INDEX " : "CREATE INDEX ")
                        + rs.getString(1) + "_" + suffix + " ON " + newTable + " (";
                String column = rs.getString(3) + " " + rs.getString(4);
                map.merge(head, column, (a, b) -> a + ", " + b);
            }
            return map;
        });
        for (Map.Entry<String, String> index : indexes.entrySet()) {
            DB.execute(route, index.getKey() + index.getValue() + ")");
        }
    }
}
