// Stand-in for the platform's grid instant-sync setting: a stored bean with the triggering actions and the synced columns.
package kd.bos.form.control.grid;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class InstantSync {
    private String action;
    private Map<String, Object> columns;

    @SimplePropertyAttribute
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @SimplePropertyAttribute
    public Map<String, Object> getColumns() {
        return columns;
    }

    public void setColumns(Map<String, Object> columns) {
        this.columns = columns;
    }
}
