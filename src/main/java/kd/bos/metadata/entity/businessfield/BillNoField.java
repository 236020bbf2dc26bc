/*
 * Bill number field: the text field holding a bill's number; BillEntity takes its key as the
 * runtime bill number property.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.TextField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BillNoField extends TextField {
	@Override
	public String getCompareGroupID() {
		return "0,1,2,3";
	}
}
