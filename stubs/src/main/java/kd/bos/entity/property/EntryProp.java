/*
 * Stand-in for the host platform: an entry, rows of its own type (each with id and seq).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty implements ICollectionProperty {
    private final DynamicObjectType itemType;

    public EntryProp(String name, DynamicObjectType itemType, LocaleString displayName) {
        super(name, DynamicObjectCollection.class, displayName);
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }
}
