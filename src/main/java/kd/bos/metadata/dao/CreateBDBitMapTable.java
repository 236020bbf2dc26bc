/*
 * Prepares a base-data entity for bit-map data when its inherit path contains one of three fixed
 * ids. create() first adds the source-id, bit-index, source-bit-index and source-create-org
 * columns to the entity's upper-cased root table if they are missing. It then creates a companion
 * "<table>_BIT" table keyed by FORGID with a blob FDATA. Both steps run on the entity's own DB
 * route in separate try blocks, so a failure in one is logged and the other still runs.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * 为基础资料实体 创建bit对照表
 */
public class CreateBDBitMapTable {

    private static final Log LOGGER = LogFactory.getLog(CreateBDBitMapTable.class);

    /**
     * Guarded by IF NOT EXISTS, so rerunning is harmless. All three placeholders take the bit
     * table name, e.g. T_A gives table T_A_BIT with key PK_T_A_BIT.
     */
    private static final String CREATE_BIT_MAP_TABLE_SQL = " IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s')   create table %s (  FORGID\t\tbigint          not null,  FDATA      \tblob          not null,  constraint PK_%s primary key (FORGID) ) ";

    private static final String TABLE_IS_EXISTED_SQL = "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s' ";

    /**
     * If any of the three columns is missing this query fails, which fieldIsExisted treats as
     * "absent".
     */
    private static final String FIELD_IS_EXISTED_SQL = "select top 1 FSOURCEDATAID,FBITINDEX,FSOURCEBITINDEX from %s ";

    private static final String CREATE_INDEX_SQL = "create index %s on %s (FCreateOrgID)";

    /**
     * 如果主表没有FSOURCEDATAID字段 创建字段
     */
    private static final String ADD_SOURCE_ID_SQL = " ALTER TABLE %s ADD (FSOURCEDATAID BIGINT DEFAULT 0 NOT NULL );";

    /**
     * 如果主表没有FBITINDEX字段 创建字段
     */
    private static final String ADD_BIT_INDEX_SQL = " ALTER TABLE %s ADD (FBITINDEX INT DEFAULT 0 NOT NULL );";

    /**
     * 如果主表没有FSOURCEBITINDEX字段 创建字段
     */
    private static final String ADD_SOURCE_BIT_INDEX_SQL = " ALTER TABLE %s ADD (FSOURCEBITINDEX INT DEFAULT 0 NOT NULL );";

    /**
     * 如果主表没有FSRCCREATEORGID字段 创建字段
     */
    private static final String ADD_SOURCE_ORG_ID_SQL = " ALTER TABLE %s ADD (FSRCCREATEORGID BIGINT DEFAULT 0 NOT NULL );";

    private EntityMetadata baseDataEntity;

    public void create(EntityMetadata baseDataEntity) {
        // Checked before the field is assigned, so an ignored call leaves baseDataEntity as it
        // was.
        if (ignoreCreateTable(baseDataEntity)) {
            return;
        }
        this.baseDataEntity = baseDataEntity;
        String baseDataTableName = getBaseDataTableName();
        if (baseDataTableName == null || baseDataTableName.trim().length() == 0) {
            return;
        }
        try {
            this.checkAndField();
        } catch (Exception e) {
            LOGGER.error(String.format("重建元数据时，给受控资料主表【%s】添加FBITINDEX，FSOURCEBITINDEX和FSOURCEDATAID字段失败...", baseDataTableName), e);
        }
        try {
            this.createTable();
        } catch (Exception e) {
            LOGGER.error(String.format("重建元数据时，创建位图表失败，对应的主表为【%s】...", baseDataTableName), e);
        }
    }

    private void checkAndField(){
        String tableName = getBaseDataTableName();
        DBRoute route = DBRoute.of(baseDataEntity.getDBRouteKey());
        //字段检查
        if (!this.fieldIsExisted(FIELD_IS_EXISTED_SQL)) {
            // Each of the three columns is added only if it is missing; a statement that throws
            // ends checkAndField, and create() logs it and goes on to createTable.
            if (!this.fieldIsExisted("select top 1 FSOURCEDATAID from %s ")) {
                DB.execute(route, String.format(ADD_SOURCE_ID_SQL, tableName), null);
            }
            if (!this.fieldIsExisted("select top 1 FBITINDEX from %s ")) {
                DB.execute(route, String.format(ADD_BIT_INDEX_SQL, tableName), null);
            }
            if (!this.fieldIsExisted("select top 1 FSOURCEBITINDEX from %s ")) {
                DB.execute(route, String.format(ADD_SOURCE_BIT_INDEX_SQL, tableName), null);
            }
        }
        // Checked on its own so tables that already have the first three columns still get
        // FSRCCREATEORGID.
        if (!this.fieldIsExisted("select top 1 FSRCCREATEORGID from %s ")) {
            DB.execute(route, String.format(ADD_SOURCE_ORG_ID_SQL, tableName), null);
        }
    }

    /**
     * 表是否已经存在了
     */
    private boolean tableIsExisted() {
        // True when KSQL_USERTABLES lists the bit table name.
        String sql = String.format(TABLE_IS_EXISTED_SQL, buildTableName());
        return DB.query(DBRoute.of(baseDataEntity.getDBRouteKey()), sql, null, new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                return rs.next();
            }
        });
    }

    /**
     * 表字段是否已经存在了
     */
    private boolean fieldIsExisted(String sqlFormate) {
        String sql = String.format(sqlFormate, getBaseDataTableName());
        boolean isFieldIsExisted = true;
        // Only whether the query runs matters: an empty table still counts as having the columns,
        // and any exception counts as missing.
        try {
            DB.query(DBRoute.of(baseDataEntity.getDBRouteKey()), sql, null, ResultSet::next);
        } catch (Exception e) {
            isFieldIsExisted = false;
        }
        return isFieldIsExisted;
    }

    private void createTable() {
        String createSQL = String.format(CREATE_BIT_MAP_TABLE_SQL, buildTableName(), buildTableName(), buildTableName());
        DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()), createSQL, null);
    }

    /**
     * 获取实体对应的主表名
     *
     * @return java.lang.String
     */
    private String getBaseDataTableName() {
        String tableName = null;
        // Assumes the root entity is a BaseEntity; the cast throws otherwise.
        BaseEntity rootEntity = (BaseEntity) this.baseDataEntity.getRootEntity();
        tableName = rootEntity.getTableName();
        return tableName.toUpperCase();
    }

    /**
     * 创建对应的bit表名
     *
     * @return java.lang.String
     */
    private String buildTableName() {
        String tableName = null;
        BaseEntity rootEntity = (BaseEntity) this.baseDataEntity.getRootEntity();
        // Example: root table t_a gives T_A_BIT.
        tableName = rootEntity.getTableName() + "_BIT";
        return tableName.toUpperCase();
    }

    /**
     * 创建索引名
     */
    private String buildIndexName() {
        // Example: root table t_a gives IDX_T_A_BIT_I.
        return "IDX_" + buildTableName() + "_I";
    }

    private void createIndex(){
        String sql = String.format(CREATE_INDEX_SQL, buildIndexName(),  buildTableName());
        DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()), sql, null);
    }

    /**
     * 是否忽略创建该基础资料对应的表
     */
    private boolean ignoreCreateTable(EntityMetadata meta){
        if (meta == null) {
            return true;
        }
        //获取继承自哪个基础资料
        String inheritPath = meta.getInheritPath();
        // Entities with no inherit path are skipped, as are null entities.
        if (inheritPath == null || inheritPath.trim().length() == 0) {
            return true;
        }
        // Plain substring tests: the id may appear anywhere in the path.
        if (inheritPath.indexOf("6138b0d200000eac") < 0
                && inheritPath.indexOf("ab7efc31000015ac") < 0
                && inheritPath.indexOf("b0d31cea000006ac") < 0) {
            return true;
        }
        return false;
    }

}
