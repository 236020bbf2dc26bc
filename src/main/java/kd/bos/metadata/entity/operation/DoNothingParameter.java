/*
 * Forwards two settings: the operation to run afterwards and whether the operation may run with no
 * data. Both always go into the map. The flag uses the lower-case key "cannodata" even when false,
 * and the operation name may be null.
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
public class DoNothingParameter extends OperationParameter
{
	private boolean canNoData;
	private String afterOperation;

	@SimplePropertyAttribute(name = "CanNoData")
	public boolean isCanNoData()
	{
		return this.canNoData;
	}

	public void setCanNoData(boolean canNoData)
	{
		this.canNoData = canNoData;
	}

	@SimplePropertyAttribute
	public String getAfterOperation()
	{
		return this.afterOperation;
	}

	public void setAfterOperation(String afterOperation)
	{
		this.afterOperation = afterOperation;
	}

	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
	{
		Map para = new HashMap();
		para.put("afterOperation", getAfterOperation());
		// The key differs from the stored name "CanNoData", so readers of the map must use the
		// lower-case form.
		para.put("cannodata", Boolean.valueOf(this.canNoData));
		return para;
	}

	/**
	 * Adds nothing to the parent's remapping.
	 */
	public void resetItemId(Map<String, String> idMap)
	{
		super.resetItemId(idMap);
	}
}
