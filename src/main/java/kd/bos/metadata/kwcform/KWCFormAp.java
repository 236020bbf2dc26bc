/*
 * Describes the root layout node of a KWC form: it adds a template name and a version as
 * serialized properties, and shapes the client control map and runtime control for the kwcform
 * model type.
 */
package kd.bos.metadata.kwcform;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.kwc.KWCFormRoot;
import kd.bos.metadata.form.FormAp;
import kd.sdk.annotation.SdkPublic;

/**
 * KWC表单的根节点
 *
 */
@SdkPublic
public class KWCFormAp extends FormAp
{

	private String template;
	private int version;
	
	
	@SimplePropertyAttribute
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	@SimplePropertyAttribute
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	@Override
	public Map<String, Object> createControl() {
		// The base map is edited in place: the JsPlugins entry is dropped, and the template is
		// added under Template even when it is null.
		Map<String,Object> ctl = super.createControl();
		ctl.remove("JsPlugins");
		ctl.put("Template", template);
		return ctl;
	}

	@Override
	protected KWCFormRoot createRuntimeControl()
	{
		return new KWCFormRoot();
	}

	@Override
	protected String getModelType() {
		return "kwcform";
	}

}
