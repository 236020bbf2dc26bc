/*
 * Mobile table column showing a date or date range field.
 */
package kd.bos.metadata.form.mcontrol.mobtable.tablecolumn;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DateMobTableColumnAp extends TextMobTableColumnAp {
}
