/*
 * Stand-in for the host platform: collects rows for a DataSet, refusing a value that is not of
 * its field's class.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.dataset.AbstractDataSet;

public class DataSetBuilder {
    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] row) {
        String[] names = rowMeta.getFieldNames();
        for (int i = 0; i < names.length; i++) {
            if (row[i] != null && !rowMeta.getFieldType(i).isInstance(row[i])) {
                throw new IllegalArgumentException("Field " + names[i] + " takes "
                        + rowMeta.getFieldType(i).getSimpleName() + ", not " + row[i].getClass().getSimpleName());
            }
        }
        rows.add(row.clone());
        return this;
    }

    public DataSet build() {
        return new AbstractDataSet(rowMeta, rows);
    }
}
