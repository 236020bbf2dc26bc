/*
 * Saves form and entity metadata and rebuilds what depends on it. The design-time save keeps the
 * page-to-script and layout-to-business-object relation tables in step. The runtime save resolves
 * the form and the entity it is bound to, builds their runtime metadata, and writes it in one new
 * transaction along with reference types, entity-info rows, table-info rows and the ISV sign. It
 * then clears caches and creates tables, link-tracking tables and indexes. The instance keeps
 * state between calls: the last form and entity, build errors, whether extensions exist, and the
 * app group and upgrade strategy that redirect every table and type to its gray variant.
 */
package kd.bos.metadata.dao;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.basedata.cache.BaseDataCtrlCacheMrg;
import kd.bos.basedata.query.BillTypeQueryHelper;
import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.data.PkSnapshotFactory;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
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
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ObjectTypeRef;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.isv.ISVService;
import kd.bos.isv.MetaSignService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.impl.ElasticFieldSync;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.PublishAppMeta;
import kd.bos.metadata.botp.EntityTableInfo;
import kd.bos.metadata.deploy.DeployScriptBinder;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.CtLinkSetItem;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.JsonSubEntryEntity;
import kd.bos.metadata.entity.LinkEntryEntity;
import kd.bos.metadata.entity.LinkSetItem;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.NameVersionEntryEntity;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.metadata.report.IReportEntity;
import kd.bos.metadata.upgrade.StandUpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeType;
import kd.bos.monitor.sdk.KDCounter;
import kd.bos.service.ServiceFactory;
import kd.bos.util.ExceptionUtils;
import kd.bos.xdb.mservice.ShardingMetadataService;

public class FormmetaDaoPlugin implements IMetadataDaoPlugIn {

	private static final Log LOGGER = LogFactory.getLog(FormmetaDaoPlugin.class);
	/**
	 * ISV value written into extension nodes whose FISV is blank. hasExtMeta compares against it
	 * case-insensitively and does not count rows carrying it as extensions.
	 */
	private static final String KING_DEE = "kingdee";
	private static final String DENTITY_ID = "dentityid";
	private static final String FDENTITY_ID = ":FDENTITYID";
	private static final String DELETE_FROM = "delete from ";
	private static final String SLECT_SQL = "select fid from ";
	private static final String WHERE_SQL = " where fid = ?";
	private static final String BOS_METADATA = "bos-metadata";

	/**
	 * Accumulates build errors across calls on this instance and is not cleared here.
	 * getBuildErrors returns this list, and hasBuildError scans it to decide whether a runtime
	 * save is abandoned.
	 */
	private final List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
	/**
	 * Entity metadata from the last schemaBuilder call. rebuildAndSchemaBuild and
	 * builderSchemaAfterSave read it, so they depend on schemaBuilder having run first.
	 */
	private EntityMetadata entireEntityMeta;
	/**
	 * Receives hook calls at fixed points of the runtime save: before the form is re-read, before
	 * the transaction work starts, and just before the transaction ends.
	 */
	private final MsMetadataDaoFacade facade = new MsMetadataDaoFacade();
	/**
	 * Form from the latest saveRuntimeMeta, or from setFormMetaData. isKingdeeIsv dereferences it
	 * without a null check, so schema steps that reach that method need it set.
	 */
	private FormMetadata formMetaData;
	/**
	 * Refreshed after every successful runtime save. When it is true, builderSchemaAfterSave skips
	 * the full table build.
	 */
	private boolean hasExtMeta = false;
	/**
	 * App group used for gray upgrades. A blank value or "defaultGroup" means the instance is not
	 * gray (see isGray); any other value redirects table and type names through UpgradeHelper.
	 */
	private String appGroup;
	/**
	 * Passed to the build context, the version manager, the metadata reader, the sign service and
	 * all gray name lookups. When it is null, saveRuntimeMeta leaves the context's own strategy in
	 * place.
	 */
	private UpgradeStrategy upgradeStrategy = new StandUpgradeStrategy();
	/**
	 * Lazily built gray copy of mainEntityInfoType, cached for the life of the instance. appGroup
	 * and upgradeStrategy must therefore be set before its first use, because later changes do not
	 * reach it.
	 */
	private DynamicObjectType grayMainEntityInfoType;

	public String getAppGroup() {
		return this.appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	public UpgradeStrategy getUpgradeStrategy() {
		return this.upgradeStrategy;
	}

	public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
		this.upgradeStrategy = upgradeStrategy;
	}

	/**
	 * JSON definition of the entity-info type. It maps T_META_MAINENTITYINFO columns (id as
	 * primary key, design entity id, table and key-field names, capability flags) and a locale
	 * sub-table T_META_MAINENTITYINFO_L that holds the multi-language name.
	 */
	private static final String strMainEntityInfo = "{\"_Type_\":\"BillEntityType\",\"Alias\":\"T_META_MAINENTITYINFO\",\"DBRouteKey\":\"sys.meta\",\"DisplayName\":{\"zh_CN\":\"实体信息\"},\"Properties\":[{\"_Type_\":\"VarcharProp\",\"Alias\":\"FId\",\"PrimaryKey\":true,\"Name\":\"id\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FDEntityId\",\"DisplayName\":{\"zh_CN\":\"单据设计时实体Id\"},\"Name\":\"dentityid\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FTableName\",\"DisplayName\":{\"zh_CN\":\"主表格\"},\"Name\":\"tablename\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FPKFieldName\",\"DisplayName\":{\"zh_CN\":\"主键字段名\"},\"Name\":\"pkfieldname\"},{\"_Type_\":\"IntegerProp\",\"Alias\":\"FPKFieldType\",\"DisplayName\":{\"zh_CN\":\"主键字段类型\"},\"Name\":\"pkfieldtype\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FNumberFieldKey\",\"DisplayName\":{\"zh_CN\":\"编号字段标识\"},\"Name\":\"numberfieldkey\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FNameFieldKey\",\"DisplayName\":{\"zh_CN\":\"名称字段标识\"},\"Name\":\"namefieldkey\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"FNameIsLocale\",\"DisplayName\":{\"zh_CN\":\"名称是否多语言\"},\"Name\":\"nameislocale\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FMainOrgFieldKey\",\"DisplayName\":{\"zh_CN\":\"主组织字段标识\"},\"Name\":\"mainorgfieldkey\"},{\"DefValue\":{\"zh_CN\":null},\"_Type_\":\"MuliLangTextProp\",\"DisplayName\":{\"zh_CN\":\"名称\"},\"Name\":\"name\"},{\"_Type_\":\"DynamicLocaleProperty\",\"ItemType\":{\"_Type_\":\"DynamicObjectType\",\"Alias\":\"T_META_MAINENTITYINFO_L\",\"DBRouteKey\":\"\",\"Properties\":[{\"_Type_\":\"VarcharProp\",\"Alias\":\"FPkId\",\"PrimaryKey\":true,\"Name\":\"PkId\"},{\"_Type_\":\"VarcharProp\",\"Alias\":\"FLocaleId\",\"Name\":\"LocaleId\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FName\",\"Name\":\"name\"}],\"ExtendName\":\"Locale\",\"Name\":\"Locale\"},\"Name\":\"MultiLanguageText\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FMODELTYPE\",\"DisplayName\":{\"zh_CN\":\"领域模型类型\"},\"Name\":\"modeltype\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FBIZAPPID\",\"DisplayName\":{\"zh_CN\":\"应用Id\"},\"Name\":\"bizappid\"},{\"_Type_\":\"TextProp\",\"Alias\":\"FAPPID\",\"DisplayName\":{\"zh_CN\":\"应用number\"},\"Name\":\"appid\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fcodenumber\",\"DisplayName\":{\"zh_CN\":\"显示编码规则配置\"},\"Name\":\"codenumber\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fbilltype\",\"DisplayName\":{\"zh_CN\":\"启用单据类型\"},\"Name\":\"billtype\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fbotp\",\"DisplayName\":{\"zh_CN\":\"参与单据转换\"},\"Name\":\"botp\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fvoucher\",\"DisplayName\":{\"zh_CN\":\"参与凭证生成\"},\"Name\":\"voucher\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fistemplate\",\"DisplayName\":{\"zh_CN\":\"是否模板\"},\"Name\":\"istemplate\"},{\"DefValue\":true,\"_Type_\":\"BooleanProp\",\"Alias\":\"fisqinganalysis\",\"DisplayName\":{\"zh_CN\":\"支持轻分析\"},\"Name\":\"isqinganalysis\"},{\"DefValue\":true,\"_Type_\":\"BooleanProp\",\"Alias\":\"fenableimport\",\"DisplayName\":{\"zh_CN\":\"允许导入导出\"},\"Name\":\"enableimport\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"FNoSearchEnabled\",\"DisplayName\":{\"zh_CN\":\"支持按编码检索\"},\"Name\":\"nosearchenabled\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fisprint\",\"DisplayName\":{\"zh_CN\":\"支持打印\"},\"Name\":\"isprint\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fenablenameversion\",\"DisplayName\":{\"zh_CN\":\"支持名称版本化\"},\"Name\":\"enablenameversion\"}],\"ExtendName\":\"bos_entityinfo\",\"Name\":\"bos_entityinfo\"}";

	/**
	 * Parsed once per class. The save and delete paths go through the gray-adjusted copy from
	 * getMainEntityInfoType.
	 */
	private static final DynamicObjectType mainEntityInfoType = EntityItemTypes
			.fromJsonString(strMainEntityInfo);

	/**
	 * Incremented once per buildAndSaveRuntimeMeta call, before any build, so failed and abandoned
	 * builds are counted too.
	 */
	private static final KDCounter metaRebuildCounter = KDCounter.build("bos_metadata_rebuild_size",
			"Metadata Rebuild Size");

	/**
	 * Returns the entity-info type mapped to gray table names. The first call converts the shared
	 * type through getGrayDataEntityType and caches the result in the instance field.
	 */
	private DynamicObjectType getMainEntityInfoType() {
		if (this.grayMainEntityInfoType == null) {
			this.grayMainEntityInfoType = (DynamicObjectType) getGrayDataEntityType(mainEntityInfoType);
			// The locale child type carries its own alias, so it is renamed separately. Without
			// this step the multi-language rows would go to the non-gray locale table while the
			// main rows went to the gray one.
			IDataEntityType localeDet = ((DynamicLocaleProperty) this.grayMainEntityInfoType.getProperties()
					.get("MultiLanguageText")).getDynamicCollectionItemPropertyType();
			localeDet.setAlias(getGrayTableName(localeDet.getAlias()));
		}
		return this.grayMainEntityInfoType;
	}

	/**
	 * Clears the parent id of the top-level elements. For a form this covers its root layout items
	 * and, for bill forms, the list layout items. For an entity it covers the root entity items.
	 * Other metadata kinds are left untouched.
	 */
	public void clearRootChildenParentId(AbstractMetadata metadata) {
		if ((metadata instanceof FormMetadata)) {
			clearRootChildenParentId((FormMetadata) metadata);
		} else if ((metadata instanceof EntityMetadata)) {
			clearRootChildenParentId(((EntityMetadata) metadata).getRootEntity().getItems());
		}
	}

	/**
	 * createIndex is called before reading items on both the form and its list metadata. The
	 * bill-form branch covers list metadata only and ignores the mobile layouts.
	 */
	private void clearRootChildenParentId(FormMetadata metadata) {
		metadata.createIndex();
		clearRootChildenParentId(metadata.getRootAp().getItems());
		if ((metadata.getRootAp() instanceof BillFormAp)) {
			BillFormAp billFormAp = (BillFormAp) metadata.getRootAp();
			if (billFormAp.getListMeta() != null) {
				billFormAp.getListMeta().createIndex();
				clearRootChildenParentId(billFormAp.getListMeta().getRootAp().getItems());
			}
		}
	}

	/**
	 * Sets each element's parent id to the empty string. Nested children are not visited.
	 */
	private void clearRootChildenParentId(List<? extends AbstractElement> els) {
		for (AbstractElement el : els) {
			el.setParentId("");
		}
	}

	/**
	 * Marks design metadata as a template when ModelCloudUtil reports its business app as
	 * model-cloud. For entity metadata the root entity is flagged as well, so that later builds
	 * see the template state.
	 */
	public void setDesignMeta(AbstractMetadata abstractMetadata, DesignMeta designMeta) {
		if (ModelCloudUtil.isModalCloud(designMeta.getBizappId())) {
			designMeta.setTemplate(true);
			if ((abstractMetadata instanceof EntityMetadata)) {
				((EntityMetadata) abstractMetadata).getRootEntity().setTemplate(true);
			}
		}
	}

	/**
	 * Acts only on the first FormMetadata in the array; other entries are ignored, and nothing
	 * happens when there is no form. It refreshes the page-script relations, then records which
	 * business object a design-time layout was derived from.
	 */
	public void save(AbstractMetadata[] metadatas) {
		FormMetadata formMeta = null;
		for (AbstractMetadata metadata : metadatas) {
			if ((metadata instanceof FormMetadata)) {
				formMeta = (FormMetadata) metadata;
				break;
			}
		}
		if (formMeta == null) {
			return;
		}
		// getInheritPath must be non-null because contains is called on it. Relations are
		// refreshed unless the path holds both marker segments; a path holding only the first
		// marker still refreshes.
		String inheritPath = formMeta.getInheritPath();
		Boolean flag = Boolean.valueOf(true);
		if (inheritPath.contains("/Y1MTDFYI0H0")) {
			if (inheritPath.contains("/Y1PEU0BGY8S")) {
				flag = Boolean.valueOf(false);
			}
		}
		if (flag.booleanValue()) {
			updateRelationOfPageAndScript(formMeta);
		}
		// Applies only to a design-time form that is not its own entity, such as a layout bound to
		// another entity, and only when it names a source business object.
		if ((!formMeta.isRuntime()) && (!StringUtils.equals(formMeta.getId(), formMeta.getEntityId()))
				&& (StringUtils.isNotBlank(formMeta.getSrcBizObjId()))) {
			try {
				// The form's existing rows are deleted before the insert, so this path leaves one
				// relation row per form. afterReadMeta later reads that row back into srcBizObjId.
				SqlBuilder delBuilder = new SqlBuilder();
				delBuilder.append("DELETE FROM T_META_BIZOBJLAYOUTREL WHERE ", new Object[0]).appendIn("FFORMID",
						new String[] { formMeta.getId() });
				DB.execute(DBRoute.meta, delBuilder);

				String insertStr = "INSERT INTO T_META_BIZOBJLAYOUTREL (FID,FFORMID,FENTITYID,FCREATETIME) VALUES (?, ?, ?, ?) ";
				SqlParameter[] params = new SqlParameter[4];
				// The row id is a fresh global long id.
				params[0] = new SqlParameter(":FID", Types.VARCHAR, Long.valueOf(DB.genGlobalLongId()));
				params[1] = new SqlParameter(":FFORMID", Types.VARCHAR, formMeta.getId());
				params[2] = new SqlParameter(":FENTITYID", Types.VARCHAR, formMeta.getSrcBizObjId());
				params[3] = new SqlParameter(":FCREATETIME", Types.TIMESTAMP, new Date());

				DB.execute(DBRoute.meta, insertStr, params);

			} catch (Exception e) {
				LOGGER.error("save T_META_BIZOBJLAYOUTREL failed, formId: " + formMeta.getId(), e);
				throw new KDException(e, BosErrorCode.sQL,
						new Object[] { String.format("Error:%s", new Object[] { e.getMessage() }) });
			}
		}
	}

	/**
	 * Non-draft save, so build errors from both the form and the entity are collected into errors.
	 */
	public void saveRuntimeMeta(AbstractMetadata[] metadatas) {
		saveRuntimeMeta(false, metadatas);
	}

	/**
	 * Reports true when any collected error has LEVEL_ERROR. Errors at other levels do not stop the
	 * runtime save.
	 */
	private boolean hasBuildError() {
		for (ErrorInfo errorInfo : errors) {
			if (errorInfo.getLevel() == ErrorInfo.LEVEL_ERROR) {
				return true;
			}
		}
		return false;
	}

	protected void setFormMetaData(FormMetadata formMetaData) {
		this.formMetaData = formMetaData;
	}

	/**
	 * Resolves the form to rebuild from the array. It switches to the master form for extensions,
	 * re-reads design metadata when a runtime copy was not passed, loads and binds the entity, and
	 * then hands off to buildAndSaveRuntimeMeta. Returns silently when the array holds no form.
	 */
	public void saveRuntimeMeta(boolean isDraft, AbstractMetadata[] metadatas) {
		FormMetadata formMeta = null;
		// One shared build context carries the app group and upgrade strategy into the form and
		// entity builds.
		MetaBuildContext context = new MetaBuildContext();
		if (StringUtils.isNotBlank(this.appGroup)) {
			context.setRebuildAppGroup(this.appGroup);
		}
		if (this.upgradeStrategy != null) {
			context.setUpgradeStrategy(this.upgradeStrategy);
		}
		// Context is set on each element until the first form is found. Entries after that form
		// get no context, because the loop stops there.
		for (AbstractMetadata metadata : metadatas) {
			metadata.setBuildContext(context);
			if ((metadata instanceof FormMetadata)) {
				formMeta = (FormMetadata) metadata;
				this.formMetaData = ((FormMetadata) metadata);
				break;
			}
		}
		if (formMeta == null) {
			return;
		}
		// The hook runs on the form as passed in, before any re-read below replaces formMeta.
		beforeSaveRuntimemeta(formMeta);
		String formId = formMeta.getId();
		// For dev type "2" the rebuild targets the master form id. Runtime is forced off so the
		// master's metadata is read fresh by readRuntimeMeta.
		if ("2".equals(formMeta.getDevType())) {
			formId = formMeta.getMasterId();
			formMeta.setRuntime(false);
		}
		// readRuntimeMeta can return null, for example when no row is found after the gray
		// fallback. That case aborts with a business exception naming the form id.
		if (!formMeta.isRuntime()) {
			formMeta = (FormMetadata) readRuntimeMeta(formId, MetaCategory.Form);
			if (formMeta == null) {
				throw new KDBizException(String.format(ResManager.loadKDString("表单(%s)不存在，可能已被删除。",
						"FormmetaDaoPlugin_2", "bos-metadata", new Object[0]), new Object[] { formId }));
			}
		}
		EntityMetadata entityMeta = formMeta.getEntityMetadata();
		// The entity is re-read when the form carries none or carries a different one. A missing
		// entity aborts with a business exception naming both ids.
		if (StringUtils.isNotBlank(formMeta.getEntityId())) {
			if ((entityMeta == null) || (!formMeta.getEntityId().equals(entityMeta.getId()))) {
				entityMeta = (EntityMetadata) readRuntimeMeta(formMeta.getEntityId(), MetaCategory.Entity);
			}
			if (entityMeta == null) {
				throw new KDBizException(String.format(ResManager.loadKDString(
						"表单(%1$s)绑定的实体(%2$s)不存在，可能已被删除。", "FormmetaDaoPlugin_0", "bos-metadata", new Object[0]),
						new Object[] { formId, formMeta.getEntityId() }));
			}

			// The key stored for this entity before the save, e.g. "old_bill" when the entity's
			// key is being renamed to "new_bill". It lets later steps find and replace rows
			// written under the previous key.
			String oldKey = readOldMainEntityNumber(entityMeta);
			if (StringUtils.isBlank(oldKey)) {
				oldKey = entityMeta.getKey();
			}
			entityMeta.setOldKey(oldKey);
			formMeta.bindEntityMetadata(entityMeta);
			entityMeta.setBuildContext(context);
		}
		buildAndSaveRuntimeMeta(isDraft, formMeta, formId, entityMeta);
	}

	protected void beforeSaveRuntimemeta(FormMetadata formMeta) {
		this.facade.beforeSaveRuntimeMeta(this, formMeta);
	}

	protected void afterSaveRuntimemeta(FormMetadata formMeta) {
		this.facade.afterSaveRuntimeMeta(this, formMeta);
	}

	/**
	 * Builds runtime metadata and writes it atomically. Subclass hooks run in the order
	 * beforeTransaction, beginTransaction, endTransaction inside the transaction, and
	 * afterTransaction after it. Cache clearing and schema building follow only after the
	 * transaction has committed. A LEVEL_ERROR build error stops the method before anything is
	 * written.
	 */
	protected void buildAndSaveRuntimeMeta(boolean isDraft, FormMetadata formMeta, String formId,
			EntityMetadata entityMeta) {
		metaRebuildCounter.inc();

		this.facade.beforeBeforeTransaction(this, formMeta, entityMeta);
		String errSql = "";
		MetaVersionManager verManager = new MetaVersionManager();
		verManager.setAppGroup(this.appGroup);
		verManager.setUpgradeStrategy(this.upgradeStrategy);
		// The version manager supplies the version when it can. Otherwise the version is the
		// platform version concatenated with the formatted current time, so each rebuild gets a
		// distinct string.
		String runtimeVersion = verManager.buildRuntimeVersion(formId);
		if (runtimeVersion == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
			runtimeVersion = BOSRuntime.getVersion() + sdf.format(new Date());
		}
		List<RuntimeFormMeta> formRuntimeMetas = formMeta.buildRuntimeMetadata(runtimeVersion);
		// Draft saves drop build errors, so they can never be blocked by hasBuildError.
		if (!isDraft) {
			this.errors.addAll(formMeta.getBuildErrors());
		}

		List<RuntimeEntityMeta> entityRuntimeMetas = null;
		List<PermissionMeta> permmetas = null;
		List<PublishAppMeta> publishAppMetas = null;
		List<ObjectTypeRef> refObjectTypes = null;
		// Entity runtime metadata is built only when the entity id equals the form id, meaning the
		// form owns the entity. A layout bound to another entity rebuilds only its form part.
		if ((entityMeta != null) && (entityMeta.getId().equals(formMeta.getId()))) {
			entityRuntimeMetas = entityMeta.buildRuntimeMetadata(runtimeVersion);
			if (!isDraft) {
				this.errors.addAll(entityMeta.getBuildErrors());
			}
		}

		// Returning here writes nothing. The collected errors stay available through
		// getBuildErrors.
		if (hasBuildError()) {
			return;
		}
		if ((entityMeta != null) && (entityMeta.getId().equals(formMeta.getId()))) {
			// permmetas is used only to list permission ids in the error message if the
			// transaction fails.
			permmetas = entityMeta.buildPermissionMetas();
			refObjectTypes = entityMeta.buildObjectTypeRefs();
			publishAppMetas = entityMeta.buildPublishAppMetas();
		}
		beforeTransaction(formMeta, entityMeta);
		StringBuilder log_s = new StringBuilder();
		StringBuilder ids = new StringBuilder("PermissionMeta.ids:");
		// A new transaction, so these writes commit or roll back independently of the caller's
		// transaction.
		TXHandle txh = TX.requiresNew();
		Throwable e = null;
		try {
			try {
				beginTransaction(formMeta, entityMeta);

				// Each save first deletes the old runtime rows for the metadata id, then writes
				// the new ones; see saveRuntimeMetaToDB.
				saveRuntimeMetaToDB(formMeta, formRuntimeMetas.toArray(), RuntimeFormMeta.class);

				if (entityRuntimeMetas != null) {
					saveRuntimeMetaToDB(entityMeta, entityRuntimeMetas.toArray(), RuntimeEntityMeta.class);
					IDataEntityType refObjectType = getGrayDataEntityType(OrmUtils.getDataEntityType(ObjectTypeRef.class));
					// Reference types are removed by the old key before the new ones are saved.
					// After a key rename this still removes the rows written under the previous
					// key.
					deleteRefObjectType(refObjectType, entityMeta.getOldKey());
					if (refObjectTypes != null) {
						BusinessDataWriter.save(refObjectType, refObjectTypes.toArray());
					}
				}
				// Entity-info and per-table info rows are written only for an owning entity.
				// buildEntityInfos returns null for kinds it does not record.
				if ((entityMeta != null) && (entityMeta.getId().equals(formMeta.getId()))) {
					DynamicObject entityInfoObj = buildEntityInfos(entityMeta, log_s);
					List<EntityTableInfo> detailEntityInfos = buildDetailEntityInfos(entityMeta);
					if (entityInfoObj != null) {
						saveEntityInfo(entityInfoObj, detailEntityInfos, log_s);
					}
				}
				String isvSign = formMeta.getIsvSign();
				String formNumber = formMeta.getKey();
				MetaSignService metaSignSvr = new MetaSignService();
				metaSignSvr.setAppGroup(this.appGroup);

				// The sign service is told whether the strategy is in the pre-upgrade phase.
				boolean isPreUpgrade = (this.upgradeStrategy != null)
						&& (this.upgradeStrategy.getUpgradeType() == UpgradeType.PRE_UPGRADE);
				metaSignSvr.setPreUpgrade(isPreUpgrade);
				metaSignSvr.insertSign(formNumber, isvSign);

				this.facade.beforeEndTransaction(this, formMeta, entityMeta);
				endTransaction(formMeta, entityMeta);
			} catch (Throwable e1) {
				txh.markRollback();
				if ((e1 instanceof KDException)) {
					throw ((KDException) e1);
				}
				if ((e1 instanceof OrmException)) {
					throw ((OrmException) e1);
				}
				if (permmetas != null) {
					ids.append("  ----   after save:");
					for (PermissionMeta pm : permmetas) {
						ids.append(pm.getId()).append(",");
					}
					// A Throwable with a blank message that is an Exception contributes its stack
					// trace text instead, so the wrapped message is never empty of cause.
					if ((StringUtils.isBlank(e1.getMessage())) && ((e1 instanceof Exception))) {
						String msg = ExceptionUtils.getExceptionStackTraceMessage((Exception) e1);
						ids.append(msg);
					} else {
						ids.append(e1.getMessage());
					}
				}
				ids.append(log_s.toString());
				throw new KDException(e1, BosErrorCode.sQL,
						new Object[] { String.format("Error:%s. sql:%s", new Object[] { ids.toString(), errSql }) });
			}
		} catch (Throwable e1) {
			e = e1;
			throw e1;
		} finally {
			if (txh != null) {
				if (e != null) {
					try {
						txh.close();
					} catch (Throwable e1) {
						e.addSuppressed(e1);
					}
				} else {
					txh.close();
				}
			}
		}
		afterTransaction(formMeta, entityMeta);
		// Refreshed after commit. builderSchemaAfterSave reads this flag to decide on a full table
		// build.
		this.hasExtMeta = hasExtMeta(formMeta.getId());

		// Caches are cleared before schema work, so readers see the new runtime metadata even if
		// table creation fails later.
		clearCache(formMeta, entityMeta);

		rebuildAndSchemaBuild(formMeta, entityMeta);
	}

	/**
	 * Resets srcBizObjId to "" on every form read. For design-time layouts that are not their own
	 * entity, it then loads the value from T_META_BIZOBJLAYOUTREL; when several rows exist the
	 * last one read wins. Query failures are only logged.
	 */
	public void afterReadMeta(AbstractMetadata meta) {
		IMetadataDaoPlugIn.super.afterReadMeta(meta);
		if ((meta instanceof FormMetadata)) {
			((FormMetadata) meta).setSrcBizObjId("");
			if ((!meta.isRuntime()) && (!StringUtils.equals(meta.getId(), ((FormMetadata) meta).getEntityId()))) {
				try {
					SqlBuilder builder = new SqlBuilder();
					builder.append("select fentityId from T_META_BIZOBJLAYOUTREL where ", new Object[0]).appendIn(
							"fformid", new String[] { meta.getId() });
					DB.query(DBRoute.meta, builder, rs -> {
						while (rs.next()) {
							((FormMetadata) meta).setSrcBizObjId(rs.getString("fentityId"));
						}
						return null;
					});
				} catch (Exception e) {
					LOGGER.error("read T_META_BIZOBJLAYOUTREL failed, formId: " + meta.getId(), e);
				}
			}
		}
	}

	/**
	 * True when the current form has a null or blank ISV, or an ISV that ISVService says has a
	 * standard rule. formMetaData must already be set.
	 */
	private boolean isKingdeeIsv() {
		return (this.formMetaData.getIsv() == null)
				|| (StringUtils.isBlank(this.formMetaData.getIsv())) || (ISVService.hasStandardRule(this.formMetaData.getIsv()));
	}

	/**
	 * Uses the gray variant of the ORM type for claz. Old rows for the metadata id are removed
	 * before the new array is saved, so a rebuild replaces the previous set instead of adding to
	 * it.
	 */
	protected void saveRuntimeMetaToDB(AbstractMetadata metadata, Object[] runtimeMetas, Class<?> claz) {
		IDataEntityType runtimeMetaType = getGrayDataEntityType(OrmUtils.getDataEntityType(claz));
		deleteRuntimeMeta(runtimeMetaType, metadata.getId());
		BusinessDataWriter.save(runtimeMetaType, runtimeMetas);
	}

	/**
	 * Always clears with a fresh StandUpgradeStrategy, not the instance's strategy. The single
	 * descriptor from getBuildFomrDesignMeta identifies what to clear.
	 */
	protected void clearCache(FormMetadata formMeta, EntityMetadata entityMeta) {
		if (formMeta != null) {
			MetaRebuilder metaRebuilder = new MetaRebuilder(new StandUpgradeStrategy());
			metaRebuilder.clearCacheByStrategy(getBuildFomrDesignMeta(formMeta, entityMeta));
		}
	}

	/**
	 * Runs schemaBuilder, then creates base-data control tables for the entity that schemaBuilder
	 * stored. Ordering matters because buildBDCtrlTable reads entireEntityMeta, which
	 * schemaBuilder sets. The second step runs under a TX.notSupported handle.
	 */
	public void rebuildAndSchemaBuild(FormMetadata formMeta, EntityMetadata entityMeta) {
		schemaBuilder(formMeta, entityMeta);
		TXHandle txh = TX.notSupported();
		Throwable e = null;
		try {
			try {
				buildBDCtrlTable(this.entireEntityMeta);
			} catch (Throwable e1) {
				txh.markRollback();
				throw e1;
			}
		} catch (Throwable e1) {
			e = e1;
			throw e1;
		} finally {
			if (txh != null) {
				if (e != null) {
					try {
						txh.close();
					} catch (Throwable e1) {
						e.addSuppressed(e1);
					}
				} else {
					txh.close();
				}
			}
		}
	}

	/**
	 * For an owning entity, creates link-tracking tables, contract-link tables and base-data
	 * reference tables under a TX.notSupported handle. It then stores the entity for later steps,
	 * builds business tables depending on the ISV, creates name-version and JSON sub-entry
	 * structures, and syncs sharding config for the form key.
	 */
	protected void schemaBuilder(FormMetadata formMeta, EntityMetadata entityMeta) {
		if ((entityMeta != null) && (entityMeta.getId().equals(formMeta.getId()))) {
			TXHandle txh = TX.notSupported();
			Throwable e = null;
			try {
				try {
					buildLinkSetSchema(entityMeta);

					buildCtLinkSetSchema(entityMeta);

					buildRefTable(entityMeta);
				} catch (Throwable e1) {
					txh.markRollback();
					throw e1;
				}
			} catch (Throwable e1) {
				e = e1;
				throw e1;
			} finally {
				if (txh != null) {
					if (e != null) {
						try {
							txh.close();
						} catch (Throwable e1) {
							e.addSuppressed(e1);
						}
					} else {
						txh.close();
					}
				}
			}
		}
		// Set even when entityMeta is null or not owned by the form, so the steps after this line
		// may receive null; each of them returns early on null.
		this.entireEntityMeta = entityMeta;
		if ((this.formMetaData != null) && (this.formMetaData.getId().equals(this.formMetaData.getEntityId()))) {
			// Standard-rule ISVs get only extension tables, and only when some entity item is an
			// extension. Every other ISV gets the full table build here.
			if (isKingdeeIsv()) {
				boolean existExt = false;
				for (EntityItem<?> item : this.entireEntityMeta.getItems()) {
					if (item.isExt()) {
						existExt = true;
						break;
					}
				}
				if (existExt) {
					builderSchema(this.entireEntityMeta, true);
				}
			} else if (!isKingdeeIsv()) {
				builderSchema(this.entireEntityMeta, false);
			}
		}
		createNameVersionTable(this.entireEntityMeta);

		createJsonSubEntryText(this.entireEntityMeta);

		ShardingMetadataService shardingMetadataService = ShardingMetadataService.getInstance();
		// formMeta.getKey() is passed even for a layout whose entity differs from the form.
		shardingMetadataService.syncEntityXDBConfig(formMeta.getKey());
	}

	/**
	 * For base-data roots only, creates the use-register, exception, use-range and bitmap tables,
	 * then drops cached control data for the entity key. Any exception is logged and not rethrown,
	 * so the rebuild still counts as successful.
	 */
	private void buildBDCtrlTable(EntityMetadata entityMeta) {
		if ((entityMeta == null) || (!(entityMeta.getRootEntity() instanceof BaseEntity))) {
			return;
		}
		try {
			CreateBDUseRegTable createBDUseRegTable = new CreateBDUseRegTable();
			createBDUseRegTable.create(entityMeta);

			CreateBDExcTable createBDExcTable = new CreateBDExcTable();
			createBDExcTable.create(entityMeta);

			CreateBDUseRangeTable createBDUseRangeTable = new CreateBDUseRangeTable();
			createBDUseRangeTable.create(entityMeta);

			CreateBDBitMapTable createBDBitMapTable = new CreateBDBitMapTable();
			createBDBitMapTable.create(entityMeta);

			String entityID = entityMeta.getKey();
			// Cache entries are cleared by key prefix, so every cached variant for this entity
			// number goes.
			String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();

			BaseDataCtrlCacheMrg.clearCacheWithPrefix(type, entityID);

			BaseDataCtrlCache.clearWithPrefixBaseDataUseRange(entityID);
		} catch (Exception e) {
			LOGGER.error("基础资料重建元数据发生异常", e);
		}
	}

	/**
	 * Rewrites t_meta_scriptrelpage for this page from the script plugins found on the form layout
	 * and, for bill forms, on its list, mobile list and mobile layouts. The relation-page form
	 * itself is skipped.
	 */
	private void updateRelationOfPageAndScript(FormMetadata formMetadata) {
		FormAp formAp = formMetadata.getRootAp();
		if ("bos_devp_pagerelscript".equals(formAp.getKey())) {
			return;
		}
		// Keyed by plugin fpk, so a script used in several layouts yields one row. The last plugin
		// seen decides the enable flag.
		Map<String, Plugin> ksIds = new HashMap();
		addKSRefId(ksIds, formAp.getPlugins());
		if ((formAp instanceof BillFormAp)) {
			BillFormAp bfAp = (BillFormAp) formAp;
			FormMetadata meta = bfAp.getListMeta();
			List<Plugin> plugins;
			if (meta != null) {
				plugins = meta.getRootAp().getPlugins();
				addKSRefId(ksIds, plugins);
			}
			meta = bfAp.getMobListMeta();
			if (meta != null) {
				plugins = meta.getRootAp().getPlugins();
				addKSRefId(ksIds, plugins);
			}
			meta = bfAp.getMobMeta();
			if (meta != null) {
				plugins = meta.getRootAp().getPlugins();
				addKSRefId(ksIds, plugins);
			}
		}
		// Rows are deleted even when no script plugins remain, so removing every script from a
		// page clears its relations.
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter("FPAGEID", Types.VARCHAR, formMetadata.getId());
		String delSql = "delete from t_meta_scriptrelpage where fpageid = ?";
		DB.execute(DBRoute.meta, delSql, params);
		if (ksIds.size() == 0) {
			return;
		}
		// The target type is loaded from an XML entity definition on the classpath, not from
		// cached designer metadata.
		MainEntityType mainEntityType = EntityMetadataCache
				.getDataEntityType(DeployScriptBinder.class.getResource("/SystemEntity/ScriptRelPageEntity.xml"));
		DynamicObject[] newObject = new DynamicObject[ksIds.size()];
		int i = 0;
		for (Map.Entry<String, Plugin> entry : ksIds.entrySet()) {
			DynamicObject obj = new DynamicObject(mainEntityType);
			obj.set("id", Long.valueOf(DB.genGlobalLongId()));
			obj.set("pageid", formMetadata.getId());
			obj.set("scriptid", entry.getKey());
			obj.set("enable", entry.getValue().isEnabled() ? "1" : "0");
			newObject[i] = obj;
			i++;
		}
		BusinessDataWriter.save(mainEntityType, newObject);
	}

	/**
	 * Returns true when any extension row (FType '2') of this master form in the strategy's
	 * form-design table has a non-blank ISV different from the KING_DEE value. Rows with a blank
	 * or matching ISV are ignored.
	 */
	private boolean hasExtMeta(String formId) {
		String tableName = UpgradeHelper.getTableName("t_meta_formdesign", this.upgradeStrategy);
		String sql = String.format("SELECT Fisv from %s WHERE FType='2' and fmasterid = ? ", new Object[] { tableName });
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":fmasterid", Types.VARCHAR, formId);
		ResultSetHandler<Boolean> action = new ResultSetHandler() {
			public Boolean handle(ResultSet rs) throws Exception {
				boolean result = false;
				while (rs.next()) {
					String isv = rs.getString("Fisv");
					if ((StringUtils.isNotBlank(isv)) && (!"kingdee".equalsIgnoreCase(isv))) {
						result = true;
					}
				}
				return Boolean.valueOf(result);
			}
		};
		return DB.query(DBRoute.meta, sql, params, action).booleanValue();
	}

	/**
	 * Empty extension points that subclasses override. They are called in this order: before the
	 * transaction, at its start, at its end, and after commit.
	 */
	protected void beforeTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {
	}

	protected void beginTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {
	}

	protected void endTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {
	}

	protected void afterTransaction(FormMetadata formMeta, EntityMetadata entityMeta) {
	}

	/**
	 * Full table build for an owning entity with a standard-rule ISV and no foreign extensions. It
	 * relies on formMetaData, entireEntityMeta and hasExtMeta left by the last saveRuntimeMeta, so
	 * it must run after that call.
	 */
	public void builderSchemaAfterSave() {
		if ((this.formMetaData != null) && (this.formMetaData.getId().equals(this.formMetaData.getEntityId()))
				&& (isKingdeeIsv()) && (!this.hasExtMeta)) {
			builderSchema(this.entireEntityMeta, false);
		}
	}

	/**
	 * Loads enabled extension nodes for the masters in the tree. withoutIds is the caller's set
	 * and is extended here with every excluded id, so exclusions carry over between calls.
	 */
	public List<ExtMetadataNode> loadExtendNode(IDataEntityType designerMetaType, MetadataTree tree,
			Set<String> withoutIds) {
		Set<String> inTreeIds = new HashSet();
		inTreeIds.addAll(tree.getNodeIds());
		StringUtils.join(tree.getNodeIds().toArray(), "','");
		String tableName = designerMetaType.getAlias();

		boolean haveIsv = false;
		String sql = "SELECT FID, FMasterId, FParentId, FData, FENABLED, FVERSION from ";
		String name = designerMetaType.getName();
		// Only the form and entity designer types have FISV and FBizAppId columns, so only they
		// produce ISV-tagged nodes.
		if (("DesignFormMeta".equals(name)) || ("DesignEntityMeta".equals(name))) {
			sql = "SELECT FID, FBizAppId, FMasterId, FParentId, FData, FENABLED, FVERSION, FISV from ";
			haveIsv = true;
		}
		SqlBuilder sqlBuilder = new SqlBuilder();
		// Rows come in FInheritPath order, so a child is normally read after its parent and can
		// see whether the parent was excluded.
		sqlBuilder.append(sql, new Object[0]).append(tableName, new Object[0]).append(" WHERE ", new Object[0])
				.appendIn("FMasterId", tree.getNodeIds().toArray())
				.append(" and FType = '2' order by FInheritPath,fsubsysid", new Object[0]);
		boolean finalHaveIsv = haveIsv;
		ResultSetHandler<List<ExtMetadataNode>> action = new ResultSetHandler() {
			public List<ExtMetadataNode> handle(ResultSet rs) throws Exception {
				List<ExtMetadataNode> list = new ArrayList();
				while (rs.next()) {
					String bizAppId = null;
					String id = rs.getString("FId");
					String masterId = rs.getString("FMasterId");
					String parentId = rs.getString("FParentID");
					String enabled = rs.getString("FENABLED");
					String version = rs.getString("FVERSION");
					String isv = "";
					if (finalHaveIsv) {
						isv = rs.getString("FISV");
						if (StringUtils.isBlank(isv)) {
							isv = "kingdee";
						}
						bizAppId = rs.getString("FBizAppId");
					}
					// Ids already excluded or already in the tree are skipped. A child of an
					// excluded parent is excluded too. For example, if parent P is disabled ("0"),
					// P and then its child C both land in withoutIds and no node is returned for
					// either.
					if ((!withoutIds.contains(id)) && (!inTreeIds.contains(id))) {
						if (withoutIds.contains(parentId)) {
							withoutIds.add(id);
							continue;
						}
						if ("0".equals(enabled)) {
							withoutIds.add(id);
						} else {
							inTreeIds.add(id);
							ExtMetadataNode node = null;
							if (finalHaveIsv) {
								node = new ExtMetadataNode(masterId, id, parentId, rs.getString("FDATA"), isv);
								node.setBizAppId(bizAppId);
							} else {
								node = new ExtMetadataNode(masterId, id, parentId, rs.getString("FDATA"));
							}
							node.setVersion(version);
							list.add(node);
						}
					}
				}
				return list;
			}
		};
		// The route comes from the designer type's DB route key; a blank key falls back to the
		// meta route.
		return (List) DB.query(getDbRoute(designerMetaType), sqlBuilder, action);
	}

	private DBRoute getDbRoute(IDataEntityType metaType) {
		String dbRouteKey = metaType.getDBRouteKey();
		return StringUtils.isBlank(dbRouteKey) ? DBRoute.meta : DBRoute.of(dbRouteKey);
	}

	/**
	 * Collects plugins of type 1 keyed by fpk. A later plugin with the same fpk overwrites the
	 * earlier one.
	 */
	public void addKSRefId(Map<String, Plugin> ksIds, List<Plugin> list) {
		for (int i = 0; i < list.size(); i++) {
			Plugin plugin = list.get(i);
			if (1 == plugin.getType()) {
				ksIds.put(plugin.getFpk(), plugin);
			}
		}
	}

	/**
	 * Creates the tables of each entity of a bill-type root: extension tables when
	 * builderExtSchema is set, full tables otherwise. Returns true if any table was created.
	 * Non-bill roots and null metadata return false without touching the database.
	 */
	private Boolean builderSchema(EntityMetadata entityMetadata, boolean builderExtSchema) {
		if (entityMetadata == null) {
			return Boolean.valueOf(false);
		}
		if (!(entityMetadata.getRootEntity() instanceof BillEntity)) {
			return Boolean.valueOf(false);
		}
		boolean ret = false;
		AlterTableUtil util = new AlterTableUtil();
		List<Entity<?, ?>> entityList = entityMetadata.getEntitys();
		boolean useSharding = ShardingUtil.isUseSharding(entityMetadata);
		for (Entity<?, ?> entity : entityList) {
			boolean createResult = false;
			if (builderExtSchema) {
				createResult = util.createExtTable(entityMetadata, entity, useSharding, null);
			} else {
				createResult = util.createTable(entityMetadata, entity, useSharding, null);
			}
			if (createResult) {
				ret = true;
			}
		}
		// Only when something was created and the form's model type is "LogBillFormModel" are the
		// log ORM field mappings pushed to ElasticFieldSync.
		if ((ret) && (this.formMetaData != null) && (this.entireEntityMeta != null)
				&& ("LogBillFormModel".equals(this.formMetaData.getModelType()))) {
			ElasticFieldSync.update(this.formMetaData.getKey(),
					new LogORMEntityMetaContextBuilder(this.entireEntityMeta).build());
		}
		return Boolean.valueOf(ret);
	}

	/**
	 * Base-data roots with name versioning enabled get a table for the name-version entry entity
	 * that the root generates.
	 */
	private void createNameVersionTable(EntityMetadata entityMetadata) {
		if (entityMetadata == null) {
			return;
		}
		if ((entityMetadata.getRootEntity() instanceof BaseEntity)) {
			BaseEntity baseEntity = (BaseEntity) entityMetadata.getRootEntity();
			if (baseEntity.isEnableNameVersion()) {
				NameVersionEntryEntity entryEntity = baseEntity.createNameVersionEntryEntity();
				if (entryEntity != null) {
					AlterTableUtil util = new AlterTableUtil();
					boolean useSharding = ShardingUtil.isUseSharding(entityMetadata);
					util.createTable(entityMetadata, entryEntity, useSharding);
				}
			}
		}
	}

	/**
	 * Each JSON sub-entry entity adds its generated field to the entity metadata.
	 */
	private void createJsonSubEntryText(EntityMetadata entityMetadata) {
		if (entityMetadata == null) {
			return;
		}
		for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
			if ((entity instanceof JsonSubEntryEntity)) {
				((JsonSubEntryEntity) entity).genAddSubEntryField(entityMetadata);
			}
		}
	}

	/**
	 * For bill roots with a link set, creates the tracker tables on the bill's DB route and
	 * ensures two indexes on the tracker table. It also creates a table for each link-set item's
	 * entry entity. Returns true for any bill root, even without a link set.
	 */
	private Boolean buildLinkSetSchema(EntityMetadata entityMetadata) {
		if ((entityMetadata != null) && ((entityMetadata.getRootEntity() instanceof BillEntity))) {
			boolean useSharding = ShardingUtil.isUseSharding(entityMetadata);

			BillEntity billEntity = (BillEntity) entityMetadata.getRootEntity();
			if (billEntity.getLinkSet() != null) {
				AlterTableUtil util = new AlterTableUtil();
				EntityMetadata trackMeta = billEntity.getLinkSet().createTrackerMetadata();
				if (trackMeta != null) {
					trackMeta.getRootEntity().setdbRoute(entityMetadata.getRootEntity().getdbRoute());
					DBRoute dbRoute = new DBRoute(entityMetadata.getRootEntity().getdbRoute());
					String tcTableName = trackMeta.getRootEntity().getTableName().toUpperCase();
					for (Entity<?, ?> entity : trackMeta.getEntitys()) {
						// The bill's table name is passed along for the tracker tables.
						util.createTable(trackMeta, entity, useSharding, billEntity.getTableName());
					}
					if (StringUtils.isNotBlank(tcTableName)) {
						// The index name drops a leading "T_". For example, tracker table T_AB_TC
						// gives IDX_AB_TC_TBILL, and AB_TC gives the same name.
						String tbillidIndexName = "IDX_" + (StringUtils.startsWith(tcTableName, "T_")
								? tcTableName.substring(2) : tcTableName) + "_TBILL";

						String sqlTBillIdIndex = String.format(
								" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s ASC)",
								new Object[] { tbillidIndexName, tbillidIndexName, tcTableName, "FTBillId" });

						String tidIndexName = "IDX_" + (StringUtils.startsWith(tcTableName, "T_")
								? tcTableName.substring(2) : tcTableName) + "_TID";

						String sqlTEntryIdIndex = String.format(
								" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s ASC)",
								new Object[] { tidIndexName, tidIndexName, tcTableName, "FTId" });
						// Cheap check first, so the distributed lock is taken only when an index
						// is missing.
						if ((!DB.exitsIndex(dbRoute, tcTableName, tbillidIndexName))
								|| (!DB.exitsIndex(dbRoute, tcTableName, tidIndexName))) {
							// Lock keyed by table name, so concurrent rebuilds of the same bill do
							// not both create the index.
							DLock lock = DLock.create("bos/formmetadaoplugin/" + tcTableName);

							lock.fastMode();
							try {
								// The winner re-checks each index under the lock before creating
								// it. A node that loses the tryLock waits in lock() until the
								// holder finishes, then releases without creating anything.
								if (lock.tryLock()) {
									if (!DB.exitsIndex(dbRoute, tcTableName, tbillidIndexName)) {
										DB.execute(dbRoute, sqlTBillIdIndex);
									}
									if (!DB.exitsIndex(dbRoute, tcTableName, tidIndexName)) {
										DB.execute(dbRoute, sqlTEntryIdIndex);
									}
								} else {
									lock.lock();
								}
							} catch (Exception e) {
								LOGGER.error("create index failed on " + tcTableName, e);
							} finally {
								lock.unlock();
								lock.close();
							}
						}
					}
				}
				for (LinkSetItem linkSetItem : billEntity.getLinkSet().getItems()) {
					LinkEntryEntity linkEntryEntity = linkSetItem.createLinkEntryEntity(entityMetadata);
					if (linkEntryEntity != null) {
						util.createTable(entityMetadata, linkEntryEntity, useSharding, null);
					}
				}
			}
			return Boolean.valueOf(true);
		}
		return Boolean.valueOf(false);
	}

	/**
	 * Same scheme as buildLinkSetSchema for the contract link set: a contract tracker table with
	 * TBILL and TID indexes. Each complete item then gets its own link-tracker table through
	 * buildCtLkSetSchema.
	 */
	private Boolean buildCtLinkSetSchema(EntityMetadata entityMetadata) {
		if ((entityMetadata != null) && ((entityMetadata.getRootEntity() instanceof BillEntity))) {
			boolean useSharding = ShardingUtil.isUseSharding(entityMetadata);

			BillEntity billEntity = (BillEntity) entityMetadata.getRootEntity();
			if (billEntity.getCtLinkSet() != null) {
				AlterTableUtil util = new AlterTableUtil();
				EntityMetadata trackMeta = billEntity.getCtLinkSet().createCtTrackerMetadata();
				if (trackMeta != null) {
					trackMeta.getRootEntity().setdbRoute(entityMetadata.getRootEntity().getdbRoute());
					DBRoute dbRoute = new DBRoute(entityMetadata.getRootEntity().getdbRoute());
					String tcTableName = trackMeta.getRootEntity().getTableName().toUpperCase();
					for (Entity<?, ?> entity : trackMeta.getEntitys()) {
						util.createTable(trackMeta, entity, useSharding, billEntity.getTableName());
					}
					if (StringUtils.isNotBlank(tcTableName)) {
						String tbillidIndexName = "IDX_" + (StringUtils.startsWith(tcTableName, "T_")
								? tcTableName.substring(2) : tcTableName) + "_TBILL";

						String sqlTBillIdIndex = String.format(
								" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s ASC)",
								new Object[] { tbillidIndexName, tbillidIndexName, tcTableName, "FTBillId" });

						String tidIndexName = "IDX_" + (StringUtils.startsWith(tcTableName, "T_")
								? tcTableName.substring(2) : tcTableName) + "_TID";

						String sqlTEntryIdIndex = String.format(
								" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s ASC)",
								new Object[] { tidIndexName, tidIndexName, tcTableName, "FTId" });
						if ((!DB.exitsIndex(dbRoute, tcTableName, tbillidIndexName))
								|| (!DB.exitsIndex(dbRoute, tcTableName, tidIndexName))) {
							DLock lock = DLock.create("bos/formmetadaoplugin/" + tcTableName);

							lock.fastMode();
							try {
								if (lock.tryLock()) {
									if (!DB.exitsIndex(dbRoute, tcTableName, tbillidIndexName)) {
										DB.execute(dbRoute, sqlTBillIdIndex);
									}
									if (!DB.exitsIndex(dbRoute, tcTableName, tidIndexName)) {
										DB.execute(dbRoute, sqlTEntryIdIndex);
									}
								} else {
									lock.lock();
								}
							} catch (Exception e) {
								LOGGER.error("create index failed on " + tcTableName, e);
							} finally {
								lock.unlock();
								lock.close();
							}
						}
					}
				}
				// Items missing a table name or link entity key are skipped.
				for (CtLinkSetItem linkSetItem : billEntity.getCtLinkSet().getItems()) {
					if ((linkSetItem != null) && (linkSetItem.getCtTableName() != null)
							&& (linkSetItem.getCtLinkEntityKey() != null)) {
						buildCtLkSetSchema(linkSetItem.getCtTableName(), billEntity, entityMetadata, util, useSharding);
					}
				}
			}
			return Boolean.valueOf(true);
		}
		return Boolean.valueOf(false);
	}

	/**
	 * Creates the link-tracker table for one contract link item and ensures its TBILL and SBILL
	 * indexes under the same lock scheme. Returns true whether or not a tracker was produced.
	 */
	private boolean buildCtLkSetSchema(String tableName, BillEntity billEntity, EntityMetadata entityMetadata,
			AlterTableUtil util, boolean useSharding) {
		EntityMetadata lkTrackMeta = billEntity.getCtLinkSet().createLkTrackerMetadata(tableName);
		if (lkTrackMeta == null) {
			return true;
		}
		lkTrackMeta.getRootEntity().setdbRoute(entityMetadata.getRootEntity().getdbRoute());
		DBRoute dbRoute = new DBRoute(entityMetadata.getRootEntity().getdbRoute());
		// The parameter is overwritten with the generated tracker's table name in upper case. From
		// here on, index names and the lock key derive from that name, not from the item's.
		tableName = lkTrackMeta.getRootEntity().getTableName().toUpperCase();
		for (Entity<?, ?> entity : lkTrackMeta.getEntitys()) {
			util.createTable(lkTrackMeta, entity, useSharding, billEntity.getTableName());
		}
		if (StringUtils.isNotBlank(tableName)) {
			String tbillidIndexName = "IDX_"
					+ (StringUtils.startsWith(tableName, "T_") ? tableName.substring(2) : tableName) + "_TBILL";

			String sqlTBillIdIndex = String.format(
					" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s ASC)",
					new Object[] { tbillidIndexName, tbillidIndexName, tableName, "FTBillId" });

			String sbillIdIndexName = "IDX_"
					+ (StringUtils.startsWith(tableName, "T_") ? tableName.substring(2) : tableName) + "_SBILL";

			String sqlSBillIdIdIndex = String.format(
					" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s ASC)",
					new Object[] { sbillIdIndexName, sbillIdIndexName, tableName, "FSBillId" });
			if ((!DB.exitsIndex(dbRoute, tableName, tbillidIndexName))
					|| (!DB.exitsIndex(dbRoute, tableName, sbillIdIndexName))) {
				DLock lock = DLock.create("bos/formmetadaoplugin/" + tableName);

				lock.fastMode();
				try {
					if (lock.tryLock()) {
						if (!DB.exitsIndex(dbRoute, tableName, tbillidIndexName)) {
							DB.execute(dbRoute, sqlTBillIdIndex);
						}
						if (!DB.exitsIndex(dbRoute, tableName, sbillIdIndexName)) {
							DB.execute(dbRoute, sqlSBillIdIdIndex);
						}
					} else {
						lock.lock();
					}
				} catch (Exception e) {
					LOGGER.error("create index failed on " + tableName, e);
				} finally {
					lock.unlock();
					lock.close();
				}
			}
		}
		return true;
	}

	/**
	 * For base-data roots, describes the entity's DB route, table, key and primary key, and has
	 * BaseDataCheckRefrence create its reference table on that route.
	 */
	private boolean buildRefTable(EntityMetadata entityMetadata) {
		if ((entityMetadata == null) || (!(entityMetadata.getRootEntity() instanceof BaseEntity))) {
			return false;
		}
		BaseEntity rootEntity = (BaseEntity) entityMetadata.getRootEntity();
		BaseDataRefenceKey refKey = new BaseDataRefenceKey();
		refKey.setBaseDBRouteKey(entityMetadata.getDBRouteKey());
		refKey.setBaseEntityKey(rootEntity.getKey());
		refKey.setBaseTableName(rootEntity.getTableName());
		refKey.setBasePKFieldName(rootEntity.getPkFieldName());
		refKey.setBasePKFieldType(rootEntity.getPkType());
		BaseDataCheckRefrence chkRef = new BaseDataCheckRefrence();
		chkRef.createRefTable(new DBRoute(entityMetadata.getDBRouteKey()), refKey);
		return true;
	}

	/**
	 * Builds the entity-info row to save. It reuses the stored row when the key is unchanged and
	 * starts a new row keyed by the current key otherwise. Only bill, report and main entity roots
	 * qualify; the entity-info entity itself is skipped.
	 */
	private DynamicObject buildEntityInfos(EntityMetadata entityMetadata, StringBuilder log_s) {
		if ((!(entityMetadata.getRootEntity() instanceof BillEntity))
				&& (!(entityMetadata.getRootEntity() instanceof IReportEntity))
				&& (!(entityMetadata.getRootEntity() instanceof MainEntity))) {
			return null;
		}
		if (entityMetadata.getKey().equalsIgnoreCase("bos_entityinfo")) {
			return null;
		}
		DynamicObject entityInfoObj = null;
		// Old key falls back to the current key. For example, old key "a" with current key "a"
		// reloads and updates row "a", while old key "a" with current key "b" yields a new row
		// "b"; saveEntityInfo then deletes row "a".
		String oldKey = StringUtils.isBlank(entityMetadata.getOldKey()) ? entityMetadata.getKey()
				: entityMetadata.getOldKey();
		log_s.append("entityMetadata.getOldKey():").append(entityMetadata.getOldKey()).append(System.lineSeparator());
		log_s.append("entityMetadata.getKey():").append(entityMetadata.getKey()).append(System.lineSeparator());

		DynamicObjectType dt = getMainEntityInfoType();
		if (StringUtils.isNotBlank(oldKey)) {
			// Loaded through the gray type, so the lookup hits the same table the save will write.
			DynamicObject[] objs = BusinessDataReader.load(new Object[] { oldKey }, dt, Boolean.valueOf(false));
			log_s.append("objs is null:").append(objs.length == 0).append(System.lineSeparator());
			if ((objs != null) && (objs.length > 0)) {
				if (StringUtils.equalsIgnoreCase(entityMetadata.getKey(), oldKey)) {
					entityInfoObj = objs[0];
				} else {
					entityInfoObj = new DynamicObject(dt);
					entityInfoObj.set("id", entityMetadata.getKey());
				}
			}
		}
		if (entityInfoObj == null) {
			entityInfoObj = new DynamicObject(dt);
			entityInfoObj.set("id", entityMetadata.getKey());
		}
		if ((entityMetadata.getRootEntity() instanceof BillEntity)) {
			buildMainEntityInfo(entityMetadata, entityInfoObj);
		} else {
			buildOtherMainEntityInfo(entityMetadata, entityInfoObj);
		}
		return entityInfoObj;
	}

	/**
	 * Fills the entity-info row for non-bill roots. The primary-key field name is cleared and the
	 * table name is stored unchanged. The import flag is set only for query entities.
	 */
	private void buildOtherMainEntityInfo(EntityMetadata entityMetadata, DynamicObject entityInfoObj) {
		MainEntity rootEntity = entityMetadata.getRootEntity();
		ILocaleString name = entityInfoObj.getLocaleString("name");
		// Names are copied only for languages listed by getLangs; with no such language the name
		// stays as loaded.
		String[] langs = getLangs();
		for (String lang : langs) {
			name.setItem(lang, rootEntity.getName().get(lang));
		}
		entityInfoObj.set("name", name);
		entityInfoObj.set("modeltype", entityMetadata.getModelType());
		entityInfoObj.set("bizappid", entityMetadata.getBizappId());
		entityInfoObj.set("appid", entityMetadata.getOriginAppNumber());
		entityInfoObj.set("dentityid", entityMetadata.getId());
		entityInfoObj.set("tablename", rootEntity.getTableName());
		entityInfoObj.set("pkfieldname", null);
		entityInfoObj.set("pkfieldtype", rootEntity.getPkType());
		entityInfoObj.set("istemplate", Boolean.valueOf(rootEntity.isTemplate()));
		Field<?> orgField = entityMetadata.getFieldById(rootEntity.getMainOrg());
		if (orgField != null) {
			entityInfoObj.set("mainorgfieldkey", orgField.getKey());
		}
		if ((rootEntity instanceof QueryEntity)) {
			entityInfoObj.set("enableimport", Boolean.valueOf(rootEntity.getBusinessControl().isEnableImport()));
		}
	}

	/**
	 * Fills the entity-info row for bill roots from the business-control flags. Table and key
	 * field names are stored in lower case.
	 */
	private void buildMainEntityInfo(EntityMetadata entityMetadata, DynamicObject entityInfoObj) {
		BillEntity rootEntity = (BillEntity) entityMetadata.getRootEntity();
		ILocaleString name = entityInfoObj.getLocaleString("name");
		String[] langs = getLangs();
		for (String lang : langs) {
			name.setItem(lang, rootEntity.getName().get(lang));
		}
		entityInfoObj.set("name", name);
		entityInfoObj.set("modeltype", entityMetadata.getModelType());
		entityInfoObj.set("bizappid", entityMetadata.getBizappId());
		entityInfoObj.set("appid", entityMetadata.getOriginAppNumber());
		entityInfoObj.set("dentityid", entityMetadata.getId());
		entityInfoObj.set("tablename",
				rootEntity.getTableName() == null ? null : rootEntity.getTableName().toLowerCase());
		entityInfoObj.set("pkfieldname",
				rootEntity.getPkFieldName() == null ? null : rootEntity.getPkFieldName().toLowerCase());
		entityInfoObj.set("pkfieldtype", rootEntity.getPkType());
		entityInfoObj.set("codenumber", Boolean.valueOf(rootEntity.getBusinessControl().isCodeNumber()));
		entityInfoObj.set("billtype", Boolean.valueOf(rootEntity.getBusinessControl().isBillType()));
		entityInfoObj.set("botp", Boolean.valueOf(rootEntity.getBusinessControl().isBotp()));
		entityInfoObj.set("voucher", Boolean.valueOf(rootEntity.getBusinessControl().isVoucher()));
		entityInfoObj.set("nosearchenabled", Boolean.valueOf(rootEntity.getBusinessControl().isNoSearchEnabled()));
		entityInfoObj.set("istemplate", Boolean.valueOf(rootEntity.isTemplate()));
		entityInfoObj.set("isqinganalysis", Boolean.valueOf(rootEntity.getBusinessControl().isQingAnalysis()));
		entityInfoObj.set("enableimport", Boolean.valueOf(rootEntity.getBusinessControl().isEnableImport()));
		entityInfoObj.set("isprint", Boolean.valueOf(rootEntity.getBusinessControl().isIsprint()));
		Field<?> orgField = entityMetadata.getFieldById(rootEntity.getMainOrg());
		if (orgField != null) {
			entityInfoObj.set("mainorgfieldkey", orgField.getKey());
		}
		// Base-data roots take number and name keys from their configured fields and record name
		// versioning. nameislocale is set to true only when the name field is multi-language.
		if ((rootEntity instanceof BaseEntity)) {
			BaseEntity baseEntity = (BaseEntity) rootEntity;
			Field<?> numberField = entityMetadata.getFieldById(baseEntity.getNumberFieldId());
			if (numberField != null) {
				entityInfoObj.set("numberfieldkey", numberField.getKey().toLowerCase());
			}
			Field<?> nameField = entityMetadata.getFieldById(baseEntity.getNameFieldId());
			if (nameField != null) {
				entityInfoObj.set("namefieldkey", nameField.getKey().toLowerCase());
				if ((nameField instanceof MuliLangTextField)) {
					entityInfoObj.set("nameislocale", Boolean.valueOf(true));
				}
			}
			entityInfoObj.set("enablenameversion", Boolean.valueOf(baseEntity.isEnableNameVersion()));
		} else if (((rootEntity instanceof BillEntity)) && (StringUtils.isNotEmpty(rootEntity.getBillNo()))) {
			entityInfoObj.set("numberfieldkey", rootEntity.getBillNo().toLowerCase());
		}
	}

	/**
	 * Reads the per-table info rows stored under one entity number from the gray t_meta_entityinfo
	 * table. Returns an empty list when none exist.
	 */
	private List<EntityTableInfo> loadDetailEntityInfos(String entityNumber) {
		String selectSql = String.format(
				" select FENTRYID,FID,FSEQ,FMAINENTITYID,FENTITYID,FENTITYKEY,FTABLENAME,FTABLEID,FISDELETED from %s where FID = ? ",
				new Object[] { getGrayTableName("t_meta_entityinfo") });

		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FID", Types.VARCHAR, entityNumber);
		ResultSetHandler<List<EntityTableInfo>> action = rs -> {
			List<EntityTableInfo> list = new ArrayList(10);
			while (rs.next()) {
				EntityTableInfo tableInfo = new EntityTableInfo();
				tableInfo.setDeleted(rs.getBoolean("FISDELETED"));
				tableInfo.setTableid(rs.getLong("FTABLEID"));
				tableInfo.setTablename(rs.getString("FTABLENAME"));
				tableInfo.setEntitykey(rs.getString("FENTITYKEY"));
				tableInfo.setEntityid(rs.getString("FENTITYID"));
				tableInfo.setMainentityid(rs.getString("FMAINENTITYID"));
				tableInfo.setSeq(rs.getInt("FSEQ"));
				tableInfo.setId(rs.getString("FID"));
				tableInfo.setEntryid(rs.getString("FENTRYID"));
				list.add(tableInfo);
			}
			return list;
		};
		return (List) DB.query(DBRoute.meta, selectSql, params, action);
	}

	/**
	 * Reconciles stored table rows with the current entities that have a table. Each stored row is
	 * re-keyed to the current key and renumbered from 1. A row whose entity is gone is flagged
	 * deleted, and a matching row takes the current entity key and table. Entities left unmatched
	 * become new rows flagged for insert, with fresh entry ids and table ids.
	 */
	private List<EntityTableInfo> buildDetailEntityInfos(EntityMetadata entityMetadata) {
		Map<String, Entity<?, ?>> designEntitys = new HashMap(16);
		for (Entity<?, ?> designEntity : entityMetadata.getEntitys()) {
			// Entities without a table name get no table-info row at all.
			if (!StringUtils.isBlank(designEntity.getTableName())) {
				String entityId = designEntity.getId();
				designEntitys.put(entityId, designEntity);
			}
		}
		String oldKey = StringUtils.isBlank(entityMetadata.getOldKey()) ? entityMetadata.getKey()
				: entityMetadata.getOldKey();
		List<EntityTableInfo> infos = loadDetailEntityInfos(oldKey);
		int i = 1;
		for (EntityTableInfo info : infos) {
			info.setSeq(i++);
			String entityId = info.getEntityid();
			Entity<?, ?> designEntity = designEntitys.get(entityId);
			info.setId(entityMetadata.getKey());
			info.setMainentityid(entityMetadata.getId());
			if (designEntity == null) {
				info.setDeleted(true);
			} else {
				info.setEntitykey(designEntity.getKey());
				info.setTablename(designEntity.getTableName());
				info.setDeleted(false);
				// Removing matched entities leaves only those that still need a new row.
				designEntitys.remove(entityId);
			}
		}
		if (designEntitys.size() > 0) {
			String[] strIds = DB.genStringIds("t_meta_entityinfo", designEntitys.size());
			long[] longIds = getTableId(entityMetadata, designEntitys);
			int j = 0;
			for (Entity<?, ?> designEntity : designEntitys.values()) {
				EntityTableInfo newInfo = new EntityTableInfo();
				newInfo.setEntryid(strIds[j]);
				newInfo.setId(entityMetadata.getKey());
				newInfo.setSeq(i);
				newInfo.setMainentityid(entityMetadata.getId());
				newInfo.setEntityid(designEntity.getId());
				newInfo.setEntitykey(designEntity.getKey());
				newInfo.setTablename(designEntity.getTableName());
				newInfo.setTableid(longIds[j]);
				newInfo.setDeleted(false);
				newInfo.setInsert(true);
				infos.add(newInfo);
				j++;
				i++;
			}
		}
		return infos;
	}

	private long[] getTableId(EntityMetadata entityMetadata, Map<String, Entity<?, ?>> designEntitys) {
		// With system property t_meta_entityinfo.tableid.md5 set to true, table ids are derived
		// from a hash of key, entity id and sub-entity id, so every environment computes the same
		// id. Otherwise ids come from the database id generator.
		if (Boolean.getBoolean("t_meta_entityinfo.tableid.md5")) {
			long[] ids = new long[designEntitys.size()];
			int i = 0;
			for (Entity<?, ?> value : designEntitys.values()) {
				ids[(i++)] = getTableId(entityMetadata.getKey(), entityMetadata.getId(), value.getId());
			}
			return ids;
		}
		return DB.genLongIds("t_meta_entityinfo", designEntitys.size());
	}

	/**
	 * Takes the first 16 hex digits of the MD5 of the concatenated ids as a 64-bit value. Any
	 * leading digit of 8 or above gives a negative long; for example "8000000000000000" becomes
	 * Long.MIN_VALUE.
	 */
	private long getTableId(String number, String mainentityid, String entityid) {
		String s = stringToMD5(number + mainentityid + entityid).substring(0, 16);
		BigInteger bi = new BigInteger(s, 16);
		long result = bi.longValue();
		LOGGER.info("str2long: " + number + mainentityid + entityid + " : " + result);
		return result;
	}

	/**
	 * MD5 of the string's bytes in the platform default charset, rendered as unsigned hex through
	 * BigInteger with signum 1. A missing MD5 provider is rethrown as an unchecked exception.
	 */
	private String stringToMD5(String plainText) {
		byte[] secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("md5").digest(plainText.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(ResManager.loadKDString("没有这个md5算法！", "FormmetaDaoPlugin_1", "bos-metadata", new Object[0]),
					e);
		}
		String md5code = new BigInteger(1, secretBytes).toString(16);
		int i = 0;
		for (; i < 32 - md5code.length(); i++) {
			md5code = "0" + md5code;
		}
		return md5code;
	}

	/**
	 * Finds the key the entity-info table holds for this design entity id. It prefers a row whose
	 * FID equals the current key, then the first row found, then the current key itself. For
	 * example, rows ["x","y"] with current key "y" give "y"; rows ["x"] give "x"; no rows give the
	 * current key.
	 */
	protected String readOldMainEntityNumber(EntityMetadata entityMetadata) {
		String sql = String.format("select FID from %s where FDENTITYID = ? ",
				new Object[] { getMainEntityInfoType().getAlias() });

		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FDENTITYID", Types.VARCHAR, entityMetadata.getId());
		// This query goes through getMainEntityInfoType, so the first call here fixes the cached
		// gray type.
		String[] oldKeys = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<String[]>() {
			public String[] handle(ResultSet rs) throws Exception {
				List<String> sRet = new ArrayList();
				try {
					while (rs.next()) {
						sRet.add(rs.getString("FID"));
					}
				} catch (SQLException e) {
					throw new KDException(e, BosErrorCode.sQL,
							new Object[] { String.format("Error:%s", new Object[] { e.getMessage() }) });
				}
				return sRet.toArray(new String[sRet.size()]);
			}
		});
		String key = null;
		for (String oldKey : oldKeys) {
			if (StringUtils.equals(oldKey, entityMetadata.getKey())) {
				key = oldKey;
				break;
			}
		}
		if (StringUtils.isBlank(key)) {
			if (oldKeys.length > 0) {
				key = oldKeys[0];
			} else {
				key = entityMetadata.getKey();
			}
		}
		return key;
	}

	/**
	 * Writes one entity-info row and its table-info rows. Rows for the same design entity under
	 * other keys are deleted first, along with their locale rows. Stale locale rows are cleared
	 * for a new row, and entries elsewhere that hold the new table ids are removed. Then the main
	 * row, the table rows and new table-definition records are saved.
	 */
	private void saveEntityInfo(DynamicObject entityInfoObj, List<EntityTableInfo> detailEntityInfos,
			StringBuilder log_sb) {
		String log_entityId = entityInfoObj.getString("dentityid");

		String tableName = getGrayTableName("T_META_MAINENTITYINFO");
		String tableNameMulLang = getGrayTableName("T_META_MAINENTITYINFO_L");

		// Diagnostic query only: it appends every row for the design entity id to log_sb and
		// returns an empty list, so nothing later depends on it.
		String log_s = String.format("select FID, FDENTITYID from %s where FDENTITYID = ?", new Object[] { tableName });
		SqlParameter entityIdParam = new SqlParameter(":FDENTITYID", Types.VARCHAR, log_entityId);

		log_sb.append("entityinfo id:").append(entityInfoObj.getString("id")).append(System.lineSeparator());

		List<String> log_res = (List) DB.query(DBRoute.meta, log_s, new SqlParameter[] { entityIdParam },
				new ResultSetHandler<List<String>>() {
					public List<String> handle(ResultSet rs) throws Exception {
						List<String> log_sRet = new ArrayList();
						while (rs.next()) {
							log_sb.append(String.format("fid:%s, fentityid:%s; ",
									new Object[] { rs.getString("FID"), rs.getString("FDENTITYID") }));
						}
						return log_sRet;
					}
				});

		String sqlReadOldKeys = String.format("select FID from %s where FDENTITYID = ? and FId != ? ",
				new Object[] { tableName });

		SqlParameter[] paramsReadOldKeys = new SqlParameter[2];
		paramsReadOldKeys[0] = new SqlParameter(":FDENTITYID", Types.VARCHAR, entityInfoObj.getString("dentityid"));

		paramsReadOldKeys[1] = new SqlParameter(":FId", Types.VARCHAR, entityInfoObj.getString("id"));

		String[] oldKeys = DB.query(DBRoute.meta, sqlReadOldKeys, paramsReadOldKeys,
				new ResultSetHandler<String[]>() {
					public String[] handle(ResultSet rs) throws Exception {
						List<String> sRet = new ArrayList();
						try {
							while (rs.next()) {
								sRet.add(rs.getString("FID"));
							}
						} catch (SQLException e) {
							throw new KDException(e, BosErrorCode.sQL,
									new Object[] { String.format("Error:%s", new Object[] { e.getMessage() }) });
						}
						return sRet.toArray(new String[sRet.size()]);
					}
				});

		if ((oldKeys != null) && (oldKeys.length > 0)) {
			StringBuilder sqlDelMainEntity = new StringBuilder();
			StringBuilder sqlDelMulLang = new StringBuilder();
			// One placeholder per old key. For example, keys ["a","b"] give "delete from T where
			// FId in (?,?)" for both the main table and the locale table.
			sqlDelMainEntity.append(String.format("delete from %s where FId in (?", new Object[] { tableName }));
			sqlDelMulLang.append(String.format("delete from %s where FId in (?", new Object[] { tableNameMulLang }));
			List<SqlParameter> paramsDelMainEntity = new ArrayList(10);

			paramsDelMainEntity.add(new SqlParameter(":FId", Types.VARCHAR, oldKeys[0]));
			log_sb.append("oldKeys:");
			log_sb.append(oldKeys[0]);
			for (int i = 1; i < oldKeys.length; i++) {
				sqlDelMainEntity.append(",?");
				sqlDelMulLang.append(",?");
				paramsDelMainEntity.add(new SqlParameter(":FId" + i, Types.VARCHAR, oldKeys[i]));
				log_sb.append(",").append(oldKeys[i]);
			}
			sqlDelMainEntity.append(")");
			sqlDelMulLang.append(")");
			DB.execute(DBRoute.meta, sqlDelMainEntity.toString(),
					paramsDelMainEntity.toArray(new SqlParameter[paramsDelMainEntity.size()]));

			// The same parameter list serves both deletes because the locale table is matched on
			// the same FId values.
			DB.execute(DBRoute.meta, sqlDelMulLang.toString(),
					paramsDelMainEntity.toArray(new SqlParameter[paramsDelMainEntity.size()]));

			log_sb.append(System.lineSeparator()).append(sqlDelMainEntity.toString()).append(System.lineSeparator());
		}
		// A row not loaded from the database may still have locale rows under its id, so they are
		// removed before the save inserts new ones.
		if (!entityInfoObj.getDataEntityState().getFromDatabase()) {
			String sqlDelDulMulLang = String.format("delete from %s where FId = ?", new Object[] { tableNameMulLang });
			SqlParameter[] paramsDelDulMainEntity = new SqlParameter[1];
			paramsDelDulMainEntity[0] = new SqlParameter(":FId", Types.VARCHAR, entityInfoObj.getString("id"));
			DB.execute(DBRoute.meta, sqlDelDulMulLang, paramsDelDulMainEntity);
		}
		log_sb.append("tableIds:");
		List<Long> tableIds = new ArrayList(10);
		// Only rows flagged for insert bring new table ids that could clash with rows stored for
		// other keys.
		for (EntityTableInfo row : detailEntityInfos) {
			if (row.isInsert()) {
				Long tableId = Long.valueOf(row.getTableid());
				tableIds.add(tableId);
				log_sb.append(tableId).append(",");
			}
		}
		if (!tableIds.isEmpty()) {
			deleteDuplicateTableId(getGrayDataEntityType(OrmUtils.getDataEntityType(EntityTableInfo.class)),
					entityInfoObj.getString("dentityid"), entityInfoObj.getString("id"), tableIds);
			log_sb.append(System.lineSeparator()).append("deleteDuplicateTableId dentityid:")
					.append(entityInfoObj.getString("dentityid")).append("id:").append(entityInfoObj.getString("id"));
		}
		BusinessDataWriter.save(entityInfoObj.getDynamicObjectType(), new Object[] { entityInfoObj });

		DataEntityType entityInfoType = (DataEntityType) getGrayDataEntityType(
				OrmUtils.getDataEntityType(EntityTableInfo.class));

		// Rows that already exist get a primary-key snapshot before the save, so the writer treats
		// them as existing rows. New rows get none and are also passed to insertBotpTableRecord.
		List<EntityTableInfo> tableDefineDatas = new ArrayList();
		for (EntityTableInfo obj : detailEntityInfos) {
			if (!obj.isInsert()) {
				PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
				pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(entityInfoType, obj));
				entityInfoType.setPkSnapshot(obj, pkSnapshotSet);
			} else {
				tableDefineDatas.add(obj);
			}
		}
		BusinessDataWriter.save(entityInfoType, detailEntityInfos.toArray());

		insertBotpTableRecord(tableDefineDatas);
	}

	/**
	 * Inserts one t_botp_tabledefine record per new table row in a single batch. The creator is
	 * the request user, or 0 when there is no context or no user id. A non-numeric user id throws
	 * NumberFormatException.
	 */
	private void insertBotpTableRecord(List<EntityTableInfo> infos) {
		if (infos.isEmpty()) {
			return;
		}
		List<Object[]> params = new ArrayList(10);
		RequestContext rs = RequestContext.get();
		long userId = 0L;
		if ((rs != null) && (StringUtils.isNotBlank(rs.getUserId()))) {
			userId = Long.parseLong(rs.getUserId());
		}
		int i = 0;
		String[] strs = DB.genStringIds("t_botp_tabledefine", infos.size());
		for (EntityTableInfo info : infos) {
			SqlParameter[] value = new SqlParameter[7];
			value[0] = new SqlParameter(":FID", Types.VARCHAR, strs[i]);

			value[1] = new SqlParameter(":FMainEntityKey", Types.VARCHAR, info.getId());
			value[2] = new SqlParameter(":FEntryKey", Types.VARCHAR, info.getEntitykey());
			value[3] = new SqlParameter(":FTableName", Types.VARCHAR, info.getTablename());
			value[4] = new SqlParameter(":FTableId", Types.VARCHAR, Long.valueOf(info.getTableid()));
			value[5] = new SqlParameter(":FCreateTime", Types.TIMESTAMP, new Date());
			value[6] = new SqlParameter(":FCreateUserId", Types.BIGINT, Long.valueOf(userId));

			i++;

			params.add(value);
		}
		String strInsertSQL = "INSERT INTO t_botp_tabledefine (FID,FMainEntityKey,FEntryKey,FTableName,FTableId,FCreateTime,FCreateUserId)  VALUES (?, ?, ?, ?, ?, ?, ?) ";

		DB.executeBatch(DBRoute.meta, strInsertSQL, params);
	}

	/**
	 * Returns the instance's accumulated list whatever array is passed in.
	 */
	public List<ErrorInfo> getBuildErrors(AbstractMetadata[] metadatas) {
		return this.errors;
	}

	/**
	 * Removes the entity-info row for the form's number, marks its table rows deleted instead of
	 * removing them, deletes its bill types in a separate new transaction, and clears the related
	 * caches.
	 */
	public void delete(String id) {
		String billNumber = MetadataDao.getNumberById(id);

		List<EntityTableInfo> infos = loadDetailEntityInfos(billNumber);
		Object[] pkids = new Object[infos.size()];
		int i = 0;
		for (EntityTableInfo obj : infos) {
			obj.setDeleted(true);
			pkids[(i++)] = obj.getEntryid();
		}
		// Uses the gray-adjusted type, so this delete targets the same table the save writes.
		BusinessDataWriter.delete(getMainEntityInfoType(), new Object[] { billNumber });
		if (!infos.isEmpty()) {
			DataEntityType entityInfoType = (DataEntityType) getGrayDataEntityType(
					OrmUtils.getDataEntityType(EntityTableInfo.class));

			// Snapshots let update write the deleted flag to the existing rows.
			for (EntityTableInfo obj : infos) {
				PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
				pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(entityInfoType, obj));
				entityInfoType.setPkSnapshot(obj, pkSnapshotSet);
			}
			BusinessDataWriter.update(entityInfoType, infos.toArray());
		}
		TXHandle txp = TX.requiresNew();
		Throwable e = null;
		try {
			try {
				Long[] billTypePkIds = BillTypeQueryHelper.queryAllBillTypeID(billNumber);
				if (billTypePkIds.length > 0) {
					MainEntityType billTypeType = EntityMetadataCache.getDataEntityType("bos_billtype");
					BusinessDataWriter.delete(billTypeType, billTypePkIds);
				}
			} catch (Throwable e1) {
				txp.markRollback();
				throw e1;
			}
		} catch (Throwable e1) {
			e = e1;
			throw e1;
		} finally {
			if (txp != null) {
				if (e != null) {
					try {
						txp.close();
					} catch (Throwable e1) {
						e.addSuppressed(e1);
					}
				} else {
					txp.close();
				}
			}
		}
		// Runs only after the bill-type transaction closes without error, because a failure there
		// is rethrown first.
		clearExtendMetaCache(billNumber, id);
	}

	/**
	 * Fills localized term resources for runtime reads only. The last id is removed from the
	 * caller's list and used as the primary id; the remaining ids go along as the others. An empty
	 * list does nothing.
	 */
	public void fillMetaTerm(AbstractMetadata meta, IDataEntityType designerMetaType, boolean runtime,
			List<String> ids) {
		if (!runtime) {
			return;
		}
		if (ids.isEmpty()) {
			return;
		}
		String id = ids.remove(ids.size() - 1);

		Map<String, Map<String, Object>> localeData = MetadataDao.loadFullMetaTerm(designerMetaType, id,
				ids.toArray(new String[0]));
		meta.fillTermRes(localeData);
	}

	/**
	 * Drops distributed and local caches for the number and its "_mob" and "_filter" variants,
	 * plus the form-number mapping for the form id. It then stores the current time in
	 * milliseconds under the cache version key, so readers can detect the change.
	 */
	private void clearExtendMetaCache(String billNumber, String formId) {
		String mobKey = String.format("%s_mob", new Object[] { billNumber });
		String filterKey = String.format("%s_filter", new Object[] { billNumber });
		MetaCacheUtils.removeDistributeCache(billNumber);
		EntityMetadataCache.removeDataEntityTypeLocalCache(billNumber);
		FormMetadataCache.removeLocalCache(billNumber);
		FormMetadataCache.removeLocalCache(mobKey);
		FormMetadataCache.removeLocalCache(filterKey);

		MetaCacheUtils.removeDistributeCache(formId, "formnumber", 0);

		String cacheVerKey = CacheType.getCacheVersionKey(billNumber);
		MetaCacheUtils.putDistributeCache(billNumber, cacheVerKey, 0, String.valueOf(new Date().getTime()));
	}

	/**
	 * Collects (fnumber, fkey, ftype) for every row with this fid, then batch-deletes all rows
	 * matching any triple. This also catches rows with those values stored under a different fid.
	 */
	private void deleteRuntimeMeta(IDataEntityType runtimeMetaType, String id) {
		final List<Object[]> sqlParams = new ArrayList();

		DBRoute dbRoute = new DBRoute(runtimeMetaType.getDBRouteKey());

		String readSql = "select fnumber, fkey, ftype from " + runtimeMetaType.getAlias() + " where fid = ? ";

		SqlParameter idParam = new SqlParameter("FID", Types.VARCHAR, id);
		ResultSetHandler<Boolean> action = new ResultSetHandler() {
			public Boolean handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					String number = rs.getString(1);
					String key = rs.getString(2);
					int type = rs.getInt(3);

					SqlParameter[] params = new SqlParameter[3];
					params[0] = new SqlParameter("FNUMBER", Types.VARCHAR, number);
					params[1] = new SqlParameter("FKEY", Types.VARCHAR, key);
					params[2] = new SqlParameter("FTYPE", Types.INTEGER, Integer.valueOf(type));
					sqlParams.add(params);
				}
				return Boolean.valueOf(true);
			}
		};
		DB.query(dbRoute, readSql, new SqlParameter[] { idParam }, action);
		if (!sqlParams.isEmpty()) {
			String deleteSql = "delete from " + runtimeMetaType.getAlias()
					+ " where fnumber = ? and fkey = ? and ftype = ?";

			DB.executeBatch(dbRoute, deleteSql, sqlParams);
		}
	}

	/**
	 * Two-step delete of permission rows for a design entity type id: ids are read first, then
	 * each is deleted by fid in one batch.
	 */
	private void deletePermFunction(IDataEntityType permMetaType, String entityId) {
		final List<Object[]> sqlParams = new ArrayList();

		DBRoute dbRoute = new DBRoute(permMetaType.getDBRouteKey());

		String readSql = "select fid from " + permMetaType.getAlias() + " where FDEntityTypeId = ? ";

		SqlParameter entityIdParam = new SqlParameter("FDEntityTypeId", Types.VARCHAR, entityId);
		ResultSetHandler<Boolean> action = new ResultSetHandler() {
			public Boolean handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					String id = rs.getString(1);

					SqlParameter[] params = new SqlParameter[1];
					params[0] = new SqlParameter("FID", Types.VARCHAR, id);
					sqlParams.add(params);
				}
				return Boolean.valueOf(true);
			}
		};
		DB.query(dbRoute, readSql, new SqlParameter[] { entityIdParam }, action);
		if (!sqlParams.isEmpty()) {
			String deleteSql = "delete from " + permMetaType.getAlias() + " where fid = ?";

			DB.executeBatch(dbRoute, deleteSql, sqlParams);
		}
	}

	/**
	 * Same read-then-batch-delete pattern, for publish-app rows whose FBizObjId equals the entity
	 * number.
	 */
	private void deletePublishApp(IDataEntityType publishAppMetaType, String entityNumber) {
		final List<Object[]> sqlParams = new ArrayList();

		DBRoute dbRoute = new DBRoute(publishAppMetaType.getDBRouteKey());

		String readSql = "select fid from " + publishAppMetaType.getAlias() + " where FBizObjId = ? ";

		SqlParameter entityNumberParam = new SqlParameter("FBizObjId", Types.VARCHAR, entityNumber);
		ResultSetHandler<Boolean> action = new ResultSetHandler() {
			public Boolean handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					String id = rs.getString(1);

					SqlParameter[] params = new SqlParameter[1];
					params[0] = new SqlParameter("FID", Types.VARCHAR, id);
					sqlParams.add(params);
				}
				return Boolean.valueOf(true);
			}
		};
		DB.query(dbRoute, readSql, new SqlParameter[] { entityNumberParam }, action);
		if (!sqlParams.isEmpty()) {
			String deleteSql = "delete from " + publishAppMetaType.getAlias() + " where fid = ?";

			DB.executeBatch(dbRoute, deleteSql, sqlParams);
		}
	}

	/**
	 * Reads the ids of reference-type rows for the entity number as longs, then batch-deletes them
	 * by id. Nothing is executed when no rows match.
	 */
	private void deleteRefObjectType(IDataEntityType refObjectType, String entityNumber) {
		final List<Object[]> sqlParams = new ArrayList();

		DBRoute dbRoute = new DBRoute(refObjectType.getDBRouteKey());

		String readSql = "select fid from " + refObjectType.getAlias() + " where FObjectTypeId = ? ";

		SqlParameter entityNumberParam = new SqlParameter("FObjectTypeId", Types.VARCHAR, entityNumber);
		ResultSetHandler<Boolean> action = new ResultSetHandler() {
			public Boolean handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					Long id = Long.valueOf(rs.getLong(1));

					SqlParameter[] params = new SqlParameter[1];
					params[0] = new SqlParameter("FID", Types.BIGINT, id);
					sqlParams.add(params);
				}
				return Boolean.valueOf(true);
			}
		};
		DB.query(dbRoute, readSql, new SqlParameter[] { entityNumberParam }, action);
		if (!sqlParams.isEmpty()) {
			String deleteSql = "delete from " + refObjectType.getAlias() + " where fid = ?";

			DB.executeBatch(dbRoute, deleteSql, sqlParams);
		}
	}

	/**
	 * Deletes table-info entries that belong to the same main entity id under a different key but
	 * hold one of the new table ids. tableIds must not be empty, because the first id is read
	 * unconditionally.
	 */
	private void deleteDuplicateTableId(IDataEntityType entityInfoType, String entityId, String id,
			List<Long> tableIds) {
		StringBuilder readSql = new StringBuilder();

		readSql.append("select FENTRYID from ").append(entityInfoType.getAlias());
		// The IN list gets one extra "?" per id after the first. The values bind by position, so
		// the parameter names do not affect matching.
		readSql.append(" where FMainEntityId = ? and FId != ? and FTableId in (?");
		List<SqlParameter> readParams = new ArrayList(10);
		readParams.add(new SqlParameter(":FDENTITYID", Types.VARCHAR, entityId));
		readParams.add(new SqlParameter(":FId", Types.VARCHAR, id));
		readParams.add(new SqlParameter(":FTableId0", Types.BIGINT, tableIds.get(0)));
		for (int i = 1; i < tableIds.size(); i++) {
			readParams.add(new SqlParameter(":FTableId" + tableIds.get(i).toString(), Types.BIGINT,
					tableIds.get(i)));
			readSql.append(",?");
		}
		readSql.append(")");

		final List<Object[]> sqlParams = new ArrayList();
		ResultSetHandler<Boolean> action = new ResultSetHandler() {
			public Boolean handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					String id = rs.getString(1);

					SqlParameter[] params = new SqlParameter[1];
					params[0] = new SqlParameter("FENTRYID", Types.VARCHAR, id);
					sqlParams.add(params);
				}
				return Boolean.valueOf(true);
			}
		};
		DB.query(DBRoute.meta, readSql.toString(), readParams.toArray(new SqlParameter[0]), action);
		if (!sqlParams.isEmpty()) {
			String deleteSql = "delete from " + entityInfoType.getAlias() + " where FENTRYID = ?";

			DB.executeBatch(DBRoute.meta, deleteSql, sqlParams);
		}
	}

	/**
	 * Reads design metadata for the id through a reader configured with the app group and
	 * strategy. In gray mode a null result triggers a second read with a default reader. Returns
	 * null if both reads find nothing.
	 */
	private AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(this.appGroup);
		reader.setUpgradeStrategy(this.upgradeStrategy);
		AbstractMetadata meta;
		if (category == MetaCategory.Entity) {
			meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
			if ((meta == null) && (isGray())) {
				reader = new MetadataReader();
				meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
			}
		} else {
			meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class), true);
			if ((meta == null) && (isGray())) {
				reader = new MetadataReader();
				meta = reader.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class), true);
			}
		}
		return meta;
	}

	/**
	 * Maps a type to its variant under the current strategy and app group; every persisted type in
	 * this class goes through it.
	 */
	protected IDataEntityType getGrayDataEntityType(IDataEntityType dataEntityType) {
		return UpgradeHelper.getDataEntityType(dataEntityType, this.upgradeStrategy, this.appGroup);
	}

	private String getGrayTableName(String tabName) {
		return UpgradeHelper.getTableName(tabName, this.upgradeStrategy, this.appGroup);
	}

	/**
	 * Gray means a non-blank app group other than "defaultGroup".
	 */
	private boolean isGray() {
		return (StringUtils.isNotBlank(this.appGroup)) && (!"defaultGroup".equals(this.appGroup));
	}

	/**
	 * Builds the single cache-clearing descriptor for the form. With an entity it adds the root
	 * table name, the entity id and the key the entity was stored under before this save.
	 */
	protected List<BuildFormDesignMeta> getBuildFomrDesignMeta(FormMetadata formMeta, EntityMetadata entityMeta) {
		List<BuildFormDesignMeta> metas = new ArrayList(1);
		BuildFormDesignMeta buildFormDesignMeta = new BuildFormDesignMeta();
		buildFormDesignMeta.setId(formMeta.getId());
		buildFormDesignMeta.setNumber(formMeta.getKey());
		buildFormDesignMeta.setModelType(formMeta.getModelType());
		buildFormDesignMeta.setMasterId(formMeta.getMasterId());
		buildFormDesignMeta.setDevType(formMeta.getDevType());

		buildFormDesignMeta.setMergeVersion(formMeta.getMergeVersion());

		buildFormDesignMeta.setBizAppId(formMeta.getBizappId());
		if (entityMeta != null) {
			MainEntity rootEntity = entityMeta.getRootEntity();
			if (rootEntity != null) {
				buildFormDesignMeta.setTableName(rootEntity.getTableName());
			}
			buildFormDesignMeta.setEntityId(entityMeta.getId());
			buildFormDesignMeta.setOldKey(entityMeta.getOldKey());
		}
		metas.add(buildFormDesignMeta);
		return metas;
	}

	/**
	 * Numbers of the languages that the internationalization service lists for metadata rebuild.
	 * Blanks are skipped and duplicates collapse in a set, so order is not kept. Returns an empty
	 * array when the service lists none.
	 */
	private String[] getLangs() {
		Set<String> langs = new HashSet(3);
		IInteService inteService = ServiceFactory.getService(IInteService.class);
		List<EnabledLang> languages = inteService.getRebuildMetaLang();
		if ((null != languages) && (!languages.isEmpty())) {
			for (EnabledLang lang : languages) {
				if (StringUtils.isNotBlank(lang.getNumber())) {
					langs.add(lang.getNumber());
				}
			}
		}
		return langs.toArray(new String[0]);
	}
}
