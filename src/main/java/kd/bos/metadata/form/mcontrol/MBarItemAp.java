/*
 * Toolbar item of a mobile form.
 */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.form.control.BarItemAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MBarItemAp extends BarItemAp {

    @Override
    protected String getClientType() {
        return "mbaritem";
    }
}
