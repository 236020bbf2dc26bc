/*
 * Entry grid column that shows several fields of a row together; its children are the fields.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EntryFieldContainerAp extends ContainerAp<Container> {

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "entryfieldcontainer");
        ctl.put("dataIndex", getKey().toLowerCase());
        ctl.put("header", getName());
        return ctl;
    }
}
