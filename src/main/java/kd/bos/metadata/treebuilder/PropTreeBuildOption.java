/*
 * Options of the runtime property tree (PropTreeBuilderImpl), also the base of the entity field
 * tree options: which entities take part (a selected set, or the current entity with its parents
 * and children), whether the main entity, primary keys and base-data reference properties are
 * listed, and how node ids and texts are formed. A JSON bean: every flag has a getter and setter.
 */
package kd.bos.metadata.treebuilder;

import java.util.HashSet;
import java.util.Set;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * The class holds only the entity filter and display flags; nothing in it checks how flags combine
 * or whether the current and selected entities agree, so the tree builder alone decides what a
 * given mix means.
 */
@ScriptDeprecated
@SdkPublic
public class PropTreeBuildOption extends BuildOption {

    /** 指定包括的实体（名称） */
    private Set<String> selectedEntity = new HashSet<>();
    /** 当前实体，为空时包括全部实体 */
    private String currentEntity;
    /**
     * Defaults to true, so a caller who sets only a current entity also gets its parent entities
     * unless this is switched off.
     */
    private boolean includeParentEntity = true;
    /**
     * Defaults to true, like the parent flag; with both left on, the current entity's parents and
     * children all take part.
     */
    private boolean includeChildEntity = true;
    /**
     * Defaults to true, unlike most flags below, so the main entity is listed unless a caller
     * turns it off.
     */
    private boolean includeMainEntity = true;
    /** 是否包括主键（分录另含序号） */
    private boolean includePKField = false;
    /** 分录字段的key是否以分录名为前缀 */
    private boolean includeEntryEntityAsKeyPrefix = false;
    /** 只包括有物理字段（别名）的属性 */
    private boolean onlyPhysicsField = false;
    /** 节点文本显示属性路径（即节点id），而不是标题 */
    private boolean dynamicText = false;
    /** 测试用：文本后附加节点id */
    private boolean testIncludeFiledNumber = false;
    /** 是否包括基础资料引用属性 */
    private boolean includeBDRefProp = false;
    /** 基础资料引用属性中是否包括其内码 */
    private boolean includeBDPropPK = true;
    /** 多选基础资料只保留名称、编码属性 */
    private boolean specialTreatmentMulBDProp = false;
    /** 主数据字段列出主数据的全部属性 */
    private boolean includeAllMasterProps = false;

    /**
     * Returns the stored set itself, not a copy, so a caller can add entity names through it; the
     * result is never null, because the field starts as an empty set and the setter replaces null.
     */
    public Set<String> getSelectedEntity() {
        return selectedEntity;
    }

    /**
     * Null becomes a fresh empty set, which keeps the getter from ever returning null; a non-null
     * set is kept as given, so later changes the caller makes to it show up here.
     */
    public void setSelectedEntity(Set<String> selectedEntity) {
        this.selectedEntity = selectedEntity == null ? new HashSet<>() : selectedEntity;
    }

    public String getCurrentEntity() {
        return currentEntity;
    }

    /**
     * Stored without any check against selectedEntity, so both can be set at once.
     */
    public void setCurrentEntity(String currentEntity) {
        this.currentEntity = currentEntity;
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

    public boolean isIncludeMainEntity() {
        return includeMainEntity;
    }

    public void setIncludeMainEntity(boolean includeMainEntity) {
        this.includeMainEntity = includeMainEntity;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    /**
     * Off by default, so key columns appear only when asked for.
     */
    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public boolean isIncludeEntryEntityAsKeyPrefix() {
        return includeEntryEntityAsKeyPrefix;
    }

    public void setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
    }

    public boolean isOnlyPhysicsField() {
        return onlyPhysicsField;
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
        this.onlyPhysicsField = onlyPhysicsField;
    }

    public boolean isDynamicText() {
        return dynamicText;
    }

    /**
     * When on, node text shows the property path, which is also the node id, so two nodes with the
     * same caption can be told apart.
     */
    public void setDynamicText(boolean dynamicText) {
        this.dynamicText = dynamicText;
    }

    public boolean isTestIncludeFiledNumber() {
        return testIncludeFiledNumber;
    }

    public void setTestIncludeFiledNumber(boolean testIncludeFiledNumber) {
        this.testIncludeFiledNumber = testIncludeFiledNumber;
    }

    public boolean isIncludeBDRefProp() {
        return includeBDRefProp;
    }

    public void setIncludeBDRefProp(boolean includeBDRefProp) {
        this.includeBDRefProp = includeBDRefProp;
    }

    /**
     * Defaults to true, while includeBDRefProp defaults to false.
     */
    public boolean isIncludeBDPropPK() {
        return includeBDPropPK;
    }

    public void setIncludeBDPropPK(boolean includeBDPropPK) {
        this.includeBDPropPK = includeBDPropPK;
    }

    public boolean isSpecialTreatmentMulBDProp() {
        return specialTreatmentMulBDProp;
    }

    public void setSpecialTreatmentMulBDProp(boolean specialTreatmentMulBDProp) {
        this.specialTreatmentMulBDProp = specialTreatmentMulBDProp;
    }

    public boolean isIncludeAllMasterProps() {
        return includeAllMasterProps;
    }

    public void setIncludeAllMasterProps(boolean includeAllMasterProps) {
        this.includeAllMasterProps = includeAllMasterProps;
    }
}
