/*
 * Base of every design element (fields, entities, controls, operations, rules). Holds the id (the
 * primary key that matches an element with its base element in a diff), the key, the display
 * name, the parent id, the extension and inherit flags and the custom properties that the binder keeps for
 * keys no property reads. resetItemId follows renamed ids: here the parent id, in subclasses the
 * ids they refer to.
 */
package kd.bos.metadata;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public abstract class AbstractElement implements ISupportInitialize, IInheritFlag {
    private String id;
    private String key;
    private LocaleString name;
    private String parentId;
    private boolean ext;
    private boolean inherit;
    private final Map<String, Object> customProperties = new HashMap<>();

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isExt() {
        return ext;
    }

    public void setExt(boolean ext) {
        this.ext = ext;
    }

    @Override
    public boolean isInherit() {
        return inherit;
    }

    @Override
    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    public void resetItemId(Map<String, String> idMap) {
        String newId = parentId == null ? null : idMap.get(parentId);
        if (newId != null) {
            parentId = newId;
        }
    }

    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }
}
