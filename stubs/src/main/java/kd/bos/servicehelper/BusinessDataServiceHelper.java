/*
 * Stand-in for the host platform: loads whole records, or with a comma-separated field list, from
 * the in-memory store. The cache variants read the store too.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(pk, entity, null);
    }

    /**
     * Fails when no record has the key.
     */
    public static DynamicObject loadSingle(Object pk, String entity, String selectFields) {
        DynamicObject record = loadSingle(entity, selectFields, new QFilter[]{new QFilter("id", "=", pk)});
        if (record == null) {
            throw new KDBizException(entity + " has no record " + pk);
        }
        return record;
    }

    /**
     * The first matching record, null when none matches.
     */
    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> records = MemoryStore.load(entity, selectFields, filters);
        return records.isEmpty() ? null : records.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectFields) {
        return loadSingle(pk, entity, selectFields);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectFields, QFilter[] filters) {
        return loadSingle(entity, selectFields, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        return loadFromCache(entity, null, new QFilter[]{new QFilter("id", "in", pks)});
    }

    /**
     * The matching records by key.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        for (DynamicObject record : MemoryStore.load(entity, selectFields, filters)) {
            records.put(record.getPkValue(), record);
        }
        return records;
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return MemoryStore.load(entity, selectFields, filters).toArray(new DynamicObject[0]);
    }
}
