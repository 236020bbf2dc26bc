/*
 * Indexes a set of wide tables by name, ignoring case, while keeping the original collection for
 * iteration.
 */
package kd.bos.metadata.widetable;

import java.util.Collection;
import java.util.Map;

import kd.bos.collect.BosCaseInsensitiveMap;
import kd.bos.metadata.widetable.table.WideTableBase;

/**
 * 各个宽表，可能包含静态表，动态表，按表名（忽略大小写）索引
 */
class WideTableCollection {

    private Collection<WideTableBase> allTables;

    private Map<String, WideTableBase> indexs;

    public WideTableCollection(Collection<WideTableBase> tables) {
        this.indexs = new BosCaseInsensitiveMap(10);
        this.allTables = tables;
        // If two tables share a name ignoring case, the later one wins in the index, but both stay
        // in getTables.
        tables.forEach(t -> this.indexs.put(t.getName(), t));
    }

    public Collection<WideTableBase> getTables() {
        return this.allTables;
    }

    public WideTableBase getTable(String name) {
        return this.indexs.get(name);
    }


}
