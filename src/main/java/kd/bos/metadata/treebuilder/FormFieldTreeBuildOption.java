/*
 * Holds the options for building a form's field tree: header-only mode, the current entity id, and
 * whether child entities, parent entities and embedded sub-entries are included. Apart from the
 * inherited members it only stores values; all inclusion flags default to true, header-only
 * defaults to false, and the current entity id starts null.
 */
package kd.bos.metadata.treebuilder;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class FormFieldTreeBuildOption extends BuildOption {
    /** 仅单头 */
    private boolean onlyBillHead = false;
    /** 当前实体ID */
    private String currentEntityId;
    /** 是否包含子级单据的字段 */
    private boolean includeChildEntity = true;
    /** 是否包含父级单据的字段 */
    private boolean includeParentEntity = true;
    /** 是否包含内嵌到单据体子实体的字段 */
    private boolean includeEmbedSubEntry = true;

    public boolean isOnlyBillHead() {
        return onlyBillHead;
    }

    public void setOnlyBillHead(boolean onlyBillHead) {
        this.onlyBillHead = onlyBillHead;
    }

    /**
     * Null until set.
     */
    public String getCurrentEntityId() {
        return currentEntityId;
    }

    public void setCurrentEntityId(String currentEntityId) {
        this.currentEntityId = currentEntityId;
    }

    public boolean isIncludeParentEntity() {
        return includeParentEntity;
    }

    public void setIncludeParentEntity(boolean includeParentEntity) {
        this.includeParentEntity = includeParentEntity;
    }

    public boolean isIncludeChildEntity() {
        return includeChildEntity;
    }

    public void setIncludeChildEntity(boolean includeChildEntity) {
        this.includeChildEntity = includeChildEntity;
    }

    public boolean isIncludeEmbedSubEntry() {
        return includeEmbedSubEntry;
    }

    public void setIncludeEmbedSubEntry(boolean includeEmbedSubEntry) {
        this.includeEmbedSubEntry = includeEmbedSubEntry;
    }
}
