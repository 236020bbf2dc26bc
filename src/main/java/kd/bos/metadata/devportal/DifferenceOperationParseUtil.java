/*
 * Parses XML diff strings with dom4j to extract which app menus and function packets changed,
 * which plugins were added, and the parent id of an extension app. One SAXReader is created lazily
 * per instance and reused by all three methods. Any parse failure becomes an OrmException with the
 * "Deserialize.DocumentException" code and the parser's message.
 */
package kd.bos.metadata.devportal;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.SAXReaderUtil;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@SdkPublic
@ScriptDeprecated
public class DifferenceOperationParseUtil {

    private static final String DESERIALIZE_DOCUMENT_EXCEPTION = "Deserialize.DocumentException";
    private SAXReader saxReader;

    /**
     * Creates the reader on first use and reuses it afterwards within the same instance.
     */
    private SAXReader getSaxReader() {
        if (this.saxReader == null) {
            this.saxReader = SAXReaderUtil.getSAXReader();
        }
        return this.saxReader;
    }

    public final java.util.Map<String, Object> getDiffOperationsFromString(String xml) {
        java.util.Map<String, Object> retMap = new HashMap<>();
        SAXReader reader = getSaxReader();
        Reader strReader = new StringReader(xml);
        try {
            Document doc = reader.read(strReader);
            // Matches AppMenuElement and AppFunctionPacketElement nodes anywhere in the document,
            // in document order.
            String xpath = "//AppMenuElement | //AppFunctionPacketElement";
            List operations = doc.selectNodes(xpath);
            Iterator it = operations.iterator();
            while (it.hasNext()) {
                Element e = (Element) it.next();
                String action = e.attributeValue("action");
                // A node without an action attribute is a new element keyed by its Id child;
                // "edit" and "remove" are keyed by the oid attribute, and any other action adds no
                // entry for the node itself.
                if (action == null) {
                    action = "addNew";
                    String id = e.elementText("Id");
                    retMap.put(id, action);
                } else if (action.equals("edit") || action.equals("remove")) {
                    String id = e.attributeValue("oid");
                    retMap.put(id, action);
                }

                // Every node with a ParentId marks its parent as "edit" unless the parent is
                // already "addNew". For example, a new menu A under P gives {A: addNew, P: edit},
                // and if P itself appears later without an action it becomes "addNew".
                String partentId = e.elementText("ParentId");
                if (StringUtils.isNotBlank(partentId)) {
                    if ((retMap.get(partentId) == null) || (!retMap.get(partentId).equals("addNew"))) {
                        retMap.put(partentId, "edit");
                    }
                }
            }
            return retMap;
        } catch (DocumentException e) {
            throw new OrmException("Deserialize.DocumentException", e.getMessage());
        }
    }

    public final List<java.util.Map<String, Object>> getDiffPluginsFromString(String xml) {
        SAXReader reader = getSaxReader();
        Reader strReader = new StringReader(xml);
        try {
            Document doc = reader.read(strReader);
            // Matches Plugin nodes at any depth.
            String xpath = "//Plugin";
            List operations = doc.selectNodes(xpath);
            List<java.util.Map<String, Object>> plugins = new ArrayList<>();
            Iterator it = operations.iterator();
            while (it.hasNext()) {
                Element e = (Element) it.next();
                String action = e.attributeValue("action");
                // Only Plugin nodes with no action and a Type child are collected, as maps of id
                // (FPK), number (ScriptNumber) and name (ClassName); nodes that carry an action
                // add nothing.
                if (action == null) {
                    if (e.elementText("Type") != null) {
                        java.util.Map<String, Object> plugin = new HashMap<>();
                        plugin.put("id", e.elementText("FPK"));
                        plugin.put("number", e.elementText("ScriptNumber"));
                        plugin.put("name", e.elementText("ClassName"));
                        plugins.add(plugin);
                    }
                } else if ((!action.equals("edit")) && action.equals("remove")) {
                }
            }
            return plugins;
        } catch (DocumentException e) {
            throw new OrmException("Deserialize.DocumentException", e.getMessage());
        }

    }

    public final String getParentIdIfExtendApp(String xml) {
        SAXReader reader = getSaxReader();
        Reader strReader = new StringReader(xml);
        String appXpath;
        try {
            Document doc = reader.read(strReader);
            appXpath = "//AppMetadata";
            // Reads ParentId from the first AppMetadata node; the XML must contain one, otherwise
            // the cast result is null and the call throws.
            String parentId = ((Element) doc.selectSingleNode(appXpath)).elementText("ParentId");
            if (StringUtils.isBlank(parentId)) {
                // A missing or blank ParentId is returned as a single space rather than null or an
                // empty string.
                parentId = " ";
            }
            return parentId;
        } catch (DocumentException e) {
            throw new OrmException("Deserialize.DocumentException", e.getMessage());
        }
    }
}
