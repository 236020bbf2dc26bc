/*
 * Records whether a table is bound and which of its column names are taken; the mapper and the
 * context add to it as fields are placed.
 */
package kd.bos.metadata.widetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableUsageInfo {

    private boolean isBinding = false;
    private String tableName = "";

    private List<String> columns = new ArrayList<>(10);

    public TableUsageInfo(boolean isBinding,String tableName){
        this.isBinding = isBinding;
        this.tableName = tableName;
    }

    public TableUsageInfo(boolean isBinding,String tableName,List<String> columns){
        this.isBinding = isBinding;
        this.tableName = tableName;
        // The list is copied in, so later changes to the argument do not reach this record; null
        // leaves it empty.
        if(columns != null){
            this.columns.addAll(columns);
        }
    }

    public void setBinding(boolean binding){
        this.isBinding = binding;
    }

    public boolean isBinding(){
        return this.isBinding;
    }

    public String getTableName(){
        return this.tableName;
    }

    public List<String> getColumns(){
        // Callers get a read-only view and must add through addColumns, which keeps duplicates and
        // ignores null.
        return Collections.unmodifiableList(this.columns);
    }

    public void addColumns(List<String> columns){
        if(columns != null){
            this.columns.addAll(columns);
        }
    }
}
