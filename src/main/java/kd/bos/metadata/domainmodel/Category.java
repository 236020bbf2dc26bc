/*
 * Holds one category of the domain model: an id used as primary key, a display order, a localized
 * name, a visibility flag and the element types it groups. The property attributes on the getters
 * describe how the serializer reads and writes each field.
 */
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@KSObject
@SdkPublic
public class Category {

    private String id;

    private int seq;

    private LocaleString name;

    /**
     * Never null after construction and has no setter. Callers add element types through the list
     * that getElementTypes returns.
     */
    private List<ElementType> elementTypes = new ArrayList<ElementType>();

    /**
     * Starts true to match the default declared on isVisible, so an absent value reads as visible.
     */
    private boolean visible = true;
    
    private String baseType;

    @KSMethod
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    @KSMethod
    public void setId(String id) {
        this.id = id;
    }

    @KSMethod
    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    @KSMethod
    public void setName(LocaleString name) {
        this.name = name;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "Visible")
    @DefaultValueAttribute("true")
    public boolean isVisible() {
        return visible;
    }

    @KSMethod
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @KSMethod
    @CollectionPropertyAttribute(collectionItemPropertyType = ElementType.class)
    public List<ElementType> getElementTypes() {
        return elementTypes;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getBaseType() {
        return baseType;
    }

    @KSMethod
    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    @KSMethod
    @SimplePropertyAttribute
    public int getSeq() {
        return seq;
    }

    @KSMethod
    public void setSeq(int seq) {
        this.seq = seq;
    }

    @KSMethod
    @Override
    public String toString() {
        // A category without a name shows as an empty string instead of throwing.
        if (name == null)
            return "";

        return name.toString();
    }
}
