/*
 * A field whose value can be masked: the privacy (desensitization) type, 0 for none.
 */
package kd.bos.metadata.entity.commonfield;

public interface IPrivacyField {
	int getPrivacyType();
}
