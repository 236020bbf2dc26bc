/*
 * A control on a KWC page. Its kind is the custom control schema it carries (developer, module and
 * schema ids): PageToMeta creates one for each page control whose full element type is not
 * registered, and marks it unknown so that the designer greys it out. DomainModelBinder writes a
 * known one under the schema's full element name and an unknown one under KWCControlAp.
 */
package kd.bos.metadata.kwcform;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.form.control.Control;
import kd.bos.metadata.domainmodel.KWCControl;
import kd.bos.metadata.form.ControlAp;

public class KWCControlAp extends ControlAp<Control> implements KWCControl {

	private CtlSchemaInfo ctlSchemaInfo;
	private boolean unknowKWCType;

	@Override
	@ComplexPropertyAttribute
	public CtlSchemaInfo getCtlSchemaInfo() {
		return ctlSchemaInfo;
	}

	@Override
	public void setCtlSchemaInfo(CtlSchemaInfo ctlSchemaInfo) {
		this.ctlSchemaInfo = ctlSchemaInfo;
	}

	@Override
	@SimplePropertyAttribute
	public boolean isUnknowKWCType() {
		return unknowKWCType;
	}

	@Override
	public void setUnknowKWCType(boolean unknowKWCType) {
		this.unknowKWCType = unknowKWCType;
	}
}
