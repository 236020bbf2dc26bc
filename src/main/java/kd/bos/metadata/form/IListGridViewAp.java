/*
 * Marks a container model that shows list rows as a grid view; the form field tree treats it like
 * an entry.
 */
package kd.bos.metadata.form;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IListGridViewAp {
}
