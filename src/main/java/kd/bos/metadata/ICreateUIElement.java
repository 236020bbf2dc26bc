/*
 * Implemented by elements that add UI and entity elements to CreateUIElementArgs.
 */
package kd.bos.metadata;

import kd.sdk.annotation.SdkPublic;

/**
 * create ui metadata elements from metadata elements.
 *
 */
@SdkPublic
public interface ICreateUIElement {
	
	public void createUIElements(CreateUIElementArgs args);
}
