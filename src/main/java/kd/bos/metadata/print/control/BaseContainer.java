/*
 * Print control that holds other print controls. The child list is not persisted: PrintMetadata
 * fills it from the parent ids in createIndex. The designer map lists the children under "Items".
 */
package kd.bos.metadata.print.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public abstract class BaseContainer<T extends Control> extends BaseControl<T> {

    private final List<BaseControl<?>> items = new ArrayList<>();

    public List<BaseControl<?>> get() {
        return items;
    }

    @Override
    public Map<String, Object> createDesignerControl() {
        Map<String, Object> ctl = super.createDesignerControl();
        List<Map<String, Object>> children = new ArrayList<>(items.size());
        for (BaseControl<?> item : items) {
            children.add(item.createDesignerControl());
        }
        ctl.put("Items", children);
        return ctl;
    }
}
