/*
 * List-call operation parameter that carries only a show type and passes it to the runtime map
 * under "showtype".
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
public class CallListParameter extends OperationParameter {
	private static final String KEY_SHOW_TYPE = "showtype";
	protected String showType;

	@SimplePropertyAttribute
	public String getShowType() {
		return this.showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public Map<String, Object> createEntityOperateParameter(
			EntityMetadata metadata) {
		Map param = new HashMap(6);
		// The key is always present, holding null when no show type was set.
		param.put(KEY_SHOW_TYPE, this.showType);
		return param;
	}
}
