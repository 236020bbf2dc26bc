/*
 * Contract for controls that carry control schema information; by default the design-time greying
 * flag reads false and its setter does nothing.
 */
package kd.bos.metadata.domainmodel;

import kd.bos.entity.CtlSchemaInfo;

public interface KWCControl {
	void setCtlSchemaInfo(CtlSchemaInfo schema);

	CtlSchemaInfo getCtlSchemaInfo();

	/**
	 * 是否置灰未知KWC控件（设计时）
	 *
	 * @return
	 */
	default boolean isUnknowKWCType() {
		return false;
	}

	/**
	 * 置灰设置（设计时）
	 */
	default void setUnknowKWCType(boolean unknowKWCType) {
	}
}
