package kd.bos.metadata;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 支持继承关系的接口
 * 
 */
@ScriptDeprecated
@SdkPublic
public interface IInheritFlag {

    /**
	 * set inherit flag
	 */
	void setInherit(boolean inherit);

	/**
	 * return is inherited or not
	 */
	boolean isInherit();

}
