// Stand-in for the platform's runtime form configuration: a bean of the form-level settings the form model builds.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private LocaleString caption;
    private String modelType;
    private String entityTypeId;
    private String version;
    private int ruleCount;
    private List<Plugin> plugins;
    private Map<String, List<String>> binderMap;
    private boolean showWidget;
    private ShowType viewShowType;
    private String listOpenLayoutBill;
    private boolean lightExt;

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getRuleCount() {
        return ruleCount;
    }

    public void setRuleCount(int ruleCount) {
        this.ruleCount = ruleCount;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<Plugin> plugins) {
        this.plugins = plugins;
    }

    public Map<String, List<String>> getBinderMap() {
        return binderMap;
    }

    public void setBinderMap(Map<String, List<String>> binderMap) {
        this.binderMap = binderMap;
    }

    public boolean isShowWidget() {
        return showWidget;
    }

    public void setShowWidget(boolean showWidget) {
        this.showWidget = showWidget;
    }

    public ShowType getViewShowType() {
        return viewShowType;
    }

    public void setViewShowType(ShowType viewShowType) {
        this.viewShowType = viewShowType;
    }

    public String getListOpenLayoutBill() {
        return listOpenLayoutBill;
    }

    public void setListOpenLayoutBill(String listOpenLayoutBill) {
        this.listOpenLayoutBill = listOpenLayoutBill;
    }

    public boolean isLightExt() {
        return lightExt;
    }

    public void setLightExt(boolean lightExt) {
        this.lightExt = lightExt;
    }
}
