/*
 * Resolves the DeployScriptI18N element and its ScriptI18nInstance items to their entity types.
 * It writes the properties named context, compile and srcmap as CDATA and reads them back as plain
 * element text. All other properties fall through to the base binder.
 */
package kd.bos.metadata.deploy;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.kingscript.ScriptI18nInstance;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;

import org.dom4j.Element;

public class DeployScriptI18NBinder extends DcBinder {
	
	@Override  
    public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes){  
        // The root element and the script i18n item elements are resolved; any other name yields
        // null.
        if ("DeployScriptI18N".equals(elementName)) {
        	return OrmUtils.getDataEntityType(DeployScriptI18N.class);
        }   
        IDataEntityType itemType = OrmUtils.getDataEntityType(ScriptI18nInstance.class);
        return itemType.getName().equals(elementName) ? itemType : null;
    }
	
	@Override
	public boolean writeSimpleProperty(Element serObj, ISimpleProperty property, Object entity)
    {
		// The value is written as CDATA, so script text containing characters such as < or & is
		// stored without escaping.
		if (isLargeTextValue(property.getName())) {
			String value = (String)property.getValue(entity);
			Element propElemnt = serObj.addElement(property.getName());
			propElemnt.addCDATA(value);
			return true;
		}
		
        return super.writeSimpleProperty(serObj, property, entity);
    }
	
	@Override
    public boolean readSimpleProperty(ISimpleProperty property, Element propElement, Object entity)
    {
		if (isLargeTextValue(property.getName())) {
			// getStringValue returns the element's whole text content, which includes the CDATA
			// written above.
			property.setValue(entity, propElement.getStringValue());
			return true;
		}
        return super.readSimpleProperty(property, propElement, entity);
    }
	
	
	private boolean isLargeTextValue(String propName) {
		 // Case-sensitive match on these three property names only.
		 return "context".equals(propName) || "compile".equals(propName) || "srcmap".equals(propName);
	}
	
}
