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

	/** The full control name "isv_module_schema" (blank parts left out). */
	public String buildFullControlAp() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { isvId, moduleId, schemaId }) {
			if (part != null && !part.isEmpty()) {
				sb.append(sb.length() == 0 ? "" : "_").append(part);
			}
		}
		return sb.toString();
	}
}
