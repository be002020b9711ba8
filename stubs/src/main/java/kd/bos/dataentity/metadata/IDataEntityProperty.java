/*
 * Stand-in for the host platform: one property of a record type.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    /**
     * DynamicObject for references, DynamicObjectCollection for entries and multi-select
     * references, otherwise the class of the stored value.
     */
    Class<?> getPropertyType();

    LocaleString getDisplayName();
}
