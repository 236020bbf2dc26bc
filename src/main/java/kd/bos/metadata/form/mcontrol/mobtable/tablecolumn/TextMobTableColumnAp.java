/*
 * Mobile table column showing a field as text; fields name this class as their mobile column type.
 */
package kd.bos.metadata.form.mcontrol.mobtable.tablecolumn;

import kd.bos.metadata.form.control.FieldAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TextMobTableColumnAp extends FieldAp {
}
