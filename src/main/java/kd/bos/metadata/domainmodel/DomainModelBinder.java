/*
 * Customizes the data-entity serializer for one domain model type. It maps element names to entity
 * types, including KWC controls whose names are built from their control schema, and stamps
 * inherit, extension and ISV flags on every object it creates. During JSON and XML reading and
 * writing it carries unknown keys in each element's custom-property map. In XML it writes only the
 * custom properties that differ from the base element, plus the editor default for keys the
 * current element dropped. The inherit, ext, write-inherit, inherit-fix and isv settings must be
 * set before a read or write starts, since they are consulted per object.
 */
package kd.bos.metadata.domainmodel;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.IBindToStringFunc;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IIsvFlag;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.IInheritFlag;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.bos.metadata.form.control.StepsOption;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

import org.dom4j.Element;

@ScriptDeprecated
@SdkPublic
public class DomainModelBinder extends DcBinder {
    private DomainModelType type;
    private boolean isInherit;
    private boolean writeInheritFlag;
    private boolean isExt;
    /**
     * When false, an "Inherit" key in JSON is ignored on read, and the object keeps the flag set
     * by createInstance.
     */
    private boolean inheritFix;

    /**
     * ISV id stamped on every created IIsvFlag object; a null or blank value stamps nothing.
     */
    private String isv = null;

    public DomainModelBinder(DomainModelType type) {
        this.type = type;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    @Override
    public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
        // Looks up the exact element name first. Names that end in "Ap" and contain "-" are
        // treated as KWC controls. A KWCFormModel maps all of them to its single KWCControlAp
        // type, while other models scan for the element type whose control schema builds the same
        // full name. Anything else returns null.
        ElementType elementType = type.getElementType(elementName);
        if (elementType != null) {
            return elementType.getDataEntityType();
        } else {
            //KWC控件，按控件类型查找
            if (StringUtils.isNotBlank(elementName) && elementName.endsWith("Ap") && elementName.contains("-")) {
                if (StringUtils.equals(type.getId(), "KWCFormModel")) {
                    elementType = type.getElementType("KWCControlAp");
                    if (elementType != null) {
                        return elementType.getDataEntityType();
                    }
                } else {
                    for (ElementType el : type.getElementTypes().values()) {
                        if (el.getCtlSchemaInfo() != null) {
                            if (StringUtils.equals(elementName, el.getCtlSchemaInfo().buildFullControlAp())) {
                                return el.getDataEntityType();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String bindToNameWithEntity(IDataEntityType dt, Object entity) {
        // Mirrors tryBindToType: a KWC control with a known schema is written under its full
        // control name, so it reads back to the same element type.
        if (entity instanceof KWCControl) {
            if (!((KWCControl) entity).isUnknowKWCType() && ((KWCControl) entity).getCtlSchemaInfo() != null) {
                return ((KWCControl) entity).getCtlSchemaInfo().buildFullControlAp();
            }
        }
        return super.bindToNameWithEntity(dt, entity);
    }

    /**
     * Copies the control schema from the element type named in the token's _Type_ entry onto a KWC
     * control. Any other entity, or a type without a schema, is returned unchanged.
     */
    public Object initInstance(Object entity, Map<String, Object> token) {
        if (!(entity instanceof KWCControl)) return entity;
        String type = (String) token.get("_Type_");
        if (StringUtils.isNotBlank(type)) {
            ElementType elementType = this.type.getElementType(type);
            if (elementType != null && elementType.getCtlSchemaInfo() != null)
                ((KWCControl) entity).setCtlSchemaInfo(elementType.getCtlSchemaInfo());
        }
        return entity;
    }

    @Override
    public Object createInstance(IDataEntityType dt) {
        // Flags set on the binder are applied to every object it creates, so a whole document read
        // in inherit or extension mode marks all its elements.
        Object o = super.createInstance(dt);
        if (isInherit) {
            if (o instanceof IInheritFlag) ((IInheritFlag) o).setInherit(true);
        }
        if (isExt) {
            if (o instanceof AbstractElement) ((AbstractElement) o).setExt(true);
        }
        if (StringUtils.isNotBlank(isv)) {
            if (o instanceof IIsvFlag) ((IIsvFlag) o).setIsv(isv);
        }
        return o;
    }

    @Override
    public void afterWriteJsonObject(Object currentEntity, Object baseEntity, Map<String, Object> serObj) {
        // Inherit is written only when requested and only when true. IsvFlag is written for every
        // IIsvFlag object, even when its value is null.
        if (isWriteInheritFlag()) {
            if (currentEntity instanceof IInheritFlag && ((IInheritFlag) currentEntity).isInherit())
                serObj.put("Inherit", true);
        }
        if (currentEntity instanceof IIsvFlag) {
            serObj.put("IsvFlag", ((IIsvFlag) currentEntity).getIsv());
        }
        super.afterWriteJsonObject(currentEntity, baseEntity, serObj);
    }

    public boolean isInherit() {
        return isInherit;
    }

    public void setInherit(boolean isInherit) {
        this.isInherit = isInherit;
    }

    public boolean isExt() {
        return isExt;
    }

    public void setExt(boolean isExt) {
        this.isExt = isExt;
    }

    public boolean isWriteInheritFlag() {
        return writeInheritFlag;
    }

    public void setWriteInheritFlag(boolean writeInheritFlag) {
        this.writeInheritFlag = writeInheritFlag;
    }

    public void setInheritFix(boolean inheritFix) {
        this.inheritFix = inheritFix;
    }

    @Override
    public void readCustomJsonProperty(Map.Entry<String, Object> kv, Object entity) {
        if ("Inherit".equals(kv.getKey())) {
            if (inheritFix && entity instanceof IInheritFlag) {
                ((IInheritFlag) entity).setInherit((Boolean) kv.getValue());
            }
        } else if ("IsvFlag".equals(kv.getKey())) {
            if (entity instanceof IIsvFlag && kv.getValue() instanceof String) {
                ((IIsvFlag) entity).setIsv(kv.getValue().toString());
            }
        } else {
            // Any key other than Inherit and IsvFlag is kept in the element's custom properties,
            // and writeCustomJsonProperties writes it back out.
            if (entity instanceof AbstractElement) {
                ((AbstractElement) entity).getCustomProperties().put(kv.getKey(), kv.getValue());
            }
        }
    }

    @Override
    public void writeCustomJsonProperties(Map<String, Object> serObj, Object current, Object base) {
        // Custom properties are added after the base properties, so a custom key with the same
        // name replaces the value super wrote.
        super.writeCustomJsonProperties(serObj, current, base);
        if (current instanceof AbstractElement) {
            serObj.putAll(((AbstractElement) current).getCustomProperties());
        }
    }

    @Override
    public void readCustomXmlProperty(Element kv, Object entity) {
        super.readCustomXmlProperty(kv, entity);
        if (entity instanceof AbstractElement) {
            // Blank text is skipped. Quoted or bracketed text is parsed as JSON, and true/false in
            // any case becomes a Boolean; anything else stays a string. For example, "TRUE" gives
            // true and a JSON object "{...}" is parsed, other text in braces stays text.
            if (!StringUtils.isBlank(kv.getStringValue())) {
                Object value;
                String s = kv.getStringValue();
                if (isJsonObject(s)) {
                    value = SerializationUtils.fromJsonString(s, Object.class);
                    ((AbstractElement) entity).getCustomProperties().put(kv.getName(), value);
                } else {
                    //布尔型不解析json
                    if ("false".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s)) {
                        ((AbstractElement) entity).getCustomProperties().put(kv.getName(), Boolean.valueOf(s));
                    } else {
                        ((AbstractElement) entity).getCustomProperties().put(kv.getName(), s);
                    }
                }
            }
        }
    }

    //是否json
    private boolean isJsonObject(String value) {
        // A quoted string, a bracketed array or a JSON object in braces counts.
        return value.startsWith("\"") && value.endsWith("\"") || value.startsWith("[") && value.endsWith("]")
                || value.startsWith("{") && value.endsWith("}") && JSON.isValidObject(value);
    }


    @Override
    public void writeCustomXmlProperties(Element serObj, Object current, Object base) {
        super.writeCustomXmlProperties(serObj, current, base);
        if (current instanceof AbstractElement) {
            AbstractElement currentElement = ((AbstractElement) current);
            AbstractElement baseElement = ((AbstractElement) base);
            Map<String, Object> map = currentElement.getCustomProperties();
            // The first pass writes each current custom property whose value differs from the same
            // key on the base element. With no base, all of them are written.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (baseElement != null) {
                    Object baseValue = baseElement.getCustomProperties().get(entry.getKey());
                    if (isEqual(baseValue, entry.getValue())) {
                        continue;
                    }
                }
                addElementValue(serObj, entry.getKey(), entry.getValue());
            }

            // The second pass covers keys the base has but the current element lacks. If the
            // editor default differs from the base value, the default is written, so the output
            // records the default rather than leaving the base value. For example, base x=5,
            // current without x and default 0 writes <x>0</x>; a default of 5, or no default,
            // writes nothing.
            if (baseElement != null) {
                Map<String, Object> mapBase = baseElement.getCustomProperties();
                for (Map.Entry<String, Object> baseEntry : mapBase.entrySet()) {
                    String key = baseEntry.getKey();
                    if (map.containsKey(key)) {
                        continue;
                    }
                    Object defValue = getDefaultValue(baseElement, key);
                    if (defValue != null && !defValue.equals(baseEntry.getValue())) {
                        addElementValue(serObj, key, defValue);
                    }
                }
            }
        }
    }

    @Override
    public IBindToStringFunc getConvertFunc(ISimpleProperty property, Object dataEntity, Object value, RefObject<Boolean> isCData,
            IBindToStringFunc func) {
        IBindToStringFunc convertFunc = super.getConvertFunc(property, dataEntity, value, isCData, func);
        String propertyName = property.getName();
        // Description text of a StepsOption is marked for CDATA output; the converter from super
        // is returned unchanged.
        if ("Description".equals(propertyName)) {
            if (dataEntity instanceof StepsOption) {
                isCData.argvalue = true;
            }
        }
        return convertFunc;
    }


    private void addElementValue(Element serObj, String key, Object value) {
        // Null values add no element. Strings are written as raw text and everything else as JSON.
        if (value != null) {
            Element element = serObj.addElement(key);
            if (value instanceof String) {
                element.setText((String) value);
            } else {
                element.setText(SerializationUtils.toJsonString(value));
            }
        }
    }

    private Object getDefaultValue(AbstractElement element, String propertyName) {
        // The element type is found by the element's simple class name. If its property list is
        // empty, the full model type from DomainModelTypeFactory is consulted instead. Returns the
        // "default" entry of the first matching property whose editor map is present, or null.
        String elementTypeName = element.getClass().getSimpleName();
        ElementType elementType = type.getElementType(elementTypeName);
        if (elementType != null) {
            List<Property> properties = elementType.getProperties();
            if (properties.isEmpty()) {
                //属性列表为空时，从完整的领域模型类型中重新获取
                DomainModelType domainModelType = DomainModelTypeFactory.getDomainModelType(type.getId(), true);
                ElementType fullElementType = domainModelType.getElementType(elementTypeName);
                properties = fullElementType.getProperties();
            }
            for (Property property : properties) {
                if (propertyName.equals(property.getPropertyName())) {
                    Map<String, Object> map = property.getEditor();
                    if (map != null) {
                        return map.get("default");
                    }
                }
            }
        }
        return null;
    }

    private boolean isEqual(Object currentValue, Object baseValue) {
        // Null-safe equality: two nulls match, and one null alone never does.
        if (currentValue == null && baseValue == null) {
            return true;
        } else if (currentValue != null && baseValue != null) {
            return currentValue.equals(baseValue);
        } else {
            return false;
        }
    }

    public static void setBigDecimalToPlainString(boolean val) {
    }
}
