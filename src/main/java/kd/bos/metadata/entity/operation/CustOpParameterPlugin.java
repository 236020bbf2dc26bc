/*
 * Binds the generic parameter-editing plugin to CustOperationParameter. check always passes and
 * leaves msgBuilder untouched, and showing or returning the parameter does nothing.
 */
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CustOpParameterPlugin extends AbstractOpParameterPlugin<CustOperationParameter>
{
	public boolean check(StringBuilder msgBuilder)
	{
		return true;
	}

	protected final CustOperationParameter createNewOpParameter()
	{
		return new CustOperationParameter();
	}

	protected final IDataEntityType getDataEntityType()
	{
		// The type description is built from CustOperationParameter's class, so its annotated
		// properties decide what the plugin edits.
		return DataEntityType.getDataEntityType(CustOperationParameter.class);
	}

	protected void showParameter(CustOperationParameter parameter)
	{
	}

	protected void returnParameter(CustOperationParameter parameter)
	{
	}
}
