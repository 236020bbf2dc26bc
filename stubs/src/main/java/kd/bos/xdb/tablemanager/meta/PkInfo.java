// Stand-in for the platform's primary-key description: the key's columns in key order.
package kd.bos.xdb.tablemanager.meta;

import java.util.List;

public class PkInfo {
    private final List<IndexColumnString> columnNameList;

    public PkInfo(List<IndexColumnString> columnNameList) {
        this.columnNameList = columnNameList;
    }

    public List<IndexColumnString> getColumnNameList() {
        return columnNameList;
    }
}
