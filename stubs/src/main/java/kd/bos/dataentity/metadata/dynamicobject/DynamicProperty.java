/*
 * Stand-in for the host platform: a property of a record type. Plain fields use this class;
 * references, multi-select references and entries use its subclasses.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicProperty implements ISimpleProperty {
    private final String name;
    private final Class<?> propertyType;
    private final LocaleString displayName;

    public DynamicProperty(String name, Class<?> propertyType, LocaleString displayName) {
        this.name = name;
        this.propertyType = propertyType;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    /**
     * The value of an unset field: "" for text, 0 for numbers, false for booleans, an empty text
     * for multi-language fields and null otherwise.
     */
    public Object getDefaultValue() {
        if (propertyType == String.class) {
            return "";
        } else if (propertyType == Long.class) {
            return 0L;
        } else if (propertyType == Integer.class) {
            return 0;
        } else if (propertyType == BigDecimal.class) {
            return BigDecimal.ZERO;
        } else if (propertyType == Boolean.class) {
            return Boolean.FALSE;
        } else if (propertyType == LocaleString.class) {
            return new LocaleString();
        }
        return null;
    }

    @Override
    public void resetValue(DynamicObject obj) {
        obj.set(name, getDefaultValue());
    }

    @Override
    public String toString() {
        return name;
    }
}
