/*
 * Creation time field: a date-time field whose runtime property (CreateDateProp) is stamped when
 * the record is created.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CreateDateField extends DateTimeField {
	@Override
	public DateTimeProp createDynamicProperty() {
		return new CreateDateProp();
	}
}
