/*
 * Modification time field: a date-time field whose runtime property (ModifyDateProp) is stamped on
 * every save; its column drives the load-by-time query of the entity references.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ModifyDateField extends DateTimeField {
	@Override
	public DateTimeProp createDynamicProperty() {
		return new ModifyDateProp();
	}
}
