/*
 * Marks a container model laid out as a card row; the form field tree treats it like an entry.
 */
package kd.bos.metadata.form;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface ICardRowPanelAp {
}
