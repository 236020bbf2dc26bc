/*
 * Flex panel: a container laying out its children in a row or a column ("dr"), wrapping them or
 * not ("wr"). Field group panels, tiled views and embedded forms build on it.
 */
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexPanelAp extends ContainerAp<Container> {

    private String direction = "row";

    private boolean wrap = true;

    @SimplePropertyAttribute
    @DefaultValueAttribute("row")
    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @SimplePropertyAttribute(name = "Wrap")
    @DefaultValueAttribute("true")
    public boolean isWrap() {
        return wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "flexpanel");
        ctl.put("dr", direction);
        ctl.put("wr", wrap);
        return ctl;
    }
}
