/*
 * Stand-in for the host platform: a multi-select reference, rows each holding one reference in
 * "basedataid".
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String baseEntityId, LocaleString displayName) {
        super(name, DynamicObjectCollection.class, displayName);
        itemType = new DynamicObjectType(name);
        itemType.getProperties().add(new DynamicProperty("id", Long.class, null));
        itemType.getProperties().add(new BasedataProp("basedataid", baseEntityId, null));
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }
}
