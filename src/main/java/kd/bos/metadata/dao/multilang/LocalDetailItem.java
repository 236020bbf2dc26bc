/*
 * Serializable record of one translatable entry, holding item type, id, resource id, property name
 * and a LocaleString of per-language text; DifferenceExtractionEntryBuilder.getRes fills it
 * through the setters.
 */
package kd.bos.metadata.dao.multilang;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class LocalDetailItem implements Serializable {

    /**
     * Fixed serialization id, so stored items stay readable as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = -280263936816450581L;
    private String itemtype;
    private String id;
    private String resid;
    private LocaleString value;
    private String propname;
    private String key;

    public LocalDetailItem() {
    }

    /**
     * Leaves id and key null; callers that need them set them afterwards.
     */
    public LocalDetailItem(String itemType, String resId, LocaleString value, String propName) {
        this.itemtype = itemType;
        this.resid = resId;
        this.value = value;
        this.propname = propName;
    }

    public String getItemtype() {
        return itemtype;
    }

    public void setItemtype(String itemtype) {
        this.itemtype = itemtype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public LocaleString getValue() {
        return value;
    }

    public void setValue(LocaleString value) {
        this.value = value;
    }

    public String getPropname() {
        return propname;
    }

    public void setPropname(String propname) {
        this.propname = propname;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
