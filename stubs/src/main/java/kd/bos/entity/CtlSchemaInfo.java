// Stand-in for the platform's custom control schema reference: the developer, module and schema ids of a custom control.
package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class CtlSchemaInfo {
	private String isvId;
	private String moduleId;
	private String schemaId;

	@SimplePropertyAttribute(name = "IsvId")
	public String getIsvId() {
		return isvId;
	}

	public void setIsvId(String isvId) {
		this.isvId = isvId;
	}

	@SimplePropertyAttribute(name = "ModuleId")
	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	@SimplePropertyAttribute(name = "SchemaId")
	public String getSchemaId() {
		return schemaId;
	}

	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}

	/** The full control element name "isv-module-schemaAp", as element types of custom controls are named. */
	public String buildFullControlAp() {
		return String.format("%s-%s-%sAp", isvId, moduleId, schemaId);
	}
}
