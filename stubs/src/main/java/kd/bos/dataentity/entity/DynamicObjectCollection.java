/*
 * Stand-in for the host platform: the rows of an entry, a multi-select reference or a query.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType type;

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    /**
     * The type of the rows.
     */
    public DynamicObjectType getDynamicObjectType() {
        return type;
    }
}
