/*
 * Lists fixed schema repair statements, each paired with the DB route to run it on.
 * UpgradeTableProcessor executes them in declaration order.
 */
package kd.bos.metadata.upgrade;

import kd.bos.db.DBRoute;

/**
 * 元数据模型升级错误修复
 */
public enum UpgradeTableInfo {

    /**
     * Adds FTSSAMPLE to T_META_BIZEXTCASE_H only when KSQL_USERCOLUMNS shows the column is
     * missing, so running it again does nothing.
     */
    T_META_BIZEXTCASE_TSSAMPLE("IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_META_BIZEXTCASE_H' AND KSQL_COL_NAME ='FTSSAMPLE') " +
            "ALTER TABLE T_META_BIZEXTCASE_H ADD (FTSSAMPLE NVARCHAR(255) DEFAULT ' ' NOT NULL );", DBRoute.meta),
    /**
     * Adds the FTSSAMPLE_TAG NCLOB column under the same existence guard.
     */
    T_META_BIZEXTCASE_TSSAMPLE_TAG("IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_META_BIZEXTCASE_H' AND KSQL_COL_NAME ='FTSSAMPLE_TAG') \n" +
            " ALTER TABLE T_META_BIZEXTCASE_H ADD (FTSSAMPLE_TAG NCLOB );\n", DBRoute.meta),
    /**
     * Adds the FJAVASAMPLE_TAG NCLOB column under the same existence guard.
     */
    T_META_BIZEXTCASE_JAVASAMPLE_TAG("IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_META_BIZEXTCASE_H' AND KSQL_COL_NAME ='FJAVASAMPLE_TAG') \n" +
            " ALTER TABLE T_META_BIZEXTCASE_H ADD (FJAVASAMPLE_TAG NCLOB );\n", DBRoute.meta),
    /**
     * Adds FJAVASAMPLE with a blank default under the same existence guard.
     */
    T_META_BIZEXTCASE_JAVASAMPLE("IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_META_BIZEXTCASE_H' AND KSQL_COL_NAME ='FJAVASAMPLE') \n" +
            " ALTER TABLE T_META_BIZEXTCASE_H ADD (FJAVASAMPLE NVARCHAR(255) DEFAULT ' ' NOT NULL );\n", DBRoute.meta),
    /**
     * Adds FINTERFACE to T_META_PLUGINSCRIPT_H, on the meta route, under the same existence guard.
     */
    T_META_PLUGINSCRIPT_INTERFACE("IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_META_PLUGINSCRIPT_H' AND KSQL_COL_NAME ='FINTERFACE') \n"+
            " ALTER TABLE T_META_PLUGINSCRIPT_H ADD (FINTERFACE VARCHAR(200) DEFAULT ' ' NOT NULL );\n", DBRoute.meta),
    //FPARAMDESC 字段修复
    T_SCH_TASKDEFENTRY_H_L("EXEC p_AlterColumn 'T_SCH_TASKDEFENTRY_H_L', 'FPARAMDESC', 'NVARCHAR(714)',"+
                           " 'NOT NULL', '0100', ''' ''';", DBRoute.basedata),
    /**
     * Adds FWORKDAYID to T_SCH_SCHEDULE_H on the basedata route, defaulting to 0, when the column
     * is missing.
     */
    T_SCH_SCHEDULE_WORKDAYID_H("IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_SCH_SCHEDULE_H' AND KSQL_COL_NAME ='FWORKDAYID')\n"+
                           " ALTER TABLE T_SCH_SCHEDULE_H ADD (FWORKDAYID BIGINT DEFAULT 0 NOT NULL );", DBRoute.basedata),
    /**
     * Adds FWORKDAYSTRG to T_SCH_SCHEDULE_H with default '1', when the column is missing.
     */
    T_SCH_SCHEDULE_WORKDAYSTRG_H("IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_SCH_SCHEDULE_H' AND KSQL_COL_NAME ='FWORKDAYSTRG')\n"+
                           " ALTER TABLE T_SCH_SCHEDULE_H ADD (FWORKDAYSTRG CHAR(1) DEFAULT '1' NOT NULL );", DBRoute.basedata),
    /**
     * Calls p_AlterColumn with no existence check, changing FSCRIPTNAME on T_META_PLUGINSCRIPT_H
     * to NVARCHAR(100). The arguments are passed exactly as written.
     */
    T_META_PLUGINSCRIPT_CHANGE_FIELDTYPE("EXEC p_AlterColumn 'T_META_PLUGINSCRIPT_H', 'FSCRIPTNAME', 'NVARCHAR(100)'," +
            " 'NOT NULL', '1111', ''' ''';", DBRoute.meta),
    /**
     * Adds FVERSION to T_META_PLUGINSCRIPT_H under the same existence guard as the other
     * additions.
     */
    T_META_PLUGINSCRIPT_VERSION("IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_META_PLUGINSCRIPT_H' AND KSQL_COL_NAME ='FVERSION') \n" +
            " ALTER TABLE T_META_PLUGINSCRIPT_H ADD (FVERSION VARCHAR(50) DEFAULT ' ' NOT NULL );\n", DBRoute.meta);

    private final String sql;
    private final DBRoute dbRoute;

    UpgradeTableInfo(String sql, DBRoute dbRoute) {
        this.sql = sql;
        this.dbRoute = dbRoute;
    }

    public String getSql() {
        return sql;
    }

    public DBRoute getDbRoute() {
        return dbRoute;
    }
}
