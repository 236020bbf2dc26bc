/*
 * Build options for a controls tree; they add an outKey flag, true by default, to the inherited
 * class filters and compatibility mode.
 */
package kd.bos.metadata.treebuilder;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class ControlsTreeBuildOption extends BuildOption {

    /**
     * 属性中是否带出控件的key
     */
    private boolean outKey = true;

    public boolean isOutKey() {
        return outKey;
    }

    public void setOutKey(boolean outKey) {
        this.outKey = outKey;
    }
}
