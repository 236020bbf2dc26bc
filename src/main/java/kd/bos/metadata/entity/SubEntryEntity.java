/*
 * Sub-entry: an entry under an entry row, registered on its parent entry's type (its parent id names
 * that entry). Its rows are keyed by FDetailId by default and its runtime type is a SubEntryType.
 */
package kd.bos.metadata.entity;

import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SubEntryEntity extends EntryEntity {
	public SubEntryEntity() {
		setEntryPkFieldName("FDetailId");
	}

	/** Key of the parent entry; null when the parent id names no entry. */
	public String getParentEntryId() {
		EntryEntity parent = entityMetadata == null ? null : entityMetadata.getEntryById(getParentId());
		return parent == null ? null : parent.getKey();
	}

	@Override
	protected EntryType createDataEntityType() {
		return new SubEntryType();
	}
}
