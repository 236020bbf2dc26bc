/*
 * Holds one string value and passes it to the operation under "value", which is present even when
 * null; resetItemId only defers to the parent.
 */
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class OpenQingViewParameter extends OperationParameter {
	private String value;

	@SimplePropertyAttribute
	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata) {
		Map parameter = new HashMap();
		parameter.put("value", getValue());
		return parameter;
	}

	public void resetItemId(Map<String, String> idMap)
	{
		super.resetItemId(idMap);
	}
}
