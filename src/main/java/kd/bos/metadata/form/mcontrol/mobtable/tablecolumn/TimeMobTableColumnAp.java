/*
 * Mobile table column showing a time range field.
 */
package kd.bos.metadata.form.mcontrol.mobtable.tablecolumn;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TimeMobTableColumnAp extends TextMobTableColumnAp {
}
