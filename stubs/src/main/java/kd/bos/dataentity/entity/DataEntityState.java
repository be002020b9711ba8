/*
 * Stand-in for the host platform: which properties of a record are marked changed; an update
 * writes just those.
 */
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DataEntityState {
    final Set<String> dirty = new HashSet<>();

    public void setDirty(ISimpleProperty property, boolean isDirty) {
        if (isDirty) {
            dirty.add(property.getName());
        } else {
            dirty.remove(property.getName());
        }
    }
}
