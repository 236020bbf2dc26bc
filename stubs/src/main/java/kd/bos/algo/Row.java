// Stand-in for the platform's data-set row: values by 0-based index or by column name (case-insensitive).
package kd.bos.algo;

/**
 * Name lookup takes the first case-insensitive match in column order; unknown names throw.
 */
public class Row {
    private final String[] columns;
    private final Object[] values;

    Row(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(column)) {
                return values[i];
            }
        }
        throw new IllegalArgumentException("no column " + column);
    }

    public String getString(int index) {
        Object v = get(index);
        return v == null ? null : v.toString();
    }

    public String getString(String column) {
        Object v = get(column);
        return v == null ? null : v.toString();
    }
}
