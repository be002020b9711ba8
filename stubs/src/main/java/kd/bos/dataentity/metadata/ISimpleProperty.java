/*
 * Stand-in for the host platform: a property holding one value.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

public interface ISimpleProperty extends IDataEntityProperty {
    /**
     * Puts the property's empty value back on obj.
     */
    void resetValue(DynamicObject obj);
}
