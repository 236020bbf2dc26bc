/*
 * Base form plug-in for editing a default-value function's parameter: after new data is created it
 * reads the requested function type and the field context from the show parameters and hands any
 * previously saved parameter to showParameter. Subclasses supply showParameter and
 * returnParameter; check accepts everything unless overridden.
 */
package kd.bos.metadata.entity.fielddefvalue;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractDefValueParamPlugIn extends AbstractFormPlugin
{
	public void afterCreateNewData(EventObject e)
	{
		// Starts empty so showParameter is always called, receiving "" when there is no context,
		// no design map, or a different function type.
		String funcParameter = "";
		String funcType = (String)getView().getFormShowParameter().getCustomParam("FuncType");
		//字段元数据
		List<Map<String,Object>> context = (List)getView().getFormShowParameter().getCustomParams().get("Context");
		if(context != null) {
            // Only the first context entry is read; the list must be non-empty.
            Object defValue = context.get(0).get("DefValueDesign");
            Map<String, Object> defValueDesign = null;
            if (defValue instanceof Map) {
                defValueDesign = (Map<String, Object>) defValue;
            }

            // A saved parameter is reused only when its FuncType matches the requested one.
            if(defValueDesign != null && StringUtils.equals(funcType, (String) defValueDesign.get("FuncType"))) {
                funcParameter = (String) defValueDesign.get("FuncParameter");
            }
        }
		showParameter(funcParameter);
	}
	
	protected abstract void showParameter(String param);
	
	public boolean check(StringBuilder errorMessage)
	{
		return true;
	  }

	public abstract String returnParameter();
}
