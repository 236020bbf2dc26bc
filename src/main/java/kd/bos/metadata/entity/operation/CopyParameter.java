/*
 * Holds the three switches of a copy operation and turns them into the parameter map the operation
 * receives. The flags are stored under the names given on their getters' attributes.
 * createEntityOperateParameter adds a key only for a switch that is on, so an empty map means all
 * three are off.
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
public class CopyParameter extends OperationParameter
{
	private boolean copyRelateEntity;
	private boolean copyEmptyRow;
	private boolean checkDisabled;

	@SimplePropertyAttribute(name = "IsCopyRelateEntity")
	public boolean isCopyRelateEntity()
	{
		return this.copyRelateEntity;
	}

	public void setCopyRelateEntity(boolean isCopyRelateEntity)
	{
		this.copyRelateEntity = isCopyRelateEntity;
	}

	/**
	 * Accepts a value of any type through its text form: Boolean.TRUE or "TRUE" set the flag,
	 * while null or any text other than "true" (case ignored) clear it.
	 */
	public void setIsCopyRelateEntity(Object isCopyRelateEntity)
	{
		this.copyRelateEntity = (isCopyRelateEntity == null ? false : Boolean.parseBoolean(isCopyRelateEntity.toString()));
	}

	@SimplePropertyAttribute(name = "CopyEmptyRow")
	public boolean isCopyEmptyRow()
	{
		return this.copyEmptyRow;
	}

	public void setCopyEmptyRow(boolean isCopyEmptyRow)
	{
		this.copyEmptyRow = isCopyEmptyRow;
	}

	@SimplePropertyAttribute(name = "checkDisabled")
	public boolean isCheckDisabled()
	{
		return this.checkDisabled;
	}

	public void setCheckDisabled(boolean checkDisabled)
	{
		this.checkDisabled = checkDisabled;
	}

	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
	{
		Map para = new HashMap();

		if (this.copyRelateEntity)
		{
			para.put("isCopyRelateEntity", this.copyRelateEntity);
		}

		if (this.copyEmptyRow)
		{
			para.put("CopyEmptyRow", this.copyEmptyRow);
		}

		// This switch leaves under a key that differs from its stored name "checkDisabled", so
		// readers of the map must look for "isCopyWithDataDisabledCheck".
		if (this.checkDisabled)
		{
			para.put("isCopyWithDataDisabledCheck", Boolean.valueOf(true));
		}

		return para;
	}
}
