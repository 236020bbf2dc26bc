/*
 * Entry entity that differs from EntryEntity only in that createDataEntityType returns a new
 * NameVersionEntryType as its runtime type.
 */
package kd.bos.metadata.entity;

import kd.bos.entity.EntryType;
import kd.bos.entity.NameVersionEntryType;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 名称-版本的子实体（分录），运行时类型为 {@link NameVersionEntryType}
 */
@ScriptDeprecated
@SdkPublic
public class NameVersionEntryEntity extends EntryEntity
{

	@Override
	protected EntryType createDataEntityType()
	{
		return new NameVersionEntryType();
	}

}
