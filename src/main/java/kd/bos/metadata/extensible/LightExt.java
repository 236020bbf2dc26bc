/*
 * Serializable holder of a single form id, exposed through a getter marked with
 * SimplePropertyAttribute.
 */
package kd.bos.metadata.extensible;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class LightExt implements Serializable{
	private static final long serialVersionUID = -2736723024860797886L;

	private String formId;
	
    public LightExt() {}
	
	@SimplePropertyAttribute
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	
	
}
