/*
 * Entry whose rows form a tree (tree grid); see ITreeEntryEntity.
 */
package kd.bos.metadata.entity;

import kd.bos.entity.EntryType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TreeEntryEntity extends EntryEntity implements ITreeEntryEntity {
	@Override
	protected void registerProperties(EntryType dt) {
		super.registerProperties(dt);
		registerParentRowProperty(dt);
	}
}
