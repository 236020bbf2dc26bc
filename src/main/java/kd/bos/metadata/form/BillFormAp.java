/*
 * Extends FormAp for bills and carries three companion metadata sets: a list, a mobile list and a
 * mobile bill. Each of them is driven alongside the bill itself. Language changes, JS plugin setup
 * and runtime building all run the parent step first and then fan out to whichever companions are
 * non-null. buildRuntimeMeta appends the list, mobile list and mobile bill runtime metadata to the
 * same output list after the bill's own entries. Those builders read formMetadata, so it must be
 * set first, and each companion takes its build context, entity metadata and app id.
 */
package kd.bos.metadata.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.form.FormConfig;
import kd.bos.form.ShowType;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.Plugin;
import kd.sdk.annotation.SdkPublic;

/**
 * 功能描述：单据元数据
 *
 **/
@SdkPublic
public class BillFormAp extends FormAp {

    private static final String BOS_METADATA = "bos-metadata";

    /**
     * When present, its root item supplies the view show type, and it must hold an IBillListAp
     * item under GENLISTID for runtime building.
     */
    private FormMetadata listMeta;

    private FormMetadata moblistMeta;

    private FormMetadata mobMeta;

    private boolean showWidget;

    /**
     * Key under which buildList and buildMobList fetch the IBillListAp item from the list and
     * mobile list metadata.
     */
    private static final String GENLISTID = "_BillList_";


    @ComplexPropertyAttribute
    public FormMetadata getMobMeta() {
        return mobMeta;
    }

    public void setMobMeta(FormMetadata mobMeta) {
        this.mobMeta = mobMeta;
    }

    @ComplexPropertyAttribute
    public FormMetadata getListMeta() {
        return listMeta;
    }

    public void setListMeta(FormMetadata listMeta) {
        this.listMeta = listMeta;
    }

    @ComplexPropertyAttribute
    public FormMetadata getMobListMeta() {
        return moblistMeta;
    }

    public void setMobListMeta(FormMetadata moblistMeta) {
        this.moblistMeta = moblistMeta;
    }

    @SimplePropertyAttribute(name = "ShowWidget")
    public boolean isShowWidget() {
        return showWidget;
    }

    public void setShowWidget(boolean showWidget) {
        this.showWidget = showWidget;
    }

    @Override
    public FormConfig createFormConfig() {
        FormConfig config = super.createFormConfig();
        // Adds the showWidget flag on top of the config built by FormAp.
        config.setShowWidget(showWidget);
        return config;
    }

    @Override
    public FormConfig createFormConfig(boolean isQingView) {
        FormConfig config = super.createFormConfig(isQingView);
        FormMetadata listMeta = getListMeta();
        // Without list metadata the view show type stays as the parent set it; otherwise the list
        // root's showType is converted through ShowType.valueOf.
        if (listMeta != null) {
            config.setViewShowType(ShowType.valueOf(listMeta.getRootAp().getShowType()));
        }
        return config;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        // Replaces whatever type the parent put in the map with billform.
        ctl.put("type", "billform");
        return ctl;
    }

    @Override
    protected String getModelType() {
        return "bill";
    }

    /**
     * 设置语言
     *
     * @param language
     */
    @Override
    public void setLanguage(String language) {
        super.setLanguage(language);
        // Each companion's root item gets the same language as the bill; null companions are
        // skipped.
        if (listMeta != null)
            listMeta.getRootAp().setLanguage(language);
        if (moblistMeta != null)
            moblistMeta.getRootAp().setLanguage(language);
        if (mobMeta != null)
            mobMeta.getRootAp().setLanguage(language);
    }

    @Override
    public Map<String, Object> createDesignerControl() {
        // The list's designer controls are rebuilt only for a new page, and the list first borrows
        // the bill's build context so it builds under the same flags.
        if (listMeta != null) {
            if (this.formMetadata != null
                    && this.formMetadata.getBuildContext() != null
                    && this.formMetadata.getBuildContext().isNewPage()) {
                listMeta.setBuildContext(formMetadata.getBuildContext());
                listMeta.builderDesgnerControls();
            }
        }
        MetaBuildContext buildContext;
        if (this.formMetadata != null && this.formMetadata.getBuildContext() != null) {
            buildContext = this.formMetadata.getBuildContext();
            // Names are reset for a new non-extension page or for a copied page; a new extension
            // page, and an existing page that is not a copy, keep their list names.
            if (buildContext.isNewPage() && !buildContext.isExtPage()) {
                //新建非扩展页面时需要重新设置列表或者移动列表的名称
                repairListMobListName();
            } else if (!buildContext.isNewPage()) {
                //复制页面时需要重新设置列表或者移动列表的名称
                if (buildContext.isCopyPage()) {
                    repairListMobListName();
                }
            }
        }
        return super.createDesignerControl();
    }

    @Override
    public void buildRuntimeMeta(List<RuntimeFormMeta> metas, String runtimeVersion) {
        // Order shapes the output list: the bill's own runtime metadata comes first, then the
        // list, mobile list and mobile bill entries are appended.
        super.buildRuntimeMeta(metas, runtimeVersion);
        buildList(metas, runtimeVersion);
        buildMobList(metas, runtimeVersion);
        buildMobBill(metas, runtimeVersion);
    }

    @Override
    protected void setEntityType(FormConfig config) {
        // Uses the entity root key directly as the entity type id.
        config.setEntityTypeId(getEntity().getKey());
    }

    /**
     * 初始化建模单据、列表、移动列表JS对象信息
     */
    @Override
    public void initializeJsPlugin() {
        // Each companion then gets one new JS plugin after the bill's own, and every call appends
        // another, so calling this repeatedly adds more plugins.
        super.initializeJsPlugin();
        // 移动单据JS
        initializeItemJsPlugin(mobMeta, this.getId() + "_mob_", "_mob");
        // 列表JS
        initializeItemJsPlugin(listMeta, this.getId() + "_list_", "_list");
        // 移动列表JS
        initializeItemJsPlugin(moblistMeta, this.getId() + "_moblist_", "_moblist");
    }

    /**
     * Appends a fresh enabled JS plugin to the first item of itemMeta, cast to FormAp. Its row key
     * is the item's current plugin count, so it becomes the next row. Its class name is the prefix
     * plus a new short UUID, e.g. id ab with prefix ab_list_ gives ab_list_ followed by the UUID.
     * Its source number is the bill key plus the suffix, e.g. key demo gives demo_list. Null
     * metadata, or metadata with no items, is skipped.
     */
    private void initializeItemJsPlugin(FormMetadata itemMeta, String classNamePrefix, String numberSuffix) {
        if (itemMeta != null) {
            // 列表实现类的表单AP是FormAp
            if (itemMeta.getItems().size() > 0) {
                FormAp itemFormAp = (FormAp) itemMeta.getItems().get(0);
                Plugin designJsPlugin = new Plugin();
                designJsPlugin.setRowKey(itemFormAp.getJsPlugins().size());
                designJsPlugin.setEnabled(true);
                designJsPlugin.setFpk(Uuid8.generateShortUuid());
                String className = classNamePrefix + designJsPlugin.getFpk();
                designJsPlugin.setClassName(className);
                designJsPlugin.setSourceNumber(this.getKey() + numberSuffix);
                designJsPlugin.setSourceName(this.getName());
                itemFormAp.getJsPlugins().add(designJsPlugin);
            }
        }
    }

    private void buildList(List<RuntimeFormMeta> metas, String runtimeVersion) {
        FormMetadata listMeta = getListMeta();
        if (listMeta != null) {
            // The build context, entity binding, app id and index are all set up before the list
            // item is fetched and asked to build into metas.
            listMeta.setBuildContext(formMetadata.getBuildContext());
            if (listMeta != null && listMeta.getRootAp() != null) {
                listMeta.bindEntityMetadata(formMetadata.getEntityMetadata());
                listMeta.setBizappId(this.formMetadata.getBizappId());
                listMeta.createIndex();
                // The item under GENLISTID must implement IBillListAp; it receives the bill's form
                // metadata, this list metadata and the shared output list.
                IBillListAp billListAp = (IBillListAp) listMeta.getItem(GENLISTID);
                billListAp.buildList(formMetadata, listMeta, metas, runtimeVersion);
            }
        }
    }

    /**
     * Repeats the buildList steps for the mobile list metadata, ending in buildMobList instead of
     * buildList.
     */
    private void buildMobList(List<RuntimeFormMeta> metas, String runtimeVersion) {
        FormMetadata listMeta = getMobListMeta();
        if (listMeta != null) {
            listMeta.setBuildContext(formMetadata.getBuildContext());
            if (listMeta != null && listMeta.getRootAp() != null) {
                listMeta.bindEntityMetadata(formMetadata.getEntityMetadata());
                listMeta.setBizappId(this.formMetadata.getBizappId());
                listMeta.createIndex();
                IBillListAp billListAp = (IBillListAp) listMeta.getItem(GENLISTID);
                billListAp.buildMobList(formMetadata, listMeta, metas, runtimeVersion);
            }
        }
    }

    private void buildMobBill(List<RuntimeFormMeta> metas, String runtimeVersion) {
        FormMetadata mobMeta = getMobMeta();
        if (mobMeta != null) {
            mobMeta.bindEntityMetadata(this.formMetadata.getEntityMetadata());
            mobMeta.setBizappId(this.formMetadata.getBizappId());
            mobMeta.setBuildContext(this.formMetadata.getBuildContext());
            // The mobile bill builds its own runtime metadata separately, and the entries are
            // renamed before they join the shared list.
            List<RuntimeFormMeta> mobMetas = mobMeta.buildRuntimeMetadata(runtimeVersion);
            // 回填移动单据的名字和key
            for (RuntimeFormMeta meta : mobMetas) {
                // Every mobile entry takes the bill's id, and its number becomes the bill key plus
                // _mob; the key follows only if it equalled the old number. E.g. with bill key po,
                // an entry whose key and number are both x ends with key and number po_mob. An
                // entry with key k and number n ends with key k and number po_mob.
                meta.setId(this.formMetadata.getId());
                String key = meta.getKey();
                String number = meta.getNumber();
                meta.setNumber(this.formMetadata.getKey() + "_mob");
                if (key.equals(number)) {
                    meta.setKey(meta.getNumber());
                }
            }
            metas.addAll(mobMetas);
        }
    }

    /**
     * 修复列表和移动列表的名称
     */
    private void repairListMobListName() {
        // Only existing companions are renamed, each to the bill name followed by a localized
        // suffix from the bos-metadata resources.
        if (listMeta != null) {
            LocaleString listLocaleString = ResManager.getLocaleString("列表", "BillFormAp_0", BOS_METADATA);
            listMeta.setName(appendLocaleString(formMetadata.getName(), listLocaleString));
        }
        if (moblistMeta != null) {
            LocaleString mobListLocaleString = ResManager.getLocaleString("移动列表", "BillFormAp_1", BOS_METADATA);
            moblistMeta.setName(appendLocaleString(formMetadata.getName(), mobListLocaleString));
        }
    }

    /**
     * LocaleString的字符串拼接，原始字符串拼接传入的字符串
     * 比如 获取"列表"的多语言属性，会先用多语言的公共功能，获取所有语言的"列表"字样，
     * 然后拼接在表单的名称之后
     * 如果拼接的字符串中没有对应的语言，则仅保留表单的名称
     *
     * @param originString 原始
     * @param appendString 拼接的字符串
     * @return LocaleString
     */
    private LocaleString appendLocaleString(LocaleString originString, LocaleString appendString) {
        // The result follows originString's locales only. E.g. origin {en: Order, fr: Commande}
        // with append {en: " List"} gives {en: Order List, fr: Commande}. A null origin gives an
        // empty LocaleString, and append locales missing from the origin are dropped.
        LocaleString resultString = new LocaleString();
        if (originString != null) {
            for (Map.Entry<String, String> entry : originString.entrySet()) {
                String localeId = entry.getKey();
                String localeValue = entry.getValue();
                String appendValue = appendString.get(localeId);
                String newValue = localeValue;
                if (appendValue != null) {
                    newValue = localeValue + appendValue;
                }
                resultString.put(localeId, newValue);
            }
        }
        return resultString;
    }

}
