/*
 * Holds one bill type reported by LockVisibleInfoReader: its primary key, number, localized name,
 * the entity number it was resolved under and its differential control entries. The accessors do
 * no checks, and each field is null until it is set.
 */
package kd.bos.metadata.lockvisible;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.DifferentialControlInfo;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BillTypeInfo {
        private Object pkId;
        private String number;
        private ILocaleString name;
        private String billFormId;
        /**
         * Package-private, unlike the other fields, so code in this package can reach it directly.
         */
        List<DifferentialControlInfo> differentialControlInfos;

        public Object getPkId() {
                return pkId;
        }

        public void setPkId(Object pkId) {
                this.pkId = pkId;
        }

        public String getNumber() {
                return number;
        }

        public void setNumber(String number) {
                this.number = number;
        }

        public String getBillFormId() {
                return billFormId;
        }

        /**
         * The reader stores the entity number it used for the lookup here, which may be a master
         * or entity key rather than the requested form id.
         */
        public void setBillFormId(String billFormId) {
                this.billFormId = billFormId;
        }

        public List<DifferentialControlInfo> getDifferentialControlInfos() {
                return differentialControlInfos;
        }

        public void setDifferentialControlInfos(List<DifferentialControlInfo> differentialControlInfos) {
                this.differentialControlInfos = differentialControlInfos;
        }

        public ILocaleString getName() {
                return name;
        }

        public void setName(ILocaleString name) {
                this.name = name;
        }
}
