/*
 * Rebuilds runtime metadata for applications and forms from their design metadata, and works out
 * which forms must be rebuilt together or need a rebuild at all. Every reader, writer and
 * table-name lookup gets this instance's appGroup and upgradeStrategy, so one instance works
 * against one set of gray, pre-upgrade or standard tables. When a gray read finds nothing, it is
 * retried with an unconfigured reader. Single-form rebuilds go through rebuildRuntimeMetaById
 * under a lock per account and id, and app rebuilds under one lock per account. The dependency
 * calculation loads every design row once, groups the rows in memory, and expands the requested
 * ids with layouts, inheriting forms, extension masters and referencing forms.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.devportal.AppDesignMetaReader;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppPreUpgradeMetaReader;
import kd.bos.metadata.devportal.AppWriter;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.upgrade.GrayUpgradeStrategy;
import kd.bos.metadata.upgrade.StandUpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeType;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.util.ExceptionUtils;

/**
 * 元数据重建
 */
public class MetaRebuilder {


	/**
	 * Tracer component name used for every span opened in this class.
	 */
	private static final String METABUILDER = "MetaBuilder";

	/**
	 * 国际化资源文件
	 */
	private static final String BOS_METADATA = "bos-metadata";

	private static final String FNUMBER = ":FNumber";

	private static final String FNUMBER_NO_COMMENT = "Fnumber";

	private static final String T_META_BIZAPP = "t_meta_bizapp";

	private static final String T_META_BIZUNITREFROM = "T_META_BIZUNITRELFORM";

	private static final String ERROR_STR_SQL = "Error:%s. sql:%s";

	private static final String LOWER_CASE_NUMBER = "number";

	private static final String UPPER_CASE_NUMBER = "Number";

	private static final String APP_META_DATA = "AppMetadata";

	private static final String APP_META_DATA_ = APP_META_DATA + "-";

	/**
	 * Prefixes for field names inside the AppMetadata cache; each is followed by the account id, a
	 * dash and an app id.
	 */
	private static final String RUNTIME_APP_META_DATA_ = "Runtime-" + APP_META_DATA_;

	private static final String DESIGN_APP_META_DATA_ = "Design-" + APP_META_DATA_;

	private static final Log logger = LogFactory.getLog(MetaRebuilder.class);

	/**
	 * Gray group passed to every reader, writer and table-name lookup; blank or "defaultGroup"
	 * counts as not gray (see isGray).
	 */
	private String appGroup;

	private boolean force;

	/**
	 * The initializer and every constructor assign a strategy, with StandUpgradeStrategy as the
	 * fallback.
	 */
	private UpgradeStrategy upgradeStrategy = new StandUpgradeStrategy();

	public void setForce(boolean force) {
		this.force = force;
	}

	/**
	 * Keeps the StandUpgradeStrategy set by the field initializer.
	 */
	public MetaRebuilder(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * A null strategy falls back to StandUpgradeStrategy; appGroup stays null, so isGray() is
	 * false for this instance.
	 */
	public MetaRebuilder(UpgradeStrategy upgradeStrategy) {
		if (upgradeStrategy != null) {
			this.upgradeStrategy = upgradeStrategy;
		} else {
			this.upgradeStrategy = new StandUpgradeStrategy();
		}

	}

	/**
	 * Delegates first so the null-strategy fallback applies, then sets the group.
	 */
	public MetaRebuilder(String appGroup, UpgradeStrategy upgradeStrategy) {
		this(upgradeStrategy);
		this.appGroup = appGroup;
	}

	public MetaRebuilder() {
		this.upgradeStrategy = new StandUpgradeStrategy();
	}

	/**
	 * 重建业务应用运行时元数据
	 *
	 */
	public void rebuildRuntimeAppMetaByNumber(String number) {
		// Resolves the app number to an id through the strategy-specific reader and throws
		// metaNotFound when none exists, so the id-based rebuild never receives null.
		try (TraceSpan span = Tracer.create(METABUILDER, "rebuildRuntimeAppMetaByNumber" + ",number:" + number);) {
			AppDesignMetaReader amr = getAppDesignMetaReader();
			String id = amr.getAppIdByNumber(number);
			if (id == null) {
				throw new KDException(BosErrorCode.metaNotFound, new Object[]{
						String.format(ResManager.loadKDString("number为%s的应用元数据不存在。", "MetaRebuilder_0", BOS_METADATA, new Object[0]),
								number)});
			}
			rebuildRuntimeAppMetaById(id);
		}
	}

	/**
	 * PRE_UPGRADE gets AppPreUpgradeMetaReader and any other type gets the plain design reader;
	 * both are set up with this instance's strategy and group.
	 */
	private AppDesignMetaReader getAppDesignMetaReader() {
		AppDesignMetaReader designMetaReader;
		if (this.upgradeStrategy != null && this.upgradeStrategy.getUpgradeType() == UpgradeType.PRE_UPGRADE)
			designMetaReader = new AppPreUpgradeMetaReader();
		else {
			designMetaReader = new AppDesignMetaReader();
		}
		designMetaReader.setUpgradeStrategy(this.upgradeStrategy);
		designMetaReader.setAppGroup(this.appGroup);
		return designMetaReader;
	}

	/**
	 * 重建应用的运行时元数据
	 *
	 */
	public void rebuildRuntimeAppMetaById(String id) {
		// An empty id returns quietly and a missing app raises metaNotFound. The rebuild holds one
		// lock per account, so two app rebuilds in the same account never overlap, even for
		// different apps.
		try (TraceSpan span = Tracer.create(METABUILDER, "rebuildRuntimeAppMetaById");) {
			if (StringUtils.isEmpty(id)) {
				return;
			}

			AppDesignMetaReader amr = getAppDesignMetaReader();
			AppMetadata appMetadata = amr.loadMeta(id, true);
			if (appMetadata == null) {
				throw new KDException(BosErrorCode.metaNotFound, new Object[]{
						String.format(ResManager.loadKDString("id为%s的应用元数据不存在。", "MetaRebuilder_1", BOS_METADATA, new Object[0]), id)});
			}
			AppWriter appWrite = new AppWriter("AppModel", this.upgradeStrategy);
			appWrite.setAppGroup(this.appGroup);

			try (DLock lock = DLock.create("rebuildRuntimeAppMeta_" + RequestContext.get().getAccountId());) {
				// Waits at most 600000 ms (10 minutes) for the account lock, and throws rather
				// than rebuilding without it.
				if (!lock.tryLock(600000L)) {
					throw new RuntimeException(
							String.format(ResManager.loadKDString("等待重建元数据锁超时(10分钟), id=%s", "MetaRebuilder_2", BOS_METADATA, new Object[0]),
									id));
				}

				// The inner finally releases the lock even if the writer throws;
				// try-with-resources then closes the lock object.
				try {
					appWrite.rebuildRuntimeAppMeta(appMetadata);
				} finally {
					lock.unlock();
				}
			}
		}
	}

	/**
	 * 重建表单运行时元数据通过number
	 *
	 */
	public void rebuildRuntimeMetaByNumber(String number) {
		// Rebuilds unconditionally; rebuildRuntimeMetaDiffVer is the variant that skips forms
		// whose runtime version already matches.
		rebuildRuntimeMetaByNumber(number, false);
	}

	public void rebuildRuntimeMetaDiffVer(String number) {
		rebuildRuntimeMetaByNumber(number, true);
	}

	/**
	 * Looks the number up as a Form. If nothing is found, a number ending in "_mob" is retried
	 * without that suffix, e.g. "sal_order_mob" becomes "sal_order". Any other unknown number
	 * throws metaNotFound, and the message includes the appGroup.
	 */
	private void rebuildRuntimeMetaByNumber(String number, boolean diffVer) {
		try (TraceSpan span = Tracer.create(METABUILDER, "rebuildRuntimeMetaByNumber" + ",number:" + number);) {
			String id = getIdByNumber(number, MetaCategory.Form);
			if (id != null) {
				if (diffVer)
					rebuildMetaOfDiffVerById(id, "");
				else
					rebuildRuntimeMetaById(id);
			} else {
				if (!number.endsWith("_mob")) {
					String msg = String.format(
							ResManager.loadKDString("number为%s的元数据不存在。", "MetaRebuilder_3", BOS_METADATA, new Object[]{number}));
					String err = String.format("%s appgroup:%s", new Object[]{msg, this.appGroup});
					throw new KDException(BosErrorCode.metaNotFound, new Object[]{err});
				}

				// 移动端表单按去掉"_mob"后缀的编码重建
				id = number.substring(0, number.length() - 4);
				// The recursive call strips the four characters of "_mob". Each call shortens the
				// number, so the recursion ends with either a found id or the exception.
				rebuildRuntimeMetaByNumber(id, diffVer);
			}
		}
	}

	/**
	 * Returns 2 for an empty id without doing anything, 3 when the stored runtime version already
	 * compares as current, and 1 after a rebuild. An empty currRuntimeVersion makes it look up the
	 * stored version by the form's number.
	 */
	public int rebuildMetaOfDiffVerById(String id, String currRuntimeVersion) {

		try (TraceSpan span = Tracer.create(METABUILDER, "rebuildMetaOfDiffVerById");) {
			if (StringUtils.isEmpty(id)) {
				return 2;
			}

			MetaVersionManager verManager = new MetaVersionManager();
			verManager.setAppGroup(this.appGroup);
			verManager.setUpgradeStrategy(this.upgradeStrategy);
			String version = verManager.buildRuntimeVersion(id);
			// A null built version, or a missing stored runtime version, always leads to a
			// rebuild.
			if (version != null) {
				String oldVer = currRuntimeVersion;
				if (StringUtils.isEmpty(currRuntimeVersion)) {
					String number = getNumberById(id);
					List<String> numbers = new ArrayList<>();
					numbers.add(number);
					Map<String, String> map = verManager.getRuntimeMetaVersion(numbers);
					oldVer = map.get(number);
				}
				if (StringUtils.isNotEmpty(oldVer) && verManager.compareRuntimeVersion(version, oldVer)) {
					return 3;
				}
			}
			rebuildRuntimeMetaById(id);
			return 1;
		}
	}

	/**
	 * 重建表单运行时元数据通过id
	 *
	 */
	public void rebuildRuntimeMetaById(String id) {

		// The lock key is per account and per id; slashes in the id are replaced before it goes
		// into the key.
		try (TraceSpan span = Tracer.create(METABUILDER, "rebuildRuntimeMetaById");) {
			if (StringUtils.isEmpty(id)) {
				return;
			}

			String tId = id.replace("/", "aaaaaa");
			DLock lock = DLock.create("GrayMetaRebuilder_rebuildRuntimeMetaById_" + RequestContext.get().getAccountId()
					+ "_" + tId).fastMode();
			// Only the thread that wins tryLock rebuilds. A thread that loses waits on lock()
			// until the winner finishes, then returns without rebuilding. The finally releases
			// whichever hold this thread obtained.
			try {
				if (lock.tryLock()) {
					long time = System.currentTimeMillis();
					AbstractMetadata formMetadata = readRuntimeMeta(id, MetaCategory.Form);
					if (formMetadata == null) {
						throw new KDException(BosErrorCode.metaNotFound,
								new Object[]{String.format(
										ResManager.loadKDString("id为%s的元数据不存在。", "MetaRebuilder_4", BOS_METADATA, new Object[0]),
										id)});
					}

					// Forms with dev type "2" are not saved. Instead, up to 49 stack frames are
					// logged, skipping frame 0 (the getStackTrace call itself), so the log shows
					// which caller passed the form.
					if ("2".equals(formMetadata.getDevType())) {
						StringBuilder sb = new StringBuilder();
						StackTraceElement[] stes = Thread.currentThread().getStackTrace();
						int size = Math.min(stes.length, 50);
						for (int j = 1; j < size; j++) {
							sb.append("\r\nat ").append(stes[j]);
						}
						logger.info("元数据重建，传入扩展单(id:{})", formMetadata.getId());
						logger.info(sb.toString());

					} else {
						// Saves through a MetadataWriter for the form's model type; only runs
						// longer than 500 ms are logged.
						saveRuntimeMeta(formMetadata);
						long cost = System.currentTimeMillis() - time;
						if (cost > 500L)
							logger.info("rebuildRuntimeMetaById({}) time:{}",
									new Object[]{formMetadata.getId(), Long.valueOf(cost)});
					}
				} else {
					long time = System.currentTimeMillis();
					lock.lock();
					logger.info("rebuildRuntimeMetaById({}) lock time:{}",
							new Object[]{id, Long.valueOf(System.currentTimeMillis() - time)});
				}
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * 获取最小重建的元数据
	 */
	public List<BuildFormDesignMeta> getRebuildFormDesignMeta(List<String> formIds, boolean isContainsBalanceModel) {
		// When isContainsBalanceModel is false, rows with model type "BalanceModel" are removed
		// after the full dependency expansion.
		List<BuildFormDesignMeta> rebuildFormDesignMeta = this.getRebuildFormDesignMeta(formIds);
		if (!isContainsBalanceModel) {
			rebuildFormDesignMeta.removeIf(meta -> "BalanceModel".equals(meta.getModelType()));
		}
		return rebuildFormDesignMeta;
	}

	/**
	 * 获取最小重建的元数据
	 *
	 * @return 包含基类等必须重建的元数据
	 */
	public List<BuildFormDesignMeta> getRebuildFormDesignMeta(List<String> formIds) {
		// Null or empty input returns a new mutable empty list.
		if (formIds == null || formIds.isEmpty()) {
			return new ArrayList<>();
		}

		// formIdsCopy grows with the blank layouts found below. formIds and dbParams keep only the
		// caller's ids for the reference query in addRefereceMeta.
		List<String> formIdsCopy = new ArrayList<>(formIds.size());
		formIdsCopy.addAll(formIds);
		Object[] dbParams = formIds.toArray(new Object[0]);
		// Loads every design row once. All later lookups are in memory through the three maps from
		// getInheritRelation: index 0 by id, 1 by inheritance-path id, 2 by entity id.
		List<BuildFormDesignMeta> allFormMetadata = getAllFormMetadata();
		List<Map<String, List<BuildFormDesignMeta>>> inheritMap = getInheritRelation(allFormMetadata);
		List<BuildFormDesignMeta> originalMetaList = new ArrayList<>(formIds.size());
		Map<String, List<BuildFormDesignMeta>> idMap = inheritMap.get(0);
		Map<String, List<BuildFormDesignMeta>> entityMap = inheritMap.get(2);
		// Requested ids without a design row are skipped silently.
		formIds.forEach(id -> {
			List<BuildFormDesignMeta> designMetas = idMap.get(id);
			if (!(designMetas == null || designMetas.isEmpty())) {
				originalMetaList.add(designMetas.get(0));
			}
		});
		// 扩展单的Id集合
		List<String> extendFormIds = new ArrayList<>();
		Map<String, BuildFormDesignMeta> metas = new HashMap<>(originalMetaList.size());
		// metas is keyed by form number, so a later put with the same number replaces the earlier
		// entry. Extension rows are not added themselves; only their master ids are collected, to
		// be resolved near the end.
		for (BuildFormDesignMeta meta : originalMetaList) {
			// 扩展单
			if ("2".equals(meta.getDevType())) {
				// 这里是扩展单的母板Id
				extendFormIds.add(meta.getMasterId());
				continue;
			}
			metas.put(meta.getNumber(), meta);
		}

		//增加单据的母板布局
		List<BuildFormDesignMeta> blankLayout = getBlankLayout(metas, entityMap);
		// Example: requesting form A with entity E adds every row under E whose parent id is blank
		// and whose id is not E. Their ids join formIdsCopy, so forms inheriting from these
		// layouts are found next.
		if (!blankLayout.isEmpty()) {
			// 这里将空布局的单据加入到formIdsCopy集合
			blankLayout.forEach(layout -> {
				formIdsCopy.add(layout.getId());
				metas.put(layout.getNumber(), layout);
			});
		}

		Map<String, List<BuildFormDesignMeta>> inheritRelation = inheritMap.get(1);
		// Collects every row whose inherit path contains one of the ids, that is, the forms that
		// inherit from a requested form or layout.
		List<BuildFormDesignMeta> inheritMetalist = getBuildFormMetadataByIds(inheritRelation, formIdsCopy);
		// 将之前查询未查询到的空布局和继承的单据补上
		List<BuildFormDesignMeta> inheritBlankLayout = getBlankLayout(inheritMetalist, entityMap);
		// A second pass adds the blank layouts of the inheriting forms, then the forms that
		// inherit from those layouts. It goes exactly one level further and does not repeat.
		if (!inheritBlankLayout.isEmpty()) {
			inheritMetalist.addAll(inheritBlankLayout);
			List<String> inheritFormIds = new ArrayList<>(inheritBlankLayout.size());
			inheritBlankLayout.forEach(layout -> {
				inheritFormIds.add(layout.getId());
			});
			List<BuildFormDesignMeta> blankInherit = getBuildFormMetadataByIds(inheritRelation, inheritFormIds);
			if (!blankInherit.isEmpty()) {
				inheritMetalist.addAll(blankInherit);
			}
		}
		int size = inheritMetalist.size();
		Map<String, String> map = new HashMap<>();
		// Reads table names for the inheriting forms. The numbers of those forms are passed in the
		// FId IN list, and the result, keyed by FId, is looked up by number in the loop below.
		if (size > 0) {
			Object[] entityInfoParams = new Object[(size)];
			entityInfoParams[0] = inheritMetalist.get(0).getNumber();
			for (int i = 1; i < entityInfoParams.length; i++)
				entityInfoParams[i] = inheritMetalist.get(i).getNumber();
			SqlBuilder sqlInheritMeta = new SqlBuilder();
			String entityInfoTableName = UpgradeHelper.getTableNameIgnoreGray("T_META_MAINENTITYINFO", upgradeStrategy,
					appGroup);
			sqlInheritMeta.append(String.format("select FId, FTableName from %s where ", entityInfoTableName),
					new Object[0]).appendIn("FId", entityInfoParams);
			map = DB.query(DBRoute.meta, sqlInheritMeta, new ResultSetHandler<Map<String, String>>() {
				@Override
				public Map<String, String> handle(ResultSet rs) throws Exception {
					Map<String, String> map = new HashMap<>(16);
					while (rs.next()) {
						map.put(rs.getString("FId"), rs.getString("FTableName"));
					}
					return map;
				}
			});
		}
		//分辨重建主单据还是基类
		for (BuildFormDesignMeta meta : inheritMetalist) {
			// An inheriting form whose number is not yet in metas is marked dev type "1" and
			// added, taking its table name when one was found. Numbers already present keep their
			// existing entry. Extension rows again contribute only their master id.
			if ("2".equals(meta.getDevType())) {
				extendFormIds.add(meta.getMasterId());
				continue;
			}
			if (!metas.containsKey(meta.getNumber())) {
				meta.setDevType("1");
				metas.put(meta.getNumber(), meta);
				String tableName = map.get(meta.getNumber());
				if (!StringUtils.isBlank(tableName))
					meta.setTableName(tableName);
			}
		}

		// Extension master ids are resolved to their design rows. Masters with no row are skipped,
		// and a master whose number is already present overwrites that entry.
		if (extendFormIds.size() > 0) {
			List<BuildFormDesignMeta> extendMetaList = new ArrayList<>(extendFormIds.size());
			extendFormIds.forEach(id -> {
				List<BuildFormDesignMeta> designMetas = idMap.get(id);
				if (!(designMetas == null || designMetas.isEmpty())) {
					extendMetaList.add(designMetas.get(0));
				}
			});
			for (BuildFormDesignMeta meta : extendMetaList) {
				metas.put(meta.getNumber(), meta);
			}
		}

		// Adds the forms that reference the requested forms. The returned order follows HashMap
		// iteration, not query order.
		if (metas.size() > 0) {
			addRefereceMeta(metas, dbParams, originalMetaList);
		}

		List<BuildFormDesignMeta> buildFormMetas = new ArrayList<>();
		buildFormMetas.addAll(metas.values());

		return buildFormMetas;
	}


	/**
	 * 将元数据按id、继承路径中的id和实体id分组
	 *
	 * @return 依次为id分组、继承分组、实体分组
	 */
	private List<Map<String, List<BuildFormDesignMeta>>> getInheritRelation(List<BuildFormDesignMeta> metas) {
		// Example: a row with inherit path "P1,,P2" is filed under P1 and P2, and the blank
		// segment is skipped. The id map holds one row per id, so a later duplicate replaces the
		// earlier one. The entity map can hold many rows per entity, including a null key for rows
		// without an entity. Callers depend on the list order id, inheritance, entity.
		List<Map<String, List<BuildFormDesignMeta>>> metaList = new ArrayList<>(3);
		Map<String, List<BuildFormDesignMeta>> inheritMap = new HashMap<>(metas.size());
		Map<String, List<BuildFormDesignMeta>> idMap = new HashMap<>(metas.size());
		Map<String, List<BuildFormDesignMeta>> entityMap = new HashMap<>(metas.size());
		for (BuildFormDesignMeta meta : metas) {
			if (meta == null) {
				continue;
			}
			idMap.put(meta.getId(), Collections.singletonList(meta));
			entityMap.computeIfAbsent(meta.getEntityId(), k -> new ArrayList<>()).add(meta);
			String inheritPath = meta.getInheritPath();
			if (StringUtils.isNotBlank(inheritPath)) {
				String[] ids = inheritPath.split(",");
				for (String id : ids) {
					if (StringUtils.isBlank(id)) {
						continue;
					}
					inheritMap.computeIfAbsent(id, k -> new ArrayList<>()).add(meta);
				}
			}
		}
		metaList.add(idMap);
		metaList.add(inheritMap);
		metaList.add(entityMap);
		return metaList;
	}


	/**
	 * Concatenates the lists for each id in order. Ids with no list add nothing, and a row filed
	 * under several of the given ids appears once per id.
	 */
	private List<BuildFormDesignMeta> getBuildFormMetadataByIds(Map<String, List<BuildFormDesignMeta>> metas,
																List<String> formIds) {
		List<BuildFormDesignMeta> formDesignMetas = new ArrayList<>(formIds.size());
		for (String formId : formIds) {
			List<BuildFormDesignMeta> designMetas = metas.get(formId);
			if (!(designMetas == null || designMetas.isEmpty())) {
				formDesignMetas.addAll(metas.get(formId));
			}
		}
		return formDesignMetas;
	}

	/**
	 * Loads all design rows ordered by number, without versions and with extension rows kept.
	 */
	private List<BuildFormDesignMeta> getAllFormMetadata() {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append(
				"SELECT FId, Fnumber, FModelType, FType, FMasterId, FVersion, FParentId,FBizAppId,FEntityId,FInheritPath from ",
				new Object[0]).append(getGrayTableName("t_meta_formdesign"), new Object[0]);
		sqlBuilder.append(" order by fnumber ", new Object[0]);
		return queryBuildFormDesignMeta(sqlBuilder);
	}

	/**
	 * 根据实体Id 增加所有的母板
	 */
	private List<BuildFormDesignMeta> getBlankLayout(Map<String, BuildFormDesignMeta> metas,
													 Map<String, List<BuildFormDesignMeta>> entityMap) {
		// Copies the map's values into a list and delegates to the list overload.
		List<BuildFormDesignMeta> metaList = new ArrayList<>(metas.size());
		for (Map.Entry<String, BuildFormDesignMeta> entry : metas.entrySet()) {
			metaList.add(entry.getValue());
		}
		return getBlankLayout(metaList, entityMap);
	}

	private List<BuildFormDesignMeta> getBlankLayout(List<BuildFormDesignMeta> metas,
													 Map<String, List<BuildFormDesignMeta>> entityMap) {
		//空布局的多引用问题
		if (metas.isEmpty()) {
			return Collections.emptyList();
		}
		// Only distinct, non-blank entity ids are kept, so each entity is scanned once even when
		// several forms share it.
		Set<String> entityIds = new HashSet<>(metas.size());
		for (BuildFormDesignMeta meta : metas) {
			if (StringUtils.isNotBlank(meta.getEntityId())) {
				entityIds.add(meta.getEntityId());
			}
		}

		if (entityIds.isEmpty()) {
			return Collections.emptyList();
		}

		List<BuildFormDesignMeta> blankList = new ArrayList<>(metas.size());
		// A row counts as a blank layout when its parent id is blank and its id differs from the
		// entity id, so the entity's own row is excluded.
		for (String entityId : entityIds) {
			List<BuildFormDesignMeta> designMetas = entityMap.get(entityId);
			if (designMetas == null || designMetas.isEmpty()) {
				continue;
			}
			for (BuildFormDesignMeta designMeta : designMetas) {
				String parentId = designMeta.getParentId();
				String id = designMeta.getId();
				if (StringUtils.isBlank(parentId) && !StringUtils.equals(id, entityId)) {
					blankList.add(designMeta);
				}
			}
		}
		return blankList;
	}


	/**
	 * Adds forms that reference one of the originally requested forms through the object-type
	 * reference table. A form is skipped when its referenced object type equals the requested
	 * form's number (case-insensitive), and print models are dropped in the result handler. Added
	 * rows are keyed by number and end with dev type "3".
	 */
	private void addRefereceMeta(Map<String, BuildFormDesignMeta> metas, Object[] dbParams,
								 List<BuildFormDesignMeta> originalMetaList) {
		if (metas == null || metas.isEmpty()) {
			return;
		}
		List<BuildFormDesignMeta> list = new ArrayList<>();
		String upgradeTableName = UpgradeHelper.getTableNameIgnoreGray("t_meta_formdesign", this.upgradeStrategy,
				this.appGroup);
		String objetTableName = UpgradeHelper.getTableNameIgnoreGray("t_meta_objecttyperef", this.upgradeStrategy,
				this.appGroup);

		list.addAll(metas.values());

		Object[] entityInfoParams = new Object[(list.size())];
		if (list.isEmpty()) {
			return;
		}
		entityInfoParams[0] = list.get(0).getId();
		for (int i = 1; i < entityInfoParams.length; i++) {
			entityInfoParams[i] = list.get(i).getId();
		}
		SqlBuilder sb = new SqlBuilder();

		sb.append(String.format(
				"select a.FId, a.Fnumber, a.FModelType, a.FType, a.FMasterId, b.FREFENTITYID, b.FREFOBJECTTYPEID from %s a  inner join %s b   on b.fentityid = a.fid where ",
				upgradeTableName, objetTableName), new Object[0]).appendIn("b.frefentityid", dbParams);
		List<Map<String, Object>> refList = DB.query(DBRoute.meta, sb, new ResultSetHandler<List<Map<String, Object>>>() {

			@Override
			public List<Map<String, Object>> handle(ResultSet rs) throws Exception {
				List<Map<String, Object>> refList = new ArrayList<>(10);
				while (rs.next()) {
					Map<String, Object> map = new HashMap<>(16);
					// Columns are read by position in select order: 1 id, 2 number, 3 model type,
					// 4 type, 5 master id, 6 ref entity id, 7 ref object type id.
					String modelType = rs.getString(3);
					if (!"PrintModel".equals(modelType)) {
						String id = rs.getString(1);
						String number = rs.getString(2);
						String type = rs.getString(4);
						String masterId = rs.getString(5);
						String refEntityId = rs.getString(6);
						String refObjectTypeId = rs.getString(7);
						map.put("id", id);
						map.put("number", number);
						map.put("modelType", modelType);
						map.put("type", type);
						map.put("masterId", masterId);
						map.put("refEntityId", refEntityId);
						map.put("refObjectTypeId", refObjectTypeId);
						refList.add(map);
					}
				}
				return refList;
			}

		});

		Map<String, BuildFormDesignMeta> originalMap = new HashMap<>(originalMetaList.size());
		for (BuildFormDesignMeta meta : originalMetaList) {
			originalMap.put(meta.getId(), meta);
		}
		for (Map<String, Object> ref : refList) {
			String refNumber = (String) ref.get("refObjectTypeId");
			String refEntityId = (String) ref.get("refEntityId");
			String refFormId = (String) ref.get("id");
			// Only refs whose entity is one of the requested forms count; layouts and inheriting
			// forms added earlier have no entry in originalMap.
			BuildFormDesignMeta orginMeta = originalMap.get(refEntityId);
			if (orginMeta == null) {
				continue;
			}
			String originalNumber = orginMeta.getNumber();
			// A null refNumber makes equalsIgnoreCase return false, so such a ref is added.
			if (originalNumber.equalsIgnoreCase(refNumber)) {
				continue;
			}

			// The new entry replaces any existing entry with the same number.
			BuildFormDesignMeta meta = new BuildFormDesignMeta();
			meta.setId(refFormId);
			meta.setNumber((String) ref.get("number"));
			meta.setModelType((String) ref.get("modelType"));
			meta.setDevType((String) ref.get("type"));
			meta.setMasterId((String) ref.get("masterId"));
			meta.setDevType("3");
			metas.put(meta.getNumber(), meta);
		}
	}

	/**
	 * 批量删除单据备份的运行时的元数据通过fid
	 */
	public void delRuntimeMeta(String[] ids) {
		// A null or empty array does nothing. Otherwise both runtime tables are cleared in one new
		// transaction, reusing the same parameter list of one id per row.
		if (ids == null || ids.length == 0) {
			return;
		}
		try (TraceSpan span = Tracer.create(METABUILDER, "delRuntimeMeta");) {
			try (TXHandle h = TX.requiresNew("delRuntimeMeta");) {
				String sql = String.format("delete from %s where fid=?", new Object[]{getGrayTableName("t_meta_form")});
				List<Object[]> list = new ArrayList<>(10);
				for (int i = 0; i < ids.length; ++i) {
					Object[] param = {ids[i]};
					list.add(param);
				}

				DB.executeBatch(DBRoute.meta, sql, list);
				sql = String.format("delete from %s where fid=?",
						new Object[]{getGrayTableName("t_meta_entity")});
				DB.executeBatch(DBRoute.meta, sql, list);
			}
		}
	}

	private AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
		//元数据读取
		MetadataReader reader = new MetadataReader();
		// Entity reads DesignEntityMeta and every other category reads DesignFormMeta; the retry
		// happens only when isGray() is true.
		reader.setAppGroup(this.appGroup);
		reader.setUpgradeStrategy(this.upgradeStrategy);
		AbstractMetadata meta;
		if (category == MetaCategory.Entity) {
			meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignEntityMeta.class),
					true);

			// 对灰度规则进行兼容带切换灰度规则了，得到的数据还是空，要重新读取默认规则的数据
			if (meta == null && isGray()) {
				reader = new MetadataReader();
				meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignEntityMeta.class),
						true);
			}
		} else {
			meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class), true);
			// 对灰度规则进行兼容带切换灰度规则了，得到的数据还是空，要重新读取默认规则的数据
			if (meta == null && isGray()) {
				reader = new MetadataReader();
				meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class), true);
			}
		}
		return meta;
	}


	private void saveRuntimeMeta(AbstractMetadata formMetaData) {
		// The writer is created for the metadata's model type, and the strategy is given both to
		// the constructor and to the setter.
		MetadataWriter metadataWriter = new MetadataWriter(formMetaData.getModelType(), this.upgradeStrategy);
		metadataWriter.setAppGroup(this.appGroup);
		metadataWriter.setUpgradeStrategy(this.upgradeStrategy);
		metadataWriter.rebuildRuntimeMeta(formMetaData);
	}

	/**
	 * 查询元数据版本号
	 *
	 * @return 元数据Id->版本号
	 */
	public Map<String, Long> getMetaVersion(String appNumber) {
		// Maps the design id to its version for every
		// form of the app, so an unknown app number gives an empty map.
		String sql = String.format(
				"select a.FID, a.FVERSION from %s a inner join %s b on a.FBIZAPPID = b.FID where b.FNUMBER=? ",
				getGrayTableName("T_META_FORMDESIGN"), getGrayTableName("T_META_BIZAPP"));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FNUMBER", Types.VARCHAR, appNumber);

		ResultSetHandler<Map<String, Long>> action = new ResultSetHandler<Map<String, Long>>() {

			@Override
			public Map<String, Long> handle(ResultSet rs) throws Exception {
				Map<String, Long> map = new HashMap<>(16);

				while (rs.next()) {
					map.put(rs.getString("FID"), rs.getLong("FVERSION"));
				}

				return map;
			}

		};

		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * 查询多语言的元数据版本号
	 *
	 * @return key=id,value=版本号
	 */
	public Map<String, Long> getMetaLVersion(String appNumber, String localeId) {
		// Same as getMetaVersion, but the versions come from the locale table, so forms without a
		// row for that locale are absent.
		String sql = String.format(
				"select a.FID,c.FVERSION from %s a inner join %s b on a.FBIZAPPID = b.FID inner join %s c on a.fid = c.fid where b.FNUMBER=? and c.FLOCALEID = ?",
				new Object[]{
						getGrayTableName("T_META_FORMDESIGN"), getGrayTableName("T_META_BIZAPP"),
						getGrayTableName("T_META_FORMDESIGN_L")});

		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(":FNUMBER", Types.VARCHAR, appNumber);
		params[1] = new SqlParameter(":FLOCALEID", Types.VARCHAR, localeId);

		ResultSetHandler<Map<String, Long>> action = new ResultSetHandler<Map<String, Long>>() {

			@Override
			public Map<String, Long> handle(ResultSet rs) throws Exception {
				Map<String, Long> map = new HashMap<>(16);

				while (rs.next()) {
					map.put(rs.getString("FID"), rs.getLong("FVERSION"));
				}

				return map;
			}

		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * 获取运行版本
	 */
	public Map<String, String> getRuntimeMetaVersion(List<String> numbers) {
		// The table name comes from the strategy and appGroup. Only rows with ftype 10
		// are read. Keys and values are taken from columns 1 and 2 of each DataSet row, and a
		// repeated key keeps the last row.
		if (numbers == null || numbers.isEmpty()) {
			return new HashMap<>();
		}

		Map<String, String> verMap = new HashMap<>(16);
		SqlBuilder builder = new SqlBuilder();
		builder.append("select fid,fnumber,fdata from ", new Object[0]).append(
					getGrayTableName("T_META_FORM"), new Object[0])
				.append(" where ", new Object[0]).appendIn("fnumber", numbers.toArray(new String[0]))
				.append(" and ", new Object[0]).append("ftype = ?", new Object[]{Integer.valueOf(10)});
		try (DataSet ds = DB.queryDataSet("MetaRebuilder.getRuntimeMetaVersion", DBRoute.meta,
				builder);) {
			ds.forEach(row -> {
				String s = verMap.put(row.getString(1), row.getString(2));
			});
		}

		return verMap;
	}

	/**
	 * 获取需要要重建的元单
	 */
	public List<BuildFormDesignMeta> getNeedRebuildMetas(boolean isBalanceModel) {
		List<BuildFormDesignMeta> metas = new ArrayList<>(10);
		// Uses a new instance built from this strategy only, so its table lookups run without this
		// appGroup.
		MetaRebuilder mr = new MetaRebuilder(this.upgradeStrategy);
		List<BuildFormDesignMeta> forms = mr.getAllRebuildFormDesignMeta();
		if (forms == null) {
			return metas;
		}
		// With isBalanceModel true only BalanceModel forms are checked; with false every form is
		// checked.
		if (isBalanceModel) {
			forms.removeIf(meta -> !"BalanceModel".equals(meta.getModelType()));
		}

		List<String> numbers = new ArrayList<>(10);
		for (BuildFormDesignMeta meta : forms) {
			numbers.add(meta.getNumber());
		}
		Map<String, String> runtimeVerMap = mr.getRuntimeMetaVersion(numbers);
		// Forms whose merge version compares as matching the runtime version are skipped. The rest
		// carry their runtime version into the result; it is null when no runtime row exists.
		for (BuildFormDesignMeta meta : forms) {
			String runtimeVer = runtimeVerMap.get(meta.getNumber());
			String mergerVersion = meta.getMergeVersion();
			if (MetadataDao.compareRuntimeVersion(mergerVersion, runtimeVer)) {
				continue;
			}
			meta.setRuntimeVer(runtimeVer);
			metas.add(meta);
		}
		return metas;
	}

	/**
	 * Same query as getAllFormMetadata, but versions are loaded, extension rows are left out of
	 * the result and each remaining row gets a merge version.
	 */
	public List<BuildFormDesignMeta> getAllRebuildFormDesignMeta() {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append(
				"SELECT FId, Fnumber, FModelType, FType, FMasterId, FVersion, FParentId,FBizAppId,FEntityId,FInheritPath from ",
				new Object[0]).append(getGrayTableName("t_meta_formdesign"), new Object[0]);
		sqlBuilder.append(" order by fnumber ", new Object[0]);
		return queryBuildFormDesignMeta(sqlBuilder, true);
	}


	/**
	 * 查询元数据数据库中的单据相关元数据
	 */
	private static List<BuildFormDesignMeta> queryBuildFormDesignMeta(SqlBuilder sqlBuilder) {
		return queryBuildFormDesignMeta(sqlBuilder, false);
	}

	/**
	 * Fields are copied by column name. With loadVer, extension rows (type "2") stay out of the
	 * returned list but still join the version groups, so their versions count toward their
	 * master's merge version.
	 */
	private static List<BuildFormDesignMeta> queryBuildFormDesignMeta(SqlBuilder sqlBuilder, boolean loadVer) {
		ResultSetHandler<List<BuildFormDesignMeta>> action = new ResultSetHandler<List<BuildFormDesignMeta>>() {

			@Override
			public List<BuildFormDesignMeta> handle(ResultSet rs) throws Exception {
				List<BuildFormDesignMeta> list = new ArrayList<>(10);
				Map<String, List<BuildFormDesignMeta>> grpMetas = new HashMap<>(16);
				while (rs.next()) {
					String modelType = rs.getString("FModelType");
					String id = rs.getString("FId");
					String masterId = rs.getString("FMasterId");
					String parentId = rs.getString("FParentId");
					String type = rs.getString("FType");
					String bizAppId = rs.getString("FBizAppId");
					String entityId = rs.getString("FEntityId");
					String inheritPath = rs.getString("FInheritPath");

					BuildFormDesignMeta meta = new BuildFormDesignMeta();
					meta.setId(id);
					meta.setNumber(rs.getString("Fnumber"));
					meta.setModelType(modelType);
					meta.setDevType(type);
					meta.setMasterId(masterId);
					meta.setParentId(parentId);
					meta.setBizAppId(bizAppId);
					meta.setEntityId(entityId);
					meta.setInheritPath(inheritPath);

					if (loadVer) {
						if (!"2".equals(type)) {
							list.add(meta);
						}
					} else {
						list.add(meta);
					}

					if (loadVer) {
						meta.setVersion(rs.getLong("FVersion"));
						// The group key is the master id, or the row's own id when it has none, so
						// a base form and its extensions share one group.
						String groupId = masterId;
						if (StringUtils.isBlank(masterId)) {
							groupId = id;
						}
						List<BuildFormDesignMeta> metaList = grpMetas.get(groupId);
						if (metaList == null) {
							metaList = new ArrayList<>();
						}

						metaList.add(meta);
						grpMetas.put(groupId, metaList);
					}
				}
				if (loadVer) {
					setMergerVersion(list, grpMetas);
				}
				return list;
			}

		};

		return DB.query(DBRoute.meta, sqlBuilder, action);
	}

	/**
	 * Example: base X at version 3 and an extension with master X at version 5 give a total of 8,
	 * so X gets "<BOS runtime version>.8.<current time to the millisecond>". A listed row whose id
	 * is not a group key gets "". The timestamp makes repeated calls produce different strings for
	 * unchanged data.
	 */
	private static void setMergerVersion(List<BuildFormDesignMeta> list,
										 Map<String, List<BuildFormDesignMeta>> grpMetas) {
		if (list == null || grpMetas == null) {
			return;
		}

		Map<String, String> verMap = new HashMap<>(16);
		Iterator<Entry<String, List<BuildFormDesignMeta>>> it = grpMetas.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, List<BuildFormDesignMeta>> entry = it.next();
			String groupId = entry.getKey();
			List<BuildFormDesignMeta> metaList = entry.getValue();
			if (metaList == null) {
				continue;
			}

			// AtomicLong lets the lambda add to a running total; the versions are simply summed.
			AtomicLong totalVer = new AtomicLong();

			metaList.forEach(meta -> {
				long ver = meta.getVersion();
				totalVer.addAndGet(ver);
			});

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
			String mergerVer = String.format("%s.%s.%s", BOSRuntime.getVersion(), totalVer, sdf.format(new Date()));
			verMap.put(groupId, mergerVer);
		}

		list.forEach(meta -> {
			String id = meta.getId();
			String megerVer = verMap.get(id) == null ? "" : verMap.get(id);
			meta.setMergeVersion(megerVer);
		});
	}

	/**
	 * Resolves the table name with both the strategy and appGroup.
	 */
	private String getGrayTableName(String tabName) {
		return UpgradeHelper.getTableName(tabName, this.upgradeStrategy, this.appGroup);
	}


	/**
	 * Deletes the form rows for the number and for its "_mob" variant, then the entity row for the
	 * number, all in one new transaction.
	 */
	private void delRuntimeMetaByNumber(String number) {
		try (TraceSpan span = Tracer.create(METABUILDER, "delRuntimeMetaByNumber");) {
			try (TXHandle h = TX.requiresNew("delRuntimeMetaByNumber");) {
				String sql = String.format("delete from %s where fnumber=?",
						new Object[]{getGrayTableName("t_meta_form")});
				SqlParameter[] params = new SqlParameter[1];
				params[0] = new SqlParameter(FNUMBER, Types.VARCHAR, number);
				DB.execute(DBRoute.meta, sql, params);
				params = new SqlParameter[1];
				params[0] = new SqlParameter(FNUMBER, Types.VARCHAR, number + "_mob");
				DB.execute(DBRoute.meta, sql, params);
				sql = String.format("delete from %s where fnumber=?",
						new Object[]{getGrayTableName("t_meta_entity")});
				params = new SqlParameter[1];
				params[0] = new SqlParameter(FNUMBER, Types.VARCHAR, number);
				DB.execute(DBRoute.meta, sql, params);
			}
		}
	}

	/**
	 * 清理指定单据的子单据的元数据
	 *
	 * @param formIds 需清理单据id集合
	 */
	private void clearSubRuntimeMeta(List<String> formIds) {
		// Expands formIds the way getRebuildFormDesignMeta does. Referencing forms (dev type "3")
		// are deleted from the runtime tables. Every other expanded form not in formIds is rebuilt
		// one by one, and a failed rebuild is logged so the rest still run. Caches of all expanded
		// forms are cleared last.
		List<BuildFormDesignMeta> formDesignMetas = getRebuildFormDesignMeta(formIds);
		List<String> delFormIds = new ArrayList<>();
		for (int i = 0; i < formDesignMetas.size(); i++) {
			BuildFormDesignMeta meta = formDesignMetas.get(i);
			if (meta.getDevType().compareTo("3") == 0) {
				delFormIds.add(meta.getId());
			} else {
				if (formIds.contains(meta.getId())) {
					continue;
				}
				try {
					rebuildRuntimeMetaById(meta.getId());
				} catch (Exception e) {
					String stack = ExceptionUtils.getExceptionStackTraceMessage(e);
					logger.warn("重建子单据运行时出现了一些异常，ERR:" + stack);
				}
			}
		}

		delRuntimeMeta(delFormIds.toArray(new String[0]));
		clearCache(formDesignMetas);
	}

	public void clearAppCache(String appId, String appMasterId) {
		// The master id, when given, is used for the app-number lookup and the runtime cache
		// field, while the design field and bizapp entity cache always use appId. Example for
		// account 100 and app X: field "Design-AppMetadata-100-X" is removed under key
		// "AppMetadata_<appGroup>_100".
		String id = appMasterId;
		if (StringUtils.isBlank(id)) {
			id = appId;
		}
		AppDesignMetaReader amr = new AppDesignMetaReader();
		amr.setAppGroup(this.appGroup);
		amr.setUpgradeStrategy(this.upgradeStrategy);
		String appNumber = amr.getAppNumberById(id);
		String accountId = CacheKeyUtil.getAcctId();

		String prefixRuntime = RUNTIME_APP_META_DATA_ + accountId + "-";
		String prefixDesign = DESIGN_APP_META_DATA_ + accountId + "-";
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
				APP_META_DATA, new DistributeCacheHAPolicy());
		String portalAllAppkey = RUNTIME_APP_META_DATA_ + accountId + "-portalapp";
		//清理缓存
		DataEntityCacheManager appCacheManager = new DataEntityCacheManager(T_META_BIZAPP);
		appCacheManager.removeByPrimaryKey(new Object[]{appId});

		String cacheKey = getCacheKey(APP_META_DATA, accountId);

		cache.remove(cacheKey, prefixDesign + appId);
		cache.remove(cacheKey, portalAllAppkey);

		if (StringUtils.isNotEmpty(appMasterId)) {
			cache.remove(cacheKey, prefixRuntime + appMasterId);
		} else {
			cache.remove(cacheKey, prefixRuntime + appId);
		}

		// Per-app distributed and local caches are cleared only when an app number was found.
		if (StringUtils.isNotEmpty(appNumber)) {
			MetaCacheUtils.removeAppmetaDistributeCache(this.appGroup, appNumber);
			AppMetadataCache.removeAppmetaLocalCache(appNumber);
		}

		AppMetadataCache.removeCache();
		// amr本身就含有缓存，必须最后执行。
		amr.removeAppNumberAndIdCache(appId, appNumber);
	}

	public void cleanAllAppMetadataCache() {
		// Drops the account's whole cache key at once, then the per-app distributed and local
		// caches for every app number the reader returns.
		String accountId = CacheKeyUtil.getAcctId();

		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
				APP_META_DATA, new DistributeCacheHAPolicy());
		cache.remove(getCacheKey(APP_META_DATA, accountId));

		AppDesignMetaReader amr = new AppDesignMetaReader();
		amr.setAppGroup(this.appGroup);
		Map<String, String> apps = amr.getAllOriAppNumbers();
		if (apps != null && apps.size() > 0) {
			String[] numbers = apps.values().<String>toArray(new String[apps.size()]);
			for (int i = 0; i < numbers.length; i++) {
				MetaCacheUtils.removeAppmetaDistributeCache(this.appGroup, numbers[i]);
			}
			AppMetadataCache.removeAppmetaLocalCache(numbers);
			logger.info("MetaRebuilder.cleanAllAppMetadataCache: appGroup={}, numbers={}", this.appGroup, numbers);
		}

		AppMetadataCache.removeCache();
		// amr本身就含有缓存，必须最后执行。
		amr.cleanAllAppNumberAndIdCache();
	}

	/**
	 * 清理单据的缓存
	 */
	public void clearCache(List<BuildFormDesignMeta> metas) {
		// Always uses GrayUpgradeMetaCacheClean with this appGroup, whatever the strategy;
		// clearCacheByStrategy is the strategy-aware variant.
		MetaCacheClean metaCacheClean = new GrayUpgradeMetaCacheClean(this.appGroup);
		metaCacheClean.clearCache(metas);
	}

	/**
	 * 根据不同的升级策略清理不同的缓存
	 */
	protected void clearCacheByStrategy(List<BuildFormDesignMeta> metas) {
		MetaCacheClean metaCacheClean;
		// GRAY casts the strategy to GrayUpgradeStrategy and takes the group from it rather than
		// from this.appGroup.
		switch (this.upgradeStrategy.getUpgradeType()) {
			case GRAY:
				String appGroup = ((GrayUpgradeStrategy) this.upgradeStrategy).getAppGroup();
				metaCacheClean = new GrayUpgradeMetaCacheClean(appGroup);
				break;
			case PRE_UPGRADE:
				metaCacheClean = new PreUpgradeMetaCacheClean();
				break;
			default:
				metaCacheClean = new MetaCacheClean();
		}
		metaCacheClean.clearCache(metas);
	}

	private String getNumberById(String id) {
		// A blank number from the configured reader is retried with an unconfigured reader, but
		// only when isGray() is true.
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(this.appGroup);
		reader.setUpgradeStrategy(upgradeStrategy);
		String number = reader.getNumberById(id);
		// 对灰度规则进行兼容带切换灰度规则了，得到的数据还是空，要重新读取默认规则的数据
		if (StringUtils.isBlank(number) && isGray()) {
			reader = new MetadataReader();
			number = reader.getNumberById(id);
		}
		return number;
	}

	private String getIdByNumber(String id, MetaCategory category) {
		// The first argument holds a number, not an id; a blank result gets the same gray retry.
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(this.appGroup);
		reader.setUpgradeStrategy(this.upgradeStrategy);
		String formId = reader.loadIdByNumber(id, category);

		if (StringUtils.isBlank(formId) && isGray()) {
			reader = new MetadataReader();
			formId = reader.loadIdByNumber(id, category);
		}
		return formId;
	}

	private boolean isGray() {
		// Null, blank and "defaultGroup" all count as not gray.
		return StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup);
	}

	private String getCacheKey(String key, String number) {
		// Example: key "AppMetadata", group "g1" and number "100" give "AppMetadata_g1_100"; a
		// null group appears as "null".
		return String.format("%s_%s_%s", key, this.appGroup, number);
	}

	/*
	 * 返回按升级策略和灰度分组替换了表名的实体类型
	 */
	private IDataEntityType getDataEntityType(Class<?> cls) {
		// Returns the shared type only when not gray and the strategy is null. Otherwise it clones
		// the type so the alias change leaves the shared one untouched, and a clone failure is
		// wrapped in a KDException.
		IDataEntityType dataEntityType = OrmUtils.getDataEntityType(cls);
		if (!isGray() && upgradeStrategy == null) {
			return dataEntityType;
		}
		IDataEntityType det;
		try {
			det = (IDataEntityType) dataEntityType.clone();
		} catch (CloneNotSupportedException e) {
			throw new KDException(e, BosErrorCode.bOS, new Object[]{e.getMessage()});
		}
		det.setAlias(UpgradeHelper.getTableName(det.getAlias(), upgradeStrategy, appGroup));
		return det;
	}
}
