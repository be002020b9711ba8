/*
 * Stand-in for the host platform's database: the records saved in this JVM, one copy per entity
 * and key, with references held by key. Keys come from one sequence. Queries flatten the entry
 * rows of the queried entity that their select items, filters and order name (one result per
 * combination of rows; a record without such rows gives none), follow references through dotted
 * names and name each column by its alias or its whole path. A filter reaching an entry through a
 * reference holds when any row of it matches. bd_bomversionruleentry_f7 is no table of its own:
 * its records are the rows of the rules' entryentity.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final String RULE_ENTRY_VIEW = "bd_bomversionruleentry_f7";
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private MemoryStore() {
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /**
     * Inserts obj, or writes its properties over the stored record with its key. Properties its
     * type lacks (an object loaded with a field list) keep their stored values; an entry holds
     * the rows given, matched to stored rows by id. New keys and the rows' seq are written back
     * on obj.
     */
    public static synchronized void save(DynamicObject obj) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(obj.getDataEntityType().getName());
        if (isEmptyKey(obj.getPkValue()) && type.getPrimaryKey().getPropertyType() == Long.class) {
            obj.values.put("id", nextId());
        }
        Map<Object, DynamicObject> table = TABLES.computeIfAbsent(type.getName(), k -> new LinkedHashMap<>());
        Object key = key(obj.getPkValue());
        DynamicObject old = table.get(key);
        table.put(key, merge(obj, old == null ? new DynamicObject(type) : old, null));
    }

    /**
     * Writes only the properties marked changed; an object without a stored record changes
     * nothing.
     */
    public static synchronized void update(DynamicObject obj) {
        Map<Object, DynamicObject> table = TABLES.get(obj.getDataEntityType().getName());
        Object key = key(obj.getPkValue());
        if (table != null && table.containsKey(key)) {
            table.put(key, merge(obj, table.get(key), obj.getDataEntityState().dirty));
        }
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject record : select(entity, filters)) {
            TABLES.get(entity).remove(key(record.getPkValue()));
            count++;
        }
        return count;
    }

    /**
     * Copies of the matching records, with the properties of the comma-separated field list (all
     * when null); an entry named alone keeps all its fields.
     */
    public static synchronized List<DynamicObject> load(String entity, String fields, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        DynamicObjectType target = fields == null ? type : subType(type, split(fields));
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : select(entity, filters)) {
            result.add(copy(record, target, false));
        }
        return result;
    }

    /**
     * One row per combination of the entry rows named, with a column per select item
     * ("path [alias]"): references give their key (0 when empty), multi-language texts the text
     * of the context's language. orderBy is "path [desc]", comma-separated.
     */
    public static synchronized DynamicObjectCollection query(String entity, String fields, QFilter[] filters,
                                                          String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String[]> columns = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entity);
        List<String> paths = new ArrayList<>();
        for (String item : split(fields)) {
            String[] words = item.split("\\s+");
            String[] column = {words[0], words[words.length - 1]};
            columns.add(column);
            paths.add(column[0]);
            rowType.getProperties().add(new DynamicProperty(column[1], valueType(type, column[0].split("\\.")), null));
        }
        List<String[]> order = new ArrayList<>();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String item : split(orderBy)) {
                String[] words = item.split("\\s+");
                order.add(words);
                paths.add(words[0]);
            }
        }
        List<Map<String, DynamicObject>> rows = rows(entity, paths, filters);
        for (int i = order.size() - 1; i >= 0; i--) {
            String[] words = order.get(i);
            Comparator<Map<String, DynamicObject>> byValue =
                    (a, b) -> compare(value(a, words[0]), value(b, words[0]));
            rows.sort(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byValue.reversed() : byValue);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Map<String, DynamicObject> row : rows) {
            DynamicObject obj = new DynamicObject(rowType);
            for (String[] column : columns) {
                obj.values.put(column[1], value(row, column[0]));
            }
            result.add(obj);
        }
        return result;
    }

    /**
     * The referenced record as it is now; a key with no record gives an object holding only it.
     */
    static DynamicObject reference(String entity, Object pk) {
        if (isEmptyKey(pk)) {
            return null;
        }
        for (DynamicObject record : records(entity)) {
            if (key(record.getPkValue()).equals(key(pk))) {
                return record;
            }
        }
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity), pk);
    }

    /**
     * A copy of source with the properties of target; entry rows are copied, references shared.
     */
    static DynamicObject copy(DynamicObject source, DynamicObjectType target, boolean clearKeys) {
        DynamicObject copy = new DynamicObject(target);
        for (IDataEntityProperty property : target.getProperties()) {
            String name = property.getName();
            Object value = source.values.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, rows.getDynamicObjectType(), clearKeys));
                }
            } else if (value instanceof LocaleString) {
                copy.values.put(name, copy((LocaleString) value));
            } else if (source.values.containsKey(name)) {
                copy.values.put(name, value);
            }
        }
        if (clearKeys && target.getPrimaryKey() != null) {
            target.getPrimaryKey().resetValue(copy);
        }
        return copy;
    }

    private static DynamicObject merge(DynamicObject obj, DynamicObject old, Set<String> only) {
        DynamicObject result = copy(old, old.getDynamicObjectType(), false);
        for (IDataEntityProperty property : obj.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            Object value = obj.values.get(name);
            if (only != null && !only.contains(name)) {
                continue;
            }
            if (property instanceof EntryProp || property instanceof MulBasedataProp) {
                DynamicObjectCollection rows = result.getDynamicObjectCollection(name);
                rows.clear();
                int seq = 0;
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (isEmptyKey(row.getPkValue())) {
                        row.values.put("id", nextId());
                    }
                    if (row.containsProperty("seq")) {
                        row.values.put("seq", ++seq);
                    }
                    DynamicObject oldRow = new DynamicObject(rows.getDynamicObjectType());
                    for (DynamicObject stored : old.getDynamicObjectCollection(name)) {
                        if (key(stored.getPkValue()).equals(key(row.getPkValue()))) {
                            oldRow = stored;
                        }
                    }
                    rows.add(merge(row, oldRow, null));
                }
            } else if (property instanceof BasedataProp && value instanceof DynamicObject) {
                result.values.put(name, key(((DynamicObject) value).getPkValue()));
            } else {
                result.values.put(name, value instanceof LocaleString ? copy((LocaleString) value) : value);
            }
        }
        return result;
    }

    private static LocaleString copy(LocaleString text) {
        LocaleString copy = new LocaleString();
        copy.putAll(text);
        return copy;
    }

    /**
     * Copies of the stored records, so that reading their references leaves the store as it is.
     */
    private static List<DynamicObject> records(String entity) {
        List<DynamicObject> records = new ArrayList<>();
        if (RULE_ENTRY_VIEW.equals(entity)) {
            MainEntityType view = EntityMetadataCache.getDataEntityType(RULE_ENTRY_VIEW);
            for (DynamicObject rule : records("bd_bomversionrule_new")) {
                for (DynamicObject row : rule.getDynamicObjectCollection("entryentity")) {
                    DynamicObject item = new DynamicObject(view);
                    item.values.put("id", row.getPkValue());
                    item.values.put("version", row.values.get("version"));
                    item.values.put("entryseq", row.values.get("seq"));
                    records.add(item);
                }
            }
            return records;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        for (DynamicObject record : TABLES.getOrDefault(entity, new HashMap<>()).values()) {
            records.add(copy(record, type, false));
        }
        return records;
    }

    /**
     * The records with a combination of entry rows that meets the filters.
     */
    private static Set<DynamicObject> select(String entity, QFilter[] filters) {
        Set<DynamicObject> records = new LinkedHashSet<>();
        for (Map<String, DynamicObject> row : rows(entity, new ArrayList<>(), filters)) {
            records.add(row.get(""));
        }
        return records;
    }

    private static List<Map<String, DynamicObject>> rows(String entity, List<String> paths, QFilter[] filters) {
        List<String> entries = entries(EntityMetadataCache.getDataEntityType(entity), paths, filters);
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        for (DynamicObject record : records(entity)) {
            for (Map<String, DynamicObject> row : flatten(record, entries)) {
                if (matches(row, filters)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static boolean matches(Map<String, DynamicObject> row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(path -> value(row, path))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The entry paths ("entry", "entry.qtyentry") of type that the paths and filters name,
     * parents before their children.
     */
    private static List<String> entries(DynamicObjectType recordType, List<String> paths, QFilter[] filters) {
        List<String> all = new ArrayList<>(paths);
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    filter.paths(all);
                }
            }
        }
        List<String> entries = new ArrayList<>();
        for (String path : all) {
            DynamicObjectType type = recordType;
            String prefix = "";
            for (String name : path.split("\\.")) {
                DynamicProperty property = type.getProperty(name);
                if (!(property instanceof EntryProp)) {
                    break;
                }
                prefix += name;
                if (!entries.contains(prefix)) {
                    entries.add(prefix);
                }
                type = ((EntryProp) property).getItemType();
                prefix += ".";
            }
        }
        entries.sort(Comparator.comparingInt(entry -> entry.split("\\.").length));
        return entries;
    }

    /**
     * The combinations of the record's rows of those entries, each as a map from entry path to
     * its row, "" to the record.
     */
    private static List<Map<String, DynamicObject>> flatten(DynamicObject record, List<String> entries) {
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        Map<String, DynamicObject> first = new HashMap<>();
        first.put("", record);
        rows.add(first);
        for (String entry : entries) {
            int dot = entry.lastIndexOf('.');
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> row : rows) {
                DynamicObject parent = row.get(dot < 0 ? "" : entry.substring(0, dot));
                for (DynamicObject entryRow : parent.getDynamicObjectCollection(entry.substring(dot + 1))) {
                    Map<String, DynamicObject> joined = new HashMap<>(row);
                    joined.put(entry, entryRow);
                    next.add(joined);
                }
            }
            rows = next;
        }
        return rows;
    }

    private static Object value(Map<String, DynamicObject> row, String path) {
        return value(row.get(""), path.split("\\."), 0, row, "");
    }

    /**
     * The value at path[i..] from obj; rows of entries bound in row are taken from it, other
     * entries give the list of their rows' values.
     */
    private static Object value(DynamicObject obj, String[] path, int i, Map<String, DynamicObject> row,
                                String prefix) {
        DynamicProperty property = obj.getDynamicObjectType().getProperty(path[i]);
        if (property == null) {
            throw new IllegalArgumentException(obj.getDataEntityType().getName() + " has no property " + path[i]);
        }
        boolean last = i == path.length - 1;
        if (property instanceof EntryProp) {
            String entry = prefix + path[i];
            if (row != null && row.containsKey(entry)) {
                return last ? null : value(row.get(entry), path, i + 1, row, entry + ".");
            }
            List<Object> values = new ArrayList<>();
            for (DynamicObject entryRow : obj.getDynamicObjectCollection(path[i])) {
                values.add(last ? null : value(entryRow, path, i + 1, null, ""));
            }
            return values;
        }
        Object value = obj.get(path[i]);
        if (!last) {
            return value instanceof DynamicObject ? value((DynamicObject) value, path, i + 1, null, "") : null;
        }
        if (property instanceof BasedataProp) {
            return value == null ? (Object) 0L : ((DynamicObject) value).getPkValue();
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    private static Class<?> valueType(DynamicObjectType type, String[] path) {
        for (int i = 0; i < path.length; i++) {
            DynamicProperty property = type.getProperty(path[i]);
            if (property instanceof EntryProp) {
                type = ((EntryProp) property).getItemType();
            } else if (property instanceof BasedataProp) {
                type = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
                if (i == path.length - 1) {
                    return type.getPrimaryKey().getPropertyType();
                }
            } else if (property != null) {
                return property.getPropertyType() == LocaleString.class ? String.class : property.getPropertyType();
            }
        }
        return Object.class;
    }

    /**
     * The type with the named fields of type, plus id and seq; a bare name that is no property of
     * type is looked up in its entries.
     */
    private static DynamicObjectType subType(DynamicObjectType type, List<String> fields) {
        Map<String, List<String>> named = new HashMap<>();
        for (String field : fields) {
            String[] parts = field.split("\\.", 2);
            String owner = parts[0];
            if (type.getProperty(owner) == null) {
                for (IDataEntityProperty property : type.getProperties()) {
                    if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(owner) != null) {
                        owner = property.getName();
                        parts = new String[]{owner, field};
                    }
                }
            }
            List<String> inner = named.computeIfAbsent(owner, k -> new ArrayList<>());
            if (parts.length > 1) {
                inner.add(parts[1]);
            }
        }
        DynamicObjectType sub = type instanceof MainEntityType ? new MainEntityType(type.getName())
                : new DynamicObjectType(type.getName());
        for (IDataEntityProperty property : type.getProperties()) {
            List<String> inner = named.get(property.getName());
            if (inner == null && !"id".equals(property.getName()) && !"seq".equals(property.getName())) {
                continue;
            }
            if (property instanceof EntryProp && !inner.isEmpty()) {
                EntryProp entry = (EntryProp) property;
                sub.getProperties().add(new EntryProp(entry.getName(), subType(entry.getItemType(), inner),
                        entry.getDisplayName()));
            } else {
                sub.getProperties().add(property);
            }
        }
        return sub;
    }

    private static List<String> split(String fields) {
        List<String> items = new ArrayList<>();
        for (String item : fields.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /**
     * Orders numbers of any type by value, dates by time and other values by their text; null
     * comes first.
     */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
    }

    private static boolean isEmptyKey(Object pk) {
        return pk == null || "".equals(pk) || pk instanceof Number && ((Number) pk).longValue() == 0L;
    }
}
