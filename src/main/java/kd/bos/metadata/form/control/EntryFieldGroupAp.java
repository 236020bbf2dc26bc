/*
 * Column group of an entry grid: a header over the columns of its fields and nested groups. The
 * grid's sort/filter code (1 neither, 2 sort only, 3 filter only) goes onto each field's first
 * column.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.sdk.annotation.SdkPublic;

/**
 * Builds a nested column header for an entry grid. It recurses into child groups and flattens each
 * field's columns into the group's "columns" list. Children with visible value 0 or the hidden
 * flag are skipped, and "w" is sent only when a width is set.
 */
@SdkPublic
public class EntryFieldGroupAp extends ContainerAp<Container> {

    /**
     * The code is passed unchanged to nested groups. For example, 2 gives filter false and sort
     * true, 3 gives filter true and sort false, and 1 gives both false; any other value, such as
     * 0, gives both true.
     */
    public Map<String, Object> createControl(int orderAndFilter) {
        Map<String, Object> col = new HashMap<>(8);
        col.put("id", getKey().toLowerCase());
        col.put("header", getName());
        if (getWidth() != null) {
            col.put("w", getWidth());
        }
        List<Object> columns = new ArrayList<>();
        for (ControlAp<?> item : getItems()) {
            if (item.getVisibleValue() == 0 || item.isHidden()) {
                continue;
            }
            if (item instanceof EntryFieldGroupAp) {
                columns.add(((EntryFieldGroupAp) item).createControl(orderAndFilter));
            } else if (item instanceof EntryFieldAp) {
                List<Object> fieldCols = ((EntryFieldAp) item).createColumns();
                // Only a field's first column gets the flags, and a field with no columns adds
                // nothing. Children that are neither a group nor an EntryFieldAp are dropped.
                if (!fieldCols.isEmpty()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> first = (Map<String, Object>) fieldCols.get(0);
                    first.put("filter", orderAndFilter != 1 && orderAndFilter != 2);
                    first.put("sort", orderAndFilter != 1 && orderAndFilter != 3);
                }
                columns.addAll(fieldCols);
            }
        }
        col.put("columns", columns);
        return col;
    }
}
