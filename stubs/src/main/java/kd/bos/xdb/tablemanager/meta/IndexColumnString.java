// Stand-in for the platform's index column entry: one column of a primary key or index.
package kd.bos.xdb.tablemanager.meta;

public class IndexColumnString {
    private final String column;

    public IndexColumnString(String column) {
        this.column = column;
    }

    public String getColumn() {
        return column;
    }
}
