/*
 * Creates a use-registration side table for a base data entity, named after its root table with a
 * USEREG suffix. For each using org it records the data ID, the creating, admin and assigning
 * orgs, the control strategy, an assignment flag and a master ID. create checks the entity's
 * inherit path against three fixed identifiers and keeps the entity in a field the private helpers
 * read. An existing table gets FASSIGNORGID and FMASTERID added if absent, a missing one is
 * created, and in both cases the base data table itself gets FCREATEORGID. All SQL runs on the
 * entity's route key.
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
 * 使用登记表的创建工具类
 */
public class CreateBDUseRegTable {
	
	private static final Log LOGGER = LogFactory.getLog(CreateBDUseRegTable.class);

	/**
	 * 创建使用登记表的sql语句
	 */
	private final static String CREATE_USE_REG_TABLE_SQL = "create table %s ("
			+ "  FUseOrgID\t\tbigint          not null,"// 主键：使用组织ID
			+ "  FDataID      \tbigint          not null,"// 主键:基础资料ID
			+ "  FCreateOrgID \tbigint          null,"// 创建组织
			+ "  FAdminOrgID  \tbigint          null,"
			+ "  FCtrlStrategy\tvarchar(10)     null,"// 管控策略
			+ "  FIsAssign        char(1)         null,"// 是否分配的
			+ "  FAssignOrgID  \tbigint          null,"// 分配者
			+ "  FMASTERID\t  \tbigint          null,"// 引入基础资料主数据主键
			+ "  constraint %s primary key (FDataID, FUseOrgID) ) ";
	
	private static final int PK_MAX_LENGTH = 30;	/** 主键长度不能超过30个字符*/
	private static final int INDEX_MAX_LENGTH = 30;	/** 索引名长度不能超过30个字符*/
	
	/**
	 * 判读使用登记表是否存在的sql
	 */
	private final static String TABLE_IS_EXISTED_SQL = "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s' ";
	
	/**
	 * 添加FASSIGNORGID字段
	 */
	private final static String ADD_ASSIGN_ORG_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = '%s' AND KSQL_COL_NAME ='FASSIGNORGID') "
			+" ALTER TABLE %s ADD (FASSIGNORGID BIGINT DEFAULT 0 NOT NULL );";
	
	/**
	 * 添加FMASTERID字段
	 */
	private final static String ADD_MASTER_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = '%s' AND KSQL_COL_NAME ='FMASTERID') "
			+"ALTER TABLE %s ADD (FMASTERID BIGINT DEFAULT 0 NOT NULL );";
	
	/**
	 * 添加FCREATEORGID字段
	 */
	private final static String ADD_CREATE_ORG_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = '%s' AND KSQL_COL_NAME ='FCREATEORGID') "
			+" ALTER TABLE %s ADD (FCREATEORGID BIGINT DEFAULT 0 NOT NULL );";
	
	/**
	 * Set by create and read by every helper for table names and the route key; the helpers are
	 * only valid after create has set it.
	 */
	private EntityMetadata baseDataEntity;
	
	public void create(EntityMetadata baseDataEntity) {
		if(ignoreCreateTable(baseDataEntity)){
			// 不在白名单中的元数据不建使用登记表
			return;
		}
		
		this.baseDataEntity = baseDataEntity;
		
		String baseDataTableName = getBaseDataTableName();
		if(baseDataTableName == null || baseDataTableName.trim().length() == 0){
			return;
		}
		
		// Computed once here for the existence check and the log messages; the helpers rebuild the
		// same name themselves.
		String tableName = buildTableName();
		
		// The add-column statements check the catalog first and swallow their own errors, so this
		// runs on every rebuild; a new table already has both columns in its DDL.
		if(tableIsExisted(tableName)){
			try {
				checkAndCreateAssignOrg();
				
				checkAndCreateMasterID();
			} catch (Exception e) {
				LOGGER.error(String.format("重建元数据时，给管控策略使用登记表【%s】添加【FASSIGNORGID】字段和【FMASTERID】字段失败...",
						tableName), e);
			}
		}
		// 使用登记表不存在, 创建使用登记表
		else {
			try {
				createTable();
			} catch (Exception e) {
				LOGGER.error(String.format("重建元数据时，创建管控策略使用登记表【%s】失败...",
						tableName), e);
			}
		}

		
		// 给基础资料表补充 FCREATEORGID 字段
		if(tableIsExisted(baseDataTableName)){
			try {
				checkAndCreateCreateOrg();
			} catch (Exception e) {
				LOGGER.error(String.format("重建元数据时，创建管控策略使用登记表【%s】的FCREATEORGID索引和FMASTERID索引失败...",
						tableName), e);
			}
		}
	}
	
	/**
	 * Any exception is logged and not rethrown, so the outer catch in create never sees it.
	 */
	private void checkAndCreateMasterID(){
		String tableName = buildTableName();
		String createSQL = String.format(ADD_MASTER_SQL,tableName,tableName);
		try {
			DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()),createSQL,null);
		} catch (Exception e) {
			LOGGER.error(String.format("重建元数据时，给表【%s】添加【FMASTERID】字段失败...", tableName), e);
		}
	}
	
	private void checkAndCreateAssignOrg(){
		String tableName = buildTableName();
		String createSQL = String.format(ADD_ASSIGN_ORG_SQL,tableName,tableName);
		try {
			DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()),createSQL,null);
		} catch (Exception e) {
			LOGGER.error(String.format("重建元数据时，给表【%s】添加【FASSIGNORGID】字段失败...", tableName), e);
		}
	}
	
	private void checkAndCreateCreateOrg(){
		// Targets the base data table itself, e.g. T_BD_X, not T_BD_XUSEREG.
		String tableName = getBaseDataTableName();
		String createSQL = String.format(ADD_CREATE_ORG_SQL,tableName,tableName);
		try {
			DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()),createSQL,null);
		} catch (Exception e) {
			LOGGER.error(String.format("重建元数据时，给表【%s】添加【FCREATEORGID】字段失败...", tableName), e);
		}
	}
	
	private boolean tableIsExisted(String tableName){
		String sql = String.format(TABLE_IS_EXISTED_SQL,tableName);
		
		// Any row for the name means the table exists; the name is passed in so the same check
		// serves both tables.
		return DB.query(DBRoute.of(baseDataEntity.getDBRouteKey()), sql, null, new ResultSetHandler<Boolean>() {
			
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				if(rs.next()){
					return true;
				}
				return false;
			}
		});
	}
	
	private void createTable(){
		// The constraint name is PK_ plus the table name, cut from the left so the total stays
		// within PK_MAX_LENGTH. For a 32-character table name, 32 + 3 - 30 = 5 is positive, so
		// substring(5) keeps the last 27 characters and PK_ plus 27 gives 30. For 27 characters
		// the difference is 0, so the whole name is kept, also 30.
		StringBuilder pk = new StringBuilder("PK_");
		String baseDataTableName = buildTableName();
		if(baseDataTableName != null && baseDataTableName.length() + 3 - PK_MAX_LENGTH >0 )
			pk.append(baseDataTableName.substring(baseDataTableName.length() + 3 - PK_MAX_LENGTH));
		else
			pk.append(baseDataTableName);
		// 建使用登记表
		String createSQL = String.format(CREATE_USE_REG_TABLE_SQL, baseDataTableName,pk.toString());
		DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()), createSQL, null);
	}
	
	private String getBaseDataTableName(){
		String tableName = null;
		BaseEntity rootEntity = (BaseEntity)baseDataEntity.getRootEntity();
		tableName = rootEntity.getTableName();
		return tableName.toUpperCase();
	}
	
	/**
	 * Appends UseReg and uppercases, e.g. t_bd_x gives T_BD_XUSEREG.
	 */
	private String buildTableName(){
		String tableName = null;
		BaseEntity rootEntity = (BaseEntity)baseDataEntity.getRootEntity();
		tableName = rootEntity.getTableName() + "UseReg";
		return tableName.toUpperCase();
	}

	/**
	 * Gives the same name from a given entity without needing create; returns null when the entity
	 * fails the whitelist.
	 */
	protected String buildTableName(EntityMetadata meta) {
		if(ignoreCreateTable(meta)){
			// 不在白名单中的元数据没有使用登记表
			return null;
		}
		String tableName = null;
		BaseEntity rootEntity = (BaseEntity)meta.getRootEntity();
		tableName = rootEntity.getTableName() + "UseReg";
		return tableName.toUpperCase();
	}
	
	private boolean ignoreCreateTable(EntityMetadata meta){
		 if(meta == null){
			  return true;
		  }
		  String inheritPath = meta.getInheritPath();
		  
		  // Blank paths are rejected; a substring match on any of the three identifiers allows the
		  // table.
		  if(inheritPath == null || inheritPath.trim().length() == 0){
			  return true;
		  } else {
			// 指定可以建使用登记表的基础资料 ( 白名单机制 )
			  if(inheritPath.indexOf("6138b0d200000eac") >= 0 ||
					inheritPath.indexOf("ab7efc31000015ac") >= 0 ||
					inheritPath.indexOf("b0d31cea000006ac") >= 0){
				 	return false;
				 	
			  } else {
				  return true;
			  }
					
		  }
	}
	
	private String buildIndexName(){
		String baseDataTableName = buildTableName();
		StringBuilder indexName = new StringBuilder("IDX_");
		if(baseDataTableName != null && baseDataTableName.length() + 6 - INDEX_MAX_LENGTH >0 )
			indexName.append(baseDataTableName.substring(baseDataTableName.length() + 6 - INDEX_MAX_LENGTH)).append("_D");
		else
			indexName.append(baseDataTableName).append("_D");
		return indexName.toString(); 
	}
	
}
