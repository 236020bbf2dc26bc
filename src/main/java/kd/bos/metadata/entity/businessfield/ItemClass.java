/*
 * One base data type offered by an ItemClassTypeField: a referenced base data entity (with filter
 * and referenced properties) plus the caption shown for it in the type combo.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ItemClass extends RefBasedata {
	private LocaleString caption;

	@SimplePropertyAttribute(name = "Caption")
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}
}
