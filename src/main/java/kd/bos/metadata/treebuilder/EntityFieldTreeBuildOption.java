/*
 * Build options for an entity field tree, extending PropTreeBuildOption with flags for head-only
 * output, base-data reference properties, key output and text-with-key output. All of these flags
 * default to true except onlyBillHead. The constructor always registers BasedataPropField as an
 * invalid class type, so every new instance starts with that exclusion.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class EntityFieldTreeBuildOption extends PropTreeBuildOption {

    /**
     * 只显示单据头
     */
    private boolean onlyBillHead = false;

    /**
     * 是否包含基础资料引用属性
     */
    private boolean includeBDRefProp = true;

    /**
     * 字段属性中是否带出字段key
     */
    private boolean outKey = true;

    /**
     * 字段属性中是否带出字段Text(包含key)
     */
    private boolean outTextWithKey = true;

    public EntityFieldTreeBuildOption() {
        super();
        // Runs after super(), so the exclusion is added to the inherited set. Since
        // getInvalidClassTypes returns the live set, a caller can still remove it later.
        addInvalidClassTypes(BasedataPropField.class);
    }

    public boolean isOnlyBillHead() {
        return onlyBillHead;
    }

    public void setOnlyBillHead(boolean onlyBillHead) {
        this.onlyBillHead = onlyBillHead;
    }

    @Override
    public boolean isIncludeBDRefProp() {
        // Overrides the inherited accessor pair to read and write this class's own
        // includeBDRefProp field, which defaults to true.
        return includeBDRefProp;
    }

    @Override
    public void setIncludeBDRefProp(boolean includeBDRefProp) {
        this.includeBDRefProp = includeBDRefProp;
    }

    public boolean isOutKey() {
        return outKey;
    }

    public void setOutKey(boolean outKey) {
        this.outKey = outKey;
    }

    public boolean isOutTextWithKey() {
        return outTextWithKey;
    }

    public void setOutTextWithKey(boolean outTextWithKey) {
        this.outTextWithKey = outTextWithKey;
    }
}
