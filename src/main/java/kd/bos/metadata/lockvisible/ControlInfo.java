/*
 * Bundles everything LockVisibleInfoReader.getLockVisibleInfo gathers about one form. That is the
 * lock and visibility entries for fields and toolbar items, the enabled rules that lock fields,
 * bill types with differential controls, and the main organization field key. It only stores the
 * references it is given: nothing is copied or checked for null.
 */
package kd.bos.metadata.lockvisible;

import java.util.List;

import kd.bos.metadata.form.rule.FormRule;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ControlInfo {
        /**
         * One entry per field control, each linked upward through its enclosing containers.
         */
        private List<ControlLockVisibleInfo> fieldParentContainerLockVisible;
        /**
         * Enabled form and entry rules with a LockFieldAction in either branch.
         */
        private List<FormRule> lockFieldRule;
        private List<BillTypeInfo> lockFieldBillType;
        private String mainOrgField;
        /**
         * Bar items of the mobile or desktop kind, matching the reader's mode.
         */
        private List<ControlLockVisibleInfo> barItemParentContainerVisible;

        public List<ControlLockVisibleInfo> getFieldParentContainerLockVisible() {
                return fieldParentContainerLockVisible;
        }

        public void setFieldParentContainerLockVisible(List<ControlLockVisibleInfo> fieldParentContainerLockVisible) {
                this.fieldParentContainerLockVisible = fieldParentContainerLockVisible;
        }

        public List<ControlLockVisibleInfo> getBarItemParentContainerVisible() {
                return barItemParentContainerVisible;
        }

        public void setBarItemParentContainerVisible(List<ControlLockVisibleInfo> barItemParentContainerVisible) {
                this.barItemParentContainerVisible = barItemParentContainerVisible;
        }

        public List<FormRule> getLockFieldRule() {
                return lockFieldRule;
        }

        public void setLockFieldRule(List<FormRule> lockFieldRule) {
                this.lockFieldRule = lockFieldRule;
        }

        public List<BillTypeInfo> getLockFieldBillType() {
                return lockFieldBillType;
        }

        public void setLockFieldBillType(List<BillTypeInfo> lockFieldBillType) {
                this.lockFieldBillType = lockFieldBillType;
        }

        public String getMainOrgField() {
                return mainOrgField;
        }

        public void setMainOrgField(String mainOrgField) {
                this.mainOrgField = mainOrgField;
        }
}
