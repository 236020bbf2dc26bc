/*
 * Form rule action types by id, read once from the resource /FormRuleActionType.xml: each child of
 * the root element is one FormRuleActionType, mapped by ObjectMapper. Without the resource no type
 * is known, and lookups answer null.
 */
package kd.bos.metadata.form.rule;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public final class FormRuleActionTypeCache {

    private static final String RESOURCE = "/FormRuleActionType.xml";

    private static volatile Map<String, FormRuleActionType> types;

    private FormRuleActionTypeCache() {
    }

    /**
     * The action type with the given id, or null for an unknown or null id.
     */
    public static FormRuleActionType geFormRuleActionType(String id) {
        return id == null ? null : getTypes().get(id);
    }

    private static Map<String, FormRuleActionType> getTypes() {
        if (types == null) {
            synchronized (FormRuleActionTypeCache.class) {
                if (types == null) {
                    types = load();
                }
            }
        }
        return types;
    }

    private static Map<String, FormRuleActionType> load() {
        try (InputStream is = FormRuleActionTypeCache.class.getResourceAsStream(RESOURCE)) {
            if (is == null) {
                return Collections.emptyMap();
            }
            Document doc = new SAXReader().read(new InputStreamReader(is, "UTF-8"));
            Map<String, FormRuleActionType> map = new HashMap<>();
            for (Element element : doc.getRootElement().elements()) {
                FormRuleActionType type = ObjectMapper.fromXML(element.asXML(), FormRuleActionType.class);
                map.put(type.getId(), type);
            }
            return map;
        } catch (DocumentException | IOException e) {
            throw new KDException(e, BosErrorCode.bOS, RESOURCE + ": " + e.getMessage());
        }
    }
}
