/*
 * An entry whose rows form a tree: each row keeps the id of its parent row ("pid", column
 * FPARENTENTRYID).
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.LongProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface ITreeEntryEntity {
	String PARENT_ROW_PROPERTY = "pid";
	String PARENT_ROW_COLUMN = "FPARENTENTRYID";

	/** Adds the parent row property to the entry's type. */
	default void registerParentRowProperty(EntryType dt) {
		boolean noTable = StringUtils.isBlank(dt.getAlias());
		LongProp pid = new LongProp();
		pid.setName(PARENT_ROW_PROPERTY);
		pid.setAlias(noTable ? "" : PARENT_ROW_COLUMN);
		pid.setDbIgnore(noTable);
		dt.registerSimpleProperty(pid);
	}
}
