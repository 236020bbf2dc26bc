/*
 * Creates a use-range side table for a base data entity, named after its root table with a _U
 * suffix, holding data ID, creating org and using org. create checks the entity's inherit path
 * against the same three fixed identifiers and keeps the entity in a field read by the private
 * helpers. It builds the table and its FUseOrgID index only when the table is missing.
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
 * 使用范围表的创建工具类
 */
public class CreateBDUseRangeTable {
	
	private static final Log LOGGER = LogFactory.getLog(CreateBDUseRangeTable.class);

	/**
	 * 创建使用范围表的sql语句
	 */
	private final static String CREATE_USE_RANGE_TABLE_SQL = "create table %s ("
			+ "  FDataID\t\t\tbigint          not null,"// 主键：基础资料ID
			+ "  FCreateOrgID     bigint          null,"// 创建组织
			+ "  FUseOrgID \t\tbigint          not null,"
			+ "  constraint PK_%s primary key (FDataID, FUseOrgID) ) ";
	
	/**
	 * 判读使用范围表是否存在的sql
	 */
	private final static String TABLE_IS_EXISTED_SQL = "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s' ";
	
	/**
	 * 索引
	 */
	private final static String CREATE_INDEX_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = 'IDX_%s_UO') "
			+"CREATE INDEX IDX_%s_UO ON %s (FUseOrgID)";
	
	/**
	 * Set by create before any helper runs; the helpers take the root table name and route key
	 * from it.
	 */
	private EntityMetadata baseDataEntity;
	
	public void create(EntityMetadata baseDataEntity) {
		
		if(ignoreCreateTable(baseDataEntity)){
			// 不在白名单中的元数据不建使用范围表
			return;
		}
		
		this.baseDataEntity = baseDataEntity;
		
		String baseDataTableName = getBaseDataTableName();
		// A blank root table name ends the call without touching the database.
		if(baseDataTableName == null || baseDataTableName.trim().length() == 0){
			return;
		}
		
		// An existing table is left untouched; the index is only built together with a new table.
		if(tableIsExisted()){
			return;
		}
		
		// If the DDL throws, the index step is skipped; either failure is logged once with the
		// root table name.
		try {
			createTable();
			createIndex();
		} catch (Exception e) {
			LOGGER.error(String.format("重建元数据时，创建使用范围表失败或者给使用范围表添加FUseOrgID索引失败，主表为【%s】...",
					baseDataTableName), e);
		}
		
	}
	
	private boolean tableIsExisted(){
		
		String sql = String.format(TABLE_IS_EXISTED_SQL,buildTableName());
		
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
		// 建使用范围表
		String createSQL = String.format(CREATE_USE_RANGE_TABLE_SQL, buildTableName(),buildTableName());
		DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()), createSQL, null);
	}
	
	/**
	 * Appends _U and uppercases, e.g. t_bd_x gives T_BD_X_U, so the DDL's primary key becomes
	 * PK_T_BD_X_U and the index IDX_T_BD_X_U_UO.
	 */
	private String buildTableName(){
		String tableName = null;
		BaseEntity rootEntity = (BaseEntity)baseDataEntity.getRootEntity();
		tableName = rootEntity.getTableName() + "_U";
		return tableName.toUpperCase();
	}
	
	/**
	 * Gives the same name from a given entity without needing create; returns null when the entity
	 * fails the whitelist.
	 */
	protected String buildTableName(EntityMetadata meta) {
		if(ignoreCreateTable(meta)){
			// 不在白名单中的元数据没有使用范围表
			return null;
		}
		String tableName = null;
		BaseEntity rootEntity = (BaseEntity)meta.getRootEntity();
		tableName = rootEntity.getTableName() + "_U";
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
			// 指定可以建使用范围表的基础资料 ( 白名单机制 )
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
