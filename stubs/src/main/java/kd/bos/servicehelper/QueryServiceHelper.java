/*
 * Stand-in for the host platform: flat queries over the in-memory store, as rows or as a DataSet.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.query(entity, selectFields, filters, orderBy);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !query(entity, "id", filters).isEmpty();
    }

    /**
     * The algoKey argument is ignored in this stub, and every matching row is copied into memory
     * at once, whereas the platform builds the DataSet from a database query.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
                                       String orderBy) {
        DynamicObjectCollection rows = query(entity, selectFields, filters, orderBy);
        DataEntityPropertyCollection columns = rows.getDynamicObjectType().getProperties();
        String[] names = new String[columns.size()];
        Class<?>[] types = new Class<?>[columns.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = columns.get(i).getName();
            types[i] = columns.get(i).getPropertyType();
        }
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object[] rowValues = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                rowValues[i] = row.get(names[i]);
            }
            values.add(rowValues);
        }
        return new AbstractDataSet(new RowMeta(names, types), values);
    }
}
