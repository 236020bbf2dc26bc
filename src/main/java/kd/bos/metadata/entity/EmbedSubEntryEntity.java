/*
 * Sub-entry shown as a grid embedded in its parent entry's row ("embedgrid" client type); stored
 * like any sub-entry.
 */
package kd.bos.metadata.entity;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EmbedSubEntryEntity extends SubEntryEntity {
}
