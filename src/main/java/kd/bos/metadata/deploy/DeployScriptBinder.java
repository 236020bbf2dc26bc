/*
 * Binds the XML of a deploy document: its root element (the document class's simple name) to the
 * document type, and any other element to the system entity type, read from the entity files
 * beside this class, whose name matches it. This binder serves script packages (script and scene
 * entities); DeployCardBinder and DeploySchemaBinder reuse it for cards and schemas.
 */
package kd.bos.metadata.deploy;

import java.net.URL;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;

public class DeployScriptBinder extends DcBinder {
	private final Class<?> rootClass;
	private final String[] entityFiles;

	public DeployScriptBinder() {
		this(DeployScript.class, "/SystemEntity/ScriptEntity.xml", "/SystemEntity/SceneEntity.xml");
	}

	protected DeployScriptBinder(Class<?> rootClass, String... entityFiles) {
		this.rootClass = rootClass;
		this.entityFiles = entityFiles;
	}

	@Override
	public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
		if (rootClass.getSimpleName().equals(elementName)) {
			return OrmUtils.getDataEntityType(rootClass);
		}
		for (String file : entityFiles) {
			URL url = DeployScriptBinder.class.getResource(file);
			if (url != null) {
				IDataEntityType dt = EntityMetadataCache.getDataEntityType(url);
				if (dt != null && dt.getName().equalsIgnoreCase(elementName)) {
					return dt;
				}
			}
		}
		return null;
	}
}
