// Stand-in for the platform's data set: the rows of a query, read once in order (iterator) and closed after use.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final String[] columns;
    private final Iterator<Object[]> rows;

    public DataSet(String[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows.iterator();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return new Row(columns, rows.next());
    }

    @Override
    public void close() {
    }
}
