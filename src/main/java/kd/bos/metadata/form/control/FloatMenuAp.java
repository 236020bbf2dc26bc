/*
 * Describes a floating menu container. createControl adds type "floatmenu" to the parent's map,
 * and createRuntimeControl returns a new FloatMenu. The empty buildRuntimeChildControls override
 * means no child controls are built here.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Container;
import kd.bos.form.control.FloatMenu;
import kd.bos.metadata.form.ContainerAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FloatMenuAp extends ContainerAp<FloatMenu> {
    private String top    ="";
    private int    align;
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "floatmenu");
        // top is sent only when non-blank and al only when align is non-zero, so the initial empty
        // top and zero align leave both keys out.
        if (StringUtils.isNotBlank(top)){
            ctl.put("top", top);
        }
        if (getAlign() != 0) {
          ctl.put("al", getAlign());
        }
        return ctl;
    }

    @Override
    protected FloatMenu createRuntimeControl() {
        return new FloatMenu();
    }

    @Override
    protected void buildRuntimeChildControls(Container ctl) {
    }

    @SimplePropertyAttribute
    public String getTop() {
        return top;
    }
    public void setTop(String top) {
        this.top = top;
    }

    @SimplePropertyAttribute
    public int getAlign() {
        return align;
    }
    public void setAlign(int align) {
        this.align = align;
    }
}
