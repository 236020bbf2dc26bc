// Stand-in for the platform's multi-language text property: a LocaleString value kept per language (in the entity's _L table).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class MuliLangTextProp extends TextProp {
	private boolean GL;

	public MuliLangTextProp() {
		this.propertyType = LocaleString.class;
	}

	@SimplePropertyAttribute(name = "GL")
	public boolean isGL() {
		return GL;
	}

	public void setGL(boolean GL) {
		this.GL = GL;
	}
}
