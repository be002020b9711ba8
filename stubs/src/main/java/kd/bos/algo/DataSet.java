/*
 * Stand-in for the host platform: rows read once, in order; the DataSet is its own iterator.
 */
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    /**
     * A new DataSet with at most n of the rows not read yet.
     */
    DataSet top(int n);

    RowMeta getRowMeta();

    @Override
    void close();
}
