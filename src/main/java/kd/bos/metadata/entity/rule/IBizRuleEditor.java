/*
 * Contract for an editor form that configures one business rule action. The default methods read
 * custom parameters from the form's show parameter, and implementers supply the view and the
 * resulting configuration through getOutConfig. Every reading method needs getView to return a
 * form view. While getView returns null, which is the default, each reading method throws
 * NullPointerException.
 */
package kd.bos.metadata.entity.rule;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.metadata.exception.CheckResultInfo;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IBizRuleEditor {
    /**
     * Keys of the show parameter's custom parameters; note that the action id is read under
     * "serviceTypeId" and the existing configuration under "value".
     */
    public static final String CustParam_MetaType = "metaType";
    public static final String CustParam_Context = "context";
    public static final String CustParam_ItemId = "itemId";
    public static final String CustParam_PropertyName = "propertyName";
    public static final String CustParam_ActionId = "serviceTypeId";
    public static final String CustParam_ActionConfig = "value";

    public default IFormView getView() {
        return null;
    }

    /**
     * 获取context
     * 
     * @return List<List<Map<String, Object>>>
     */
    public default List<List<Map<String, Object>>> getContext() {
        IFormView view = getView();
        if (view == null) {
            throw new NullPointerException(" view of the bizruleeditor is null");
        }
        Map<String, Object> custParams = view.getFormShowParameter().getCustomParams();
        // The cast does not check element types: a non-list value throws ClassCastException here,
        // while wrong element types fail only when they are used; an absent parameter gives null.
        return (List<List<Map<String, Object>>>)custParams.get(CustParam_Context);
    }
    
    
    /**
     * 获取context的实体属性
     * 
     * @return List<Map<String, Object>>
     */
    public default List<Map<String, Object>> getEntityItems() {
        IFormView view = getView();
        if (view == null) {
            throw new NullPointerException(" view of the bizruleeditor is null");
        }
        Object context = view.getFormShowParameter().getCustomParam(CustParam_Context);
        // A missing context gives null, but a present and empty outer list makes get(0) throw, so
        // the context must hold at least one entity list.
        if (context == null) {
            return null;
        }
        List<List<Map<String, Object>>> entityMeta = (List<List<Map<String, Object>>>) context;
        return entityMeta.get(0);
    }

    /**
     * 获取actionId
     * 
     * @return String actionId
     */
    public default String getActionId() {
        IFormView view = getView();
        if (view == null) {
            throw new NullPointerException(" view of the bizruleeditor is null");
        }
        return (String)view.getFormShowParameter().getCustomParam(CustParam_ActionId);
    }

    /**
     * 获取原来的配置
     * 
     * @return 原来的配置
     */
    public default String getInputConfig() {
        IFormView view = getView();
        if (view == null) {
            throw new NullPointerException(" view of the bizruleeditor is null");
        }
        return (String) view.getFormShowParameter().getCustomParams().get(CustParam_ActionConfig);
    }

    /**
     * 检查配置正确性
     * 
     * @return 配置正确性
     */
    public default boolean checkConfig() {
        // The defaults accept everything: checkConfig returns true and checkConfigAndReturn
        // returns null, so an implementer adds its own checks by overriding them.
        return true;
    }

    /**
     * 检查配置正确性返回检查结果信息
     * 
     * @return 检查结果
     */
    public default CheckResultInfo checkConfigAndReturn() {
        return null;
    }

    public String getOutConfig();
}
