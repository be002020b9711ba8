/*
 * Stand-in for the host platform: a DataSet over rows held in memory.
 */
package kd.bos.algo.dataset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class AbstractDataSet implements DataSet {
    private final RowMeta rowMeta;
    private final List<String> names;
    private final List<Object[]> rows;
    private int next;

    public AbstractDataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.names = Arrays.asList(rowMeta.getFieldNames());
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object[] values = rows.get(next++);
        return new Row() {
            @Override
            public Object get(String field) {
                int index = names.indexOf(field);
                if (index < 0) {
                    throw new IllegalArgumentException("No field " + field + " in " + names);
                }
                return values[index];
            }

            @Override
            public String getString(String field) {
                Object value = get(field);
                return value == null ? null : value.toString();
            }

            @Override
            public Long getLong(String field) {
                Object value = get(field);
                return value == null ? null : Long.valueOf(((Number) value).longValue());
            }

            @Override
            public Integer getInteger(String field) {
                Object value = get(field);
                return value == null ? null : Integer.valueOf(((Number) value).intValue());
            }

            @Override
            public Boolean getBoolean(String field) {
                return (Boolean) get(field);
            }
        };
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public DataSet top(int n) {
        return new AbstractDataSet(rowMeta, rows.subList(next, Math.min(rows.size(), next + n)));
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
