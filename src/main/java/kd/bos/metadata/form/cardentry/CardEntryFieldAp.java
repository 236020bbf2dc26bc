/*
 * Field control placed in a card entry's row; the form field tree keeps it with its card entry
 * instead of the bill head.
 */
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.form.control.FieldAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CardEntryFieldAp extends FieldAp {
}
