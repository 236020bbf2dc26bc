/*
 * Reads form and entity design metadata from the meta database and resolves the ids, numbers and
 * entity links between them. Every query goes through getGrayTableName with one of the design
 * table names, runs on DBRoute.meta and binds its values as SqlParameter. The id and number
 * lookups first check a per-thread ThreadCache, then a distributed cache through MetaCacheUtils,
 * and only then the database, writing any non-blank result back to the distributed cache.
 * readMetaValues returns one design row as a positional list, and localeId picks the language row
 * read by the deprecated language readers.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.upgrade.PreUpgradeStrategy;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@ScriptDeprecated
public class MetadataReader extends AbstractMetadataReader {

	/**
	 * Flag set once by the constructors and kept on the instance.
	 */
	private boolean isExtend;
	
	private static final String FORMDESIGN_TABLE = "T_META_FORMDESIGN";//表单表头
	private static final String ENTITYDESIGN_TABLE = "T_META_ENTITYDESIGN";//实体表头
	private static final String FORMDESIGN_L_TABLE = "T_META_FORMDESIGN_L";//表单多语言表
	private static final String ENTITYDESIGN_L_TABLE = "T_META_ENTITYDESIGN_L";//实体多语言表

	private static final String CACHEKEY_FORMNUMBER = "formnumber";
	private static final String CACHEKEY_ENTITYNUMBER = "entitynumber";
	
	private static final String CACHEKEY_FORMID = "formid";
	private static final String CACHEKEY_ENTITYID = "entityid";
	private static final String FNUMBER = ":FNUMBER";

	/**
	 * Locale used by readMetaLang; defaults to zh_CN unless the three-argument constructor sets
	 * it.
	 */
	private String localeId = "zh_CN";
	
	public MetadataReader() {
		this(false);
	}

	public MetadataReader(boolean isExtend) {
		this.isExtend = isExtend;
	}

	public MetadataReader(boolean isExtend, String localeId) {
		this.isExtend = isExtend;
		this.localeId = localeId;
	}

	/**
	 * Entity reads through the DesignEntityMeta type; every other category, Form included, falls
	 * back to DesignFormMeta.
	 */
	@Override
	public AbstractMetadata readMeta(String id, MetaCategory category) {
		if (category == MetaCategory.Entity)
			return this.readMeta(id, OrmUtils.getDataEntityType(DesignEntityMeta.class));
		else
			return this.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class));
	}

	/**
	 * Delegates to the four-argument overload with both trailing flags false.
	 */
	public AbstractMetadata readMeta(String id, IDataEntityType designerMetaType) {

		return readMeta(id, designerMetaType, false, false);
	}

	/**
	 * Delegates with both trailing flags false, matching the readMeta overloads.
	 */
	@Override
	public AbstractMetadata design2Metadata(DesignMeta designMeta, IDataEntityType designerMetaType) {

		return design2Metadata(designMeta, designerMetaType, false, false);
	}

	/**
	 * Same as the two-argument readMeta, except the caller chooses the runtime flag.
	 */
	public AbstractMetadata readMeta(String id, IDataEntityType designerMetaType, boolean runtime) {

		return readMeta(id, designerMetaType, runtime, false);
	}
	/**
	 * Takes the form id, reads that form row's FEntityId, and reads the entity design by it; a
	 * form with no row or a blank entity id gives null instead of an error.
	 */
	@Override
	public AbstractMetadata readEntityMetaByFormId(String id) {
		String entityId = loadEntityIdById(id, MetaCategory.Form);
		if(StringUtils.isBlank(entityId)) {
			return null;
		}
		return readMeta(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class));
	}

	/**
	 * True when any form design row already has this number; the handler from existAction turns
	 * the selected constant 1 into true.
	 */
	protected boolean checkNumber(String number) {
		String sql = String.format("select 1 from %s where FNUMBER = ? ", getGrayTableName(FORMDESIGN_TABLE));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(FNUMBER, Types.VARCHAR, number);
		return DB.query(DBRoute.meta, sql, params, existAction());
	}

	/**
	 * Same check, but the row with the given FID is excluded, so a form that keeps its own number
	 * does not count as a duplicate of itself.
	 */
	protected boolean checkNumber(String number, String id) {
		String sql = String.format("select 1 from %s where FNUMBER = ? and FID <> ?",
				getGrayTableName(FORMDESIGN_TABLE));
		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(FNUMBER, Types.VARCHAR, number);
		params[1] = new SqlParameter(":FID", Types.VARCHAR, id);
		return DB.query(DBRoute.meta, sql, params, existAction());
	}

	/**
	 * Matches FNAME in the form language table across every locale, so a name used in any language
	 * counts as taken.
	 */
	protected boolean checkName(String name) {
		String sql = String.format("select 1 from %s where FNAME = ? ", getGrayTableName(FORMDESIGN_L_TABLE));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FNAME", Types.VARCHAR, name);
		return DB.query(DBRoute.meta, sql, params, existAction());
	}

	/**
	 * Returns FMasterId only when the row's FType is the string "2"; any other type, or no row for
	 * the id, gives null.
	 */
	public String getMasterId(String id) {

		String sql = String.format("select FType, FMasterId from %s where FId = ? ",
				getGrayTableName(FORMDESIGN_TABLE));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FId", Types.VARCHAR, id);

		ResultSetHandler<String> action = new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					String devType = rs.getString(1);
					if (StringUtils.equals(devType, "2"))
						return rs.getString(2);
					return null;
				} else
					return null;
			}
		};

		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * Key is id plus ".formnumber" in the thread cache; the loader tries the distributed cache
	 * (slot 0) before querying the form table.
	 */
	public String getNumberById(final String id) {

		return ThreadCache.get(id + "." + CACHEKEY_FORMNUMBER,
				new CacheLoader<String>() {

					@Override
					public String load() {
						String num = MetaCacheUtils.getDistributeCache(id, CACHEKEY_FORMNUMBER,0);
						if(num != null) {
							return num;
						}
						String sql = String.format("select FNumber from %s where FId = ? ",
								getGrayTableName(FORMDESIGN_TABLE));
						SqlParameter[] params = new SqlParameter[1];
						params[0] = new SqlParameter(":FId", Types.VARCHAR, id);
						ResultSetHandler<String> action = new ResultSetHandler<String>() {
							@Override
							public String handle(ResultSet rs) throws Exception {
								if (rs.next()) {
									return rs.getString(1);
								} else
									return null;

							}
						};
						num =  DB.query(DBRoute.meta, sql, params, action);
						// Only non-blank numbers go to the distributed cache, so a missing form is
						// looked up in the database again on the next thread-cache miss.
						if(StringUtils.isNotBlank(num)) {
							MetaCacheUtils.putDistributeCache(id, CACHEKEY_FORMNUMBER,0, num);
						}
						return num;
					}
				});
	}

	/**
	 * Thread-cache key is number.CategoryName.id, for example "bd_x.Form.id", so a form and an
	 * entity that share a number keep separate entries.
	 */
	@Override
	public String loadIdByNumber(final String number, final MetaCategory category) {
		
		return ThreadCache.get(number+"." + category.name() + ".id",
			new CacheLoader<String>() {
				@Override
				public String load() {
					// 预升级时不走分布式缓存
					if(!isPreUpgrade()) {
						// Form and entity ids sit under different distributed-cache keys (formid
						// or entityid) for the same number.
						String cacheId = MetaCacheUtils.getDistributeCache(number,
							category == MetaCategory.Form ? CACHEKEY_FORMID : CACHEKEY_ENTITYID,
							 0);
						if (cacheId != null) {
							return cacheId;
						}
					}
					// The table comes from the category overload of getGrayTableName, so Entity
					// searches the entity table and Form searches the form table.
					String sql = String.format("select FID from %s where FNUMBER = ? ",
						getGrayTableName(category));
					SqlParameter[] params = new SqlParameter[1];
					params[0] = new SqlParameter(FNUMBER, Types.VARCHAR, number);
					ResultSetHandler<String> action = new ResultSetHandler<String>() {
						@Override
						public String handle(ResultSet rs) throws Exception {
							if (rs.next())
								return rs.getString("FID");
							return null;
						}
					};
					String cacheId = DB.query(DBRoute.meta, sql, params, action);
					// During a pre-upgrade the distributed cache is neither read nor written, so
					// ids found under that strategy do not reach other readers.
					if (!isPreUpgrade() && StringUtils.isNotBlank(cacheId)) {
						MetaCacheUtils.putDistributeCache(number,
							category == MetaCategory.Form ? CACHEKEY_FORMID : CACHEKEY_ENTITYID,
							 0, cacheId);
					}
					return cacheId;
				}
			});
	}

	/**
	 * Decided by the class of the strategy returned by getUpgradeStrategy, checked at each call.
	 */
	private boolean isPreUpgrade() {
		return (getUpgradeStrategy() instanceof PreUpgradeStrategy);
	}

	/**
	 * Reads FEntityId for one id from the table of the given category; returns null when the row
	 * does not exist.
	 */
	private String loadEntityIdById(String id, MetaCategory category) {
		String sql = String.format("select FEntityId from %s where FID = ? ", getGrayTableName(category));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FID", Types.VARCHAR, id);
		ResultSetHandler<String> action = new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
					if (rs.next()) {
						return rs.getString("FEntityId");
					}
					return null;
			}
		};
		return  DB.query(DBRoute.meta, sql, params, action);
	}
	/**
	 * Shares its thread-cache key format with getEntityNumberByIdList through buildThreadCacheKey,
	 * so numbers loaded in bulk are found here without a query.
	 */
	@Override
	public String getEntityNumberById(final String id) {
		return ThreadCache.get(buildThreadCacheKey(id),
				new CacheLoader<String>() {

					@Override
					public String load() {
						String num = MetaCacheUtils.getDistributeCache(id, CACHEKEY_ENTITYNUMBER,0);
						if(num != null) {
							return num;
						}
						String sql = String.format("select FNumber from %s where FId = ? ",
								getGrayTableName(ENTITYDESIGN_TABLE));
						SqlParameter[] params = new SqlParameter[1];
						params[0] = new SqlParameter(":FId", Types.VARCHAR, id);
						ResultSetHandler<String> action = new ResultSetHandler<String>() {
							@Override
							public String handle(ResultSet rs) throws Exception {
								if (rs.next()) {
									return rs.getString(1);
								}
								return null;
							}
						};
						num = DB.query(DBRoute.meta, sql, params, action);
						if(StringUtils.isNotBlank(num)) {
							MetaCacheUtils.putDistributeCache(id, CACHEKEY_ENTITYNUMBER,0, num);
						}
						return num;
					}
				});
	}

	/**
	 * Unlike the other lookups this uses only the thread cache, under formNumber plus
	 * ".#entityId", and goes to the form table on each miss.
	 */
	public String getEntityIdByFormNumber(final String formNumber) {
		return ThreadCache.get(formNumber+".#entityId",
				new CacheLoader<String>() {

					@Override
					public String load() {
						StringBuilder builder = new StringBuilder();
						builder.append("SELECT FEntityid FROM ").append(getGrayTableName(FORMDESIGN_TABLE))
								.append(" WHERE FNUMBER = ? ");
						String sql = builder.toString();
						SqlParameter[] params = new SqlParameter[1];
						params[0] = new SqlParameter(FNUMBER, Types.VARCHAR, formNumber);
						ResultSetHandler<String> action = new ResultSetHandler<String>() {
							@Override
							public String handle(ResultSet rs) throws Exception {
								if (rs.next()) {
									return rs.getString(1);
								}
								return null;
							}
						};
						return DB.query(DBRoute.meta, sql, params, action);
					}
				});
	}

	/**
	 * Null or empty input returns an empty map without a query. Ids with no entity row are simply
	 * absent from the result.
	 */
	@Override
	public Map<String, String> getEntityNumberByIdList(List<String> idList) {

		if (idList == null || idList.isEmpty())
			return new HashMap<>(1);
		
		SqlBuilder builder = new SqlBuilder();
		String selectPart = String.format("SELECT FID,FNUMBER FROM %s  ",
			getGrayTableName(ENTITYDESIGN_TABLE));
		// One IN condition carries all ids, so a list of three ids becomes a single query for
		// those three FIDs.
		builder.append(selectPart).append(" where ")
			.appendIn("FID", idList.toArray(new String[idList.size()]));
		return DB.query(DBRoute.meta, builder, rs -> {
			Map<String, String> mapping = new HashMap<>(10);
			while (rs.next()) {
				String fid = rs.getString("FID");
				String fnumber = rs.getString("FNUMBER");
				mapping.put(fid, fnumber);
				//写入缓存
				ThreadCache.put(buildThreadCacheKey(fid), fnumber);
			}
			return mapping;
		});

	}
	/**
	 * Builds keys such as "abc.entitynumber"; changing this format would split the bulk and single
	 * lookups into separate caches.
	 */
	private String buildThreadCacheKey(String entityPkId) {
		return entityPkId + "." + CACHEKEY_ENTITYNUMBER;
	}
	/**
	 * Entity reads the entity design table; every other category reads the form table. Both return
	 * the same 12 positions: number, entity id, model type, subsystem id, parent id, type, data,
	 * inherit path, ISV, version as a long, biz app id and master id.
	 */
	@SuppressWarnings("unchecked")
	public List<Object> readMetaValues(String id, MetaCategory category) {
		switch (category) {
		case Entity:
			return doReadEntityMeta(id);
		default:
			return doReadFormMeta(id);
		}
	}

	/**
	 * Returns FNAME then FDATA for the reader's localeId, or an empty list when that locale has no
	 * row.
	 */
	@Deprecated
	public List<String> readFormMetaLangValues(String id) {
		return readMetaLang(id, FORMDESIGN_L_TABLE);
	}

	@Deprecated
	public List<String> readEntityMetaLangValues(String id) {
		return readMetaLang(id, ENTITYDESIGN_L_TABLE);
	}

	/**
	 * Lists forms of type '0' for a comma-separated list of app numbers, such as "a,b", which
	 * becomes an IN on app.fnumber. Each map holds keys n (form number), a (app number) and an
	 * (app name, read from the zh_CN row), with at most 10000 entries.
	 */
	@Override
	public List<Map<String, Object>> doReadCheckFormInfoList(String appnumbers) {
		String table = getGrayTableName(MetaCategory.Form);
		String sql = "select meta.fid formid,meta.fnumber formnumber,app.fnumber appnumber,app.fname appname "
				+ " from " + table + " meta left join (select aaa.fnumber, aaa.fname, b.fformid from "

				+ "(select a.fid,a.fnumber,aa.fname from t_meta_bizapp a "
				+ "left join t_meta_bizapp_l aa on a.fid = aa.fid and aa.flocaleid = 'zh_CN') aaa"

				+ " left join t_meta_bizunitrelform b on aaa.fid = b.fbizappid) app on meta.fid = app.fformid where meta.ftype ='0'";
		// A blank app list returns an empty list before any query runs.
		if (StringUtils.isBlank(appnumbers))
			return new ArrayList<>(0);
		SqlBuilder sb = new SqlBuilder();
		sb.append(sql);
		String[] apps = appnumbers.split(",");
		sb.append(" and ");
		sb.appendIn("app.fnumber", apps);
		ResultSetHandler<List<Map<String, Object>>> action = new ResultSetHandler<List<Map<String, Object>>>() {

			@Override
			public List<Map<String, Object>> handle(ResultSet rs) throws Exception {

				List<Map<String, Object>> list = new ArrayList<>(10);
				while (rs.next()) {
					Map<String, Object> itemInfo = new HashMap<>();
					rs.getString("formid");
					String number = rs.getString("formnumber");
					String appnumber = rs.getString("appnumber");
					String appname = rs.getString("appname");
					itemInfo.put("n", number);
					itemInfo.put("a", appnumber);//应用编码
					itemInfo.put("an", appname);//应用名称

					list.add(itemInfo);
					// 最多返回10000条
					if (list.size() >= 10000)
						break;
				}
				return list;
			}
		};

		return DB.query(DBRoute.meta, sb, action);
	}

	/**
	 * Loads one form design row; a missing id throws KDException with designMetaDataNotExist,
	 * carrying the table and id.
	 */
	private List<Object> doReadFormMeta(String id) {
		String table = getGrayTableName(MetaCategory.Form);
		String sql = getReadMetaSql(table);
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FID", Types.VARCHAR, id);
		ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>() {
			@Override
			public List<Object> handle(ResultSet rs) throws Exception {
				List<Object> list = new ArrayList<Object>();
				if (rs.next()) {
					String number = rs.getString("FNumber");
					String entityId = rs.getString("FEntityID");
					String modelType = rs.getString("FMODELTYPE");
					String subSysId = rs.getString("FSUBSYSID");
					String parentId = rs.getString("FParentID");
					String type = rs.getString("FTYPE");
					String data = rs.getString("FData");
					String inheritPath = rs.getString("FInheritPath");
					String isv = rs.getString("FISV");
					long version = rs.getLong("FVERSION");
					String bizAppID = rs.getString("FBIZAPPID");
					String masterId = rs.getString("FMasterId");
					list.add(number);
					list.add(entityId);
					list.add(modelType);
					list.add(subSysId);
					list.add(parentId);
					list.add(type);
					list.add(data);
					list.add(inheritPath);
					list.add(isv);
					list.add(version);
					list.add(bizAppID);
					list.add(masterId);
					return list;
				} else {
					throw new KDException(BosErrorCode.designMetaDataNotExist, new Object[] { table, id });
				}
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * Position 1 holds the entity's own FID, because the entity table has no FEntityID column;
	 * this keeps the list layout the same as for forms.
	 */
	private List<Object> doReadEntityMeta(String id) {
		String table = getGrayTableName(MetaCategory.Entity);
		String sql = getReadMetaSql(table);
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FID", Types.VARCHAR, id);
		ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>() {
			@Override
			public List<Object> handle(ResultSet rs) throws Exception {
				List<Object> list = new ArrayList<Object>();
				if (rs.next()) {
					String number = rs.getString("FNumber");
					String entityId = rs.getString("FID");
					String modelType = rs.getString("FMODELTYPE");
					String subSysId = rs.getString("FSUBSYSID");
					String parentId = rs.getString("FParentID");
					String type = rs.getString("FTYPE");
					String data = rs.getString("FData");
					String inheritPath = rs.getString("FInheritPath");
					String isv = rs.getString("FISV");
					long version = rs.getLong("FVERSION");
					String bizAppID = rs.getString("FBIZAPPID");
					String masterId = rs.getString("FMasterId");
					list.add(number);
					list.add(entityId);
					list.add(modelType);
					list.add(subSysId);
					list.add(parentId);
					list.add(type);
					list.add(data);
					list.add(inheritPath);
					list.add(isv);
					list.add(version);
					list.add(bizAppID);
					list.add(masterId);
					return list;
				} else {
					throw new KDException(BosErrorCode.designMetaDataNotExist, new Object[] { table, id });
				}
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * Reads at most one row; extra rows for the same id and locale are ignored.
	 */
	private List<String> readMetaLang(String id, String table) {
		String sql = String.format("select FNAME, FDATA from %s where FID = ? and FLOCALEID = ?",
				getGrayTableName(table));
		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(":FID", Types.VARCHAR, id);
		params[1] = new SqlParameter(":FLOCALEID", Types.VARCHAR, localeId);
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> list = new ArrayList<String>();
				if (rs.next()) {
					list.add(rs.getString(1));
					list.add(rs.getString(2));
				}
				return list;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * The form column list is chosen only when the name equals the form table name of this group
	 * and strategy, ignoring case; any other name gets the list without FEntityID.
	 */
	private String getReadMetaSql(String tableName) {
		String sql;
		if (getGrayTableName(FORMDESIGN_TABLE).equalsIgnoreCase(tableName)) {
			sql = String.format(
					"select FID, FNumber, FEntityID, FMODELTYPE, FSUBSYSID, FParentID, FTYPE, FData, FInheritPath, FISV, FVERSION, FBIZAPPID, FMasterId "
							+ "from %s where FID = ? ",
					tableName);
		} else {
			// 实体表没有FEntityID列
			sql = String.format(
					"select FID, FNumber, FMODELTYPE, FSUBSYSID, FParentID, FTYPE, FData, FInheritPath, FISV, FVERSION, FBIZAPPID, FMasterId "
							+ "from %s where FID = ? ",
					tableName);
		}
		return sql;
	}

	/**
	 * The exists queries select the constant 1, so any matching row makes this true and no row
	 * makes it false.
	 */
	private ResultSetHandler<Boolean> existAction() {
		return new ResultSetHandler<Boolean>() {

			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return rs.getInt(1) > 0;
				}
				return false;
			}
		};
	}

	/**
	 * Only Entity and Form map to a table; every other category gives an empty name.
	 */
	private String getGrayTableName(MetaCategory category) {
		switch (category) {
		case Entity:
			return getGrayTableName(ENTITYDESIGN_TABLE);
		case Form:
			return getGrayTableName(FORMDESIGN_TABLE);
		default:
			return "";
		}
	}

}
