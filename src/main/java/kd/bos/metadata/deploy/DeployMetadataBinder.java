/*
 * Reads and writes deployment metadata XML by mapping element names to entity types kept in a
 * static map, which the class initializer fills and putDataEntityType can extend later. The
 * DataXml property gets special handling. On write, its XML text is parsed and attached as real
 * child markup. On read, the first child element is turned back into a compact XML string. For
 * DesignMetaL objects, a RefJsonRes object is stored as JSON text inside a RefJsonRes element. It
 * is restored on read through a JSON serializer built on this same binder.
 */
package kd.bos.metadata.deploy;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignConvertRuleMetaL;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMetaL;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.devportal.DesignCloudMeta;
import kd.bos.metadata.devportal.DesignCloudMetaL;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.util.SAXReaderUtil;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 部署元数据xml序列化绑定器
 *
 */
public class DeployMetadataBinder extends DcBinder {

    private static final Log log = LogFactory.getLog(DeployMetadataBinder.class);
    /**
     * Shared by every instance of the binder. A later put under an existing name replaces the
     * earlier type, including puts made through putDataEntityType.
     */
    private static Map<String, IDataEntityType> dts = new HashMap<String, IDataEntityType>();
    /**
     * Left null until the first DataXml value is written, then reused by this instance.
     */
    private SAXReader saxReader;

    /**
     * 支持元数据类型信息映射
     */
    static {
        // Keys must equal the XML element names exactly, because tryBindToType looks them up by
        // element name alone.
        dts.put("DesignFormMeta", OrmUtils.getDataEntityType(DesignFormMeta.class));
        dts.put("DesignFormMetaL", OrmUtils.getDataEntityType(DesignFormMetaL.class));
        dts.put("DesignEntityMeta", OrmUtils.getDataEntityType(DesignEntityMeta.class));
        dts.put("DesignEntityMetaL", OrmUtils.getDataEntityType(DesignEntityMetaL.class));
        dts.put("DesignConvertRuleMeta", OrmUtils.getDataEntityType(DesignConvertRuleMeta.class));
        dts.put("DesignConvertRuleMetaL", OrmUtils.getDataEntityType(DesignConvertRuleMetaL.class));
        dts.put("DesignWriteBackRuleMeta", OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class));
        dts.put("DesignWriteBackRuleMetaL", OrmUtils.getDataEntityType(DesignWriteBackRuleMetaL.class));
        dts.put("DesignAppMeta", OrmUtils.getDataEntityType(DesignAppMeta.class));
        dts.put("DesignAppMetaL", OrmUtils.getDataEntityType(DesignAppMetaL.class));
        dts.put("DeployMetadata", OrmUtils.getDataEntityType(DeployMetadata.class));
        dts.put("DeployAppMetadata", OrmUtils.getDataEntityType(DeployAppMetadata.class));
        dts.put("DesignCloudMeta", OrmUtils.getDataEntityType(DesignCloudMeta.class));
        dts.put("DesignCloudMetaL", OrmUtils.getDataEntityType(DesignCloudMetaL.class));

        // These classes are loaded by name. If any Class.forName fails, the exception skips every
        // put after it in this block. For example, a missing early warn class also leaves the PDM
        // and balance rule names unregistered.
        try {
            dts.put("DesignEarlyWarnMeta", OrmUtils.getDataEntityType(Class.forName("kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta")));
            dts.put("DesignEarlyWarnMetaL", OrmUtils.getDataEntityType(Class.forName("kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMetaL")));

            dts.put("DesignWarnScheduleMeta", OrmUtils.getDataEntityType(Class.forName("kd.bos.metadata.earlywarn.warnschedule.DesignWarnScheduleMeta")));
            dts.put("DesignWarnScheduleMetaL", OrmUtils.getDataEntityType(Class.forName("kd.bos.metadata.earlywarn.warnschedule.DesignWarnScheduleMetaL")));

            dts.put("PDMEntityDesignMeta", OrmUtils.getDataEntityType(Class.forName("kd.bos.datamodel.metadata.pdm.PDMEntityDesignMeta")));
            dts.put("PDMDiagramDesignMeta", OrmUtils.getDataEntityType(Class.forName("kd.bos.datamodel.metadata.pdm.PDMDiagramDesignMeta")));

            // 平衡规则
            dts.put("DesignBalanceRuleMeta",
                    OrmUtils.getDataEntityType(Class.forName("kd.bos.metadata.balance.DesignBalanceRuleMeta")));
            dts.put("DesignBalanceRuleMetaL",
                    OrmUtils.getDataEntityType(Class.forName("kd.bos.metadata.balance.DesignBalanceRuleMetaL")));
        } catch (ClassNotFoundException e) {
            // The failure is only logged, so class initialization still completes with the types
            // registered so far.
            log.error(e);
        }

        // A type returned as null is simply left out. Any Throwable ends this block silently and
        // drops all entries after the failing one, without a log entry.
        try {
            Class<?> designBizExtCase = TypesContainer.getOrRegister("kd.bos.designer.bizextplugin.BizExtCaseDesignMeta");
            if (designBizExtCase != null) {
                dts.put("BizExtCaseDesignMeta", OrmUtils.getDataEntityType(designBizExtCase));
            }
            Class<?> designBizExtCaseL = TypesContainer.getOrRegister("kd.bos.designer.bizextplugin.BizExtCaseDesignMeta_Lang");
            if (designBizExtCaseL != null) {
                dts.put("BizExtCaseDesignMeta_Lang", OrmUtils.getDataEntityType(designBizExtCaseL));
            }
            Class<?> designCtConvertRuleMeta = TypesContainer.getOrRegister("kd.bos.metadata.ctbotp.DesignCtConvertRuleMeta");
            if (designCtConvertRuleMeta != null) {
                dts.put("DesignCtConvertRuleMeta", OrmUtils.getDataEntityType(designCtConvertRuleMeta));
            }
            Class<?> designCtConvertRuleMetaL = TypesContainer.getOrRegister("kd.bos.metadata.ctbotp.DesignCtConvertRuleMetaL");
            if (designCtConvertRuleMetaL != null) {
                dts.put("DesignCtConvertRuleMetaL", OrmUtils.getDataEntityType(designCtConvertRuleMetaL));
            }
            Class<?> designCtCpRuleMeta = TypesContainer.getOrRegister("kd.bos.ctcompare.metadata.DesignCtCpRuleMeta");
            if (designCtCpRuleMeta != null) {
                dts.put("DesignCtCpRuleMeta", OrmUtils.getDataEntityType(designCtCpRuleMeta));
            }
            Class<?> designCtCpRuleMetaL = TypesContainer.getOrRegister("kd.bos.ctcompare.metadata.DesignCtCpRuleMetaL");
            if (designCtCpRuleMetaL != null) {
                dts.put("DesignCtCpRuleMetaL", OrmUtils.getDataEntityType(designCtCpRuleMetaL));
            }
            // 插件模型部署
            Class<?> designBizExtPlugin = TypesContainer.getOrRegister("kd.bos.designer.bizextplugin.BizExtPluginDesignMeta");
            if (designBizExtPlugin != null) {
                dts.put("BizExtPluginDesignMeta", OrmUtils.getDataEntityType(designBizExtPlugin));
            }
            //动态插件模型部署
            Class<?> designDynamicPlugin = TypesContainer.getOrRegister("kd.bos.metadata.dynplugin.DynamicPluginDesignMeta");
            if(designDynamicPlugin != null){
                dts.put("DynamicPluginDesignMeta", OrmUtils.getDataEntityType(designDynamicPlugin));
            }
            Class<?> designDynamicPluginL = TypesContainer.getOrRegister("kd.bos.metadata.dynplugin.DynamicPluginDesignMeta_Lang");
            if(designDynamicPluginL != null) {
                dts.put("DynamicPluginDesignMeta_Lang", OrmUtils.getDataEntityType(designDynamicPluginL));
            }
            Class<?> designDynamicBindPlugin = TypesContainer.getOrRegister("kd.bos.metadata.dynplugin.DynamicPluginBindDesignMeta");
            if(designDynamicBindPlugin != null){
                dts.put("DynamicPluginBindDesignMeta", OrmUtils.getDataEntityType(designDynamicBindPlugin));
            }
            Class<?> designDynamicPluginBindL = TypesContainer.getOrRegister("kd.bos.metadata.dynplugin.DynamicPluginBindDesignMeta_Lang");
            if(designDynamicPluginBindL != null) {
                dts.put("DynamicPluginBindDesignMeta_Lang", OrmUtils.getDataEntityType(designDynamicPluginBindL));
            }
        } catch (Throwable error) {
            // ignore error
        }
    }

    /**
     * 增加新的类型转换
     */
    public static void putDataEntityType(String name, Class<?> clazz) {
        // The entity type is resolved right away, so a class the ORM cannot describe fails here
        // rather than at bind time.
        dts.put(name, OrmUtils.getDataEntityType(clazz));
    }

    private SAXReader getSaxReader() {
        // Created on first use, so binders that never write DataXml never build a reader.
        if (this.saxReader == null)
            this.saxReader = SAXReaderUtil.getSAXReader();
        return this.saxReader;
    }

    /**
     * 标签判断转换
     */
    @Override
    public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
        // Exact, case-sensitive match on the element name; attributes are ignored and an
        // unregistered name gives null.
        return dts.get(elementName);
    }

    /**
     * 元数据写xml属性
     */
    @Override
    public boolean writeSimpleProperty(Element serObj, ISimpleProperty property, Object entity) {
        // DataXml holds XML text. It is parsed and its root element is nested under a DataXml
        // element, so the content appears as markup instead of escaped text.
        if ("DataXml".equals(property.getName())) {
            String value = (String)property.getValue(entity);
            // A blank value adds no DataXml element at all and returns false.
            if (StringUtils.isBlank(value))
                return false;
            Reader strReader = new StringReader(value);
            SAXReader reader = this.getSaxReader();
            try {
                Document doc = reader.read(strReader);
                Element propElemnt = serObj.addElement(property.getName());
                propElemnt.add(doc.getRootElement());
                return true;
            } catch (DocumentException e) {
                // Malformed XML text stops the write with an OrmException that carries the parser
                // message.
                throw new OrmException("Deserialize.DocumentException", e.getMessage());
            }
        }

        // Every property other than DataXml keeps the base serialization.
        return super.writeSimpleProperty(serObj, property, entity);
    }

    @Override
    public void writeCustomXmlProperties(Element serObj, Object current, Object base) {
        // The base custom properties are written first, and the RefJsonRes element is appended
        // after them.
        super.writeCustomXmlProperties(serObj, current, base);
        if (current instanceof DesignMetaL) {
            // Written only when the object is not itself flagged as ref JSON and actually carries
            // a RefJsonRes object.
            if (!((DesignMetaL) current).isRefJson() && ((DesignMetaL) current).getRefJsonRes() != null) {
                String refJson = serJsonRes(((DesignMetaL) current).getRefJsonRes());
                // serJsonRes returns null only for a null input, so this check guards against the
                // serializer result.
                if (refJson != null) {
                    Element jsonElement = serObj.addElement("RefJsonRes");
                    jsonElement.addText(refJson);
                }
            }
        }
    }

    @Override
    public void readCustomXmlProperty(Element element, Object entity) {
        // The base reader sees every element first. This override only adds handling of RefJsonRes
        // on DesignMetaL entities.
        super.readCustomXmlProperty(element, entity);
        if (entity instanceof DesignMetaL) {
            if (element == null) {
                return;
            }
            String propName = element.getName();
            if ("RefJsonRes".equals(propName)) {
                String value = element.getStringValue();
                // Blank text leaves the entity's existing RefJsonRes unchanged.
                if (StringUtils.isNotBlank(value)) {
                    // If the JSON does not produce a DesignMetaL, null is set, which clears any
                    // previous value.
                    DesignMetaL refJson = deserJsonRes(value);
                    ((DesignMetaL) entity).setRefJsonRes(refJson);
                }
            }
        }
    }

    /**
     * Parses with a new DcJsonSerializer given this binder. Any result that is not a DesignMetaL
     * becomes null.
     */
    private DesignMetaL deserJsonRes(String json) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        DcJsonSerializer serializer = new DcJsonSerializer(this);
        Object result = serializer.deserializeFromString(json, null);
        if (result instanceof DesignMetaL) {
            return (DesignMetaL) result;
        }
        return null;
    }

    /**
     * Counterpart of deserJsonRes, using a serializer built on the same binder so the two sides
     * match.
     */
    private String serJsonRes(DesignMetaL jsonRes) {
        if (jsonRes == null) {
            return null;
        }
        DcJsonSerializer serializer = new DcJsonSerializer(this);
        return serializer.serializeToString(jsonRes, null);
    }

    /**
     * 读取元数据的xml属性
     */
    @Override
    public boolean readSimpleProperty(ISimpleProperty property, Element propElement, Object entity) {
        // Only the first child element of DataXml is kept. For example, <DataXml><A> x
        // </A><B/></DataXml> stores just the serialized A element, with its " x " text kept
        // because trimming is off.
        if ("DataXml".equals(property.getName())) {
            if (propElement.hasContent()) {
                // An empty DataXml, or one holding only text, leaves the property unchanged. True
                // is still returned, so the base reader never handles DataXml.
                if (propElement.elements().size() > 0) {
                    Document xmlDoc = DocumentHelper.createDocument();
                    Element el = propElement.elements().get(0);
                    // A copy is added, so the element stays in the document being read and is not
                    // moved into the new one.
                    xmlDoc.add(el.createCopy());

                    Writer writer = new StringWriter();
                    OutputFormat format = OutputFormat.createCompactFormat();
                    format.setTrimText(false);
                    XMLWriter xmlWrite = new XMLWriter(writer, format);
                    try {
                        // Compact format at indent level zero writes the fragment with no added
                        // line breaks or indentation.
                        xmlWrite.setIndentLevel(0);
                        xmlWrite.write(xmlDoc);
                        xmlWrite.close();
                        writer.close();
                    } catch (IOException e) {
                        // Write failures are reported as an OrmException rather than passed on as
                        // an IOException.
                        throw new OrmException("DeployMetadataBinder.readSimpleProperty", e.getMessage());
                    }
                    property.setValue(entity, writer.toString());
                }
            }
            return true;
        }
        return super.readSimpleProperty(property, propElement, entity);
    }


}
