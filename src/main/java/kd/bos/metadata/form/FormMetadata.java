/*
 * Keeps a form's design-time layout as a flat list of control metadata, and treats the first item
 * as the root when it is a FormAp. createIndex derives the id and key lookup maps and the
 * parent/child container tree from that list. bindEntityMetadata then attaches entity fields and
 * entries to field and entry controls and records which control keys show each entity key.
 * buildRuntimeMetadata emits runtime records in a fixed order: term resources filled earlier by
 * fillTermRes, the root control's own records, the light extension record, and the client control
 * JSON with rule actions and form variables. Setters that touch the root control do nothing to it
 * between beginInit and endInit, and app lookups are cached per thread by bizapp id.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.entity.rule.EntityBR;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.IEntityBinder;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.RuntimeMetaCollection;
import kd.bos.metadata.dao.AppRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.extensible.ExtElement;
import kd.bos.metadata.extensible.LightExt;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.FlatFieldAp;
import kd.bos.metadata.form.front.FormVariable;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.form.rule.FrontEndRule;
import kd.bos.metadata.kflow.enums.RuleType;
import kd.bos.metadata.lang.IResIdGenner;
import kd.bos.metadata.lang.LangItemBuilder;
import kd.bos.metadata.lang.MetaResIdGenner;
import kd.bos.metadata.lang.ResBundleLocalizable;
import kd.bos.metadata.lang.TermLangWriter;
import kd.bos.metadata.upgrade.PreUpgradeStrategy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ITimeService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FormMetadata extends AbstractMetadata implements IEntityBinder, ResBundleLocalizable {
    /**
     * The list is the single source of truth; the id map, the key map, each container's child list
     * and rootAp are all derived from it by createIndex and must be rebuilt after the list
     * changes.
     */
    private List<ControlAp<?>> items = new ArrayList<>();
    /**
     * Control id to control; stays null until createIndex runs on a non-empty list, so getItem
     * must not be called before that.
     */
    private Map<String, ControlAp<?>> mapItems;
    /**
     * Control key to control; when two controls share a key, the later one in the list wins.
     */
    private Map<String, ControlAp<?>> mapKeyItems;
    private FormAp rootAp;
    private String entityId;
    private LocaleString name;
    /**
     * Set by beginInit and cleared by endInit; while it is true, setId, setKey and setName leave
     * the root control untouched.
     */
    private boolean _isInitialize;
    private EntityMetadata entityMetadata;
    private boolean enabled = true;
    private String srcBizObjId; // 模外对象ID

    /**
     * Filled by fillTermRes from the term writer's resource values; serialized as the
     * term-language runtime record when non-empty.
     */
    private Map<String, LocaleString> runtimeResIdTerm = null;

    /**
     * Locale strings that received term values; buildResIdTermRuntimeMeta flags each as a runtime
     * resource before the record is written.
     */
    private Map<String, LocaleString> existsTermValueObjs = null;

    @Override
    @KSMethod
    @SimplePropertyAttribute(displayName = "sub system id")
    @DefaultValueAttribute("0")
    public Integer getSubSysId() {
        return subSysId;
    }

    /**
     * 开放性元素
     */
    private List<ExtElement> extElements = new ArrayList<ExtElement>(10);

    /**
     * 轻表单元数据
     */
    private LightExt lightExt;

    @CollectionPropertyAttribute(collectionItemPropertyType = ExtElement.class, displayName = "extension element")
    public List<ExtElement> getExtElements() {
        return extElements;
    }

    public void setExtElements(List<ExtElement> extElements) {
        this.extElements = extElements;
    }

    @ComplexPropertyAttribute()
    public LightExt getLightExt() {
        return lightExt;
    }

    public void setLightExt(LightExt lightExt) {
        this.lightExt = lightExt;
    }

    /**
     * Get Root ap
     * @return Root ap
     */
    public FormAp getRootAp() {
        // Lazily uses the first item as root only when it is a FormAp; an empty list or a
        // different first control leaves the result null.
        if( rootAp == null && items.size() > 0 ) {
        	if( items.get(0) instanceof FormAp ) {
        		rootAp = (FormAp)items.get(0);
        	}
        }
        return rootAp;
    }

    /**
     * Set root ap
     * @param rootAp root ap
     */
    public void setRootAp(FormAp rootAp) {
        this.rootAp = rootAp;
    }

    /**
     * Set id
     * @param id id
     */
    @Override
    public void setId(String id) {
        // Outside initialization the index is built first so rootAp is known, and then the root
        // control is renamed to the form id.
        super.setId(id);
        if (!_isInitialize) {
            createIndex();
            if (rootAp != null && !id.equals(rootAp.getId())) {
                rootAp.setId(id);
                // Forced refresh because mapItems is still keyed by the root's old id; without it
                // getItem with the new id would miss the root.
                createIndex(true);
            }
            // Any id change outside initialization clears the source business object id to an
            // empty string.
            setSrcBizObjId("");
        }
    }

    /**
     * Get key
     * @return key
     */
    @SimplePropertyAttribute(displayName = "key")
    public String getKey() {
        // The key is not stored here but read from the root control, so it is null whenever no
        // FormAp heads the list.
        createIndex();
        if (rootAp == null)
            return null;
        return rootAp.getKey();
    }

    /**
     * Set key
     * @param key key
     */
    public void setKey(String key) {
        // During initialization the call is ignored, so the key then comes only from the root
        // control's own deserialized value.
        if (!_isInitialize) {
            createIndex();
            if (rootAp != null)
                rootAp.setKey(key);
        }
    }

    /**
     * Get name
     * @return name
     */
    @SimplePropertyAttribute(displayName = "name")
    public LocaleString getName() {
        // An explicitly set name wins; otherwise the first item's name is used, whatever kind of
        // control it is.
        if(name != null) return name;
        if (items.size() > 0)
            return items.get(0).getName();
        return null;
    }

    /**
     * Set name
     * @param name name
     */
    public void setName(LocaleString name) {
        // The name is always stored locally; only the copy onto the root control is skipped during
        // initialization.
        this.name = name;
        if (!_isInitialize) {
            createIndex();
            if (rootAp != null)
                rootAp.setName(name);
        }
    }

    /**
     * Get entity id
     * @return Entity id
     */
    @Override
    @SimplePropertyAttribute(displayName = "entity ID")
    public String getEntityId() {
        return entityId;
    }

    /**
     * Set entity id
     * @param value Entity id
     */
    public void setEntityId(String value) {
        entityId = value;
    }

    /**
     * Check if enabled.
     * @return true-enabled, false-disabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set enabled or disabled
     * @param enabled true:Enabled, false: disabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Get all control metadata
     * @return Control metadata
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = ControlAp.class, displayName = "element")
    public List<ControlAp<?>> getItems() {
        return items;
    }

    /**
     * Entity key to the control keys that show it; rebuilt from scratch by every
     * bindEntityMetadata call and null before the first one.
     */
    Map<String, List<String>> binderMap;

    /**
     * Get binder
     * @return binder
     */
    public Map<String, List<String>> getBinderMap() {
        return binderMap;
    }

    /**
     * Get entity metadata
     * @return entity metadata
     */
    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    /**
     * Get src biz object id
     * @return src biz object id
     */
    @SimplePropertyAttribute
    public String getSrcBizObjId() {
        return srcBizObjId;
    }

    /**
     * Set src biz object id
     * @param srcBizObjId src biz object id
     */
    public void setSrcBizObjId(String srcBizObjId) {
        this.srcBizObjId = srcBizObjId;
    }

    /**
     * Bind entity metadata
     * @param metaData Entity metadata
     */
    public void bindEntityMetadata(EntityMetadata metaData) {
        // Precondition: after createIndex, rootAp must be non-null, because the root's entity is
        // set unconditionally below.
        createIndex();
        entityMetadata = metaData;
    	if( rootAp instanceof ParameterFormAp ) {
    		((ParameterFormAp)rootAp).setParameterType(getModelType().split("_")[1]);
    	}
        rootAp.setEntity(metaData.getRootEntity());
        binderMap = new HashMap<String, List<String>>();
        Map<String, List<String>> subEntryMap = new HashMap<String, List<String>>();
        for (ControlAp<?> ap : items) {
            if (ap instanceof FieldAp) {
                FieldAp fldAp = (FieldAp) ap;
                Field<?> fld = metaData.getFieldById(fldAp.getFieldId());
                if (fld != null) {
                    fldAp.setField(fld);
                    // Flat field controls get their field bound but are never registered in
                    // binderMap, so lookups by field key do not reach them.
                    if ( ap instanceof FlatFieldAp) {
                        continue;
                    }
                    fld.addBinderMap(binderMap, fldAp.getKey());
                    //控件字段引用,增加".child"映射
                    String controlFieldKey = fldAp.getControlFieldKey();
                    if (StringUtils.isNotBlank(controlFieldKey)) {
                        addBinderMap(binderMap, controlFieldKey + ".child", fldAp.getKey());
                    }
                }
            } else if (ap instanceof EntryAp) {
                EntryAp entryAp = (EntryAp) ap;
                EntryEntity entry = metaData.getEntryById(entryAp.getEntryId());
                if (entry != null) {
                    entryAp.setEntry(entry);
                    // A binder entry is added only when the grid key differs from the entry key,
                    // ignoring case; for example, entry "entryentity" shown by grid "grid1" maps
                    // "entryentity" to "grid1".
                    if (!StringUtils.equalsIgnoreCase(entry.getKey(), entryAp.getKey())) {
                        addBinderMap(binderMap, entry.getKey(), entryAp.getKey());
                    }
                    // Sub-entry grids are grouped under their parent entry's key so the parent
                    // grid can later be told which child grids it drives.
                    if (entry instanceof SubEntryEntity){
                        String parentEntityId=((SubEntryEntity) entry).getParentId();
                        EntryEntity entity=entityMetadata.getEntryById(parentEntityId);
                        if(entity!=null){
                            List<String> strList = subEntryMap.get(entity.getKey());
                            if (strList == null) {
                                strList = new ArrayList<String>();
                                subEntryMap.put(entity.getKey(), strList);
                            }
                            strList.add(entryAp.getKey());
                        }
                    }
                }
            }
        }

        // With no binder entry, only a control keyed exactly like the parent entry receives the
        // child grid list; otherwise every grid bound to the entry and a same-key control each
        // receive it.
        for (Map.Entry<String, List<String>> ent : subEntryMap.entrySet()) {
            List<String> strList = binderMap.get(ent.getKey().toLowerCase());
            if (strList == null) {
                EntryAp ap = (EntryAp) mapKeyItems.get(ent.getKey());
                if (ap == null)
                    continue;
                ap.setSubEntryGrids(ent.getValue());
            } else {
                for (String entryApKey : strList) {
                    EntryAp ap = (EntryAp) mapKeyItems.get(entryApKey);
                    // Each binder value here is expected to resolve to an EntryAp in mapKeyItems.
                    ap.setSubEntryGrids(ent.getValue());
                }
                EntryAp ap = (EntryAp) mapKeyItems.get(ent.getKey());
                if (ap == null)
                    continue;
                ap.setSubEntryGrids(ent.getValue());
            }
        }

    }

    private void addBinderMap(Map<String, List<String>> binderMap, String key, String ctlKey) {
        // Keys are lower-cased, so readers of binderMap must lower-case too; repeated keys append,
        // letting one entity key list several controls.
        String lowerKey = key.toLowerCase();
        List<String> ctls = binderMap.get(lowerKey);
        if (ctls == null) {
            ctls = new ArrayList<>();
            binderMap.put(lowerKey, ctls);
        }
        ctls.add(ctlKey);
    }

    /**
     * Create control meta data in designer
     * @return a map of designer control metadata
     */
    public Map<String, Object> builderDesgnerControls() {
        // Designer controls come entirely from the root control, which carries the child tree
        // built by createIndex.
        createIndex();
        return rootAp.createDesignerControl();
    }

    /**
     * Build runtime meta
     * @return runtime metas
     */
    public List<RuntimeFormMeta> buildRuntimeMetadata(String runtimeVersion){
    	// Order matters: the index and prepareRebuild must run before any record is built, and the
    	// client record is built last so every rule and variable is already bound.
    	createIndex();
        List<RuntimeFormMeta> metas = new  RuntimeMetaCollection<RuntimeFormMeta>();
        prepareRebuild();
        buildResIdTermRuntimeMeta(metas);
    	rootAp.buildRuntimeMeta( metas, runtimeVersion);
        buildLightExtMeta(metas);
    	builderControls(metas);
        // Resetting the flag lets the next build call prepareRebuild on the entity metadata again.
        preparedRebuildFlag = false;
    	return metas;
    }

    /**
     * 构建多语言元素运行时元数据
     * @param metas
     */
    private void buildResIdTermRuntimeMeta(List<RuntimeFormMeta> metas) {
        // No record is produced unless fillTermRes ran first and yielded at least one resource
        // term.
        if ((existsTermValueObjs != null && runtimeResIdTerm != null && !runtimeResIdTerm.isEmpty())) {
            for (Map.Entry<String, LocaleString> it : existsTermValueObjs.entrySet()) {
                LocaleString itValue = it.getValue();
                if (itValue != null) {
                    itValue.setRuntimeRes(true);
                }
            }
            RuntimeFormMeta meta =  createRuntimeFormMeta( );
            meta.setKey(getKey());
            meta.setType(RuntimeMetaType.ResourceTermLangValue.getValue());
            meta.setData(SerializationUtils.toJsonString(runtimeResIdTerm));
            metas.add(meta);
        }
    }

    private void buildLightExtMeta(List<RuntimeFormMeta> metas) {
        LightExt lightExt = getLightExt();
        // Written only when the light extension names a form id; the data is a JSON object with a
        // single "formId" property.
        if (lightExt != null && StringUtils.isNotBlank(lightExt.getFormId())) {
            RuntimeFormMeta meta =  createRuntimeFormMeta( );
            meta.setKey(getKey());
            meta.setType(RuntimeMetaType.LightExt.getValue());
            Map<String, Object> lightExtMap = new HashMap<String, Object>(1);
            lightExtMap.put("formId", lightExt.getFormId());
            meta.setData(SerializationUtils.toJsonString(lightExtMap));
            metas.add(meta);
        }
    }
    /**
     * Transient guard so that, within one build, entity metadata is prepared once even if
     * prepareRebuild is called again.
     */
    private transient boolean preparedRebuildFlag;

    public void prepareRebuild() {
        if (preparedRebuildFlag) {
            return;
        }
        // The flag is set even when no entity metadata is bound.
        if (entityMetadata != null) {
            entityMetadata.prepareRebuild();
        }
        preparedRebuildFlag = true;
    }

    /**
     * Create RuntimeFormMeta
     * @return Runtime meta
     */
    public RuntimeFormMeta createRuntimeFormMeta( )
    {
    	// Every runtime record shares the form id and key as its id and number; callers then set
    	// key, type and data.
    	RuntimeFormMeta meta = new RuntimeFormMeta();
    	meta.setId(getId());
    	meta.setNumber(getKey());
    	return meta;
    }
    
    /**
     * Check if there is a binder map.
     * @return Return true if binder map exists
     */
    boolean hasBinderMap() {
         return binderMap != null && binderMap.size() > 0;
    }
    
    /**
     * Build form rules
     * @param metas Runtime meta list
     * @return rule count
     */
    int buildFormRules(List<RuntimeFormMeta> metas) {
    	// For the root and each bound entry control, entity rules come first and then the
    	// control's own rules; controls whose rule list is empty add no EntityBR. The return value
    	// is the total count, for example 2 root rules plus 3 entry rules gives 5.
    	List<EntityBR> entityBRs = new ArrayList<EntityBR>();
    	int ruleCount = 0;
    	for( ControlAp<?> ap : items) {
    		if( ap instanceof FormAp ) {
    			FormAp ent = (FormAp)ap;
    			List<BR> brs;
                List<BizRule> rules = new ArrayList<>();
                // The root's entity is assigned in bindEntityMetadata, so binding must happen
                // before rules are built.
                String source = ent.getEntity().getKey();
                rules.addAll(ent.getEntity().getRules());
                rules.addAll(ent.getRules());
    			brs = buildFormRules( source,rules);
    			if( brs.size() > 0 ) {
    				EntityBR entityBR = new EntityBR();
    				entityBR.setKey(source);
    				entityBR.setRules(brs);
    				entityBRs.add(entityBR);
    			}
    			ruleCount += brs.size();
    		} else if( ap instanceof EntryAp ) {
    			EntryAp ent = (EntryAp)ap;
    			// Entry controls whose entry was not found during binding are skipped entirely.
    			if( ent.getEntry() != null ) {
	    			List<BR> brs;
	    			String source = ent.getEntry().getKey();
	                List<BizRule> rules = new ArrayList<>();
	                rules.addAll(ent.getEntry().getRules());
	                rules.addAll(ent.getRules());
	    			brs = buildFormRules( source,rules);
	    			if( brs.size() > 0 ) {
	    				EntityBR entityBR = new EntityBR();
	    				entityBR.setKey(source);
	    				entityBR.setRules(brs);
	    				entityBRs.add(entityBR);
	    			}
	    			ruleCount += brs.size();    				
    			}
    		}
    	}
        // All entity rule groups go into a single "_formrules" record, and the record is omitted
        // when no rules exist.
        if( entityBRs.size() > 0 ) {
            RuntimeFormMeta meta =  createRuntimeFormMeta( );
            meta.setKey("_formrules");
            meta.setType(RuntimeMetaType.Rule.getValue());
            meta.setData(SerializationUtils.toJsonString(entityBRs));
            metas.add(meta);
        }
    	return ruleCount;
    }
    /**
     * Each rule becomes a runtime BR for the given source key, and its error infos are added to
     * this metadata. Only FormRules whose type is KFlowRule use buildRuntimeRule; all others use
     * buildEntityRule.
     */
    private List<BR> buildFormRules(String source, List<? extends BizRule> rules) {
		List<BR> eRules = new ArrayList<BR>(10);
    	for( BizRule rule : rules) {
            if (rule instanceof FormRule) {
                String ruleType = ((FormRule) rule).getRuleType();
                if (RuleType.KFlowRule.name().equals(ruleType)) {
                    BR runtimeRule = ((FormRule) rule).buildRuntimeRule(source);
                    eRules.add(runtimeRule);
                    for (ErrorInfo errorInfo : rule.getErrorInfos()) {
                        addError(errorInfo);
                    }
                } else {
                    BR runtimeRule = rule.buildEntityRule(source);
                    eRules.add(runtimeRule);
                    for (ErrorInfo errorInfo : rule.getErrorInfos()) {
                        addError(errorInfo);
                    }
                }
            } else if (rule instanceof FrontEndRule) {
                BR runtimeRule = rule.buildEntityRule(source);
                eRules.add(runtimeRule);
                for (ErrorInfo errorInfo : rule.getErrorInfos()) {
                    addError(errorInfo);
                }
            } else {
                BR runtimeRule = rule.buildEntityRule(source);
                eRules.add(runtimeRule);
                for (ErrorInfo errorInfo : rule.getErrorInfos()) {
                    addError(errorInfo);
                }
            }
		}
        //排序
        Collections.sort(eRules, new Comparator<AbstractRule>() {
            @Override
            public int compare(AbstractRule o1, AbstractRule o2) {
                return Integer.compare(o1.getSeq(), o2.getSeq());
            }
        });
		return eRules;
	}

	/**
	 * Collects client rule actions in insertion order, actions from enabled front-end rules, and
	 * form variables from the root and entry controls. Each collection is added to the root
	 * control map only when it is non-empty.
	 */
	private void builderControls(List<RuntimeFormMeta> metas) {
        createIndex();
        Map<String, Object> clientRuleActions = new LinkedHashMap<String, Object>();
        List<Map<String, Object>> frontEndRuleActions = new ArrayList<>();
        List<Map<String, Object>> formVar = new ArrayList<>();
        for (ControlAp<?> ap : items) {
            if (ap instanceof FormAp) {
                FormAp ent = (FormAp) ap;
                for (BizRule rule : ent.getRules()) {
                    // Rules held by form and entry controls must be FormRule instances here, or
                    // the cast fails.
                    FormRule rl = (FormRule) rule;
                    rl.buildClientActions(this, clientRuleActions);
                }
                for (BizRule rule : ent.getFrontEndRules()) {
                    FrontEndRule rl = (FrontEndRule) rule;
                    if (rl.isEnabled()) {
                        rl.buildClientActions(this, frontEndRuleActions, ent);
                    }
                }
                for(FormVariable variable : ent.getFormVariables()){
                    Map<String, Object> var = new HashMap<>();
                    var.put("number", variable.getNumber());
                    String value = variable.getValue();
                    String type = variable.getType();
                    // Type "0" stores the raw string value unchanged.
                    if( "0".equals(type)){
                        var.put("value", variable.getValue() );
                    }
                    else if( "1".equals(type) ){//数字
                        // Type "1" parses an integer first and then a double: "12" gives 12, "1.5"
                        // gives 1.5, and "abc" leaves the variable without a "value" entry.
                        Object number = null;
                        try{
                            number = Integer.parseInt(value);
                        }catch(NumberFormatException e){
                            try {
                                number = Double.parseDouble(value);
                            } catch (NumberFormatException e1){}
                        }
                        if( number != null ){
                            var.put("value", number);
                        }
                    }
                    // Variables of any other type carry only their number and type.
                    var.put("type", type);
                    formVar.add(var);
                }
            } else if (ap instanceof EntryAp) {
                EntryAp ent = (EntryAp) ap;
                for (BizRule rule : ent.getRules()) {
                    FormRule rl = (FormRule) rule;
                    rl.buildClientActions(this, clientRuleActions);
                }
                for (BizRule rule : ent.getFrontEndRules()) {
                    FrontEndRule rl = (FrontEndRule) rule;
                    if (rl.isEnabled()) {
                        rl.buildClientActions(this, frontEndRuleActions, ent);
                    }
                }

            }
        }

        Map<String, Object> ctl = rootAp.createControl();
        if (clientRuleActions.size() > 0) {
            ctl.put("acts", clientRuleActions);
        }
        if (frontEndRuleActions.size() > 0) {
            ctl.put("facts", frontEndRuleActions);
        }
        if (formVar.size() > 0) {
            ctl.put("formvar", formVar);
        }
        RuntimeFormMeta meta =  createRuntimeFormMeta( );
        meta.setKey(getKey());
        meta.setType(RuntimeMetaType.Client.getValue());
        meta.setData(SerializationUtils.toJsonString(ctl));    	
        metas.add(meta);
    }
    /**
     * Get a control metadata by control id.
     * @param id Control id
     * @return Control metadata
     */
    public ControlAp<?> getItem(String id) {
        // Needs the index built by createIndex; before that mapItems is null.
        return mapItems.get(id);
    }

    /**
     * Get a conrol metadata by control key.
     * @param key Control key
     * @return Control metadata
     */
    public ControlAp<?> getItemByKey(String key) {
        return mapKeyItems.get(key);
    }

    public void createIndex(boolean forceRefesh) {
        // The index is rebuilt when it is missing, when no root is known, or when forced, and
        // never for an empty list. Every control is registered and its child list cleared before
        // any control is reattached, so repeated refreshes do not duplicate children.
        if ((mapItems == null || rootAp == null || forceRefesh) && items.size() > 0) {
            mapItems = new HashMap<String, ControlAp<?>>(16);
            mapKeyItems = new HashMap<String, ControlAp<?>>(16);
        	if( items.get(0) instanceof FormAp ) {
        		rootAp = (FormAp)items.get(0);
        	}
        	for (ControlAp<?> ap : items) {
            	ap.setFormMetadata(this);
                mapItems.put(ap.getId(), ap);
                mapKeyItems.put(ap.getKey(), ap);
                if( ap instanceof ContainerAp) {
                	((ContainerAp<?>)ap).getItems().clear();
                }
            }
            // Without a FormAp root, the maps are filled but no container tree is built.
            if (rootAp == null)
                return;
            ControlAp<?> errAp = null;
            for (ControlAp<?> ap : items) {
                // A parent id must name a container or nothing; unknown parent ids fall back to
                // the root.
                ContainerAp<?> cap = (ContainerAp<?>) mapItems.get(ap.getParentId());
                if (cap == null) {
                    cap = rootAp;
                }
                // The root falls back to itself when its parent id is unknown, and must not be
                // added as its own child.
                if (cap == ap) {
                	continue;
                }
                // A FormAp is never nested under another form; a non-root FormAp found here is
                // recorded, and only the last one found is removed from the list.
                if(cap instanceof FormAp && ap instanceof FormAp){
                	if( ap != rootAp){
                		errAp = ap;
                	}
                	continue;
                }
             	cap.getItems().add(ap);
            	// Controls attached to the root get the root's id as their parent id, which
            	// rewrites any unknown parent id.
            	if( cap == rootAp){
            		ap.setParentId(cap.getId());
            	}
            }
            if(errAp != null){
            	// Removing after the loop keeps the iteration over items valid.
            	items.remove(errAp);
            }
        }
    }

    /**
     * Build index between  controls
     */
    public void createIndex() {
        createIndex(false);
    }

    /**
     * Set initialize flag
     */
    @Override
    public void beginInit() {
        _isInitialize = true;
    }

    /**
     * Clear _isInitialize flag
     */
    @Override
    public void endInit() {
    	// Sorting first puts controls with no parent id, such as the root, at the front, so
    	// getRootAp can pick the root from items.get(0) before plugins are stamped.
    	this.sortItems();
    	setPluginMetadataId();
        _isInitialize = false;
    }
    
    private void setPluginMetadataId(){
    	FormAp formAp = getRootAp();
		if(formAp == null){
			return;
		}
		for (Plugin plugin : formAp.getPlugins()) {
			// Plugins that already carry a metadata id keep it; only those without one get this
			// form's id.
			if( plugin.getMetadataId() == null){
				plugin.setMetadataId(getId());
		    }
		}
    }
    
    private void sortItems(){
    	// Controls with no parent id come first, then controls ordered by parent id string, then
    	// by index within a parent. For example, root (no parent), A (parent "p1", index 2) and B
    	// (parent "p1", index 1) sort as root, B, A.
    	Collections.sort(items, new Comparator<ControlAp<?>>(){
			@Override
			public int compare(ControlAp<?> o1, ControlAp<?> o2) {
				int compareValue = 0;
				if (o1.getParentId() == null && o2.getParentId() == null) {
                    compareValue = 0;
                } else if (o1.getParentId() == null && o2.getParentId() != null) {
                    compareValue = -1;
                } else if (o1.getParentId() != null && o2.getParentId() == null) {
                    compareValue = 1;
                } else {
                    compareValue = o1.getParentId().compareTo(o2.getParentId());
                }
				if (compareValue != 0)
                    return compareValue;
                return Integer.compare(o1.getIndex(), o2.getIndex());
			}
    	});
    }

    /**
     * Check if is initialized
     * @return Return tru if is initialized, return false if not
     */
    @Override
    public boolean isInitialized() {
        return _isInitialize;
    }

    /**
     * Reset control id.
     * @param idMap Map from core control id to control id
     */
    public void resetItemId(Map<String, String> idMap) {
        // Remaps ids on every control and on the FormRules of the root and entry controls, so rule
        // references follow the renamed controls.
        for (ControlAp<?> ap : items) {
            ap.resetItemId(idMap);


            if (ap instanceof FormAp) {
                FormAp ent = (FormAp) ap;
                for (BizRule rule : ent.getRules()) {
                    FormRule rl = (FormRule) rule;
                    rl.resetItemId(idMap);
                }

            } else if (ap instanceof EntryAp) {
                EntryAp ent = (EntryAp) ap;
                for (BizRule rule : ent.getRules()) {
                    FormRule rl = (FormRule) rule;
                    rl.resetItemId(idMap);
                }
            }

        }

    }

    /**
     * Reset entity item id
     * @param idMap Id map outside package
     */
    public void resetEntityItemId(Map<String, String> idMap) {
        for (ControlAp<?> ap : items) {
            ap.resetEntityItemId(idMap);
        }
    }

    /**
     * Get designer metadta type
     * @return A designer metadata type , it's DesignFormMeta
     */
    @Override
    public IDataEntityType getDesingerMetaType() {
        return OrmUtils.getDataEntityType(DesignFormMeta.class);
    }
    
    /**
     * Get designer metadata multi-language type
     * @return the designer metadata multi-language type ,it's DesignFormMetaL
     */
    @Override
    public IDataEntityType getDesingerMetaLType(){
    	return OrmUtils.getDataEntityType(DesignFormMetaL.class);
    }
    /**
     * Set designer metadata
     * @param designMeta Designer metadata
     */
    @Override
    protected void setDesignMeta(DesignMeta designMeta) {
        // Copies the key, entity id, ISV sign and enabled flag, records the current request user
        // as modifier, and stamps the current system time.
        super.setDesignMeta(designMeta);
        designMeta.setNumber(getKey());
        ((DesignFormMeta) designMeta ).setEntityId(getEntityId());
        ((DesignFormMeta) designMeta ).setModifierId(RequestContext.get().getUserId());
        ((DesignFormMeta)designMeta ).setEnabled(enabled);
        ((DesignFormMeta)designMeta ).setIsvSign(getIsvSign());
       ITimeService timeService = new TimeService();
        ((DesignFormMeta) designMeta).setModifyDate(timeService.getCurrentSystemTime());
        if (getEntityMetadata() != null && getEntityMetadata().getRootEntity() != null) {
             // The template flag is copied only when the form id equals the entity id; a layout
             // with its own id never sets it.
             boolean islayout = !getId().equals(getEntityId());
             if (!islayout) {
                designMeta.setTemplate(getEntityMetadata().getRootEntity().isTemplate());
             }
        }
    }
    /**
     * Set designer metadata's multi-language
     * @param localeId Local id
     * @param designMetaL Designer metadata's multi-language
     */
    @Override
    protected void setDesignMetaL(String localeId,DesignMetaL designMetaL){
    	super.setDesignMetaL(localeId, designMetaL);
    	designMetaL.setNumber(getKey());
        String name;
        // When the first item is a FormAp, its raw value for the locale is preferred, with getItem
        // as a fallback when that is blank; otherwise the form's name is used.
        if(items != null && !items.isEmpty() && items.get(0) instanceof FormAp){
            name = items.get(0).getName().getRawValue(localeId);
            if (StringUtils.isBlank(name)) {
                name = items.get(0).getName().getItem(localeId);
            }
            designMetaL.setName(name);
        }else{
            designMetaL.setName(getName().getItem(localeId));
        }
    }
    
    /**
     * Build designer metadata from metadata.
     * @param lang Local id
     * @return A map of designer metadata
     */
    @Override
    public Map<String, Object> buildDesignMeta(String lang) {
    	Map<String, Object> clientMeta = super.buildDesignMeta(lang);
        clientMeta.put("id", getId());
        // Entity metadata is read and bound lazily; it is read as a layout whenever the form id
        // differs from the entity id.
        if( this.entityMetadata == null ){
            MetadataReader reader = new MetadataReader(false); 
            boolean islayout = !getId().equals(entityId);
            EntityMetadata entityMetadata = (EntityMetadata) reader.readMeta( entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), islayout);
            this.bindEntityMetadata( entityMetadata  );
        }
        // devType is written only for the value "2"; other values leave the key absent.
        if("2".equals(getDevType())){
        	clientMeta.put("devType", "2");
        }
        // Building the designer controls also ensures the index exists before the serializer and
        // root control are used below.
        clientMeta.put("ui", builderDesgnerControls() );
        MetadataSerializer ser = new MetadataSerializer(getModelType());  
        DomainModelBinder binder = (DomainModelBinder)ser.getBinder();
        binder.setLCId(lang);
        binder.setWriteInheritFlag( true) ;
        // The language is set on the root before serialization, so the root reports the requested
        // language in "language".
        getRootAp().setLanguage(lang);
        clientMeta.put("language", getRootAp().getLanguage());
        clientMeta.put("formmeta", ser.serializeToMap(this)  );
        getRootAp().buildDesignMeta(clientMeta, ser);
        clientMeta.put("caption",  getName().get(lang));
        clientMeta.put("fullLocaleCaption", getName());
        //多语言属性生成
        clientMeta.put("localeItems", buildLocaleItems(true));
        clientMeta.put("clientLocaleItems", getDesignLocaleProps());
        clientMeta.put("enabled", isEnabled());
        clientMeta.put("mergeVersion", getMergeVersion());
        // This must run after "formmeta" has been put, because it edits that serialized map in
        // place.
        fixMobListEntityID(clientMeta);
        return clientMeta;
    }

    private Map<String, Map<String, ILocaleString>> getDesignLocaleProps() {
        Map<String, Map<String, ILocaleString>> result = new HashMap<>(getItems().size());
        // Null or empty height and width are skipped, and controls with neither are left out of
        // the result.
        Function<LocaleString, Boolean> emptyFunc = v -> v == null || v.isEmpty();
        for (kd.bos.metadata.form.ControlAp ap : getItems()) {
            Map<String, ILocaleString> itemData = new HashMap<>(2);
            LocaleString heigh = ap.getHeight();
            LocaleString width = ap.getWidth();
            if (!emptyFunc.apply(heigh)) {
                itemData.put("Height", heigh);
            }
            if (!emptyFunc.apply(width)) {
                itemData.put("Width", width);
            }
            if (!itemData.isEmpty()) {
                result.put(ap.getId(), itemData); 
            }
        }
        return result;
    }

    /**
     * Sets the EntityId of the mobile list control "_BillList_" to this form's entity id.
     * @param clientMeta
     */
    private void fixMobListEntityID(Map<String, Object> clientMeta) {
        // Walks formmeta → Items[0] → MobListMeta → Items; any missing map key along the way
        // yields null.
        List<HashMap<String, Object>> list = (List<HashMap<String, Object>>)Optional.ofNullable(clientMeta)
							                .map(m->m.get("formmeta"))
							                .map(m->((Map<?, ?>) m).get("Items"))
							                .map(m->((List<?>) m).get(0))
							                .map(m->((Map<?, ?>) m).get("MobListMeta"))
							                .map(m->((Map<?, ?>) m).get("Items"))
							                .orElse(null);


        if (list == null) return;

        Map<String, Object> map = list.stream()
                .filter(s -> "_BillList_".equals(s.get("Id")))
                .findFirst()
                .orElse(null);

        // EntityId is only rewritten when the list control already has that key.
        if (map == null || !map.containsKey("EntityId")) {
        	return;
        }

        map.put("EntityId", getEntityId());
    }

    /**
     * Get local items, used for translation.
     * @return Local items
     */
    public Object getLocaleItems() {
        return buildLocaleItems(false);
    }

    private Object buildLocaleItems(boolean forceWithEntity) {
        // Form resources are always built; entity resources are added when this is the entity's
        // own form (same id) or when forced.
        DomainModelType domainModel = DomainModelType.getDomainModelType(getModelType(), false);
        LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));
        builder.setResBundleName(getResBundleName());
        builder.setMasterId(getId());
        Map<String, Object> ret = new HashMap<>();
        builder.builderResouces(this, null);
        List<Map<String, ILocaleValue<?>>> formItems = builder.getLocaleItemValues();
        ret.put("form", formItems);
        if (getId().equals(getEntityId()) || forceWithEntity) {
            builder.builderResouces(entityMetadata, null);
            List<Map<String, ILocaleValue<?>>> entityItems = builder.getLocaleItemValues();
            ret.put("entity", entityItems);
        }
        return ret;
    }

    @Override
    public void convertFromDesignMeta(DesignMeta designMeta) {
        super.convertFromDesignMeta(designMeta);
        // setKey only reaches the root control when not initializing, so this conversion depends
        // on the caller's init state.
        setEntityId(((DesignFormMeta) designMeta).getEntityId());
        setKey(designMeta.getNumber());
        setIsvSign(((DesignFormMeta) designMeta ).getIsvSign());
        if (getRootAp() != null) {
            getRootAp().setEnableExtendProperty(((DesignFormMeta) designMeta ).isExtended());
            getRootAp().setEnableInheritProperty(((DesignFormMeta) designMeta ).isInherit());
        }
    }

    @Override
    public DesignMeta convertToDesignMeta(String xml) {
        DesignMeta designMeta = super.convertToDesignMeta(xml);
        if (getRootAp() != null) {
            boolean enableExtend = getRootAp().isEnableExtendProperty();
            boolean enableInherit = getRootAp().isEnableInheritProperty();
            ((DesignFormMeta) designMeta ).setExtended(enableExtend);
            ((DesignFormMeta) designMeta ).setInherit(enableInherit);
        }
        return designMeta;
    }

    /**
     * Returns null without app info. "basedata" returns itself, apps in a BOS cloud or in
     * bampMoveAppList return "bos", and any other app returns its own number.
     */
    public String getBizappNumber(){
        AppInfo appInfo = getMasterAppInfo();
        if (appInfo == null) {
            return null;
        }
        if("basedata".equals(appInfo.getNumber())){
            return appInfo.getNumber();
        }
        if (BOSRuntime.isBOSCloud(appInfo.getCloudId()) || isBAMPMoveApp(appInfo.getNumber())) {
            return "bos";
        }
        return appInfo.getNumber();
    }

    // 需要拉平到基础云的云
    private static Set<String> bampMoveAppList = new HashSet<>(7);
    static {
        bampMoveAppList.add("base");
        bampMoveAppList.add("cts");
        bampMoveAppList.add("secm");
        bampMoveAppList.add("customize");
        bampMoveAppList.add("open");
        bampMoveAppList.add("sbd");
        bampMoveAppList.add("mpdm");
        bampMoveAppList.add("gmc");
    }

    /**
     * 是否是需要拉平到基础云的元数据
     * @param bizappId
     * @return
     */
    private boolean isBAMPMoveApp(String bizappId) {
        if (bampMoveAppList.contains(bizappId)) {
            return true;
        }
        return false;
    }

    public String getOriginalAppNumber() {
        AppInfo appInfo = getMasterAppInfo();
        if (appInfo == null) {
            return null;
        }
        return appInfo.getNumber();
    }

    public String getBizIsv() {
        AppInfo appInfo = getMasterAppInfo();
        if (appInfo == null) {
            return null;
        }

        return appInfo.getIsv();
    }

    /**
     * The no-argument variant is a no-op; term resources are filled only through the map overload.
     */
    @Override
    protected void fillTermRes() {

    }

    @Override
    public void fillTermRes(Map<String, Map<String, Object>> map) {
        // Null or empty input leaves the stored term results unchanged.
        if (map == null || map.isEmpty()) {
            return;
        }
        MetadataSerializer serializer = new MetadataSerializer(getModelType());
        List<Map<String, Map<String, Object>>> list = new ArrayList<>(map.size());
        for (Map.Entry<String, Map<String, Object>> item : map.entrySet()) {
            // Each input entry is wrapped in its own single-entry map, the shape TermLangWriter
            // receives.
            Map<String, Map<String, Object>> data = new HashMap<>(1);
            data.put(item.getKey(), item.getValue());
            list.add(data);
        }

        TermLangWriter writer = new TermLangWriter(serializer.getBinder(), this, list);

        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> languages = inteService.getRebuildMetaLang();
        List<String> supportLanguages = new ArrayList<>(languages.size());
        if (null != languages && !languages.isEmpty()) {
            // Languages with blank numbers are dropped before term values are filled.
            for (EnabledLang lang : languages) {
                if (StringUtils.isNotBlank(lang.getNumber()))
                    supportLanguages.add(lang.getNumber());
            }
        }

        writer.fillTermValue(supportLanguages, true);
        // The results are kept for buildResIdTermRuntimeMeta, so this must run before
        // buildRuntimeMetadata to take effect.
        runtimeResIdTerm = writer.getResTermValues();
        existsTermValueObjs = writer.getWithTermLocaleObjs();
    }

    private AppInfo getMasterAppInfo() {
        // Cached per thread under the bizapp id alone, so the first result in a thread is reused
        // regardless of build context. The lookup tries a pre-upgrade rebuilder, then the DAO,
        // then a gray rebuilder.
        return ThreadCache.get("FormMetadata.getAppMasterNumber." + getBizappId(), () -> {
            AppInfo appInfo = null;
            // 是否为升级？
            if (appInfo == null && getBuildContext() != null && getBuildContext().getUpgradeStrategy() instanceof PreUpgradeStrategy) {
                AppRebuilder mr = new AppRebuilder(getBuildContext().getRebuildAppGroup(), getBuildContext().getUpgradeStrategy());
                appInfo = mr.getMasterAppInfo(getBizappId());
            }
            if (appInfo == null) {
                appInfo = MetadataDao.getMasterAppInfo(getBizappId());
            }
            // 需要传入环境发布上下文，来控制应用会在哪些分组中
            if (appInfo == null && getBuildContext() != null && getBuildContext().isGray()) {
                AppRebuilder mr = new AppRebuilder(getBuildContext().getRebuildAppGroup(), getBuildContext().getUpgradeStrategy());
                appInfo = mr.getMasterAppInfo(getBizappId());
            }
            return appInfo;
        });
    }

    @Override
    public String getResBundleName() {
        // The resource bundle is named after the master app number, and is null when no app info
        // is found.
        AppInfo appInfo = getMasterAppInfo();
        if (appInfo == null) {
            return null;
        }
        return appInfo.getNumber();
    }

    @Override
    public boolean isLocalizable() {
        return true;
    }

    @Override
    public IResIdGenner getResIdGenner() {
        // A new generator is returned on each call.
        return new MetaResIdGenner();
    }

}
