/*
 * Holds the options for building filter fields: which entities to include plus three switches that
 * drop certain generated fields. The builder reads these flags per field while building the list.
 */
package kd.bos.metadata.treebuilder;

import java.util.HashSet;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 构建树方案的选项。 用来指定哪些东西应该包括。
 */
@ScriptDeprecated
@SdkPublic
public class FilterFieldBuildOption extends BuildOption {
    /** 包括的实体对象 */
    private HashSet<String> selectedEntity = new HashSet<String>();

    /** 是否不显示单据中引用单据体的字段 */
    private boolean isNotShowBaseDataEntryField;

    /** 是否不显示核算维度下的字段 */
    private boolean isNotShowBaseDataFlexField;

    /** Alias为空是否包括 */
    private boolean includeAliasEmpty;

    /**
     * All flags start false, so entry-referenced and flex fields are shown and fields with empty
     * aliases are dropped.
     */
    public FilterFieldBuildOption() {}

    /**
     * Copies into its own set; null leaves it empty, which the builder treats as "all entities".
     */
    public FilterFieldBuildOption(HashSet<String> selectedEntity) {
        if(selectedEntity != null) this.selectedEntity.addAll(selectedEntity);
    }

    /**
     * Returns the live set, so adding to it changes the option itself.
     */
    public HashSet<String> getSelectedEntity() {
        return selectedEntity;
    }

    public boolean isNotShowBaseDataEntryField() {
        return isNotShowBaseDataEntryField;
    }

    /**
     * 是否不显示单据中引用单据体的字段
     */
    public void setNotShowBaseDataEntryField(boolean notShowBaseDataEntryField) {
        isNotShowBaseDataEntryField = notShowBaseDataEntryField;
    }

    public boolean isNotShowBaseDataFlexField() {
        return isNotShowBaseDataFlexField;
    }

    /**
     * 是否不显示核算维度字段
     */
    public void setNotShowBaseDataFlexField(boolean notShowBaseDataFlexField) {
        isNotShowBaseDataFlexField = notShowBaseDataFlexField;
    }

    public boolean isIncludeAliasEmpty() {
        return includeAliasEmpty;
    }

    /**
     * 是否包括别名为空的字段
     */
    public void setIncludeAliasEmpty(boolean includeAliasEmpty) {
        this.includeAliasEmpty = includeAliasEmpty;
    }
}
