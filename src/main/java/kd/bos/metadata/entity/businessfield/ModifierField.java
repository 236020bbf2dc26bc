/*
 * Modifier field: references the user who last modified the record (ModifierProp); resolves the
 * user entity like CreaterField.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ModifierProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ModifierField extends CreaterField {
	@Override
	protected BasedataProp createDynamicProperty() {
		return new ModifierProp();
	}
}
