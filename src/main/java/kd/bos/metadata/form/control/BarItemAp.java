/*
 * Toolbar item: a button shown in a form's toolbar.
 */
package kd.bos.metadata.form.control;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BarItemAp extends ButtonAp {

    @Override
    protected String getClientType() {
        return "baritem";
    }
}
