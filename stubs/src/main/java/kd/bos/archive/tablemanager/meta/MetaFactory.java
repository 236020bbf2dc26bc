// Stand-in for the platform's table-structure reader factory: reads INFORMATION_SCHEMA of the H2 database behind DB.
package kd.bos.archive.tablemanager.meta;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.xdb.tablemanager.meta.Column;
import kd.bos.xdb.tablemanager.meta.IndexColumnString;
import kd.bos.xdb.tablemanager.meta.PkInfo;

/**
 * Every route gets one shared reader that passes the route on to DB.query. Each column becomes its
 * name plus a definition rebuilt from its catalog row: a CHARACTER VARYING column of length 40
 * with no default and IS_NULLABLE NO gives "VARCHAR(40) NOT NULL". The primary key comes back as
 * its columns in key order.
 */
public class MetaFactory {
    private static final Imeta META = new InformationSchemaMeta();

    public static Imeta getMeta(DBRoute route) {
        return META;
    }

    private static final class InformationSchemaMeta implements Imeta {
        @Override
        public List<Column> queryColumns(DBRoute route, String table) {
            String sql = "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE,"
                    + " DATETIME_PRECISION, COLUMN_DEFAULT, IS_NULLABLE FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_SCHEMA = 'PUBLIC' AND UPPER(TABLE_NAME) = UPPER(?) ORDER BY ORDINAL_POSITION";
            return DB.query(route, sql, new Object[] {table}, rs -> {
                List<Column> columns = new ArrayList<>();
                while (rs.next()) {
                    columns.add(new Column(rs.getString(1), definition(rs)));
                }
                return columns;
            });
        }

        private static String definition(ResultSet rs) throws java.sql.SQLException {
            String type = rs.getString(2);
            switch (type) {
                case "CHARACTER VARYING":
                    type = "VARCHAR(" + rs.getLong(3) + ")";
                    break;
                case "CHARACTER":
                    type = "CHAR(" + rs.getLong(3) + ")";
                    break;
                case "BINARY VARYING":
                    type = "VARBINARY(" + rs.getLong(3) + ")";
                    break;
                case "CHARACTER LARGE OBJECT":
                    type = "CLOB";
                    break;
                case "BINARY LARGE OBJECT":
                    type = "BLOB";
                    break;
                case "NUMERIC":
                case "DECIMAL":
                    type = "DECIMAL(" + rs.getInt(4) + "," + rs.getInt(5) + ")";
                    break;
                case "TIMESTAMP":
                    type = "TIMESTAMP(" + rs.getInt(6) + ")";
                    break;
                default:
            }
            String def = rs.getString(7);
            return type + (def == null ? "" : " DEFAULT " + def) + ("NO".equals(rs.getString(8)) ? " NOT NULL" : "");
        }

        @Override
        public PkInfo queryPkInfo(DBRoute route, String table) {
            String sql = "SELECT K.COLUMN_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C"
                    + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K ON K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA"
                    + " AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME WHERE C.TABLE_SCHEMA = 'PUBLIC'"
                    + " AND UPPER(C.TABLE_NAME) = UPPER(?) AND C.CONSTRAINT_TYPE = 'PRIMARY KEY' ORDER BY K.ORDINAL_POSITION";
            return DB.query(route, sql, new Object[] {table}, rs -> {
                List<IndexColumnString> columns = new ArrayList<>();
                while (rs.next()) {
                    columns.add(new IndexColumnString(rs.getString(1)));
                }
                return new PkInfo(columns);
            });
        }
    }
}
