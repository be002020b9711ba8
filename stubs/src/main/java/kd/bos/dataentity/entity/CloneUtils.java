/*
 * Stand-in for the host platform: deep copies of records, entry rows included.
 */
package kd.bos.dataentity.entity;

public class CloneUtils {
    private final boolean clearPrimaryKeyValue;

    /**
     * Every property of the stand-in is stored, so onlyDbProperty changes nothing.
     */
    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(DynamicObject obj) {
        return MemoryStore.copy(obj, obj.getDynamicObjectType(), clearPrimaryKeyValue);
    }
}
