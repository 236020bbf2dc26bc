/*
 * Stores the dimension settings of a permission element as string properties. There is a subject
 * dimension, a data dimension and an assist dimension, and the latter two each have a companion
 * field name. It also keeps a record of which applications published the permission. Every value
 * is stored and returned as given, with no parsing or validation.
 */
package kd.bos.metadata.perm;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.AbstractElement;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class PermissionDimension extends AbstractElement {
    // 默认为组织维度
    String dimension = "DIM_ORG";
    /**
     * Initialized to the "DIM_ORG" default that its getter declares, in the same way as the
     * subject dimension gets "DIM_ORG" from its field initializer.
     */
    String dataDimension = "DIM_ORG";

    String dataDimensionField;
    /**
     * Pairs with dataAssistDimensionField the same way dataDimension pairs with
     * dataDimensionField, but neither of them declares a default.
     */
    String dataAssistDimension;

    String dataAssistDimensionField;

    /**
     * Kept as one string. Nothing in this class splits or joins it, so any internal structure is
     * up to the callers.
     */
    private String publishApps;

    /**
     * @return 主体权限维度
     */
    @SimplePropertyAttribute(name = "DimensionControl")
    public String getDimension() {
        // Exposed under the explicit property name "DimensionControl", which differs from the
        // field name.
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    /**
     * @return 数据权限维度
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("DIM_ORG")
    public String getDataDimension() {
        return dataDimension;
    }

    public void setDataDimension(String dataDimension) {
        this.dataDimension = dataDimension;
    }

    @SimplePropertyAttribute
    public String getDataDimensionField() {
        return dataDimensionField;
    }

    public void setDataDimensionField(String dataDimensionField) {
        this.dataDimensionField = dataDimensionField;
    }

    /**
     * 用于保存哪些应用发布了该权限
     */
    @SimplePropertyAttribute
    public String getPublishApps() {
        return publishApps;
    }

    public void setPublishApps(String publishApps) {
        this.publishApps = publishApps;
    }

    @SimplePropertyAttribute
    public String getDataAssistDimension() {
        return dataAssistDimension;
    }

    public void setDataAssistDimension(String dataAssistDimension) {
        this.dataAssistDimension = dataAssistDimension;
    }

    @SimplePropertyAttribute
    public String getDataAssistDimensionField() {
        return dataAssistDimensionField;
    }

    public void setDataAssistDimensionField(String dataAssistDimensionField) {
        this.dataAssistDimensionField = dataAssistDimensionField;
    }
}
