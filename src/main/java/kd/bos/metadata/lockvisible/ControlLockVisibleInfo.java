/*
 * Describes one control's lock and visibility state and links to an entry for its enclosing
 * container. These links form a chain from a field or bar item up to the outermost container below
 * the form. LockVisibleInfoReader fills every value.
 */
package kd.bos.metadata.lockvisible;

import kd.bos.dataentity.entity.ILocaleString;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ControlLockVisibleInfo {
        private String key;
        private ILocaleString name;
        private Integer visibleIntegerVal;
        /**
         * Bit set, e.g. new and edit give 1 | 2 = 3.
         */
        private Integer lockIntegerVal;
        private ControlLockVisibleInfo parentControlLockVisibleInfo;

        public String getKey() {
                return key;
        }

        public void setKey(String key) {
                this.key = key;
        }

        public ILocaleString getName() {
                return name;
        }

        public void setName(ILocaleString name) {
                this.name = name;
        }

        public Integer getVisibleIntegerVal() {
                return visibleIntegerVal;
        }

        public void setVisibleIntegerVal(Integer visibleIntegerVal) {
                this.visibleIntegerVal = visibleIntegerVal;
        }

        public Integer getLockIntegerVal() {
                return lockIntegerVal;
        }

        public void setLockIntegerVal(Integer lockIntegerVal) {
                this.lockIntegerVal = lockIntegerVal;
        }

        /**
         * Null when the parent is absent, is not a container, or is the form itself.
         */
        public ControlLockVisibleInfo getParentControlInfo() {
                return parentControlLockVisibleInfo;
        }

        public void setParentControlInfo(ControlLockVisibleInfo info) {
                this.parentControlLockVisibleInfo = info;
        }
}
