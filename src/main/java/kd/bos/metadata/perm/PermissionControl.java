/*
 * Holds four boolean permission-control flags for a metadata element, each exposed as a
 * serializable property under the explicit name given in its SimplePropertyAttribute. Only
 * allowFrontAccess and anonymousUserControl declare default values. The fields are plain state
 * with no checks and no links between them, so the setters can be called in any order.
 */
package kd.bos.metadata.perm;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.AbstractElement;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class PermissionControl extends AbstractElement {

    /**
     * Package-private, unlike the other flags, so code in the same package can read or write it
     * without going through the accessors.
     */
    boolean controlFunction;

    //元数据
    private boolean anonymousUserControl;
    private boolean forbidDataPerm;

    /**
     * Starts as true to match the "true" DefaultValueAttribute on its getter. Keep the two in step
     * so a newly built object agrees with the declared default.
     */
    private boolean allowFrontAccess = true;

    @SimplePropertyAttribute(name = "AllowFrontAccess")
    @DefaultValueAttribute("true")
    public boolean isAllowFrontAccess() {
        return allowFrontAccess;
    }

    public void setAllowFrontAccess(boolean allowFrontAccess) {
        this.allowFrontAccess = allowFrontAccess;
    }

    @SimplePropertyAttribute(name = "ControlFunction")
    public boolean isControlFunction() {
        return controlFunction;
    }

    public void setControlFunction(boolean controlFunction) {

        this.controlFunction = controlFunction;
    }

    @SimplePropertyAttribute(name = "AnonymousUserControl")
    @DefaultValueAttribute("false")
    public boolean isAnonymousUserControl() {
        return anonymousUserControl;
    }

    public void setAnonymousUserControl(boolean anonymousUserControl) {
        this.anonymousUserControl = anonymousUserControl;
    }

    @SimplePropertyAttribute(name = "ForbidDataPerm")
    public boolean isForbidDataPerm() {
        return forbidDataPerm;
    }

    public void setForbidDataPerm(boolean forbidDataPerm) {
        this.forbidDataPerm = forbidDataPerm;
    }
}
