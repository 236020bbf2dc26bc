/*
 * Mobile table column showing a decimal field.
 */
package kd.bos.metadata.form.mcontrol.mobtable.tablecolumn;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DecimalMobTableColumnAp extends TextMobTableColumnAp {
}
