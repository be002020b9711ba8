/*
 * Stand-in for the host platform: the ordered properties of a record type, looked up by name.
 * toString lists the property names.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public boolean containsKey(String name) {
        return get(name) != null;
    }

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * The entries of this type. The stand-in has no other collection kind to include, so the flag
     * changes nothing.
     */
    public List<ICollectionProperty> getCollectionProperties(boolean includeOthers) {
        List<ICollectionProperty> entries = new ArrayList<>();
        for (IDataEntityProperty property : this) {
            if (property instanceof ICollectionProperty) {
                entries.add((ICollectionProperty) property);
            }
        }
        return entries;
    }
}
