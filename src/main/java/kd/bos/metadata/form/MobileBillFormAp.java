/*
 * Root control of a mobile bill layout: a form whose runtime model type is the bill's. Plain entry
 * grids of the bill are left out of its field tree.
 */
package kd.bos.metadata.form;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MobileBillFormAp extends FormAp {

    @Override
    protected String getModelType() {
        return "bill";
    }
}
