/*
 * Sub-entry whose rows form a tree (tree sub grid); see ITreeEntryEntity.
 */
package kd.bos.metadata.entity;

import kd.bos.entity.EntryType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TreeSubEntryEntity extends SubEntryEntity implements ITreeEntryEntity {
	@Override
	protected void registerProperties(EntryType dt) {
		super.registerProperties(dt);
		registerParentRowProperty(dt);
	}
}
