// Stand-in for the platform's table column description: a name and its SQL definition (type, default, nullability).
package kd.bos.xdb.tablemanager.meta;

import java.util.Objects;

public class Column {
    private final String columnName;
    private final String definition;

    public Column(String columnName, String definition) {
        this.columnName = columnName;
        this.definition = definition;
    }

    public String getColumnName() {
        return columnName;
    }

    /** For example "VARCHAR(36) DEFAULT ' ' NOT NULL". */
    public String getDefinition() {
        return definition;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Column && columnName.equalsIgnoreCase(((Column) o).columnName)
                && definition.equals(((Column) o).definition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName.toUpperCase(), definition);
    }

    @Override
    public String toString() {
        return columnName + " " + definition;
    }
}
