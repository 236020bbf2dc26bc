/*
 * Describes a panel that embeds another form. It reuses FlexPanelAp's map with "dr" set to
 * "column" and returns a new EmbedForm at runtime. In setRuntimeSimpleProperties it copies the
 * settings held in its EmbedFormShowParam onto that EmbedForm before the parent sets its own
 * properties.
 */
package kd.bos.metadata.form.control.embedform;

import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.container.Container;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EmbedFormAp extends FlexPanelAp {

	private EmbedFormShowParam showParam;

	@ComplexPropertyAttribute
	public EmbedFormShowParam getShowParam() {
		return showParam;
	}
	public void setShowParam(EmbedFormShowParam showParam) {
		this.showParam = showParam;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> map = super.createControl();
		map.put("dr", "column");
		return map;
	}

	@Override
	public Map<String, Object> createDesignerControl() {
		return super.createDesignerControl();
	}

	@Override
	public EmbedForm createRuntimeControl() {
		return new EmbedForm();
	}
	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		EmbedForm embedForm = (EmbedForm)ctl;
		// With no show parameter nothing is copied, not even the name. Only the number fields are
		// passed on, not refFormId or blankFormId.
		if(getShowParam()!= null) {
			EmbedFormShowParam showParam = getShowParam();
			embedForm.setName(this.getName());
			embedForm.setRefFormNumber(showParam.getRefFormNumber());
			embedForm.setRefEntityNumber((showParam.getRefEntityNumber()));
			embedForm.setRefModelType(showParam.getRefModelType());
			embedForm.setShowType(showParam.getShowType());
			embedForm.setJoinLeftField(showParam.getLeftJoinField());
			embedForm.setJoinRightField(showParam.getRightJoinField());
			// The filter is JSON text and is turned into a FilterCondition only when non-blank, so
			// a blank filter leaves the runtime condition unset by this step.
			if (StringUtils.isNotBlank(showParam.getFilter())) {
				embedForm
						.setFilterCondition(SerializationUtils.fromJsonString(showParam.getFilter(), FilterCondition.class));
				}
			embedForm.setNoDataPolicy(showParam.getNoDataPolicy());
			embedForm.setBlankFormNumber(showParam.getBlankFormNumber());
			embedForm.setHideCtrls((showParam.getHideCtrls()));
			embedForm.setParamItems(showParam.getParamItems());
		}
		super.setRuntimeSimpleProperties(ctl);
	}
}
