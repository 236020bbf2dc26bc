/*
 * Link entry built by a LinkSetItem under a bill entity: rows recording the source bill, table and
 * row of each linked row plus the carried control values; its runtime type is a LinkEntryType.
 */
package kd.bos.metadata.entity;

import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class LinkEntryEntity extends EntryEntity {
	@Override
	protected EntryType createDataEntityType() {
		return new LinkEntryType();
	}
}
