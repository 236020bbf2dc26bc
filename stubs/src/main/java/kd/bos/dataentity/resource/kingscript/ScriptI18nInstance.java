// Stand-in for the platform's script translation record (ORM entity): one script class's translations
// as a JSON object of key to text, with its app and ISV; stored in T_META_SCRIPTI18N.
package kd.bos.dataentity.resource.kingscript;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_META_SCRIPTI18N", dbRouteKey = "sys.meta")
public class ScriptI18nInstance {
    private String id;
    private String classname;
    private String multilingualdata_tag;
    private String bizappid;
    private String isv;

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FID")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "FCLASSNAME")
    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    @SimplePropertyAttribute(alias = "FMULTILINGUALDATA_TAG")
    public String getMultilingualdata_tag() {
        return multilingualdata_tag;
    }

    public void setMultilingualdata_tag(String multilingualdata_tag) {
        this.multilingualdata_tag = multilingualdata_tag;
    }

    @SimplePropertyAttribute(alias = "FBIZAPPID")
    public String getBizappid() {
        return bizappid;
    }

    public void setBizappid(String bizappid) {
        this.bizappid = bizappid;
    }

    @SimplePropertyAttribute(alias = "FISV")
    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }
}
