/*
 * Entry grid column of per-row operations; its children are the operation items.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OperationColumnAp extends ContainerAp<Container> {

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "operationcolumn");
        ctl.put("dataIndex", getKey().toLowerCase());
        ctl.put("header", getName());
        return ctl;
    }
}
