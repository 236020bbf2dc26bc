/*
 * Carries one free-form string for a custom operation and hands it on in the parameter map;
 * resetItemId only defers to the parent.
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
public class CustOperationParameter extends OperationParameter
{
	private String parameter;

	@SimplePropertyAttribute
	public String getParameter()
	{
		return this.parameter;
	}

	public void setParameter(String parameter)
	{
		this.parameter = parameter;
	}

	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
	{
		Map para = new HashMap();
		// The key is always present and maps to null when no parameter was set.
		para.put("parameter", getParameter());
		return para;
	}

	public void resetItemId(Map<String, String> idMap)
	{
		super.resetItemId(idMap);
	}
}
