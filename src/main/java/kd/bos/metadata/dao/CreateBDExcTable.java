/*
 * Creates an exclusion side table for a base data entity, named after its root table with an EXC
 * suffix. create checks the entity's inherit path against three fixed identifiers and stores the
 * entity in a field that every private helper reads. It then either upgrades an existing table
 * (FNEWDATAID column, then FUseOrgID index) or creates the table and then the index. All SQL runs
 * on the entity's route key, and failures are logged, not thrown.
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
 * 排除表的建表工具类
 */
public class CreateBDExcTable {
	
	private static final Log LOGGER = LogFactory.getLog(CreateBDExcTable.class);

	/**
	 * 创建排除表的sql语句
	 */
	private final static String CREATE_EXC_TABLE_SQL = "create table %s ("
			+ "  FDataID\t\t\tbigint          not null,"// 主键：基础资料ID
			+ "  FNewDataID\t\tbigint          not null,"// 新主键：基础资料ID
			+ "  FCreateOrgID     bigint          null,"// 创建组织
			+ "  FUseOrgID \t\tbigint          not null,"// 排除组织
			+ "  constraint PK_%s primary key (FDataID, FUseOrgID) ) ";
	/**
	 * 判读排除表是否存在的sql
	 */
	private final static String TABLE_IS_EXISTED_SQL = "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s' ";
	/**
	 * 索引，索引名为 IDX_%s_UO，已存在时不再创建
	 */
	private final static String CREATE_INDEX_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = 'IDX_%s_UO') "
			+"CREATE INDEX IDX_%s_UO ON %s (FUseOrgID)";

	/**
	 * The catalog check makes this a no-op when FNEWDATAID already exists, so it can run on every
	 * rebuild; both placeholders take the table name.
	 */
	private final static String ADD_NEW_DATA_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = '%s' AND KSQL_COL_NAME ='FNEWDATAID') "
			+" ALTER TABLE %s ADD (FNEWDATAID BIGINT DEFAULT 0 NOT NULL );";
	
	/**
	 * Set by create and read by every private helper for the root table and route key, so the
	 * helpers only work after create has set it.
	 */
	private EntityMetadata baseDataEntity;
	
	public void create(EntityMetadata baseDataEntity) {
		
		if(ignoreCreateTable(baseDataEntity)){
			// 不在白名单中的元数据不建排除表
			return;
		}
		
		this.baseDataEntity = baseDataEntity;
		
		String baseDataTableName = getBaseDataTableName();
		if(baseDataTableName == null || baseDataTableName.trim().length() == 0){
			return;
		}


		// An existing table is upgraded in place; both statements check the catalog first, so
		// repeated rebuilds change nothing.
		if(tableIsExisted()){
			try {
				checkAndCreateNewDataID();
				createIndex();
			} catch (Exception e) {
				LOGGER.error(String.format("重建元数据时，给排除表添加FUseOrgID索引失败，主表为【%s】...",
						baseDataTableName), e);
			}
			return;
		}
		
		// The DDL already includes FNewDataID, so a new table only needs the index. If creation
		// throws, the index step is skipped and one error is logged.
		try {
			createTable();
			createIndex();
		} catch (Exception e) {
			LOGGER.error(String.format("重建元数据时，创建管控策略排除表或者给排除表添加FUseOrgID索引失败，主表为【%s】...",
					baseDataTableName), e);
		}
		
	}
	
	private void checkAndCreateNewDataID(){
		String createSQL = String.format(ADD_NEW_DATA_SQL, buildTableName() ,buildTableName() ); 
		try {
			DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()), createSQL, null);
		} catch (Exception e) {
			LOGGER.error(String.format("重建元数据时，给排除表【%s】添加FNEWDATAID字段失败...",
					buildTableName()), e);
		}
	}
	
	private boolean tableIsExisted(){
		
		String sql = String.format(TABLE_IS_EXISTED_SQL,buildTableName());
		
		// Any row for the table name means the table exists; no rows gives false.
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
		// 建排除表
		String createSQL = String.format(CREATE_EXC_TABLE_SQL, buildTableName(),buildTableName());
		DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()), createSQL, null);
	}
	
	/**
	 * Appends Exc and uppercases, e.g. t_bd_x gives T_BD_XEXC; the existence check, DDL and index
	 * all use this name.
	 */
	private String buildTableName(){
		String tableName = null;
		BaseEntity rootEntity = (BaseEntity)baseDataEntity.getRootEntity();
		tableName = rootEntity.getTableName() + "Exc";
		return tableName.toUpperCase();
	}
	
	/**
	 * 是否忽略创建排除表（只有继承路径包含白名单中元数据的才创建）
	 * @param meta
	 * @return
	 */
	private boolean ignoreCreateTable(EntityMetadata meta){
		 if(meta == null){
			  return true;
		  }
		  String inheritPath = meta.getInheritPath();
		  
		  // A blank path is rejected; otherwise any of the three fixed identifiers appearing
		  // anywhere in the path, as a substring, allows the table.
		  if(inheritPath == null || inheritPath.trim().length() == 0){
			  return true;
		  } else {
			// 指定可以建排除表的基础资料 ( 白名单机制 )
			  if(inheritPath.indexOf("6138b0d200000eac") >= 0 ||
					inheritPath.indexOf("ab7efc31000015ac") >= 0 ||
					inheritPath.indexOf("b0d31cea000006ac") >= 0) {
				 	return false;
			  } else {
				  return true;
			  }
					
		  }
	}
	
	/**
	 * Works from the given entity rather than the field, so callers can get the table name without
	 * calling create; returns null when the entity is not whitelisted.
	 */
	protected String buildTableName(EntityMetadata meta) {
		if(ignoreCreateTable(meta)){
			// 不在白名单中的元数据没有排除表
			return null;
		}
		String tableName = null;
		BaseEntity rootEntity = (BaseEntity)meta.getRootEntity();
		tableName = rootEntity.getTableName() + "Exc";
		return tableName.toUpperCase();
	}
	
	private String buildIndexName(){
		return "IDX_" + buildTableName() + "_UO"; 
	}
	
	private void createIndex(){
		String tableName = buildTableName();
		String sql = String.format(CREATE_INDEX_SQL, tableName,tableName,tableName);
		DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()),sql,null);
	}
	
	private String getBaseDataTableName(){
		String tableName = null;
		BaseEntity rootEntity = (BaseEntity)baseDataEntity.getRootEntity();
		tableName = rootEntity.getTableName();
		return tableName.toUpperCase();
	}
}
