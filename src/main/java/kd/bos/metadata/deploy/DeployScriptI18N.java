/*
 * Holds a version string and a list of script i18n instances. The static create method reads one
 * from deployment XML through a shared DeployScriptI18NBinder. toDeployFile serializes the object
 * back to indented XML and wraps it in a DeployFile with the given name.
 */
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.kingscript.ScriptI18nInstance;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;

public class DeployScriptI18N {

	/**
	 * One binder instance is shared by create and by any caller of getDCBinder.
	 */
	private static DeployScriptI18NBinder DEPLOY_ScriptI18N_BINDER = new DeployScriptI18NBinder();
	
	/**
	 * BOS标准版本号
	 */
	private String BOSVersion;
	
	/**
	 * 脚本多语言资源
	 */
	private List<ScriptI18nInstance> scriptI18Ns = new ArrayList<>();
	
	@SimplePropertyAttribute
	public String getBOSVersion() {
		// An unset version is replaced by "1.0" and stored, so later reads and serialization both
		// see that value.
		if (this.BOSVersion == null) {
			this.BOSVersion = "1.0";
		}
		return BOSVersion;
	}

	public void setBOSVersion(String bOSVersion) {
		BOSVersion = bOSVersion;
	}

	/**
	 * Returns the live list, so callers and the deserializer add items straight into this object.
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = Object.class)
	public List<ScriptI18nInstance> getScripts() {
		return scriptI18Ns;
	}

	public static DeployScriptI18N create(String content) {
		DcxmlSerializer serializer = new DcxmlSerializer(DEPLOY_ScriptI18N_BINDER);
		// Primary key values of collection items are ignored while reading the scripts list.
		serializer.setColloctionIgnorePKValue(true);
		// The cast assumes the root element is DeployScriptI18N.
		return (DeployScriptI18N) serializer.deserializeFromString(content, null);
	}
	
	public static DcBinder getDCBinder() {
		return DEPLOY_ScriptI18N_BINDER;
	}
	
	/**
	 * 生成部署文件
	 */
	public DeployFile toDeployFile(String fileName) {
		// The serializer is given both entity types directly, this class and ScriptI18nInstance,
		// instead of the shared binder.
		List<IDataEntityType> dts = new ArrayList<>();
		dts.add(OrmUtils.getDataEntityType(DeployScriptI18N.class));
		dts.add(OrmUtils.getDataEntityType(ScriptI18nInstance.class));
		DcxmlSerializer serializer = new DcxmlSerializer(dts);
		// Indentation and newlines make the written deploy file readable line by line.
		serializer.setIndent(true);
		serializer.setNewlines(true);
		String fileContent = serializer.serializeToString(this, null);
		return new DeployFile(fileName, fileContent);
	}
}
