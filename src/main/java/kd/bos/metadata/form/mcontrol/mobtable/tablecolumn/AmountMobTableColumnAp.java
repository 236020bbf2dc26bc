/*
 * Mobile table column showing an amount field.
 */
package kd.bos.metadata.form.mcontrol.mobtable.tablecolumn;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AmountMobTableColumnAp extends DecimalMobTableColumnAp {
}
