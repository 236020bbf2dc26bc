/*
 * Root control model of a form. It keeps the form-level design settings (rules, front-end rules,
 * variables, server and JS plugins, show type, extension and inheritance switches, development
 * language) and builds the form's own runtime records: the form rules, the form configuration and
 * the runtime control tree. pkId, not id, is the primary key, so that the roots of a form and of
 * the form it inherits from match although their ids differ.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.container.Container;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.front.FormVariable;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.form.rule.FrontEndRule;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FormAp extends ContainerAp<Container> {

    private String pkId;

    private List<FormRule> rules = new ArrayList<>();

    private List<FrontEndRule> frontEndRules = new ArrayList<>();

    private List<FormVariable> formVariables = new ArrayList<>();

    private List<Plugin> plugins = new ArrayList<>();

    private List<Plugin> jsPlugins = new ArrayList<>();

    private String showType = "MainNewTabPage";

    private boolean enableExtendProperty;

    private boolean enableInheritProperty;

    private String devLanguage;

    /**
     * Language the designer shows the form in; not persisted.
     */
    private String language;

    /**
     * Root entity, set by FormMetadata.bindEntityMetadata.
     */
    private MainEntity entity;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getPkId() {
        // Created on first read, as for the root entity.
        if (StringUtils.isBlank(pkId)) {
            pkId = Uuid16.create().toString();
        }
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    @Override
    @SimplePropertyAttribute
    public String getId() {
        return super.getId();
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = FormRule.class)
    public List<FormRule> getRules() {
        return rules;
    }

    public void setRules(List<FormRule> rules) {
        this.rules = rules;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = FrontEndRule.class)
    public List<FrontEndRule> getFrontEndRules() {
        return frontEndRules;
    }

    public void setFrontEndRules(List<FrontEndRule> frontEndRules) {
        this.frontEndRules = frontEndRules;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = FormVariable.class)
    public List<FormVariable> getFormVariables() {
        return formVariables;
    }

    public void setFormVariables(List<FormVariable> formVariables) {
        this.formVariables = formVariables;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
    public List<Plugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<Plugin> plugins) {
        this.plugins = plugins;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
    public List<Plugin> getJsPlugins() {
        return jsPlugins;
    }

    public void setJsPlugins(List<Plugin> jsPlugins) {
        this.jsPlugins = jsPlugins;
    }

    /**
     * Name of a ShowType: how forms opened from this one (a list's bills) are shown.
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("MainNewTabPage")
    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    @SimplePropertyAttribute(name = "EnableExtendProperty")
    public boolean isEnableExtendProperty() {
        return enableExtendProperty;
    }

    public void setEnableExtendProperty(boolean enableExtendProperty) {
        this.enableExtendProperty = enableExtendProperty;
    }

    @SimplePropertyAttribute(name = "EnableInheritProperty")
    public boolean isEnableInheritProperty() {
        return enableInheritProperty;
    }

    public void setEnableInheritProperty(boolean enableInheritProperty) {
        this.enableInheritProperty = enableInheritProperty;
    }

    @SimplePropertyAttribute
    public String getDevLanguage() {
        return devLanguage;
    }

    public void setDevLanguage(String devLanguage) {
        this.devLanguage = devLanguage;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public MainEntity getEntity() {
        return entity;
    }

    public void setEntity(MainEntity entity) {
        this.entity = entity;
    }

    /**
     * Runtime model type written into the form configuration.
     */
    protected String getModelType() {
        return "dynamicform";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "form");
        ctl.put("name", getName());
        List<String> js = new ArrayList<>(jsPlugins.size());
        for (Plugin plugin : jsPlugins) {
            if (plugin.isEnabled()) {
                js.add(plugin.getClassName());
            }
        }
        ctl.put("JsPlugins", js);
        return ctl;
    }

    public FormConfig createFormConfig() {
        return createFormConfig(false);
    }

    /**
     * The form-level runtime settings; the light-analysis view (isQingView) uses the same ones.
     */
    public FormConfig createFormConfig(boolean isQingView) {
        FormConfig config = new FormConfig();
        config.setCaption(getName());
        config.setModelType(getModelType());
        config.setPlugins(buildRuntimePlugins());
        setEntityType(config);
        return config;
    }

    protected void setEntityType(FormConfig config) {
        if (entity != null) {
            config.setEntityTypeId(entity.getKey());
        }
    }

    /**
     * Enabled server plugins in row order.
     */
    private List<kd.bos.entity.plugin.Plugin> buildRuntimePlugins() {
        List<kd.bos.entity.plugin.Plugin> list = new ArrayList<>(plugins.size());
        for (Plugin p : plugins) {
            if (p.isEnabled()) {
                kd.bos.entity.plugin.Plugin pl = new kd.bos.entity.plugin.Plugin();
                pl.setClassName(p.getClassName());
                pl.setType(p.getType());
                pl.setScriptNumber(p.getScriptNumber());
                pl.setRowKey(p.getRowKey());
                list.add(pl);
            }
        }
        list.sort(Comparator.comparingInt(kd.bos.entity.plugin.Plugin::getRowKey));
        return list;
    }

    /**
     * Appends this form's records: the form rules, the form configuration (with the rule count and
     * the entity-to-control binder map), the runtime control tree and the version record that
     * rebuilds compare. Needs the owning FormMetadata, indexed and bound to its entity.
     */
    public void buildRuntimeMeta(List<RuntimeFormMeta> metas, String runtimeVersion) {
        int ruleCount = formMetadata.buildFormRules(metas);

        FormConfig config = createFormConfig();
        config.setVersion(runtimeVersion);
        config.setRuleCount(ruleCount);
        if (formMetadata.hasBinderMap()) {
            config.setBinderMap(formMetadata.getBinderMap());
        }
        RuntimeFormMeta configMeta = formMetadata.createRuntimeFormMeta();
        configMeta.setKey(formMetadata.getKey());
        configMeta.setType(RuntimeMetaType.Form.getValue());
        configMeta.setData(ControlTypes.toJsonString(config));
        metas.add(configMeta);

        RuntimeFormMeta controlMeta = formMetadata.createRuntimeFormMeta();
        controlMeta.setKey(formMetadata.getKey());
        controlMeta.setType(RuntimeMetaType.Control.getValue());
        controlMeta.setData(ControlTypes.toJsonString(buildRuntimeControl()));
        metas.add(controlMeta);

        RuntimeFormMeta versionMeta = formMetadata.createRuntimeFormMeta();
        versionMeta.setKey(formMetadata.getKey());
        versionMeta.setType(RuntimeMetaType.Version.getValue());
        versionMeta.setData(runtimeVersion);
        metas.add(versionMeta);
    }

    /**
     * Adds the bound entity metadata, serialized like the form, under "entitymeta"; the designer
     * sends it back with the form on save.
     */
    public void buildDesignMeta(Map<String, Object> clientMeta, MetadataSerializer ser) {
        if (formMetadata != null && formMetadata.getEntityMetadata() != null) {
            clientMeta.put("entitymeta", ser.serializeToMap(formMetadata.getEntityMetadata()));
        }
    }

    /**
     * Appends a new enabled JS plugin for this form, named after its id and a short uuid.
     */
    public void initializeJsPlugin() {
        Plugin plugin = new Plugin();
        plugin.setRowKey(jsPlugins.size());
        plugin.setEnabled(true);
        plugin.setFpk(Uuid8.generateShortUuid());
        plugin.setClassName(getId() + "_" + plugin.getFpk());
        plugin.setSourceNumber(getKey());
        plugin.setSourceName(getName());
        jsPlugins.add(plugin);
    }
}
