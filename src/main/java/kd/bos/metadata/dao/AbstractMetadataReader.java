/*
 * Reads stored design-time metadata and turns it into one merged AbstractMetadata object by
 * layering the record's own XML, its parent chain, its extensions and its localized texts. A read
 * flows from readMeta through readMetaForMetadataDao to design2Metadata, which collects nodes into
 * a MetadataTree. The tree is built by assembleWholeMetadata, or by
 * assembleWholeMetadataForRebuildAll when the thread is in rebuild-speed mode. Locale rows and
 * extension nodes are loaded into that tree, and deSerializer walks it recursively, applying each
 * node's XML onto the same object. design2Metadata sets the shared fields modelType, plugIn,
 * currId, currParentId and masterId, and later steps read them, so it must run before any other
 * step of a read. appGroup and upgradeStrategy choose which tables and type aliases are queried.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.LocaleKeyCollection;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.extensible.BizObjExtPreviewService;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * Base reader whose fields hold the state of the read in progress; design2Metadata rewrites that
 * state on every call without synchronization, so one instance reflects only the last metadata it
 * read.
 */
@ScriptDeprecated
@SdkPublic
public abstract class AbstractMetadataReader {

	/**
	 * Selects the domain model for the lazily built binder; design2Metadata overwrites it with the
	 * model type of the design meta being read.
	 */
	private String modelType;

    /**
     * Built once by getBinder and then cached; a later change of modelType in design2Metadata does
     * not rebuild it, only setBinder replaces it.
     */
    private DcBinder binder;
    /**
     * Created on the first getDcxmlSerializer call and reused afterwards, so the binder passed on
     * later calls is ignored.
     */
    private DcxmlSerializer xmlSerializer;
    
    /**
     * Copied into the serializer only when the serializer is first created; changing it afterwards
     * has no effect on an existing serializer.
     */
    private boolean colloctionIgnorePKValue;

    /**
     * Id of the design meta last passed to design2Metadata; it stays empty until then, and
     * resolveExcludeForm uses it to keep a record's own extensions out of a design-time merge.
     */
    private String currId = "";
    // 根扩展Id
    private String masterId = "";
    /**
     * Parent id of the meta being read; resolveExcludeForm may add it to the excluded extension
     * ids.
     */
    private String currParentId = "";

    /**
     * When true, resolveExcludeForm excludes nothing, so even a design-time read merges the
     * record's own extensions.
     */
    private boolean fillExtends = false;
    
    /**
     * Blank or "defaultGroup" means the normal tables; any other value suffixes type aliases and
     * locale table names, and it also makes fillTerm skip term filling.
     */
    private String appGroup = "defaultGroup";
    
    /**
     * Passed to UpgradeHelper to pick table names and entity types, and placed into a new
     * MetaBuildContext when the built metadata has none.
     */
    private UpgradeStrategy upgradeStrategy;

    /**
     * Created from modelType in design2Metadata and null before that, so fillExtends and fillTerm
     * need a prior design2Metadata call on this instance.
     */
    private IMetadataDaoPlugIn plugIn;
    
    public AbstractMetadataReader(){
    }
    
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    protected String getCurrId(){
    	return currId;
    }
    
    protected String getCurrParentId(){
    	return currParentId;
    }
    
    public boolean isFillExtends() {
		return fillExtends;
	}

	public void setFillExtends(boolean fillExtends) {
		this.fillExtends = fillExtends;
	}

    public boolean isColloctionIgnorePKValue() {
		return colloctionIgnorePKValue;
	}

	public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
		this.colloctionIgnorePKValue = colloctionIgnorePKValue;
	}

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}
	
	public UpgradeStrategy getUpgradeStrategy() {
		return upgradeStrategy;
	}

	public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
		this.upgradeStrategy = upgradeStrategy;
	}

	/**
     * 获取Binder
     * 
     * @return
     */
    protected DcBinder getBinder() {

        // modelType is checked before the cache, so a blank model type fails with variableNotValid
        // even when a binder was already supplied through setBinder.
        if (StringUtils.isBlank(modelType)) {
            throw new KDException(BosErrorCode.variableNotValid,
                    ResManager.loadKDString("MetadataReader方法：createBinder，参数ModelType为空无法初始化绑定器。", "AbstractMetadataReader_0",
                            "bos-metadata", new Object[0]));
        }
        if (binder == null) {
            DomainModelType domainModel = DomainModelType.getDomainModelType(modelType, false);
            // Boolean.getBoolean reads a JVM system property and is true only for the text "true"
            // in any letter case; by default MetadataDcXmlBinder is used, and deSerializer relies
            // on it to collect locale items for fillResId.
            boolean staticResourceDisable = Boolean.getBoolean("kd.meta_multi_lang.static_resourcing.disable");
            if(staticResourceDisable) {
                binder = new DomainModelBinder(domainModel);
            }else {
                binder = new MetadataDcXmlBinder(domainModel);
            }
        }
        return binder;
    }

    /**
     * deSerializer casts the serializer's binder to DomainModelBinder, so a replacement binder
     * must be of that kind once the serializer is built from it.
     */
    public void setBinder(DcBinder binder) {
        this.binder = binder;
    }

	/**
     * 读取元数据实体对象
     * 
     * @param id
     *            要读取的id
     * @param designerMetaType
     *            设计态元数据类型
     * @return AbstractMetadata
     */
    public AbstractMetadata readMeta(String id, IDataEntityType designerMetaType, boolean runtime, boolean isBaseMeta) {
    	// Swaps the requested type for the variant that UpgradeHelper selects for upgradeStrategy
    	// and appGroup, so the read goes to that variant's table.
    	IDataEntityType det = getUpgradeDataEntityType(designerMetaType);
        return readMetaForMetadataDao(id, det, runtime, isBaseMeta);
    }

    /**
     * 读取详细的bill元数据（包含域模型为空数据的）
     * 
     * @param id 要读取的id
     * @param designerMetaType 设计态元数据类型
     * @return
     */
    public AbstractMetadata readMetaForMetadataDao(String id, IDataEntityType designerMetaType, boolean runtime, boolean isBaseMeta){
        DesignMeta designMeta = null;
        try {
			designMeta = (DesignMeta) BusinessDataReader.read(id, designerMetaType, false);
		} catch (KDException e) {
			// Only the "bos.orm.read.dataNotExist" code is turned into a null result; any other
			// KDException still propagates to the caller.
			if (e.getErrorCode().getCode().equals("bos.orm.read.dataNotExist")) {
				return null;
			}
			// 其他错误继续向外抛
			throw e;
		}
        if (designMeta == null) {
            return null;
        }
        // Whatever the preview service changes on designMeta is what design2Metadata converts, so
        // this call must stay ahead of the conversion.
        BizObjExtPreviewService.changeToPreviewMetadata(designMeta);
        return design2Metadata(designMeta, designerMetaType, runtime, isBaseMeta);
    }

    public AbstractMetadata design2Metadata(DesignMeta designMeta, IDataEntityType designerMetaType, boolean runtime, boolean isBaseMeta){
        // Rewrites the shared per-read state; plugIn, currId, currParentId and masterId set here
        // are read later through fillExtends and fillTerm.
        this.modelType = designMeta.getModelType();
        this.plugIn = MetadataServicePlugInProxy.create(this.modelType);
        String id = designMeta.getId();
        String parentId = designMeta.getParentId();
        String xml = designMeta.getDataXml();
        String inheritPath = designMeta.getInheritPath();
        masterId = designMeta.getMasterId();
        // A meta with no master id becomes its own master, so a base record with id "A" and a
        // blank master id is read with masterId "A".
        if(StringUtils.isBlank(masterId)){
            masterId = id;
        }
        currId = id;
        currParentId = parentId;
        DcBinder binder = getBinder();
        // An absent key gives String.valueOf(null) = "null", and Boolean.valueOf("null") is false,
        // so the normal assembly path runs unless the thread cache holds a true value.
        Boolean rebuildSpeed = Boolean.valueOf(String.valueOf(ThreadCache.get("rebuild.speed.model")));
    	AbstractMetadata metadata;
        // The rebuild path caches parent nodes per thread and does not pass the ISV of the design
        // meta.
        if (rebuildSpeed) {
            metadata = assembleWholeMetadataForRebuildAll(id, designerMetaType, masterId, parentId, inheritPath, xml,
                    binder, runtime, isBaseMeta, designMeta.getBizappId());
        } else {
            metadata = assembleWholeMetadata(id, designerMetaType, masterId, parentId, inheritPath, xml, binder, runtime,
                    isBaseMeta, designMeta.getIsv(), designMeta.getBizappId());
        }
    	// Keeps any context already set during assembly; only a missing context is created,
    	// carrying this reader's upgradeStrategy.
    	if(metadata.getBuildContext() == null) {
    		MetaBuildContext context = new MetaBuildContext();
    		context.setUpgradeStrategy(upgradeStrategy);
        	metadata.setBuildContext(context);
    	}
        // Runs after the tree has been fully merged, so values taken from the design meta are
        // applied on top of the deserialized result.
        metadata.convertFromDesignMeta(designMeta);
    	if (StringUtils.isBlank(metadata.getBizappId())) {
			// 从关联表t_meta_bizunitrelform查询bizappid
    		metadata.setBizappId(getAppIdByFormId(id));
		}
    	metadata.setRuntime(runtime);
        // Form and entity design records also carry modification info and an enabled flag, which
        // are copied onto form or entity metadata.
        if (designMeta instanceof DesignFormMeta) {
            DesignFormMeta designFormMeta = (DesignFormMeta) designMeta;
            metadata.setModifyDate(designFormMeta.getModifyDate());
            metadata.setModifierId(designFormMeta.getModifierId());
            if (metadata instanceof FormMetadata) {
                ((FormMetadata) metadata).setEnabled(designFormMeta.isEnabled());
            }
            if (metadata instanceof EntityMetadata) {
                ((EntityMetadata) metadata).setEnabled(designFormMeta.isEnabled());
            }
        }
        // The plugin hook runs last and sees the fully assembled metadata, including bizappId and
        // build context.
        plugIn.afterReadMeta(metadata);
        return metadata;
    }
    
    public String getAppIdByFormId(String formId) {
		// 从关联表t_meta_bizunitrelform查询bizappid
		String tableName = UpgradeHelper.getTableName("t_meta_bizunitrelform", upgradeStrategy);
		// The table name comes from UpgradeHelper, so the lookup follows the same upgrade variant
		// as the read; the form id is the only bound value.
		String sql = String.format("select FBizAppId from %s where FFormId = ? ", tableName);
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FBizAppId", Types.VARCHAR, formId);
		ResultSetHandler<String> action = new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				// Only the first matching row is used; no row gives null, and bizappId then stays
				// blank.
				if (rs.next()) {
					return rs.getString(1);
				}
				return null;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

    public DcxmlSerializer getDcxmlSerializer(DcBinder inputBinder) {
        // The serializer is built once from inputBinder, or from getBinder() when inputBinder is
        // null; every later call returns that same instance.
        if (xmlSerializer == null) {
        	if(inputBinder == null) {
        		DcBinder binder = getBinder();
                xmlSerializer = new DcxmlSerializer(binder);
                
        	}else {
        		xmlSerializer = new DcxmlSerializer(inputBinder);
        	}
    		xmlSerializer.setColloctionIgnorePKValue(this.isColloctionIgnorePKValue());
        }
        return xmlSerializer;
    }
    
    /**
     * 构建完整元数据
     * 
     * @param binder
     *            绑定器
     * @param tree
     *            元数据树
     * @return 返回构造的完整元数据
     */
    public AbstractMetadata buildMetadata(DcBinder binder, MetadataTree tree) {
        MetadataNode node = tree.getRootNode();
        // A null root means the tree could not be linked from its nodes; the whole tree is written
        // as JSON into the metaNotFound message to help find the broken parent link.
        if (node == null) {
            String treeinfo = SerializationUtils.toJsonString(tree);
            String error = String.format(
                    ResManager.loadKDString("元数据的继承关系错误，父业务对象不存在.%1$sMetadataTree：%2$s", "AbstractMetadataReader_2",
                            "bos-metadata", new Object[0]),
                    System.lineSeparator(), treeinfo);
            throw new KDException(BosErrorCode.metaNotFound, error);
        }
        DcxmlSerializer serializer = getDcxmlSerializer(binder);

        // Starting with a null base makes the root node's XML create the object, and every later
        // node is applied onto it.
        return (AbstractMetadata) deSerializer(serializer, tree, node, null);
    }
    
    /**
     * 全量重建获取全量元数据方法
     *
     * @param id
     * @param designerMetaType
     * @param masterId
     * @param parentId
     * @param inheritPath
     * @param xml
     * @param binder
     * @param runtime
     * @param isBaseMeta
     * @return
     */
    private AbstractMetadata assembleWholeMetadataForRebuildAll(String id, IDataEntityType designerMetaType, String masterId,
            String parentId, String inheritPath, String xml, DcBinder binder, boolean runtime, boolean isBaseMeta, String bizAppId) {
        // Used in rebuild-speed mode, where several metadata records sharing an inherit path are
        // read on one thread.
        List<MetadataNode> nodes = new ArrayList<MetadataNode>();
        MetadataNode curentNode = new MetadataNode(id, parentId, xml);
        curentNode.setBizAppId(bizAppId);
        List<MetadataNode> parentNodes = null;
        if (StringUtils.isNotBlank(inheritPath)) {
            // The cache key joins the prefix, inheritPath and the type name; for example path
            // "A,B" with type "DesignFormMeta" gives "rebuild.speed.model.A,B.DesignFormMeta".
            parentNodes = (List<MetadataNode>)ThreadCache.get("rebuild.speed.model."+inheritPath + "." + designerMetaType.getName());
            if (parentNodes == null) {
                parentNodes = new ArrayList<>(10);
                parentNodes.addAll(getParentNodes(inheritPath, designerMetaType));
                // Only non-empty results are cached, so a path that finds no parents is queried
                // again on each read.
                if (!parentNodes.isEmpty()) {
                    ThreadCache.put("rebuild.speed.model." + inheritPath + "." + designerMetaType.getName(), parentNodes);
                }
            } 
        } 
        // The cached MetadataNode objects themselves are reused, so data written into them in a
        // later step, such as locale XML, stays on them for later reads in the same thread.
        if(parentNodes != null&& !parentNodes.isEmpty()) {
        	nodes.addAll(parentNodes);
        }
        // Parents are listed before the current node here, while assembleWholeMetadata lists the
        // current node first.
        nodes.add(curentNode);
        MetadataTree tree = new MetadataTree(nodes);
        // Locale rows for base nodes are loaded before extensions exist; the second call with true
        // loads them for extension nodes, whose ids are only known after fillExtends.
        fillLocalIfNoRuntime(designerMetaType, runtime, tree, false);
        fillExtends(tree, designerMetaType, runtime,  isBaseMeta, masterId);
        fillLocalIfNoRuntime(designerMetaType, runtime, tree, true);
        AbstractMetadata buildMetadata = buildMetadata(binder, tree);
        buildMetadata.setInheritPath(inheritPath);
        fillTerm(buildMetadata, designerMetaType, tree, runtime);
        // The merge version is taken from the same tree that was built, so it lists the versions
        // of every node that took part.
        String mergeVer = buildMergeVer(tree);
        buildMetadata.setMergeVersion(mergeVer);
        return buildMetadata;
    }
    
    /**
     * 非运行时，或非表单、实体设计元数据时，填充多语言数据
     *
     * @param designerMetaType
     * @param runtime
     * @param tree
     */
    protected void fillLocalIfNoRuntime(IDataEntityType designerMetaType, boolean runtime, MetadataTree tree, boolean fillExtends) {
        // Locale data is skipped only on runtime reads of DesignFormMeta or DesignEntityMeta;
        // design-time reads, and runtime reads of any other type name, always load it.
        boolean runtimeNoFillLocale = "DesignFormMeta".equals(designerMetaType.getName())
                || "DesignEntityMeta".equals(designerMetaType.getName());
        if(!runtime ||  !runtimeNoFillLocale) {
            fillLocale(tree, designerMetaType, fillExtends);
        }
    }

    /**
     * 组装完整元数据
     * 
     * @param id
     * @param designerMetaType
     * @param masterId
     * @param parentId
     * @param inheritPath
     * @param xml
     * @param binder
     * @param runtime
     * @param isv
     * @return
     */
    private AbstractMetadata assembleWholeMetadata(
			String id, IDataEntityType designerMetaType,
			String masterId, String parentId, String inheritPath, String xml,
			DcBinder binder, boolean runtime, boolean isBaseMeta, String isv, String bizAppId) {
		List<MetadataNode> nodes = new ArrayList<MetadataNode>();
		// A blank ISV falls back to a fixed default value, which is the same default
		// getParentNodes uses for parent rows with a blank FISV.
		if (StringUtils.isBlank(isv)) {
			isv = "kingdee";
		}
		MetadataNode node = new MetadataNode(id, parentId, xml, isv);
		node.setBizAppId(bizAppId);
		nodes.add(node);
		if (StringUtils.isNotBlank(inheritPath)) {
			// Parent nodes are fetched fresh on every call on this path, without the thread cache.
			nodes.addAll(getParentNodes(inheritPath, designerMetaType));
		}
		MetadataTree tree = new MetadataTree(nodes);
		fillLocalIfNoRuntime(designerMetaType, runtime, tree, false);
		// Runs between the base locale load and the extension load, so it sees the root node with
		// its own locale XML but before any extension is attached.
		BizObjExtPreviewService.fillLocale(tree.getRootNode(), designerMetaType);
		fillExtends(tree, designerMetaType, runtime, isBaseMeta, masterId);
		fillLocalIfNoRuntime(designerMetaType, runtime, tree, true);
		AbstractMetadata buildMetadata = buildMetadata(binder, tree);
		buildMetadata.setInheritPath(inheritPath);
		fillTerm(buildMetadata,designerMetaType, tree, runtime);
		String mergeVer = buildMergeVer(tree);
		buildMetadata.setMergeVersion(mergeVer);
		return buildMetadata;
	}

    /**
     * 仅在非灰度环境且为默认应用组时填充术语
     * 
     * @param buildMetadata
     * @param type
     * @param tree
     * @param runtime
     */
    private void fillTerm(AbstractMetadata buildMetadata, IDataEntityType type, MetadataTree tree, boolean runtime) {
		// Terms are filled only outside gray groups and when appGroup is blank or "defaultGroup".
		if (AppGroupUtils.isGrayGroup() || (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup))) {
			return;
		}
		// The ids are gathered depth-first as node, then its extensions, then its child; a root R
		// with extension E and child C gives [R, E, C, ...].
		List<String> ids = new ArrayList<>();
		getTermFIdsFromTreeNode(tree.getRootNode(), ids);

		plugIn.fillMetaTerm(buildMetadata, type, runtime, ids);
	}
    
    @SuppressWarnings("rawtypes")
	private Object deSerializer(DcxmlSerializer xmlSerializer, MetadataTree tree, MetadataNode node, Object baseMetadata) {
    	
    	// The same binder is reused through the whole recursion, so locale id, inherit flag and
    	// extension flag are reset from each node before its XML is read.
    	DomainModelBinder dbinder = (DomainModelBinder)xmlSerializer.getBinder();
    	dbinder.setLCId(node.getLcid());
    	dbinder.setInherit(node.isInherit());
    	if(node instanceof ExtMetadataNode) {
    		dbinder.setExt(true);
    	}else {
    		dbinder.setExt(false);
    	}
        // This checks the reader's own binder field, not dbinder; the two differ only when the
        // serializer was built from a binder passed to getDcxmlSerializer.
        if (binder instanceof DomainModelBinder) {
            ((DomainModelBinder) binder).setIsv(node.getIsv());
        }
    	
    	// An extension node is read as inherited when the base node it finally extends is
    	// inherited, even if the extension itself is not.
    	if(node instanceof ExtMetadataNode) {
    		MetadataNode pnode = findOriginNode(tree, (ExtMetadataNode)node);
    		if(pnode != null && pnode.isInherit()) {
    			dbinder.setInherit(true);
    		}
    	} 
    	
    	// The first pass reads the node's full XML rather than only locale values, and it resets
    	// locale values to the Chinese default text as in the comment above.
    	xmlSerializer.setOnlyLocaleVale(false);
    	Object metadata = null;
    	//设置默认资源为中文默认值中
    	xmlSerializer.setResetLoacaleValueBy2052(true);
        metadata = xmlSerializer.deserializeFromString(node.getXml(), baseMetadata);
        if (StringUtils.isNotBlank(node.getBizAppId()) && metadata instanceof AbstractMetadata) {
            ((AbstractMetadata)metadata).setBizappId(node.getBizAppId());
        }
        
        // With MetadataDcXmlBinder, the locale items collected during the full read are registered
        // on the metadata under their resource keys through fillResId.
        if(dbinder instanceof MetadataDcXmlBinder) {
            boolean isExt = node instanceof ExtMetadataNode;
            String formId = ((AbstractMetadata) metadata).getId();
            String resName = ((AbstractMetadata) metadata).getResBundleName();
            Map<String, LocaleValue<?>> localeItems = ((MetadataDcXmlBinder) dbinder).getLocaleItems();
            for (Map.Entry<String, LocaleValue<?>> entry : localeItems.entrySet()) {
                fillResId((AbstractMetadata) metadata, formId, entry.getKey(), entry.getValue(), resName);
            }
        }
        
        // From here on only locale values are applied, so the per-locale XML cannot overwrite
        // structural properties.
        xmlSerializer.setOnlyLocaleVale(true);
    	
    	if(!(metadata instanceof AbstractMetadata)) {
    		throw new RuntimeException("deserializeFromString error, metadata is not AbstractMetadata");
    	}
    	
    	// Each stored locale is applied in turn with the binder switched to that locale id, while
    	// "en" entries are skipped for the reason noted below.
    	for (Map.Entry<String, String> item : node.getLoacleXml().entrySet()) {
    		String localeId = item.getKey();
			if("en".equals(localeId)) { //en本地化数据存在历史数据问题
				continue;
			}
			dbinder.setLCId(localeId);
			String localeXml = node.getLoacleXml().getItem(localeId);
			if(StringUtils.isNotBlank(localeXml)) {
				boolean staticResourceDisable = Boolean.getBoolean("kd.meta_multi_lang.static_resourcing.disable");;
				// The static-resource path is taken only for form and entity metadata when the
				// system property is not set; other metadata always reads the locale payload as
				// XML.
				if(staticResourceDisable || !(metadata instanceof FormMetadata || metadata instanceof EntityMetadata)) {
					metadata = xmlSerializer.deserializeFromString(localeXml, metadata);
				}else {
					AbstractMetadata meta = (AbstractMetadata)metadata;
					// An XML payload is deserialized, and its collected items are registered and
					// then cleared, so items from one locale are not registered again under the
					// next locale.
					if(isXML(localeXml)) {
						metadata = (AbstractMetadata)xmlSerializer.deserializeFromString(localeXml, metadata);
						
						if(dbinder instanceof MetadataDcXmlBinder) {
				            boolean isExt = node instanceof ExtMetadataNode;
				            String formId = ((AbstractMetadata) metadata).getId();
				            String resName = ((AbstractMetadata) metadata).getResBundleName();
				            Map<String, LocaleValue<?>> localeItems = ((MetadataDcXmlBinder) dbinder).getLocaleItems();
				            for (Map.Entry<String, LocaleValue<?>> entry : localeItems.entrySet()) {
				                fillResId((AbstractMetadata) metadata, formId, entry.getKey(), entry.getValue(), resName);
				            }
				            ((MetadataDcXmlBinder) dbinder).clearLocaleItems();
				        }
					}else {
						// A non-XML payload is read as a JSON map from resource key to text; for
						// example {"bundle.form.key":"Save"} calls fillLocaleValue with that key,
						// the current locale id and "Save".
						Map resMap = SerializationUtils.fromJsonString(localeXml, Map.class);
						for ( Map.Entry entry: (Set<Map.Entry>)resMap.entrySet()) {
							fillLocaleValue((AbstractMetadata)metadata, (String)entry.getKey(), localeId, (String)entry.getValue());
						}
					}
				}
			} 
		}
    	

    	// Extension nodes are applied before the child node, and each layer is written onto the
    	// same object, so later layers override values set by earlier ones.
    	for (MetadataNode extnode : node.getExtendNodes()) {
    		metadata = deSerializer(xmlSerializer, tree, extnode, metadata);
        }
    	
    	if(node.getChildNode()!= null) {
    		metadata = deSerializer(xmlSerializer, tree, node.getChildNode(), metadata);
    	}
    	
    	return metadata;
    }
    
    /**
     * 获取本地化资源的新旧id，进行更新，
     * 1 可能存在service层改变id的情况
     * 2 可能存在资源id的重复，多值
     * 3 可能存在资源id的重复，拼接后并不完全一致的情况
     * 
     * @param metadata
     * @param formId
     * @param id
     * @param localeValue 当前本地化属性值  相同属性值存在多种本地化
     * @param resName
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void fillResId(AbstractMetadata metadata, String formId, String id, LocaleValue<?> localeValue, String resName) {
        // An exact existing entry under id ends the method with localeValue left unregistered;
        // otherwise entries found by query(id) are merged into localeValue, removed, and replaced
        // by one entry keyed resName + "." + resId.
        LocaleKeyCollection localeCollection = metadata.getLocaleResItems();
        // The prefixed id is cleaned by getValidId; for example formId "f1" and id "a/b=" give
        // "f1.a_2_b_".
        String resId =  getValidId(formId, id);
        LocaleString oldLocaleString = (LocaleString) localeCollection.get(id);
        if(oldLocaleString !=null) {
            return;
        }
        List<LocaleString> resList = localeCollection.query(id);
        if (resList.size() > 0) { //容错处理
            for (int i = 0; i < resList.size(); i++) {
                LocaleString localeOldValue = resList.get(i);
                for (Map.Entry<String, ?> entry : localeOldValue.entrySet()) {
                    String key = entry.getKey();
                    // zh_CN is not copied, so the Chinese text already in localeValue is kept and
                    // only other languages are taken from the old entries.
                    if (Lang.zh_CN.name().equals(key)) { //本地化文本结构升级
                        continue;
                    }
                    if (entry.getValue() != null && entry.getValue() != null) {
                        String value =  entry.getValue().toString();
                        //Service服务中可能会对String类型的语言值进行更新，这些更新标识带有相同的resID时，整合不同语种的value到localeValue中
                        ((LocaleString)(Object)localeValue).setItem(key, value);
                    }
                }
                localeCollection.remove(resName + "." + localeOldValue.getResourceId());
            }
        }
        localeCollection.put(resName + "." + resId, localeValue);

		// With a resource bundle name the value is linked to its bundle, the cleaned id and the
		// binder's resource provider; without one, its resource id and name are cleared.
		if (resName != null) {
			localeValue.setResName(resName);
			localeValue.setResourceId(resId);
			localeValue.setResourceProvider(getBinder().getResourceProvider());
		}else {
			localeValue.setResourceId(null);
			localeValue.setResName(null);
		}
	}
    
	/**
	 * Stores one locale's text for a resource key of the form name.rest, either on an entry found
	 * by the part after the second dot or on the entry stored under the full key.
	 */
	private void fillLocaleValue(final AbstractMetadata metadata, String id, String localeId, String value) {
		LocaleKeyCollection localeCollection = metadata.getLocaleResItems();
		LocaleString localeValue = (LocaleString) localeCollection.get(id);
		if(localeValue == null) {
			localeValue = new LocaleString();
		}
		// dotIndex is the second dot; for "bundle.form.key" it is 11, so indexId is "key", while a
		// key with only one dot gives -1 and goes to the plain path.
		int dotIndex = id.indexOf('.', id.indexOf('.')+1);
		if(dotIndex > 0 && dotIndex < id.length()-1) {
			String indexId = id.substring(dotIndex+1);
	        List<LocaleString> resList = localeCollection.query(indexId);
	        if (resList.size() > 0) { // 容错处理
	        	// When entries match indexId, the last one is updated in place, here with name
	        	// "bundle" and resource id "form.key", and nothing is stored under the full key.
	        	LocaleString oldLocaleValue = resList.get(resList.size() - 1);
				String[] resSegments = id.split("\\.",2);
				if (resSegments.length == 2) {
					oldLocaleValue.setResName(resSegments[0]);
					oldLocaleValue.setResourceId(resSegments[1]);
					oldLocaleValue.setResourceProvider(getBinder().getResourceProvider());
					oldLocaleValue.setItem(localeId, value);
				}
	            return;
	        }
		}
		// The split uses a limit of 2, so only the first dot separates the bundle name from the
		// resource id, and "bundle.form.key" becomes "bundle" and "form.key".
		String[] resSegments = id.split("\\.",2);
		if (resSegments.length == 2) {
			localeValue.setResName(resSegments[0]);
			localeValue.setResourceId(resSegments[1]);
			localeValue.setResourceProvider(getBinder().getResourceProvider());
		}

		localeValue.put(localeId, value);
		// The entry is stored under the full key, so a later locale for the same key finds it
		// through get(id) and adds its text to the same LocaleString.
		localeCollection.put(id, localeValue);
	}
	
	/**
	 * Extension metadata is identified by its master id, and other metadata by its own id.
	 */
	private String getFormId(AbstractMetadata metadata, boolean isExt) {
    	if(isExt) {
    		return metadata.getMasterId();
    	}else {
    		return metadata.getId();
    	}
    }
       

    // 遍历，找到ExtMetadataNode的位于继承链中的根节点MetadataNode
    private MetadataNode findOriginNode(MetadataTree context, ExtMetadataNode current) {

        // A blank parent id or a node that names itself as parent ends the search with null, which
        // stops the recursion on self-references.
        if (StringUtils.isBlank(current.getParentId()) || StringUtils.equals(current.getId(), current.getParentId())) {
            return null;
        }
        // 根据parentId找，而不是根据extenedId找
        MetadataNode parent = context.getExtNodes().get(current.getParentId());
        // Extension nodes are searched first by parent id, and base nodes second; when the parent
        // is also an extension, the search continues upward until a base node is reached.
        if (parent == null) {
            //再次从业务对象中继续查找
            parent = context.getNode(current.getParentId());
        }
        if (parent == null) {
            return null;
        }

        if (parent instanceof ExtMetadataNode) {
            parent = findOriginNode(context, (ExtMetadataNode) parent);
        }
        return parent;
    }

    private void fillExtends(MetadataTree tree, IDataEntityType designerMetaType, boolean runtime, boolean readBaseMeta, String masterId) {
        // Extensions are loaded by the plugin without the excluded ids, and those the plugin
        // reports as disabled are dropped; the rest keep their order and are attached to the tree.
        Set<String> withoutIds = new HashSet<>();
        resolveExcludeForm(runtime, readBaseMeta, masterId, withoutIds);
        List<ExtMetadataNode> extNodes = plugIn.loadExtendNode(designerMetaType, tree, withoutIds);
        HashSet<String> extIds = new HashSet<>();
		for (ExtMetadataNode node : extNodes) {
			extIds.add(node.getId());
		}
		HashSet<String> disableIds = plugIn.loadDisableExtend(extIds);
		List<ExtMetadataNode> enabledExtNodes = new ArrayList<ExtMetadataNode>();
		for (ExtMetadataNode node : extNodes) {
			if (!disableIds.contains(node.getId())) {
				enabledExtNodes.add(node);
			}
		}
        tree.fillExtends(enabledExtNodes);
    }

    /**
     * @description 不需要合并自己的扩展元数据
     */
    protected void resolveExcludeForm(boolean runtime, boolean readBaseMeta, String masterId, Set<String> withoutIds) {
        // Runtime reads and readers with fillExtends set merge every extension; otherwise the
        // current record's own id is always excluded.
        if (runtime) {
            return;
        }

        if (this.isFillExtends()) {
            return;
        }

        // 排除当前元数据自身
        withoutIds.add(currId);
        if (readBaseMeta) {
            return;
        }

        // 如果当前读取的不是基础态元数据
        if (!StringUtils.isBlank(masterId) && !StringUtils.equals(masterId, currId)
                && StringUtils.isNotBlank(currParentId)) {
            /*
             * 1.分离态且存在标准扩展元数据，masterid为标准扩展元数据id，而currid为当前十开发者id，
             * 此处排除currid的扩展元数据(称之为私有扩展元数据)
             * 
             * 2.自扩展，masterid为自己，currparentId为基础元数据,此处排除自己(防止生成循环继承关系 N N+1)
             * 
             * 3.其他 masterid 为自己
             */
            withoutIds.add(currParentId);
        }
    }

    protected IDataEntityType getGrayDeataEntityType(IDataEntityType designerMetaType) {
		// 正常情况
		if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
			return designerMetaType;
		}
		IDataEntityType det;
		try {
			det = (IDataEntityType) designerMetaType.clone();
		} catch (CloneNotSupportedException e) {
			throw new KDException(e, BosErrorCode.bOS, e.getMessage());
		}
		// For example alias "tbl" with appGroup "g1" becomes "tbl_g1".
		det.setAlias(String.format("%s_%s", det.getAlias(), appGroup));
		return det;
	}
    
	private IDataEntityType getUpgradeDataEntityType(IDataEntityType dataEntityType) {
		// The same type redirection that readMeta applies before reading.
		return UpgradeHelper.getDataEntityType(dataEntityType, upgradeStrategy, appGroup);
	}
	
	protected String getGrayTableName(String tabName) {
		// The table-name redirection used by the upgrade-aware queries, taking appGroup into
		// account.
		return UpgradeHelper.getTableName(tabName, upgradeStrategy, appGroup);
	}

    protected void fillLocale(MetadataTree tree, IDataEntityType designerMetaType, boolean ext) {
        // The locale table is derived from the type alias: "tbl_g1" with appGroup "g1" becomes
        // "tbl_L_g1", and "tbl" becomes "tbl_L"; replace changes every occurrence of the group
        // text in the alias.
        String tableName = designerMetaType.getAlias();
		if (StringUtils.isNotBlank(appGroup) && tableName.endsWith(appGroup)) {
			tableName = tableName.replace(appGroup, "L_" + appGroup);
		} else {
			tableName = tableName + "_L";
		}
        HashSet<String> idSet = ext ? tree.getExtendNodeIds() : tree.getNodeIds();
        // The node ids are quoted and joined into the IN list; for example {A, B} becomes 'A','B'.
        String ids = "'" + StringUtils.join(idSet.toArray(), "','") + "'";
        
        // Setting the system property "metadata.multilang.mergeall" loads every stored locale;
        // otherwise only the rebuild languages are read, and a null or empty language list leaves
        // all nodes without locale data.
        boolean findall = Boolean.getBoolean("metadata.multilang.mergeall");
        
        // An empty id set, for example when no extensions were attached, issues no query.
        if(!idSet.isEmpty()) {
            String sql = String.format("select FId,FDATA,FLOCALEID from %s where FId in(%s) ", tableName, ids);
            if(!findall) {
                IInteService service = ServiceFactory.getService(IInteService.class);
                List<EnabledLang> langs = service.getRebuildMetaLang();
                if(langs == null || langs.isEmpty()) {
                    return;
                }
                List<String> supportLanguages = new ArrayList<String>(langs.size());
                for(EnabledLang lang : langs) {
                    if(!StringUtils.isNotBlank(lang.getNumber())) {
                        continue;
                    }
                    supportLanguages.add(lang.getNumber());
                    // Each language adds both its plain code and a "_J" variant, so "zh_CN"
                    // contributes 'zh_CN' and 'zh_CN_J'.
                    supportLanguages.add(lang.getNumber()+"_J");
                }
                String langStr = "'" + StringUtils.join(supportLanguages.toArray(), "','") + "'";
                sql = String.format("select FId,FDATA,FLOCALEID from %s where FId in(%s) and FLOCALEID in (%s) ", tableName, ids, langStr);
            }
            Map<String, Map<String, String>> localeMap = new HashMap<>(16);
            Map<String, String> localeJsonMap = new HashMap<>(16);
            ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
                @Override
                public Object handle(ResultSet rs) throws Exception {
                    while (rs.next()) {
                        String id = rs.getString("FId");
                        String xml = rs.getString("FDATA");
                        String locale = rs.getString("FLOCALEID");
                        // "_J" rows are kept under id plus the stripped locale, so id "A" with
                        // "zh_CN_J" is stored as "Azh_CN"; the other rows are grouped per id and
                        // per locale.
                        if(locale.endsWith("_J")) {
                        	String localeId = locale.substring(0, locale.length()-2);
                        	localeJsonMap.put(id + localeId, xml);
                        }else {
                        	localeMap.computeIfAbsent(id, k -> new HashMap<>(16)).put(locale, xml);
                        }
                    }
                    return null;
                }
            };
            DB.query(getDbRoute(designerMetaType), sql, null, action);
            for (Map.Entry<String, Map<String, String>> entry : localeMap.entrySet()) {
                String id = entry.getKey();
                Map<String, String> value = entry.getValue();
                for (Map.Entry<String, String> dataXml : value.entrySet()) {
                    String locale = dataXml.getKey();
                    String xml = dataXml.getValue();
                    // A JSON row replaces the XML row for the same id and locale, but only when
                    // that XML row exists, because this loop runs over the XML rows; deSerializer
                    // later tells the two formats apart with isXML.
                    String localeJson = localeJsonMap.get(id + locale);
                    if(StringUtils.isNotBlank(localeJson)) {
                    	xml = localeJson;
                    }
                    MetadataNode node;
                    // The ext flag must match the id set queried above, so each returned id is
                    // looked up among the same kind of nodes.
                    if(ext) {
                        node = tree.getExtNode(id);
                    }else {
                        node = tree.getNode(id);
                    }
                    node.getLoacleXml().setItem(locale, xml);
                }
            }
        }
    }
    
    private List<MetadataNode> getParentNodes(String path, IDataEntityType designerMetaType) {
        boolean haveIsv = false;
        // The inherit path is a comma list inlined into the IN clause, so "A,B" becomes FID
        // in('A','B'); there is no ORDER BY, so rows come back in database order.
        String sqlStr = "select FId,FParentID, FDATA, FVERSION from %s where FID in('%s') ";
        String name = designerMetaType.getName();
        boolean hasBizpp = false;
        // Write-back rule metadata adds the ISV column, and form and entity metadata add both the
        // ISV and the business app id.
        if ("DesignWriteBackRuleMeta".equals(name)) {
            sqlStr = "select FId,FParentID, FDATA, FVERSION, FISV from %s where FID in('%s') ";
            haveIsv = true;
        } else if ("DesignFormMeta".equals(name) || "DesignEntityMeta".equals(name)) {
            sqlStr = "select FId,FParentID, FDATA, FVERSION, FISV ,FBIZAPPID from %s where FID in('%s') ";
            haveIsv = true;
            hasBizpp = true;
        }
        String tableName = designerMetaType.getAlias();
        String sql = String.format(sqlStr, tableName, path.replace(",", "','"));
        SqlParameter[] params = new SqlParameter[0];
        final boolean finalHaveIsv = haveIsv;
        final boolean finalHasBizpp = hasBizpp;
        ResultSetHandler<List<MetadataNode>> action = new ResultSetHandler<List<MetadataNode>>() {
            @Override
            public List<MetadataNode> handle(ResultSet rs) throws Exception {
                List<MetadataNode> list = new ArrayList<>(10);

                while (rs.next()) {
                    // 获取Id
                    String id = rs.getString("FId");

                    // 获取ParentId
                    String parentId = rs.getString("FParentID");

                    String version = rs.getString("FVERSION");

                    // 根据Xml实例化MetadataNode对象
                    MetadataNode node = null;
                    String isv = "";
                    if (finalHaveIsv) {
                        isv = rs.getString("FISV");
                        // A blank ISV gets the same default used for the current node in
                        // assembleWholeMetadata.
                        if (StringUtils.isBlank(isv)) {
                            isv = "kingdee";
                        }
                        node = new MetadataNode(id, parentId, rs.getString("FDATA"), true, isv);
                    } else {
                        node = new MetadataNode(id, parentId, rs.getString("FDATA"), true);
                    }
                    if (finalHasBizpp) {
                        String bizapp = rs.getString("FBIZAPPID");
                        node.setBizAppId(bizapp);
                    }
                    node.setVersion(version);
                    list.add(node);
                }
                return list;
            }
        };
        return DB.query(getDbRoute(designerMetaType), sql, params, action);
    }
    
    private DBRoute getDbRoute(IDataEntityType metaType) {
		String dbRouteKey = metaType.getDBRouteKey();
		// Types without a route key read from the meta route.
		return StringUtils.isBlank(dbRouteKey) ? DBRoute.meta : DBRoute.of(dbRouteKey);
	}

    private String buildMergeVer(MetadataTree tree) {
        // Base nodes come first and extension nodes second, each in their collection's iteration
        // order; null nodes and blank versions are skipped, so versions "3", "" and "7" give
        // "3,7".
        List<MetadataNode> nodes = new ArrayList<MetadataNode>(10);
        nodes.addAll(tree.getNodes().values());
        nodes.addAll(tree.getExtNodes().values());
        StringBuilder mergeVer = new StringBuilder();
        int index = 0;
        for (int i = 0; i < nodes.size(); i++) {
            MetadataNode node = nodes.get(i);
            String ver = node == null ? "" : node.getVersion();
            if (StringUtils.isBlank(ver)) {
                continue;
            }
            if (index == 0) {
                mergeVer.append(ver);
            } else {
                mergeVer.append(",").append(ver);
            }
            index++;
        }
        return mergeVer.toString();
    }
    
    private static void getTermFIdsFromTreeNode(MetadataNode node, List<String> ids) {
		// Recursion stops at a missing node, so leaf nodes without a child end the walk.
		if (node == null) {
			return;
		}
		ids.add(node.getId());
		for (MetadataNode extnode : node.getExtendNodes()) {
			getTermFIdsFromTreeNode(extnode, ids);
		}

		if (node.getChildNode() != null) {
			getTermFIdsFromTreeNode(node.getChildNode(), ids);
		}
	}
    
    private boolean isXML(String localeXml) {
		// Blank text is never treated as XML, which also keeps the index below in range for text
		// made only of spaces.
		if(StringUtils.isBlank(localeXml)) {
			return false;
		}
		int index = 0;
		// Only plain spaces are skipped before checking for '<'; for example "  <root/>" counts as
		// XML, while a JSON payload such as "{...}" does not.
		while(index < localeXml.length() && localeXml.charAt(index) == ' ') {
			index++;
		}
		return localeXml.charAt(index) == '<';
	}
    
    private String getValidId(String prefix, String id) {
        // Joins prefix and id with a dot and replaces "=", "+" and "/" with "_", "_1_" and "_2_";
        // for example "f1" and "a+b" give "f1.a_1_b".
        return (prefix + "." + id).replace("=", "_")
                .replace("+", "_1_")
                .replace("/", "_2_");
    }

    public abstract AbstractMetadata readMeta(String id, MetaCategory category);

    public abstract AbstractMetadata design2Metadata(DesignMeta designMeta, IDataEntityType designerMetaType);

    public abstract AbstractMetadata readEntityMetaByFormId(String id);

    public abstract String loadIdByNumber(String number, MetaCategory category);

    public abstract String getEntityNumberById(String id);

    public abstract Map<String, String> getEntityNumberByIdList(List<String> idList);

    public abstract List<Map<String, Object>> doReadCheckFormInfoList(String appnumbers);
}
