/*
 * Stand-in for the host platform: a record or entry row, one value per property of its type.
 * A reference is held by the key it was given or saved with and is read back, on first use, as
 * the referenced record as it is now in the store. A dotted name that is no property of the type
 * (query rows name columns by path) follows references; a name the type lacks throws.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class DynamicObject {
    private final DynamicObjectType type;
    final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            values.put(property.getName(), ((DynamicProperty) property).getDefaultValue());
        }
    }

    /**
     * An object that holds only its key, as for an update of chosen properties.
     */
    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        values.put("id", pk);
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name) == null) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        DynamicProperty property = property(name);
        Object value = values.get(name);
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = MemoryStore.reference(((BasedataProp) property).getBaseEntityId(), value);
            values.put(name, value);
        }
        return value;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    /**
     * A reference takes a record or a bare key; text fields take any value as its text, and
     * numbers are converted to the field's number type.
     */
    public void set(String name, Object value) {
        DynamicProperty property = property(name);
        Class<?> valueType = property.getPropertyType();
        if (value != null && !valueType.isInstance(value) && !(property instanceof BasedataProp)) {
            if (valueType == String.class) {
                value = value.toString();
            } else if (valueType == Long.class) {
                value = ((Number) value).longValue();
            } else if (valueType == Integer.class) {
                value = ((Number) value).intValue();
            } else if (valueType == BigDecimal.class) {
                value = new BigDecimal(value.toString());
            } else if (valueType == LocaleString.class) {
                value = new LocaleString().setItem(String.valueOf(RequestContext.get().getLang()), value.toString());
            }
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        return property;
    }
}
