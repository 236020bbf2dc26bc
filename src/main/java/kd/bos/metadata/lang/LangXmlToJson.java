/*
 * Turns stored multilingual design metadata into JSON maps from resource keys to texts, for one
 * form or entity and one locale. readLangXmlToJson resolves the master application. Four loaders
 * then query the form and entity design tables and their extension rows, keep one row per id,
 * and pass its model type and data to getResJsonString. Data that is already JSON is decoded as it
 * is. XML goes to build, which walks the elements against the domain model's entity types through
 * readElement, readPropertys and the per-kind readers, and collects a PropertyNode for every
 * locale-string property. The binder picked in getResJsonString is instance state that these
 * parsing methods read, so it must be set before build runs.
 */
package kd.bos.metadata.lang;

import java.io.Reader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcAction;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.AppInfo;
import kd.bos.entity.meta.resource.MetaLangResObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

class LangXmlToJson {
   private Log log = LogFactory.getLog(LangXmlToJson.class);
   /**
    * Binder for the model type of the document being converted. getResJsonString sets it and
    * BindToType reads it, so one instance should convert one document at a time.
    */
   private DcBinder binder;
   /**
    * Binders cached per model type and shared by all instances. When a binder cannot be built, the
    * function returns null and ConcurrentHashMap stores nothing, so the lookup is tried again on
    * the next call.
    */
   private static Map<String, DcBinder> domainModelBinders = new ConcurrentHashMap<>();

   public LangXmlToJson() { }

   /**
    * Returns a map from metadata id to resource objects, in load order. Keys use the master
    * application's number when one exists, so they carry that number rather than appNumber.
    */
   public Map<String, List<MetaLangResObject>> readLangXmlToJson(String appNumber, String formId, String localeId) {
      String appId = AppReader.getAppIdByNumber(appNumber);
      AppInfo masterAppInfo = AppReader.getMasterAppInfo(appId);
      String masterAppNumber = appNumber;
      if (masterAppInfo != null) {
         masterAppNumber = masterAppInfo.getNumber();
      }
      // The LinkedHashMap keeps ids in insertion order. The entity and form loaders both file
      // their rows under formId, so one list can hold rows from both tables; the extension loaders
      // add one key per extension FID.
      Map<String, List<MetaLangResObject>> langResMap = new LinkedHashMap<>();
      loadEntityDesignMeta(masterAppNumber, formId, localeId, langResMap);
      loadFormDesignMeta(masterAppNumber, formId, localeId, langResMap);
      loadExtEntityDesignMeta(masterAppNumber, formId, localeId, langResMap);
      loadExtFormDesignMeta(masterAppNumber, formId, localeId, langResMap);
      return langResMap;
   }

   /**
    * Builds the JSON for one stored row: each key is the app number plus a cleaned path, each
    * value the localized text. A blank model type gives the JSON of an empty map. Data that is
    * null, or starts with neither a brace nor an angle bracket, gives the same.
    */
   private String getResJsonString(String appNumber, String id, String modelType, String data) {
      if (StringUtils.isBlank(modelType)) {
         log.error("LangXmlToJson.getResJsonString(modelType,data) param modelType is null.");
         return SerializationUtils.toJsonString(new HashMap<>());
      }
      // The field is assigned here, before parsing, because BindToType reads it. The plain get
      // first skips the computeIfAbsent lambda when the binder is already cached.
      binder = domainModelBinders.get(modelType);
      if (binder == null) {
         binder = domainModelBinders.computeIfAbsent(modelType, (k) -> {
            try {
               return new DomainModelBinder(DomainModelType.getDomainModelType(modelType, true));
            } catch (KDException e) {
               log.error("DomainModelType.getDomainModelType error. modelType:" + modelType, e);
            }
            return null;
         });
      }
      Map<String, String> resMap = new HashMap<>(16);
      // JSON data is taken as already keyed and is passed through without rewriting its keys.
      if (data != null && data.trim().startsWith("{")) {
         resMap = SerializationUtils.fromJsonString(data, Map.class);
      } else if (data != null && data.trim().startsWith("<")) {
         List<PropertyNode> resList = build(data);
         for (PropertyNode node : resList) {
            // Worked key: with appNumber bos, id abc and a property name on the root entity, the
            // node id is .name, so the key is bos.abc..name. For a first-level collection item
            // with oid x1, the key is bos.abc.x1.name.
            String resId = appNumber + "." + getClearId(id + "." + node.getId());
            resMap.put(resId, node.value);
         }
      }
      return SerializationUtils.toJsonString(resMap);
   }

   /**
    * Parses XML text into a flat list of locale-string property nodes. A parse failure is logged
    * and the list is returned empty. A root element that no type binds to throws KDException to
    * the caller.
    */
   private List<PropertyNode> build(String data) {
      List<PropertyNode> resList = new ArrayList<>(10);
      SAXReader reader = new SAXReader();
      try {
         // Rejects DOCTYPE declarations and external entities, so the parser reads only the given
         // text. A parser that lacks one of these features throws SAXException, which is ignored.
         reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
         reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException e) {
         // features the parser does not support are skipped
      }
      Reader strReader = new StringReader(data);
      try {
         Document doc = reader.read(strReader);
         IDataEntityType dt = BindToType(doc.getRootElement(), null);
         if (dt == null) {
            throw new KDException(BosErrorCode.nullError, new Object[] { "dt is null" });
         }
         EntityNode node = new EntityNode(null, dt);
         // The root alias comes from the instance's class name, but the root's path is always
         // empty, so this alias never appears in resource keys.
         node.alias = dt.createInstance().getClass().getSimpleName();
         readElement(doc.getRootElement(), dt, node, resList);
      } catch (DocumentException e) {
         log.error("LangXmlToJson.build xml read error.", e);
      }
      return resList;
   }

   /**
    * Binds the element to a type, falling back to the type the parent expects. It records the
    * element's oid as both key value and path alias. It reads child properties only when the
    * element has content or attributes.
    */
   private void readElement(Element element, IDataEntityType dt, EntityNode curentNode,
         List<PropertyNode> resList) {
      dt = BindToType(element, dt);
      if (dt == null) {
         throw new KDException(BosErrorCode.nullError, new Object[] { "dt is null" });
      }
      String id = getAttributeValue(element, "oid", null);
      if (id != null) {
         curentNode.setPkValue(id);
         // The oid becomes the path segment for collection items, which is why getAttributeValue
         // keeps its original case.
         curentNode.alias = id;
      }
      if (element.hasContent() || element.attributeCount() > 0) {
         readPropertys(element, dt, curentNode, resList);
      }
   }

   /**
    * Dispatches each child element by the property of the same name. Elements that match no
    * property, or a property of none of the three kinds, are skipped. Children are read in
    * document order, which sets the order of the result list.
    */
   private void readPropertys(Element element, IDataEntityType dt, EntityNode entityNode,
         List<PropertyNode> resList) {
      IDataEntityProperty property = null;
      Iterator<?> it = element.elementIterator();
      while (it.hasNext()) {
         Element propElement = (Element) it.next();
         if (propElement == null) {
            throw new KDException("propElement=null");
         }
         // If the type exposes no properties, the remaining children are left unread.
         if (dt == null || dt.getProperties() == null) {
            return;
         }
         property = dt.getProperties().get(propElement.getName());
         if (property instanceof ISimpleProperty) {
            readSimpleProperty((ISimpleProperty) property, propElement, entityNode, resList);
         } else if (property instanceof ICollectionProperty) {
            ReadCollectionProperty((ICollectionProperty) property, propElement, entityNode, resList);
         } else if (property instanceof IComplexProperty) {
            readComplexProperty((IComplexProperty) property, propElement, entityNode, resList);
         }
      }
   }

   /**
    * Only primary keys and locale-string properties are used. A primary key sets the node's key
    * value; a locale string adds a PropertyNode. The setvalue action, which is the default, copies
    * the element's text. reset, setnull and any other action store an empty string.
    */
   private void readSimpleProperty(ISimpleProperty property, Element propElement, EntityNode objectNode,
         List<PropertyNode> resList) {
      if (property == null || propElement == null)
         return;
      String action = getAttributeValue(propElement, "action", "setvalue");
      if (!ILocaleString.class.isAssignableFrom(property.getPropertyType())) {
         if (!property.isPrimaryKey())
            return;
      }
      if (property.isPrimaryKey()) {
         objectNode.setPkValue(propElement.getStringValue());
      } else if (ILocaleString.class.isAssignableFrom(property.getPropertyType())) {
         PropertyNode propertyNode = objectNode.createPropertyNode(property);
         String strXmlValue = "";
         // The node is added before its value is set. The list holds the same object, so the later
         // assignment shows in the list.
         resList.add(propertyNode);
         if ("setvalue".equals(action)) {
            strXmlValue = propElement.getStringValue();
         } else if ("reset".equals(action)) {
            // reset keeps the empty value
         } else if ("setnull".equals(action)) {
            // setnull keeps the empty value
         }
         propertyNode.value = strXmlValue;
      }
   }

   /**
    * Reads only the edit action, which is the default, and only when there is at least one child
    * element. Only the first child element is read, as the complex value, and its node's path
    * alias is the property name.
    */
   private void readComplexProperty(IComplexProperty property, Element propElement, EntityNode stockNode,
         List<PropertyNode> resList) {
      if (property == null)
         return;
      String action = getAttributeValue(propElement, "action", "edit");
      if ("edit".equals(action) && propElement.hasContent() && propElement.elements().size() > 0) {
         EntityNode complex = stockNode.createComplextNode(property);
         complex.alias = property.getName();
         readElement(propElement.elements().get(0), property.getComplexType(), complex, resList);
      }
   }

   /**
    * Walks each item element unless the collection action is setnull or clear, in which case all
    * items are skipped. Returns false only for a null property, and readPropertys ignores the
    * result.
    */
   private boolean ReadCollectionProperty(ICollectionProperty property, Element propElement, EntityNode entityNode,
         List<PropertyNode> resList) {
      if (property == null) {
         return false;
      }

      String action = getAttributeValue(propElement, "action", "add");
      if (!DcAction.PropertyAction_SetNull.getActionName().equalsIgnoreCase(action)) {
         if (!DcAction.ListAction_Clear.getActionName().equalsIgnoreCase(action)) {
            Iterator<?> it = propElement.elementIterator();
            while (it.hasNext()) {
               Element itemElement = (Element) it.next();
               // Each item carries its own action, defaulting to add; the outer action variable is
               // reused to hold it.
               action = getAttributeValue(itemElement, "action", "add");
               doCollectionPropertyAction(action, property, itemElement, entityNode, resList);
            }
            return true;
         }
         return true;

      }
      return true;
   }

   /**
    * Builds two nodes per item: an intermediate node aliased by the collection property's name,
    * and the item node beneath it, whose alias becomes the item's oid. This gives item paths such
    * as x1 at the first level and x1.entries.y2 one level deeper. Only add and edit read the item;
    * any other action collects nothing.
    */
   private void doCollectionPropertyAction(String action, ICollectionProperty property, Element itemElement,
         EntityNode parentColNode, List<PropertyNode> resList) {
      property.getPropertyType();
      EntityNode itemNode;
      itemNode = parentColNode.createCollectionItemtNode(property);
      itemNode.alias = property.getName();
      itemNode = new EntityNode(itemNode, property.getItemType());
      if ("add".equals(action)) {
         readElement(itemElement, property.getItemType(), itemNode, resList);
      } else if ("edit".equals(action)) {
         readElement(itemElement, property.getItemType(), itemNode, resList);
      }
   }

   /**
    * Asks the binder for a type from the element name and its attributes. If none is bound and a
    * fallback type is given, the fallback is used when its bound name equals the element name,
    * compared without case when the binder ignores case. Returns null when neither applies.
    */
   private IDataEntityType BindToType(Element element, IDataEntityType canUseType) {
      String name = element.getName();
      HashMap<String, String> attributes = new HashMap<>();
      IDataEntityType dt;
      for (Object item : element.attributes()) {
         Attribute attribute = (Attribute) item;
         attributes.put(attribute.getName(), attribute.getValue());
      }
      dt = binder.bindToType(name, attributes);
      if ((dt == null) && (canUseType != null)) {
         String canUseTypeName = binder.bindToName(canUseType);
         boolean isEquals = false;
         if (binder.isIgnoreCase()) {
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
    * A missing or empty attribute gives the default. Other values are lower-cased with the English
    * locale, so action checks also match Edit or ADD. The exception is oid, whose case is kept
    * because it becomes part of resource keys.
    */
   private String getAttributeValue(Element propElement, String attName, String defaultValue) {
      assert (propElement != null);
      assert (StringUtils.isNotEmpty(attName));
      String value = propElement.attributeValue(attName);
      if (StringUtils.isEmpty(value)) {
         value = defaultValue;
      } else if (!"oid".equals(attName)) {
         value = value.toLowerCase(Locale.ENGLISH);
      }
      return value;
   }

   /**
    * Replaces characters in order: a=b+c/d becomes a_b_1_c_2_d. Underscores already in the id are
    * left as they are.
    */
   private static String getClearId(String id) {
      return id.replace("=", "_").replace("+", "_1_").replace("/", "_2_");

   }

   /**
    * Loads the base form design row for formId and appends it to the list under formId, which may
    * already hold entity rows. Any failure, including a KDException thrown from getResJsonString
    * while parsing, is logged and ends this loader; rows already added stay.
    */
   private void loadFormDesignMeta(String appNumber, String formId, String localeId, Map<String, List<MetaLangResObject>> langResMap) {
      List<MetaLangResObject> metaLangResList = langResMap.get(formId);
      if (metaLangResList == null) {
         metaLangResList = new ArrayList<>();
         langResMap.put(formId, metaLangResList);
      }
      SqlBuilder builder = new SqlBuilder();
      String[] localeIds = getLocaleId(localeId);
      builder.append(
            "select b.FMODELTYPE,a.FLOCALEID,a.FDATA,b.FINHERITPATH,b.FISV from T_META_FORMDESIGN_L a inner join T_META_FORMDESIGN b "
                  + "on a.fid = b.fid where ")
            .append("a.FID = ? AND ", formId).appendIn("a.FLOCALEID", localeIds);
      try {
         // Keeps at most one row. A row whose locale ends in _J replaces any row already kept,
         // while a plain row is kept only when none is. For zh_CN and zh_CN_J rows in either
         // order, the zh_CN_J row wins; among several _J rows, the last one read wins.
         List<String[]> localeResList = DB.query(DBRoute.meta, builder, rs -> {
            List<String[]> res = new ArrayList<>();
            while (rs.next()) {
               String lc = rs.getString("FLOCALEID");
               if (!lc.endsWith("_J") && !res.isEmpty()) {
                  continue;
               }
               if (res.size() > 0) {
                  res.clear();
               }
               String[] row = new String[5];
               row[0] = rs.getString("FMODELTYPE");
               row[1] = rs.getString("FLOCALEID");
               row[2] = rs.getString("FDATA");
               row[3] = rs.getString("FINHERITPATH");
               row[4] = rs.getString("FISV");
               res.add(row);
            }
            return res;
         });
         for (String[] data : localeResList) {
            String json = getResJsonString(appNumber, formId, data[0], data[2]);
            MetaLangResObject metaLangRes = new MetaLangResObject();
            // The requested locale is recorded, not the row's own, so a _J row is still tagged
            // with the plain locale.
            metaLangRes.setLocaleId(localeId);
            metaLangRes.setInheritPath(data[3]);
            metaLangRes.setData(json);
            metaLangRes.setIsv(data[4]);
            metaLangResList.add(metaLangRes);
         }
      } catch (Exception e) {
         log.error("LangXmlToJson.loadFormDesignMeta(formId) error.", e);
      }
   }

   /**
    * Loads extension form rows of type 2 whose master is formId. Each is filed under its own FID
    * and keyed by that FID rather than formId. As in loadFormDesignMeta, the rows are reduced, here
    * to one per FID, so each extension adds at most one entry.
    */
   private void loadExtFormDesignMeta(String appNumber, String formId, String localeId,
         Map<String, List<MetaLangResObject>> langResMap) {
      SqlBuilder builder = new SqlBuilder();
      String[] localeIds = getLocaleId(localeId);
      builder.append(
            "select b.FMODELTYPE,a.FLOCALEID,a.FDATA,b.FINHERITPATH,b.FISV,b.FID from T_META_FORMDESIGN_L a inner join T_META_FORMDESIGN b "
                  + "on a.FID = b.FID where ")
            .append(" b.FMASTERID = ? and b.FTYPE='2'  AND ", formId).appendIn("a.FLOCALEID", localeIds);
      try {
         List<String[]> localeResList = DB.query(DBRoute.meta, builder, LangXmlToJson::oneRowPerExtension);
         for (String[] data : localeResList) {
            List<MetaLangResObject> metaLangResList = langResMap.get(data[5]);
            if (metaLangResList == null) {
               metaLangResList = new ArrayList<>();
               langResMap.put(data[5], metaLangResList);
            }
            String json = getResJsonString(appNumber, data[5], data[0], data[2]);
            MetaLangResObject metaLangRes = new MetaLangResObject();
            metaLangRes.setLocaleId(localeId);
            metaLangRes.setInheritPath(data[3]);
            metaLangRes.setData(json);
            metaLangRes.setIsv(data[4]);
            metaLangResList.add(metaLangRes);
         }
      } catch (Exception e) {
         log.error("LangXmlToJson.loadFormDesignMeta(formId) error.", e);
      }
   }

   /**
    * Works like loadFormDesignMeta over the entity design tables. It runs first, so it creates the
    * list under the id that the form loader then appends to.
    */
   private void loadEntityDesignMeta(String appNumber, String entityId, String localeId,
         Map<String, List<MetaLangResObject>> langResMap) {
      List<MetaLangResObject> metaLangResList = langResMap.get(entityId);
      if (metaLangResList == null) {
         metaLangResList = new ArrayList<>();
         langResMap.put(entityId, metaLangResList);
      }
      SqlBuilder builder = new SqlBuilder();
      String[] localeIds = getLocaleId(localeId);
      builder.append(
            "select b.FMODELTYPE,a.FLOCALEID,a.FDATA,b.FINHERITPATH,b.FISV from T_META_ENTITYDESIGN_L a inner join T_META_ENTITYDESIGN b "
                  + "on a.fid = b.fid where ")
            .append("a.FID = ? AND ", entityId).appendIn("a.FLOCALEID", localeIds);
      List<String[]> localeResList = new ArrayList<>();
      try {
         localeResList = DB.query(DBRoute.meta, builder, rs -> {
            List<String[]> res = new ArrayList<>();
            while (rs.next()) {
               String lc = rs.getString("FLOCALEID");
               if (!lc.endsWith("_J") && !res.isEmpty()) {
                  continue;
               }
               if (res.size() > 0) {
                  res.clear();
               }
               String[] row = new String[5];
               row[0] = rs.getString("FMODELTYPE");
               row[1] = rs.getString("FLOCALEID");
               row[2] = rs.getString("FDATA");
               row[3] = rs.getString("FINHERITPATH");
               row[4] = rs.getString("FISV");
               res.add(row);
            }
            return res;
         });
         for (String[] data : localeResList) {
            String json = getResJsonString(appNumber, entityId, data[0], data[2]);
            MetaLangResObject metaLangRes = new MetaLangResObject();
            metaLangRes.setLocaleId(localeId);
            metaLangRes.setInheritPath(data[3]);
            metaLangRes.setData(json);
            metaLangRes.setIsv(data[4]);
            metaLangResList.add(metaLangRes);
         }
      } catch (Exception e) {
         log.error("LangXmlToJson.loadEntityDesignMeta(entityId) error.", e);
      }
   }

   /**
    * Keeps one row per extension FID: the first row read, replaced by any later "_J" row. Each row
    * holds model type, locale, data, inherit path, ISV and FID.
    */
   private static List<String[]> oneRowPerExtension(ResultSet rs) throws SQLException {
      Map<String, String[]> res = new LinkedHashMap<>();
      while (rs.next()) {
         String lc = rs.getString("FLOCALEID");
         if (!lc.endsWith("_J") && res.containsKey(rs.getString("FID"))) {
            continue;
         }
         String[] row = new String[6];
         row[0] = rs.getString("FMODELTYPE");
         row[1] = rs.getString("FLOCALEID");
         row[2] = rs.getString("FDATA");
         row[3] = rs.getString("FINHERITPATH");
         row[4] = rs.getString("FISV");
         row[5] = rs.getString("FID");
         res.put(row[5], row);
      }
      return new ArrayList<>(res.values());
   }

   /**
    * Entity counterpart of loadExtFormDesignMeta: it loads extension entity rows of type 2 whose
    * master is entityId, each filed and keyed by its own FID.
    */
   private void loadExtEntityDesignMeta(String appNumber, String entityId, String localeId,
         Map<String, List<MetaLangResObject>> langResMap) {
      SqlBuilder builder = new SqlBuilder();
      String[] localeIds = getLocaleId(localeId);
      builder.append(
            "select b.FMODELTYPE,a.FLOCALEID,a.FDATA,b.FINHERITPATH,b.FISV,b.FID from T_META_ENTITYDESIGN_L a inner join T_META_ENTITYDESIGN b "
                  + "on a.fid = b.fid where ")
            .append(" b.FMASTERID = ? and b.FTYPE='2' AND ", entityId).appendIn("a.FLOCALEID", localeIds);
      List<String[]> localeResList = new ArrayList<>();
      try {
         localeResList = DB.query(DBRoute.meta, builder, LangXmlToJson::oneRowPerExtension);
         for (String[] data : localeResList) {
            List<MetaLangResObject> metaLangResList = langResMap.get(data[5]);
            if (metaLangResList == null) {
               metaLangResList = new ArrayList<>();
               langResMap.put(data[5], metaLangResList);
            }
            String json = getResJsonString(appNumber, data[5], data[0], data[2]);
            MetaLangResObject metaLangRes = new MetaLangResObject();
            metaLangRes.setLocaleId(localeId);
            metaLangRes.setInheritPath(data[3]);
            metaLangRes.setData(json);
            metaLangRes.setIsv(data[4]);
            metaLangResList.add(metaLangRes);
         }
         
      } catch (Exception e) {
         log.error("LangXmlToJson.loadEntityDesignMeta(entityId) error.", e);
      }

   }

   /**
    * Pairs a locale with its _J variant, so zh_CN gives zh_CN and zh_CN_J. The loaders query both
    * at once and then prefer the _J row.
    */
   private static String[] getLocaleId(String localeId) {
      return new String[] { localeId, localeId + "_J" };
   }

   /**
    * Path node for one entity in the parsed tree. Only parent and alias feed resource ids; type
    * and pkValue are just recorded with them.
    */
   static class EntityNode {
      private EntityNode parent;
      private IDataEntityType type;
      private String pkValue;
      private String alias;

      EntityNode(EntityNode parent, IDataEntityType type) {
         this.parent = parent;
         this.type = type;
      }

      void setPkValue(String pkValue) {
         this.pkValue = pkValue;
      }

      PropertyNode createPropertyNode(IDataEntityProperty property) {
         return new PropertyNode(this, property);
      }

      EntityNode createCollectionItemtNode(ICollectionProperty property) {
         return new EntityNode(this, property.getItemType());
      }

      EntityNode createComplextNode(IComplexProperty property) {
         return new EntityNode(this, property.getComplexType());
      }

      /**
       * Builds a dotted path of aliases that leaves out the top two levels: the root, and any node
       * directly under it, give an empty string. A node two levels deep gives its own alias, and
       * deeper nodes put their parent's path in front of it.
       */
      String getPath() {
         StringBuilder builder = new StringBuilder();
         if (parent == null || parent.parent == null)
            return builder.toString();
         builder.append(alias);
         // A blank parent path adds no prefix, so the path never starts with a dot.
         if (parent != null && StringUtils.isNotBlank(parent.getPath())) {
            builder.insert(0, parent.getPath() + ".");
         }
         return builder.toString();
      }
   }

   /**
    * Collected entry for one locale-string property. Its owning entity node supplies the path, and
    * value holds the text read from the XML.
    */
   static class PropertyNode {
      private EntityNode parent;
      private IDataEntityProperty property;
      private String value;

      public PropertyNode(EntityNode parent, IDataEntityProperty property) {
         this.parent = parent;
         this.property = property;
      }

      private void setValue(String value) {
         this.value = value;
      }

      /**
       * Returns the path plus the property name. When the path is empty the id starts with a dot,
       * as in .name.
       */
      String getId() {
         return parent.getPath() + "." + property.getName();
      }

   }
}
