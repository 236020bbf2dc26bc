/*
 * Metadata for an advanced filter grid: it builds the client control map tagged with type
 * advfiltergrid and creates a bare AdvFilterGrid as the runtime control.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.AdvFilterGrid;
import kd.bos.metadata.form.ControlAp;
import kd.sdk.annotation.SdkPublic;

/**
 * 高级过滤表格控件元数据
 */
@SdkPublic
public class AdvFilterGridAp extends ControlAp<AdvFilterGrid> {

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "advfiltergrid");
        return ctl;
    }

    @Override
    protected AdvFilterGrid createRuntimeControl() {
        return new AdvFilterGrid();
    }

}
