/*
 * Deployment package of scripts (".ks"/".ts" files, also used for scenes): a version string and
 * the script rows as dynamic objects of the system script or scene entity. create reads one from
 * XML; toDeployFile writes it back as indented XML.
 */
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;

public class DeployScript {
	private static final DeployScriptBinder BINDER = new DeployScriptBinder();
	private String BOSVersion;
	private final List<DynamicObject> scripts = new ArrayList<>();

	@SimplePropertyAttribute
	public String getBOSVersion() {
		if (BOSVersion == null) {
			BOSVersion = "1.0";
		}
		return BOSVersion;
	}

	public void setBOSVersion(String bOSVersion) {
		BOSVersion = bOSVersion;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Object.class)
	public List<DynamicObject> getScripts() {
		return scripts;
	}

	public static DeployScript create(String content) {
		DcxmlSerializer serializer = new DcxmlSerializer(BINDER);
		serializer.setColloctionIgnorePKValue(true);
		return (DeployScript) serializer.deserializeFromString(content, null);
	}

	public static DcBinder getDCBinder() {
		return BINDER;
	}

	public DeployFile toDeployFile(String fileName) {
		return toDeployFile(BINDER, this, fileName);
	}

	static DeployFile toDeployFile(DcBinder binder, Object document, String fileName) {
		DcxmlSerializer serializer = new DcxmlSerializer(binder);
		serializer.setIndent(true);
		serializer.setNewlines(true);
		return new DeployFile(fileName, serializer.serializeToString(document, null));
	}
}
