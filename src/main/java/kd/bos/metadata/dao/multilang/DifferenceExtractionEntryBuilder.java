/*
 * Extracts translatable text from XML form metadata and turns it into per-language resource items.
 * build() parses the base XML and then each locale XML with dom4j. It binds every element to a
 * data entity type through a DomainModelBinder and walks simple, complex and collection properties
 * recursively, building an EntityDesc tree that supplies ids. Each locale-string property found
 * becomes a PropertyDesc whose value is keyed by the language the binder was set to for that pass;
 * base results go to one list and locale results to the other. getRes then maps a list to
 * LocalDetailItem records, so build() must run first.
 */
package kd.bos.metadata.dao.multilang;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.serialization.DcAction;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.meta.resource.MetadataResourceFactory;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.util.SAXReaderUtil;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DifferenceExtractionEntryBuilder {

    private static final Log log = LogFactory.getLog(DifferenceExtractionEntryBuilder.class);

    /**
     * Source of the base XML and its language, the locale XMLs keyed by language, and the biz app
     * number used for resource lookups.
     */
    private final MetaNode metaNode;

    /**
     * Shared by every parse pass; its LCId is overwritten at the start of each pass and is the key
     * under which readSimpleProperty stores values.
     */
    private final DcBinder binder;

    // 基准属性
    private final List<PropertyDesc> propertyDescList;
    // 多语言属性
    private final List<PropertyDesc> multiLangPropertyDescList;
    // 标识信息
    private final String formId;


    public List<PropertyDesc> getPropertyDescList() {
        return propertyDescList;
    }

    public List<PropertyDesc> getMultiLangPropertyDescList() {
        return multiLangPropertyDescList;
    }

    /**
     * modelType picks the domain model whose type mapping the binder uses to resolve element
     * names; both lists stay empty until build() fills them.
     */
    public DifferenceExtractionEntryBuilder(MetaNode metaNode, String formId, String modelType) {
        this.metaNode = metaNode;
        this.binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
        this.formId = formId;
        propertyDescList = new ArrayList<>(10);
        multiLangPropertyDescList = new ArrayList<>(10);
    }


    /**
     * The base pass runs first under the node's own language, then each locale XML is read with
     * its map key as language into the second list; the lists are never cleared, so a second call
     * appends the same entries again.
     */
    public void build() {
        build(this.metaNode.getXml(), this.metaNode.getLang(), this.propertyDescList);

        for (Map.Entry<String, String> entry : this.metaNode.getLocaleXml().entrySet()) {
            build(entry.getValue(), entry.getKey(), this.multiLangPropertyDescList);
        }
    }

    /**
     * 获取资源文件
     */
    @Deprecated
    public List<LocalDetailItem> getRes(List<PropertyDesc> propertyDescList) {
        // Delegates with zh_CN as the target language.
        return getRes(propertyDescList, "zh_CN");
    }

    /**
     * Produces one item per descriptor, in input order. When lang differs from the metadata's own
     * language, the descriptor's LocaleString is edited in place: the base-language entry is
     * removed and the lang entry is set from the resource provider, possibly to null. Otherwise
     * values pass through unchanged.
     */
    public List<LocalDetailItem> getRes(List<PropertyDesc> propertyDescList, String lang) {
        List<LocalDetailItem> localDetailItems = new ArrayList<LocalDetailItem>(propertyDescList.size());

        for (PropertyDesc propertyDesc : propertyDescList) {
            LocalDetailItem item = new LocalDetailItem();

            item.setItemtype(propertyDesc.getItemType());

            item.setResid(propertyDesc.getResId());

            item.setId(propertyDesc.getId());
            // resetMobId must run before resetRedId, because it inspects the raw resource id
            // before the form id prefix and character replacements are applied.
            resetMobId(item);

            resetRedId(item);
            item.setPropname(propertyDesc.getProperty().getName());

            if (!lang.equals(this.metaNode.getLang())) {
                propertyDesc.getValue().remove(this.metaNode.getLang());
                propertyDesc.getValue().put(lang, getLocalValue(this.metaNode.getBizAppNumber(), item.getResid(), lang));
            }

            item.setValue(propertyDesc.getValue());

            localDetailItems.add(item);
        }

        return localDetailItems;
    }

    /**
     * Looks the text up in the resource bundle named by the biz app number; blank results become
     * null, so a missing translation is stored as null rather than as blank text.
     */
    private String getLocalValue(String resName, String resourceId, String lang) {
        IMetadataResourceProvider resourceProvider = MetadataResourceFactory.getResourceProvider();
        String val = resourceProvider.getString(resName, resourceId, Lang.from(lang).getLocale());
        if (StringUtils.isBlank(val))
            val = null;
        return val;

    }

    /**
     * Prefixes the form id and a dot, then replaces '=', '+' and '/' with '_', '_1_' and '_2_';
     * form id f1 and resid Ab+/c= give f1.Ab_1__2_c_.
     */
    private void resetRedId(LocalDetailItem item) {

        //处理映射id
        String resId = (this.formId + "." + item.getResid()).replace("=", "_").replace("+", "_1_").replace("/", "_2_");
        item.setResid(resId);
    }

    /**
     * Only BillListAp or ListCardViewAp items whose resource id contains MobListMeta and either
     * _BillList_ or cardview get MobListMeta. prepended to their id; a null resid leaves the id
     * unchanged.
     */
    private void resetMobId(LocalDetailItem item) {
        //处理移动meta矫正属性id
        if (("BillListAp".equals(item.getItemtype()) || "ListCardViewAp".equals(item.getItemtype()))
                && item.getResid() != null
                && item.getResid().contains("MobListMeta")
                && (item.getResid().contains("_BillList_") || item.getResid().contains("cardview"))) {
            item.setId("MobListMeta." + item.getId());
        }
    }

    /**
     * Null input and JSON text are skipped silently, and malformed XML is only logged, so the list
     * gains no entries; a root that cannot be bound raises KDException instead.
     */
    private void build(String data, String lang, List<PropertyDesc> propertyDescList) {
        try {
            if (data == null) {
                return;
            }

            // JSON-format metadata is not handled here
            if (data.trim().startsWith("{")) {
                return;
            }

            SAXReader reader = SAXReaderUtil.getSAXReader();
            Reader strReader = new StringReader(data);
            Document doc = reader.read(strReader);

            IDataEntityType dt = BindToType(doc.getRootElement(), null);
            if (dt == null) {
                throw new KDException(BosErrorCode.nullError, "dt is null");
            }

            EntityDesc node = new EntityDesc(null, dt);

            // Setting the LCId here is what makes every value found in this pass land under lang.
            this.binder.setLCId(lang);
            // The root alias and key default to the simple class name of an instance of the bound
            // type; readElement replaces them with the oid attribute when one is present.
            node.setAlias(dt.createInstance().getClass().getSimpleName());
            node.setPkValue(node.getAlias());

            readElement(doc.getRootElement(), null, node.getAlias(), dt, node, propertyDescList);
        } catch (DocumentException e) {
            log.error("read xml error", e);
        }
    }

    /**
     * Rebinds the element by tag name, falling back to the declared type dt when the binder does
     * not know the name but it matches dt's bound name. The oid attribute becomes the node's alias
     * and key unless the node stands for a complex property, whose alias stays the property name.
     * ControlAp and EntityItem elements set elementType to their tag name, so each locale string
     * below records its nearest enclosing control or entity item as item type. Empty elements
     * without attributes are not descended into.
     */
    private void readElement(Element element, String elementType, String parentId, IDataEntityType dt, EntityDesc entityDesc, List<PropertyDesc> resList) {
        dt = BindToType(element, dt);
        if (dt == null) {
            throw new KDException(BosErrorCode.nullError, "dt is null");
        }

        String id = getAttributeValue(element, "oid", null);
        if (id != null && !(entityDesc.getProperty() instanceof IComplexProperty)) {
            entityDesc.setAlias(id);
            entityDesc.setPkValue(id);
        }


        if (element.hasContent() || element.attributeCount() > 0) {
            if (ControlAp.class.isAssignableFrom(((DataEntityType) dt).getDataEntityClass())) {
                elementType = element.getName();
            }
            if (EntityItem.class.isAssignableFrom(((DataEntityType) dt).getDataEntityClass())) {
                elementType = element.getName();
            }

            readPropertys(element, elementType, parentId, dt, entityDesc, resList);
        }
    }

    /**
     * Each child element names a property of dt; a name with no matching property yields null,
     * which matches no branch and is skipped. A dt without properties ends the loop at once.
     */
    private void readPropertys(Element element, String elementType, String parentId, IDataEntityType dt, EntityDesc entityDesc, List<PropertyDesc> resList) {
        IDataEntityProperty property = null;
        for (Iterator<?> it = element.elementIterator(); it.hasNext(); ) {
            Element propElement = (Element) it.next();
            if (propElement == null) {
                throw new KDException(BosErrorCode.nullError, "propElement is null");
            }
            //find property
            if (dt == null || dt.getProperties() == null) {
                return;
            }
            property = dt.getProperties().get(propElement.getName());

            if (property instanceof ISimpleProperty) {
                readSimpleProperty((ISimpleProperty) property, propElement, parentId, elementType, entityDesc, resList);
            } else if (property instanceof ICollectionProperty) {
                ReadCollectionProperty((ICollectionProperty) property, propElement, parentId, elementType, entityDesc, resList);
            } else if (property instanceof IComplexProperty)
                readComplexProperty((IComplexProperty) property, propElement, parentId, elementType, entityDesc, resList);
        }
    }

    /**
     * action is lowercased and defaults to setvalue. A primary-key element sets the node's alias
     * and key from its text, except on complex-property nodes. A locale-string element always adds
     * a descriptor, but its text is taken only for setvalue; any other action stores an empty
     * string under the binder's current language.
     */
    private void readSimpleProperty(ISimpleProperty property, Element propElement, String parentId, String elementType, EntityDesc objectNode, List<PropertyDesc> resList) {
        if (property == null || propElement == null) {
            return;
        }

        String action = getAttributeValue(propElement, "action", "setvalue");
        if (ILocaleString.class.isAssignableFrom(property.getPropertyType()) || property.isPrimaryKey()) {
            String strXmlValue = "";
            if (property.isPrimaryKey()) {
                if (!(objectNode.getProperty() instanceof IComplexProperty)) {
                    objectNode.setAlias(propElement.getStringValue());
                    objectNode.setPkValue(propElement.getStringValue());
                }
            } else if (ILocaleString.class.isAssignableFrom(property.getPropertyType())) {
                PropertyDesc propertyNode = objectNode.createPropertyNode(property);
                //需要翻译属性
                {
                    resList.add(propertyNode);
                    if ("setvalue".equals(action)) {
                        strXmlValue = propElement.getStringValue();
                    }
                    LocaleString value = propertyNode.getValue();
                    if (value == null) {
                        value = new LocaleString();
                    }
                    value.setItem(this.binder.getLCId(), strXmlValue);
                    propertyNode.setValue(value);
                    propertyNode.setItemType(elementType);
                }
            }
        }
    }

    /**
     * For items of the enum-like classes listed, the parent id is prefixed so equal keys under
     * different parents stay apart: parent a.b and key 1 give a.b.1. Other items return their key
     * unchanged.
     */
    private String generateId(EntityDesc desc, String parentId) {
        // 是集合属性的子项
        String pk = desc.getPkValue();
        String name = ((DataEntityType) desc.getDataEntityType()).getDataEntityClass().getSimpleName();

        // 枚举值特殊处理
        if ("ComboItem".equalsIgnoreCase(name) || "StatusItem".equalsIgnoreCase(name)
                || "NetCtrlOperation".equalsIgnoreCase(name)
                || "DropdownItem".equalsIgnoreCase(name) || "ItemClass".equalsIgnoreCase(name) || "TipLinkTitle".equalsIgnoreCase(name)) {
            pk = parentId + "." + pk;
        }
        return pk;
    }


    /**
     * Uses the same class list as generateId; these items keep their alias in the id path instead
     * of starting a new id root.
     */
    private boolean isSpecialCollectItem(DataEntityType itemType) {
        String name = itemType.getDataEntityClass().getSimpleName();
        return ("ComboItem".equalsIgnoreCase(name) || "StatusItem".equalsIgnoreCase(name)
                || "NetCtrlOperation".equalsIgnoreCase(name)
                || "DropdownItem".equalsIgnoreCase(name) || "ItemClass".equalsIgnoreCase(name) || "TipLinkTitle".equalsIgnoreCase(name));
    }

    /**
     * Only the default edit action on an element that has child elements is followed, and only the
     * first child is read as the complex value. The id path extends parentId with the property
     * name: parentId F and property Style give F.Style, and with no parentId it is just Style.
     */
    private void readComplexProperty(IComplexProperty property, Element propElement, String parentId, String elementType, EntityDesc stockNode, List<PropertyDesc> resList) {
        if (property == null) {
            return;
        }

        String action = getAttributeValue(propElement, "action", "edit");
        if ("edit".equals(action) && propElement.hasContent() && propElement.elements().size() > 0) {
            EntityDesc complex = stockNode.createComplexNode(property);
            complex.setAlias(property.getName());
            complex.setPkValue(complex.getAlias());
            String id = (parentId == null) ? complex.getAlias() : parentId + "." + complex.getAlias();
            readElement(propElement.elements().get(0), elementType, id, property.getComplexType(), complex, resList);
        }
    }

    /**
     * A setnull or clear action on the whole collection drops it; otherwise each item element is
     * dispatched with its own action, which defaults to add.
     */
    private void ReadCollectionProperty(ICollectionProperty property, Element propElement, String parentId, String elementType, EntityDesc entityNode, List<PropertyDesc> resList) {
        if (property == null) {
            return;
        }

        String action = getAttributeValue(propElement, "action", "add");
        if (DcAction.PropertyAction_SetNull.getActionName().equalsIgnoreCase(action) || DcAction.ListAction_Clear.getActionName().equalsIgnoreCase(action))
            return;

        for (Iterator<?> it = propElement.elementIterator(); it.hasNext(); ) {
            Element itemElement = (Element) it.next();
            action = getAttributeValue(itemElement, "action", "add");
            doCollectionPropertyAction(action, property, itemElement,
                    elementType, parentId, entityNode, resList);
        }
    }

    /**
     * Builds two nodes: an intermediate one named after the collection property and left out of id
     * paths, then the item node under it, typed by the collection's item type. Non-special items
     * start a new id root, so their id is only their own alias. Only add and edit items are read;
     * any other action adds nothing.
     */
    private void doCollectionPropertyAction(String action, ICollectionProperty property, Element itemElement, String elementType, String parentId, EntityDesc parentColNode, List<PropertyDesc> resList) {
        EntityDesc itemNode = parentColNode.createCollectionItemNode(property);
        itemNode.setAlias(property.getName());
        itemNode.setPkValue(property.getName());
        itemNode.setIdPathIgnore(true);
        itemNode = new EntityDesc(itemNode, property);
        String id = generateId(itemNode, parentId);
        if (isSpecialCollectItem((DataEntityType) itemNode.getDataEntityType())) {
            itemNode.setIdPathIgnore(false);
        } else {
            itemNode.setIdRoot(true);
        }
        if ("add".equals(action)) {
            readElement(itemElement, elementType, id, property.getItemType(), itemNode, resList);
        } else if ("edit".equals(action)) {
            readElement(itemElement, elementType, id, property.getItemType(), itemNode, resList);
        }
    }

    /**
     * Passes the tag name and all attributes to the binder. If that fails and a fallback type is
     * given, the fallback is used only when the tag equals the binder's name for it, compared
     * case-insensitively when the binder ignores case; otherwise null is returned and callers
     * throw.
     */
    private IDataEntityType BindToType(Element element, IDataEntityType canUseType) {
        String name = element.getName();
        HashMap<String, String> attributes = new HashMap<>();
        for (Object item : element.attributes()) {
            Attribute attribute = (Attribute) item;
            attributes.put(attribute.getName(), attribute.getValue());
        }

        IDataEntityType dt = this.binder.bindToType(name, attributes);
        if (dt == null && canUseType != null) {
            String canUseTypeName = this.binder.bindToName(canUseType);
            boolean isEquals = false;
            if (this.binder.isIgnoreCase()) {
                isEquals = name.equalsIgnoreCase(canUseTypeName);
            } else {
                isEquals = name.equals(canUseTypeName);
            }
            if (isEquals) {
                dt = canUseType;
            }
        }
        return dt;
    }

    /**
     * A missing or empty attribute yields the default. Other values are lowercased with
     * Locale.ENGLISH so action names compare the same under any default locale; oid keeps its case
     * because it is an identifier. The asserts run only when assertions are enabled.
     */
    private String getAttributeValue(Element propElement, String attName, String defaultValue) {
        assert (propElement != null);
        assert (StringUtils.isNotEmpty(attName));
        String value = propElement.attributeValue(attName);
        if (StringUtils.isEmpty(value)) {
            value = defaultValue;
        } else
            value = ("oid".equals(attName)) ? value : value.toLowerCase(Locale.ENGLISH);
        return value;
    }

}
