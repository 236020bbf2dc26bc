/*
 * Opens the modal filter-condition editor for an entity and converts a finished FilterCondition
 * into filter-script text. The two showFilterConditionEdit overloads differ in how the candidate
 * fields reach the editor. One sends a serialized build option as a custom parameter. The other
 * puts a prebuilt column list into the parent's page cache and passes only its cache key. An
 * existing condition, if given, travels as JSON in the custom parameters. tranCondition is the
 * separate conversion step used after editing.
 */
package kd.bos.metadata.treebuilder;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.sdk.annotation.SdkPublic;

/**
 * 过滤条件编辑界面的显示与转换辅助类
 */
@SdkPublic
public class FilterEditHelper {
    /**
     * Form id opened by both editor overloads.
     */
    public static final String FORMID_FILTERCONDITIONEDIT = "bos_filterconditionedit";

    /**
     * Custom-parameter keys read by the editor form; CUSTPARAM_FIELD_COLUMNS carries a page-cache
     * key, not the columns themselves.
     */
    public static final String CUSTPARAM_ENTITYNUMBER  = "filter_entitynumber";
    public static final String CUSTPARAM_FIELD_OPTION  = "filter_fieldoption";
    public static final String CUSTPARAM_FIELD_COLUMNS = "filter_fieldcolumns";
    public static final String CUSTPARAM_FILTER_JSON   = "filter_condition_json";

    private FilterEditHelper(){}

    /**
     * 显示过滤条件编辑界面
     * @param parentView	父视图
     * @param entityNumber	单据EntityNumber
     * @param option		字段构建选项，可为空
     * @param filterCondition	缺省值
     * @param closeCallBack	回调
     */
    public static void showFilterConditionEdit(IFormView parentView, String entityNumber, FilterFieldBuildOption option, FilterCondition filterCondition,
                                               CloseCallBack closeCallBack){
        // Fails fast before anything is put in the parameters or the cache.
        if(StringUtils.isBlank(entityNumber)) throw new IllegalArgumentException("entityNumber is null");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_FILTERCONDITIONEDIT);
        showParameter.getCustomParams().put(CUSTPARAM_ENTITYNUMBER, entityNumber);
        // A null option simply omits the key, so the editor applies its own defaults.
        if(option != null) showParameter.getCustomParams().put(CUSTPARAM_FIELD_OPTION, SerializationUtils.toJsonString(option));
        if(filterCondition != null) showParameter.getCustomParams().put(CUSTPARAM_FILTER_JSON, SerializationUtils.toJsonString(filterCondition));

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(closeCallBack);
        parentView.showForm(showParameter);
    }

    /**
     * 显示过滤条件编辑界面
     * @param parentView	父视图
     * @param entityNumber	单据EntityNumber
     * @param filterColumns		过滤列，可为空；非空时放入页面缓存
     * @param filterCondition	缺省值
     * @param closeCallBack	回调
     */
    public static void showFilterConditionEdit(IFormView parentView, String entityNumber, List<Map<String, Object>> filterColumns, FilterCondition filterCondition,
                                               CloseCallBack closeCallBack){
        if(StringUtils.isBlank(entityNumber)) throw new IllegalArgumentException("entityNumber is null");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_FILTERCONDITIONEDIT);
        showParameter.getCustomParams().put(CUSTPARAM_ENTITYNUMBER, entityNumber);
        if(filterColumns != null) {
            // A fresh random key per call means repeated openings never overwrite each other's
            // columns in the parent's cache; each call adds a new entry.
            String cacheKey = UUID.randomUUID().toString();
            // Columns can be large, so they go to the cache as JSON and only the short key rides
            // in the custom parameters.
            parentView.getPageCache().putBigObject(cacheKey, SerializationUtils.toJsonString(filterColumns));
            showParameter.getCustomParams().put(CUSTPARAM_FIELD_COLUMNS, cacheKey);
        }
        if(filterCondition != null) showParameter.getCustomParams().put(CUSTPARAM_FILTER_JSON, SerializationUtils.toJsonString(filterCondition));

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(closeCallBack);
        parentView.showForm(showParameter);
    }

    /**
     * 把FilterCondition转换成过滤脚本用的语句
     * @param mainType	单据元数据
     * @param filterCondition FilterCondition
     */
    public static String tranCondition(MainEntityType mainType, FilterCondition filterCondition) {
        // A missing entity type is a caller error, but a missing condition is not.
        if(mainType == null) throw new IllegalArgumentException("mainType is null");
        // A null condition, null row list or empty row list all yield "" instead of building an
        // empty script.
        if(filterCondition == null || filterCondition.getFilterRow() == null || filterCondition.getFilterRow().isEmpty()) return "";

        FilterBuilder filterBuilder = new FilterBuilder(mainType, filterCondition);
        String[] exprs = filterBuilder.buildFilterScript();
        // Only the second element of the built script array is returned.
        return exprs[1];
    }
}
